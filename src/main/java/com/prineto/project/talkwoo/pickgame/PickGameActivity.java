/*
 * Runs a four-bag lucky-draw screen. While draws remain, a 300 ms timer walks a highlight around
 * the bags. Tapping a bag lights it, flashes the others and asks PickGameViewModel for a draw for
 * the intent's eventId. The view model's LiveData sends back the remaining count to updateChance,
 * the draw result to showResult and errors to showError. All timers share one CompositeDisposable,
 * and each new animation clears it first so that only one timer drives the bag images. Dismissing
 * a result plays scale_out, and its end listener hides the overlay, restores the bags and restarts
 * the cycle.
 */
package com.prineto.project.talkwoo.pickgame;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindAnim;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prineto.project.talkwoo.GeneralWebViewActivity;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.PickGameResponse;

import app.promotion.PickGameViewModel;
import app.di.Injection;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PickGameActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_chance_num)
    public TextView tv_chance_num;

    @BindView(R.id.layout_pick_result)
    public View layout_pick_result;

    @BindView(R.id.layout_prize)
    public View layout_prize;

    @BindView(R.id.iv_prize)
    public ImageView iv_prize;

    @BindView(R.id.tv_prize_title)
    public TextView tv_prize_title;

    @BindView(R.id.tv_prize_content)
    public TextView tv_prize_content;

    @BindView(R.id.iv_oops)
    public View iv_oops;

    /**
     * The list order is item 1, 2, 4, 3, and bagImages, bagLightImages and cycleHighlight all
     * index by this order, so index 2 is iv_item_4.
     */
    @BindViews({R.id.iv_item_1, R.id.iv_item_2, R.id.iv_item_4, R.id.iv_item_3})
    public List<ImageView> iv_items;

    @BindAnim(R.anim.scale_in)
    public Animation scale_in;

    @BindAnim(R.anim.scale_out)
    public Animation scale_out;

    /**
     * Indexed in step with iv_items: even indices hold type 1 bags and odd indices type 2, the
     * same parity that flashInactiveItems uses.
     */
    public int[] bagImages = {R.drawable.lucky_bag_type_1, R.drawable.lucky_bag_type_2, R.drawable.lucky_bag_type_1, R.drawable.lucky_bag_type_2};
    public int[] bagLightImages = {R.drawable.lucky_bag_type_1_light, R.drawable.lucky_bag_type_2_light, R.drawable.lucky_bag_type_1_light, R.drawable.lucky_bag_type_2_light};
    public CompositeDisposable disposables;
    public PickGameViewModel viewModel;

    /**
     * Remaining draws; pickItem and startCycle do nothing while it is 0.
     */
    public int chanceCount = 0;
    /**
     * View id of the bag picked in the current draw. resetItems leaves that bag untouched, and -1
     * after a dismissal or error lets every bag be reset.
     */
    public int selectedId;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showError(String message) {
        showToast(message);
        // A failed draw stops the flash and gives every bag back, as dismissing a result does.
        disposables.clear();
        selectedId = -1;
        resetItems();
        startCycle();
    }

    @OnClick({R.id.iv_item_1, R.id.iv_item_2, R.id.iv_item_3, R.id.iv_item_4})
    public void pickItem(ImageView item) {
        if (chanceCount == 0) {
            Toast.makeText(this, "您無抽獎次數", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stops the running cycle before the flash timer is added, so the two timers never write
        // the bag images at the same time.
        disposables.clear();

        selectedId = item.getId();
        // item_1 and item_4 sit at even indices of iv_items, which hold type 1 bags.
        if (selectedId == R.id.iv_item_1 || selectedId == R.id.iv_item_4) {
            item.setImageResource(R.drawable.lucky_bag_type_1_light);
        } else {
            item.setImageResource(R.drawable.lucky_bag_type_2_light);
        }

        startFlash();

        // Every bag, the picked one included, stays unclickable until resetItems re-enables the
        // unpicked ones, so a second draw cannot be requested while this one is pending.
        for (ImageView imageView : iv_items) {
            imageView.setClickable(false);
        }

        viewModel.requestPickGame(getIntent().getStringExtra("eventId"));
    }

    // Lights up every bag except the one that was picked.
    private void flashInactiveItems(Long it) throws Exception {
        // Every tick sets the same light images, so the tick value is not used.
        for (int i = 0; i < 4; i++) {
            if (iv_items.get(i).getId() != selectedId) {
                iv_items.get(i).setImageResource((i & 1) == 0 ? R.drawable.lucky_bag_type_1_light : R.drawable.lucky_bag_type_2_light);
            }
        }
    }

    // Moves the highlight to the next bag and restores the previous one.
    private void cycleHighlight(Long it) throws Exception {
        // Tick 0 lights index 0 and restores index 3, and tick 1 lights index 1 and restores index
        // 0. The highlight therefore steps along iv_items (item 1, 2, 4, 3) and wraps, with i1
        // being the bag lit on the previous tick.
        int i = it.intValue() % 4;
        int i1 = (i - 1 < 0) ? 3 : i - 1;

        iv_items.get(i1).setImageResource(bagImages[i1]);
        iv_items.get(i).setImageResource(bagLightImages[i]);
    }

    @OnClick(R.id.iv_oops)
    public void navigateToWebView() {
        Intent intent = new Intent(this, GeneralWebViewActivity.class);
        intent.putExtra("title", getIntent().getStringExtra("eventTitle"));
        intent.putExtra("url", getIntent().getStringExtra("eventUrl"));
        startActivity(intent);
    }

    @OnClick(R.id.layout_pick_result)
    public void dismissPickResultView() {
        // Ignores taps while scale_out is still running, so the animation and its end listener are
        // not started twice.
        if (scale_out.hasStarted() && !scale_out.hasEnded()) return;

        // Clearing the pick before the end listener runs lets resetItems restore the picked bag
        // too.
        selectedId = -1;
        layout_prize.startAnimation(scale_out);
        disposables.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_game_activity);
        // Fills the bound fields through PickGameActivity_ViewBinding; every later use of those
        // fields depends on this call coming after setContentView.
        ButterKnife.bind(this);

        // This callback is always enabled, so Back, and Up via onSupportNavigateUp, dismisses a
        // visible result first and otherwise leaves the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        disposables = new CompositeDisposable();

        // The overlay is hidden and the bags are reset only once scale_out finishes, so the prize
        // panel stays on screen while it shrinks.
        scale_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout_pick_result.setVisibility(View.GONE);
                layout_pick_result.setClickable(true);

                resetItemsAfterHide(PickGameActivity.this);
                startCycleAfterHide(PickGameActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewModel = new ViewModelProvider(this).get(PickGameViewModel.class);
        // Requests the remaining-draw count; updateChance then either starts the cycle or shows
        // iv_oops.
        viewModel.fetchEventPoints(getIntent().getStringExtra("eventId"));

        // LiveData delivers to these observers on the main thread, so the handlers change the
        // views directly.
        viewModel.getPoints().observe(this, PickGameActivity.this::updateChance);
        viewModel.getPickGame().observe(this, PickGameActivity.this::showResult);
        viewModel.errorMessage.observe(this, this::showError);
    }

    public void handleBackPress() {
        if (layout_pick_result.getVisibility() == View.VISIBLE) {
            dismissPickResultView();
        } else {
            finish();
        }
    }

    public final void updateChance(int points) {
        this.chanceCount = points;

        // While a result is showing, only the count text is updated; the bags are reset and the
        // cycle restarted after dismissal instead.
        if (layout_pick_result.getVisibility() == View.GONE) {
            if (points == 0) {
                iv_oops.setVisibility(View.VISIBLE);
            } else {
                resetItems();
                startCycle();
            }
        }

        // Enlarges and colours the count between the prefix and the "次" suffix.
        String text = String.format(getString(R.string.pick_chance), points);
        SpannableString spannableString = new SpannableString(text);
        // The span runs from index 3 up to, but not including, the character just before "次". If
        // "次" is missing, indexOf returns -1, the end falls before the start and setSpan throws,
        // so the formatted string must contain it.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 3, text.indexOf("次") - 1, 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), 3, text.indexOf("次") - 1, 0);
        tv_chance_num.setText(spannableString);
    }

    public static void resetItemsAfterHide(PickGameActivity activity) {
        activity.resetItems();
    }

    public static void startCycleAfterHide(PickGameActivity activity) {
        activity.startCycle();
    }

    public final void resetItems() {
        for (int i = 0; i < iv_items.size(); i++) {
            ImageView imageView = iv_items.get(i);
            // The picked bag is skipped, so it keeps its light image and stays unclickable while
            // its result shows.
            if (imageView.getId() != selectedId) {
                imageView.setImageResource(bagImages[i]);
                imageView.setClickable(true);
            }
        }
    }

    public final void startFlash() {
        // The initial delay of 0 lights the other bags at once; later ticks every 300 ms only
        // repeat this. observeOn moves each tick onto the scheduler from mainThread() before any
        // ImageView is changed.
        disposables.add(Observable.interval(0, 300, TimeUnit.MILLISECONDS)
                .observeOn(Injection.provideSchedulerProvider().mainThread())
                .subscribe(it -> flashInactiveItems(it)));
    }

    public final void showNoPrize() {
        iv_prize.setImageResource(R.drawable.new_year_no_prize);
        tv_prize_title.setVisibility(View.INVISIBLE);

        tv_prize_content.setText("再接再厲");
        tv_prize_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tv_prize_content.setTextColor(Color.WHITE);
    }

    public final void showPrize(PickGameResponse.Prize prize) {
        iv_prize.setImageResource(R.drawable.new_year_winning);

        tv_prize_title.setVisibility(View.VISIBLE);
        tv_prize_title.setText(String.format("恭喜獲得%s", prize.getPrize_name()));

        // For 50 points this gives "50金幣" with length 4, and the 0.7 span covers only index 3, the
        // last character.
        String text = String.format(Locale.TAIWAN, "%d金幣", prize.getPoints_metadata().getPoints());
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), text.length() - 1, text.length(), 0);

        tv_prize_content.setText(spannableString);
        tv_prize_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        tv_prize_content.setTextColor(Color.YELLOW);
    }

    public final void showResult(PickGameResponse response) {
        // Stops the flash; resetItems then restores the unpicked bags while the picked one stays
        // lit.
        disposables.clear();
        resetItems();

        // Made visible before updateChance, so that call only refreshes the count text and does
        // not restart the cycle behind the result.
        layout_pick_result.setVisibility(View.VISIBLE);

        chanceCount = response.getLottery_times();
        updateChance(chanceCount);

        // Only the first prize is shown; an empty list throws here.
        PickGameResponse.Prize prize = response.getPrizes().get(0);
        // A prize with exactly this name is treated as the no-win outcome.
        if ("銘謝惠顧".equals(prize.getPrize_name())) {
            showNoPrize();
        } else {
            showPrize(prize);
        }

        layout_prize.startAnimation(scale_in);
    }

    public final void startCycle() {
        if (chanceCount == 0) return;

        // Unlike startFlash, the first tick arrives after 300 ms, and tick 0 lights index 0.
        disposables.add(Observable.interval(300, TimeUnit.MILLISECONDS)
                .observeOn(Injection.provideSchedulerProvider().mainThread())
                .subscribe(t -> cycleHighlight(t)));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops whichever timer is running. Within this class, only updateChance, the scale_out
        // end listener and showError start a new cycle.
        disposables.clear();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
