/*
 * Stand-in for the Cocos2d-x engine's helper: the engine's prefs (the game's saved records), the
 * cloud-config getter, the Java interface the game calls, and the game thread that runOnGLThread
 * posts to. The engine's GL thread is not here, so its tasks run on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ixvotec.util.NativeInterface;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static SharedPreferences sharedPreferences;
    private static ICloudConfigGetter cloudConfigGetter;
    private static NativeInterface nativeInterface;

    /** The engine's set-up for an activity or a service; there is nothing to set up here. */
    public static void init(Activity activity) {
    }

    public static void initByService(Context ctx) {
    }

    public static void registerExceptionHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                throwable.printStackTrace();
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static String getSharedPreferenceName() {
        return PREFS_NAME;
    }

    public static void setSharedPreferenceImpl(SharedPreferences prefs) {
        sharedPreferences = prefs;
    }

    public static String getStringForKey(String key, String defaultValue) {
        if (sharedPreferences == null) {
            return defaultValue;
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void setCloudConfigGetter(ICloudConfigGetter getter) {
        cloudConfigGetter = getter;
    }

    /** The game's native code calls into the Java layer through the interface handed here. */
    public static void setNativeInterface(NativeInterface impl) {
        nativeInterface = impl;
    }

    public static NativeInterface getNativeInterface() {
        return nativeInterface;
    }

    public static void runOnGLThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
