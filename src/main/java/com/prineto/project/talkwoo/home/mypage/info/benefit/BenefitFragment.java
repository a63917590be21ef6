/*
 * Shows a user's call, video and message rates, point balances, cash value and payout account
 * state, and lets the user change rates and request a payout. A UserConfigViewModel is created in
 * onViewCreated and reloaded on every onResume. It publishes a User and Config pair, and each
 * emission runs bindUserData, which redraws every row, label and visibility. Click handlers read
 * the latest pair from the same LiveData and do nothing until it holds a value. Rate changes go
 * through a slider dialog to viewModel.updateSetting, and payout requests go through a confirm
 * dialog to viewModel.applyPayout; its payout-applied event switches the button to a pending hint.
 */
package com.prineto.project.talkwoo.home.mypage.info.benefit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.GeneralWebViewActivity;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.home.mypage.info.benefit.payout.PayoutActivity;

import app.common.ActivityUtils;
import app.common.PrefsHelper;
import app.session.dialog.DialogHelper;
import app.user.settings.viewmodel.UserConfigViewModel;

import java.util.List;

import kotlin.Pair;

import kotlin.Unit;

public class BenefitFragment extends Fragment {


    /**
     * Set in onCreateView and released in onDestroyView; the ButterKnife view fields below are
     * null outside that span.
     */
    public Unbinder unbinder;


    @BindView(R.id.tv_video_num_per)
    public TextView tv_video_num_per;

    @BindView(R.id.tv_audio_num_per)
    public TextView tv_audio_num_per;

    @BindView(R.id.tv_message_rate)
    public TextView tv_message_rate;


    @BindView(R.id.tv_received_points)
    public TextView tv_received_points;

    @BindView(R.id.tv_points)
    public TextView tv_points;

    @BindView(R.id.tv_cash_out_hint)
    public TextView tv_cash_out_hint;

    @BindView(R.id.tv_cash)
    public TextView tv_cash;

    @BindView(R.id.tv_account_status)
    public TextView tv_account_status;


    @BindView(R.id.btn_payout)
    public Button btn_payout;


    @BindView(R.id.layout_cash)
    public View layout_cash;
    @BindView(R.id.layout_rule)
    public View layout_rule;
    @BindView(R.id.layout_account)
    public View layout_account;
    @BindView(R.id.layout_record)
    public View layout_record;

    /**
     * Resolved colour int used to highlight the number part of each rate text.
     */
    @BindColor(R.color.tangerine)
    public int mainPinkColor;


    /**
     * Scoped to the fragment rather than its view, so it outlives view recreation while its
     * observers are registered again for each view in onViewCreated.
     */
    public UserConfigViewModel viewModel;


    public static BenefitFragment newInstance() {


        return new BenefitFragment();
    }


    @OnClick(R.id.layout_rule)
    public void gotoRule() {
        Intent intent = new Intent(requireContext(), GeneralWebViewActivity.class);


        String title = "提領辦法";
        intent.putExtra("title", title);
        intent.putExtra("url", "https://www.chat-service.example/app/withdraw.html");
        startActivity(intent);
    }


    @OnClick(R.id.layout_account)
    public void gotoAccount() {


        // 開啟帳號的話
        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        // Tapping before the first load completes does nothing.
        if (userAndConfig == null) {
            return;
        }

        User user = userAndConfig.getFirst();
        if (user == null) {
            return;
        }

        // PayoutActivity receives the review time, need-review and rejected flags alongside the
        // extra_info mode.
        Intent intent = new Intent(requireContext(), PayoutActivity.class);

        int info = 102; //帳戶資訊 申請完成


        intent.putExtra("extra_info", info);

        intent.putExtra("payout_info_review_time", user.getPayout_info_review_time());
        intent.putExtra("payout_info_need_review", user.getPayout_info_need_review());


        intent.putExtra("payout_info_rejected", user.getPayout_info_rejected());

        startActivity(intent);
    }

    @OnClick(R.id.layout_record)
    public void gotoRecord() {

        Intent intent = new Intent(requireContext(), PayoutActivity.class);
        int info = 103; //提領紀錄

        intent.putExtra("extra_info", info);
        startActivity(intent);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.info_benefit_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from PayoutActivity or the web view refreshes
        // balances and account state through the observers.
        viewModel.loadUserConfig();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Observers use the view lifecycle owner, so they stop before onDestroyView unbinds the
        // views they write to. The view model must exist before onResume calls loadUserConfig, and
        // onViewCreated running first ensures that.
        viewModel = new ViewModelProvider(this).get(UserConfigViewModel.class);
        viewModel.getUserAndConfig().observe(getViewLifecycleOwner(), this::handleUserConfig);
        viewModel.getPayoutApplied().observe(getViewLifecycleOwner(), this::onPayoutStatusChanged);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
    }

