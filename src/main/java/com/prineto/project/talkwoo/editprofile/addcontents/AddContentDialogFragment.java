/*
 * Lets the user title a picked photo or video and, for gender 0, choose a coin price from tiers
 * before uploading. onCreate reads the media type and uri from arguments; onCreateView fills the
 * default title from preferences and starts a Remote Config fetch whose JSON list of titles feeds
 * the bottom-sheet chooser. onViewCreated observes ConfigViewModel, whose Config supplies the
 * price tiers shown on the circular slider. Submitting runs MediaFileUtil.saveCompressedJpeg on
 * the io scheduler, then passes the original uri, the result file's uri, the title and the shown
 * price to UploadHelper and dismisses.
 */
package com.prineto.project.talkwoo.editprofile.addcontents;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.upload.UploadHelper;
import com.prineto.project.talkwoo.views.CircularSlider;

import app.di.Injection;
import app.common.MediaFileUtil;
import app.common.PrefsHelper;
import app.config.viewmodel.ConfigViewModel;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class AddContentDialogFragment extends DialogFragment implements AddContentTitleBottomSheet.TitleListener {

    @BindView(R.id.layout_points_chooser)
    public View layout_points_chooser;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;
    @BindView(R.id.tv_label_title)
    public TextView tv_label_title;
    @BindView(R.id.edit_content_title)
    public EditText edit_content_title;
    @BindView(R.id.tv_label_points)
    public TextView tv_label_points;
    @BindView(R.id.circular_text)
    public TextView circular_text;
    @BindView(R.id.circular_slider)
    public CircularSlider circular_slider;
    /**
     * Created in onViewCreated; its config event and error message are observed for the life of
     * the view.
     */
    public ConfigViewModel viewModel;
    public Unbinder unbinder;
    public Uri mediaUri;
    public String mediaType;
    /**
     * One of two labels chosen in onCreate from mediaType and inserted into the titles and
     * descriptions.
     */
    public String mediaLabel;
    /**
     * Read from preferences in onCreateView, -1 when unset; it decides the toolbar text, the title
     * key and whether price tiers load.
     */
    public int gender;
    /**
     * Null until a Remote Config fetch succeeds; showTitleChooser does nothing while it is null.
     */
    public List<String> titles;

    public static AddContentDialogFragment newInstance(String mediaType, Uri uri) {
        AddContentDialogFragment addContentDialogFragment = new AddContentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mediaType", mediaType);
        bundle.putParcelable("uri", uri);
        addContentDialogFragment.setArguments(bundle);
        return addContentDialogFragment;
    }

    @Override
    public void onTitleSelected(int position) {
        // position indexes the same titles list that was passed to the bottom sheet; the pick is
        // saved as default_content_title so it prefills the next time.
        String title = titles.get(position);
        edit_content_title.setText(title);
        PrefsHelper.put(requireContext(), "default_content_title", title);
    }

    public final void fetchRemoteConfig(int gender) {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The Activity-scoped listener overload removes the completion listener when the activity
        // stops.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(requireActivity(), task -> onRemoteConfigFetched(firebaseRemoteConfig, gender, task));
    }

    private void onRemoteConfigFetched(FirebaseRemoteConfig firebaseRemoteConfig, int gender, Task<Boolean> task) {
        if (task.isSuccessful()) {
            // Gender 0 reads content_title_for_female and any other value reads
            // content_title_for_male; a failed fetch leaves titles unchanged.
            String config = firebaseRemoteConfig.getString(String.format("content_title_for_%s", gender == 0 ? "female" : "male"));
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // The Remote Config value is parsed as a JSON array of strings.
            titles = new Gson().fromJson(config, type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the app theme, together with the plain Dialog built in
        // onCreateDialog, draws the dialog in the app theme without the default frame.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        mediaUri = requireArguments().getParcelable("uri");
        mediaType = requireArguments().getString("mediaType");
        // Any type other than "image/jpeg" gets the video label.
        mediaLabel = "image/jpeg".equals(mediaType) ? "相片" : "影片";
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireActivity(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_content_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        tv_label_title.setText(String.format("設定%s標題", mediaLabel));
        // A title saved earlier by onTitleSelected takes priority over the label-based default.
        String defaultTitle = (String) PrefsHelper.get(requireContext(), "default_content_title", String.format("看看我最新的%s", mediaLabel));
        edit_content_title.setText(defaultTitle);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        gender = (int) PrefsHelper.get(requireContext(), "gender_int", -1);
        // The fetch starts before the gender check, so it also runs when the default branch
        // dismisses.
        fetchRemoteConfig(gender);
        switch (gender) {
            case 0:
                toolbar_title.setText(String.format("設定%s標題/解鎖金幣", mediaLabel));
                break;
            case 1:
                toolbar_title.setText(String.format("設定%s標題", mediaLabel));
                break;
            default:
                // Any value other than 0 or 1, including the unset -1, closes the dialog.
                dismiss();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
        // Only gender 0 requests the config, so the points chooser is filled only for that value.
        if (gender == 0) {
            viewModel.loadConfig();
        }
        viewModel.getConfigEvent().observe(getViewLifecycleOwner(), this::applyPointsTiers);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
    }

    private void onNavigationClick(View view) {
        dismiss();
    }

    private void applyPointsTiers(Config config) {
        // "image/jpeg" uses the home page tiers; any other type uses the video tiers.
        if (mediaType.equals("image/jpeg")) {
            setupPointsChooser(config.getContent_home_page_points_tiers());
        } else {
            setupPointsChooser(config.getContent_video_home_page_points_tiers());
        }
    }

    @OnClick(R.id.edit_content_title)
    public void showTitleChooser() {
        if (titles == null) {
            return;
        }
        AddContentTitleBottomSheet.newInstance(titles).show(getChildFragmentManager(), "dialog");

    }

    @SuppressLint("CheckResult")
    @OnClick(R.id.btn_submit)
    public void submit() {
        // With subscribeOn and no observeOn, both toFile and upload run on the io scheduler.
        Observable.just(mediaUri)
                .map(this::toFile)
                .subscribeOn(Injection.provideSchedulerProvider().io())
                .subscribe(this::upload);
    }

    private void upload(File file) throws Exception {
        uploadFile(Uri.fromFile(file));
    }

    private File toFile(Uri uri) throws Exception {
        return MediaFileUtil.saveCompressedJpeg(getContext(), uri);
    }

    private void showToast(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public final void setupPointsChooser(List<Integer> points) {
        layout_points_chooser.setVisibility(View.VISIBLE);
        // Starts at the first tier: tiers [10, 20, 50] give three slider steps at index 0 and the
        // text "10".
        tv_label_points.setText(getString(R.string.points_selector_description, mediaLabel, points.get(0)));
        circular_slider.setSteps(points.size(), 0);
        circular_text.setText(Integer.toString(points.get(0)));
        circular_slider.setOnSliderMovedListener((v, i) -> onSliderMoved(points, v, i));
    }

    private void onSliderMoved(List<Integer> points, double v, int i) {
        // i is the slider step index, which maps one to one onto points because setSteps used
        // points.size().
        int newPoint = points.get(i);
        circular_text.setText(String.valueOf(newPoint));
        tv_label_points.setText(getString(R.string.points_selector_description, mediaLabel, newPoint));
    }

    public final void uploadFile(Uri fileUri) {
        // The price is read back from circular_text, so it is the tier the slider last showed.
        UploadHelper.uploadContentToProfile(
                requireContext(),
                mediaUri,
                fileUri,
                edit_content_title.getText().toString(),
                circular_text.getText().toString()
        );

        dismiss();
    }
}
