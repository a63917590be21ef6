/*
 * Drives the profile editor screen. A fragment-scoped UserViewModel supplies the user, loading
 * state, errors and update events. bindUser builds an info tab and two gallery tabs, and the tab
 * listener swaps them into the content frame. An avatar change runs from a camera or album choice,
 * through a permission request, capture or pick, then cropping, to onActivityResult. That method
 * sends an encoded full image and a 500x500 thumbnail to the view model. The mic icon leads, after
 * a points check and microphone permission, to a recording dialog whose file returns via
 * onRecorded. Views are bound in onCreateView and released in onDestroyView.
 */
package com.prineto.project.talkwoo.editprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.util.LogUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import app.di.ImageLoader;
import app.common.DateFormatter;
import app.common.FragmentHelper;
import app.common.MediaFileUtil;
import app.session.dialog.PermissionDialogs;
import app.ui.common.CropImageHelper;
import app.glide.blur.BlurTransformation;
import app.util.UserViewModel;

import java.io.File;
import java.util.Map;

import kotlin.Unit;

public class EditProfileFragment extends Fragment
        implements RecordAudioDialogFragment.RecordCallback,
        TabLayout.OnTabSelectedListener {

    /**
     * Null until bindUser first runs. onTabSelected checks each tab's fragment for null before
     * swapping it in.
     */
    public EditProfileInfoFragment infoFragment;
    public Fragment imageGalleryFragment;
    public Fragment videoGalleryFragment;
    public Unbinder unbinder;
    /**
     * Shared by the capture, pick and crop steps. openCamera sets it to the file the camera writes
     * to, and onPickPhotoResult sets it to the chosen image. handlePhoto reads it.
     */
    public Uri photoUri;
    public ProgressDialog progressDialog;
    public User user;
    public UserViewModel viewModel;
    /**
     * Each launcher is registered while the fields are initialised, before the fragment is
     * created, because the activity result API rejects later registration.
     */
    public ActivityResultLauncher recordAudioPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> onRecordAudioPermissionResult(permissions)
    );

    public ActivityResultLauncher readStoragePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> onReadStoragePermissionResult(permissions)
    );
    public ActivityResultLauncher pickPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPickPhotoResult(result)
    );
    public ActivityResultLauncher cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> onCameraPermissionResult(permissions)
    );
    public ActivityResultLauncher capturePhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onCaptureResult(result)
    );

    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.btn_update)
    public Button btn_update;
    @BindColor(R.color.transparent_white_percent_50)
    public int transparent_white_percent_50;
    @BindDrawable(R.drawable.ic_navigate_before_24dp)
    public Drawable ic_navigate_before_24dp;
    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;
    @BindView(R.id.iv_mic)
    public ImageView iv_mic;
    @BindView(R.id.iv_header_background)
    public ImageView iv_header_background;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    private void onCameraPermissionResult(Map<String, Boolean> permissions) {
        // Any false in the result map counts as a denial, so every requested permission must be
        // granted. If one is denied, a dialog explains the need instead of continuing.
        boolean denied = permissions.containsValue(false);

        if (denied) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_camera_photo, "聊窩"), null);
        } else {
            openCamera();
        }
    }

    private void onRecordAudioPermissionResult(Map<String, Boolean> permissions) {
        boolean denied = permissions.containsValue(false);

        if (denied) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_audio_record, "聊窩"), null);
        } else {
            showRecordAudioDialog();
        }
    }

    private void onReadStoragePermissionResult(Map<String, Boolean> permissions) {
        // On Android 13 and later, two media permissions are requested. For example, images
        // granted and video denied still counts as denied, so the picker does not open.
        boolean denied = permissions.containsValue(false);

        if (denied) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_read_external_storage, "聊窩"), null);
        } else {
            pickPhoto();
        }
    }

    public final void pickPhoto() {
        // Asks for a JPEG image from external storage through a chooser titled Select File; the
        // result arrives in onPickPhotoResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/jpeg");
        pickPhotoLauncher.launch(Intent.createChooser(photoPickerIntent, "Select File"));
    }

    private void onPickPhotoResult(ActivityResult result) {
        // A cancelled or failed pick is ignored, and photoUri keeps its earlier value.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            photoUri = data.getData();
            handlePhoto();
        }
    }

    private void onCaptureResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The camera already wrote into the photoUri set by openCamera, so no result data is
            // read here.
            handlePhoto();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance and not cancelable, so only setLoadingIndicator or an
        // error or points event can hide it.
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("更新資料中");
        progressDialog.setCancelable(false);
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupToolbar();
        setupTabs();

        return view;
    }

    /**
     * Tab 0 starts white and tabs 1 and 2 start dimmed; the listener keeps that pattern as the
     * selection moves. At least three tabs must exist in the layout.
     */
    public final void setupTabs() {
        tabLayout.getTabAt(0).getIcon().setTint(Color.WHITE);
        tabLayout.getTabAt(1).getIcon().setTint(transparent_white_percent_50);
        tabLayout.getTabAt(2).getIcon().setTint(transparent_white_percent_50);

        View root = tabLayout.getChildAt(0);
        // The tab strip is the TabLayout's first child. When it is a LinearLayout, a square white
        // divider 1 dp wide, truncated to whole pixels, is drawn between the tabs.
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            int width = (int) DateFormatter.dpToPx(requireContext(), 1.0F);
            drawable.setSize(width, width);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        tabLayout.addOnTabSelectedListener(this);
    }

    public final void setupToolbar() {
        // mutate() gives this drawable its own state, so the white tint does not spread to other
        // users of the same resource.
        ic_navigate_before_24dp.mutate();
        ic_navigate_before_24dp.setTint(Color.WHITE);
        toolbar.setNavigationIcon(ic_navigate_before_24dp);
        // Back finishes the whole activity instead of popping a fragment.
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        requireActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound views and click listeners. The binding rejects a second unbind, so this
        // runs once per created view.
        unbinder.unbind();
    }

    @OnClick(R.id.iv_mic)
    public void editVoiceIntro() {

        // user is set only by bindUser, so a tap before the profile has loaded does nothing.
        // Only male users below 30 points are stopped; everyone else goes straight to the
        // permission request.
        if (user == null) return;
        // equals is called on the literal, so a null gender counts as not male and goes on to the
        // permission request.
        if (user.getPoints() < 30 && "male".equals(user.getGender())) {
            showPointsDialog(getString(R.string.point_not_enough));
            return;
        }

        recordAudioPermissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
    }

    @OnClick(R.id.btn_update)
    public void onUpdateClick() {
        // The button shows only while the info tab is active: bindUser and tab 0 make it visible,
        // and tabs 1 and 2 hide it.
        viewModel.updateGreeting(infoFragment.getGreeting(), infoFragment.getIntro(), infoFragment.getCoinsEnabled());
    }

    public void showRecordAudioDialog() {
        RecordAudioDialogFragment dialogFragment = RecordAudioDialogFragment.newInstance();
        dialogFragment.show(getChildFragmentManager(), "recordAudio");
    }

    @OnClick(R.id.iv_avatar)
    public void editPhoto() {
        final CharSequence[] items = {"相機", "相簿"};

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("請選擇").setItems(items, (dialog1, which) -> {

            // The choice is made by matching the item's label against the same array, not by
            // index.
            if (items[which].equals("相機")) {
                cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
            } else if (items[which].equals("相簿")) {
                // Android 13 and later use the granular media permissions, while earlier versions
                // use READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    readStoragePermissionLauncher
                            .launch(new String[]{
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO
                            });
                } else {
                    readStoragePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                }
            }
        });
        builder.show();
    }

    public final void handlePhoto() {
        // The cropper is started with this fragment as the target, so its result comes back
        // through onActivityResult below.
        CropImageHelper.createCropBuilder(requireContext(), photoUri).start(requireContext(), this);
    }

    public final void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = MediaFileUtil.createTempImageFile(".jpeg", MediaFileUtil.getUploadDir(requireContext()));
        // If no temp file is returned, the method returns quietly and no camera opens.
        if (file == null) {
            return;
        }
        // The authority is the package name plus .fileprovider, which must match the FileProvider
        // declared for the app or getUriForFile throws.
        photoUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // These three extras ask for the front camera. They are not standard MediaStore extras, so
        // each camera app decides whether to honour them.
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

        capturePhotoLauncher.launch(cameraIntent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The observers are bound to the view lifecycle. They stop at onDestroyView and are added
        // afresh, not doubled, when the view is recreated.
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
        viewModel.observeUser().observe(getViewLifecycleOwner(), user -> bindUser(user));
        viewModel.observeCompleted().observe(getViewLifecycleOwner(), event -> onUpdateSuccess(event));
        // Each sessionExpired event opens the points dialog and closes the progress dialog through
        // onPointsNotEnough.
        viewModel.sessionExpired.observe(getViewLifecycleOwner(), v -> onPointsNotEnough(v));
        viewModel.observeLoading().observe(getViewLifecycleOwner(), isLoading -> setLoadingIndicator(isLoading));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), errorMessage -> showErrorMessage(errorMessage));
    }

    private void onPointsNotEnough(Void v) {
        showPointsDialog(getString(R.string.point_not_enough));

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void onUpdateSuccess(Unit event) {
        Toast.makeText(requireActivity(), "更新成功", Toast.LENGTH_SHORT).show();
    }

    public final void bindUser(User user) {
        // Runs on every user emission. It rebuilds all three child fragments from the new user and
        // re-adds the info tab, whichever tab is selected.
        this.user = user;
        toolbar_title.setText(user.getNickname());

        loadProfileImages(user.getProfile_picture_thumbnail());

        infoFragment = EditProfileInfoFragment.newInstance(this.user);
        // The gallery fragments differ only in MIME type: image/jpeg for tab 1 and video/mp4 for
        // tab 2.
        imageGalleryFragment = EditProfileGalleryFragment.newInstance("image/jpeg", this.user.getId());
        videoGalleryFragment = EditProfileGalleryFragment.newInstance("video/mp4", this.user.getId());

        btn_update.setVisibility(View.VISIBLE);

        FragmentHelper.addFragment(getChildFragmentManager(), infoFragment, R.id.contentFrame);
    }


    @Override
    public void onRecorded(File tempAudioFile) {
        // The recorded file is encoded to a string and sent to the view model; the progress and
        // result come back through the observers.
        viewModel.updateIntroVoice(DateFormatter.encodeFile(tempAudioFile));
    }

    public final void loadProfileImages(String url) {

        // The same URL feeds both views: a blurred copy fills the header, and a circle-cropped
        // copy fills the avatar. While loading, the avatar shows a placeholder; on error it shows
        // bg_default, also circle-cropped.
        ImageLoader.with(this)
                .load(url)
                .transforms(new BlurTransformation(25, 5))
                .into(iv_header_background);

        ImageLoader.with(this)
                .load(url)
                .placeholder(R.drawable.placeholder_avatar)
                .error(
                        ImageLoader.with(this)
                                .load(R.drawable.bg_default)
                                .circleCrop()
                )
                .circleCrop()
                .into(iv_avatar);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, including a cancelled crop, is only logged.
        if (resultCode != Activity.RESULT_OK) {
            LogUtil.d("onActivityResult", "canceled or other exception!");
            return;
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            Uri resultUri = result.getUri();
            // decodeFile reads the URI's encoded path, so the crop result must be a file URI.
            // extractThumbnail scales, then centre-crops. For example, 1000x2000 scales to
            // 500x1000, and its middle 500x500 is kept.
            Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getEncodedPath());
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);

            String base64Uri = DateFormatter.encodeBitmap(bitmap);
            String thumbUri = DateFormatter.encodeBitmap(thumbnail);

            viewModel.updatePhoto(base64Uri, thumbUri);

            // The local preview switches to the cropped file at once, without waiting for the
            // update to finish.
            loadProfileImages(resultUri.toString());
        }
    }

    public final void setLoadingIndicator(boolean isLoading) {
        // Does nothing once the view is gone, so no dialog is shown or dismissed for a destroyed
        // view.
        if (getView() == null) {
            return;
        }

        if (isLoading) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void showErrorMessage(String errorMessage) {
        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        setLoadingIndicator(false);
    }

    /**
     * Positive opens the store page, and negative only closes the dialog.
     */
    public final void showPointsDialog(String message) {
        new MaterialDialog.Builder(requireActivity())
                .content(message)
                .positiveText("前往儲值")
                .negativeText("結束")
                .onPositive((dialog, which) -> {
                    openStoreInfo(dialog, which);
                })
                .show();
    }

    private void openStoreInfo(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(requireActivity(), InfoActivity.class);
        // The extra is the string resource id as an int, not the text, so InfoActivity must read
        // it as an int.
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.getIcon().setTint(Color.WHITE);

        switch (tab.getPosition()) {
            case 0:
                // If the fragment does not exist yet, the tab is highlighted but the content frame
                // and button stay as they were.
                if (infoFragment == null) return;

                btn_update.setVisibility(View.VISIBLE);
                FragmentHelper.addFragment(getChildFragmentManager(), infoFragment, R.id.contentFrame);
                break;
            case 1:
                if (imageGalleryFragment == null) return;

                btn_update.setVisibility(View.GONE);
                FragmentHelper.addFragment(getChildFragmentManager(), imageGalleryFragment, R.id.contentFrame);
                break;
            case 2:
                if (videoGalleryFragment == null) return;

                btn_update.setVisibility(View.GONE);
                FragmentHelper.addFragment(getChildFragmentManager(), videoGalleryFragment, R.id.contentFrame);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.getIcon().setTint(transparent_white_percent_50);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a gallery tab scrolls it to the top; reselecting tab 0 does nothing. The
        // casts match the EditProfileGalleryFragment instances that bindUser assigns.
        switch (tab.getPosition()) {
            case 1:
                if (imageGalleryFragment == null) return;
                ((EditProfileGalleryFragment) imageGalleryFragment).scrollToTop();
                break;
            case 2:
                if (videoGalleryFragment == null) return;
                ((EditProfileGalleryFragment) videoGalleryFragment).scrollToTop();
                break;
        }
    }

}
