/*
 * Stand-in for the Cocos2d-x engine's Java activity. The engine itself (its C++ side and its GL
 * renderer) is not part of this project: this activity only shows the view onCreateView() returns
 * and keeps the context the project's code asks for.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import javax.microedition.khronos.opengles.GL10;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    /** Called by the renderer with the GL context once the surface exists. */
    public abstract void ReportGL(GL10 gl10);
}
