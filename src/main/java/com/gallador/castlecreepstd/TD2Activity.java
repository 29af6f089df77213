/*
 * Google Play build of the game activity: it reports the Google Play variant and registers Play
 * billing and Play Games with the shared ServicesManager after the base class's services. It also
 * asks for an FCM push token each time the activity starts.
 */
package com.gallador.castlecreepstd;

import android.util.Log;

import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.fcm.PushNotificationReceiverFCM;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.ogk.ServicesManager;
import com.gallador.td2.common.TD2ActivityCommon;

public class TD2Activity extends TD2ActivityCommon {
    private static final String LOG_TAG = TD2Activity.class.getSimpleName();

    @Override
    public int getAndroidVariant() {
        return ANDROID_VARIANT_GOOGLEPLAY;
    }

    @Override
    public void startServices() {
        // The base class registers its services first, and these two are added after them.
        super.startServices();
        ServicesManager serviceManager = ServicesManager.getInstance();
        serviceManager.addService(new GooglePlayBillingService());
        serviceManager.addService(new GooglePlayGamesService());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the token is asked for again after each
        // return to the foreground.
        PushNotificationReceiverFCM.tryGetFCMToken();
        Log.d(LOG_TAG, "onStart");
    }
}
