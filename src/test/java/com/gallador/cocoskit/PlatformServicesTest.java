/*
 * Exercises the platform bridge that game code calls for device facts, stored values, store and
 * web links, other apps, sharing, connectivity and install referrers, asserting on what the
 * Android shadows record afterwards. Each test drives the static entry points, then checks started
 * intents, settings, window flags or the calls logged by Native. Some paths post work to the main
 * thread, so those tests run idle() before asserting on the result or the native callback.
 */
package com.gallador.cocoskit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager;

import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.gallador.cocoskit.services.connectivity.ConnectivityService;
import com.gallador.cocoskit.util.AudioHelper;
import com.gallador.cocoskit.util.DeviceUtils;
import com.gallador.cocoskit.util.ShareHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PlatformServicesTest extends LaunchedGame {

    /**
     * Receiver named in the app metadata for the referrer test; it records the referrer extra of
     * each broadcast it receives.
     */
    public static class Referrer extends BroadcastReceiver {
        /**
         * Static, so entries survive between receiver instances and between tests; the referrer
         * test clears it before broadcasting.
         */
        static final List<String> got = new ArrayList<>();
        @Override public void onReceive(Context context, Intent intent) { got.add(intent.getStringExtra("referrer")); }
    }

    @Test
    public void deviceAndAppFacts() {
        // A UUID string is 36 characters of lowercase hex and hyphens, and two calls must give
        // different values.
        assertTrue(PlatformAndroid.generateUUID().matches("[0-9a-f-]{36}"));
        assertNotEquals(PlatformAndroid.generateUUID(), PlatformAndroid.generateUUID());
        assertEquals("1.50.5", PlatformAndroid.getAppVersionString());
        assertEquals("1788443075", PlatformAndroid.getInternalAppVersionString());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, PlatformAndroid.getDeviceType());
        // The device type joins manufacturer and model with a space, while the device id joins
        // them with a comma.
        assertEquals(Build.MANUFACTURER + "," + Build.MODEL, DeviceUtils.getDeviceId());
        assertEquals(Build.VERSION.RELEASE, PlatformAndroid.getOSVersion());
        assertEquals(35, PlatformAndroid.getSDKInt());
        // Moves the clock forward before the uptime check; uptime is expected in whole seconds,
        // elapsedRealtime divided by 1000 and truncated.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);
        assertEquals(SystemClock.elapsedRealtime() / 1000, PlatformAndroid.getSystemUptime());
        assertEquals("cocos2dcpp", PlatformAndroid.getBundleKeyValue("android.app.lib_name"));

        // With no device name in the settings the answer is "android"; setting DEVICE_NAME changes
        // it, and a later "wifi_p2p_device_name" value is preferred over DEVICE_NAME.
        assertEquals("android", PlatformAndroid.getChosenDeviceName());
        Settings.Global.putString(activity.getContentResolver(), Settings.Global.DEVICE_NAME, "Pixel");
        assertEquals("Pixel", PlatformAndroid.getChosenDeviceName());
        Settings.Global.putString(activity.getContentResolver(), "wifi_p2p_device_name", "Tablet");
        assertEquals("Tablet", PlatformAndroid.getChosenDeviceName());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3,221,225,472 bytes; the expected 3072 equals that divided by 2^20, so total
        // memory is reported in mebibytes.
        memory.totalMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(3072, DeviceUtils.getTotalSystemMemory());
        assertTrue(DeviceUtils.getCurrentMemoryUsage() <= DeviceUtils.getPotentialMemory());
        assertTrue(DeviceUtils.supportsEmoji());
        assertFalse(AudioHelper.isAudioPlaying());
    }

    @Test
    public void storedValuesAndTheInstallIdentifierLast() {
        // Asking twice gives the same identifier, and it is the value saved under key "uuid" in
        // the "UUID" preferences.
        String id = PlatformAndroid.getInstallIdentifier();
        assertEquals(id, PlatformAndroid.getInstallIdentifier());
        assertEquals(id, activity.getSharedPreferences("UUID", Context.MODE_PRIVATE).getString("uuid", null));

        // An unset key reads as null, and storeValue makes the value readable through getValue.
        assertNull(PlatformAndroid.getValue("best_wave"));
        PlatformAndroid.storeValue("best_wave", "42");
        assertEquals("42", PlatformAndroid.getValue("best_wave"));
    }

    @Test
    public void preferredLanguagesFollowTheLocaleList() {
        // Each tag in the locale list gives one code in the same order; es-US and es-ES both give
        // 5, while zh-TW and zh-CN give different codes.
        LocaleList.setDefault(LocaleList.forLanguageTags("zh-TW,zh-CN,es-US,sw,fr,es-ES"));
        assertArrayEquals(new int[] {11, 10, 6, 5, 1, 5}, PlatformAndroid.getDevicePreferredLanguageList());
    }

    @Test
    public void storeAndWebPagesAnswerWhetherTheyOpened() {
        // The review and update pages both open the same market details URI for the game's
        // package.
        assertTrue(PlatformAndroid.openReviewPage());
        assertEquals(Uri.parse("market://details?id=com.gallador.castlecreepstd"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(PlatformAndroid.openUpdatePage());
        assertEquals("market://details?id=com.gallador.castlecreepstd", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no activity resolves fails, and
        // openUrl is expected to report that as false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(PlatformAndroid.openUrl("https://example.invalid/"));
    }

    @Test
    public void otherAppsAndEmail() {
        // Before the package is registered the app counts as not installed.
        assertFalse(PlatformAndroid.isExternalAppInstalled("com.example.other"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Registers both the package and a MAIN/LAUNCHER activity so that launching the app has a
        // component to start.
        shadowOf(activity.getPackageManager()).installPackage(other);
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(PlatformAndroid.isExternalAppInstalled("com.example.other"));
        PlatformAndroid.launchExternalApp("com.example.other");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        PlatformAndroid.sendUserEmail("friend@example.invalid", "Join me", "<b>Castle Creeps</b>");
        // The started intent is a chooser; the ACTION_SENDTO intent is its EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:friend@example.invalid", email.getDataString());
        assertEquals("Join me", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The HTML body is passed through as EXTRA_TEXT without any conversion.
        assertEquals("<b>Castle Creeps</b>", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void allowSleepSetsTheKeepScreenOnFlagOnTheUiThread() throws Exception {
        // Calls allowSleep from a thread other than the main one; the flag appears only after
        // idle() runs the work posted to the UI thread.
        Thread cpp = new Thread(() -> DeviceUtils.allowSleep(false));
        cpp.start();
        cpp.join();
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Called from the main thread, clearing the flag takes effect without idling.
        DeviceUtils.allowSleep(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void connectivityStatusAndItsBroadcast() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Pairs of network type and the status the service is expected to return for an active,
        // connected network of that type.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 3}, {ConnectivityManager.TYPE_MOBILE, 2}, {ConnectivityManager.TYPE_ETHERNET, 0}};
        for (int[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1], ConnectivityService.updateConnectionStatus());
        }
        // A disconnected network and no active network both give status 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(1, ConnectivityService.updateConnectionStatus());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1, ConnectivityService.updateConnectionStatus());

        // Broadcasting a connectivity change makes the service push its current status, here 1
        // since no network is active, to native code.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("onNetworkStatusChanged 1", awaitCall("onNetworkStatusChanged"));
    }

    @Test
    public void installReferrerReachesEachNamedReceiver() {
        // Writes receiver class names into the app's metadata under numbered InstallReceiver keys,
        // the names the referrer broadcast is forwarded to.
        android.os.Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.gallador.ogk.InstallReceiver.Receiver1", Referrer.class.getName());
        // A name that cannot be loaded is logged under the InstallReceiver tag and skipped, while
        // the other receivers are still called.
        metaData.putString("com.gallador.ogk.InstallReceiver.Receiver2", "com.example.Missing");
        // The same class listed twice is called twice, hence two copies of the referrer in the
        // expected list.
        metaData.putString("com.gallador.ogk.InstallReceiver.Receiver3", Referrer.class.getName());
        Referrer.got.clear();

        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad")
                .setPackage(activity.getPackageName()));
        idle();
        assertEquals(List.of("utm_source=ad", "utm_source=ad"), Referrer.got);
        assertTrue(ShadowLog.getLogsForTag("InstallReceiver").stream().anyMatch(log -> log.msg.contains("com.example.Missing could not be loaded")));
    }

    @Test
    public void sharingGoesThroughAChooserOrTheChosenApp() throws Exception {
        // With no image path the share is plain text, sent through a chooser whose EXTRA_INTENT
        // holds the send intent.
        ShareHelper.share("Beat wave 20!", null);
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("text/plain", text.getType());
        assertEquals("Beat wave 20!", text.getStringExtra(Intent.EXTRA_TEXT));

        // As on a device, the public Pictures folder lies in external storage, where the file provider looks.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Writes a real 4 by 4 PNG into the cache so the content URI handed out by the share can
        // be decoded again.
        File image = new File(activity.getCacheDir(), "wave.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareHelper.share("Look", image.getPath());
        Intent picture = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/png", picture.getType());
        Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The image is shared as a content URI rather than a file path, and it must still decode
        // through the content resolver.
        assertEquals("content", stream.getScheme());
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)));
        // Both successful shares, text and image, report onShareLaunched.
        assertEquals(2, Native.calls("onShareLaunched").size());

        File broken = new File(activity.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "not an image".getBytes());
        // Makes bitmap decoding fail on data that is not an image, so the broken file takes the
        // failure path: nothing is started and onShareFailed names the path.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShareHelper.share("Look", broken.getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("onShareFailed Could not share image " + broken.getPath()), Native.calls("onShareFailed"));

        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.name = "com.twitter.composer.Composer";
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.applicationInfo = new ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        // Makes the package manager resolve a text/plain ACTION_SEND to the Twitter composer, so
        // the TWITTER channel starts that component directly instead of a chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        ShareHelper.shareOnChannel("Beat wave 20!", null, "TWITTER");
        assertEquals("com.twitter.composer.Composer", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // No handler is registered for the FACEBOOK channel; after idling, native code gets
        // onShareFailed and a toast names the missing app.
        ShareHelper.shareOnChannel("Beat wave 20!", null, "FACEBOOK");
        idle();
        assertEquals("onShareFailed Share channel: FACEBOOK not available", awaitCall("onShareFailed"));
        assertEquals("Facebook application not found on device.", ShadowToast.getTextOfLatestToast());

        Native.calls.clear();
        // An unknown channel name is reported synchronously as the only native call, with no idle
        // needed.
        ShareHelper.shareOnChannel("Beat wave 20!", null, "MYSPACE");
        assertEquals(List.of("onShareFailed Share channel: MYSPACE not available"), Native.calls);
    }
}
