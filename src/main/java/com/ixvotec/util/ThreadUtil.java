package com.ixvotec.util;

import com.ixvotec.share.ShareConfig;
import com.ixvotec.util.async.BackgroundExecutor;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/** Runs work off the main thread or on the game thread, and reads the game's share state. */
public class ThreadUtil {
    private static Cocos2dxGLSurfaceView renderView;

    public static void execute(Runnable task) {
        BackgroundExecutor.execute(task);
    }

    /** Queues the task on the game thread, the one that renders the view set here. */
    public static void runOnGameThread(Runnable task) {
        Cocos2dxHelper.runOnGLThread(task);
    }

    public static void setRenderView(Cocos2dxGLSurfaceView view) {
        renderView = view;
    }

    /**
     * The rank the game recorded for the shared song (its music id): 1 to 3 stars, then 4 and up
     * for crowns.
     */
    public static int getStarLevel() {
        return LevelRecord.getStarsForLevel(ShareConfig.shareMode);
    }

    /** 0 while no play is running in the game (see ShareImageUtil.start/stop), else 1. */
    public static int getState() {
        return ShareImageUtil.getStatus();
    }
}
