/*
 * Runs one picture request on its own screen. It reads the options and the source from the
 * launching intent, then starts either a camera capture into a new file under this app's external
 * pictures folder or a gallery pick. If cropping is enabled, the chosen image goes through a UCrop
 * crop screen. The outcome is then broadcast within this app and the screen finishes. Camera,
 * gallery and crop results all arrive in onActivityResult, which a file-watching timer can also
 * call once the camera has written its file. The mResultReady flag lets the first camera or
 * gallery result win.
 */
package com.selnetro.deprecated.picture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.selnetro.framework.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PictureActivity extends Activity {

    /**
     * These extra keys and source values are shared with PictureHelper, which sends EXTRA_OPTIONS
     * and EXTRA_SOURCE in and reads the other extras from the result broadcast.
     */
    public static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_SOURCE = "source";
    public static final String SOURCE_CAMERA = "camera";
    public static final String SOURCE_GALLERY = "gallery";
    public static final String EXTRA_IMAGE_URI = "image";
    public static final String EXTRA_EXCEPTION = "exception";
    public static final String EXTRA_CANCELED = "canceled";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOptions = (PictureOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);

        String source = getIntent().getStringExtra(EXTRA_SOURCE);

        // Only these two source values start a request.
        if (SOURCE_CAMERA.equals(source)) {
            camera();
        } else if (SOURCE_GALLERY.equals(source)) {
            gallery();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the observer and clearing pending watchdog posts means no delayed
        // onActivityResult call runs after this screen is gone.
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
            mFileObserver = null;
        }

        if (mWatchdog != null) {
            mWatchdog.removeCallbacksAndMessages(null);
            mWatchdog = null;
        }
    }

    private void camera() {
        try {
            // With the default options the image goes to <external pictures
            // dir>/pictures/<yyyyMMdd_HHmmss>.jpg.
            String picturesPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            String imagePath = picturesPath +
                    File.separator + mOptions.directory + File.separator + mOptions.filename;

            File picturesDir = new File(picturesPath + File.separator + mOptions.directory);

            // mkdirs also creates any missing parent folders before the file is created inside
            // them.
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }

            File imageFile = new File(imagePath);
            // The file must exist before the observer below starts watching this path; an
            // IOException here is reported as "Could not create file".
            imageFile.createNewFile();
            // The camera writes through the content URI, but onActivityResult returns this file
            // URI for camera results. startCropActivity compares against it to decide where the
            // crop goes.
            mFullResImage = Uri.fromFile(imageFile);

            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for this app.
            Uri contentUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider",
                    new File(imagePath));

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            // Each activity that can handle the capture intent is granted read and write access to
            // the content URI explicitly, in addition to the flags on the intent.
            List<ResolveInfo> resolvedIntentActivities = getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolvedActivity : resolvedIntentActivities) {
                grantUriPermission(
                        resolvedActivity.activityInfo.packageName,
                        contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // FileObserver events arrive on their own thread, so the handler is bound to the main
            // looper to run the delayed result on the UI thread.
            mFileObserver = new FileObserver(imagePath) {
                @Override
                public void onEvent(int event, String s) {
                    // Once the image file has been written, deliver the camera result
                    // after a short delay in case onActivityResult() is not called in time
                    if (event == FileObserver.CLOSE_WRITE) {
                        mWatchdog = new Handler(Looper.getMainLooper());
                        mWatchdog.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Null data is enough here because the camera path reads
                                // mFullResImage, not the intent.
                                onActivityResult(REQUEST_CODE_CAMERA_IMAGE, Activity.RESULT_OK, null);
                            }
                        }, 2000L);
                    }
                }
            };
            mFileObserver.startWatching();

            // If the real result arrives first, it sets mResultReady and cancels the watchdog. If
            // the watchdog fires first, the later real result returns early.
            startActivityForResult(intent, REQUEST_CODE_CAMERA_IMAGE);
        } catch (ActivityNotFoundException e) {
            // Both failures reach the helper as a PictureException broadcast and close this
            // screen.
            handleException("Could not start camera activity");
        } catch (IOException e) {
            handleException("Could not create file");
        }
    }

    private void gallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");

            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, REQUEST_CODE_GALLERY_IMAGE);
        } catch (ActivityNotFoundException e) {
            handleException("Could not start gallery activity");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent(PictureHelper.ACTION_PICTURE_RECEIVED);
        // Setting the package limits delivery to receivers in this app, such as a registered
        // PictureHelper.
        intent.setPackage(getPackageName());

        if (resultCode == RESULT_OK) {
            // A crop result comes back here after a camera or gallery result started the crop. It
            // skips the mResultReady check and always ends the request.
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                intent.putExtra(EXTRA_IMAGE_URI, resultUri);
            } else {
                // For camera requests this method can run twice, once from the watchdog and once
                // from the real result; only the first continues.
                if (mResultReady) {
                    // Result was already delivered
                    return;
                }
                mResultReady = true;

                if (mWatchdog != null) {
                    mWatchdog.removeCallbacksAndMessages(null);
                    mWatchdog = null;
                }

                final Uri resultUri;
                if (requestCode == REQUEST_CODE_CAMERA_IMAGE) {
                    resultUri = mFullResImage;
                } else {
                    // A gallery result without a URI is reported as an error rather than as a
                    // cancel.
                    if (data == null || data.getData() == null) {
                        handleException("Gallery returned null");
                        return;
                    } else {
                        resultUri = data.getData();
                    }
                }

                // With cropping on, nothing is broadcast yet. The crop screen's result comes back
                // here under UCrop.REQUEST_CROP, and the cropped URI is sent then.
                if (mOptions.enableCropInterface) {
                    startCropActivity(resultUri);
                    return; // continue after crop activity completes
                } else {
                    intent.putExtra(EXTRA_IMAGE_URI, resultUri);
                }
            }
        } else {
            // Any result code other than OK, including one from the crop screen, is reported as a
            // cancel.
            intent.putExtra(EXTRA_CANCELED, true);
        }

        // The source is sent back so the helper can tell whether the full-size image is its own
        // camera file, which it may delete or scan.
        intent.putExtra(EXTRA_SOURCE, getIntent().getStringExtra(EXTRA_SOURCE));

        sendBroadcast(intent);
        finish();
    }

    private void startCropActivity(Uri sourceUri) {
        final Resources res = getResources();

        UCrop.Options cropOptions = new UCrop.Options();
        // The first argument selects the 3:4 entry as the default. The second entry uses 0 by 0
        // and is labelled with the upper-cased picture_crop_original string.
        cropOptions.setAspectRatioOptions(0,
                new AspectRatio(null, 3f, 4f),
                new AspectRatio(res.getString(R.string.picture_crop_original).toUpperCase(), 0f, 0f));
        cropOptions.setFreeStyleCropEnabled(true);
        cropOptions.setRootViewBackgroundColor(res.getColor(android.R.color.white, getTheme()));
        cropOptions.setToolbarColor(res.getColor(android.R.color.white, getTheme()));
        cropOptions.setToolbarTitle(res.getString(R.string.picture_crop));
        cropOptions.useSourceImageAspectRatio();

        // A camera picture is this app's own file, so the cropped image replaces it. A gallery pick
        // belongs to another app, so its crop goes to a file in this app's cache.
        Uri destinationUri = sourceUri.equals(mFullResImage) ? sourceUri
                : Uri.fromFile(new File(getCacheDir(), mOptions.filename));
        // The crop screen reports back through onActivityResult with UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(sourceUri, destinationUri).withOptions(cropOptions);
        uCrop.start(this);
    }

    /**
     * Errors carry only a message. The exception travels as a Serializable extra, which the helper
     * checks after the cancel flag.
     */
    private void handleException(String errorMessage) {
        Intent intent = new Intent(PictureHelper.ACTION_PICTURE_RECEIVED);
        intent.putExtra(EXTRA_EXCEPTION, new PictureException(errorMessage));
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    /**
     * These two codes let onActivityResult tell camera from gallery; crop results use UCrop's own
     * code.
     */
    private static final int REQUEST_CODE_CAMERA_IMAGE = 0;
    private static final int REQUEST_CODE_GALLERY_IMAGE = 1;

    private PictureOptions mOptions;
    /**
     * File URI of the camera target; it stays null for gallery requests.
     */
    private Uri mFullResImage;
    private FileObserver mFileObserver;
    private Handler mWatchdog;
    /**
     * Set by the first OK camera or gallery result and never reset, since each instance of this
     * screen handles one request.
     */
    private boolean mResultReady;
}
