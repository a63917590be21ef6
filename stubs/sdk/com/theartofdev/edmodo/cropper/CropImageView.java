/*
 * Replacement for Android-Image-Cropper 2.8's CropImageView (not served here): only the two option
 * enums the app passes to CropImage.ActivityBuilder, with the constants it uses. The crop itself
 * has no view here: CropImageActivity crops without one.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /** How the image would sit in the crop view. */
    public enum ScaleType {
        CENTER_INSIDE
    }

    /** When the crop window's guidelines would show. */
    public enum Guidelines {
        OFF
    }
}
