/*
 * Stand-in for the Cocos2d-x engine's GL surface view: a plain GLSurfaceView with no renderer.
 * The game's drawing happens in its native library, which is not part of this project.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    /** Last touch position, read by the game's Java bridge. */
    public static float mPositionX;
    public static float mPositionY;
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mPositionX = event.getX();
        mPositionY = event.getY();
        return true;
    }
}
