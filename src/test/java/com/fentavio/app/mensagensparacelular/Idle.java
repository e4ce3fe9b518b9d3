package com.fentavio.app.mensagensparacelular;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLooper;

/**
 * Lets background tasks and the main looper run until nothing is left to do, and finds views.
 */
public final class Idle {

    private Idle() {
    }

    /** Runs the main looper while AsyncTasks on real threads finish and post their results. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the given class in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
