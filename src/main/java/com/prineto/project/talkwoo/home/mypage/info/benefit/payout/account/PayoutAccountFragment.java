/*
 * Lets the user enter bank account, identity and contact details plus front and back ID photos,
 * then submits them for review through PayoutViewModel. Review status extras from the host
 * activity's intent decide in onCreateView whether the form is editable and what the next button
 * says. A photo flows from a button click through a camera permission request, a camera capture
 * written to imageUri and a 4:3 crop, and then into onActivityResult, which keeps the decoded
 * bitmap for upload. View model LiveData fills the form, drives the progress dialog, shows errors
 * and locks the form after a successful upload. Back presses ask for confirmation until the data
 * counts as submitted.
 */
package com.prineto.project.talkwoo.home.mypage.info.benefit.payout.account;

import app.payout.viewmodel.PayoutViewModel;
import com.orhanobut.logger.Logger;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.di.ImageLoader;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Bank;
import com.prineto.project.talkwoo.bean.User;
import app.ui.common.CropImageHelper;
import app.common.DateFormatter;
import app.common.MediaFileUtil;
import app.session.dialog.DialogHelper;
import app.session.dialog.PermissionDialogs;
import com.theartofdev.edmodo.cropper.CropImage;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A fragment to edit the user's payout account and submit it for review.
 */
public class PayoutAccountFragment extends Fragment {

    /**
     * Bound in onCreateView and set to null in onDestroyView, so these views are usable only
     * between those two calls.
     */
    @BindView(R.id.spinner_bank) public Spinner spinner_bank;
    @BindView(R.id.edit_branch) public EditText edit_branch;
    @BindView(R.id.edit_account_number) public EditText edit_account_number;
    @BindView(R.id.edit_account_name) public EditText edit_account_name;
    @BindView(R.id.edit_id) public EditText edit_id;
    @BindView(R.id.edit_address) public EditText edit_address;
    @BindView(R.id.edit_email) public EditText edit_email;
    @BindView(R.id.btn_id_front) public ImageButton btn_id_front;
    @BindView(R.id.btn_id_back) public ImageButton btn_id_back;
    @BindView(R.id.tv_id_front) public TextView tv_id_front;
    @BindView(R.id.tv_id_back) public TextView tv_id_back;
    @BindView(R.id.btn_next) public Button btn_next;

    public Unbinder unbinder;
    public ProgressDialog progressDialog;

    public PayoutViewModel viewModel;

    /**
     * Read from the activity's intent extras and 0 when an extra is absent; needReview and
     * rejected are compared only against 1.
     */
    public long reviewTime;
    public int needReview;
    public int rejected;
    /**
     * Set only by a crop made on this screen; pictures shown by fillForm from the user's stored
     * URLs leave these null, so saveData sends picture data only for newly cropped sides.
     */
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    /**
     * True once the data is approved, in review or just uploaded; it switches back handling from
     * the confirm dialog to finishing the activity.
     */
    public boolean submitted = false;

    // Output uri of the camera capture.
    public Uri imageUri;
    /**
     * Set by the button that was clicked and read when the crop result arrives, since the result
     * itself does not say which side it belongs to.
     */
    public boolean isBackIdSelected;

    public static PayoutAccountFragment newInstance() {
        PayoutAccountFragment fragment = new PayoutAccountFragment();
        return fragment;
    }

