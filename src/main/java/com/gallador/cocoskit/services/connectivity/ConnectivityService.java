/*
 * Reports the device's network state to native code as a small integer: 1 when there is no usable
 * connection, 2 for a connected mobile network, 3 for connected Wi-Fi and 0 for a connection of
 * any other type. updateConnectionStatus returns the code on demand to its caller. onReceive
 * computes the same code when a broadcast arrives and passes it to the native
 * onNetworkStatusChanged on the GL thread. Both paths share one private mapping.
 */
package com.gallador.cocoskit.services.connectivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

public class ConnectivityService extends BroadcastReceiver {

    /**
     * The state is checked before the type, so a network that is only connecting or disconnected
     * reports 1, the same as a missing one. A connected network that is neither Wi-Fi nor mobile
     * gives 0.
     */
    private static int convertToNativeConnectionStatus(NetworkInfo ni) {
        final int connectionStatus;

        // Treat a null NetworkInfo as if the user is not connected
        if (ni == null) {
            connectionStatus = 1;
        } else {
            if (ni.getState() == NetworkInfo.State.CONNECTED) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectionStatus = 3;
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connectionStatus = 2;
                } else {
                    connectionStatus = 0;
                }
            } else {
                connectionStatus = 1;
            }
        }

        return connectionStatus;
    }

    public static int updateConnectionStatus () {
        // Assumes an activity is available. onReceive checks for this case and returns early when
        // there is none.
        ConnectivityManager connectivityManager =
                (ConnectivityManager)ActivityLocator.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return convertToNativeConnectionStatus(networkInfo);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = ActivityLocator.getActivity();
        // If a broadcast arrives while no activity is located, the change is dropped and native
        // code is not notified.
        if (activity == null) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The code is worked out on the receiver's thread and captured as a final value, so the
        // GL-thread runnable reports the state as it was at broadcast time.
        final int nativeConnectionStatus = convertToNativeConnectionStatus(connectivityManager.getActiveNetworkInfo());

        // Tell the native code that a connection status changed occured
        ThreadHelper.callOnGLThread(new Runnable() {
            public void run() {
                    onNetworkStatusChanged(nativeConnectionStatus);
                }
        });
    }

    public native int onNetworkStatusChanged(int status);
}
