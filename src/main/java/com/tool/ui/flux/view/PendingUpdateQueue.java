/*
 * Collects ViewTransformAnimation objects and applies them together once the root view has no
 * layout pending. A flush can start from a handler post at the front of the queue, from the global
 * layout callback, or directly from enqueue. Each flush calls update on every pending animation,
 * then finish on each one, then clears the list and the scheduled flag. The scheduled flag keeps
 * at most one post outstanding until a flush succeeds.
 */
package com.tool.ui.flux.view;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Runs queued animation updates once the view tree is laid out.
 */
final class PendingUpdateQueue {
    final View rootView;
    final ArrayList pending;

    boolean scheduled = false;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            flushTask.run();
        }
    };

    public PendingUpdateQueue(View root) {
        this.rootView = root.getRootView();
        this.pending = new ArrayList();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // While layout is still requested nothing is drained, and the items wait for the next
            // global layout callback or a later flush.
            if (!rootView.isLayoutRequested()) {
                ArrayList transformedViews = pending;
                for (Object obj : transformedViews) {
                    ViewTransformAnimation.update((ViewTransformAnimation) obj);
                }
                for (Object obj : transformedViews) {
                    ViewTransformAnimation.finish((ViewTransformAnimation) obj);
                }
                transformedViews.clear();
                scheduled = false;
            }
        }
    };

    public final void enqueue(ViewTransformAnimation a, boolean immediate) {
        if (!immediate && !this.scheduled) {
            this.scheduled = true;
            ViewTransformAnimation.HANDLER.postAtFrontOfQueue(this.flushTask);
        }

        this.pending.add(a);
        if (immediate) {
            flushTask.run();
        }
    }
}
