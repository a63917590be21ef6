/*
 * Wires BenefitFragment to its layout. Each required view is looked up and assigned to the
 * matching field. The rule, account, record and payout views and the three rate rows each get a
 * debounced click listener that calls the fragment's handler. The clickable views are also kept
 * here, so unbind can detach their listeners after nulling the fragment's fields. The highlight
 * colour is resolved from the view's context. ButterKnife.bind in onCreateView returns this
 * object, and onDestroyView calls unbind once per view.
 */
package com.prineto.project.talkwoo.home.mypage.info.benefit;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class BenefitFragment_ViewBinding implements Unbinder {


    public BenefitFragment target;

    /**
     * Kept only so unbind can clear the listener on each clickable view. tv_call, tv_video_call
     * and tv_message have no fragment field and are reachable only here.
     */
    public View ruleView;
    public View accountView;
    public View recordView;
    public View payoutButtonView, callRateView, videoRateView, messageRateView;

    @UiThread
    public BenefitFragment_ViewBinding(BenefitFragment target, View source) {
        this.target = target;
        // findRequiredView throws IllegalStateException when the id is missing from the inflated
        // layout, so the layout must contain every id bound here.
        target.layout_cash = Utils.findRequiredView(source, R.id.layout_cash, "field 'layout_cash'");

        View rule = Utils.findRequiredView(source, R.id.layout_rule, "field 'layout_rule' and method 'gotoRule'");
        target.layout_rule = rule;

        ruleView = rule;

        // DebouncingOnClickListener ignores further clicks on any debounced view until a re-enable
        // posted to the main thread runs, so a quick double tap calls gotoRule once.
        rule.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoRule();
            }
        });

        View account = Utils.findRequiredView(source, R.id.layout_account, "field 'layout_account' and method 'gotoAccount'");
        target.layout_account = account;

        accountView = account;

        account.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // gotoAccount itself returns early until the view model has data.
                target.gotoAccount();
            }
        });


        View r = Utils.findRequiredView(source, R.id.layout_record, "field 'layout_record' and method 'gotoRecord'");
        target.layout_record = r;

        recordView = r;

        r.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoRecord();
            }
        });


        target.tv_video_num_per = Utils.findRequiredViewAsType(source, R.id.tv_video_num_per, "field 'tv_video_num_per'", TextView.class);
        target.tv_audio_num_per = Utils.findRequiredViewAsType(source, R.id.tv_audio_num_per, "field 'tv_audio_num_per'", TextView.class);
        target.tv_message_rate = Utils.findRequiredViewAsType(source, R.id.tv_message_rate, "field 'tv_message_rate'", TextView.class);
        target.tv_received_points = Utils.findRequiredViewAsType(source, R.id.tv_received_points, "field 'tv_received_points'", TextView.class);
        target.tv_points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tv_points'", TextView.class);
        target.tv_cash_out_hint = Utils.findRequiredViewAsType(source, R.id.tv_cash_out_hint, "field 'tv_cash_out_hint'", TextView.class);
        target.tv_cash = Utils.findRequiredViewAsType(source, R.id.tv_cash, "field 'tv_cash'", TextView.class);
        target.tv_account_status = Utils.findRequiredViewAsType(source, R.id.tv_account_status, "field 'tv_account_status'", TextView.class);

        View payout = Utils.findRequiredView(source, R.id.btn_payout, "field 'btn_payout' and method 'payout'");
        // castView checks that the view found by this id is a Button, so the payout id must name a
        // Button or a subclass of it.
        target.btn_payout = Utils.castView(payout, R.id.btn_payout, "field 'btn_payout'", Button.class);

        payoutButtonView = payout;

        payout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.payout();
            }
        });

        // The three rate rows open the slider dialog for the call, video and message rates, each
        // through its own fragment handler.
        View call = Utils.findRequiredView(source, R.id.tv_call, "method 'setAudioRate'");
        callRateView = call;

        call.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setAudioRate();
            }
        });


        View video = Utils.findRequiredView(source, R.id.tv_video_call, "method 'setVideoRate'");
        videoRateView = video;

        video.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setVideoRate();
            }
        });

        View message = Utils.findRequiredView(source, R.id.tv_message, "method 'setMessageRate'");
        messageRateView = message;

        message.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setMessageRate();
            }
        });



        // Resolved at bind time with ContextCompat from the view's context, matching the
        // @BindColor field.
        target.mainPinkColor = ContextCompat.getColor(source.getContext(), R.color.tangerine);

    }


    @Override
    @CallSuper
    public void unbind() {
        BenefitFragment target = this.target;

        // Calling unbind a second time throws, because target is nulled before anything else is
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Fields are nulled so the fragment holds no views after onDestroyView; any access to them
        // before the next bind fails with a NullPointerException.
        target.layout_cash = null;
        target.layout_rule = null;
        target.layout_account = null;
        target.layout_record = null;

        target.tv_video_num_per = null;
        target.tv_audio_num_per = null;
        target.tv_message_rate = null;
        target.tv_received_points = null;
        target.tv_points = null;
        target.tv_cash_out_hint = null;
        target.tv_cash = null;
        target.tv_account_status = null;

        target.btn_payout = null;


        // Listeners are detached so the destroyed views no longer reach the fragment through the
        // handler closures.
        ruleView.setOnClickListener(null);
        ruleView = null;

        accountView.setOnClickListener(null);
        accountView = null;



        recordView.setOnClickListener(null);
        recordView = null;


        payoutButtonView.setOnClickListener(null);
        payoutButtonView = null;


        callRateView.setOnClickListener(null);
        callRateView = null;


        videoRateView.setOnClickListener(null);
        videoRateView = null;


        messageRateView.setOnClickListener(null);
        messageRateView = null;


    }
}
