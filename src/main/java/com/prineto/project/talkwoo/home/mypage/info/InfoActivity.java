/*
 * Hosts one of several My Page sub-screens in a single container, chosen by an int extra that is
 * also the string resource id used as the toolbar title. onCreate sets up the toolbar with an up
 * arrow. It then reuses a fragment restored into contentFrame when its type matches the requested
 * page, creates a new one otherwise, and adds it only if it is not yet attached. The activity also
 * listens on a shared error event channel for its lifetime and shows each error as a short toast.
 */
package com.prineto.project.talkwoo.home.mypage.info;

import com.jeremyliao.liveeventbus.LiveEventBus;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.home.mypage.info.about.AboutFragment;
import com.prineto.project.talkwoo.home.mypage.info.benefit.BenefitFragment;
import com.prineto.project.talkwoo.home.mypage.info.invoice.InvoiceFragment;
import com.prineto.project.talkwoo.home.mypage.info.moresetting.DeleteAccountFragment;
import com.prineto.project.talkwoo.home.mypage.info.moresetting.MoreSettingFragment;
import com.prineto.project.talkwoo.home.mypage.info.relation.RelationFragment;
import com.prineto.project.talkwoo.home.mypage.info.store.StoreFragment;
import com.prineto.project.talkwoo.home.mypage.info.transaction.TransactionPagerFragment;

import app.common.FragmentHelper;

public class InfoActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    /**
     * Holds either the fragment restored into contentFrame or the one chosen in onCreate,
     * including by showRelationFragment.
     */
    public Fragment currentFragment;

    /**
     * Refers to this same activity and serves as the Toast context in showErrorToast.
     */
    public Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_activity);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final Intent intent = getIntent();
        // On recreation the fragment manager has already restored the earlier fragment, so it is
        // looked up instead of rebuilt. On a fresh start currentFragment stays null.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        }
        // The default of -1 matches no case, so a missing extra on a fresh start leaves no
        // fragment and no title.
        final int extra_info = intent.getIntExtra("extra_info", -1);
        switch (extra_info) {
            case R.string.mypage_store:
                // With first_show_vip true, the caller receives RESULT_OK when this activity
                // finishes, whatever happens in the store.
                if(getIntent().getBooleanExtra("first_show_vip", false)) setResult(Activity.RESULT_OK);
                // A restored fragment of the right type is kept so its state survives. Otherwise a
                // new instance replaces the reference.
                if (currentFragment == null || !(currentFragment instanceof StoreFragment))
                    currentFragment = StoreFragment.newInstance();
                break;
            case R.string.mypage_benefit_and_rate:
                if (currentFragment == null || !(currentFragment instanceof BenefitFragment))
                    currentFragment = BenefitFragment.newInstance();
                break;
            // The three relation pages share one fragment class, told apart by the title id passed
            // to it.
            case R.string.mypage_follows:
            case R.string.mypage_fans:
            case R.string.mypage_blocks:
                showRelationFragment(extra_info);
                break;
            case R.string.mypage_trading_record:
                if (currentFragment == null || !(currentFragment instanceof TransactionPagerFragment))
                    currentFragment = TransactionPagerFragment.newInstance();
                break;
            case R.string.invoice_page_title:
                // instanceof is false for null, so this shorter check behaves the same as the
                // null-or-type checks in the other cases.
                if (!(currentFragment instanceof InvoiceFragment))
                    currentFragment = InvoiceFragment.newInstance();
                break;
            case R.string.mypage_more_settings:
                if (currentFragment == null || !(currentFragment instanceof MoreSettingFragment))
                    currentFragment = MoreSettingFragment.newInstance();
                break;
            case R.string.mypage_delete_user_warning_info:
                if (!(currentFragment instanceof DeleteAccountFragment))
                    currentFragment = DeleteAccountFragment.newInstance();
                break;
            case R.string.mypage_about:
                if (currentFragment == null || !(currentFragment instanceof AboutFragment))
                    currentFragment = AboutFragment.newInstance();
                break;
        }

        if (currentFragment != null) {
            // extra_info is a string resource id, so setText(int) resolves it to the title text.
            toolbar_title.setText(extra_info);
            // A restored fragment is already attached, so the add is skipped to keep a second copy
            // out of contentFrame.
            if (!currentFragment.isAdded())
                FragmentHelper.addFragment(getSupportFragmentManager(), currentFragment, R.id.contentFrame);
        }

        observeErrorEvent();
    }

    public final void showRelationFragment(int title) {
        if (currentFragment == null || !(currentFragment instanceof RelationFragment))
            currentFragment = RelationFragment.newInstance(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back button, and returning true reports the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    public final void observeErrorEvent() {
        // Using this activity as lifecycle owner ties delivery to its lifecycle and drops the
        // observer when it is destroyed. Events arrive as Pairs.
        LiveEventBus.get("error_event", Pair.class).observe(this, this::showErrorToast);
    }

    private void showErrorToast(Pair errorPair) {
        // Only the second element of the pair is shown, through toString, and the first is
        // ignored.
        Toast.makeText(activity, errorPair.second.toString(), Toast.LENGTH_SHORT).show();
    }
}
