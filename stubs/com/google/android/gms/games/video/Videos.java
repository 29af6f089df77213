// Stand-in for Google Play Games' Videos API (a sign-in service; not served): capture needs Android 5
// or later; the overlay is an Intent, and the state listener is kept.
package com.google.android.gms.games.video;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class Videos {

    public interface CaptureOverlayStateListener {
        void onCaptureOverlayStateChanged(int overlayState);
    }

    private CaptureOverlayStateListener listener;

    public boolean isCaptureSupported(GoogleApiClient client) {
        Games.player(client);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        Games.player(client);
        return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
    }

    public void registerCaptureOverlayStateChangedListener(GoogleApiClient client, CaptureOverlayStateListener listener) {
        Games.player(client);
        this.listener = listener;
    }

    public CaptureOverlayStateListener getCaptureOverlayStateListener() {
        return listener;
    }
}
