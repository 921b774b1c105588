/*
 * Starts a picture request and turns the result broadcast into callback calls. get registers this
 * receiver for a package-local action and launches PictureActivity with the source and options.
 * onReceive unregisters the receiver, then reports a cancel, an error or a success. On success it
 * can write a scaled and rotated JPEG copy into the app's external files folder. For camera
 * pictures it then either deletes the full-size file or asks the media scanner to index it.
 */
package com.selnetro.deprecated.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureHelper extends BroadcastReceiver {

    /**
     * One method runs per received broadcast. On success, hiResUri is null if the full-size camera
     * file was deleted, and loResUri is null when no low-res copy was requested.
     */
    public interface Callback {
        public void onPictureSuccess(PictureHelper helperInstance, Uri hiResUri, Uri loResUri);

        public void onPictureException(PictureHelper helperInstance, Exception exception);

        public void onPictureCanceled(PictureHelper helperInstance);
    }

    public static final String ACTION_PICTURE_RECEIVED =
            "com.selnetro.framework.picture.ACTION_PICTURE_RECEIVED";

    public PictureHelper(Context context) {
        this(context, new PictureOptions());
    }

    public PictureHelper(Context context, PictureOptions options) {
        mContext = context;
        mOptions = options;
    }

    /**
     * The low-res copy goes straight into the root of the external files folder, not into the
     * pictures subfolder used for camera files.
     */
    public String getLoResPicturesPath() {
        return mContext.getExternalFilesDir(null).getAbsolutePath();
    }

    public void getFromCamera(Callback callback) {
        get(PictureActivity.SOURCE_CAMERA, callback);
    }

    public void getFromGallery(Callback callback) {
        get(PictureActivity.SOURCE_GALLERY, callback);
    }

    private void get(String source, Callback callback) {
        mCallback = callback;
        // RECEIVER_NOT_EXPORTED, together with the package set on PictureActivity's broadcasts,
        // keeps delivery inside this app.
        mContext.registerReceiver(this, new IntentFilter(ACTION_PICTURE_RECEIVED), Context.RECEIVER_NOT_EXPORTED);

        Intent intent = new Intent(mContext, PictureActivity.class);
        intent.putExtra(PictureActivity.EXTRA_SOURCE, source);
        // The activity uses these options for the directory, the filename and cropping. onReceive
        // later reads this helper's mOptions, which setOptions may have replaced in the meantime.
        intent.putExtra(PictureActivity.EXTRA_OPTIONS, mOptions);
        mContext.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first makes each registration serve one result; the next get registers the
        // receiver again.
        mContext.unregisterReceiver(this);

        // The checks run in a fixed order: cancel first, then error, then success.
        if (intent.getExtras().getBoolean(PictureActivity.EXTRA_CANCELED)) {
            mCallback.onPictureCanceled(this);
            return;
        }

        PictureException pictureException = (PictureException)
                intent.getExtras().get(PictureActivity.EXTRA_EXCEPTION);
        if (pictureException != null) {
            mCallback.onPictureException(this, pictureException);
            return;
        }

        Uri hiResUri = (Uri) intent.getExtras().get(PictureActivity.EXTRA_IMAGE_URI);
        Uri loResUri = null;

        // If decoding or writing fails, the whole request is reported as an error and
        // onPictureSuccess is not called.
        if (mOptions.createLoResVersion) {
            try {
                // The low-res file reuses the options filename, for example <external
                // files>/<yyyyMMdd_HHmmss>.jpg.
                File loResFile = new File(
                        getLoResPicturesPath() + "/" + mOptions.filename);
                createLowResVersion(hiResUri, loResFile);
                loResUri = Uri.fromFile(loResFile);
            } catch (Exception e) {
                mCallback.onPictureException(this, new PictureException(
                        "Could not create low resolution image: " + e.getMessage()));
                return;
            }
        }

        // Only camera pictures are deleted or scanned. Gallery results, including their cropped
        // copies in the cache, are left as they are.
        if (PictureActivity.SOURCE_CAMERA.equals(intent.getStringExtra(PictureActivity.EXTRA_SOURCE))) {
            if (mOptions.deleteFullResVersion) {
                boolean wasDeleted = false;
                // Camera results come back as file URIs, either the original file or its in-place
                // crop. A content URI is deleted through the resolver instead.
                if ("content".equals(hiResUri.getScheme())) {
                    wasDeleted = (mContext.getContentResolver().delete(hiResUri, null, null) > 0);
                } else if ("file".equals(hiResUri.getScheme())) {
                    wasDeleted = new File(hiResUri.getPath()).delete();
                }
                // A successful delete nulls hiResUri so callers get no URI for a missing file;
                // after a failed delete the URI is logged and still passed on.
                if (wasDeleted) {
                    hiResUri = null;
                }
                if (hiResUri != null) {
                    Log.w("pictures", "Could not delete hi res image " + hiResUri.getPath());
                }
            } else {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(hiResUri);
                mContext.sendBroadcast(mediaScanIntent);
            }
        }

        mCallback.onPictureSuccess(this, hiResUri, loResUri);
    }

    /**
     * Decodes the whole image into memory, scales it so its longer side equals loResMaxSize,
     * applies the stored rotation, and writes a JPEG at loResJpegQuality.
     */
    private void createLowResVersion(Uri hiResSource, File loResDestination) throws Exception {
        BufferedOutputStream outStream = null;

        try {
            Bitmap bitmap = null;
            int orientationDegrees = 0;

            if ("content".equals(hiResSource.getScheme())) {
                try (InputStream inStream =
                        mContext.getContentResolver().openInputStream(hiResSource)) {
                    bitmap = BitmapFactory.decodeStream(inStream);
                }
                // Rotation for content URIs comes from the MediaStore column; for files it comes
                // from EXIF.
                orientationDegrees = getMediaStoreImageRotationDegrees(hiResSource);
            } else if ("file".equals(hiResSource.getScheme())) {
                String filePath = hiResSource.getPath();
                bitmap = BitmapFactory.decodeFile(filePath);
                orientationDegrees = getExifRotationDegrees(filePath);
            }

            // Any other scheme, or an image that fails to decode, leaves bitmap null and ends
            // here.
            if (bitmap == null) {
                throw new Exception("Could not decode source image " + hiResSource);
            }

            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

            int scaledWidth;
            int scaledHeight;

            // With loResMaxSize 1536, a 4000x2000 image has ratio 2 and becomes 1536x768, and a
            // 3000x4000 image has ratio 0.75 and becomes 1152x1536. A square image takes the else
            // branch. Images smaller than the limit are scaled up.
            if (aspectRatio > 1) {
                scaledWidth = mOptions.loResMaxSize;
                scaledHeight = (int) (mOptions.loResMaxSize / aspectRatio);
            } else {
                scaledWidth = (int) (mOptions.loResMaxSize * aspectRatio);
                scaledHeight = mOptions.loResMaxSize;
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

            // Rotation is applied after scaling, so a 90 or 270 degree turn swaps the final width
            // and height.
            if (orientationDegrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientationDegrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, scaledWidth, scaledHeight, matrix, true);
            }

            outStream = new BufferedOutputStream(new FileOutputStream(loResDestination));
            bitmap.compress(Bitmap.CompressFormat.JPEG, mOptions.loResJpegQuality, outStream);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // the low-res file is incomplete
                    throw e;
                }
            }
        }
    }

    /**
     * Only the three plain rotation tags map to degrees; flipped, transposed or undefined
     * orientations give 0.
     */
    private int getExifRotationDegrees(String filePath) throws IOException {
        int orientationTag = new ExifInterface(filePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        int orientationDegrees = 0;
        if (orientationTag == ExifInterface.ORIENTATION_ROTATE_90) {
            orientationDegrees = 90;
        } else if (orientationTag == ExifInterface.ORIENTATION_ROTATE_180) {
            orientationDegrees = 180;
        } else if (orientationTag == ExifInterface.ORIENTATION_ROTATE_270) {
            orientationDegrees = 270;
        }
        return orientationDegrees;
    }

    private int getMediaStoreImageRotationDegrees(Uri fileUri) {
        final String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        // Orientation is read from the first row. A null cursor or a missing column means no
        // rotation.
        final Cursor cursor = mContext.getContentResolver().query(fileUri, projection, null, null, null);
        if (null == cursor) {
            return 0;
        }
        cursor.moveToFirst();
        final int orientationColumnIndex = cursor.getColumnIndex(projection[1]);
        if (orientationColumnIndex == -1) {
            cursor.close();
            return 0;
        }
        final int orientationDegrees = cursor.getInt(orientationColumnIndex);
        cursor.close();
        return orientationDegrees;
    }

    public PictureOptions getOptions() {
        return mOptions;
    }

    /**
     * New options apply to later get calls, and also to the low-res and delete steps of a result
     * that has not yet arrived.
     */
    public void setOptions(PictureOptions options) {
        mOptions = options;
    }

    private Context mContext;
    private PictureOptions mOptions;
    /**
     * Set by each get call and used by onReceive for the result of that request.
     */
    private Callback mCallback;
}
