/*
 * On ACTION_DOWN, onTouch remembers the view, posts repeatRunnable on a main-thread Handler and
 * clicks once. repeatRunnable reposts itself before each click. stopRepeating, called on
 * ACTION_UP, ACTION_CANCEL or when the view is disabled, removes the pending post and releases the
 * view. touchedView is the state that onTouch, the runnable and stopRepeating share.
 */
package com.valvobex.candeiasandroid.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once when the view is pressed and, while it stays pressed, clicks
 * again after initialInterval ms and then every normalInterval ms, until the finger is lifted or
 * the view is disabled.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    /**
     * Set on ACTION_DOWN and cleared by stopRepeating; while it is null, a run that still fires
     * does nothing.
     */
    private View touchedView;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchedView == null) {
                return;
            }
            if (touchedView.isEnabled()) {
                // The next run is posted before the click, so clicks keep a steady pace. With
                // initialInterval 400 and normalInterval 100, a press held for 650 ms clicks at 0,
                // 400, 500 and 600 ms.
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(touchedView);
            } else {
                // A view disabled while pressed stops the repetition.
                stopRepeating();
            }
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("clickListener must not be null");
        }
        // Zero is allowed; the repeat then runs on the next pass of the main looper.
        if (initialInterval < 0 || normalInterval < 0) {
            throw new IllegalArgumentException("intervals must not be negative");
        }
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing any pending run first means a second ACTION_DOWN without an UP in
                // between cannot leave two repeat chains running.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialInterval);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRepeating();
                return true;
        }
        // Other actions, such as ACTION_MOVE, return false and leave the repetition running.
        return false;
    }

    private void stopRepeating() {
        handler.removeCallbacks(repeatRunnable);
        if (touchedView != null) {
            touchedView.setPressed(false);
            touchedView = null;
        }
    }
}
