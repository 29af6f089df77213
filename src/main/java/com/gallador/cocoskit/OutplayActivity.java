package com.gallador.cocoskit;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gallador.cocoskit.localnotification.LocalNotification;
import com.gallador.cocoskit.services.connectivity.ConnectivityService;
import com.gallador.ogk.ActivityExt;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base game activity. Each lifecycle callback is forwarded to ServicesManager.
 */
public class OutplayActivity extends Cocos2dxActivity implements ActivityExt {

    protected static final int ORIENTATION_LANDSCAPE = 1;
    protected static final int ORIENTATION_PORTRAIT = 2;

    // Used to query the connectivity service and retrieve different information
    private static ConnectivityService connectivityService;

    // Layouts
    private static RelativeLayout mBannerAdLayout;

    private PlatformAndroid platformInstance;

    /**
     * Static, so services start once per process even when the activity is recreated.
     */
    private static boolean hasStartedServices;

    /**
     * SYSTEM UI ON IMMERSIVE MODE
     */
    private View mDecorView;

    // Hide status bar after inactivity delay
    Handler mHideUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            hideSystemUI();
        }
    };

    ViewGroup contentView;
    View splashView;

    public int getOrientation() {
        return 0;
    }

    // The activity's entry point.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both must be set before showSplashScreen below, which finds the activity through
        // ActivityLocator.
        ThreadHelper.setImpl(new CKThreadHelper());
        ActivityLocator.setActivity(this);

        platformInstance = new PlatformAndroid(this);

        // Run services.
        if (!OutplayActivity.hasStartedServices) {
            startServices();
            OutplayActivity.hasStartedServices = true;
        }

        ServicesManager.getInstance().onCreate(savedInstanceState);

        checkIfLaunchedFromLocalNotification(getIntent());

        connectivityService = new ConnectivityService();
        // Registered on the application context and unregistered in onDestroy.
        this.getApplicationContext().registerReceiver(connectivityService, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // This will creates the main instance, if it was not created at this point
        BluetoothAdapter.getDefaultAdapter();

        setUpLayouts();

        // The native side gets its activity reference before reportUrl can be called at the end of
        // this method.
        setJNIAndActivity(this);
        // The base getOrientation returns 0, which is neither constant, so the base class requests
        // user portrait.
        fixOrientation(getOrientation() == ORIENTATION_LANDSCAPE);
        showSplashScreen();

        // Enter immersive mode
        mDecorView = getWindow().getDecorView();
        hideSystemUI();

        // Set the hardware buttons to control the media stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Uri data = getIntent().getData();
        // Only notification launches with a hierarchical data URI are reported here. Other data
        // URIs were already sent by checkIfLaunchedFromLocalNotification.
        if (data != null && data.isHierarchical() && getIntent().hasExtra("NotificationMetadata")) {
            reportUrl(getIntent().getDataString());
        }
    }

    public void fixOrientation(boolean isLandscape) {

        if (isLandscape) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }

    @Override
    public String getMetadata(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data. The resulting exception, like a
            // missing package, yields null.
            return ai.metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("NewApi")
    public void hideSystemUI() {
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ServicesManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // End of application lifecycle when the application is closed. Destroy all the services created.
        ServicesManager.getInstance().onDestroy();
        // The receiver is removed before the activity is torn down.
        this.getApplicationContext().unregisterReceiver(connectivityService);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ServicesManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ServicesManager.getInstance().onResume();

        // Set the hardware buttons to control the media stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ServicesManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        ServicesManager.getInstance().onStart();
    }

    @Override
    public void onStop() {
        // Services stop before the superclass, the reverse of the onStart order.
        ServicesManager.getInstance().onStop();

        super.onStop();
    }

    @Override
    public void onTrimMemory(int inLevel) {
        super.onTrimMemory(inLevel);
        // Native trimming runs only at TRIM_MEMORY_RUNNING_LOW or higher, and always on the GL
        // thread.
        if (inLevel >= TRIM_MEMORY_RUNNING_LOW) {
            ThreadHelper.callOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeTrimMemory();
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Call delayed hide() method in order to enter immersive mode /fullscreen/ after 500 ms
            delayedHideUI(500);
        } else {
            // Message 0 is the only message this handler is sent.
            mHideUIHandler.removeMessages(0); // If we lost focus, remove any pending hide()
        }
    }

    // Schedules a call to hide() in [delay] milliseconds, canceling any
    // previously scheduled calls.
    public void delayedHideUI(long delay) {
        // Removing first keeps at most one hide pending. Repeated calls push the hide later
        // instead of stacking.
        mHideUIHandler.removeMessages(0);
        mHideUIHandler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Inherits the message events. Listens to key events.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When volume control sliders are pressed, hide navigation bars as if they were from the keyboard
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            delayedHideUI(500);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIfLaunchedFromLocalNotification(intent);
        // Store the new intent so that later calls to getIntent() return it.
        this.setIntent(intent);
    }

    public native void reportUrl(String inUrl);

    public native void nativeTrimMemory();

    //Called when there is a new intent, if the app was already open and the user clicks a new local notification. Or if it is being opened the app
    private void checkIfLaunchedFromLocalNotification(Intent intent) {
        // Notification launches go to LocalNotification. Any other data URI is passed to native
        // code on the GL thread.
        if (intent.hasExtra("NotificationMetadata")) {
            // This allows for advanced tracking of how players enter the game through a local notification
            LocalNotification.onAppLaunchedWithNotificationIntent(intent);
        } else {
            if (intent.getData() != null) {
                final String url = intent.getData().toString();
                ThreadHelper.callOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        reportUrl(url);
                    }
                });
            }
        }

    }

    @Override
    public void onFirstFrameDrawn() {
        // The null check lets this and dismissSplashScreen both run safely; whichever runs first
        // removes the splash.
        if (splashView != null) {
            contentView.removeView(splashView);
            splashView = null;
            setTheme(R.style.AppThemeRunning);
        }
    }

    /**
     * Static and posted to the UI thread, so it can be called from other threads. The null check
     * prevents adding a second splash view.
     */
    public static void showSplashScreen() {
        final OutplayActivity activity = (OutplayActivity) ActivityLocator.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.splashView == null) {
                    activity.setTheme(R.style.AppTheme);
                    activity.contentView = activity.findViewById(android.R.id.content);
                    // The base getResourceForSplashScreen returns 0, so subclasses must return a
                    // real layout.
                    activity.splashView = activity.getLayoutInflater().inflate(activity.getResourceForSplashScreen(), null);
                    activity.contentView.addView(activity.splashView);
                }
            }
        });
    }

    public static void dismissSplashScreen() {
        final OutplayActivity activity = (OutplayActivity) ActivityLocator.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.splashView != null) {
                    activity.setTheme(R.style.AppThemeRunning);
                    activity.contentView.removeView(activity.splashView);
                    activity.splashView = null;
                }
            }
        });
    }

    public int getResourceForSplashScreen() {
        return 0;
    }

    @Override
    public int getAndroidVariant() {
        return 0;
    }

    /**
     * Logs the Base64 SHA digest of each signing certificate at error level. keyHash ends up
     * holding the last one.
     */
    public static void dumpKeyHash() {
        try {
            PackageInfo info = ActivityLocator.getActivity().getPackageManager()
                    .getPackageInfo(ActivityLocator.getActivity().getPackageName(),
                            PackageManager.GET_SIGNATURES);

            String keyHash = null;
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                // Print hash key to logcat
                Log.e("hash key:", keyHash);
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    private void setUpLayouts() {
        // Banner space will be at the bottom
        mBannerAdLayout = new RelativeLayout(this);
        mBannerAdLayout.setGravity(Gravity.BOTTOM);
        // The banner layout fills the whole content area. Its gravity keeps children at the
        // bottom, over the game view.
        addContentView(mBannerAdLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Copy and inherite the method from your desired provider here.
     */
    public void startServices() {

    }

    @Override
    public RelativeLayout getBannerAdLayout() {
        return mBannerAdLayout;
    }

    @Override
    /**
     * Provide a way to retrieve the app display name from a C++ call
     */
    public String getAppDisplayName() {
        try {
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(this.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            return "";
        }
    }

    // The C++ methods are called by the native side with JNI references to
    // this activity.
    private native void setJNIAndActivity(Object inActivity);
}
