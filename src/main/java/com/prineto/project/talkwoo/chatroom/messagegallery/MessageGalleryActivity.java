package com.prineto.project.talkwoo.chatroom.messagegallery;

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
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.gallery.ImagePagerFragment;
import com.prineto.project.talkwoo.gallery.VideoPagerFragment;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;

import org.parceler.Parcels;

import app.common.PrefsHelper;
import app.content.feed.MediaPagerAdapter;
import app.viewmodel.userpoints.UserPointsViewModel;

import java.util.ArrayList;

/**
 * The image or video of one chat message, full screen, from a tapped message row. A locked media
 * of the peer can be unlocked with points here.
 * <p>
 * Extras: "content" (Parcels-wrapped Content), "messageId", "userId" (the sender) and "position"
 * (the row in the chat). Result: RESULT_OK with the same "position" once the message is unlocked.
 */
public class MessageGalleryActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView toolbar_title;
    public ViewPager view_pager;
    public TextView tv_content_title;
    public TextView btn_unlock;

    public String messageId;
    public String userId;
    public int position;
    public Content content;
    public MediaPagerAdapter adapter;
    public UserPointsViewModel viewModel;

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
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        messageId = intent.getStringExtra("messageId");
        userId = intent.getStringExtra("userId");
        position = intent.getIntExtra("position", -1);
        content = Parcels.unwrap(intent.getParcelableExtra("content"));
        if (content == null) {
            finish();
            return;
        }
        // The sender sees their own media unblurred, as their chat row does. content is this
        // screen's own copy.
        if (isMyMessage()) {
            content.unlock();
        }

        ArrayList<Content> contents = new ArrayList<>();
        contents.add(content);
        adapter = new MediaPagerAdapter(getSupportFragmentManager(), contents) {
            @Override
            public Fragment getItem(int position) {
                Content content = contents.get(position);
                // Chat media types are not fixed to jpeg and mp4.
                if (content.getType() != null && content.getType().startsWith("video")) {
                    return VideoPagerFragment.newInstance(content);
                }
                return ImagePagerFragment.newInstance(content);
            }
        };
        view_pager.setAdapter(adapter);
        bindContent();

        btn_unlock.setOnClickListener(v -> confirmUnlock());

        viewModel = new ViewModelProvider(this).get(UserPointsViewModel.class);
        viewModel.getUserLiveData().observe(this, user -> toolbar_title.setText(user.nickname));
        viewModel.getPointsLiveData().observe(this, points -> onMessageUnlocked());
        viewModel.sessionExpired.observe(this, v -> showQuickBilling());
        viewModel.errorMessage.observe(this, this::showToast);
        // The sender's name goes in the toolbar.
        if (userId != null) {
            viewModel.loadUser(userId);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public final boolean isMyMessage() {
        String myUserId = (String) PrefsHelper.get(this, "user_id", "");
        return userId != null && userId.equals(myUserId);
    }

    public final void bindContent() {
        tv_content_title.setText(content.getTitle());
        tv_content_title.setVisibility(TextUtils.isEmpty(content.getTitle()) ? View.GONE : View.VISIBLE);

        // A message without an id (not sent yet) can't be unlocked.
        if (content.isLocked() && messageId != null) {
            btn_unlock.setText(getString(R.string.gallery_unlock_button, content.getPoints()));
            btn_unlock.setVisibility(View.VISIBLE);
        } else {
            btn_unlock.setVisibility(View.GONE);
        }
    }

    public final void confirmUnlock() {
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
                    viewModel.sendPointsMessage(messageId, content.getPoints());
                })
                .show();
    }

    /**
     * The page is shown again unblurred, and the chat gets the row's position back to unlock it
     * there too.
     */
    public final void onMessageUnlocked() {
        btn_unlock.setEnabled(true);
        content.unlock();
        bindContent();

        if (adapter.fragments.get(0) != null) {
            Fragment fragment = adapter.getFragment(0);
            if (fragment instanceof ImagePagerFragment) {
                ((ImagePagerFragment) fragment).updateContent(content);
            } else if (fragment instanceof VideoPagerFragment) {
                ((VideoPagerFragment) fragment).updateContent(content);
            }
        }

        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        Toast.makeText(this, R.string.gallery_unlock_success, Toast.LENGTH_SHORT).show();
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
