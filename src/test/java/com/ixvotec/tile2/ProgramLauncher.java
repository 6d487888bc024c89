/*
 * Starts the activity that the launch intent names, lets the main looper run, and prints the class
 * names and the window's view tree. It then prints the latest toast's text and, when a dialog is
 * showing, that dialog's view tree. print walks views depth first, with each level indented two
 * more spaces than its parent.
 */
package com.ixvotec.tile2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's host here: starts the app as a launcher does (the application, then the
 * activity the manifest names for the launcher intent) under Robolectric, and prints what it
 * shows. Run it with the command in the README; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class ProgramLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity is resolved here; if there is none, launch is null and
        // the lookup below throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("application: " + context.getClass().getName());
        System.out.println("launcher intent: " + launch);
        // Class.forName returns Class<?>, so the cast to an Activity class is unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs what the activity posted while starting, so the printed state includes it.
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Toast toast = ShadowToast.getLatestToast();
        System.out.println("toast: " + (toast == null ? "none" : ShadowToast.getTextOfLatestToast()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog prints "dialog: " with nothing after it, followed by its view tree.
        System.out.println("dialog: " + (dialog == null || !dialog.isShowing() ? "none" : ""));
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Prints one line for the view and then recurses into each child.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that are not resources throw NotFoundException, so the number is printed
                // instead, for example "#12345".
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        // Text is printed only when it is non-empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
