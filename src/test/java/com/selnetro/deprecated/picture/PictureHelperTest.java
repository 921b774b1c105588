/*
 * Tests PictureHelper and PictureActivity by playing the camera, gallery and crop screens. start()
 * has the helper launch PictureActivity and then runs it. answer() delivers a result to the
 * activity's last request and runs the looper, after which the Result callback holds the high- and
 * low-resolution uris or the cancel flag. Each camera test writes the JPEG where the camera was
 * told to save it, between start() and answer(). answer() and jpeg() are also used by the upload
 * tests.
 */
package com.selnetro.deprecated.picture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.calmedex.app.MainActivityTest;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PictureHelperTest {

    /** What the helper hands its callback. */
    private static class Result implements PictureHelper.Callback {
        Uri mHiRes;
        Uri mLoRes;
        boolean mCanceled;

        @Override
        public void onPictureSuccess(PictureHelper helper, Uri hiResUri, Uri loResUri) {
            mHiRes = hiResUri;
            mLoRes = loResUri;
        }

        @Override
        public void onPictureException(PictureHelper helper, Exception exception) {
        }

        @Override
        public void onPictureCanceled(PictureHelper helper) {
            mCanceled = true;
        }
    }

    private Activity mHost;
    private PictureOptions mOptions;
    private Result mResult;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.newProcess();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mOptions = new PictureOptions();
        // The low-resolution picture's longer side is capped at 60 px, so a 300 by 200 picture
        // becomes 60 by 40.
        mOptions.loResMaxSize = 60;
        mResult = new Result();
    }

    /** Runs PictureActivity as the helper starts it. */
    private PictureActivity start(String source) {
        // The helper starts PictureActivity from mHost; that intent is then used to run the
        // activity itself.
        PictureHelper helper = new PictureHelper(mHost, mOptions);
        if (PictureActivity.SOURCE_CAMERA.equals(source)) {
            helper.getFromCamera(mResult);
        } else {
            helper.getFromGallery(mResult);
        }
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        return Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
    }

    /** Plays the camera, gallery or crop screen: answers the activity's last request. */
    public static Intent answer(Activity activity, int resultCode, Intent data) {
        // Takes the activity's next request started for a result and answers it through
        // onActivityResult. Idling then runs the work the answer posted.
        ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the request so tests can check what was asked for.
        return request.intent;
    }

    public static File jpeg(File file, int width, int height, int exifOrientation)
            throws Exception {
        // The target folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, saved as a JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is added after the image is written, since only the tag tells the
        // helper how to turn it.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * Where the camera was told to write, given the options' directory and filename.
     */
    private File cameraFile() {
        return new File(mHost.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                mOptions.directory + File.separator + mOptions.filename);
    }

    private static int[] size(Uri uri) {
        // Decodes from the uri's path, so it only works for file uris.
        Bitmap picture = BitmapFactory.decodeFile(uri.getPath());
        return new int[] { picture.getWidth(), picture.getHeight() };
    }

    @Test
    public void theLowResolutionPictureIsTurnedByItsExifOrientation() throws Exception {
        // { orientation, width, height, low-resolution width and height }
        int[][] cases = {
                { ExifInterface.ORIENTATION_ROTATE_90, 300, 200, 40, 60 },
                { ExifInterface.ORIENTATION_ROTATE_180, 200, 300, 40, 60 },
                { ExifInterface.ORIENTATION_ROTATE_270, 300, 200, 40, 60 },
        };
        for (int[] c : cases) {
            // A new Result for each case, so a case cannot pass on the previous case's uris.
            mResult = new Result();
            PictureActivity activity = start(PictureActivity.SOURCE_CAMERA);
            jpeg(cameraFile(), c[1], c[2], c[0]);
            answer(activity, Activity.RESULT_OK, null);

            assertArrayEquals(new int[] { c[3], c[4] }, size(mResult.mLoRes));
        }
    }

    @Test
    public void aKeptCameraOriginalIsMediaScanned() throws Exception {
        // With the full-resolution version kept, the camera file stays and is returned as the
        // high-resolution uri.
        mOptions.deleteFullResVersion = false;
        PictureActivity activity = start(PictureActivity.SOURCE_CAMERA);
        jpeg(cameraFile(), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        answer(activity, Activity.RESULT_OK, null);

        assertEquals(Uri.fromFile(cameraFile()), mResult.mHiRes);
        assertTrue(cameraFile().exists());
        // The media scan request is expected to be the last broadcast sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(cameraFile()), scan.getData());
    }

    @Test
    public void aGalleryPictureIsLeftAlone() throws Exception {
        // A picture outside the camera folder, standing in for a file picked in the gallery.
        File picked = jpeg(new File(mHost.getCacheDir(), "picked.jpg"), 300, 200,
                ExifInterface.ORIENTATION_NORMAL);
        PictureActivity activity = start(PictureActivity.SOURCE_GALLERY);
        Intent request = answer(activity, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        // The gallery is asked for any image through GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        assertEquals(Uri.fromFile(picked), mResult.mHiRes);
        assertTrue(picked.exists());
        // The picked file is neither moved nor deleted, and the low-resolution copy is scaled from
        // 300 by 200 to 60 by 40.
        assertArrayEquals(new int[] { 60, 40 }, size(mResult.mLoRes));
    }

    @Test
    public void aCancelledRequestCancels() {
        answer(start(PictureActivity.SOURCE_CAMERA), Activity.RESULT_CANCELED, null);
        assertTrue(mResult.mCanceled);
    }

    @Test
    public void withTheCropInterfaceThePictureIsCroppedFirst() throws Exception {
        mOptions.enableCropInterface = true;
        File picked = jpeg(new File(mHost.getCacheDir(), "picked.jpg"), 300, 200,
                ExifInterface.ORIENTATION_NORMAL);
        PictureActivity activity = start(PictureActivity.SOURCE_GALLERY);
        answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // With cropping on, the gallery result starts the crop screen instead of calling back.
        assertNull(mResult.mHiRes);

        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // Runs the crop screen on the request, then feeds its result code and intent back to
        // PictureActivity as the crop result.
        Activity screen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        answer(activity, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // After cropping, the high-resolution uri is the cropped file in the cache folder, named
        // by the options' filename.
        assertEquals(Uri.fromFile(new File(mHost.getCacheDir(), mOptions.filename)), mResult.mHiRes);
    }
}
