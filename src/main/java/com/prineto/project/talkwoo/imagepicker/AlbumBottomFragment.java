/*
 * A full-screen media picker dialog that shows MediaStore items in a three-column grid. Loader 0
 * fills the grid, using a bucket id plus the media-type filter and duration taken from the
 * arguments. In multi-select mode it also shows both toolbars and an album popup fed by loader 1,
 * and choosing an album restarts loader 0 for that bucket. A picked item, whether from the use
 * button or the preview dialog, is posted to the activity-scoped MediaViewModel and the selection
 * is cleared. multiSelect must be set before the view is created, because setupViews reads it
 * once.
 */
package com.prineto.project.talkwoo.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Bucket;
import com.prineto.project.talkwoo.bean.MediaStoreData;

import app.gallery.BucketAdapter;
import app.gallery.MediaStoreBucketLoader;
import app.gallery.ImagePreviewFragment;
import app.ui.decor.GridSpacingDecoration;
import app.media.ui.MediaViewModel;

import java.util.List;

public class AlbumBottomFragment extends DialogFragment implements BaseQuickAdapter.OnItemChildClickListener, ImagePreviewFragment.OnApplyListener {

    /**
     * filter and duration are read from the arguments in onCreate and copied into every loader
     * bundle; both stay 0 when no arguments were set.
     */
    public int          filter = 0;
    public int          duration;
    /**
     * Not carried in the arguments: only setMultiSelect changes it, and it starts false.
     */
    public boolean      multiSelect;
    public BucketAdapter     folderAdapter;
    public ListPopupWindow   albumPopup;
    public MediaStoreDataAdapter adapter;
    public MediaViewModel viewModel;

    @BindView(R.id.recycler_view) public RecyclerView recycler_view;
    @BindView(R.id.tv_selected_album) public TextView tv_selected_album;
    @BindView(R.id.tv_use) public TextView tv_use;
    @BindView(R.id.toolbar) public View toolbar;
    @BindView(R.id.bottom_toolbar) public View bottom_toolbar;
    public Unbinder unbinder;

