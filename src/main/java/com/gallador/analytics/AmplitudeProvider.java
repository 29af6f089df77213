/*
 * Thin static wrappers around the Amplitude SDK singleton: init must run first, with the activity
 * from ActivityLocator, and each later call then goes to Amplitude.getInstance(). Event and
 * revenue properties arrive as JSON strings; when null or malformed they become empty objects. A
 * malformed user-properties string, or revenue data missing a required field, drops the call
 * without any error. getSampleGroup keeps one random bucket per install in shared preferences.
 */
package com.gallador.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.amplitude.api.Revenue;
import com.gallador.ogk.ActivityLocator;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeProvider {

    /**
     * Builds a single Identify that unsets every given key and sends it in one identify call.
     */
    public static void deleteUserProperties(String[] userPropertiesKeys) {
        Identify identify = new Identify();
        for (String key : userPropertiesKeys) {
            identify.unset(key);
        }
        Amplitude.getInstance().identify(identify);
    }

    public static String getDistinctId() {
        return Amplitude.getInstance().getDeviceId();
    }

    /**
     * Needs ActivityLocator to hold an activity. The first call draws a value from 0 to 99 and
     * commits it synchronously, so later calls and restarts return that same value.
     */
    public static int getSampleGroup() {
        // Get sample group ID and if it doesn't exist yet, create it and store it.
        Activity activity = ActivityLocator.getActivity();
        SharedPreferences shared = activity.getSharedPreferences("idolwords", Context.MODE_PRIVATE);
        if (shared.contains("mpgroup")) {
            return shared.getInt("mpgroup", 99);
        } else {
            Random random = new Random();
            int result = random.nextInt(100);
            shared.edit().putInt("mpgroup", result).commit();
            return result;
        }
    }

    public static void init(String apiKey) {
        Amplitude.getInstance().initialize(ActivityLocator.getActivity(), apiKey);
        // Sets the server endpoint right after initialize, on the same instance.
        Amplitude.getInstance().setServerUrl("https://api2.amplitude.com/");
    }

    public static void track(String eventName, String eventProperties) {
        JSONObject eventPropsJsonObj;
        // With null or unparseable properties the event is still logged, with an empty property
        // object.
        if (eventProperties != null) {
            try {
                eventPropsJsonObj = new JSONObject(eventProperties);
            } catch (JSONException ex) {
                eventPropsJsonObj = new JSONObject();
            }
        } else {
            eventPropsJsonObj = new JSONObject();
        }

        Amplitude.getInstance().logEvent(eventName, eventPropsJsonObj);
    }

    /**
     * Parses each string separately, so bad event properties don't block the revenue and bad
     * revenue data isn't rescued by the event properties.
     */
    public static void trackRevenue(
        String eventName,
        String properties,
        String revenueProperties
    ) {
        final String REVENUE_AMOUNT = "currency_value";
        final String REVENUE_CURRENCY = "currency_code";
        final String REVENUE_PRODUCT_ID = "product_id";

        JSONObject eventPropsJsonObj;
        if (properties != null) {
            try {
                eventPropsJsonObj = new JSONObject(properties);
            } catch (JSONException ex) {
                eventPropsJsonObj = new JSONObject();
            }
        } else {
            eventPropsJsonObj = new JSONObject();
        }

        JSONObject revenuePropsJsonObj;
        if (revenueProperties != null) {
            try {
                revenuePropsJsonObj = new JSONObject(revenueProperties);
            } catch (JSONException ex) {
                revenuePropsJsonObj = new JSONObject();
            }
        } else {
            revenuePropsJsonObj = new JSONObject();
        }

        // getString and getDouble throw when a key is missing, so all three required fields must
        // be present. For example, product_id "gems", currency_value 0.99 and currency_code "USD"
        // log price 0.99 with revenue type "USD"; with no currency_code nothing is logged.
        try {
            Revenue revenue = new Revenue();
            revenue.setProductId(revenuePropsJsonObj.getString(REVENUE_PRODUCT_ID));
            revenue.setPrice(revenuePropsJsonObj.getDouble(REVENUE_AMOUNT));
            // The currency code is reported as the revenue type
            revenue.setRevenueType(revenuePropsJsonObj.getString(REVENUE_CURRENCY));

            String REVENUE_RECEIPT = "receipt";
            String REVENUE_RECEIPTSIG = "signature";
            // The receipt is attached only when both receipt and signature are present; otherwise
            // the revenue goes without one.
            if (revenuePropsJsonObj.has(REVENUE_RECEIPT) && revenuePropsJsonObj.has(REVENUE_RECEIPTSIG)) {
                String receipt = revenuePropsJsonObj.getString(REVENUE_RECEIPT);
                String signature = revenuePropsJsonObj.getString(REVENUE_RECEIPTSIG);
                revenue.setReceipt(receipt, signature);
            }

            revenue.setEventProperties(eventPropsJsonObj);

            Amplitude.getInstance().logRevenueV2(revenue);
        } catch (JSONException ex) {
        }
    }

    public static void updateUserId(String userId) {
        Amplitude.getInstance().setUserId(userId);
    }

    public static void upsertUserProperties(String userProperties) {
        try {
            Amplitude.getInstance().setUserProperties(new JSONObject(userProperties));
        } catch (JSONException exception) {
        }
    }
}
