/*
 * Robolectric shadows replace the game's native methods, so the Java side can run without the C++
 * library. Every shadowed method calls record(), which turns the call into one text line in the
 * shared calls list. Tests read that list directly or through calls(prefix). The few methods that
 * return a value answer from the static fields, which a test sets beforehand.
 */
package com.gallador;

import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.localnotification.LocalNotification;
import com.gallador.cocoskit.nativeui.FBLikeButtonAndroid;
import com.gallador.cocoskit.nativeui.WebViewAndroid;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.connectivity.ConnectivityService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.cocoskit.services.pushnotifications.PushNotificationDelegate;
import com.gallador.cocoskit.util.ShareHelper;
import com.gallador.cocoskit.utils.advertisingid.AdvertisingID;
import com.gallador.helpshift.HelpshiftSupportService;
import com.gallador.ironSource.AdImpressionData;
import com.gallador.ironSource.IronSourceAdProvider;
import com.gallador.netgameskit.external.appcenter.AppCenterService;
import com.gallador.ogk.HttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The game's C++ side, as the tests see it: each native method the Java side calls is recorded as
 * "name arg arg…", in order; the few that answer take the answer set here.
 */
public final class Native {
    /**
     * Calls can be recorded on threads other than the test's, so the list is synchronized;
     * iterating it still needs a lock on the list, as calls(prefix) takes.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Returned by nativeHandleURL; false until a test sets it.
     */
    public static boolean handleUrlAnswer;
    /**
     * Returned by the App Center getCrashLog shadow; null until a test sets it.
     */
    public static String crashLog;
    /**
     * Returned by the getJavaExceptionLog shadow, with the same null default.
     */
    public static String javaExceptionLog;

    private Native() {}

