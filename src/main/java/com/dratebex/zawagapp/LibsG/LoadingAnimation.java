/*
 * Keeps one indicator object per parent ViewGroup in a weak map, so the entry of a layout that is
 * gone can be dropped. LoadingShow and LoadingHide hand their work to the main thread. show first
 * calls hide, then builds a progress bar (inside a dimmed, touch-catching overlay when blocking).
 * addToParent then picks layout params for the parent's layout type, and show may post a timeout
 * that calls hide. hide is the single exit: it cancels that timeout and detaches the view, and it
 * also runs when the parent detaches.
 */
package com.dratebex.zawagapp.LibsG;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loading indicator of one layout. getInstance returns the same object for the same parent, and a
 * separate one for every other parent, so several screens and fragments can show their own.
 *
 * LoadingShow(blockScreen, atBottom):
 * - blockScreen: a dimmed overlay covers the whole parent and swallows touches until LoadingHide;
 * - atBottom: a small spinner at the bottom edge, for the next page of a list, instead of a large
 *   one in the centre.
 * Every call may come from any thread; the view work is done on the main thread.
 */
public class LoadingAnimation {
    /**
     * Weak keys; the map is locked in getInstance because WeakHashMap is not thread-safe and
     * getInstance may be called from any thread.
     */
    private static final Map<ViewGroup, LoadingAnimation> INSTANCES = new WeakHashMap<ViewGroup, LoadingAnimation>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Weak, so the instance does not itself keep a closed screen's layout alive; show does nothing
     * once the reference is cleared.
     */
    private final java.lang.ref.WeakReference<ViewGroup> parentRef;
    /**
     * The view now added to the parent, or null when nothing is shown; changed only on the main
     * thread.
     */
    private View loadingView;
    // Seconds after which the next LoadingShow hides itself; 0 means no timeout.
    private int timeoutSeconds = 0;
    /**
     * The pending auto-hide, kept so hide can cancel it and a stale timeout cannot remove a later
     * indicator.
     */
    private Runnable timeoutRunnable;

    private LoadingAnimation(ViewGroup parent) {
        parentRef = new java.lang.ref.WeakReference<ViewGroup>(parent);
        // A screen closed while loading takes its indicator away, so the shown view (which holds
        // the parent) does not keep the layout alive in the instance map.
        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching also cancels any pending timeout, since hide handles both.
                hide();
            }
        });
    }

    public static LoadingAnimation getInstance(ViewGroup parent) {
        if (parent == null) {
            throw new IllegalArgumentException("LoadingAnimation needs a parent layout");
        }
        // Lookup and insert happen under one lock, so two threads asking for the same parent get
        // the same instance.
        synchronized (INSTANCES) {
            LoadingAnimation instance = INSTANCES.get(parent);
            if (instance == null) {
                instance = new LoadingAnimation(parent);
                INSTANCES.put(parent, instance);
            }
            return instance;
        }
    }

    /**
     * The next LoadingShow hides itself after this many seconds if LoadingHide has not been
     * called by then, e.g. when an upload never answers.
     */
    public void SetTimeout(int seconds) {
        // Negative values count as 0, no timeout.
        timeoutSeconds = Math.max(0, seconds);
    }

    public void LoadingShow(final boolean blockScreen, final boolean atBottom) {
        // Read and reset on the caller's thread, so it applies to this call only: after
        // SetTimeout(30), this LoadingShow hides after 30000 ms unless LoadingHide comes first; a
        // further LoadingShow has no timeout, and its hide() cancels the earlier one.
        final int timeout = timeoutSeconds;
        timeoutSeconds = 0;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(blockScreen, atBottom, timeout);
            }
        });
    }

    public void LoadingHide() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the work runs at once; from other threads it is posted, so a show
        // followed by a hide still runs in call order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    private void show(boolean blockScreen, boolean atBottom, int timeout) {
        // A second LoadingShow replaces the indicator rather than stacking another one.
        hide();
        ViewGroup parent = parentRef.get();
        if (parent == null) {
            return;
        }
        // Sizes below are dp times density, e.g. 16dp is 48px at density 3.0.
        float density = parent.getResources().getDisplayMetrics().density;

        ProgressBar progressBar = new ProgressBar(parent.getContext(), null,
                atBottom ? android.R.attr.progressBarStyleSmall : android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);

        View view;
        if (blockScreen) {
            FrameLayout overlay = new FrameLayout(parent.getContext());
            // Alpha 80 of 255 is about 31% black; clickable and focusable, so taps on the covered
            // views do not reach them.
            overlay.setBackgroundColor(Color.argb(80, 0, 0, 0));
            overlay.setClickable(true);
            overlay.setFocusable(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    atBottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
            if (atBottom) {
                lp.bottomMargin = (int) (16 * density);
            }
            overlay.addView(progressBar, lp);
            view = overlay;
        } else {
            view = progressBar;
        }
        // Drawn above children that have an elevation of their own (cards, buttons).
        view.setElevation(100 * density);
        view.setTranslationZ(100 * density);

        addToParent(parent, view, blockScreen, atBottom, (int) (16 * density));
        loadingView = view;

        if (timeout > 0) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            };
            MAIN.postDelayed(timeoutRunnable, timeout * 1000L);
        }
    }

    private static void addToParent(ViewGroup parent, View view, boolean fill, boolean atBottom, int margin) {
        // fill is true for the overlay, which spans the parent; the bare progress bar wraps its
        // own size.
        int size = fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (parent instanceof ConstraintLayout) {
            // MATCH_CONSTRAINT with start, end, top and bottom tied to the parent stretches the
            // overlay over the whole layout; the bare bottom form drops the top constraint, so it
            // sits at the bottom edge.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                    fill ? ConstraintLayout.LayoutParams.MATCH_CONSTRAINT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    fill ? ConstraintLayout.LayoutParams.MATCH_CONSTRAINT : ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            if (fill || !atBottom) {
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                lp.bottomMargin = margin;
            }
            parent.addView(view, lp);
        } else if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(size, size);
            lp.gravity = atBottom && !fill ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
            if (atBottom && !fill) {
                lp.bottomMargin = margin;
            }
            parent.addView(view, lp);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
                    atBottom && !fill ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
            if (atBottom && !fill) {
                lp.bottomMargin = margin;
            }
            parent.addView(view, lp);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            if (atBottom && !fill) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.bottomMargin = margin;
            } else {
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            parent.addView(view, lp);
        } else if (parent instanceof LinearLayout) {
            // A LinearLayout cannot overlap its children: the indicator takes its own row (or
            // column), first for the centre form and last for the bottom form.
            boolean vertical = ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            // A bare progress bar keeps its own size; an overlay still spans the cross axis but
            // only wraps along the orientation.
            if (view instanceof ProgressBar) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.topMargin = margin / 2;
            lp.bottomMargin = margin / 2;
            // Index 0 puts the centre form before the existing children, and getChildCount()
            // appends the bottom form after them; the other children shift to make room.
            parent.addView(view, atBottom ? parent.getChildCount() : 0, lp);
        } else {
            // Other ViewGroup types get plain size params with no position, so where the indicator
            // appears depends on that layout.
            parent.addView(view, new ViewGroup.LayoutParams(size, size));
        }
    }

    private void hide() {
        if (timeoutRunnable != null) {
            MAIN.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (loadingView != null) {
            // Removing it from the view's own parent still works after parentRef has been cleared.
            ViewGroup owner = (ViewGroup) loadingView.getParent();
            if (owner != null) {
                owner.removeView(loadingView);
            }
            loadingView = null;
        }
    }
}
