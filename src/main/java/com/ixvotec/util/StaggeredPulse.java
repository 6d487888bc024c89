package com.ixvotec.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * A repeating scale pulse on one of a row of views: the view at index starts index * delay ms
 * after the first, each pulse lasts duration ms and peaks at the given fraction of it.
 */
public class StaggeredPulse {
    private static final float PEAK_SCALE = 1.15f;
    private final ObjectAnimator animator;

    public StaggeredPulse(View view, int durationMs, int index, int delayMs, float progress) {
        Keyframe start = Keyframe.ofFloat(0f, 1f);
        Keyframe peak = Keyframe.ofFloat(progress, PEAK_SCALE);
        Keyframe end = Keyframe.ofFloat(1f, 1f);
        animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X, start, peak, end),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, start, peak, end));
        animator.setDuration(durationMs);
        animator.setStartDelay((long) index * delayMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }
}
