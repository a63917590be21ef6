/*
 * A full-screen media picker dialog whose album popup is always present. onCreateView starts
 * loader 1 for the album list, builds the popup, then builds the grid, and onStart starts loader 0
 * for the media in bucket "-1". Choosing an album from the popup restarts loader 0 for that
 * bucket. Applying a pick, from the use button or the preview dialog, posts it to the
 * activity-scoped MediaViewModel, clears the selection and dismisses the dialog.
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

public class AlbumDialogFragment extends DialogFragment implements BaseQuickAdapter.OnItemChildClickListener, ImagePreviewFragment.OnApplyListener {

    /**
     * Filled from the arguments in onCreate and copied into each loader bundle; both stay 0
     * without arguments.
     */
    public int          filter = 0;
    public int          duration;
    public BucketAdapter     folderAdapter;
    public ListPopupWindow   albumPopup;
    public MediaStoreDataAdapter adapter;
    public MediaViewModel viewModel;

    @BindView(R.id.recycler_view) public RecyclerView recycler_view;
    @BindView(R.id.tv_selected_album) public TextView tv_selected_album;
    @BindView(R.id.tv_use) public TextView tv_use;
    public Unbinder unbinder;

    public static AlbumDialogFragment newInstance(int mediaType, int duration) {
        Bundle args = new Bundle();
        args.putInt("filter", mediaType);
        args.putInt("duration", duration);
        AlbumDialogFragment fragment = new AlbumDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the app theme draws the dialog without its default frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        if (getArguments() != null) {
            filter = getArguments().getInt("filter");
            duration = getArguments().getInt("duration");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_dialog_fragment, container, false);
        // Binding comes first, because the popup is anchored to tv_selected_album and the grid
        // uses recycler_view.
        unbinder = ButterKnife.bind(this, view);
        // The cursor callbacks started here write to folderAdapter and albumPopup, which
        // setupPopup creates on the next line.
        initCursorLoader();
        setupPopup();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bindings; a second unbind on the same binder throws.
        unbinder.unbind();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.cb_pick:
                // The use button is enabled only while the adapter reports a selected item.
                boolean hasMedia = this.adapter.getSelectedMedia() != null;
                tv_use.setEnabled(hasMedia);
                break;
            case R.id.iv_image:
                // The item comes from the adapter that raised the click, cast to MediaStoreData.
                MediaStoreData item = (MediaStoreData) adapter.getItem(position);
                showPreview(item);
                break;
        }
    }

    @OnClick(R.id.tv_use) public void onUse() {
        // Shares the apply path with the preview dialog, passing the adapter's current selection.
        onImageApply(adapter.getSelectedMedia());
    }

    @Override
    public void onImageApply(MediaStoreData data) {
        viewModel.setMediaEvent(data);
        clearSelection();
        // Dismissing after posting means one apply closes the picker.
        dismiss();
    }

    public LoaderManager.LoaderCallbacks<List<MediaStoreData>> mediaLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<MediaStoreData>>() {

        @NonNull
        @Override
        public Loader<List<MediaStoreData>> onCreateLoader(int id, @Nullable Bundle args) {
            // "-1" matches the bucket id initMediaLoader sends before any album is picked.
            String bucketId = args.getString("bucket_id", String.valueOf(-1));
            int media_type = args.getInt("filter", 0);
            // 31000 applies only when the bundle has no duration; every bundle built in this class
            // carries one.
            int duration = args.getInt("duration", 31000);
            return new MediaStoreDataLoader(requireContext(), bucketId, media_type, duration);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
            // An empty result only sets the empty view, attached to recycler_view, and its title;
            // replaceData runs only for a non-empty result.
            if (data.isEmpty()) {
                adapter.setEmptyView(R.layout.view_profile_gallery_empty, recycler_view);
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
    public void onStart() {
        super.onStart();
        // Runs on every start; initLoader reuses loader 0 once it exists, so its bundle matters
        // only on first creation and a previously chosen album keeps its results.
        initMediaLoader();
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
            // Height example with item height h: 3 albums give 3h, and 9 albums are capped at 6h.
            int listPreferredItemHeight = getResources().getDimensionPixelSize(R.dimen.album_item_height);
            // the popup shows at most six albums at once
            getPopupWindow(AlbumDialogFragment.this)
                    .setHeight(folderAdapter.getCount() > 6 ? 6 * listPreferredItemHeight : folderAdapter.getCount() * listPreferredItemHeight);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        }
    };

    private void onAlbumItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes the popup adapter's cursor rows.
        selectAlbum(position);
    }

    private void showAlbumPopup(View v) {
        albumPopup.show();
    }

    public final void showPreview(MediaStoreData item) {
        ImagePreviewFragment.newInstance(item).show(getChildFragmentManager(), ImagePreviewFragment.class.getSimpleName());
    }

    public void clearSelection() {
        adapter.clearSelectedMedia();
    }

    public static ListPopupWindow getPopupWindow(AlbumDialogFragment fragment) {
        return fragment.albumPopup;
    }

    /**
     * Runs only after loader 1 has delivered a cursor, since the position comes from a popup row.
     */
    public final void selectAlbum(int position) {
        tv_use.setEnabled(false);
        // The selection is cleared and the use button disabled before loading the new album, so no
        // pick from the previous album stays active.
        adapter.clearSelectedMedia();
        albumPopup.dismiss();

        Cursor cursor = folderAdapter.getCursor();
        cursor.moveToPosition(position);
        Bucket bucket = Bucket.valueOf(cursor);
        String displayName = bucket.getDisplayName();
        tv_selected_album.setText(displayName);

        loadBucketMedia(bucket);
    }

    /**
     * restartLoader makes the new bucket id take effect; initLoader would keep loader 0's earlier
     * arguments.
     */
    public final void loadBucketMedia(Bucket bucket) {
        Bundle args = new Bundle();
        args.putString("bucket_id", bucket.getId());
        args.putInt("filter", filter);
        args.putInt("duration", duration);
        LoaderManager.getInstance(this).restartLoader(0, args, mediaLoaderCallbacks);
    }

    public void initMediaLoader() {
        Bundle bundle = new Bundle();
        // "-1" is the bucket id used before any album is picked.
        bundle.putString("bucket_id", "-1");
        bundle.putInt("filter", filter);
        bundle.putInt("duration", duration);
        LoaderManager.getInstance(this).initLoader(0, bundle, mediaLoaderCallbacks);
    }

    public void initCursorLoader() {
        Bundle always = new Bundle();
        always.putInt("filter", filter);
        // The album-list loader needs only the filter.
        LoaderManager.getInstance(this).initLoader(1, always, cursorLoaderCallbacks);
    }

    public final void setupPopup() {
        // Created with no cursor; loader 1 fills it through swapCursor.
        folderAdapter = new BucketAdapter(getContext(), null, false);
        albumPopup = new ListPopupWindow(getContext());
        albumPopup.setAdapter(folderAdapter);
        albumPopup.setAnchorView(tv_selected_album);
        albumPopup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.overflow_width));
        albumPopup.setModal(true);
        albumPopup.setOnItemClickListener((parent, view, position, id) -> onAlbumItemClick(parent, view, position, id));
    }

    public void setupRecyclerView() {
        adapter = new MediaStoreDataAdapter();
        adapter.setOnItemChildClickListener(this);
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycler_view.addItemDecoration(new GridSpacingDecoration(getContext(), 3, 1, false));
        // Activity-scoped, so observers of the pick elsewhere in the activity share this view
        // model instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MediaViewModel.class);
        // Ties the adapter to recycler_view in addition to the setAdapter call above.
        adapter.bindToRecyclerView(recycler_view);
        // Tapping the album title opens the popup built in setupPopup.
        tv_selected_album.setOnClickListener(this::showAlbumPopup);
    }
}
