/*
 * Replacement for Android-Image-Cropper 2.8 (com.theartofdev.edmodo.cropper, not served here):
 * the members the app calls. The builder's options travel in the intent, and its activity
 * (CropImageActivity) really crops.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

public final class CropImage {
    /** The request code start(Context, Fragment) uses; the result comes back under it. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    static final String OPT_ACTIVITY_TITLE = "activityTitle";
    static final String OPT_CROP_BUTTON_TITLE = "cropMenuCropButtonTitle";
    static final String OPT_SCALE_TYPE = "scaleType";
    static final String OPT_GUIDELINES = "guidelines";
    static final String OPT_ALLOW_ROTATION = "allowRotation";
    static final String OPT_ALLOW_FLIPPING = "allowFlipping";
    static final String OPT_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String OPT_ASPECT_X = "aspectRatioX";
    static final String OPT_ASPECT_Y = "aspectRatioY";
    static final String OPT_PADDING_RATIO = "initialCropWindowPaddingRatio";

    private CropImage() {
    }

    /** A builder for cropping the image at uri (a content or file Uri). */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result CropImageActivity returned in data, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        data.setExtrasClassLoader(ActivityResult.class.getClassLoader());
        return data.getParcelableExtra(EXTRA_RESULT);
    }

    /** Options of one crop; every setter returns the builder. */
    public static final class ActivityBuilder {
        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
            options.putBoolean(OPT_ALLOW_ROTATION, true);
            options.putBoolean(OPT_ALLOW_FLIPPING, true);
            options.putBoolean(OPT_FIX_ASPECT_RATIO, false);
            options.putInt(OPT_ASPECT_X, 1);
            options.putInt(OPT_ASPECT_Y, 1);
            options.putFloat(OPT_PADDING_RATIO, 0.1f);
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            options.putCharSequence(OPT_ACTIVITY_TITLE, title);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence(OPT_CROP_BUTTON_TITLE, title);
            return this;
        }

        public ActivityBuilder setScaleType(CropImageView.ScaleType scaleType) {
            options.putString(OPT_SCALE_TYPE, scaleType.name());
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(OPT_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            options.putBoolean(OPT_ALLOW_ROTATION, allowRotation);
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            options.putBoolean(OPT_ALLOW_FLIPPING, allowFlipping);
            return this;
        }

        /** Fixes the crop window to aspectRatioX:aspectRatioY (both must be above 0). */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            options.putInt(OPT_ASPECT_X, aspectRatioX);
            options.putInt(OPT_ASPECT_Y, aspectRatioY);
            options.putBoolean(OPT_FIX_ASPECT_RATIO, true);
            return this;
        }

        /** The initial crop window's inset on each side, as a part of the image (0 to below 0.5). */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            if (ratio < 0 || ratio >= 0.5f) {
                throw new IllegalArgumentException("Cannot set initial crop window padding value to a number < 0 or >= 0.5");
            }
            options.putFloat(OPT_PADDING_RATIO, ratio);
            return this;
        }

        /** The intent that starts CropImageActivity with these options. */
        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_OPTIONS, new Bundle(options));
            return intent;
        }

        /** Starts the crop from fragment; the result reaches its onActivityResult under 203. */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What CropImageActivity returns: the source and the file Uri of the cropped JPEG. */
    public static final class ActivityResult implements Parcelable {
        private final Uri originalUri;
        private final Uri uri;

        ActivityResult(Uri originalUri, Uri uri) {
            this.originalUri = originalUri;
            this.uri = uri;
        }

        private ActivityResult(Parcel in) {
            originalUri = in.readParcelable(Uri.class.getClassLoader());
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        /** The cropped image: a file Uri of a JPEG in the app's cache dir. */
        public Uri getUri() {
            return uri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(originalUri, flags);
            dest.writeParcelable(uri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
