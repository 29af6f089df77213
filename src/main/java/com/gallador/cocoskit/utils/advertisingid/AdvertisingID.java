/*
 * Fetches the device advertising identifier from Google Play services off the main thread and
 * caches it for native code. init() starts an AsyncTask whose background step asks
 * AdvertisingIdClient for the info, and whose onPostExecute stores the result in the static cache
 * and then notifies native code. getAdvertisingID only reads that cache. It therefore returns ""
 * before the lookup finishes, after a failed lookup, or when the user has limited ad tracking.
 */
package com.gallador.cocoskit.utils.advertisingid;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.gallador.ogk.ActivityLocator;

import java.io.IOException;

public class AdvertisingID {

    private static final String LOG_TAG = "AdvertisingID";
    /**
     * Assigned only from onPostExecute, on the main thread. It stays null until the lookup
     * completes, and stays null if the lookup failed.
     */
    private static AdvertisingIdClient.Info adClientInfo = null;

    public static String getAdvertisingID() {
        if (adClientInfo != null) {
            if (adClientInfo.isLimitAdTrackingEnabled()) {
                return "";
            }
            return adClientInfo.getId();
        }
        return "";
    }

    public static void init() {
        new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
            @Override
            public AdvertisingIdClient.Info doInBackground(Void... params) {
                try {
                    Log.d(LOG_TAG, "Trying to get Advertising Client");
                    // This is a blocking call, which is why it runs in doInBackground and not on
                    // the main thread.
                    return AdvertisingIdClient.getAdvertisingIdInfo(ActivityLocator.getActivity());
                } catch (IOException ioException) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: IOException");
                    ioException.printStackTrace();

                } catch (IllegalStateException illegalStateException) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: IllegalStateException");
                    illegalStateException.printStackTrace();
                } catch (GooglePlayServicesRepairableException repairableException) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: GooglePlayServicesRepairableException");
                    repairableException.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException notAvailableException) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: GooglePlayServicesNotAvailableException");
                    notAvailableException.printStackTrace();
                }

                // Each of the four caught exceptions falls through to here. The null result still
                // reaches saveAdClient, so native code is notified even on failure.
                return null;
            }

            @Override
            public void onPostExecute(AdvertisingIdClient.Info info) {
                saveAdClient(info);
            }
        }.execute();
    }

    private static void saveAdClient(AdvertisingIdClient.Info adClient) {
        adClientInfo = adClient;
        // Fires even when adClient is null, so the native side should call getAdvertisingID and
        // accept "" rather than assume an id exists.
        nativeOnInfoLoaded();
    }

    private static native void nativeOnInfoLoaded();
}
