/*
 * Lets swipe paging of a ViewPager be switched off. With pagingEnabled false, both touch methods
 * return false without passing events to ViewPager, so swipes neither drag nor change pages.
 */
package com.lorvirio.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (this.pagingEnabled)
        {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.pagingEnabled)
        {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Only touch input is gated, and pages set from code are not affected by this flag.
     */
    public void setPagingEnabled(boolean enabled)
    {
        this.pagingEnabled = enabled;

    }

}
