/*
 * Shows a Facebook LikeView over the app's content and drives it from a thread other than the UI
 * thread, presumably the GL thread that calls back into native code. Each view change is posted to
 * the UI thread, and the constructor, show, hide and updateLayout then block on a shared lock
 * until that runnable has run. The control is placed inside a full-screen RelativeLayout overlay
 * by setting its four margins from xPos, yPos, width and height. Its measured size comes back
 * through onGlobalLayout, which stores it and calls the native internalViewSizeChanged on the GL
 * thread.
 */
package com.gallador.cocoskit.nativeui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

@SuppressLint("NewApi")
public class FBLikeButtonAndroid implements ViewTreeObserver.OnGlobalLayoutListener
{
	private static final String LOG_TAG = "FBLikeButtonAndroid_java";

	private LikeView internalControl;
	private Activity mActivity;
	private RelativeLayout m_layout;
	/**
	 * Set by show; until then updateLayout does nothing, so size and position only accumulate in
	 * fields.
	 */
	private boolean canShow;
	
	public int width = 0;
	public int height = 0;
	public int xPos = 0;
	public int yPos = 0;
	
	/**
	 * Width from the first layout pass plus 8, computed once; 0 means not yet measured.
	 */
	private int extendedWidth = 0;
	
	/**
	 * Once set by setHeight, forcedHeight replaces the measured height in layout and in reported
	 * sizes.
	 */
	private boolean isForcedHeight = false;
	private int forcedHeight;

	/**
	 * Handshake flag: a caller sets it true, posts work that clears it and notifies, and then
	 * waits while it is true.
	 */
	private boolean waitingForLock = true;
	private Object lock = new Object();

	public native void internalViewSizeChanged();

