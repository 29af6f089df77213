// Stand-in for the cocos2d-x engine's GL view (the engine is not rebuilt here): a plain View whose
// "GL thread" is the main looper, where queued events run in order.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    private static Cocos2dxGLSurfaceView instance;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable runnable) {
        // Posts to the main looper, unlike GLSurfaceView's render thread.
        glThread.post(runnable);
    }
}
