/*
 * Implements ThreadHelper's dispatch. Work for the GL thread is queued on the Cocos2dx surface
 * view, and work for the UI thread goes to the activity held by ActivityLocator.
 */
package com.gallador.cocoskit;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CKThreadHelper implements ThreadHelper.ThreadHelperImpl {

    @Override
    public void callOnGLThread(Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }

    @Override
    public void callOnUIThread(Runnable runnable) {
        ActivityLocator.getActivity().runOnUiThread(runnable);
    }

    @Override
    public void postDelayedOnGLThread(final Runnable runnable, int delay) {
        // The view's postDelayed waits delay milliseconds and then runs on the UI thread. The
        // inner queueEvent moves the work onto the GL thread.
        Cocos2dxGLSurfaceView.getInstance().postDelayed(new Runnable() {
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
            }
        }, delay);
    }

}
