package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Arrays;

import org.json.JSONObject;

public final class WebViewEventHandler extends BaseWebEventHandler {
    public final Tracker tracker;
    public final boolean enabled;

    public WebViewEventHandler(Tracker tracker, boolean enabled) {
        this.tracker = tracker;
        this.enabled = enabled;
    }

    @Override
    public final void onViewAttached(JSONObject clicker, WebView rootView, Activity activity) {
        sendEvent(StringFog.decrypt("vjn7Z4W/sM2rOPt0\n", "yFCeEMTLxKw=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewDetached(JSONObject clicker, WebView rootView, Activity activity) {
        sendEvent(StringFog.decrypt("d6GQgq34OcNxupc=\n", "FNTj9sKVfLU=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewUpdated(JSONObject clicker, WebView rootView, Activity activity) {
        sendEvent(StringFog.decrypt("y5pba2NSQOrTm3tHaFZe6g==\n", "qv4fAhAiLIs=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewChanged(JSONObject clicker, View rootView, EventTarget target, Object activity) {
        WebView webView = (WebView) rootView;
        sendEvent(StringFog.decrypt("MCO5gcNEFKc1AYiCx20M\n", "UUf67aonf8I=\n"), clicker, webView, target, (Activity) activity);
    }

    @Override
    public final void onViewClicked(JSONObject clicker, View rootView, EventTarget target, Object activity) {
        WebView webView = (WebView) rootView;
        sendEvent(StringFog.decrypt("fbGo4HmZI8x4\n", "HNXrjBD6SKk=\n"), clicker, webView, target, (Activity) activity);
    }

    @Override
    public final void onWebViewUpdated(JSONObject clicker, WebView rootView, Object eventData, Activity activity) {
        sendEvent(StringFog.decrypt("iRUGblBMhRubMwhEXVCeM4gVClk=\n", "/nBkLTg+6nY=\n"), clicker, rootView, eventData, activity);
    }

    @Override
    public final void onViewHidden(JSONObject clicker, WebView rootView, Activity activity) {
        sendEvent(StringFog.decrypt("ZgawdOcW/xJ+B5A=\n", "B2L0HZRmk3M=\n"), clicker, rootView, null, activity);
    }

    @Override
    public final void onViewSwiped(JSONObject clicker, View rootView, SwipeTarget target, Object activity) {
        WebView webView = (WebView) rootView;
        sendEvent(StringFog.decrypt("iRUGblBMhRubMwhEXVCeM4gVClk=\n", "/nBkLTg+6nY=\n"), clicker, webView, target, (Activity) activity);
    }

    @Override
    public final void onViewChanged(JSONObject clicker, WebView rootView, Object eventData, Activity activity) {
        sendEvent(StringFog.decrypt("MCO5gcNEFKc1AYiCx20M\n", "UUf67aonf8I=\n"), clicker, rootView, eventData, activity);
    }

    @Override
    public final void onViewClicked(JSONObject clicker, WebView rootView, Object eventData, Activity activity) {
        sendEvent(StringFog.decrypt("fbGo4HmZI8x4\n", "HNXrjBD6SKk=\n"), clicker, rootView, eventData, activity);
    }

    @Override
    public final void onViewShown(JSONObject clicker, WebView rootView, Activity activity) {
        sendEvent(StringFog.decrypt("+RVZtOCR2zg=\n", "mHEa2I/ivlw=\n"), clicker, rootView, null, activity);
    }

    public final void sendEvent(String event, JSONObject clicker, WebView rootView, Object eventData, Activity activity) {
        Tracker.track(tracker, StringFog.decrypt("OAeCDaimJb04ALoNrbs0qhwW2A==\n", "eWT2ZN7PUcQ=\n") + event, enabled, false, Arrays.asList(clicker, rootView, eventData, activity));
    }
}
