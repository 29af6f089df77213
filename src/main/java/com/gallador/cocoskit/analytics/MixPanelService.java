/*
 * Wraps one shared Mixpanel client behind static calls that take JSON text, so callers need no
 * JSON types of their own. init must run before any other method except getSampleGroup, since
 * every other method dereferences the static client.
 */
package com.gallador.cocoskit.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.gallador.ogk.ActivityLocator;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelService
{
	/**
	 * Null until init assigns it.
	 */
	static MixpanelAPI mixPanel = null;

	/**
	 * Malformed JSON leaves the registered super properties unchanged.
	 */
	public static void addSuperProperties(String properties)
	{
		try
		{
			mixPanel.registerSuperProperties(new JSONObject(properties));
		}
		catch( JSONException e )
		{
		}
	}

	public static void addSuperPropertiesOnce(String properties)
	{
		try
		{
			mixPanel.registerSuperPropertiesOnce(new JSONObject(properties));
		}
		catch( JSONException e )
		{
		}
	}

	public static void clearSuperProperties()
	{
		mixPanel.clearSuperProperties();
	}

	public static void flush()
	{
		mixPanel.flush();
	}

	public static String getDistinctId()
	{
		return mixPanel.getDistinctId();
	}

	/**
	 * Returns a per-install bucket from 0 to 99, stored in private preferences so later calls and
	 * launches return the same value.
	 */
	public static int getSampleGroup()
	{
		SharedPreferences prefs = ActivityLocator.getActivity().getSharedPreferences("idolwords", Context.MODE_PRIVATE);
		final int group;
		
		if( prefs.contains("mpgroup") )
		{
			// We've got a group - we need to remember our mixpanel group
			group = prefs.getInt("mpgroup", 99);
		}
		else
		{
			// Can't find the group, get a new one
			group = new Random().nextInt(100);
			// commit writes synchronously, so the group is saved before this returns.
			prefs.edit()
				.putInt("mpgroup", group)
				.commit();
		}
		
		return group;
	}

	public static void init(final String token)
	{
		Activity activity = ActivityLocator.getActivity();
		mixPanel = MixpanelAPI.getInstance(activity, token);
	}

	/**
	 * Flushes queued events first, so they still carry the super properties that are cleared next.
	 * The distinct id is left unchanged.
	 */
	public static void reset()
	{
		flush();
		mixPanel.clearSuperProperties();
	}

	public static void setDistinctId(final String distinctId)
	{
		mixPanel.identify(distinctId);
	}

	/**
	 * A null or malformed properties string still sends the event, with an empty property set.
	 */
	public static void track(String eventName, String properties)
	{
		JSONObject object = null;
		
		if( properties != null )
		{
			try
			{
				object = new JSONObject(properties);
			}
			catch( JSONException e )
			{
				object = new JSONObject();
			}
		}
		else
		{
			object = new JSONObject();
		}
		
		mixPanel.track(eventName, object);
	}
}