    /**
     * mediaType is stored under "filter", the same key onCreate and the loader bundles use.
     */
    public static AlbumBottomFragment newInstance(int mediaType, int duration) {
        Bundle args = new Bundle();
        args.putInt("filter", mediaType);
        args.putInt("duration", duration);
        AlbumBottomFragment fragment = new AlbumBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the app theme draws the dialog without the default dialog frame,
        // filling the window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        if (getArguments() != null) {
            filter = getArguments().getInt("filter");
            duration = getArguments().getInt("duration");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_bottom_fragment, container, false);
        // Binding has to come before setupViews, which uses the bound recycler view, toolbars and
        // album title.
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view bindings; each binder can be unbound only once, and a second call
        // throws.
        unbinder.unbind();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.cb_pick:
                boolean hasMedia = this.adapter.getSelectedMedia() != null;
                // In multi-select mode the selection enables or disables the use button; otherwise
                // the same flag is handed to the view model's loading state.
                if (multiSelect) {
                    tv_use.setEnabled(hasMedia);
                } else
                    viewModel.setLoading(hasMedia);
                break;
            case R.id.iv_image:
                // Reads the item from the adapter that raised the click and casts it to
                // MediaStoreData.
                MediaStoreData item = (MediaStoreData) adapter.getItem(position);
                showPreview(item);
                break;
        }
    }

    @OnClick(R.id.tv_use) public void onUse() {
        // Goes through the same path as an apply from the preview dialog, passing whatever the
        // adapter reports as selected.
        onImageApply(adapter.getSelectedMedia());
    }

    @Override
    public void onImageApply(MediaStoreData data) {
        // The view model is scoped to the activity, so observers there receive the pick; this
        // fragment stays open afterwards.
        viewModel.setMediaEvent(data);
        clearSelection();
    }

    public LoaderManager.LoaderCallbacks<List<MediaStoreData>> mediaLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<MediaStoreData>>() {
        @NonNull
        @Override
        public Loader<List<MediaStoreData>> onCreateLoader(int id, @Nullable Bundle args) {
            // "-1" is the same bucket id onResume sends before any album is picked.
            String bucketId = args.getString("bucket_id", String.valueOf(-1));
            int media_type = args.getInt("filter", 0);
            // 31000 applies only when the bundle lacks a duration; every bundle built in this
            // class includes one, so the fragment's duration field is used, even when it is 0.
            int duration = args.getInt("duration", 31000);
            return new MediaStoreDataLoader(requireContext(), bucketId, media_type, duration);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
            // An empty result shows the empty view with the picker title. Every result replaces
            // the grid data.
            if (data.isEmpty()) {
                adapter.replaceData(data);
                // The empty view goes into the recycler view's parent, and its title is set after
                // the layout is attached so that the lookup finds the inflated view.
                adapter.setEmptyView(R.layout.view_profile_gallery_empty, (ViewGroup) recycler_view.getParent());
                View emptyView = adapter.getEmptyView();
                TextView tv_empty_title = emptyView.findViewById(R.id.tv_empty_title);
                tv_empty_title.setText(R.string.picker_empty_title);
            } else adapter.replaceData(data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<MediaStoreData>> loader) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("bucket_id", "-1");
        bundle.putInt("filter", filter);
        bundle.putInt("duration", duration);
        // initLoader reuses an existing loader 0 and ignores this bundle, so in multi-select mode
        // a previously chosen album keeps its results on resume; restartLoader reloads with bucket
        // "-1" on every resume.
        if (multiSelect) getLoaderManager().initLoader(0, bundle, mediaLoaderCallbacks);
        else getLoaderManager().restartLoader(0, bundle, mediaLoaderCallbacks);
    }

    public final void setupViews() {
        adapter = new MediaStoreDataAdapter();
        adapter.setOnItemChildClickListener(this);

        // The span count given to GridSpacingDecoration, 3, must match the layout manager's column
        // count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recycler_view.setLayoutManager(gridLayoutManager);
        recycler_view.addItemDecoration(new GridSpacingDecoration(getContext(), 3, 1, false));
        recycler_view.setAdapter(adapter);

        // Scoped to the activity, so every fragment in that activity gets the same MediaViewModel
        // instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MediaViewModel.class);

        if (multiSelect) {
            toolbar.setVisibility(View.VISIBLE);
            bottom_toolbar.setVisibility(View.VISIBLE);
            // The popup, its adapter and loader 1 exist only in this mode; albumPopup and
            // folderAdapter stay null otherwise, so onAlbumSelected and the cursor callbacks run
            // only when this branch has run.
            albumPopup = new ListPopupWindow(getContext());
            // Starts with no cursor; loader 1 supplies it later through swapCursor.
            folderAdapter = new BucketAdapter(getContext(), null, false);
            albumPopup.setAdapter(folderAdapter);
            albumPopup.setAnchorView(tv_selected_album);
            albumPopup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.overflow_width));
            albumPopup.setModal(true);
            albumPopup.setOnItemClickListener((parent, view, position, id) -> onAlbumSelected(parent, view, position, id));
            tv_selected_album.setOnClickListener(this::showAlbumPopup);
            // The bucket loader receives only the filter.
            Bundle always = new Bundle();
            always.putInt("filter", filter);
            getLoaderManager().initLoader(1, always, cursorLoaderCallbacks);
        }
    }

    /**
     * Disables the use button and clears the selection before switching, so no item from the
     * previous album stays selected.
     */
    private void onAlbumSelected(AdapterView parent, View view, int position, long id) {
        tv_use.setEnabled(false);
        adapter.clearSelectedMedia();
        albumPopup.dismiss();
        Cursor cursor = folderAdapter.getCursor();
        // Moves the popup adapter's cursor to the clicked row; Bucket.valueOf reads the row the
        // cursor is currently on.
        cursor.moveToPosition(position);
        Bucket bucket = Bucket.valueOf(cursor);
        String displayName = bucket.getDisplayName();
        tv_selected_album.setText(displayName);

        Bundle args = new Bundle();
        args.putString("bucket_id", bucket.getId());
        args.putInt("filter", filter);
        args.putInt("duration", duration);
        // restartLoader is used so the new bucket id takes effect, because initLoader would keep
        // loader 0 with its old arguments.
        getLoaderManager().restartLoader(0, args, mediaLoaderCallbacks);
    }

    public LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return MediaStoreBucketLoader.createLoader(getContext(), args.getInt("filter", 0));
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            folderAdapter.swapCursor(data);
            // Height example with item height h: 4 albums give 4h, 10 albums are capped at 6h, and
            // 0 albums give a height of 0.
            int listPreferredItemHeight = getResources().getDimensionPixelSize(R.dimen.album_item_height);
            // the popup shows at most six albums at once
            getPopupWindow(AlbumBottomFragment.this)
                    .setHeight(folderAdapter.getCount() > 6 ? 6 * listPreferredItemHeight : folderAdapter.getCount() * listPreferredItemHeight);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        }
    };

    private void showAlbumPopup(View v) {
        albumPopup.show();
    }

    public final void showPreview(MediaStoreData item) {
        ImagePreviewFragment.newInstance(item).show(getChildFragmentManager(), ImagePreviewFragment.class.getSimpleName());
    }

    public void clearSelection() {
        adapter.clearSelectedMedia();
    }

    public MediaStoreData getSelectedMedia() {
        return adapter.getSelectedMedia();
    }

    /**
     * Returns the popup, which is null unless setupViews ran in multi-select mode.
     */
    public static ListPopupWindow getPopupWindow(AlbumBottomFragment fragment) {
        return fragment.albumPopup;
    }

    /**
     * Must be called before onCreateView; setupViews reads it when building views and onResume
     * reads it when choosing the loader call.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
