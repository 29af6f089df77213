/*
 * Tests the native overlay widgets: a WebView hosted in its own RelativeLayout, a Facebook like
 * button, and Helpshift support calls. Private fields are read by reflection so tests can reach
 * the WebView, LikeView and layouts the widgets create. Placement is checked through
 * RelativeLayout margins computed from origin and size, and callbacks to native code are checked
 * in Native.calls, idling the main looper where work is posted.
 */
package com.gallador.cocoskit.nativeui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.share.widget.LikeView;
import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.gallador.helpshift.HelpshiftSupportService;
import com.gallador.ogk.ServicesManager;
import com.helpshift.Helpshift;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

public class NativeUiTest extends LaunchedGame {

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        return field(owner.getClass(), owner, name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The cast to T is unchecked; a wrong type fails with ClassCastException where the result
        // is assigned.
        return (T) field.get(owner);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void theWebViewLoadsShowsAndHidesInItsOwnLayout() throws Exception {
        int children = content().getChildCount();
        WebViewAndroid web = new WebViewAndroid();
        web.init();
        // init adds exactly one view to the activity's content.
        assertEquals(children + 1, content().getChildCount());
        WebView view = field(web, "webView");
        RelativeLayout layout = field(web, "m_webLayout");
        ShadowWebView shadow = shadowOf(view);

        web.loadUrl("https://example.invalid/news");
        assertEquals("https://example.invalid/news", shadow.getLastLoadedUrl());
        // A bare name loads from the app's assets with ".html" appended, while an absolute path is
        // loaded as a file URL.
        web.loadFile("credits");
        assertEquals("file:///android_asset/credits.html", shadow.getLastLoadedUrl());
        web.loadFile("/data/levels/help.html");
        assertEquals("file:///data/levels/help.html", shadow.getLastLoadedUrl());
        web.loadHtml("<p>Wave 3</p>");
        assertEquals("<p>Wave 3</p>", shadow.getLastLoadData().data);
        web.evaluateString("startWave()");
        // Scripts are run by loading a "javascript: " URL, including the space after the colon.
        assertEquals("javascript: startWave()", shadow.getLastLoadedUrl());

        web.setSize(200, 100);
        web.setOrigin(10, 20);
        // show does not attach the view yet; it waits for loading to finish, and only progress 100
        // attaches it and calls webViewHasLoadedCallback once.
        web.show(300);
        assertNull(view.getParent());
        shadow.getWebChromeClient().onProgressChanged(view, 50);
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(List.of("webViewHasLoadedCallback"), Native.calls);
        assertSame(layout, view.getParent());
        assertTrue(web.isShown());

        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, margins.width);
        assertEquals(10, margins.leftMargin);
        assertEquals(20, margins.topMargin);
        // Margins come from origin and size: bottom is layout height minus (20 + 100) and right is
        // layout width minus (10 + 200).
        assertEquals(layout.getHeight() - 120, margins.bottomMargin);
        assertEquals(layout.getWidth() - 210, margins.rightMargin);

        // hide fades first, so the view stays attached until 320 ms, more than the 300 ms
        // duration, have passed.
        web.hide(300);
        assertSame(layout, view.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(320));
        assertNull(view.getParent());
        assertFalse(web.isShown());
        // show(0) makes the view fully visible at once and keeps the origin set earlier.
        web.show(0);
        assertEquals(1f, view.getAlpha(), 0);
        assertEquals(20, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
        // Moving the origin while shown updates the margins immediately.
        web.setOrigin(30, 40);
        assertEquals(30, ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);
        web.cleanup();
        // cleanup removes the layout that init added.
        assertEquals(children, content().getChildCount());
    }

    @Test
    public void linksKeysAndInteraction() throws Exception {
        WebViewAndroid web = new WebViewAndroid();
        web.init();
        WebView view = field(web, "webView");
        ShadowWebView shadow = shadowOf(view);

        // When native code reports the URL as handled the client returns false, otherwise true;
        // both cases call nativeHandleURL.
        Native.handleUrlAnswer = true;
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "castlecreeps://shop"));
        Native.handleUrlAnswer = false;
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "castlecreeps://shop"));
        assertEquals(2, Native.calls("nativeHandleURL castlecreeps://shop").size());
        // A mailto link is opened outside the game with ACTION_VIEW.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:support@example.invalid"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("mailto:support@example.invalid", outside.getDataString());

        shadow.pushEntryToHistory("https://example.invalid/1");
        shadow.pushEntryToHistory("https://example.invalid/2");
        // The key listener is private in View's listener info, so it is read by reflection.
        Object listeners = field(View.class, view, "mListenerInfo");
        View.OnKeyListener keys = field(listeners.getClass(), listeners, "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries the first back key goes back once; the second is still consumed
        // but causes no further goBack.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        // Keys other than back are left unhandled.
        assertFalse(keys.onKey(view, KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        web.enableInteraction(false);
        assertFalse(view.isFocusable());
        web.enableScroll(true);
        assertFalse(view.isVerticalScrollBarEnabled());
        web.showKeyboard();
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void theLikeButtonIsPlacedByMarginsAndReportsItsSize() throws Exception {
        FBLikeButtonAndroid like = new FBLikeButtonAndroid();
        LikeView control = field(like, "internalControl");
        RelativeLayout layout = field(like, "m_layout");
        // The constructor already adds the like button's layout to the activity content.
        assertSame(content(), layout.getParent());

        like.show();
        assertSame(layout, control.getParent());
        // After show the control is attached but not shown until size and origin are set.
        assertFalse(like.isShown());
        like.setSize(120, 40);
        like.setOrigin(30, 50);
        assertTrue(like.isShown());
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) control.getLayoutParams();
        assertEquals(30, margins.leftMargin);
        // Bottom margin is layout height minus (50 + 40) and right margin is layout width minus
        // (30 + 120); setHeight(60) makes the bottom layout height minus 110.
        assertEquals(layout.getHeight() - 90, margins.bottomMargin);
        assertEquals(layout.getWidth() - 150, margins.rightMargin);
        like.setHeight(60);
        assertEquals(60, like.getHeight(), 0);
        assertEquals(layout.getHeight() - 110, ((RelativeLayout.LayoutParams) control.getLayoutParams()).bottomMargin);

        control.layout(0, 0, 100, 30);
        // After a 100 by 30 layout the button reports width 108 and keeps height 60; two layout
        // passes yield only one internalViewSizeChanged once the main looper runs.
        like.onGlobalLayout();
        like.onGlobalLayout();
        assertEquals(108, like.getWidth(), 0);
        assertEquals(60, like.getHeight(), 0);
        idle();
        assertEquals(List.of("internalViewSizeChanged"), Native.calls);

        // Style 1 selects BOX_COUNT and position 1 selects TOP; setting only an id leaves the
        // object type UNKNOWN.
        like.setLikeControlStyle(1);
        like.setLikeControlAuxiliaryPosition(1);
        like.setObjectID("castlecreeps");
        assertEquals(LikeView.Style.BOX_COUNT, control.getLikeViewStyle());
        assertEquals(LikeView.AuxiliaryViewPosition.TOP, control.getAuxiliaryViewPosition());
        assertEquals("castlecreeps", control.getObjectId());
        assertEquals(LikeView.ObjectType.UNKNOWN, control.getObjectType());

        // hide detaches the control and cleanup detaches the layout from the content.
        like.hide();
        assertNull(control.getParent());
        assertFalse(like.isShown());
        like.cleanup();
        assertNull(layout.getParent());
    }

    @Test
    public void helpshiftInstallsShowsCountsAndLogsIn() {
        HelpshiftSupportService.start("key", "castlecreeps.helpshift.invalid", false, true);
        // Starting registers the service with ServicesManager and passes the key, domain and both
        // flags into the install config.
        assertNotNull(ServicesManager.getInstance().getService(HelpshiftSupportService.class));
        Map<String, Object> install = Helpshift.getInstallConfig();
        assertEquals("key", install.get("platformId"));
        assertEquals("castlecreeps.helpshift.invalid", install.get("domain"));
        assertEquals(false, install.get("isForChina"));
        assertEquals(true, install.get("enableInAppNotification"));

        // The key and value arrays are paired by index into customMetadata; empty arrays give an
        // empty map.
        HelpshiftSupportService.showConversation(new String[] {"vip"}, new String[] {"wave", "gold"}, new String[] {"12", "340"});
        assertArrayEquals(new String[] {"vip"}, (String[]) Helpshift.getShownConfig().get("tags"));
        assertEquals(Map.of("wave", "12", "gold", "340"), Helpshift.getShownConfig().get("customMetadata"));
        HelpshiftSupportService.showFAQs(new String[0], new String[0], new String[0]);
        assertEquals(Map.of(), Helpshift.getShownConfig().get("customMetadata"));

        HelpshiftSupportService.requestUnreadMessageCount();
        // The unread count is reported to native code, 0 here.
        assertEquals(List.of("nativeOnUnreadMessageCountReceived 0"), Native.calls);

        HelpshiftSupportService.loginUser("player-7");
        assertEquals(Map.of("userId", "player-7"), Helpshift.getUserData());
        // An empty user id logs the user out, leaving no user data.
        HelpshiftSupportService.loginUser("");
        assertNull(Helpshift.getUserData());
    }
}
