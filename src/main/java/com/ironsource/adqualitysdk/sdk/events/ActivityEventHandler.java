package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;
import android.view.View;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Arrays;

import org.json.JSONObject;

public final class ActivityEventHandler extends BaseEventHandler {
    public final Tracker tracker;
    public final boolean enabled;

    public ActivityEventHandler(Tracker tracker, boolean enabled) {
        this.tracker = tracker;
        this.enabled = enabled;
    }

    @Override
    public final void onViewAttached(JSONObject clicker, View rootView, Activity activity) {
        sendEvent(StringFog.decrypt("o28ANrsP6fa2bgAl\n", "1QZlQfp7nZc=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewDetached(JSONObject clicker, View rootView, Activity activity) {
        sendEvent(StringFog.decrypt("ItJvRMJYZMckyWg=\n", "QaccMK01IbE=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewUpdated(JSONObject clicker, View rootView, Activity activity) {
        sendEvent(StringFog.decrypt("Xy9AZwtDHt9HLmBLAEcA3w==\n", "PksEDngzcr4=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewChanged(JSONObject clicker, View rootView, EventTarget target, Object activity) {
        sendEvent(StringFog.decrypt("sPEQUm5f97+10yFRanbv\n", "0ZVTPgc8nNo=\n"), clicker, rootView, target, (Activity) activity);
    }

    @Override
    public final void onViewClicked(JSONObject clicker, View rootView, EventTarget target, Object activity) {
        sendEvent(StringFog.decrypt("6uHjK+VOzfvv\n", "i4WgR4wtpp4=\n"), clicker, rootView, target, (Activity) activity);
    }

    @Override
    public final void onViewHidden(JSONObject clicker, View rootView, Activity activity) {
        sendEvent(StringFog.decrypt("Hpk8tQKGkx0GmBw=\n", "f/143HH2/3w=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewSwiped(JSONObject clicker, View rootView, SwipeTarget target, Object activity) {
        sendEvent(StringFog.decrypt("vfIsdteMXQav1CJc2pBGLrzyIEE=\n", "ypdONb/+Mms=\n"), clicker, rootView, target, (Activity) activity);
    }

    @Override
    public final void onViewChanged(JSONObject clicker, View rootView, EventTarget target, Activity activity) {
        sendEvent(StringFog.decrypt("sPEQUm5f97+10yFRanbv\n", "0ZVTPgc8nNo=\n"), clicker, rootView, target, activity);
    }

    @Override
    public final void onViewClicked(JSONObject clicker, View rootView, EventTarget target, Activity activity) {
        sendEvent(StringFog.decrypt("6uHjK+VOzfvv\n", "i4WgR4wtpp4=\n"), clicker, rootView, target, activity);
    }

    @Override
    public final void onViewShown(JSONObject clicker, View rootView, Activity activity) {
        sendEvent(StringFog.decrypt("97AmgyQwrj8=\n", "ltRl70tDy1s=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewSwiped(JSONObject clicker, View rootView, SwipeTarget target, Activity activity) {
        sendEvent(StringFog.decrypt("vfIsdteMXQav1CJc2pBGLrzyIEE=\n", "ypdONb/+Mms=\n"), clicker, rootView, target, activity);
    }

    public final void sendEvent(String event, JSONObject clicker, View rootView, Object target, Activity activity) {
        Tracker.track(tracker, StringFog.decrypt("1pCeTDY8gMjzjZ5VEiri\n", "gPn7O3dYzKE=\n") + event, enabled, false, Arrays.asList(clicker, rootView, target, activity));
    }
}
