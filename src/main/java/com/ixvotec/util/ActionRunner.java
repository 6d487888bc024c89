package com.ixvotec.util;

import android.app.Activity;

import com.ixvotec.tile2.ui.AppActivity;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands work to the game thread. While the game activity is not showing the work waits, and
 * runDeferred (called once the activity has resumed) hands it over; cancel drops what waits.
 */
public class ActionRunner {
    private static final List<Action> pending = new ArrayList<Action>();

    /** Work for the game thread; subclasses override execute() or run(). */
    public static abstract class Action implements Runnable {
        public void execute() {
        }

        @Override
        public void run() {
            execute();
        }
    }

    public static void run(Action action) {
        if (isActivityShowing()) {
            Cocos2dxHelper.runOnGLThread(action);
        } else {
            synchronized (pending) {
                pending.add(action);
            }
        }
    }

    public static void runDeferred() {
        if (!isActivityShowing()) {
            return;
        }
        List<Action> actions;
        synchronized (pending) {
            actions = new ArrayList<Action>(pending);
            pending.clear();
        }
        for (Action action : actions) {
            Cocos2dxHelper.runOnGLThread(action);
        }
    }

    public static void cancel() {
        synchronized (pending) {
            pending.clear();
        }
    }

    private static boolean isActivityShowing() {
        Activity activity = AppActivity.getCurrentActivity();
        return activity != null && ((AppActivity) activity).resumed;
    }
}
