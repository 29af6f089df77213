// Stand-in for the Helpshift SDK X (not served; a support desk's server): keeps the install config,
// the events listener, the config of the last FAQ or conversation shown and the logged-in user; with
// no server, no agent has replied, so the unread count is 0.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public final class Helpshift {
    private static Map<String, Object> installConfig;
    private static HelpshiftEventsListener eventsListener;
    private static Map<String, Object> shownConfig;
    private static Map<String, String> userData;

    private Helpshift() {}

    public static void install(Application application, String platformId, String domain, Map<String, Object> config)
            throws UnsupportedOSVersionException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            throw new UnsupportedOSVersionException("Helpshift needs Android 5.0 or later");
        installConfig = new HashMap<>(config);
        installConfig.put("platformId", platformId);
        installConfig.put("domain", domain);
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        eventsListener = listener;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        shownConfig = config;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        shownConfig = config;
    }

    public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        if (eventsListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("count", 0); // no server, so no agent reply is waiting
            eventsListener.onEventOccurred("receivedUnreadMessageCount", data);
        }
    }

    public static void login(Map<String, String> user) {
        userData = user;
    }

    public static void logout() {
        userData = null;
    }

    public static Map<String, Object> getInstallConfig() {
        return installConfig;
    }

    public static Map<String, Object> getShownConfig() {
        return shownConfig;
    }

    public static Map<String, String> getUserData() {
        return userData;
    }
}
