/*
 * Dialog that lets the user pick a points price for one media item. newInstance stores the item in
 * the arguments and onCreate reads it back. onCreateDialog builds the layout and observes a
 * ConfigViewModel, and onResume asks that view model to load the config. The loaded config fills
 * the slider with image or video tiers. On the positive button, the number shown is passed with
 * the item to the parent fragment, which must implement PointsSelectedListener.
 */
package app.media.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.MediaStoreData;
import com.prineto.project.talkwoo.views.CircularSlider;

import app.config.viewmodel.ConfigViewModel;

import java.util.List;

import org.parceler.Parcels;

/**
 * 設定單則媒體要幾點
 */
public class PointsSelectorDialog extends DialogFragment {

    private static final String ARG_MEDIA = "arg_media";

    public PointsSelectedListener listener;

    public ConfigViewModel viewModel;
    public MediaStoreData media;

    public View layout;
    public TextView label;
    public TextView pointsText;
    public CircularSlider slider;

    public static PointsSelectorDialog newInstance(MediaStoreData mediaStoreData) {

        PointsSelectorDialog fragment = new PointsSelectorDialog();
        Bundle bundle = new Bundle();
        // Parceler wraps the item so it survives fragment recreation through the argument bundle.
        bundle.putParcelable(ARG_MEDIA, Parcels.wrap(mediaStoreData));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Store the listener (parent fragment) that will have its methods called when an event occurred
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener comes from the parent fragment, not the host activity. A parent that
            // does not implement the interface fails here at attach time.
            listener = (PointsSelectedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment() + " must implement OnPointsSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = requireArguments();
        // Media is null when the bundle has no entry under this key; onResume checks for that
        // case.
        media = Parcels.unwrap(bundle.getParcelable(ARG_MEDIA));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The viewModel is assigned in onCreateDialog, which DialogFragment runs before onResume.
        // Each resume reloads the config and rebuilds the slider.
        if(this.media != null){
            this.viewModel.loadConfig();
        }
        else{
            // The state-loss variant avoids an exception if the state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                .customView(R.layout.points_selector_dialog_fragment, false)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog1,which)->onPositiveClick(dialog1,which))
                .build();

        View v = dialog.getCustomView();
        this.layout = v.findViewById(R.id.layout_points_chooser);
        this.label = v.findViewById(R.id.tv_label_points);
        this.pointsText = v.findViewById(R.id.circular_text);
        this.slider = v.findViewById(R.id.circular_slider);

        this.viewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
        // Both observers use the dialog as lifecycle owner, so they stop delivering once it is
        // destroyed.
        this.viewModel.getConfigEvent().observe(this,config -> showPointsTiers(config));
        this.viewModel.errorMessage.observe(this,msg-> showToast(msg));

        return dialog;
    }

    private void onPositiveClick(MaterialDialog dialog , DialogAction which){
        // The chosen value is read back from the text that updatePointsText set, rather than from
        // a stored slider index.
        this.listener.onPointsSelected(media,Integer.parseInt(pointsText.getText().toString()));
    }

    private void showPointsTiers(Config config){

        // Any mime type starting with "image" uses the image tiers; everything else, such as
        // "video/mp4", uses the video tiers.
        if(media.getMimeType().startsWith("image")){
            setupSlider(config.getContent_points_tiers());
        }
        else{
            setupSlider(config.getContent_video_points_tiers());
        }
    }

    public final void setupSlider(List<Integer> pointsTiers){

        layout.setVisibility(View.VISIBLE);
        // There is one slider step per tier, starting at index 0, so the list must hold at least
        // one entry. Example: tiers [10, 20, 50] give three steps and the text starts at "10".
        slider.setSteps(pointsTiers.size(),0);
        updatePointsText(pointsTiers.get(0));
        slider.setOnSliderMovedListener((angle,index)-> onSliderMoved(pointsTiers,angle,index));
    }

    private void onSliderMoved(List<Integer> pointsTiers, double angle, int index){
        // The slider index maps directly into the tier list, so index 2 in the example above shows
        // 50.
        updatePointsText(pointsTiers.get(index));
    }

    public final void updatePointsText(int points){
        pointsText.setText(String.valueOf(points));
        // The label is formatted with the media kind word and the point count.
        label.setText(getString(R.string.points_selector_description
                , media.getMimeType().startsWith("image") ? "相片" : "影片"
                , points));
    }

    private void showToast(String msg){
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public interface PointsSelectedListener{
        void onPointsSelected(MediaStoreData media , int points);
    }
}
