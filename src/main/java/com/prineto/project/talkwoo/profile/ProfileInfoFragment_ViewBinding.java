/*
 * Connects a ProfileInfoFragment to its layout. The constructor finds every view the fragment
 * needs, stores each in the fragment's fields, and wires clicks on four counters to the fragment's
 * doSomething methods. The clickable views are also kept here, so unbind can detach their
 * listeners after clearing the fragment fields. One binding covers one view lifetime, from
 * onCreateView to onDestroyView.
 */
package com.prineto.project.talkwoo.profile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileInfoFragment_ViewBinding implements Unbinder {
    public ProfileInfoFragment target;

    /**
     * These are held only so unbind can remove the click listeners; the fragment's own fields are
     * cleared before that happens.
     */
    public View fansCountView;
    public View callTimeView;
    public View getPointsView;
    public View getGiftsView;

    @UiThread
    public ProfileInfoFragment_ViewBinding(final ProfileInfoFragment target, View source) {
        this.target = target;

        target.tv_intro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tv_intro'", TextView.class);

        // The view is found once as a plain View, so the same object is both cast into the
        // fragment field and given the click listener. A missing id throws, quoting this text in
        // its message.
        View fansCount = Utils.findRequiredView(source, R.id.tv_fans_count, "field 'tv_fans_count' and method 'doSomething'");
        target.tv_fans_count = Utils.castView(fansCount, R.id.tv_fans_count, "field 'tv_fans_count'", TextView.class);
        fansCountView = fansCount;
        // The debouncing listener drops rapid repeat clicks, so one tap calls doSomething once.
        fansCount.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.doSomething();
            }
        });

        View callTime = Utils.findRequiredView(source, R.id.tv_call_time, "field 'tv_call_time' and method 'doSomething2'");
        target.tv_call_time = Utils.castView(callTime, R.id.tv_call_time, "field 'tv_call_time'", TextView.class);
        callTimeView = callTime;
        callTime.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.doSomething2();
            }
        });

        View getPoints = Utils.findRequiredView(source, R.id.tv_get_points, "field 'tv_get_points' and method 'doSomething3'");
        target.tv_get_points = Utils.castView(getPoints, R.id.tv_get_points, "field 'tv_get_points'", TextView.class);
        getPointsView = getPoints;
        getPoints.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.doSomething3();
            }
        });

        View getGifts = Utils.findRequiredView(source, R.id.tv_get_gifts, "field 'tv_get_gifts' and method 'doSomething4'");
        target.tv_get_gifts = Utils.castView(getGifts, R.id.tv_get_gifts, "field 'tv_get_gifts'", TextView.class);
        getGiftsView = getGifts;
        getGifts.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.doSomething4();
            }
        });

        target.lltCoins = Utils.findRequiredViewAsType(source, R.id.lltCoins, "field 'lltCoins'", LinearLayoutCompat.class);
        target.tv_coins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'tv_coins'", TextView.class);
        // Builds the tag list in first, second, third order, which populateViews relies on. All
        // three lookups are required, so once this line succeeds no entry is null and the list
        // holds exactly three views.
        target.tv_tags_list = Utils.listFilteringNull(new TextView[]{Utils.findRequiredViewAsType(source, R.id.tv_favorite_first, "field 'tv_tags_list'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_favorite_second, "field 'tv_tags_list'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_favorite_third, "field 'tv_tags_list'", TextView.class)});
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileInfoFragment target = this.target;
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_intro = null;
        target.tv_fans_count = null;
        target.tv_call_time = null;
        target.tv_get_points = null;
        target.tv_get_gifts = null;

        target.lltCoins = null;
        target.tv_coins = null;
        target.tv_tags_list = null;

        // Detaching the listeners ensures the views no longer refer to the fragment through these
        // anonymous listener classes.
        fansCountView.setOnClickListener(null);
        fansCountView = null;
        callTimeView.setOnClickListener(null);
        callTimeView = null;
        getPointsView.setOnClickListener(null);
        getPointsView = null;
        getGiftsView.setOnClickListener(null);
        getGiftsView = null;
    }
}
