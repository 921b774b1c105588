/*
 * Stand-in for the uCrop library: the served release lacks Options.setRootViewBackgroundColor,
 * which PictureActivity calls. start() asks the activity for a result from the crop screen
 * (UCropActivity) with the source and destination URIs; getOutput() reads the destination back
 * from that result. See README.md.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {

    public static final int REQUEST_CROP = 100;

    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    private final Uri mSource;
    private final Uri mDestination;
    private Options mOptions;

    private UCrop(Uri source, Uri destination) {
        mSource = source;
        mDestination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        mOptions = options;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, mSource);
        intent.putExtra(EXTRA_OUTPUT_URI, mDestination);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** The crop screen's settings, kept for it; the stand-in screen shows none of them. */
    public static class Options {

        int mSelectedRatio;
        AspectRatio[] mAspectRatios;
        boolean mFreeStyleCrop;
        int mRootViewBackgroundColor;
        int mToolbarColor;
        String mToolbarTitle;
        boolean mSourceImageAspectRatio;

        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatios) {
            mSelectedRatio = selectedByDefault;
            mAspectRatios = aspectRatios;
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            mFreeStyleCrop = enabled;
        }

        public void setRootViewBackgroundColor(int color) {
            mRootViewBackgroundColor = color;
        }

        public void setToolbarColor(int color) {
            mToolbarColor = color;
        }

        public void setToolbarTitle(String title) {
            mToolbarTitle = title;
        }

        public void useSourceImageAspectRatio() {
            mSourceImageAspectRatio = true;
        }
    }
}