    /**
     * Joins the name and each argument with single spaces. For example,
     * record("connectionCreated", 3, 200, new String[]{"a"}, new String[]{"b"}) gives
     * "connectionCreated 3 200 [a] [b]". A null argument prints as "null".
     */
    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ');
            // Object and long arrays are printed by content rather than identity. Byte arrays are
            // decoded as UTF-8, so a text payload reads as its text, for example bytes of "hi"
            // print as "hi".
            if (arg instanceof Object[])
                call.append(Arrays.toString((Object[]) arg));
            else if (arg instanceof long[])
                call.append(Arrays.toString((long[]) arg));
            else if (arg instanceof byte[])
                call.append(new String((byte[]) arg, StandardCharsets.UTF_8));
            else
                call.append(arg);
        }
        // One add per call, so a call's line is never split by another thread.
        calls.add(call.toString());
    }

    /** The recorded calls that start with this prefix. */
    public static List<String> calls(String prefix) {
        // A fresh list is returned, so callers can read it while other threads keep recording.
        List<String> found = new ArrayList<>();
        // Holding the list's lock while iterating stops a concurrent record() from changing it
        // mid-loop.
        synchronized (calls) {
            for (String call : calls)
                if (call.startsWith(prefix))
                    found.add(call);
        }
        return found;
    }

    /**
     * Extends ShadowActivity so Robolectric's normal activity shadowing stays in place; only the
     * two native methods are replaced.
     */
    @Implements(OutplayActivity.class)
    public static class Activity extends ShadowActivity {
        @Implementation protected void reportUrl(String url) { record("reportUrl", url); }
        @Implementation protected void nativeTrimMemory() { record("nativeTrimMemory"); }
    }

    @Implements(HttpRequest.class)
    public static class Http {
        @Implementation protected void connectionCreated(int id, int status, String[] names, String[] values) { record("connectionCreated", id, status, names, values); }
        @Implementation protected void connectionFailedInvalidHost(int id) { record("connectionFailedInvalidHost", id); }
        @Implementation protected void connectionFailedTimeout(int id) { record("connectionFailedTimeout", id); }
        @Implementation protected void connectionFailedUnknown(int id) { record("connectionFailedUnknown", id); }
        @Implementation protected void connectionFinished(int id) { record("connectionFinished", id); }
        /**
         * Only the first size bytes are kept. For example, a 4096-byte buffer with size 5 records
         * five bytes, and a size larger than the buffer pads with zero bytes.
         */
        @Implementation protected void dataReceived(int id, byte[] data, long size) { record("dataReceived", id, Arrays.copyOf(data, (int) size)); }
    }

    @Implements(LocalNotification.class)
    public static class Notifications {
        @Implementation protected static void didReceiveLocalNotification(String userInfo) { record("didReceiveLocalNotification", userInfo); }
    }

    @Implements(PushNotificationDelegate.class)
    public static class Push {
        /**
         * The cpp handle is recorded as a plain number, before the notification fields.
         */
        @Implementation protected void didReceiveNotification(long cpp, String title, String message, String metadata, String sound, int badge) { record("didReceiveNotification", cpp, title, message, metadata, sound, badge); }
        @Implementation protected void didReceivePlatformToken(long cpp, String token) { record("didReceivePlatformToken", cpp, token); }
    }

    @Implements(GooglePlayBillingService.class)
    public static class Billing {
        /**
         * The float price is appended through its default string form, for example 1.99f prints as
         * "1.99".
         */
        @Implementation protected static void populateProductInfo(String id, String price, String currency, float priceMillis) { record("populateProductInfo", id, price, currency, priceMillis); }
        @Implementation protected static void emitProductsRequestResult() { record("emitProductsRequestResult"); }
        @Implementation protected static void onPurchaseResult(int outcome, String id, String orderId, String json, String signature, String token) { record("onPurchaseResult", outcome, id, orderId, json, signature, token); }
        @Implementation protected static void onIncompletePurchasesProcessed() { record("onIncompletePurchasesProcessed"); }
        @Implementation protected static void onPurchasesRestored() { record("onPurchasesRestored"); }
    }

    @Implements(GooglePlayGamesService.class)
    public static class Games {
        /**
         * These two are instance methods and the other two are static, matching the class they
         * shadow.
         */
        @Implementation protected void onConnected() { record("onConnected"); }
        @Implementation protected void onSignInError(int code, String message) { record("onSignInError", code, message); }
        @Implementation protected static void reportRecordingChange(boolean recording) { record("reportRecordingChange", recording); }
        @Implementation protected static void onLeaderboardResult(String bufferId, String localPlayerId, String[] names, String[] playerIds, long[] scores, String[] formatted, long[] ranks) { record("onLeaderboardResult", bufferId, localPlayerId, names, playerIds, scores, formatted, ranks); }
    }

    @Implements(IronSourceAdProvider.class)
    public static class Ads {
        @Implementation protected static void adAvailable() { record("adAvailable"); }
        @Implementation protected static void adRequestFailed() { record("adRequestFailed"); }
        /**
         * Records "instanceId@placementType", or "null" when no data is given; adFailedToShow
         * records no data at all.
         */
        @Implementation protected static void adShown(AdImpressionData data) { record("adShown", data == null ? null : data.getNetworkInstanceId() + "@" + data.getPlacementType()); }
        @Implementation protected static void adFailedToShow(AdImpressionData data) { record("adFailedToShow"); }
        @Implementation protected static void adWillHide() { record("adWillHide"); }
        @Implementation protected static void adWasClicked() { record("adWasClicked"); }
        @Implementation protected static void didRewardAd() { record("didRewardAd"); }
        @Implementation protected static void didCloseAd() { record("didCloseAd"); }
    }

    @Implements(AdvertisingID.class)
    public static class AdId {
        @Implementation protected static void nativeOnInfoLoaded() { record("nativeOnInfoLoaded"); }
    }

    @Implements(AppCenterService.class)
    public static class AppCenter {
        @Implementation protected static void setupNativeCrashesListener(String minidumpDirectory) { record("setupNativeCrashesListener", minidumpDirectory); }
        /**
         * These getters record nothing; they only hand back the logs a test has set.
         */
        @Implementation protected static String getCrashLog() { return crashLog; }
        @Implementation protected static String getJavaExceptionLog() { return javaExceptionLog; }
    }

    @Implements(S3InterfaceService.class)
    public static class S3 {
        /**
         * The object body goes through record's byte-array branch, so a text body shows up
         * readable.
         */
        @Implementation protected void reportGetObjectResult(int id, int error, byte[] data, String contentType, long modified, String etag) { record("reportGetObjectResult", id, error, data, contentType, modified, etag); }
        @Implementation protected void reportGetObjectToFileProgress(int id, long bytes) { record("reportGetObjectToFileProgress", id, bytes); }
        @Implementation protected void reportGetObjectMetadataResult(int id, int error, long modified, String etag, long size) { record("reportGetObjectMetadataResult", id, error, modified, etag, size); }
        @Implementation protected void reportGetObjectToFileResult(int id, int error, long modified, String etag, long size) { record("reportGetObjectToFileResult", id, error, modified, etag, size); }
        @Implementation protected void reportPutObjectResult(int id, int error, long modified, String etag, long size) { record("reportPutObjectResult", id, error, modified, etag, size); }
    }

    @Implements(WebViewAndroid.class)
    public static class Web {
        /**
         * Records the URL and then returns the answer the test chose, so a test can steer whether
         * the link counts as handled.
         */
        @Implementation protected static boolean nativeHandleURL(String url) { record("nativeHandleURL", url); return handleUrlAnswer; }
        @Implementation protected static void webViewHasLoadedCallback() { record("webViewHasLoadedCallback"); }
    }

    @Implements(FBLikeButtonAndroid.class)
    public static class Like {
        @Implementation protected void internalViewSizeChanged() { record("internalViewSizeChanged"); }
    }

    @Implements(HelpshiftSupportService.class)
    public static class Helpshift {
        @Implementation protected static void nativeOnUnreadMessageCountReceived(int count) { record("nativeOnUnreadMessageCountReceived", count); }
    }

    @Implements(ConnectivityService.class)
    public static class Connectivity extends ShadowBroadcastReceiver {
        /**
         * Always answers 0 after recording the status.
         */
        @Implementation protected int onNetworkStatusChanged(int status) { record("onNetworkStatusChanged", status); return 0; }
    }

    @Implements(ShareHelper.class)
    public static class Share {
        @Implementation protected static void onShareLaunched() { record("onShareLaunched"); }
        @Implementation protected static void onShareFailed(String message) { record("onShareFailed", message); }
    }
}
