/*
 * Lets the user pick a registration profile photo, crop it, preview it as a circle and upload it
 * to finish sign-up. Tapping the image opens a two-item chooser. The camera path asks for CAMERA
 * permission, then shoots into a new imageUri. The gallery path stores the picked URI there. Both
 * paths hand imageUri to the cropper, whose result in onActivityResult fills originalBitmap and
 * thumbnailBitmap. The next button sends both through viewModel.updateUser, whose loading, user
 * and errorMessage streams drive the progress dialog, navigation to MainActivity and toasts.
 */
package com.prineto.project.talkwoo.start.register;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.main.MainActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import app.di.ImageLoader;
import app.viewmodel.profile.UserInfoViewModel;
import app.common.MediaFileUtil;
import app.common.ActivityUtils;
import app.common.PrefsHelper;
import app.common.DateFormatter;
import app.session.dialog.PermissionDialogs;
import app.ui.common.CropImageHelper;

import java.util.Map;

public class PhotoFragment extends Fragment {


    /**
     * Created in onViewCreated; its getUser emission is what completes registration.
     */
    public UserInfoViewModel viewModel;

    public Unbinder unbinder;

    public ProgressDialog progressDialog;

    public FirebaseAnalytics analytics;

    /**
     * Hand-off between the image sources and startCrop: launchCamera or the gallery result writes
     * it, and startCrop reads it.
     */
    public Uri imageUri;

    /**
     * Set only when a crop succeeds; Onclick encodes it as the full-size upload.
     */
    public Bitmap originalBitmap;

    /**
     * The 500x500 version of originalBitmap, used both for the preview and as the thumbnail
     * upload.
     */
    public Bitmap thumbnailBitmap;

    @BindView(R.id.iv_photo)
    public ImageView iv_photo;

    @BindView(R.id.btn_photo_next)
    public Button btn_next;

    /**
     * Registered as field initializers because AndroidX requires registerForActivityResult before
     * the fragment is created; registering later throws.
     */
    public ActivityResultLauncher<Intent> takePictureLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);
    public ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickImageResult);
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    private void onCameraResult(ActivityResult result) {
        // The camera writes to the imageUri made in launchCamera, so the result intent carries
        // nothing needed and only success is checked.
        if (result.getResultCode() != Activity.RESULT_OK) return;
        startCrop();
    }

    private void onPickImageResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData().getData() == null) return;

        imageUri = result.getData().getData();
        startCrop();
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // Any denied entry shows the explanation dialog instead of opening the camera; only CAMERA
        // is requested, so this means that permission was refused.
        if (result.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(),
                    getString(R.string.permission_camera_photo, "聊窩"), null);
        } else {
            launchCamera();
        }
    }

    private void showToast(String text) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void onImageSourceSelected(CharSequence[] items, DialogInterface dialog, int which) {
        // Matches on label text, so these strings must stay identical to the items array built in
        // selectImage.
        if (items[which].equals("相機")) {
            requestCameraPermission();
        } else if (items[which].equals("相簿")) {
            pickImageLauncher.launch(ActivityUtils.createPickImageIntent());
        }
    }

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    @OnClick(R.id.btn_photo_next)
    public void Onclick() {

        // The image view stays empty until a crop result has been loaded into it, so this blocks
        // moving on without a photo.
        if (iv_photo.getDrawable() == null) {
            Toast.makeText(requireContext(), getString(R.string.register_photo_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        iv_photo.setDrawingCacheEnabled(true);

        String origUrl = DateFormatter.encodeBitmap(originalBitmap);
        String thumbUrl = DateFormatter.encodeBitmap(thumbnailBitmap);

        // These keys are what updateUser receives; the outcome arrives later through the getUser
        // observer, not from this call.
        Map<String, Object> map = new ArrayMap<>();
        map.put("profile_picture_data", origUrl);
        map.put("profile_picture_thumbnail_data", thumbUrl);

        viewModel.updateUser(map);
    }

    public final void startCrop() {
        // Starting with the fragment routes the crop result to onActivityResult below rather than
        // to the launchers.
        CropImageHelper.createCropBuilder(requireContext(), imageUri)
                .start(requireContext(), this);
    }

    /**
     * Built once per view in onCreateView and non-cancelable, so it cannot be dismissed during the
     * upload; setLoadingIndicator shows and hides it.
     */
    public final void initProgressDialog() {
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("上傳中");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            Log.d("onActivityResult", "canceled or other exception!");
            return;
        }

        switch (requestCode) {
            // Only the cropper's request code is handled; any other code falls through unchanged.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                originalBitmap = BitmapFactory.decodeFile(
                        CropImage.getActivityResult(intent).getUri().getEncodedPath());
                // extractThumbnail scales and center-crops to exactly 500x500, so a 1000x2000 crop
                // becomes 500x1000 and its middle 500 rows are kept.
                thumbnailBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, 500, 500);
                // The fallback drawable is circle-cropped too, so the preview keeps its shape when
                // loading fails.
                ImageLoader.with(this)
                        .load(thumbnailBitmap)
                        .error(ImageLoader.with(this).load(R.drawable.bg_default).circleCrop())
                        .circleCrop()
                        .into(iv_photo);
                break;
        }


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View v = inflater.inflate(R.layout.register_photo_fragment, container, false);
        // Binding must happen before anything touches iv_photo or btn_next; the returned Unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        analytics = FirebaseAnalytics.getInstance(requireContext());
        analytics.logEvent("sign_up_photo", null);

        initProgressDialog();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // added again with the next view.
        viewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);

        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            setLoadingIndicator(isLoading);
        });

        viewModel.getUser().observe(getViewLifecycleOwner(), user -> {
            onRegistrationFinished(user);
        });

        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
    }

    @OnClick(R.id.iv_photo)
    public void selectImage() {
        final CharSequence[] items = {"相機", "相簿"};

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("請選擇")
                .setItems(items, (dialog, which) -> {
                    onImageSourceSelected(items, dialog, which);
                });

        builder.show();

    }

    public final void setLoadingIndicator(boolean active) {
        View view = getView();
        // Guards emissions that arrive while no view exists, when btn_next is not bound.
        if (view == null) {
            return;
        }

        if (active) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }

        // Disabled during upload so Onclick cannot send a second update while one is running.
        btn_next.setEnabled(!active);
        btn_next.setText(active ? "上傳中" : getString(R.string.register_photo_button));
    }

    public final void requestCameraPermission() {
        String[] permission = new String[]{
                Manifest.permission.CAMERA
        };
        permissionLauncher.launch(permission);
    }

    public void launchCamera() {
        // The destination is created before the capture so onCameraResult can crop the saved
        // picture from imageUri.
        imageUri = MediaFileUtil.createImageUri(requireContext());
        takePictureLauncher.launch(ActivityUtils.createCaptureIntent(imageUri));
    }

    public final void onRegistrationFinished(User user) {

        analytics.logEvent("sign_up_finish", null);
        AppEventsLogger.newLogger(requireContext()).logEvent("fb_mobile_complete_registration");

        PrefsHelper.put(requireContext(), "is_login", true);

        Intent intent = new Intent(requireContext(), MainActivity.class);

        // getIntExtra gives -1 when the hosting activity was started without PROFILE_REJECTED;
        // only then does MainActivity get isNewUser=1.
        if (requireActivity().getIntent().getIntExtra("PROFILE_REJECTED", -1) == -1) {
            intent.putExtra("isNewUser", 1);
        }

        startActivity(intent);
        // Finishing the hosting activity keeps Back from returning to this step.
        requireActivity().finish();
    }
}
