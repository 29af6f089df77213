/*
 * Connects a native game layer to Google Play Games through one static GameHelper. init creates
 * that helper and registers a GameListener, whose sign-in callbacks report to native code on the
 * GL thread. The lifecycle overrides pass onStart, onStop and activity results on to the helper.
 * Most static achievement, leaderboard and video calls first check isConnected. Leaderboard loads
 * come back through LeaderboardListener, which copies the scores into parallel arrays, keeps each
 * score buffer under a caller-chosen buffer id for later paging, and hands the arrays to native
 * code. init must run before the static calls, because all of them read mHelper.
 */
package com.gallador.cocoskit.services.googleplaygames;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.video.Videos;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayGamesService extends Service
{
	// Constants
	public static final int CLIENT_GAMES = 1;

	private static final String LOG_TAG = "GooglePlayServices_java";
	private final static int INTENT_REQUEST_CODE = 2045;
	private static final int CAPTURE_INTENT_REQUEST_CODE = 777;

	/**
	 * This is null until init runs. isConnected catches the resulting exception and reports false,
	 * but signIn and signOut call the helper directly.
	 */
	protected static GameHelper mHelper;
	protected GameListener mGameListener;
	protected int m_RequestedClients = CLIENT_GAMES;
	private String[] m_AdditionalScopes;

	/**
	 * Created lazily by startVideoRecording, so the overlay state listener is registered at most
	 * once per process.
	 */
	private static VideoCaptureListener videoCaptureListener = null;

	public static class VideoCaptureListener implements Videos.CaptureOverlayStateListener {

		private VideoCaptureListener(){}

		/**
		 * Only state codes 1, 2 and 3 count as recording. Any other code reports false.
		 */
		public boolean isRecording(int stateCode) {
			return stateCode == 1 ||
					stateCode == 2 ||
					stateCode == 3;
		}

		@Override
		public void onCaptureOverlayStateChanged(int stateCode) {
			final boolean isRecording = isRecording(stateCode);
			// The flag is computed on the callback's thread and delivered to native code on the GL
			// thread.
			ThreadHelper.callOnGLThread(new Runnable() {
				public void run() {
					reportRecordingChange(isRecording);
				}
			});
		}
	}


	/**
	 * Achievement Handling
	 **/

	public static void incrementAchievement(final String inID, int inProgress)
	{
		// Progress of zero or less is ignored without any log.
		if(inProgress > 0) {
			try {
				if (GooglePlayGamesService.isConnected()) {
					// The API call runs later on the UI thread. Its own try block is needed
					// because the outer one only covers scheduling the call.
					ThreadHelper.callOnUIThread(new Runnable() {
						public void run() {
							try {
								Games.Achievements.incrementImmediate(getAPIClient(), inID, inProgress);
							} catch (Exception e1) {
								Log.e(LOG_TAG, String.format("Exception in incrementAchievement %s by %d.", inID, inProgress), e1);
							}
						}
					});
				} else {
					Log.d(LOG_TAG, "Call to incrementAchievement while player is NOT connected.");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, String.format("Exception in incrementAchievement %s by %d.", inID, inProgress), e);
			}
		}
	}

	/**
	 * Same shape as incrementAchievement, but setStepsImmediate sets the step count to inProgress
	 * rather than adding it. For example, calling twice with 5 leaves 5 steps, not 10.
	 */
	public static void setAchievementIncrement(final String inID, int inProgress)
	{
		if(inProgress > 0) {
			try {
				if (GooglePlayGamesService.isConnected()) {
					ThreadHelper.callOnUIThread(new Runnable() {
						public void run() {
							try {
								Games.Achievements.setStepsImmediate(getAPIClient(), inID, inProgress);
							} catch (Exception e1) {
								Log.e(LOG_TAG, String.format("Exception in setAchievementIncrement %s by %d.", inID, inProgress), e1);
							}
						}
					});
				} else {
					Log.d(LOG_TAG, "Call to setAchievementIncrement while player is NOT connected.");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, String.format("Exception in setAchievementIncrement %s by %d.", inID, inProgress), e);
			}
		}
	}

	/**
	 * There is no progress check here; the achievement is unlocked directly when the player is
	 * connected.
	 */
	public static void unlockAchievement(final String inID)
	{
		try {
			if (GooglePlayGamesService.isConnected()) {
				ThreadHelper.callOnUIThread(new Runnable() {
					public void run() {
						try {
							Games.Achievements.unlockImmediate(getAPIClient(), inID);
						} catch (Exception e1) {
							Log.e(LOG_TAG, "Exception in unlockAchievement " + inID + ".", e1);
						}
					}
				});
			} else {
				Log.d(LOG_TAG, "Call to unlockAchievement while player is NOT connected.");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception in unlockAchievement " + inID + ".", e);
		}
	}

	public static void showAchievements()
	{
		// Show full version of achivements view.
		try{
			// Unlike the achievement updates, a call made while signed out starts user sign-in
			// instead of just logging. The intent is launched on the calling thread, not posted to
			// the UI thread.
			if (GooglePlayGamesService.isConnected()) {
				Intent intent = Games.Achievements.getAchievementsIntent(getAPIClient());

				ActivityLocator.getActivity().startActivityForResult(intent, INTENT_REQUEST_CODE);
			} else {
				signIn();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception in showAchievements.", e);
		}
	}


	/**
	 * Leaderboard Handling
	 **/

	private static Map<String, LeaderboardScoreBuffer> mLBScoreBufferMap = new HashMap<String, LeaderboardScoreBuffer>();
	
	public static void showLeaderboards()
	{
		// Show all leaderbords 
		if (GooglePlayGamesService.isConnected()) {
			Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(getAPIClient());
			ActivityLocator.getActivity().startActivityForResult(intent, INTENT_REQUEST_CODE);
		} else {
			signIn();
		}
	}

	public static void updateLeaderboardScore(final String leaderboardID, long score)
	{
		Log.d(LOG_TAG, "updateLeaderboard called: ID: "+leaderboardID+" score: "+score);
		if (GooglePlayGamesService.isConnected()) {
			// Fire and forget: no result callback is attached, so native code never learns whether
			// the submission succeeded.
			Games.Leaderboards.submitScore(getAPIClient(), leaderboardID, score);
		} else {
			Log.d(LOG_TAG, "Call to updateLeaderboardScore while player is NOT connected.");
		}
	}

	public static void getTopLeaderboardScores(final String leaderboardID, final String bufferId, final int timeSpan, final boolean friendsOnly, final int maxResults)
	{
		if (GooglePlayGamesService.isConnected()) {
			// friendsOnly selects collection 1, and all players selects 0. timeSpan and maxResults
			// are passed through unchanged.
			final int collectionId = friendsOnly ? 1 : 0;
			Games.Leaderboards.loadTopScores(getAPIClient(), leaderboardID, timeSpan, collectionId, maxResults).setResultCallback(
					new LeaderboardListener(bufferId));
		}
	}

	public static void getCenteredLeaderboardScores(final String leaderboardID, final String bufferId, final int timeSpan, final boolean friendsOnly, final int maxResults)
	{
		if (GooglePlayGamesService.isConnected()) {
			final int collectionId = friendsOnly ? 1 : 0;
			Games.Leaderboards.loadPlayerCenteredScores(getAPIClient(), leaderboardID, timeSpan, collectionId, maxResults).
					setResultCallback(new LeaderboardListener(bufferId));
		}
	}

	/**
	 * Pages only a bufferId that an earlier top or centered load has filled. The listener then
	 * replaces that buffer with the newly loaded one.
	 */
	public static void getMoreScoresForBufferId(final String bufferId, final int maxResults, final int pageDirection)
	{
		if (GooglePlayGamesService.isConnected()) {
			// mLBScoreBufferMap holds one open buffer per bufferId, and only LeaderboardListener
			// adds entries. An unknown id is logged and nothing is loaded.
			if(mLBScoreBufferMap.containsKey(bufferId))
			{
				final LeaderboardScoreBuffer scoreBuffer = mLBScoreBufferMap.get(bufferId);
				Games.Leaderboards
						.loadMoreScores(getAPIClient(), scoreBuffer, maxResults, pageDirection)
						.setResultCallback(new LeaderboardListener(bufferId));
			}
			else{
				Log.d(LOG_TAG, "Attempting to load more scores for a leaderboard which has not been loaded previously.");
			}
		}
	}


	/**
	 * Videos Handling
	 **/

	public static boolean isVideoRecordingSupported(){
		// Returns false both when the player is not connected and when the check throws.
		boolean isSupported = false;
		try {
			if(isConnected()) {
				Videos videosClient = Games.Videos;
				isSupported = videosClient.isCaptureSupported(getAPIClient());
			}
		} catch (Exception e) {
			//Swallow and do nothing
		}
		return isSupported;
	}

	public static void startVideoRecording(){
		// There is no connection check. Any failure, including one before init has run, is
		// swallowed, so the call simply has no effect.
		try {
			Videos videosClient = Games.Videos;
			final Intent intent = videosClient.getCaptureOverlayIntent(getAPIClient());
			// The state listener is registered before the overlay is launched, so state changes
			// caused by the overlay reach native code.
			if( videoCaptureListener == null ) {
				videoCaptureListener = new VideoCaptureListener();
				videosClient.registerCaptureOverlayStateChangedListener(getAPIClient(), videoCaptureListener);
			}
			if( intent != null) {
				ThreadHelper.callOnUIThread(new Runnable() {
					public void run() {
						ActivityLocator.getActivity().startActivityForResult(intent, CAPTURE_INTENT_REQUEST_CODE);
					}
				});
			}
		} catch (Exception e) {
			//Swallow and do nothing
		}
	}


	public static boolean isConnected() {
		boolean isSignedIn = false;
		try {
			isSignedIn = mHelper.isSignedIn();
		} catch (Exception e) {}
		return isSignedIn;
	}
	
	public static String getPlayerId()
	{
		// Callers get an empty string whenever the lookup throws, for example before init.
		String playerId ="";
		try{
			playerId = Games.Players.getCurrentPlayerId(getAPIClient());
		}
		catch (Exception e) {}
		return playerId;
	}
	
	/**
	 * Leaderboard listener class
	 */

	public static class LeaderboardListener implements ResultCallback<Leaderboards.LoadScoresResult>
	{
		private final String bufferId;
		public LeaderboardListener(final String bufferId){
			this.bufferId = bufferId;
		}

		@Override
		public void onResult(final Leaderboards.LoadScoresResult loadScoresResult) {
			int statusCode = loadScoresResult.getStatus().getStatusCode();
			// A status other than success is only logged. The scores in the result are still read
			// and forwarded.
			if (statusCode != CommonStatusCodes.SUCCESS) {
				Log.d(LOG_TAG, "ERROR: LeaderboardListener.onResult with error status code " + statusCode);
			}

			// Pull out the data from the buffer so it can be passed up to the native layer
			final LeaderboardScoreBuffer scoreBuffer = loadScoresResult.getScores() ;
			// The five arrays are parallel. For example, 3 scores give arrays of length 3, where
			// index 1 in each holds the second entry.
			final int numValues = scoreBuffer.getCount();
			final String[] names = new String[numValues];
			final String[] playerIds = new String[numValues];
			final long[] scores = new long[numValues];
			final String[] formattedScores = new String[numValues];
			final long[] ranks = new long[numValues];
			for (int index = 0; index < numValues; index++) {
				final LeaderboardScore rawScore = scoreBuffer.get(index);
				final Player scoreHolder = rawScore.getScoreHolder();
				names[index] = scoreHolder.getDisplayName();
				playerIds[index] = scoreHolder.getPlayerId();
				scores[index] = rawScore.getRawScore();
				formattedScores[index] = rawScore.getDisplayScore();
				ranks[index] = rawScore.getRank();
			}

			//store the buffer in the map for future use; it stays open for loading more, and the one it replaces is released
			final LeaderboardScoreBuffer replacedBuffer = mLBScoreBufferMap.put(bufferId, scoreBuffer);
			// put returns null on the first load for a bufferId, so there is nothing to close
			// then.
			if (replacedBuffer != null)
				replacedBuffer.close();

			// The local player's id is read on this callback thread and sent to native code
			// together with the rows.
			final String localPlayerId = Games.Players.getCurrentPlayerId(getAPIClient());

			ThreadHelper.callOnGLThread(new Runnable() {
				public void run() {
					onLeaderboardResult(bufferId, localPlayerId, names, playerIds, scores, formattedScores, ranks);
				}
			});
		}
	}
	
	/**
	 * Google Game Listener 
	 */

	public class GameListener implements GameHelper.GameHelperListener
	{
	    /**
	     * GameListener is a non-static inner class, so its callbacks reach the enclosing service's
	     * instance native methods onConnected and onSignInError.
	     */
	    private GameListener() {}

	    @Override
	    public void onSignInFailed()
	    {
	    	// When the helper recorded an error, the failure dialog is shown on the UI thread and
	    	// native code gets the service error code and the reason text. Without a recorded
	    	// error, native code gets -1 and "User Cancelled".
	    	if(mHelper.hasSignInError()){
	    		Log.d(LOG_TAG, "Sign in did NOT succeed with error!");

	    		final GameHelper.SignInFailureReason reason =  mHelper.getSignInError();

	    		// Show the sign-in failure dialog.
	    		ThreadHelper.callOnUIThread(new Runnable() {
	    			public void run() {
	    				GameHelper.showFailureDialog(ActivityLocator.getActivity(), reason.getActivityResultCode(), reason.getServiceErrorCode());
	    		    }
	    		});

	    		ThreadHelper.callOnGLThread(new Runnable() {
	    			public void run() {
	    				onSignInError(reason.getServiceErrorCode(),reason.toString());
	    		    }
	    		});
	    	}
	    	else{
	    		Log.d(LOG_TAG, "Sign in did NOT succeed!");
	    		ThreadHelper.callOnGLThread(new Runnable() {
	    			public void run() {
	    				onSignInError(-1,"User Cancelled");
	    		    }
	    		});
	    	}

	    }

	    @Override
	    public void onSignInSucceeded()
	    {
	    	ThreadHelper.callOnGLThread(new Runnable() {
				public void run() {
					onConnected();
			    }
			});
	    	Log.d(LOG_TAG, "Sign in did succeed!");
	    }
	}
	
	
	/**
	 * The two instance natives are reached only through GameListener. The static ones are called
	 * from static contexts: the leaderboard and video listeners.
	 */
	private native void onConnected();
	private native void onSignInError(int errorCode, String msg);
	private static native void reportRecordingChange(boolean isRecording);
	private static native void onLeaderboardResult( String bufferId, String localPlayerId, String[] names, String[] playerIds,
	 											long[] scores, String[] formattedScores, long[] ranks );

	private static GoogleApiClient getAPIClient() {
		return mHelper.getApiClient();
	}

	 /* constructor */
	
	public GooglePlayGamesService() {}

	/* Service Overrides */
	
	@Override
	public void init() 
	{
		Log.d(LOG_TAG, "init called");
		// Each call replaces the shared static helper. setup must follow the creation of the
		// listener, because the listener is passed into it.
		mHelper = new GameHelper(ActivityLocator.getActivity(), CLIENT_GAMES);

	    mGameListener = new GameListener();
	    mHelper.setup(mGameListener);
	}
	
	@Override
	public void onActivityResult(int request, int response, Intent data) 
	{
		// The helper always sees the result first. For the achievement and leaderboard screens'
		// request code, RESULT_RECONNECT_REQUIRED then disconnects the helper.
		mHelper.onActivityResult(request, response, data);
		if (request == INTENT_REQUEST_CODE && response == GameHelper.RESULT_RECONNECT_REQUIRED) {
			mHelper.disconnect();
		}
	}

	@Override
	public void onDestroy()
	{
		// Drops every stored score buffer. Later paging calls then log and load nothing until a
		// fresh top or centered load.
		mLBScoreBufferMap.clear();
	}
	
	@Override
	public void onStart()
	{
		Log.d(LOG_TAG, "onStart called");
		mHelper.onStart(ActivityLocator.getActivity());
	}
	
	@Override
	public void onStop()
	{
		mHelper.onStop();
	}
	
	public static void signIn()
    {
		// User sign-in starts only when the helper is neither connecting nor already signed in.
		// Otherwise the call is just logged.
		if(!mHelper.isConnecting() && !mHelper.isSignedIn() ) {
			mHelper.beginUserInitiatedSignIn();
		}
		else{
			Log.d(LOG_TAG, "signIn called while a connection attempt was in progress.");
		}
    }
	
	public static void signOut()
	{
		// Sign-out is skipped while a connection attempt is running, so it must be retried by the
		// caller once that attempt ends.
		if(!mHelper.isConnecting()) {
			mHelper.signOut();
		}
		else{
			Log.d(LOG_TAG, "signOut called while a connection attempt was in progress.");
		}
	}

}
