/*
 * Connection state lives in a few flags that the lifecycle calls and the client's callbacks share.
 * setup() must run before onStart(), disconnect() or sign-in, because it creates the client they
 * use. connect() leads to onConnected or onConnectionFailed; a failure can start one resolution,
 * whose result the host activity must pass to onActivityResult, which connects again or gives up.
 * mConnectOnStart decides whether the next onStart() signs in on its own: beginUserInitiatedSignIn
 * sets it, and signOut, a cancelled resolution and giveUp clear it.
 */
package com.gallador.cocoskit.services.googleplaygames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Google Play Games through a GoogleApiClient and tells its listener how the
 * sign-in ended. A failure that has a resolution (such as the account picker) is resolved once through
 * the activity; a cancelled resolution fails without an error.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String LOG_TAG = "GameHelper";

	// Request code of the resolution activity
	static final int RC_RESOLVE = 9001;

	// Activity result that asks for a new connection (GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
	static final int RESULT_RECONNECT_REQUIRED = 10001;

	public interface GameHelperListener
	{
		/**
		 * Called both after giveUp and after a cancelled resolution; only giveUp stores a reason,
		 * so hasSignInError() tells the two apart.
		 */
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Pairs the service's error code with the resolution activity's result code, or with
	 * NO_ACTIVITY_RESULT_CODE when no activity ran.
	 */
	public static class SignInFailureReason
	{
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		private final int mServiceErrorCode;
		private final int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode)
		{
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode()
		{
			return mServiceErrorCode;
		}

		public int getActivityResultCode()
		{
			return mActivityResultCode;
		}

		@Override
		public String toString()
		{
			// For example, (4, NO_ACTIVITY_RESULT_CODE) gives
			// "SignInFailureReason(serviceErrorCode:4)", while (4, 10002) gives
			// "SignInFailureReason(serviceErrorCode:4,activityResultCode:10002)".
			return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode
					+ (mActivityResultCode == NO_ACTIVITY_RESULT_CODE ? ")" : ",activityResultCode:" + mActivityResultCode + ")");
		}
	}

	/**
	 * Replaced on every onStart; resolutions are started from whichever activity was passed last.
	 */
	private Activity mActivity;
	private final int mRequestedClients;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;

	/**
	 * True from connect() until a connection callback arrives or onStop() runs.
	 */
	private boolean mConnecting = false;
	/**
	 * Set while a resolution activity is open, so a second failure in that time gives up instead
	 * of opening another.
	 */
	private boolean mExpectingResolution = false;
	private boolean mConnectOnStart = true;
	/**
	 * The last failure; the error branch of onActivityResult reads its code, so that branch relies
	 * on an earlier onConnectionFailed.
	 */
	private ConnectionResult mConnectionResult;
	private SignInFailureReason mSignInFailureReason;

	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		Log.d(LOG_TAG, "setup: clients " + mRequestedClients);
		mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
	}

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	public boolean isSignedIn()
	{
		// The null check lets this be asked before setup() has created the client.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean isConnecting()
	{
		return mConnecting;
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;
		// Skips connecting when the client is already connected or the player opted out.
		if (mConnectOnStart && !mGoogleApiClient.isConnected())
			connect();
	}

	public void onStop()
	{
		disconnect();
		mConnecting = false;
		// Clearing this lets a failure after the next start open a resolution again.
		mExpectingResolution = false;
	}

	public void disconnect()
	{
		if (mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		mConnectOnStart = true;
		connect();
	}

	public void signOut()
	{
		// The player chose to sign out: do not sign in again on the next start.
		mConnectOnStart = false;
		disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (requestCode != RC_RESOLVE)
			return;

		mExpectingResolution = false;
		// A reconnect request retries in the same way as success.
		if (responseCode == Activity.RESULT_OK || responseCode == RESULT_RECONNECT_REQUIRED)
		{
			connect();
		}
		else if (responseCode == Activity.RESULT_CANCELED)
		{
			// The player cancelled the resolution: no error to report, and no automatic sign-in.
			mConnectOnStart = false;
			mListener.onSignInFailed();
		}
		else
		{
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
		}
	}

	public static void showFailureDialog(Activity activity, int actResp, int errorCode)
	{
		if (activity == null)
			return;

		String message = actResp == RESULT_RECONNECT_REQUIRED
				? "Please sign in to Google Play Games again."
				: "Could not sign in to Google Play Games (error " + errorCode + ").";
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Clearing the old reason first means hasSignInError() is false while the new attempt runs.
	 */
	private void connect()
	{
		mSignInFailureReason = null;
		mConnecting = true;
		mGoogleApiClient.connect();
	}

	private void giveUp(SignInFailureReason reason)
	{
		mConnectOnStart = false;
		mSignInFailureReason = reason;
		mListener.onSignInFailed();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mConnecting = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		mConnecting = false;
		mConnectionResult = result;
		// A resolvable failure returns early once the resolution starts; the outcome then arrives
		// through onActivityResult.
		if (result.hasResolution() && !mExpectingResolution)
		{
			try
			{
				mExpectingResolution = true;
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			}
			catch (IntentSender.SendIntentException e)
			{
				// If the resolution cannot be sent, control falls through to giveUp with no
				// activity result code.
				mExpectingResolution = false;
			}
		}
		giveUp(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
	}
}