    /**
     * Called by the user LiveData after loadBankList has installed the adapter. Spinner items have
     * the form "(code) name", so the stored bank name is matched exactly against them; this
     * matches values saved by saveData, which submits the selected item text. The placeholder
     * labels are hidden and both pictures are loaded with a center crop and 15 px rounded corners.
     */
    public final void fillForm(final User user) {
        ArrayAdapter<String> bankAdapter = (ArrayAdapter<String>) spinner_bank.getAdapter();

        String bankName = user.getBank_account_bank_name();
        if (!TextUtils.isEmpty(bankName)) {
            int position = bankAdapter.getPosition(bankName);
            spinner_bank.setSelection(position);
        }
        edit_branch.setText(user.getBank_account_branch_name());
        edit_account_number.setText(user.getBank_account_number());
        edit_account_name.setText(user.getBank_account_beneficiary_name());
        edit_id.setText(user.getId_number());
        edit_address.setText(user.getAddress());
        edit_email.setText(user.getEmail());

        tv_id_front.setVisibility(View.GONE);
        ImageLoader.with(this).load(user.getId_card_picture())
                .transforms(
                        new CenterCrop(),
                        new RoundedCorners(15)
                ).into(btn_id_front);

        tv_id_back.setVisibility(View.GONE);
        ImageLoader.with(this).load(user.getId_card_picture_second())
                .transforms(
                        new CenterCrop(),
                        new RoundedCorners(15)
                ).into(btn_id_back);
    }

    /**
     * Parses the bank_list.json asset with Gson into Bank objects and shows each one as "(code)
     * name"; for example, a bank with code 012 appears as "(012)" followed by its name.
     */
    public final void loadBankList() {
        List<String> bankList = new ArrayList<>();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Bank>>(){}.getType();
        List<Bank> banks = gson.fromJson(readAsset("bank_list.json"), listType);
        for (Bank bank : banks) {
            bankList.add(String.format("(%s) %s", bank.getBankCode(), bank.getBankName()));
        }

        ArrayAdapter adapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                bankList
        );
        spinner_bank.setAdapter(adapter);
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a submit request is running;
     * setLoadingIndicator shows and hides it.
     */
    public final void initProgressDialog() {
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("更新資料中");
        progressDialog.setCancelable(false);
    }

    /**
     * The crop screen reports here because onCameraResult starts it against this fragment. Only
     * request code 203 with RESULT_OK is handled: the cropped uri is shown on the chosen button
     * and its file path is decoded into the bitmap that saveData uploads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 203:
                    Uri resultUri = CropImage.getActivityResult(data).getUri();
                    if (isBackIdSelected) {
                        ImageLoader.with(this).load(resultUri).into(btn_id_back);
                        tv_id_back.setVisibility(View.GONE);
                        backBitmap = BitmapFactory.decodeFile(resultUri.getEncodedPath());
                    } else {
                        ImageLoader.with(this).load(resultUri).into(btn_id_front);
                        tv_id_front.setVisibility(View.GONE);
                        frontBitmap = BitmapFactory.decodeFile(resultUri.getEncodedPath());
                    }
                    break;

                default:
                    break;
            }
        } else {
            Logger.d("canceled or other exception!");
        }
    }

    /**
     * Called by the dispatcher callback for both the system back key and the toolbar up arrow.
     */
    public final void onBackPressed() {
        if (!submitted) {
            confirmLeave();
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started; it is created enabled, so it intercepts every back press in
        // that time.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackPressed();
                    }
                }
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payout_account_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        Intent intent = requireActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // Review status decides the initial form state: rejected == 1 shows the rejection dialog
        // and leaves the form editable, reviewTime != 0 with rejected == 0 and needReview != 1
        // means approved, needReview == 1 means in review, and both reviewTime and needReview at 0
        // means a new form. Example: reviewTime 5, needReview 0, rejected 0 locks the form and
        // marks it submitted.
        reviewTime = bundle.getLong("payout_info_review_time");
        needReview = bundle.getInt("payout_info_need_review");
        rejected = bundle.getInt("payout_info_rejected");

        // The dialog and bank adapter must exist before onViewCreated attaches observers, because
        // fillForm casts the spinner adapter and setLoadingIndicator uses the dialog.
        initProgressDialog();
        loadBankList();

        if (rejected == 1) {
            DialogHelper.showConfirmDialog(
                    getFragmentManager(), "您的資料有誤，請重新檢視並再次送出審核",
                    Gravity.NO_GRAVITY, null,
                    false, true
            );
        }

