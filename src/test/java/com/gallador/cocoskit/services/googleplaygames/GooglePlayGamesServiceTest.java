/*
 * Checks GooglePlayGamesService's sign-in lifecycle and the Games calls it forwards. @Before signs
 * in and runs queued work so the connection and player id are in place. It then remembers the
 * player id and clears the recorded native calls, so every test starts connected with an empty
 * record. Tests then change the activity lifecycle, fail or cancel sign-ins, and use achievements,
 * leaderboards and video capture. They read results from Native.calls, the Games achievement
 * state, and the intents Robolectric records as started for result.
 */
package com.gallador.cocoskit.services.googleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.Videos;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class GooglePlayGamesServiceTest extends LaunchedGame {
    /**
     * Compared with the id after reconnecting and used to build the expected leaderboard rows.
     */
    private String playerId;

    @Before
    public void signedIn() {
        GooglePlayGamesService.signIn();
        idle();
        playerId = GooglePlayGamesService.getPlayerId();
        Native.calls.clear();
    }

    private void signedOut() {
        GooglePlayGamesService.signOut();
        // signOut takes effect at once: isConnected is false without running queued work.
        assertFalse(GooglePlayGamesService.isConnected());
    }

    @Test
    public void signInOnStartAndOnRequestOutOnStopAndOnRequest() {
        assertTrue(GooglePlayGamesService.isConnected());
        assertFalse(playerId.isEmpty());
        // Stopping the activity disconnects. Starting it again reconnects, but onConnected is
        // delivered only after idle().
        controller.pause().stop();
        assertFalse(GooglePlayGamesService.isConnected());
        controller.start();
        idle();
        assertEquals(List.of("onConnected"), Native.calls);

        signedOut();
        GooglePlayGamesService.signIn();
        // Two sign-in requests in a row each answer onConnected, and the player id stays the same.
        GooglePlayGamesService.signIn();
        idle();
        assertEquals(List.of("onConnected", "onConnected"), Native.calls);
        assertEquals(playerId, GooglePlayGamesService.getPlayerId());
    }

    @Test
    public void aFailedSignInShowsTheDialogAndACancelledOneIsReportedAsCancelled() {
        signedOut();
        // NETWORK_ERROR has code 7. The game receives that code with its reason text, and an alert
        // dialog mentioning the error is shown.
        GoogleApiClient.failNextConnection(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        GooglePlayGamesService.signIn();
        idle();
        assertEquals(List.of("onSignInError 7 SignInFailureReason(serviceErrorCode:7)"), Native.calls);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("error 7"));

        Native.calls.clear();
        // A SIGN_IN_REQUIRED failure carrying a resolution starts that resolution instead of
        // reporting an error. Nothing reaches the game until the activity result arrives.
        PendingIntent picker = PendingIntent.getActivity(activity, 0, new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
        GoogleApiClient.failNextConnection(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker));
        GooglePlayGamesService.signIn();
        idle();
        assertTrue(Native.calls.isEmpty());
        // A cancelled result on the resolve request code is reported as error -1 with "User
        // Cancelled".
        activity.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of("onSignInError -1 User Cancelled"), Native.calls);
    }

    @Test
    public void achievementsReachTheGamesApiOnlyWhenSignedIn() {
        GooglePlayGamesService.unlockAchievement("first_blood");
        GooglePlayGamesService.incrementAchievement("waves", 3);
        GooglePlayGamesService.incrementAchievement("waves", 2);
        // Increments add up, 3 + 2 + 0 = 5 steps, while setAchievementIncrement sets "towers" to 7
        // directly.
        GooglePlayGamesService.incrementAchievement("waves", 0);
        GooglePlayGamesService.setAchievementIncrement("towers", 7);
        assertTrue(Games.Achievements.isUnlocked("first_blood"));
        assertEquals(5, Games.Achievements.getSteps("waves"));
        assertEquals(7, Games.Achievements.getSteps("towers"));

        GooglePlayGamesService.showAchievements();
        IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
        // The same request code is sent back in aReconnectRequiredResultDisconnects.
        assertEquals(2045, shown.requestCode);

        signedOut();
        GooglePlayGamesService.unlockAchievement("offline");
        GooglePlayGamesService.incrementAchievement("waves", 4);
        // While signed out, the unlock and the increment never reach the Games API: "offline"
        // stays locked and "waves" stays at 5.
        assertFalse(Games.Achievements.isUnlocked("offline"));
        assertEquals(5, Games.Achievements.getSteps("waves"));
        // Signed out, no achievements screen starts. The only later native call is onConnected, so
        // the request leads to a connection instead.
        GooglePlayGamesService.showAchievements();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("onConnected"), Native.calls);
    }

    @Test
    public void leaderboardScoresComeBackOnTheGlThread() {
        GooglePlayGamesService.updateLeaderboardScore("endless", 1500);
        // The lower score does not replace the higher one: the expected row shows 1500.
        GooglePlayGamesService.updateLeaderboardScore("endless", 900);
        GooglePlayGamesService.getTopLeaderboardScores("endless", "top", 0, false, 10);
        GooglePlayGamesService.getCenteredLeaderboardScores("endless", "mine", 0, true, 10);
        idle();
        // Paging "top" past its single row answers empty lists, and the unknown buffer
        // "never_loaded" answers nothing, so only three calls are expected.
        GooglePlayGamesService.getMoreScoresForBufferId("top", 10, 0);
        GooglePlayGamesService.getMoreScoresForBufferId("never_loaded", 10, 0);
        idle();
        // After buffer id and player id come bracketed lists holding one entry per score: name,
        // player id, raw score, formatted score and rank.
        String row = " " + playerId + " [Player] [" + playerId + "] [1500] [1,500] [1]";
        assertEquals(List.of("onLeaderboardResult top" + row, "onLeaderboardResult mine" + row,
                "onLeaderboardResult top " + playerId + " [] [] [] [] []"), Native.calls);

        GooglePlayGamesService.showLeaderboards();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void videoCaptureOpensTheOverlayAndReportsRecording() {
        assertTrue(GooglePlayGamesService.isVideoRecordingSupported());
        GooglePlayGamesService.startVideoRecording();
        Videos.CaptureOverlayStateListener listener = Games.Videos.getCaptureOverlayStateListener();
        // A second start reuses the listener already set instead of registering another.
        GooglePlayGamesService.startVideoRecording();
        assertSame(listener, Games.Videos.getCaptureOverlayStateListener());
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", overlay.intent.getAction());
        assertEquals(777, overlay.requestCode);

        // State 2 leads to "reportRecordingChange true" and state 4 to "false"; both arrive only
        // after idle().
        listener.onCaptureOverlayStateChanged(2);
        listener.onCaptureOverlayStateChanged(4);
        idle();
        assertEquals(List.of("reportRecordingChange true", "reportRecordingChange false"), Native.calls);
    }

    @Test
    public void aReconnectRequiredResultDisconnects() {
        activity.onActivityResult(2045, Activity.RESULT_OK, null);
        assertTrue(GooglePlayGamesService.isConnected());
        // RESULT_OK on request code 2045 leaves the client connected, while result code 10001 on
        // the same request disconnects it.
        activity.onActivityResult(2045, 10001, null);
        assertFalse(GooglePlayGamesService.isConnected());
    }
}
