/*
 * Builds a crop request for an image that uses one square setup with no rotation or flipping, so
 * callers only need to start it.
 */
package app.ui.common;

import android.content.Context;
import android.net.Uri;

import com.prineto.project.talkwoo.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropImageHelper {
    public static CropImage.ActivityBuilder createCropBuilder(Context context, Uri imageUri) {
        // The 1:1 ratio together with zero padding starts the crop window as a square with no
        // margin from the image edges.
        return CropImage.activity(imageUri)
                .setCropMenuCropButtonTitle(context.getString(R.string.image_crop_button_text))
                .setScaleType(CropImageView.ScaleType.CENTER_INSIDE)
                .setAllowFlipping(false).setAllowRotation(false)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setAspectRatio(1, 1)
                .setInitialCropWindowPaddingRatio(0.0f);
    }
}
