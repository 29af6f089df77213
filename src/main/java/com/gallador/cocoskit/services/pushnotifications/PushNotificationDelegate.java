/*
 * Forwards Android push events to a native object identified by a long handle. Received
 * notifications go straight through. Platform tokens are cached in a static field and forwarded
 * only after native code has asked to register. The most recently constructed delegate becomes the
 * static instance, which is how the static token setter reaches it.
 */
package com.gallador.cocoskit.services.pushnotifications;

public class PushNotificationDelegate
{
    private static final String TAG = "PushDelegate";
    private static PushNotificationDelegate instance;
    private static String latestPushToken;
    /**
     * Stays false until registerForPlatformNotifications runs, so tokens that arrive earlier are
     * only cached.
     */
    private boolean waitingForToken = false;

    public PushNotificationDelegate(long cppInstance)
    {
        this.cppInstance = cppInstance;
        instance = this;
    }

    public static PushNotificationDelegate getInstance()
    {
        return instance;
    }

    public void handleNotification(String title, String message, String notificationMetadata, String soundName, int badgeIncrement)
    {
        didReceiveNotification(cppInstance, title, message, notificationMetadata, soundName, badgeIncrement);
    }

    public void onTokenRefresh(String newToken)
    {
        latestPushToken = newToken;
        if (waitingForToken)
            didReceivePlatformToken(cppInstance, newToken);
    }

    public void registerForPlatformNotifications()
    {
        waitingForToken = true;
        // Delivers a token cached before registration; if none has arrived yet, onTokenRefresh
        // forwards it later because waitingForToken is now true.
        if (latestPushToken != null)
        {
            didReceivePlatformToken(cppInstance, latestPushToken);
        }
    }

    public native void didReceiveNotification(long cppInstance,
                                              String title,
                                              String message,
                                              String notificationMetadata,
                                              String soundName,
                                              int badgeIncrement);

    public native void didReceivePlatformToken(long cppInstance, String platformToken);

    private long cppInstance;

    public static void setPushNotificationToken(String newToken)
    {
        latestPushToken = newToken;
        // With no delegate constructed yet, the token is only cached, and a later
        // registerForPlatformNotifications picks it up.
        PushNotificationDelegate delegate = getInstance();
        if (delegate != null)
            delegate.onTokenRefresh(newToken);
    }
}
