/*
 * Pages a BaseViewPager forward on a timer, wrapping from the last page to the first, and pauses
 * while the user touches it. scrollRunnable reposts itself every interval milliseconds.
 * startAutoScroll removes any pending post before adding one, so only one is ever queued. Window
 * attachment, gaining focus and lifting a finger restart the timer; detachment, losing focus and a
 * touch down stop it. With loopEnabled, a leftward swipe on the last page also jumps back to page
 * 0.
 */
package com.prineto.project.talkwoo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;

import app.di.Styleables;
import app.ui.core.base.widget.BaseViewPager;

public class AutoScrollViewPager extends BaseViewPager {

    public final int defaultInterval = 2000;
    /**
     * Delay between pages in milliseconds, taken from attribute index 1 or 2000 when absent.
     */
    public int interval = 2000;
    public boolean autoScrollEnabled = true;
    public boolean loopEnabled = true;
    /**
     * X position of the last touch down, compared with the lift position to detect a leftward
     * swipe.
     */
    public float downX = 0;

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray array = context.obtainStyledAttributes(attrs, Styleables.AUTO_SCROLL_VIEW_PAGER);
        interval = array.getInt(1, defaultInterval);
        // Posting here, before attachment, cannot queue a duplicate, because onAttachedToWindow
        // goes through startAutoScroll, which removes the earlier post first.
        setAutoScrollEnabled(array.getBoolean(0, true));
        loopEnabled = array.getBoolean(2, true);
        array.recycle();

    }



    public void setAutoScrollEnabled(boolean enabled) {
        autoScrollEnabled = enabled;
        if (enabled)
            startAutoScroll();
        else
            stopAutoScroll();
    }

    public final void startAutoScroll() {
        // Removing first keeps a single pending post; stacked posts would each repost and shorten
        // the effective interval.
        stopAutoScroll();
        postDelayed(scrollRunnable, interval);
    }

    public final void stopAutoScroll() {
        removeCallbacks(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoScrollEnabled(autoScrollEnabled);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            // Stopping at the intercept stage pauses scrolling even when a child view ends up
            // handling the touch.
            if(ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                stopAutoScroll();
                downX = ev.getX();
            }
            return super.onInterceptTouchEvent(ev);
        }catch(Exception e){
            e.printStackTrace();
            // An exception from the pager is logged and the gesture is claimed by this view.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    PagerAdapter adapter = getAdapter();

                    if(adapter == null)
                        return false;

                    if(loopEnabled) {
                        if ((getCurrentItem() == 0 || getCurrentItem() == adapter.getCount() - 1)) {

                            if (getCurrentItem() == adapter.getCount() - 1) {
                                // Swiping left on the last page jumps back to the first one
                                if (ev.getX() < downX && downX - ev.getX() > 50) {
                                    // Deferred 200 ms so it runs after super.onTouchEvent below
                                    // has handled the release; the jump to page 0 is not animated.
                                    postDelayed(() -> resetToFirst(), 200);

                                }

                            }
                        }

                    }

                    // Restarting on lift makes the next page change come a full interval after
                    // release.
                    if (autoScrollEnabled)
                        startAutoScroll();
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Regaining focus resumes scrolling only when it is enabled; otherwise it just clears
            // any pending post.
            setAutoScrollEnabled(autoScrollEnabled);
        }
        else {
            stopAutoScroll();
        }
    }

    private void resetToFirst() {
        setCurrentItem(0,false);
    }
    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if(adapter==null){
                return;
            }
            // The last page wraps to page 0 with animation; any other page advances by one.
            if(getCurrentItem() == adapter.getCount() -1)
                setCurrentItem(0,true);
            else
                setCurrentItem(getCurrentItem() + 1);

            // Reposting keeps the cycle going until stopAutoScroll removes it.
            postDelayed(scrollRunnable, interval);
        }

    };


}
