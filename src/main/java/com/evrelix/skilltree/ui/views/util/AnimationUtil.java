package com.evrelix.skilltree.ui.views.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Fades and reveals views.
 */
public class AnimationUtil {

    public static final int ANIMATION_DURATION_MEDIUM = 400;

    /**
     * Told of an animation's start, end and cancellation, with the animated view.
     */
    public interface AnimationListener {
        boolean onAnimationStart(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationCancel(View view);
    }

    public static void fadeInView(View view, int duration) {
        fadeInView(view, duration, null);
    }

    public static void fadeInView(View view, int duration, AnimationListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration)
                .setListener(adapter(view, listener, View.VISIBLE));
    }

    /**
     * The view is gone once it has faded out.
     */
    public static void fadeOutView(View view, int duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(adapter(view, null, View.GONE));
    }

    /**
     * Reveals the view in a circle growing from its right end.
     */
    public static void reveal(View view, AnimationListener listener) {
        int radius = Math.max(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth(),
                view.getHeight() / 2, 0, radius);
        animator.addListener(adapter(view, listener, View.VISIBLE));
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * Passes the animator's events on to the listener, which may be null, and leaves the view
     * with the given visibility and full opacity at the end.
     */
    private static AnimatorListenerAdapter adapter(final View view, final AnimationListener listener,
                                                   final int endVisibility) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(view);
                }
            }
        };
    }
}
