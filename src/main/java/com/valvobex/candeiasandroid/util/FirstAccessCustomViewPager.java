/*
 * Both touch paths check pagingEnabled first. With it false, onInterceptTouchEvent returns false,
 * so child views still receive their touches, and onTouchEvent returns false, so the pager itself
 * never starts a swipe.
 */
package com.valvobex.candeiasandroid.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; with paging disabled the page only changes through
 * setCurrentItem.
 */
public class FirstAccessCustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public FirstAccessCustomViewPager(Context context) {
        super(context);
    }

    public FirstAccessCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so super never sees the event while paging is off and cannot
        // begin a drag.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
