/*
 * Shows one user's guard screen as a dialog: the current guard with a live countdown, a horizontal
 * list of earlier guards loaded page by page, and a bid editor with confirm dialogs.
 * GuardViewModel, shared through the host activity, supplies list pages, the current guard, bid
 * results and errors, and observeViewModel routes each to the views. The current guard lives in
 * the view model's LiveData: updateCurrentGuard moves the old one to the front of the list before
 * replacing it, and updateGuard redraws from each new value. Views are bound in onCreateView and
 * released in onDestroyView once the timer and posted work are stopped.
 */
package com.prineto.project.talkwoo.guard;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindAnim;
import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Guard;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;

import app.di.ImageLoader;
import app.guard.GuardViewModel;
import app.guard.GuardViewModelFactory;
import app.common.PrefsHelper;
import app.ui.common.LoadMoreFooterView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class GuardFragment extends DialogFragment implements BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Carries the delayed scale-out posted in showSuccessAnimation; onDestroyView removes every
     * pending post on it.
     */
    public Handler handler = new Handler();

    public GuardViewModel viewModel;

    public Unbinder unbinder;

    public GuardAdapter adapter;

    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;

    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;

    @BindView(R.id.tv_timer)
    public TextView tv_timer;

    @BindView(R.id.rv_successive_protector)
    public RecyclerView rv_successive_protector;

    @BindView(R.id.edit_bid)
    public EditText edit_bid;

    @BindView(R.id.group_bid)
    public Group group_bid;

    @BindView(R.id.group_rule)
    public Group group_rule;

    @BindView(R.id.group_guard)
    public Group group_guard;

    @BindView(R.id.iv_rule)
    public ImageView iv_rule;

    @BindView(R.id.iv_guard_success)
    public ImageView iv_guard_success;

    @BindAnim(R.anim.scale_out)
    public Animation scale_out;

    @BindColor(R.color.dark_gray)
    public int dark_gray;

    /**
     * Countdown for the current guard, or null before the first one; startCountdown cancels and
     * replaces it rather than reusing it.
     */
    public CountDownTimer countDownTimer;

    /**
     * The user id travels in the arguments under user_id, which survive fragment recreation, and
     * onCreateView reads it back to build the view model factory.
     */
    public static GuardFragment newInstance(String userId) {
        GuardFragment frag = new GuardFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guard_fragment, container, false);
        // Bind first: every @BindView, @BindAnim and @BindColor field used below is null until
        // this returns.
        unbinder = ButterKnife.bind(this, view);

        // initialize views
        adapter = new GuardAdapter();
        adapter.setOnLoadMoreListener(this, rv_successive_protector);
        adapter.setOnItemClickListener(this);
        // This needs the RecyclerView that setOnLoadMoreListener registered above, so keep this
        // call after it. Load-more stays off until a page's rows are checked to fill the list.
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // Triggers onLoadMoreRequested once scrolling comes within 10 items of the list's end.
        adapter.setPreLoadNumber(10);

        rv_successive_protector.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rv_successive_protector.setLayoutManager(linearLayoutManager);
        rv_successive_protector.setAdapter(adapter);
        // Hides the success image when scale_out finishes, so the overlay disappears at the end of
        // its exit animation.
        scale_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_guard_success.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The bid controls show only when the stored gender_int is 1; the -1 default hides them
        // when nothing is stored.
        setBidVisible(((int) PrefsHelper.get(getContext(), "gender_int", -1) == 1));

        // create ViewModel
        GuardViewModelFactory viewModelFactory =
                new GuardViewModelFactory(getArguments().getString("user_id"));
        // Scoped to the host activity, so the same view model and its data are reused if this
        // dialog is shown again in that activity.
        viewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(GuardViewModel.class);
        // Needs viewModel set above; LiveData that already holds a value delivers it to these new
        // observers once the fragment is started.
        observeViewModel();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopped before unbinding, because a later onTick would write to tv_timer after it is
        // nulled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        scale_out.setAnimationListener(null);
        // Drops a pending scale-out that would otherwise start on a view unbound below.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if ((int) PrefsHelper.get(getContext(), "gender_int", -1) == 1) {
            return;
        }

        Intent intent = new Intent(getContext(), ProfileActivity.class);
        // Uses the field, not the parameter: the parameter is the same adapter typed as the base
        // class, which has no getUserId.
        intent.putExtra("user_id", this.adapter.getUserId(position));
        startActivity(intent);
    }

    @Override
    public void onLoadMoreRequested() {
        // The answer arrives later through getGuards and hasMoreEvent, handled by addGuards and
        // handleLoadMoreResult.
        viewModel.loadNextPage();
    }

    @OnClick(R.id.btn_bid)
    public void onClickBid() {
        // An empty field opens no dialog, so confirmBid's parse only sees non-empty text.
        if (TextUtils.isEmpty(edit_bid.getText().toString())) {
            return;
        }

        new MaterialDialog.Builder(getContext())
                .content(R.string.guard_check_dialog_content)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> confirmBid(dialog, which))
                .show();
    }

    @OnClick(R.id.ib_add)
    public void onAddPoints() {
        String editTexts = edit_bid.getText().toString();

        if (TextUtils.isEmpty(editTexts)) {
            return;
        }

        // The field's text must parse as an int here and in the confirm handlers.
        int bids = Integer.parseInt(editTexts);

        // Stepping stops at 1,000,000 or more: 999,900 becomes 1,000,000, then further taps leave
        // it.
        if (bids >= 10000 * 100) {
            return;
        }

        bids += 100;
        edit_bid.setText(String.valueOf(bids));
    }

    @OnClick(R.id.ib_sub)
    public void onSubPoints() {
        String editTexts = edit_bid.getText().toString();

        if (TextUtils.isEmpty(editTexts)) {
            return;
        }

        int bids = Integer.parseInt(editTexts);

        // Floor is 1000 with no current guard, otherwise the guard's last bid plus 100; with
        // lastBid 500, 700 steps to 600 and then stays at 600.
        if (viewModel.getCurrentGuard().getValue() == null) {
            if (bids <= 1000) {
                return;
            }
        } else {
            if (bids <= viewModel.getCurrentGuard().getValue().getLastBid() + 100) {
                return;
            }
        }

        bids -= 100;
        edit_bid.setText(String.valueOf(bids));
    }

    @OnClick(R.id.iv_avatar)
    public void navigateToProfile() {
        // Same gender_int rule as onItemClick: when it is 1 the avatar opens no profile.
        if (1 == (int) PrefsHelper.get(getContext(), "gender_int", -1)) {
            return;
        }

        Guard currentGuard = viewModel.getCurrentGuard().getValue();
        // With no current guard the placeholder is shown, so the tap does nothing.
        if (currentGuard != null) {
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            intent.putExtra("user_id", currentGuard.getId());
            startActivity(intent);
        }
    }

    @OnClick(R.id.iv_rule)
    public void navigateToRule() {
        group_rule.setVisibility(View.VISIBLE);

        group_guard.setVisibility(View.INVISIBLE);

        // A bid group hidden as GONE by setBidVisible stays GONE, so back can tell it was never
        // shown and won't reveal it.
        if (group_bid.getVisibility() != View.GONE) {
            group_bid.setVisibility(View.INVISIBLE);

        }
        iv_rule.setVisibility(View.GONE);
    }

    @OnClick(R.id.iv_back)
    public void back() {
        // Back first closes the rule view and restores the guard view; only a second press
        // dismisses the dialog.
        if (group_rule.getVisibility() == View.VISIBLE) {
            group_rule.setVisibility(View.GONE);

            group_guard.setVisibility(View.VISIBLE);

            if (group_bid.getVisibility() != View.GONE) {
                group_bid.setVisibility(View.VISIBLE);
            }

            iv_rule.setVisibility(View.VISIBLE);
        } else {
            dismiss();
        }
    }

    private void confirmBid(MaterialDialog dialog, DialogAction which) {
        // Reads the field at confirm time, so edits made while the dialog was open are what gets
        // bid.
        int bid = Integer.parseInt(edit_bid.getText().toString());
        viewModel.bid(bid);
    }

    /**
     * suggestedBid only fills the message; the bid sent is the field's text, which handleBidResult
     * has just set to lastBid + 100 through updateCurrentGuard and the updateGuard observer.
     */
    public final void showModifyDialog(int suggestedBid) {
        new MaterialDialog.Builder(getContext())
                .content(R.string.guard_modify_dialog_content, suggestedBid)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> confirmModifyBid(dialog, which))
                .show();
    }

    private void confirmModifyBid(MaterialDialog dialog, DialogAction which) {
        int bid = Integer.parseInt(edit_bid.getText().toString());
        viewModel.bid(bid);
    }

    public final void showQuickBilling() {
        String tag = QuickBillingFragment.class.getSimpleName();

        // Shown as a child of this dialog, so it goes away when this fragment's child manager is
        // destroyed.
        QuickBillingFragment billingFragment = QuickBillingFragment.newInstance("in_app_purchase_guard");
        billingFragment.show(getChildFragmentManager(), tag);
    }

    public final void showSuccessAnimation() {
        iv_guard_success.setVisibility(View.VISIBLE);
        // Makes the overlay visible, then loads the GIF bypassing the memory cache, with scale_in
        // as the entry transition.
        ImageLoader.with(GuardFragment.this)
                .asGif()
                .load(R.drawable.guard_success)
                .skipMemoryCache(true)
                .transition(GenericTransitionOptions.with(R.anim.scale_in))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Plays the GIF once instead of looping.
                        resource.setLoopCount(1);
                        // After 2000 ms the scale-out starts, and its listener in onCreateView
                        // hides the view when it ends.
                        getHandler(GuardFragment.this).postDelayed(() -> {
                            iv_guard_success.startAnimation(scale_out);
                        }, 2000L);
                        // Returning false lets Glide still put the GIF into iv_guard_success.
                        return false;
                    }
                }).into(iv_guard_success);
    }

    public final void startCountdown(final long millis) {
        // Clock icon marks a running countdown; updateGuard(null) removes it again.
        tv_timer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock, 0, 0, 0);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // onTick fires about once a second with the time left, so the label's seconds count down
        // live.
        countDownTimer = new CountDownTimer(millis, 1_000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Duration duration = Duration.ofMillis(millisUntilFinished);
                tv_timer.setText(GuardFragment.formatDuration(duration));
            }

            @Override
            public void onFinish() {
                // On expiry the current guard moves to the head of the list and the screen returns
                // to the placeholder.
                updateCurrentGuard(null);
            }
        }.start();
    }

    public final void observeViewModel() {
        viewModel.getGuards().observe(this, this::addGuards);
        viewModel.hasMoreEvent.observe(this, this::handleLoadMoreResult);
        viewModel.getCurrentGuard().observe(this, this::updateGuard);
        viewModel.getGuardState().observe(this, this::handleGuardResource);
        viewModel.errorEvent.observe(this, this::handleBidResult);
    }

    private void addGuards(List<Guard> guards) {
        // Each emitted page is appended after the rows already shown.
        adapter.addData(guards);
    }

    private void handleLoadMoreResult(Boolean hasMore) {
        // loadMoreComplete allows further page requests, once the rows are checked to fill the
        // list. loadMoreEnd shows the end footer and stops them.
        if (hasMore) {
            adapter.loadMoreComplete();
            adapter.disableLoadMoreIfNotFullPage();
        } else {
            adapter.loadMoreEnd();
        }
    }

    private void updateGuard(Guard currentGuard) {
        // No current guard: placeholder texts, and a starting bid of 1000, which is also
        // onSubPoints' floor in this case.
        if (currentGuard == null) {
            tv_nickname.setText(R.string.guard_placeholder_title);
            tv_timer.setText(R.string.guard_placeholder_description);
            edit_bid.setText(String.valueOf(1000));
            tv_timer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            ImageLoader.with(GuardFragment.this)
                    .load(currentGuard.getThumbnailUrl())
                    .circleCrop()
                    .into(iv_avatar);

            tv_nickname.setText(currentGuard.getNickname());
            // The suggested next bid is the last bid plus 100, matching onSubPoints' floor with a
            // guard.
            edit_bid.setText(String.valueOf(currentGuard.getLastBid() + 100));

            // expire is in epoch seconds, so it is scaled to millis before subtracting now; an
            // expire 1,000 s ahead gives 1,000,000 ms.
            long duration = currentGuard.getExpire() * 1000L - Instant.now().toEpochMilli();
            startCountdown(duration);
        }
    }

    private void handleGuardResource(Resource<Guard> resource) {
        // Installs the returned guard as current, which archives the previous one, then plays the
        // success overlay.
        updateCurrentGuard(resource.data);
        showSuccessAnimation();
    }

    private void handleBidResult(Resource<Guard> resource) {
        final String LOW_FAIL_CODE = "1002";
        final String MIN_BID_CODE = "1013";

        // Code 1002 opens quick billing instead of a toast.
        if (LOW_FAIL_CODE.equals(resource.message)) {
            showQuickBilling();

        } else if (MIN_BID_CODE.equals(resource.message)) {
            // For 1013, resource.data must be non-null: it becomes the current guard and its last
            // bid plus 100 is offered in the modify dialog.
            updateCurrentGuard(resource.data);
            showModifyDialog(resource.data.getLastBid() + 100);

        } else {
            // Any other message is shown as-is in a short toast.
            Toast.makeText(getContext(), resource.message, Toast.LENGTH_SHORT).show();
        }
    }

    public void updateCurrentGuard(@Nullable Guard newCurrentGuard) {
        // The old value must be read and archived before setValue replaces it; with no current
        // guard nothing is added, so clearing twice adds no duplicate row.
        if (viewModel.getCurrentGuard().getValue() != null) {
            adapter.addData(0, viewModel.getCurrentGuard().getValue());
            rv_successive_protector.smoothScrollToPosition(0);
        }

        // Observers run updateGuard with the new value, redrawing the header, bid field and
        // countdown.
        viewModel.getCurrentGuard().setValue(newCurrentGuard);
    }

    public final void setBidVisible(boolean visible) {
        group_bid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static String formatDuration(Duration duration) {
        // Splits the duration into days and leftover hours, minutes and seconds; 90,061,000 ms
        // gives 1 day and 01:01:01.
        return String.format(Locale.getDefault(), "守護時間 %s 天 %02d:%02d:%02d"

                , duration.toDays()

                , duration.toHours() - TimeUnit.DAYS.toHours(duration.toDays())

                , duration.toMinutes() - TimeUnit.HOURS.toMinutes(duration.toHours())

                , duration.getSeconds() - TimeUnit.MINUTES.toSeconds(duration.toMinutes())
        );
    }

    /**
     * Static accessor for the handler, used from the Glide listener in showSuccessAnimation.
     */
    public static Handler getHandler(GuardFragment fragment) {
        return fragment.handler;
    }
}
