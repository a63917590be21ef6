/*
 * Runs a card-picking game screen. While idle, an Rx interval lights one of six cards in turn
 * every 300 ms. Tapping a card stops the cycle, lights that card and asks for confirmation.
 * Confirming asks JackpotViewModel for a result, whose LiveData update opens GameResultDialog;
 * dismissing that dialog, or declining, restarts the cycle. The view model also feeds the jackpot
 * display and opens the not-enough-points and close dialogs. subscription, dialog and resultDialog
 * are shared state that onPause, onResume and resetCards consult, so the cycle is not restarted,
 * nor the cards cleared, while a dialog is open.
 */
package com.prineto.project.talkwoo.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.GameJackpotPool;
import com.prineto.project.talkwoo.bean.GameResult;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;

import app.di.Injection;
import app.jackpot.JackpotViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;


    @BindView(R.id.tv_prize_pool_points)
    public TextView tv_prize_pool_points;

    @BindView(R.id.tv_last_winner)
    public TextView tv_last_winner;

    @BindViews({R.id.iv_card_1, R.id.iv_card_2, R.id.iv_card_3, R.id.iv_card_4, R.id.iv_card_5, R.id.iv_card_6})
    public List<ImageView> iv_card_list;

    @BindDrawable(R.drawable.game_poker)
    public Drawable game_poker;

    @BindDrawable(R.drawable.game_poker_light)
    public Drawable game_poker_light;

    /**
     * Handle of the running card cycle. Disposing it stops the highlighting, and
     * startCardAnimation replaces it each time it runs.
     */
    public Disposable subscription;

    public JackpotViewModel viewModel;

    /**
     * The latest result dialog and confirmation dialog. They stay assigned after closing, so the
     * checks test whether they are showing, not whether they are null.
     */
    public GameResultDialog resultDialog;
    public MaterialDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        ButterKnife.bind(this);

        // Observers are tied to this activity's lifecycle, so updates arrive only while it is
        // started. The two Void streams carry no value; they only open the not-enough-points and
        // close dialogs.
        viewModel = new ViewModelProvider(this).get(JackpotViewModel.class);
        viewModel.jackpotPool.observe(this, this::onJackpotUpdated);
        viewModel.gameResult.observe(this, this::showResult);
        viewModel.sessionExpired.observe(this, this::onNotEnoughPoints);
        viewModel.accountDeleted.observe(this, this::onGameClosed);
        viewModel.errorMessage.observe(this, message -> showToast(message));

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cycle stops whenever the activity is paused, but the card images are left as they
        // are if a dialog is open.
        resetCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pool is reloaded on every resume, before the dialog checks, so it refreshes even
        // when the cycle stays stopped.
        viewModel.loadJackpotPool();

        if (isDialogShowing(resultDialog)) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }
        startCardAnimation();
    }


    private void onNavigationClick(View view) {
        finish();
    }

    private void onJackpotUpdated(GameJackpotPool gameJackpotPool) {
        updatePool(gameJackpotPool.getJackpotPool(), gameJackpotPool.getLastWinner());
    }

    /**
     * A null or empty winner name hides the last-winner line instead of showing the formatted
     * string with nothing in it.
     */
    public final void updatePool(String jackpotPool, String lastWinnerName) {
        tv_prize_pool_points.setText(jackpotPool);

        if (TextUtils.isEmpty(lastWinnerName)) {
            tv_last_winner.setVisibility(View.GONE);
        } else {
            tv_last_winner.setVisibility(View.VISIBLE);
            tv_last_winner.setText(getString(R.string.game_last_winner, lastWinnerName));
        }
    }

    @OnClick({R.id.iv_card_1, R.id.iv_card_2, R.id.iv_card_3, R.id.iv_card_4, R.id.iv_card_5, R.id.iv_card_6})
    public void pickItem(View view) {

        // Disposing first freezes the cycle, so no later tick can light another card after the
        // tapped one.
        if (subscription != null) subscription.dispose();

        // Cards are compared with the tapped view by identity. Only the tapped card ends lit, and
        // the confirmation opens once, for that card.
        for (ImageView cardItem : iv_card_list) {

            if (cardItem == view) {
                cardItem.setImageResource(R.drawable.game_poker_light);
                showPickDialog((ImageView) view);
            } else
                cardItem.setImageResource(R.drawable.game_poker);
        }
    }

    public final void showPickDialog(ImageView view) {

        // The dialog is kept in the field so onResume and resetCards can tell it is open. It
        // cannot be cancelled, so one of the two buttons must be chosen.
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.game_pick_check)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .cancelable(false)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    onPositiveClick(view, dialog, which);
                })
                .onNegative((MaterialDialog dialog, DialogAction which) -> {
                    onNegativeClick(view, dialog, which);
                })
                .show();
    }

    private void onPositiveClick(ImageView view, MaterialDialog dialog, DialogAction which) {
        // The picked card is dimmed, and the cycle stays stopped until the result dialog opened by
        // showResult is dismissed.
        view.setImageResource(R.drawable.game_poker);
        viewModel.loadGameResult();
    }

    private void onNegativeClick(ImageView view, MaterialDialog dialog, DialogAction which) {
        // Declining dims the card, clears all cards and restarts the cycle, which begins again at
        // the first card.
        view.setImageResource(R.drawable.game_poker);
        resetCards();
        startCardAnimation();
    }

    @OnClick(R.id.tv_game_help)
    public void onHelpClick() {
        GameHelpDialog.newInstance().show(getSupportFragmentManager(), GameActivity.class.getSimpleName());
    }

    public final void showCloseDialog() {

        new MaterialDialog.Builder(this)
                .content(R.string.game_close)
                .cancelable(false)
                .positiveText(R.string.dialog_positive)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    onCloseConfirmed(dialog, which);
                })
                .show();
    }

    private void onCloseConfirmed(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    public final void showResult(GameResult gameResult) {

        // showNow adds the fragment immediately, so getDialog is available on the next line to
        // attach the dismiss listener.
        resultDialog = GameResultDialog.newInstance(gameResult.getPrize());
        resultDialog.showNow(getSupportFragmentManager(), GameActivity.class.getSimpleName());
        resultDialog.getDialog().setOnDismissListener(dialogInterface -> {
            onResultDismissed(dialogInterface);
        });
    }

    private void onResultDismissed(DialogInterface dialogInterface) {
        resetCards();
        startCardAnimation();
    }

    public final void showNotEnoughDialog() {

        new MaterialDialog.Builder(this)
                .content(getString(R.string.game_point_not_enough))
                .positiveText(R.string.game_buy)
                .negativeText(R.string.dialog_negative)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    onBuyClick(dialog, which);
                })
                .show();
    }

    /**
     * A fragment that is null, or whose Dialog does not exist, counts as not showing.
     */
    public final boolean isDialogShowing(DialogFragment dialog) {
        return dialog != null &&
                dialog.getDialog() != null &&
                dialog.getDialog().isShowing();
    }

    private void onBuyClick(MaterialDialog dialog, DialogAction which) {

        Intent intent = new Intent(this, InfoActivity.class);
        // The extra holds a string resource id, which is an int, not the text.
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
    }

    private void onNotEnoughPoints(Void event) {
        showNotEnoughDialog();
    }

    private void onGameClosed(Void event) {
        showCloseDialog();
    }

    public final void startCardAnimation() {

        // interval emits 0, 1, 2 and so on, the first at once and then every 300 ms. The modulo
        // folds these into card indices 0 to 5, and results are observed on the main thread
        // because they change views.
        subscription = Observable.interval(0, 300, TimeUnit.MILLISECONDS)
                .map(second -> (int) (second % 6))
                .observeOn(Injection.provideSchedulerProvider().mainThread())
                .subscribe(this::highlightCard);
    }

    private void highlightCard(Integer second) throws Exception {

        // The previous index wraps from 0 to 5. For example, tick 5 lights the sixth card; tick 6
        // maps to index 0, which dims the sixth card and lights the first.
        int index = second - 1 >= 0 ? second - 1 : 5;
        int last = index;

        iv_card_list.get(last).setImageResource(R.drawable.game_poker);
        iv_card_list.get(second).setImageResource(R.drawable.game_poker_light);
    }

    public final void resetCards() {

        boolean isShowingDialog;
        // The cycle always stops here, but if either dialog is visible the images stay unchanged,
        // which keeps the picked card lit behind the confirmation.
        if (subscription != null) subscription.dispose();

        isShowingDialog = isDialogShowing(resultDialog);
        if (isShowingDialog) {
            return;
        }

        isShowingDialog = dialog != null && dialog.isShowing();
        if (isShowingDialog)
            return;

        for (ImageView cardItem : iv_card_list) cardItem.setImageResource(R.drawable.game_poker);
    }
}