	/**
	 * Blocks the caller until the UI thread has created the control and the overlay, so later
	 * calls can use both fields.
	 */
	public FBLikeButtonAndroid()
	{
		mActivity = ActivityLocator.getActivity();
		canShow = false;

		this.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized( lock )
				{
					internalControl = new LikeView(mActivity);
					internalControl.setOnErrorListener(new LikeView.OnErrorListener() {
						
						@Override
						public void onError(FacebookException e) {
							Log.d(LOG_TAG, LOG_TAG + " error", e);
						}
					});

					m_layout = new RelativeLayout(mActivity);
					// The overlay fills the content area, so margins measured from its width and
					// height place the control in absolute coordinates.
					mActivity.addContentView(m_layout, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


					waitingForLock = false;
					lock.notify();
				}
			}
		});

		synchronized( lock )
		{
			try
			{
				while( waitingForLock )
					lock.wait();
			}
			catch( InterruptedException e )
			{
				// An interrupt ends the wait early, and the control may not exist yet.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Margins pin the box on all sides: with overlay 1080x1920, xPos 100, yPos 200, width 300 and
	 * height 80, the margins are left 100, top 200, bottom 1920-280=1640 and right 1080-400=680.
	 */
	private void updateLayout()
	{
		if (canShow)
		{
			this.waitingForLock = true;
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					synchronized( lock )
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) internalControl.getLayoutParams();
						int heightToSet = isForcedHeight ? forcedHeight : height;
						params.leftMargin = xPos;
						params.topMargin = yPos;
						params.bottomMargin = m_layout.getHeight() - (yPos + heightToSet);
						params.rightMargin = m_layout.getWidth() - (xPos + width);
						
						// This makes the control visible for the first time after show added it
						// invisible.
						internalControl.setVisibility(View.VISIBLE);
						internalControl.setLayoutParams(params);
												
						waitingForLock = false;
						lock.notify();
					}
				}
			});

			synchronized( lock )
			{
				try
				{
					while( waitingForLock )
						lock.wait();
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes the whole overlay from the content view by identity, without waiting for the UI
	 * thread.
	 */
	public void cleanup()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ViewGroup parent = mActivity.findViewById( android.R.id.content );
				for (int i =0; i < parent.getChildCount(); i++)
				{
					if (parent.getChildAt(i) == m_layout)
					{
						parent.removeViewAt(i);
						break;
					}
				}
			}
		});
	}
	
	public float getHeight()
	{
		return this.isForcedHeight ? this.forcedHeight : this.height;
	}

	public float getWidth()
	{
		return this.width;
	}

	/**
	 * removeOnGlobalLayoutListener exists only from Jelly Bean on, so older devices use the older
	 * spelling. After this, isShown returns false because the control has no parent.
	 */
	public void hide()
	{
		this.waitingForLock = true;
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized( lock )
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						internalControl.getViewTreeObserver().removeOnGlobalLayoutListener(FBLikeButtonAndroid.this);
					else
						internalControl.getViewTreeObserver().removeGlobalOnLayoutListener(FBLikeButtonAndroid.this);

					m_layout.removeView( internalControl );
										
					waitingForLock = false;
					lock.notify();
				}
			}
		});

		synchronized( lock )
		{
			try
			{
				while( waitingForLock )
					lock.wait();
			}
			catch( InterruptedException e )
			{
				e.printStackTrace();
			}
		}
	}

	public void init()
	{
	}

	/**
	 * True only when the control is attached and made visible by updateLayout, not in the
	 * invisible state just after show.
	 */
	public boolean isShown()
	{
		return this.internalControl.getParent() != null && this.internalControl.getVisibility() == View.VISIBLE;
	}

	/**
	 * Runs on the UI thread. For example, if the first layout measures 200, extendedWidth is 208;
	 * later widths below 208 report 208 and larger widths report themselves.
	 */
	@Override
	public void onGlobalLayout()
	{
		if(this.extendedWidth == 0)
			// Extend the width a bit beyond the width reported by the native control
			this.extendedWidth = this.internalControl.getWidth() + 8;
		
		int newWidth = Math.max(this.extendedWidth, this.internalControl.getWidth());
		int newHeight = this.isForcedHeight ? this.forcedHeight : this.internalControl.getHeight();
		
		Log.d(LOG_TAG, LOG_TAG + " onGlobalLayout() OLD:(" + this.width + ", " + this.height + ") - NEW:(" + newWidth + ", " + newHeight + ") - the real new width is " + this.internalControl.getWidth());
		
		// The native side is notified only on a real change, which keeps repeated layout passes
		// from flooding the GL thread.
		if( this.width != newWidth || this.height != newHeight )
		{	
			this.width = newWidth;
			this.height = newHeight;

			ThreadHelper.callOnGLThread(new Runnable()
			{
				public void run()
				{
					internalViewSizeChanged();
				}
			});
		}
	}

	/**
	 * The float is truncated. Layout is redone only when forcing starts or the forced value
	 * changes.
	 */
	public void setHeight(float newh)
	{
		int inth = (int) newh;
		
		if (!this.isForcedHeight || inth != this.forcedHeight)
		{
			Log.d(LOG_TAG, LOG_TAG + " setHeight(" + inth + ")");

			this.isForcedHeight = true;
			this.forcedHeight = inth;
			
			updateLayout();
		}
	}

	/**
	 * Codes 0, 1 and 2 map to INLINE, TOP and BOTTOM, and any other code maps to BOTTOM; this call
	 * does not wait for the UI thread.
	 */
	public void setLikeControlAuxiliaryPosition(final int position)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				LikeView.AuxiliaryViewPosition auxPos;
				switch(position)
				{
					case 0: auxPos = LikeView.AuxiliaryViewPosition.INLINE; break;
					case 1: auxPos = LikeView.AuxiliaryViewPosition.TOP; break;
					case 2: auxPos = LikeView.AuxiliaryViewPosition.BOTTOM; break;
					default: auxPos = LikeView.AuxiliaryViewPosition.BOTTOM; break;
				}
				if(internalControl != null)
					internalControl.setAuxiliaryViewPosition(auxPos);
			}
		});	
	}

	/**
	 * Codes 0 to 2 pick STANDARD, BOX_COUNT or BUTTON, and any other code picks STANDARD.
	 */
	public void setLikeControlStyle(final int style)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				LikeView.Style nStyle;
				switch(style)
				{
					case 0: nStyle = LikeView.Style.STANDARD; break;
					case 1: nStyle = LikeView.Style.BOX_COUNT; break;
					case 2: nStyle = LikeView.Style.BUTTON; break;
					default: nStyle = LikeView.Style.STANDARD; break;
				}
				internalControl.setLikeViewStyle(nStyle);
			}
		});
	}

	public void setObjectID(final String id)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The type is always UNKNOWN, since setObjectType stores nothing.
				internalControl.setObjectIdAndType(id, LikeView.ObjectType.UNKNOWN);
			}
		});		
	}

	public void setObjectType(int type)
	{

	}

	/**
	 * Coordinates are truncated to ints, and layout is redone only when either one changes.
	 */
	public void setOrigin(float newx, float newy)
	{
		int intx = (int) newx;
		int inty = (int) newy;

		if (intx != this.xPos || inty != this.yPos)
		{
			Log.d(LOG_TAG, LOG_TAG + " setOrigin(" + intx + ", " + inty + ")");

			this.xPos = intx;
			this.yPos = inty;
		
			updateLayout();
		}
	}

	public void setPreferredMaxLayoutWidth(float width)
	{

	}
	
	public void setSize(float neww, float newh)
	{
		int intw = (int) neww;
		int inth = (int) newh;

		// A size of (0,0) is ignored. While a height is forced, a height-only change is ignored,
		// but a width change still stores both values, and layout keeps using forcedHeight.
		if ((intw != 0 || inth != 0) && (intw != this.width || (!this.isForcedHeight && inth != this.height)))
		{
			Log.d(LOG_TAG, LOG_TAG + " setSize(" + intw + ", " + inth + ")");
			
			this.width = intw;
			this.height = inth;
			
			updateLayout();
		}
	}

	/**
	 * Adds the control only once, with WRAP_CONTENT size, invisible, and listening for layout. It
	 * stays hidden until a later size, origin or height change runs updateLayout.
	 */
	public void show()
	{
		this.canShow = true;
		this.waitingForLock = true;
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized( lock )
				{
					// add the control hidden until its layout is set
					if( internalControl.getParent() == null )
					{
						internalControl.getViewTreeObserver().addOnGlobalLayoutListener(FBLikeButtonAndroid.this);
						ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						m_layout.addView(internalControl, params);
						internalControl.setVisibility(View.INVISIBLE);
					}
					
					waitingForLock = false;
					lock.notify();
				}
			}
		});

		synchronized( lock )
		{
			try
			{
				while( waitingForLock )
					lock.wait();
			}
			catch( InterruptedException e )
			{
				e.printStackTrace();
			}
		}
	}
}
