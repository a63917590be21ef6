/*
 * Covers the photo and video gallery tabs of EditProfileActivity for a new female user. open()
 * builds the activity, selects a tab and waits for that grid to stop refreshing, and it stores
 * activity and host. insertFromCamera, photoFromCamera, send and submit all read those fields, so
 * open must run first and a later open replaces them. Adding a photo goes from the chooser to the
 * camera result, then the crop, then the add dialog and the upload; a video skips the crop, and
 * every result is handed back through the shadow activity. Other tests cover a failed upload,
 * retitling and deleting in EditGalleryActivity, the fifty-item limit, and which media rows the
 * album picker lists.
 */
package com.prineto.project.talkwoo.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.editprofile.addcontents.AddContentDialogFragment;
import com.prineto.project.talkwoo.gallery.editgallery.EditGalleryActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.network.HttpStack;

/** The own gallery in EditProfileActivity (from My page): adding (and a failed add), retitling and deleting contents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnGalleryTest {

    /**
     * Each test registers a new number: the first is "0966200001", then "0966200002", since the
     * backend's users outlast single tests.
     */
    private static int phones;
    private String[] woman;
    /**
     * activity and host are set by open() and point at the most recently opened editor.
     */
    private EditProfileActivity activity;
    private ShadowActivity host;

    @Before
    public void setUp() {
        Backend.freshProcess();
        woman = Backend.newUser(String.format("09662%05d", ++phones), "female", "小芸");
        Backend.logInApp(woman, "female");
        // With CAMERA already granted, choosing 相機 goes straight to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** EditProfileActivity on the photo (1) or video (2) tab; answers that tab's grid. */
    private EditProfileGalleryFragment open(int tab) {
        // Built without a user_id extra, the activity still finds the logged-in user, which the
        // wait below shows by a created gallery fragment.
        activity = Robolectric.buildActivity(EditProfileActivity.class).setup().visible().get();
        host = shadowOf(activity);
        EditProfileFragment edit = (EditProfileFragment) activity.fragment;
        Backend.await("the user", () -> edit.imageGalleryFragment != null);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        Fragment grid = tab == 1 ? edit.imageGalleryFragment : edit.videoGalleryFragment;
        // The grid's first load is over once its SwipeRefreshLayout stops refreshing, so row
        // counts read afterwards are the loaded ones.
        Backend.await("the grid", () -> grid.getView() != null && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                grid.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        return (EditProfileGalleryFragment) grid;
    }

    private static EditProfileGalleryAdapter rows(Fragment grid) {
        // The grid's RecyclerView adapter, cast so tests can read getContents and getItemCount.
        return (EditProfileGalleryAdapter) ((RecyclerView) grid.getView().findViewById(R.id.rv_gallery)).getAdapter();
    }

    /** tv_action_insert, then 相機 in the chooser. */
    private void insertFromCamera(Fragment grid) {
        grid.getView().findViewById(R.id.tv_action_insert).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the insert chooser is 相機; idling the looper lets the permission answer and the
        // camera start run.
        shadowOf(chooser.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the add dialog and sends it; waits for the new row. */
    private Content submit(Fragment grid, String title, String price) {
        send(grid, title, price);
        // The new upload becomes row 0, so the wait checks that row's title, not just that some
        // row exists.
        Backend.await("the new row", () -> rows(grid).getItemCount() > 0 && rows(grid).getContents().get(0) != null
                && title.equals(rows(grid).getContents().get(0).getTitle()));
        return rows(grid).getContents().get(0);
    }

    /** Fills in the add dialog and sends it. */
    private void send(Fragment grid, String title, String price) {
        // The add dialog is a child fragment tagged "addContent" and can appear after the crop or
        // recorder result is processed.
        Backend.await("the add dialog", () -> grid.getChildFragmentManager().findFragmentByTag("addContent") != null
                && grid.getChildFragmentManager().findFragmentByTag("addContent").getView() != null);
        AddContentDialogFragment add = (AddContentDialogFragment) grid.getChildFragmentManager().findFragmentByTag("addContent");
        // The price tiers show only after they load; until then circular_text cannot be checked.
        Backend.await("the price tiers", () -> add.layout_points_chooser.getVisibility() == View.VISIBLE);
        assertEquals(price, add.circular_text.getText().toString());   // a woman's first tier
        add.edit_content_title.setText(title);
        // Only the title is typed; the price stays at the preselected first tier checked above.
        add.getView().findViewById(R.id.btn_submit).performClick();
    }

    /** A photo from the camera (相機), cropped: the add dialog comes next. */
    private void photoFromCamera(Fragment grid) throws IOException {
        insertFromCamera(grid);
        Intent camera = host.getNextStartedActivityForResult().intent;
        // The camera is asked to write to the EXTRA_OUTPUT Uri, so the test writes its image there
        // and returns no data intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // A 60 × 40 JPEG is enough for the cropper to open and give back a result.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropIntent = host.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The crop result, taken from a really built CropImageActivity, is what opens the add
        // dialog.
        host.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    @Test
    public void aPhotoAndAVideoAreUploadedWithTitleAndPriceAndBecomeRows() throws IOException {
        EditProfileGalleryFragment photos = open(1);
        photoFromCamera(photos);
        // The first tier shown to a woman is "10", and the saved row must carry 10 points.
        Content photo = submit(photos, "海邊", "10");
        assertEquals("image/jpeg", photo.getType());
        assertEquals(10, photo.getPoints());

        // Opening the video tab builds a second editor; host and activity now point at it.
        EditProfileGalleryFragment videos = open(2);
        insertFromCamera(videos);
        Intent recorder = host.getNextStartedActivityForResult().intent;
        // On the video tab the camera choice starts ShortVideoActivity, not the system camera.
        assertEquals(com.prineto.project.talkwoo.shortvideo.ShortVideoActivity.class.getName(), recorder.getComponent().getClassName());
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // A short fixed byte array, written only so the clip's file exists; its size, length
            // and frame come from the shadow below.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        }
        // the device's decoder: the clip's size, length and middle frame
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The frame is registered at 1,500,000 µs, which is 1500 ms, half of the 3000 ms duration
        // set above.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1_500_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The recorder answers with the clip's Uri in EXTRA_URI; no crop step follows for videos.
        host.receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("EXTRA_URI", Uri.fromFile(clip)));
        Content video = submit(videos, "跳舞", "20");
        assertEquals("video/mp4", video.getType());

        // The server is asked for this user's videos, separately from the rows the app shows.
        JsonArray onServer = Backend.post(woman[0], "v1/content/getContents", "{\"user_id\":\"" + woman[1]
                + "\",\"content_type\":\"video/mp4\",\"use_type\":\"home_page\"}").getAsJsonArray("content_infos");
        // Only the one video is listed; the photo uploaded earlier is an image and is excluded by
        // content_type.
        assertEquals(1, onServer.size());
        assertEquals("跳舞", onServer.get(0).getAsJsonObject().get("content_title").getAsString());
        assertEquals(20, onServer.get(0).getAsJsonObject().get("content_points").getAsInt());
    }

    @Test
    public void aPhotoWhoseUploadFailsLeavesTheGridReadyForAnother() throws IOException {
        EditProfileGalleryFragment photos = open(1);
        // The upload service's current stack is kept so the finally block can restore it for the
        // retry and for later tests.
        HttpStack network = UploadServiceConfig.getHttpStack();
        AtomicBoolean tried = new AtomicBoolean();
        // Every upload request now throws at once, and the flag records that an attempt was made.
        UploadServiceConfig.setHttpStack(request -> {   // the connection drops
            tried.set(true);
            throw new IOException("沒有網路");
        });
        try {
            photoFromCamera(photos);
            send(photos, "海邊", "10");
            // The throwing stack must stay in place until the upload has actually tried, so the
            // wait comes before the restore.
            Backend.await("the try", tried::get);
        } finally {
            // Restoring in finally means a failed assertion above does not leave every later
            // upload broken.
            UploadServiceConfig.setHttpStack(network);
        }
        // After the failure no row is left and tv_action_insert is enabled again.
        Backend.await("the failure", () -> rows(photos).getItemCount() == 0
                && photos.getView().findViewById(R.id.tv_action_insert).isEnabled());
        assertTrue(photos.getView().findViewById(R.id.tv_action_edit).isEnabled());
        // With no rows the empty-state layout shows again.
        assertEquals(View.VISIBLE, photos.getView().findViewById(R.id.layout_no_data).getVisibility());

        // The same steps succeed with the restored stack, and exactly one row results, not a
        // leftover from the failed try.
        photoFromCamera(photos);
        submit(photos, "海邊", "10");
        assertEquals(1, rows(photos).getItemCount());
    }

    @Test
    public void editGalleryRetitlesAndDeletesAndTheGridFollows() {
        // Two photos are added on the server before the grid opens; "新的" is added second.
        Backend.addContent(woman[0], "image/jpeg", "舊的", 0);
        Backend.addContent(woman[0], "image/jpeg", "新的", 10);
        EditProfileGalleryFragment photos = open(1);
        RecyclerView grid = photos.getView().findViewById(R.id.rv_gallery);
        // tapInside needs laid-out rows, so the wait asks for both children and a nonzero height.
        Backend.await("the rows", () -> grid.getChildCount() == 2 && grid.getChildAt(0).getHeight() > 0);
        View row = grid.getChildAt(0);
        Backend.tapInside(grid, row);
        Intent started = host.getNextStartedActivityForResult().intent;
        // The tapped first row is passed as position 0, and the viewer opens on "新的", so the
        // newest row is listed first.
        assertEquals(0, started.getIntExtra("position", -1));
        EditGalleryActivity edit = Robolectric.buildActivity(EditGalleryActivity.class, started).setup().visible().get();
        assertEquals("新的", edit.tv_content_title.getText().toString());

        edit.tv_action_edit_title.performClick();
        MaterialDialog title = (MaterialDialog) ShadowDialog.getLatestDialog();
        title.getInputEditText().setText("夏天");
        // Confirming the dialog sends the new title; the label changes only once that request has
        // returned.
        title.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the new title", () -> "夏天".equals(edit.tv_content_title.getText().toString()));
        // Row 0 on the server carries the new title too, not only the label.
        assertEquals("夏天", serverTitles().get(0).getAsJsonObject().get("content_title").getAsString());

        // Page 1 is the older photo, "舊的", which is the one deleted.
        edit.view_pager.setCurrentItem(1, false);
        edit.tv_action_delete.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The grid drops to one row before any result is handed back, so the deletion reaches the
        // grid directly.
        Backend.await("the deletion", () -> rows(photos).getItemCount() == 1);
        assertEquals(1, serverTitles().size());
        // Handing back the viewer's result must keep the retitled row's new title, "夏天".
        host.receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("夏天", rows(photos).getContents().get(0).getTitle());
    }

    @Test
    public void fiftyItemsStopTheAdding() {
        // Fifty photos are added on the server before the grid opens, so the insert below hits the
        // limit.
        for (int i = 0; i < 50; i++) {
            Backend.addContent(woman[0], "image/jpeg", "第" + i + "張", 0);
        }
        EditProfileGalleryFragment photos = open(1);
        Backend.await("the rows", () -> rows(photos).getItemCount() == 50);
        photos.getView().findViewById(R.id.tv_action_insert).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife takes clicks again after a frame
        Dialog shown = ShadowDialog.getLatestDialog();
        // At the limit the insert shows a MaterialDialog with the limit message, not the chooser
        // dialog.
        assertTrue(shown instanceof MaterialDialog);   // no chooser
        assertEquals("相片數量已達上限，最多只能上傳 50 個。", ((MaterialDialog) shown).getContentView().getText().toString());
    }

    @Test
    public void thePickersAlbumsKeepToTheSizeAndLengthLimits() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The provider is registered under the "media" authority, so the picker's media queries
        // are answered from its table.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // One MiB is 1024 × 1024 = 1,048,576 bytes; the sizes below are multiples of it.
        long mib = 1024 * 1024;
        media.add(1, 3, "video/mp4", 5 * mib, 10_999, 7, "相機");     // shown
        media.add(2, 3, "video/mp4", 5 * mib, 11_000, 7, "相機");     // 11 s: too long
        media.add(3, 3, "video/mp4", 100 * mib, 5_000, 7, "相機");    // 100 MiB: too big
        media.add(4, 3, "video/3gpp", mib, 5_000, 7, "相機");         // not MP4
        media.add(5, 1, "image/jpeg", 20 * mib - 1, 0, 8, "下載");    // shown
        media.add(6, 1, "image/jpeg", 20 * mib, 0, 8, "下載");        // 20 MiB: too big
        media.add(7, 1, "image/png", mib, 0, 8, "下載");              // not JPEG
        media.add(8, 1, "image/jpeg", 0, 0, 8, "下載");               // empty

        // Of the videos only row 1 passes, and of the photos only row 5: its size is one byte
        // under 20 MiB, while the row of exactly 20 MiB is excluded. Each list is then followed by
        // the name and count of every bucket the folder cursor returns: 全部 1 and one real bucket
        // with 1.
        assertEquals("[1] 全部 1 相機 1", album(open(2)));
        assertEquals("[5] 全部 1 下載 1", album(open(1)));
    }

    /** 相簿 in the chooser; answers the album's items and its bucket list with their counts. */
    private String album(Fragment grid) {
        grid.getView().findViewById(R.id.tv_action_insert).performClick();
        // Item 1 of the chooser is 相簿, which adds AlbumDialogFragment as a child of the grid.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Backend.await("the album", () -> grid.getChildFragmentManager().findFragmentByTag("AlbumDialogFragment") != null);
        com.prineto.project.talkwoo.imagepicker.AlbumDialogFragment album = (com.prineto.project.talkwoo.imagepicker.AlbumDialogFragment)
                grid.getChildFragmentManager().findFragmentByTag("AlbumDialogFragment");
        // Items and buckets load separately, so the wait needs a non-empty item list and a folder
        // cursor.
        Backend.await("the loaders", () -> album.adapter != null && !album.adapter.getData().isEmpty()
                && album.folderAdapter.getCursor() != null);
        StringBuilder out = new StringBuilder("[");
        for (com.prineto.project.talkwoo.bean.MediaStoreData item : album.adapter.getData()) {
            // Ids are joined with commas, with no comma before the first, giving for example
            // "[1]".
            out.append(out.length() > 1 ? "," : "").append(item.rowId);
        }
        out.append("]");
        android.database.Cursor buckets = album.folderAdapter.getCursor();
        for (buckets.moveToFirst(); !buckets.isAfterLast(); buckets.moveToNext()) {
            // Columns 2 and 4 of each bucket row are appended, which in the expected strings are
            // the bucket's name and count.
            out.append(' ').append(buckets.getString(2)).append(' ').append(buckets.getString(4));
        }
        // Idling the looper lets pending work on the main thread run before the next open.
        shadowOf(Looper.getMainLooper()).idle();
        return out.toString();
    }

    /** The device's MediaStore: its files table in SQLite, queried as the provider would be. */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        /**
         * One in-memory table holds both images and videos, kept apart by media_type.
         */
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which exists only while this provider
            // instance lives.
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type INTEGER, mime_type TEXT, _size INTEGER,"
                    + " duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER)");
            return true;
        }

        void add(long id, int mediaType, String mimeType, long size, long duration, int bucketId, String bucket) {
            // datetaken and date_modified are both set to the id, so sorting by either date
            // follows the id order.
            db.execSQL("INSERT INTO files VALUES (?,?,?,?,?,?,?,?,?)",
                    new Object[] {id, mediaType, mimeType, size, duration, bucketId, bucket, id, id});
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();   // /external/images/media, /external/video/media or /external/file
            // The Uri path picks the type: 1 for images, 3 for videos, and "1", which matches
            // every row, for any other path.
            String only = path.contains("/images/") ? "media_type = 1" : path.contains("/video/") ? "media_type = 3" : "1";
            // The caller's selection is put in parentheses after AND, so an OR inside it cannot
            // get past the type filter.
            return db.query("files", projection, only + (selection == null ? "" : " AND (" + selection + ")"), args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns rows; getType, insert, delete and update return null or zero and
            // leave the table unchanged.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private JsonArray serverTitles() {
        // The server's image contents for this user, in the order row 0 is compared with the
        // retitled photo above.
        return Backend.post(woman[0], "v1/content/getContents", "{\"user_id\":\"" + woman[1]
                + "\",\"content_type\":\"image/jpeg\",\"use_type\":\"home_page\"}").getAsJsonArray("content_infos");
    }
}
