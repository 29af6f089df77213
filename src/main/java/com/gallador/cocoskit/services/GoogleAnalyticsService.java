/*
 * Sets up a Google Analytics tracker when the service is initialised: its id is read from activity
 * metadata under METADATA_KEY, and the tracker reports exceptions, collects the advertising id and
 * tracks activities automatically.
 */
package com.gallador.cocoskit.services;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;

public class GoogleAnalyticsService extends Service {
  final String METADATA_KEY = "com.outplay.ogk.GoogleAnalyticsService.TrackerId";

  GoogleAnalytics analytics;
  Tracker tracker;

  @Override
  public void init() {
    Context ctx = ActivityLocator.getAppContext();
    String trackerId = ActivityLocator.getActivityExt().getMetadata(METADATA_KEY);
    analytics = GoogleAnalytics.getInstance(ctx);
    tracker = analytics.newTracker(trackerId);
    tracker.enableExceptionReporting(true);
    tracker.enableAdvertisingIdCollection(true);
    tracker.enableAutoActivityTracking(true);
  }
}
