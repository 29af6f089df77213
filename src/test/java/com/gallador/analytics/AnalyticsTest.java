/*
 * These tests drive the analytics wrappers inside a launched game and check what each SDK actually
 * persisted, by reading the SDK's own SQLite database. SDKs write on background threads, so
 * stored() reads a snapshot and awaitRow polls it through await until the wanted row appears. The
 * App Center test also fakes a crash and a restart by resetting the SDK singletons, and feeds logs
 * through Native's fields.
 */
package com.gallador.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amplitude.api.Amplitude;
import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.gallador.cocoskit.analytics.MixPanelService;
import com.gallador.cocoskit.services.GoogleAnalyticsService;
import com.gallador.netgameskit.external.appcenter.AppCenterService;
import com.gallador.ogk.ServicesManager;
import com.google.android.gms.analytics.Tracker;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.model.TestCrashException;
import com.microsoft.appcenter.utils.context.UserIdContext;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts from the activity that LaunchedGame launched, with the recorded native calls
 * cleared.
 */
public class AnalyticsTest extends LaunchedGame {

    /** What an SDK has stored in a table of its own database, one JSON object per row, in order. */
    private List<JSONObject> stored(String database, String table, String column) {
        List<JSONObject> rows = new ArrayList<>();
        // A database that does not exist yet counts as no rows, so callers can poll before the SDK
        // has written anything.
        if (!activity.getDatabasePath(database).exists())
            return rows;
        // Opening read-only keeps the test from changing the SDK's data.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.query(table, new String[] {column}, null, null, null, null, null)) {
            while (cursor.moveToNext())
                rows.add(new JSONObject(cursor.getString(0)));
        } catch (Exception notYetWritten) {
        }
        return rows;
    }

    /** Waits for the SDK to store a row whose JSON has this value under the key. */
    private JSONObject awaitRow(String database, String table, String column, String key, String value) {
        // A one-element array lets the lambda hand its match back out.
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            // When several rows match, the last one in table order is kept.
            for (JSONObject row : stored(database, table, column))
                if (value.equals(row.optString(key)))
                    found[0] = row;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void mixpanelKeepsEventsSuperPropertiesAndTheDistinctId() throws Exception {
        MixPanelService.init("mixpanel_token");
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity, "mixpanel_token");
        MixPanelService.track("Wave Won", "{\"wave\":3}");
        // Malformed JSON and null properties must still produce an event row; only the event name
        // is checked.
        MixPanelService.track("Broken", "{oops");
        MixPanelService.track("Empty", null);
        assertEquals(3, awaitRow("mixpanel", "events", "data", "event", "Wave Won").getJSONObject("properties").getInt("wave"));
        awaitRow("mixpanel", "events", "data", "event", "Broken");
        awaitRow("mixpanel", "events", "data", "event", "Empty");

        MixPanelService.addSuperProperties("{\"tier\":\"gold\"}");
        // The once-variant keeps the existing tier "gold" and adds only the new key, giving
        // {"tier":"gold","first":1}.
        MixPanelService.addSuperPropertiesOnce("{\"tier\":\"silver\",\"first\":1}");
        // Text that is not JSON must leave the super properties unchanged.
        MixPanelService.addSuperProperties("not json");
        assertEquals("{\"tier\":\"gold\",\"first\":1}", mixpanel.getSuperProperties().toString());
        MixPanelService.clearSuperProperties();
        assertEquals(0, mixpanel.getSuperProperties().length());

        MixPanelService.setDistinctId("player-7");
        assertEquals("player-7", MixPanelService.getDistinctId());
        MixPanelService.addSuperProperties("{\"tier\":\"gold\"}");
        MixPanelService.flush();
        // reset() must empty the super properties that were just added.
        MixPanelService.reset();
        assertEquals(0, mixpanel.getSuperProperties().length());
    }

    @Test
    public void bothServicesShareOneKeptSampleGroup() {
        int group = MixPanelService.getSampleGroup();
        // The shared group lies in 0 to 99 and is saved in preferences, so both services read the
        // same value.
        assertTrue(group >= 0 && group < 100);
        assertEquals(group, AmplitudeProvider.getSampleGroup());
        assertEquals(group, activity.getSharedPreferences("idolwords", Context.MODE_PRIVATE).getInt("mpgroup", -1));
    }

    @Test
    public void amplitudeKeepsEventsRevenueAndTheUser() throws Exception {
        AmplitudeProvider.init("amplitude_key");
        // The device id arrives asynchronously, so the test waits before comparing it with the
        // SDK's own.
        await(() -> AmplitudeProvider.getDistinctId() != null);
        assertEquals(Amplitude.getInstance().getDeviceId(), AmplitudeProvider.getDistinctId());

        AmplitudeProvider.track("Tower Built", "{\"type\":\"archer\"}");
        assertEquals("archer", awaitRow("com.amplitude.api", "events", "event", "event_type", "Tower Built").getJSONObject("event_properties").getString("type"));

        // This call has no product_id; the count check below proves it stores no revenue event.
        AmplitudeProvider.trackRevenue("Purchase", "{\"store\":\"shop\"}", "{\"currency_value\":1.99,\"currency_code\":\"EUR\"}");
        AmplitudeProvider.trackRevenue("Purchase", "{\"store\":\"shop\"}",
                "{\"product_id\":\"gems_100\",\"currency_value\":1.99,\"currency_code\":\"EUR\",\"receipt\":\"r\",\"signature\":\"s\"}");
        JSONObject revenue = awaitRow("com.amplitude.api", "events", "event", "event_type", "revenue_amount").getJSONObject("event_properties");
        // The second call maps currency_value to $price and currency_code to $revenueType, adds
        // $quantity 1, and keeps the event properties first.
        assertEquals("{\"store\":\"shop\",\"$productId\":\"gems_100\",\"$quantity\":1,\"$price\":1.99,\"$revenueType\":\"EUR\",\"$receipt\":\"r\",\"$receiptSig\":\"s\"}", revenue.toString());
        assertEquals(1, stored("com.amplitude.api", "events", "event").stream().filter(e -> e.optString("event_type").equals("revenue_amount")).count());

        AmplitudeProvider.upsertUserProperties("{\"level\":4}");
        AmplitudeProvider.deleteUserProperties(new String[] {"level"});
        AmplitudeProvider.updateUserId("player-7");
        // Only the upsert and the delete write identify rows; the user id change is checked
        // separately below.
        await(() -> stored("com.amplitude.api", "identifys", "event").size() == 2);
        assertEquals("{\"$set\":{\"level\":4}}", stored("com.amplitude.api", "identifys", "event").get(0).getJSONObject("user_properties").toString());
        assertEquals("{\"$unset\":{\"level\":\"-\"}}", stored("com.amplitude.api", "identifys", "event").get(1).getJSONObject("user_properties").toString());
        await(() -> "player-7".equals(Amplitude.getInstance().getUserId()));
    }

    @Test
    public void googleAnalyticsTracksWithTheManifestsTrackerId() throws Exception {
        // The tracker is a private field, so it is read by reflection from the registered service
        // instance.
        Field field = GoogleAnalyticsService.class.getDeclaredField("tracker");
        field.setAccessible(true);
        Tracker tracker = (Tracker) field.get(ServicesManager.getInstance().getService(GoogleAnalyticsService.class));
        assertEquals("UA-00000000-1", tracker.getTrackingId());
        assertTrue(tracker.isExceptionReportingEnabled() && tracker.isAdvertisingIdCollectionEnabled() && tracker.isAutoActivityTrackingEnabled());
    }

    @Test
    public void appCenterReportsTheLastSessionsCrashWithItsLogs() throws Exception {
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppCenterService.init("app_secret");
        // Init must register the native crash listener with the app's files directory.
        awaitCall("setupNativeCrashesListener " + activity.getFilesDir());
        assertTrue(AppCenter.isConfigured() && Crashes.isEnabled().get());
        assertFalse(AppCenterService.didCrashLastSession());
        try {
            // crash() must throw the SDK's test exception; getting past it fails the test.
            AppCenterService.crash();
            throw new AssertionError("no test crash");
        } catch (TestCrashException expected) {
        }
        AppCenterService.setPlayerId("player-7");
        assertEquals("player-7", UserIdContext.getInstance().getUserId());

        // The game crashes; App Center keeps the crash, and the game starts again.
        Crashes.getInstance().saveUncaughtException(Thread.currentThread(), new IllegalStateException("creeps broke the wall"));
        // Unsetting both singletons makes the next init behave like a fresh process, which then
        // finds the saved crash.
        for (Class<?> sdk : new Class<?>[] {Crashes.class, AppCenter.class}) {
            Method unset = sdk.getDeclaredMethod("unsetInstance");
            unset.setAccessible(true);
            unset.invoke(null);
        }
        // Set before the second init, so the crash report picks up these logs as attachments.
        Native.crashLog = "native frames";
        Native.javaExceptionLog = "java frames";
        AppCenterService.init("app_secret");
        assertTrue(AppCenterService.didCrashLastSession());
        AppCenterService.AppCenterServiceCrashInfo crash = AppCenterService.getLastSessionCrashDetails();
        assertTrue(crash.crashReason.contains("IllegalStateException: creeps broke the wall"));
        assertNotEquals("", crash.appStartTime);
        assertNotEquals("", crash.crashTime);

        JSONObject nativeLog = awaitRow("com.microsoft.appcenter.persistence", "logs", "log", "fileName", "crashLog.txt");
        // The attachment data is Base64, and flag 0 means default decoding.
        assertEquals("native frames", new String(android.util.Base64.decode(nativeLog.getString("data"), 0)));
        awaitRow("com.microsoft.appcenter.persistence", "logs", "log", "fileName", "javaExceptionLog.txt");
    }
}
