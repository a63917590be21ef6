package com.prineto.project.talkwoo.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;

import app.common.PrefsHelper;
import app.content.feed.ContentFeedViewModel;
import app.content.feed.MediaPagerAdapter;

import java.util.List;

/**
 * Another user's contents, one per page, from a tapped profile gallery tile. A locked content can
 * be unlocked with points here; the unlock is broadcast as onUnlockContent ("content") so the
 * profile grid shows it unlocked too.
 * <p>
 * Extras: "contents" (ArrayList of Content), "position" (the page to start at), "user_id" (the
 * contents' owner), "host_fragment_name" (the simple name of the starting fragment). No result.
 */
public class GalleryActivity extends AppCompatActivity {

    public static final String ACTION_UNLOCK_CONTENT = "com.prineto.project.talkwoo.onUnlockContent";

    public Toolbar toolbar;
    public TextView toolbar_title;
    public ViewPager view_pager;
    public TextView tv_content_title;
    public TextView btn_unlock;

    public String userId;
    public String hostFragmentName;
    public List<Content> contents;
    public MediaPagerAdapter adapter;
    public ContentFeedViewModel viewModel;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        view_pager = findViewById(R.id.view_pager);
        tv_content_title = findViewById(R.id.tv_content_title);
        btn_unlock = findViewById(R.id.btn_unlock);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Only toolbar_title shows text.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        hostFragmentName = intent.getStringExtra("host_fragment_name");
        contents = (List<Content>) intent.getSerializableExtra("contents");
        // Nothing to show: back to the caller at once.
        if (contents == null || contents.isEmpty()) {
            finish();
            return;
        }
        int position = Math.max(0, Math.min(intent.getIntExtra("position", 0), contents.size() - 1));

        adapter = new MediaPagerAdapter(getSupportFragmentManager(), contents);
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bindPage(position);
            }
        });
        view_pager.setCurrentItem(position, false);
        bindPage(position);

        btn_unlock.setOnClickListener(v -> confirmUnlock());

        viewModel = new ViewModelProvider(this).get(ContentFeedViewModel.class);
        viewModel.getPointsEvent().observe(this, pair -> onContentUnlocked(pair.getFirst(), pair.getSecond()));
        viewModel.sessionExpired.observe(this, v -> showQuickBilling());
        viewModel.errorMessage.observe(this, this::showToast);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Page number in the toolbar, the content's title below the pager, and the unlock button for a
     * locked content of another user.
     */
    public final void bindPage(int position) {
        Content content = contents.get(position);
        toolbar_title.setText(getString(R.string.gallery_page_indicator, position + 1, contents.size()));

        tv_content_title.setText(content.getTitle());
        tv_content_title.setVisibility(TextUtils.isEmpty(content.getTitle()) ? View.GONE : View.VISIBLE);

        if (content.isLocked() && !isMyContent()) {
            btn_unlock.setText(getString(R.string.gallery_unlock_button, content.getPoints()));
            btn_unlock.setVisibility(View.VISIBLE);
        } else {
            btn_unlock.setVisibility(View.GONE);
        }
    }

    public final boolean isMyContent() {
        String myUserId = (String) PrefsHelper.get(this, "user_id", "");
        return userId != null && userId.equals(myUserId);
    }

    public final void confirmUnlock() {
        int position = view_pager.getCurrentItem();
        Content content = contents.get(position);
        if (!content.isLocked()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .content(R.string.gallery_unlock_confirm, content.getPoints())
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> {
                    // Kept off until the answer, so one tap spends once.
                    btn_unlock.setEnabled(false);
                    viewModel.unlockContent(position, content);
                })
                .show();
    }

    /**
     * The view model has already unlocked content (the instance in contents). Its page is shown
     * again unblurred and the profile grid is told.
     */
    public final void onContentUnlocked(int position, Content content) {
        btn_unlock.setEnabled(true);
        refreshPage(position, content);
        if (position == view_pager.getCurrentItem()) {
            bindPage(position);
        }
        Toast.makeText(this, R.string.gallery_unlock_success, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(ACTION_UNLOCK_CONTENT);
        intent.putExtra("content", content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Only a page the adapter has made can be told; any other is made later from the unlocked
     * content.
     */
    public final void refreshPage(int position, Content content) {
        if (adapter.fragments.get(position) == null) {
            return;
        }
        Fragment fragment = adapter.getFragment(position);
        if (fragment instanceof ImagePagerFragment) {
            ((ImagePagerFragment) fragment).updateContent(content);
        } else if (fragment instanceof VideoPagerFragment) {
            ((VideoPagerFragment) fragment).updateContent(content);
        }
    }

    /**
     * Error 1002: not enough points.
     */
    public final void showQuickBilling() {
        btn_unlock.setEnabled(true);
        QuickBillingFragment.newInstance("in_app_purchase_content")
                .show(getSupportFragmentManager(), QuickBillingFragment.class.getSimpleName());
    }

    private void showToast(String message) {
        btn_unlock.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
