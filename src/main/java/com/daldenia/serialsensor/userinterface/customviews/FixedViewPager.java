/*
 * Keeps one flag that both touch entry points check before passing the event to ViewPager; wizard
 * pages turn it off through setSwipeEnabled while their step is pending and back on once it
 * passes.
 */
package com.daldenia.serialsensor.userinterface.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; its pages then change only through code or a tab
 * bar.
 */
public class FixedViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableSwipe() {
        setSwipeEnabled(false);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // False here leaves the gesture with the child views, so a drag across a page's controls
        // never becomes a page change.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False here stops a drag that lands on the pager itself from moving it.
        return swipeEnabled && super.onTouchEvent(event);
    }
}
