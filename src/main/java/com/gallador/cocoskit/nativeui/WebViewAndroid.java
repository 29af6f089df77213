/*
 * Wraps an Android WebView that sits over the Cocos2d-x GL view and is driven from native code.
 * Nearly every view operation is posted through runOnUiThread, so most calls return before their
 * work is done. The constructor builds the view and a full-screen RelativeLayout, init attaches
 * that layout to the activity, and the load methods fill the page. When the chrome client reports
 * progress 100, onWebViewLoaded marks the page loaded, tells native code, and on the first load
 * replays the show request stored in showFadeTime. Links that are not http or mailto go to
 * nativeHandleURL; the others open an external activity.
 */
package com.gallador.cocoskit.nativeui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.gallador.ogk.ActivityLocator;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebViewAndroid {
	private static final String LOG_TAG = "WebViewAndroid_java";
	private WebView webView;
	private RelativeLayout m_webLayout;
	private Activity mActivity;
	/**
	 * Fade duration from the last show call; onWebViewLoaded reuses it, so a show requested before
	 * the page loaded still fades in later.
	 */
	private long showFadeTime =0;
	
	//Screen space occupied
	public int width = 0;
	public int height = 0;
	/**
	 * Position in pixels inside the parent layout; setOrigin turns these and width/height into
	 * margins, so setSize must come before setOrigin for the right and bottom margins to use the
	 * new size.
	 */
	public int xPos = 0;
	public int yPos = 0;
	
	private boolean originSet = false;
	private boolean sizeSet = false;
	/**
	 * Cleared when show first adds the view; after that, page loads no longer show the view
	 * automatically.
	 */
	private boolean firstShow = true;
	/**
	 * Set on the first 100% progress and never cleared; until then show only stores its fade time.
	 */
	private boolean webViewLoaded = false;
	
	
	//JNI calls
	public static native boolean nativeHandleURL(String url);
	public static native void webViewHasLoadedCallback();
	
	/**
	 * webView and m_webLayout are assigned later, on the UI thread, so methods that use them
	 * directly (getWidth, getHeight, isShown, showKeyboard) must only run after that runnable has
	 * run.
	 */
	public WebViewAndroid() {
		
		mActivity = ActivityLocator.getActivity();
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView = new WebView(mActivity.getBaseContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(false);
				webView.setWebViewClient(new MyWebViewClient(WebViewAndroid.this));
				// Alpha 1 of 255 gives a near-transparent background; loadUrl and loadFile later
				// make it fully transparent.
				webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

				//Create my own layout
				m_webLayout = new RelativeLayout(mActivity);
				m_webLayout.setClipChildren(true);

				webView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						// Back first walks the page history; only when there is none is the key
						// passed to the Cocos2d-x view. Both cases consume the event, and other
						// keys go to the WebView.
						if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
							webView.goBack();
							return true;
						}

						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
							return true;
						}

						return false;
					}
				});
			}
		});	

	}

	public void setBackgroundColour(int r, int g, int b){
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
			}				
		});
	}
	
	public class JSObject { 
        @JavascriptInterface
        @Override
        public String toString() { return "injectedObjet"; }
	}
	
	/**
	 * Runs the script as a javascript: URL on the UI thread without waiting for it, so the result
	 * is always the empty string; a new JSObject is registered as injectedObject on each call.
	 */
	public String evaluateString(final String inString) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
 				webView.addJavascriptInterface(new JSObject(), "injectedObject");
				Log.d(LOG_TAG, "loading url");
				webView.loadUrl("javascript: " + inString);
			}
		});
		
		return "";
	}
	
	/**
	 * Both this runnable and the constructor's go through runOnUiThread, so calling init after the
	 * constructor from the same thread runs it after the view exists.
	 */
	public void init() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				mActivity.addContentView(m_webLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				webView.setWebChromeClient(new MyChromeWebClient(WebViewAndroid.this));
				webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

				// The WebView is not inside m_webLayout until show adds it, so these read its
				// current unattached bounds; setSize and setOrigin overwrite them.
				xPos = webView.getLeft();
				yPos = webView.getTop();
				width = webView.getWidth();
				height = webView.getHeight();
			}				
		});
	}
	
	public void loadUrl(final String inUrl) {
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				webView.loadUrl(inUrl);
				webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}				
		});
	}
	
	public void handleURL(String url){
		nativeHandleURL(url);
	}
	
	/**
	 * Called when the WebView has loaded
	 */
	public void onWebViewLoaded(){
		
		// This is reached on every 100% progress, including later page loads, and runs on the UI
		// thread.
		webViewLoaded = true;
		
		webViewHasLoadedCallback();

		
		if(firstShow)
			show(showFadeTime);
	}
	
	public void loadHtml(final String inHtml) {
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				webView.loadData(inHtml, "text/html", null);
			}				
		});
	}
	
	public void loadFile(final String inFileName) {
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				String url = "file:///android_asset/" + inFileName + ".html";
				if (inFileName.startsWith("/"))
					url = "file://" + inFileName;
				webView.loadUrl(url);
				webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}				
		});
	}
	
	/**
	 * Example: a 1080x1920 layout with origin (100, 200) and size 400x300 gives margins left 100,
	 * top 200, right 1080-500=580 and bottom 1920-500=1420.
	 */
	public void setOrigin(float x, float y) {
		xPos = (int)x;
		yPos = (int)y;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
				// A view that has never been added has no params, so full-size params are made and
				// the margins shrink it; the params stay on the view and show reuses them.
				if(lp==null)
					lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				lp.leftMargin = xPos;
				lp.topMargin = yPos;
				lp.bottomMargin = m_webLayout.getHeight()-(yPos+height);
				lp.rightMargin = m_webLayout.getWidth()-(xPos+width);
				webView.setLayoutParams(lp);
			}
		});
	}
	
	/**
	 * Only stores the size; nothing is laid out until the next setOrigin.
	 */
	public void setSize(float newWidth, float newHeight) {
		width = (int)newWidth;
		height = (int)newHeight;
	}
	
	/**
	 * Hide the WebView
	 * @param fadeTime Duration of fade animation in milliseconds
	 */
	public void hide(final long fadeTime) {
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With a fade, alpha animates to 0 and the view is removed 20 ms after the fade's
				// duration; otherwise it is removed at once. Removal makes isShown false and lets
				// show add the view again.
				if(fadeTime > 0){
					webView.animate().alpha(0.0f).setDuration(fadeTime);
					webView.postDelayed(new Runnable(){
						@Override
						public void run(){
							m_webLayout.removeView(webView);
						}
					}, fadeTime + 20); //Add on a delay of 20ms after the fade
				}
				else{
					m_webLayout.removeView(webView);
				}
			}				
		});

	}
	
	/**
	 * Show the WebView
	 * @param reqFadeTime Duration of fade animation in milliseconds
	 */
	public void show(long reqFadeTime) {
		
		showFadeTime = reqFadeTime;
		
		// Before the page has loaded, only the fade time is kept; onWebViewLoaded calls show with
		// it while firstShow is still set.
		if(webViewLoaded){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// While the view is attached, repeated show calls do nothing.
					if(webView.getParent() == null){
						// Keep the margins that setOrigin gave, before this show or the last hide
						m_webLayout.addView(webView, webView.getLayoutParams() != null ? webView.getLayoutParams() : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

						setLayoutPadding(0f, 0.1f, 0f, 0f);
						firstShow = false;
						
						// The fade starts from alpha 0; without a fade, alpha is reset to 1 in
						// case an earlier hide left it at 0.
						if(showFadeTime > 0){
							webView.setAlpha(0.0f);
							webView.animate().alpha(1.0f).setDuration(showFadeTime);
						}
						else
							webView.setAlpha(1.0f);
					}
				}
			});
		}
		
	}
	
	/**
	 * Currently does nothing.
	 */
	public void setLayoutPadding(float newLeftPadding, float newRightPadding, float newTopPadding, float newBottomPadding){

	}
	
	public float getWidth() {
		return webView.getWidth();
	}

	public float getHeight() {
		return webView.getHeight();
	}
	
	public boolean isShown(){
		// True only while the view is attached to m_webLayout and marked visible.
		return webView.getParent() != null && webView.getVisibility() == View.VISIBLE;
	}
	
	public void setTextBoxText(String textContent){

	}
	
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Unlike most methods this runs on the caller's thread.
		imm.showSoftInput(webView, 0);
	}

	/**
	 * Remove the WebView's layout from the activity's content view, and destroy the WebView
	 */
	public void cleanup(){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				ViewGroup content = mActivity.findViewById(android.R.id.content);
				// If m_webLayout is not a child of the content view, nothing is removed and the
				// WebView is not destroyed.
				for (int i = 0; i < content.getChildCount(); i++) {
					if (content.getChildAt(i) == m_webLayout) {
						content.removeViewAt(i);
						webView.destroy();
						return;
					}
				}
			}				
		});
	}
	
	/**
	 * Currently does nothing.
	 */
	public void enableBounce(boolean enable){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	public void enableInteraction(final boolean enable) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only changes focusability.
				webView.setFocusable(enable);
			}
		});
	}
	
	/**
	 * Always hides the vertical scroll bar; the argument is ignored
	 */
	public void enableScroll(boolean enable){

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setVerticalScrollBarEnabled(false);
			}
		});

	}
	
	/**
	 * Inner class override
	 * Allows WebView to point URL's to special URI's, and potentially special native handlers
	 */
    public class MyWebViewClient extends WebViewClient {
      
    	private static final String LOG_TAG = "MyWebViewClient_java";
    	private WebViewAndroid owningClass = null;
    	
    	public MyWebViewClient(WebViewAndroid inWebView){
    		owningClass = inWebView;
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		
    		// Returning true stops the WebView from loading the URL. For other schemes the WebView
    		// loads it only when nativeHandleURL returns true; http (which also matches https) and
    		// mailto links open an external activity and are never loaded here.
    		boolean capture = true;
    		//Handle native
    		if(!url.startsWith("http") && !url.startsWith("mailto"))
    			capture = !nativeHandleURL(url);
    		else{//Allow the system to handle internet links, open a browser
    			ActivityLocator.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    			capture = true;
    		}
    		
    	    return capture;
    	}

    }
    
    
    /**
	 * Chrome web client override class
	 * Logs console messages and reports when the page has finished loading
	 */
	public class MyChromeWebClient extends WebChromeClient {
		private WebViewAndroid myParent;

		public MyChromeWebClient(WebViewAndroid inParent) {
			myParent = inParent;
		}

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
        	
            // Returning true marks the message as handled.
            Log.d("IdolWords: ", cm.message() + " -- From line "
                                 + cm.lineNumber() + " of "
                                 + cm.sourceId() );
            return true;
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress){
        	// Progress reaches 100 for each finished page load, so onWebViewLoaded can run more
        	// than once.
        	Log.d(LOG_TAG, "onProgressChanged, newProgress: " + newProgress);
        	
        	//If the webView has loaded, send the message back over to C++ land
        	if(newProgress == 100)
        		myParent.onWebViewLoaded();
        }
    }
}