    private void handleUserConfig(Pair<User, Config> userAndConfig) {
        bindUserData(userAndConfig.getFirst(), userAndConfig.getSecond());
    }

    /**
     * The Unit payload carries no data; only the emission matters.
     */
    private void onPayoutStatusChanged(Unit message) {
        showPayoutVerifying();
    }

    private void showToast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.btn_payout)
    public void payout() {
        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        if (userAndConfig == null) {
            return;
        }

        // Confirmation is offered only when the account has a review time, is not rejected and is
        // not awaiting review. Otherwise one explanatory dialog is chosen below.
        final User user = userAndConfig.getFirst();
        if (user == null) {
            return;
        }

        //完成帳戶資料
        if (user.getPayout_info_review_time() != 0 && user.getPayout_info_rejected() == 0 && user.getPayout_info_need_review() != 1) {

            //是否確定提領?

            new MaterialDialog.Builder(requireContext())
                    .content(R.string.payout_hint)
                    .positiveText(R.string.dialog_positive)
                    .negativeText(R.string.dialog_negative)
                    .onPositive(this::onPayoutConfirmed).show();
        } else {

            // Checked in order: no review time and no pending review means the account is
            // unfinished, then pending review, then rejection. A combination matching none of
            // these shows nothing.
            if (user.getPayout_info_review_time() == 0 && user.getPayout_info_need_review() == 0) {

                String msg = getString(R.string.need_finish_account);
                showMessageDialog(msg);

            } else if (user.getPayout_info_need_review() == 1) {

                String msg = getString(R.string.account_verifying);
                showMessageDialog(msg);

            } else if (user.getPayout_info_rejected() == 1) {

                String msg = getString(R.string.account_reject);
                showMessageDialog(msg);

            }

        }
    }

    private void onPayoutConfirmed(MaterialDialog dialog, @NonNull DialogAction which) {
        // The dialog and action arguments go unused; only the positive button reaches here.
        viewModel.applyPayout();
    }


    public final void showPayoutVerifying() {
        // Also called from bindUserData when a payout is already applied, so the pending state
        // survives a refresh.
        btn_payout.setVisibility(View.GONE);
        tv_cash_out_hint.setVisibility(View.VISIBLE);
        tv_cash_out_hint.setText(getString(R.string.payout_verifying));
    }


    public final void setColorSpan(TextView textView, String numText, int start, int end, int color) {
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast relies on. start
        // and end are character offsets, with end exclusive.
        textView.setText(numText, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) textView.getText();
        s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }


    @OnClick(R.id.tv_video_call)
    public void setVideoRate() {
        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        // Does nothing until the view model has loaded, or when Config is null.
        if (userAndConfig == null) {
            return;
        }
        Config config = userAndConfig.getSecond();
        if (config != null) {
            showRateDialog("call_video_points_per_minute", config.getCall_video_points_tiers());
        }
    }

    @OnClick(R.id.tv_call)
    public void setAudioRate() {
        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        if (userAndConfig == null) {
            return;
        }

        Config config = userAndConfig.getSecond();
        if (config != null) {
            showRateDialog("call_points_per_minute", config.getCall_points_tiers());
        }
    }

    @OnClick(R.id.tv_message)
    public void setMessageRate() {
        Pair<User, Config> userAndConfig = viewModel.getUserAndConfig().getValue();
        if (userAndConfig == null) {
            return;
        }
        Config config = userAndConfig.getSecond();
        if (config != null) {
            showRateDialog("message_points_per_time", config.getMessageRateTiers());
        }
    }

    /**
     * index is a setting key. It picks the current value and the title here and is passed
     * unchanged to updateSetting; an unknown key leaves value 0 and an empty title. range is the
     * tier list from Config, handed to the slider.
     */
    public final void showRateDialog(String index, List<Integer> range) {
        User user = viewModel.getUserAndConfig().getValue().getFirst();
        if (user == null) {
            return;
        }
        int value = 0;
        String title = "";
        switch (index) {
            case "call_video_points_per_minute":
                value = user.getCall_video_points_per_minute();
                title = getString(R.string.benefit_video_call) + "您每分鐘將\n收取";
                break;

            case "call_points_per_minute":
                value = user.getCall_points_per_minute();
                title = getString(R.string.benefit_call) + "您每分鐘將\n收取";
                break;
            case "message_points_per_time":
                value = user.getMessageRate();
                title = getString(R.string.benefit_message) + "您每則將\n收取";
                break;
        }


        // The callback carries the index, so one handler serves all three rates.
        DialogHelper.showCircleSliderDialog(
                getFragmentManager(), range, value,
                title,
                (result) -> onRateSelected(index, result),
                false);
    }

    private void onRateSelected(String index, String result) {
        // A result equal to the literal "取消" is dropped. Any other result must be numeric text,
        // since Integer.parseInt throws NumberFormatException otherwise.
        if ("取消".equals(result)) {
            return;
        }
        int value = Integer.parseInt(result);
        viewModel.updateSetting(index, value);
    }

    private void onPermissionResult(Boolean granted) {

        if (granted) {
            ActivityUtils.sendEmail(requireActivity());
        }
    }

    public final void showMessageDialog(String mEventMessage) {
        // No callback is passed, so closing this dialog triggers nothing further here.
        DialogHelper.showConfirmDialog(
                getFragmentManager(),
                mEventMessage, 0,
                null, false, true
        );
    }

    public final void showPayoutFailureDialog(String message) {
        // The callback calls ActivityUtils.sendEmail only when it receives true.
        DialogHelper.showConfirmDialog(
                getFragmentManager(),
                message, 0,
                this::onPermissionResult, false, true
        );
    }

    public final void bindUserData(User user, Config config) {

        // Only company code "000" sees the cash, rule, account and record rows. A null code also
        // hides them. The rule row is shown first, since a low cash amount below may have hidden it
        // on an earlier refresh.
        layout_rule.setVisibility(View.VISIBLE);
        if (!"000".equals(user.getCompany_code())) {
            layout_cash.setVisibility(View.GONE);
            layout_rule.setVisibility(View.GONE);
            layout_account.setVisibility(View.GONE);
            layout_record.setVisibility(View.GONE);
        }

        //時薪 = 數字+點/分
        tv_audio_num_per.setText(getString(R.string.benefit_call_rate, user.getCall_points_per_minute()));

        String audioStr = tv_audio_num_per.getText().toString();
        // Colours all but the last six characters. For a 10-character rate text, the span covers
        // offsets 0 to 4, with end exclusive.
        setColorSpan(tv_audio_num_per, audioStr, 0, (audioStr.length() - 6), mainPinkColor);


        tv_video_num_per.setText(getString(R.string.benefit_call_rate, user.getCall_video_points_per_minute()));

        String videoStr = tv_video_num_per.getText().toString();
        setColorSpan(tv_video_num_per, videoStr, 0, (videoStr.length() - 6), mainPinkColor);


        //每則
        tv_message_rate.setText(getString(R.string.benefit_message_rate, user.getMessageRate()));

        String messageStr = tv_message_rate.getText().toString();
        // The message text keeps its last five characters uncoloured.
        setColorSpan(tv_message_rate, messageStr, 0, (messageStr.length() - 5), mainPinkColor);
        //儲存預設值
        PrefsHelper.put(requireContext(), "call_rate", user.getCall_points_per_minute());

        // These two preference keys hold the latest call and video rates after each refresh.
        PrefsHelper.put(requireContext(), "call_video_rate", user.getCall_video_points_per_minute());


        tv_received_points.setText(String.valueOf(user.getReceivedPoints()));
        tv_points.setText(String.valueOf(user.getPoints()));

        // Reset before the state checks below, so a state from an earlier refresh cannot linger
        // once the user's flags change.
        btn_payout.setVisibility(View.VISIBLE);
        tv_cash_out_hint.setVisibility(View.GONE);

        // A pending review takes precedence. The success or failure label and the payout states
        // are examined only when need-review is not 1 and a review time exists.
        if (user.getPayout_info_need_review() == 1) {
            tv_account_status.setVisibility(View.VISIBLE);
            tv_account_status.setText(R.string.account_state_verifying);
        } else if (user.getPayout_info_review_time() != 0) {
            tv_account_status.setVisibility(View.VISIBLE);
            tv_account_status.setText(user.getPayout_info_rejected() == 0 ? R.string.account_state_verify_success : R.string.account_state_verify_failure);
            if (user.getIs_payout_apply() == 1) {
                showPayoutVerifying();
            }
            // A rejected payout request overrides the pending hint set just above. It also shows a
            // failure dialog on every refresh while the flag stays 1.
            if (user.getPayout_apply_rejected() == 1) {
                btn_payout.setVisibility(View.GONE);
                tv_cash_out_hint.setVisibility(View.VISIBLE);
                tv_cash_out_hint.setText(getString(R.string.payout_failure));
                showPayoutFailureDialog(getString(R.string.payout_failure_hint));
            }
        }

        //現金
        int cash = (int) (user.getPoints() * config.getCashoutRateNtd());
        // Cash is points times the rate, truncated toward zero by the int cast. For example, 250
        // points at 0.5 shows $125, and 3 points at 0.5 shows $1.
        tv_cash.setText(String.format("$%d", cash));


        //更改未達到收集標準
        if ((cash) < config.getMinCashoutPointsNtd()) {
            // Because this check comes last, a cash amount below the minimum overrides any earlier
            // button or hint state, including the pending and failure hints.
            tv_cash_out_hint.setVisibility(View.VISIBLE);
            btn_payout.setVisibility(View.GONE);

            tv_cash_out_hint.setText(getString(R.string.points_not_meet_standard));
            layout_rule.setVisibility(View.GONE);


        }

    }
}
