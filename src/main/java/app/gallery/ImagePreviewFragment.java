/*
 * Full-screen dialog that previews one MediaStoreData item and lets the user go back or apply it.
 * newInstance wraps the item with Parceler into the arguments; onCreate unwraps it and takes the
 * parent fragment as the OnApplyListener, onCreateView wires the back and apply buttons to
 * onClick, and onViewCreated loads the item's Uri into the image view and shows a play button only
 * for video MIME types. Apply reports the item to the parent and then dismisses.
 */
package app.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.MediaStoreData;

import app.di.ImageLoader;

import org.parceler.Parcels;

public class ImagePreviewFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Implemented by the parent fragment, which receives the item the user confirmed.
     */
    public interface OnApplyListener {
        void onImageApply(MediaStoreData media);
    }

    public TextView backButton;

    public TextView applyButton;

    public OnApplyListener listener;

    public MediaStoreData media;

    private void launchVideoPlayer(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(media.getUri(), "video/*");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    public static ImagePreviewFragment newInstance(MediaStoreData data) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        // Keeping the wrapped item in the arguments means it is restored from them when the
        // fragment is recreated.
        args.putParcelable("args_media", Parcels.wrap(data));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back: {
                dismiss();
                break;
            }
            case R.id.button_apply: {
                // The parent is told first, then the dialog closes; listener is assigned only in
                // onCreate and only when arguments exist.
                listener.onImageApply(media);
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog window frame so the preview is drawn with the app
        // theme across the screen.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);

        if (getArguments() != null) {
            media = Parcels.unwrap(getArguments().getParcelable("args_media"));

            try {
                // A parent that does not implement OnApplyListener fails here with its name in the
                // message; a missing parent casts to null without an exception, leaving listener
                // null.
                listener = (OnApplyListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment() + " must implement OnApplyListener");
            }
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.image_preview_fragment, container, false);

        backButton = fragmentView.findViewById(R.id.button_back);
        applyButton = fragmentView.findViewById(R.id.button_apply);

        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View videoPlayButton = view.findViewById(R.id.video_play_button);

        // Matching on the prefix covers every video type, e.g. video/mp4 shows the play button and
        // image/jpeg hides it.
        if (media.getMimeType().startsWith("video")) {
            videoPlayButton.setVisibility(View.VISIBLE);
            videoPlayButton.setOnClickListener(v -> launchVideoPlayer(v));
        } else {
            videoPlayButton.setVisibility(View.GONE);

        }

        ImageView imageView = view.findViewById(R.id.image_view);

        ImageLoader.with(requireContext())
                .load(media.getUri())
                .into(imageView);

    }

}
