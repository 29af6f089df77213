/*
 * Bridges native code to the Helpshift SDK. start() builds the install config from its arguments,
 * installs the SDK, registers a HelpshiftSupportListener and adds the service to ServicesManager.
 * The static methods then use the installed SDK to open the FAQ or conversation screens, log users
 * in or out, and request the unread count. That count arrives asynchronously: the listener sees
 * "receivedUnreadMessageCount" and calls nativeOnUnreadMessageCountReceived.
 */
package com.gallador.helpshift;

import android.app.Activity;

import com.helpshift.Helpshift;
import com.helpshift.UnsupportedOSVersionException;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;

import java.util.HashMap;

public class HelpshiftSupportService
        extends Service
{
    /**
     * Key names for the config map given to Helpshift.install.
     */
    static final String kConfigEnableLogging                   = "enableLogging";
    static final String kConfigIsForChina                      = "isForChina";
    static final String kConfigEnableInAppNotification         = "enableInAppNotification";
    static final String kConfigInAppNotificationAppearance     = "inAppNotificationAppearance";
    static final String kConfigInAppNotificationTextColor      = "textColor";
    static final String kConfigInAppNotificationBannerColor    = "bannerBackgroundColor";

    /**
     * Key for the user id in the map passed to Helpshift.login.
     */
    static final String kLoginUserId                           = "userId";

    /**
     * Keys for the per-screen config built by getConversationConfig.
     */
    static final String kConversationTags                      = "tags";
    static final String kConversationMetadata                  = "customMetadata";

    public
    HelpshiftSupportService(final String key, final String domain, final boolean isForChina, final boolean useCustomInAppNotification)
    {
        final HashMap<String, Object> supportConfig = new HashMap<String, Object>();

        // SDK logging is always switched on, whatever the caller passes.
        supportConfig.put(kConfigEnableLogging, true);
        supportConfig.put(kConfigIsForChina, isForChina);
        supportConfig.put(kConfigEnableInAppNotification, useCustomInAppNotification);

        try
        {
            // If the OS version is unsupported, the exception is swallowed. The listener is still
            // registered and start() still adds the service.
            Helpshift.install(ActivityLocator.getActivity().getApplication(), key, domain, supportConfig);
        }
        catch (UnsupportedOSVersionException exception)
        {
        }

        HelpshiftSupportListener hsListener = new HelpshiftSupportListener();
        hsListener.supportService = this;

        Helpshift.setHelpshiftEventsListener(hsListener);
    }

    public static
    void start(final String key, final String domain, final boolean isForChina, final boolean useCustomInAppNotification)
    {
        final ServicesManager servicesManager = ServicesManager.getInstance();
        servicesManager.addService(new HelpshiftSupportService(key, domain, isForChina, useCustomInAppNotification));
    }

    public static
    void showFAQs(final String[] tags, final String[] metadataKeys, final String[] metadataValues)
    {
        Activity activity = ActivityLocator.getActivity();
        HashMap<String, Object> config = getConversationConfig(tags, metadataKeys, metadataValues);

        Helpshift.showFAQs(activity, config);
    }

    public static
    void showConversation(final String[] tags, final String[] metadataKeys, final String[] metadataValues)
    {
        Activity activity = ActivityLocator.getActivity();
        HashMap<String, Object> config = getConversationConfig(tags, metadataKeys, metadataValues);

        Helpshift.showConversation(activity, config);
    }

    public static
    void requestUnreadMessageCount()
    {
        // The answer is not returned here; it comes back through the listener and the native
        // callback.
        Helpshift.requestUnreadMessageCount(true);
    }


    private static
    HashMap<String, Object> getConversationConfig(String[] tags, String[] metadataKeys, String[] metadataValues)
    {
        HashMap<String, Object> conversationConfig = new HashMap<String, Object>();
        // The tags array is stored as given, not copied.
        conversationConfig.put(kConversationTags, tags);

        HashMap<String, Object> conversationMetadata = new HashMap<String, Object>();
        // Keys and values are paired by index, so metadataValues must be at least as long as
        // metadataKeys, and any extra values are ignored. With duplicate keys the last one wins:
        // keys ["level","level"] with values ["3","4"] gives {level: "4"}.
        for (int i = 0; i < metadataKeys.length; i++)
        {
            conversationMetadata.put(metadataKeys[i], metadataValues[i]);
        }

        conversationConfig.put(kConversationMetadata, conversationMetadata);

        return conversationConfig;
    }

    // An empty id logs the current user out
    public static
    void loginUser(final String id)
    {
        // id must be non-null, because isEmpty() is called on it.
        if (!id.isEmpty())
        {
            HashMap<String, String> userData = new HashMap<>();
            userData.put(kLoginUserId, id);

            Helpshift.login(userData);
        }
        else
        {
            Helpshift.logout();
        }
    }

    /**
     * Implemented in native code and invoked from HelpshiftSupportListener with the unread count.
     */
    public static native void nativeOnUnreadMessageCountReceived(int count);
}
