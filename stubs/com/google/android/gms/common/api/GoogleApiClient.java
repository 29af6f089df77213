// Stand-in for Google Play services' GoogleApiClient (a device app these machines lack): connect()
// signs in a local stand-in player and reports connected on the main looper, unless a test's own call
// has made the next connection fail.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

import java.util.UUID;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    // The player this install signs in as.
    private static final Player localPlayer = new Player(UUID.randomUUID().toString(), "Player");
    private static ConnectionResult nextFailure;

    /** For tests only: the next connection fails with this result. */
    public static void failNextConnection(ConnectionResult result) {
        nextFailure = result;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private Player player;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        final ConnectionResult failure = nextFailure;
        nextFailure = null;
        handler.post(() -> {
            if (failure != null) {
                failedListener.onConnectionFailed(failure);
            } else {
                player = localPlayer;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        player = null;
    }

    public boolean isConnected() {
        return player != null;
    }

    /** The signed-in player, or null. */
    public Player getPlayer() {
        return player;
    }
}