        if (reviewTime != 0 || needReview != 0) {
            // Checked before the approved branch, so a rejected record stays editable whatever
            // reviewTime holds.
            if (rejected == 1) {
                // Rejected
                setFormEnabled(true);
                btn_next.setText("送出審核");
                return view;
            } else if (reviewTime != 0 && rejected == 0 && needReview != 1) {
                // Review approved.
                setFormEnabled(false);
                btn_next.setText("審核成功");
                submitted = true;
                return view;
            }else if (needReview == 1){
                // In review period.
                setFormEnabled(false);
                btn_next.setText("審核中");
                submitted = true;
                return view;
            }
            return view;
        }

        setFormEnabled(true);
        btn_next.setText("送出審核");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        // The view model is scoped to this fragment, and every observer uses the view lifecycle
        // owner, so callbacks stop at onDestroyView before unbind sets the views to null.
        viewModel = new ViewModelProvider(this).get(PayoutViewModel.class);

        viewModel.getUser().observe(
                this.getViewLifecycleOwner(),
                user -> fillForm(user)
        );

        viewModel.getUpdatedUser().observe(
                this.getViewLifecycleOwner(),
                user -> onUploadSuccess(user)
        );

        viewModel.errorMessage.observe(
                this.getViewLifecycleOwner(),
                message -> showToast(message)
        );

