package com.prineto.project.talkwoo.gallery.editgallery;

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
import com.prineto.project.talkwoo.gallery.ImagePagerFragment;

import app.content.feed.MediaPagerAdapter;
import app.content.viewmodel.ContentViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's own contents, one per page, from the edit-profile gallery: the title of a content
 * can be changed and a content can be deleted.
 * <p>
 * Extras: "contents" (ArrayList of Content), "mediaType" ("image/jpeg" or "video/mp4"),
 * "position" (the page to start at). Result: RESULT_OK with "newTitleList", a HashMap from
 * position to new title, once a title has changed. A deletion is broadcast at once as
 * onDeletedImage or onDeletedVideo (by mediaType) with the deleted "position"; positions are
 * those of the list as the caller holds it after the earlier deletions, and the keys of
 * "newTitleList" follow them.
 */
public class EditGalleryActivity extends AppCompatActivity {

    public static final String ACTION_DELETED_IMAGE = "com.prineto.project.talkwoo.onDeletedImage";
    public static final String ACTION_DELETED_VIDEO = "com.prineto.project.talkwoo.onDeletedVideo";

    public Toolbar toolbar;
    public TextView toolbar_title;
    public ViewPager view_pager;
    public TextView tv_content_title;
    public TextView tv_action_edit_title;
    public TextView tv_action_delete;

    public List<Content> contents;
    public String mediaType;
    public MediaPagerAdapter adapter;
    public ContentViewModel viewModel;
    public HashMap<Integer, String> newTitleList = new HashMap<>();
    /**
     * The contents waiting for the server; found again by identity, since a deletion can shift
     * positions meanwhile.
     */
    public Content pendingTitleContent;
    public Content pendingDeleteContent;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_edit_activity);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        view_pager = findViewById(R.id.view_pager);
        tv_content_title = findViewById(R.id.tv_content_title);
        tv_action_edit_title = findViewById(R.id.tv_action_edit_title);
        tv_action_delete = findViewById(R.id.tv_action_delete);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        contents = (List<Content>) intent.getSerializableExtra("contents");
        mediaType = intent.getStringExtra("mediaType");
        if (contents == null || contents.isEmpty()) {
            finish();
            return;
        }
        int position = Math.max(0, Math.min(intent.getIntExtra("position", 0), contents.size() - 1));

        adapter = new MediaPagerAdapter(getSupportFragmentManager(), contents) {
            @Override
            public Fragment getItem(int position) {
                Content content = contents.get(position);
                // Own videos play in the edit page; any other type shows as an image.
                if (content.getType() != null && content.getType().startsWith("video")) {
                    return EditVideoPagerFragment.newInstance(content);
                }
                return ImagePagerFragment.newInstance(content);
            }

            @Override
            public long getItemId(int position) {
                // Pages are found again by content, not by index, once a deletion shifts them.
                String id = contents.get(position).getId();
                return id != null ? id.hashCode() : position;
            }
        };
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bindPage(position);
            }
        });
        view_pager.setCurrentItem(position, false);
        bindPage(position);

        tv_action_edit_title.setOnClickListener(v -> showEditTitleDialog());
        tv_action_delete.setOnClickListener(v -> confirmDelete());

        viewModel = new ViewModelProvider(this).get(ContentViewModel.class);
        viewModel.getTitle().observe(this, this::onTitleUpdated);
        viewModel.getCompleted().observe(this, unit -> onContentDeleted());
        viewModel.errorMessage.observe(this, this::showError);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public final void bindPage(int position) {
        Content content = contents.get(position);
        toolbar_title.setText(getString(R.string.gallery_page_indicator, position + 1, contents.size()));
        tv_content_title.setText(content.getTitle());
        tv_content_title.setVisibility(TextUtils.isEmpty(content.getTitle()) ? View.GONE : View.VISIBLE);
    }

    public final void showEditTitleDialog() {
        Content content = contents.get(view_pager.getCurrentItem());
        new MaterialDialog.Builder(this)
                .title(R.string.gallery_edit_title)
                .input(getString(R.string.gallery_edit_title_hint), content.getTitle(), false,
                        (dialog, input) -> updateTitle(content, input.toString().trim()))
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .show();
    }

    /**
     * An empty or unchanged title is not sent.
     */
    public final void updateTitle(Content content, String title) {
        if (TextUtils.isEmpty(title) || title.equals(content.getTitle())) {
            return;
        }
        pendingTitleContent = content;
        tv_action_edit_title.setEnabled(false);
        viewModel.updateTitle(content.getId(), title);
    }

    public final void onTitleUpdated(String title) {
        tv_action_edit_title.setEnabled(true);
        int position = contents.indexOf(pendingTitleContent);
        pendingTitleContent = null;
        if (position < 0) {
            return;
        }
        contents.get(position).setTitle(title);
        newTitleList.put(position, title);
        setTitleResult();
        bindPage(view_pager.getCurrentItem());
        Toast.makeText(this, R.string.gallery_title_updated, Toast.LENGTH_SHORT).show();
    }

    public final void confirmDelete() {
        Content content = contents.get(view_pager.getCurrentItem());
        int message = isVideo(content) ? R.string.gallery_delete_video_confirm : R.string.gallery_delete_image_confirm;
        new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> {
                    pendingDeleteContent = content;
                    tv_action_delete.setEnabled(false);
                    // fetchContent deletes the one content.
                    viewModel.fetchContent(content.getId());
                })
                .show();
    }

    public final void onContentDeleted() {
        tv_action_delete.setEnabled(true);
        Content content = pendingDeleteContent;
        int position = contents.indexOf(content);
        pendingDeleteContent = null;
        if (position < 0) {
            return;
        }
        contents.remove(position);
        shiftTitles(position);

        // The caller's grid drops the same row.
        Intent intent = new Intent(isVideo(content) ? ACTION_DELETED_VIDEO : ACTION_DELETED_IMAGE);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Toast.makeText(this, isVideo(content) ? R.string.video_delete_success : R.string.photo_delete_success,
                Toast.LENGTH_SHORT).show();

        adapter.notifyDataSetChanged();
        if (contents.isEmpty()) {
            finish();
            return;
        }
        bindPage(view_pager.getCurrentItem());
    }

    /**
     * The caller reads the keys as positions in its list, which has lost the row at position.
     */
    public final void shiftTitles(int position) {
        if (newTitleList.isEmpty()) {
            return;
        }
        HashMap<Integer, String> shifted = new HashMap<>();
        for (Map.Entry<Integer, String> entry : newTitleList.entrySet()) {
            int key = entry.getKey();
            if (key < position) {
                shifted.put(key, entry.getValue());
            } else if (key > position) {
                shifted.put(key - 1, entry.getValue());
            }
        }
        newTitleList = shifted;
        setTitleResult();
    }

    public final void setTitleResult() {
        Intent data = new Intent();
        data.putExtra("newTitleList", newTitleList);
        setResult(RESULT_OK, data);
    }

    /**
     * The caller listens for the action of its own mediaType; without one the content's type
     * decides.
     */
    public final boolean isVideo(Content content) {
        String type = mediaType != null ? mediaType : content.getType();
        return type != null && type.startsWith("video");
    }

    private void showError(String message) {
        tv_action_edit_title.setEnabled(true);
        tv_action_delete.setEnabled(true);
        pendingTitleContent = null;
        pendingDeleteContent = null;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
