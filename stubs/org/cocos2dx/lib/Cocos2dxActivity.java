// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here): shows a
// Cocos2dxGLSurfaceView, loads no native library, and reports the first frame once the view resumes.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private boolean firstFrameDrawn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstFrameDrawn) {
            firstFrameDrawn = true;
            mGLSurfaceView.queueEvent(this::onFirstFrameDrawn);
        }
    }

    // Called once the engine has drawn its first frame.
    public void onFirstFrameDrawn() {
    }
}