        viewModel.getLoading().observe(
                this.getViewLifecycleOwner(),
                isLoading -> setLoadingIndicator(isLoading)
        );
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    permissions -> onPermissionResult(permissions)
            );

    private void onPermissionResult(Map<String, Boolean> results) {
        // A single refusal in the result map shows the permission dialog; the camera opens only
        // when every requested permission is granted.
        boolean denied = results.containsValue(false);
        if (denied) {
            PermissionDialogs.showPermissionDialog(
                    requireContext(),
                    getString(R.string.permission_camera_photo, "聊窩"),
                    null
            );
        } else {
            openCamera();
        }
    }

    public ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onCameraResult(result)
            );

    public final void openCamera() {
        // The output uri is created and stored before launch because the camera writes the photo
        // there and onCameraResult crops from the same field.
        imageUri = MediaFileUtil.createImageUri(requireContext());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("android.intent.extras.CAMERA_FACING", cameraFacing);
        cameraLauncher.launch(intent);
    }

    private void onCameraResult(ActivityResult result) {
        // A cancelled capture does nothing; on success the photo at imageUri is cropped to a 4:3
        // ratio and the crop result comes back through onActivityResult.
        if (result.getResultCode() == Activity.RESULT_OK) {
            CropImageHelper.createCropBuilder(
                    requireContext(), imageUri)
                    .setAspectRatio(4, 3)
                    .start(requireContext(), this);
        }
    }

    private void onUploadSuccess(User user) {
        showUploadedState();
        setFormEnabled(false);
    }

    private void showToast(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.btn_id_front)
    public void takeFrontId() {
        // The side flag is set before the launch because the permission, camera and crop steps all
        // complete later and only the flag links the result to this button.
        isBackIdSelected = false;
        permissionLauncher.launch(new String[] { Manifest.permission.CAMERA });
    }

    @OnClick(R.id.btn_id_back)
    public void takeBackId() {
        isBackIdSelected = true;
        permissionLauncher.launch(new String[] { Manifest.permission.CAMERA });
    }

    @OnClick(R.id.btn_next)
    public void saveData() {
        // Fields are checked top to bottom and the first failure gets focus and an error before
        // returning, so only one error is flagged per tap.
        String bankName = spinner_bank.getSelectedItem().toString();
        String branchName = edit_branch.getText().toString();
        String accountNumber = edit_account_number.getText().toString();
        String accountName = edit_account_name.getText().toString();
        String id = edit_id.getText().toString();
        String address = edit_address.getText().toString();
        String email = edit_email.getText().toString();
        // matches() requires the whole ID to be one uppercase letter and nine digits: "A123456789"
        // passes, while "a123456789" and "A12345678" fail.
        Pattern pattern = Pattern.compile("[A-Z][0-9]{9}");

        if (TextUtils.isEmpty(branchName)) {
            edit_branch.requestFocus();
            edit_branch.setError("請輸入銀行分行");
            return;
        }
        if (TextUtils.isEmpty(accountNumber)) {
            edit_account_number.requestFocus();
            edit_account_number.setError("請輸入帳戶號碼");
            return;
        }
        if (TextUtils.isEmpty(accountName)) {
            edit_account_name.requestFocus();
            edit_account_name.setError("請輸入帳戶名稱");
            return;
        }
        if (TextUtils.isEmpty(id)) {
            edit_id.requestFocus();
            edit_id.setError("請輸入");
            return;
        } else if (!pattern.matcher(id).matches()) {
            edit_id.requestFocus();
            edit_id.setError("請輸入正確身份證字號");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            edit_address.requestFocus();
            edit_address.setError("請輸入");
            return;
        }

        if (TextUtils.isEmpty(email)) {
            edit_email.requestFocus();
            edit_email.setError("請輸入 email");
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edit_email.requestFocus();
            edit_email.setError("請輸入合法 email 格式");
            return;
        }

        // A drawable also exists when fillForm has loaded a stored picture, so an earlier saved
        // photo satisfies this check even though no new bitmap is sent.
        if (btn_id_front.getDrawable() == null) {
            Toast.makeText(
                    requireContext(),
                    "請上傳身分證正面照", Toast.LENGTH_SHORT
            ).show();
            return;
        }

        if (btn_id_back.getDrawable() == null) {
            Toast.makeText(
                    requireContext(),
                    "請上傳身分證反面照", Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // Prepare parameters
        Map<String, String> params = new ArrayMap<>();

        if (frontBitmap != null) {
            params.put("id_card_picture_data", DateFormatter.encodeBitmap(frontBitmap));
        }
        if (backBitmap != null) {
            params.put("id_card_picture_second_data", DateFormatter.encodeBitmap(backBitmap));
        }

        params.put("bank_account_bank_name", bankName);
        params.put("bank_account_branch_name", branchName);
        params.put("bank_account_number", accountNumber);
        params.put("bank_account_beneficiary_name", accountName);
        params.put("id_number", id);
        params.put("address", address);
        params.put("email", email);
        // Always sent as "1", so each submit puts the record back into the in-review state read by
        // onCreateView.
        params.put("payout_info_need_review", "1");

        viewModel.submitPayoutInfo(params);
    }

    /**
     * Driven by the loading LiveData, so the dialog follows the view model's request state.
     */
    public final void setLoadingIndicator(boolean isLoading) {
        if (isLoading) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    public final void confirmLeave() {
        // The dialog's callback finishes the activity only when the user confirms; declining
        // leaves the form as it is.
        DialogHelper.showConfirmDialog(
                getFragmentManager(), "您尚未儲存，是否要離開？",
                Gravity.NO_GRAVITY,
                (confirmed) -> onLeaveConfirmed(confirmed),
                true, false
        );
    }

    private void onLeaveConfirmed(Boolean confirmed) {
        if (confirmed) requireActivity().finish();
    }

    public final void showUploadedState() {
        Toast.makeText(
                requireContext(),
                "已上傳", Toast.LENGTH_SHORT
        ).show();
        // Marks the data as submitted so the next back press finishes at once instead of asking
        // for confirmation.
        submitted = true;
        btn_next.setText("審核中");
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
     * null if opening or reading throws an IOException.
     */
    public String readAsset(String fileName) {
        String json = null;
        try {
            InputStream is = requireActivity().getAssets()
                    .open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Covers the photo buttons and the next button as well, so a locked form can neither take new
     * photos nor be submitted again.
     */
    public final void setFormEnabled(boolean enabled) {
        spinner_bank.setEnabled(enabled);
        edit_branch.setEnabled(enabled);
        edit_account_number.setEnabled(enabled);
        edit_account_name.setEnabled(enabled);
        edit_id.setEnabled(enabled);
        edit_address.setEnabled(enabled);
        edit_email.setEnabled(enabled);
        btn_id_front.setEnabled(enabled);
        btn_id_back.setEnabled(enabled);
        btn_next.setEnabled(enabled);
    }
}
