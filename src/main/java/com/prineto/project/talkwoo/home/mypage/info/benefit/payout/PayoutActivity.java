/*
 * Hosts one payout screen chosen by the integer extra "extra_info": 102 shows
 * PayoutAccountFragment and 103 shows TransactionFragment filtered by "payout_cost", each under
 * its own toolbar title. onCreate binds the toolbar through ButterKnife and places the fragment
 * into R.id.contentFrame, and onDestroy releases the bindings. A touch outside a focused EditText
 * hides the soft keyboard. The toolbar up arrow is routed through onBackPressed so that fragment
 * back handlers run.
 */
package com.prineto.project.talkwoo.home.mypage.info.benefit.payout;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.home.mypage.info.benefit.payout.account.PayoutAccountFragment;
import com.prineto.project.talkwoo.home.mypage.info.transaction.TransactionFragment;
import app.common.FragmentHelper;

public class PayoutActivity extends AppCompatActivity {
    public Unbinder unbinder;
    public Fragment currentFragment;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before the touch reaches any child view, so the keyboard check sees every gesture;
        // the event is passed on unchanged afterwards.
        View v = getCurrentFocus();

        // Hide the soft keyboard when the user touches outside the focused EditText.
        if (v != null
                && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText
                && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with getLeft and getRight. Example: left 20, on-screen x 120 and rawX
            // 100 give x = 0, which is left of 20, so the keyboard hides.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft()
                    || x > v.getRight()
                    || y < v.getTop()
                    || y > v.getBottom()) {
                InputMethodManager imm =
                        (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        this.getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payout_activity);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        String title = "";
        // A missing extra yields -1, which matches no case, so no fragment is added and the title
        // is never set.
        int extraInfo = getIntent().getIntExtra("extra_info", -1);
        switch (extraInfo) {
            case 102:
                title = "提領帳戶";
                if (currentFragment == null || !(currentFragment instanceof PayoutAccountFragment)) {
                    currentFragment = PayoutAccountFragment.newInstance();
                }
                break;

            case 103:
                title = "提領紀錄";
                if (currentFragment == null || !(currentFragment instanceof TransactionFragment)) {
                    currentFragment = TransactionFragment.newInstance("payout_cost");
                }
                break;

            default:
                break;
        }
        if (currentFragment != null) {
            toolbar_title.setText(title);
            // On recreation the fragment manager has already restored the fragment, so it is
            // looked up in contentFrame rather than added a second time.
            if (savedInstanceState == null) {
                FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), currentFragment, R.id.contentFrame);
            } else {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes through onBackPressed so the back dispatcher, including PayoutAccountFragment's
        // callback, decides whether the screen closes.
        onBackPressed();
        return true;
    }
}
