package com.selnetro.deprecated.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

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
    public static class Result implements PictureHelper.Callback {
        public Uri mHiRes;
        public Uri mLoRes;
        public Exception mException;
        public boolean mCanceled;
        public int mCalls;

        @Override
        public void onPictureSuccess(PictureHelper helper, Uri hiResUri, Uri loResUri) {
            mHiRes = hiResUri;
            mLoRes = loResUri;
            mCalls++;
        }

        @Override
        public void onPictureException(PictureHelper helper, Exception exception) {
            mException = exception;
            mCalls++;
        }

        @Override
        public void onPictureCanceled(PictureHelper helper) {
            mCanceled = true;
            mCalls++;
        }
    }

    private Activity mHost;
    private PictureOptions mOptions;
    private Result mResult;

    /** FileProvider keeps its paths for the process, and each test has other folders. */
    public static void newProcess() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mOptions = new PictureOptions();
        mOptions.loResMaxSize = 60;
        mResult = new Result();
    }

    /** Runs PictureActivity as the helper starts it. */
    private PictureActivity start(String source) {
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
        ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return request.intent;
    }

    public static File jpeg(File file, int width, int height, int exifOrientation)
            throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    private File cameraFile() {
        return new File(mHost.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                mOptions.directory + File.separator + mOptions.filename);
    }

    private static int[] size(Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), bounds);
        return new int[] { bounds.outWidth, bounds.outHeight };
    }

    @Test
    public void aCameraPictureBecomesAScaledLowResolutionJpegAndTheOriginalIsDeleted()
            throws Exception {
        PictureActivity activity = start(PictureActivity.SOURCE_CAMERA);
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://" + mHost.getPackageName() + ".provider/pictures/"
                + mOptions.directory + "/" + mOptions.filename, output.toString());

        jpeg(cameraFile(), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        answer(activity, Activity.RESULT_OK, null);

        assertEquals(1, mResult.mCalls);
        assertNull(mResult.mHiRes);
        assertFalse(cameraFile().exists());
        assertEquals(new File(mHost.getExternalFilesDir(null), mOptions.filename).getPath(),
                mResult.mLoRes.getPath());
        assertArrayEquals(new int[] { 60, 40 }, size(mResult.mLoRes));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLowResolutionPictureIsTurnedByItsExifOrientation() throws Exception {
        int[][] cases = {
                { ExifInterface.ORIENTATION_ROTATE_90, 40, 60 },
                { ExifInterface.ORIENTATION_ROTATE_180, 60, 40 },
                { ExifInterface.ORIENTATION_ROTATE_270, 40, 60 },
        };
        for (int[] c : cases) {
            mResult = new Result();
            PictureActivity activity = start(PictureActivity.SOURCE_CAMERA);
            jpeg(cameraFile(), 300, 200, c[0]);
            answer(activity, Activity.RESULT_OK, null);

            assertArrayEquals(new int[] { c[1], c[2] }, size(mResult.mLoRes));
        }

        // A portrait picture is scaled by its height
        mResult = new Result();
        PictureActivity activity = start(PictureActivity.SOURCE_CAMERA);
        jpeg(cameraFile(), 200, 300, ExifInterface.ORIENTATION_NORMAL);
        answer(activity, Activity.RESULT_OK, null);
        assertArrayEquals(new int[] { 40, 60 }, size(mResult.mLoRes));
    }

    @Test
    public void aKeptCameraOriginalIsMediaScanned() throws Exception {
        mOptions.deleteFullResVersion = false;
        PictureActivity activity = start(PictureActivity.SOURCE_CAMERA);
        jpeg(cameraFile(), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        answer(activity, Activity.RESULT_OK, null);

        assertEquals(Uri.fromFile(cameraFile()), mResult.mHiRes);
        assertTrue(cameraFile().exists());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .findFirst().get();
        assertEquals(Uri.fromFile(cameraFile()), scan.getData());
    }

    @Test
    public void aGalleryPictureIsLeftAlone() throws Exception {
        File picked = jpeg(new File(mHost.getCacheDir(), "picked.jpg"), 300, 200,
                ExifInterface.ORIENTATION_NORMAL);
        PictureActivity activity = start(PictureActivity.SOURCE_GALLERY);
        Intent request = answer(activity, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        assertEquals(Uri.fromFile(picked), mResult.mHiRes);
        assertTrue(picked.exists());
        assertArrayEquals(new int[] { 60, 40 }, size(mResult.mLoRes));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void aGalleryAnswerWithNoDataFailsAndACancelCancels() {
        answer(start(PictureActivity.SOURCE_GALLERY), Activity.RESULT_OK, new Intent());
        assertTrue(mResult.mException instanceof PictureException);
        assertEquals("Gallery returned null", mResult.mException.getMessage());

        answer(start(PictureActivity.SOURCE_CAMERA), Activity.RESULT_CANCELED, null);
        assertTrue(mResult.mCanceled);
        assertEquals(2, mResult.mCalls);
    }

    @Test
    public void aPictureThatCannotBeDecodedFails() {
        answer(start(PictureActivity.SOURCE_GALLERY), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("https://www.example.com/picture.jpg")));

        assertEquals("Could not create low resolution image: Could not decode source image "
                + "https://www.example.com/picture.jpg", mResult.mException.getMessage());
    }

    @Test
    public void withTheCropInterfaceThePictureIsCroppedFirst() throws Exception {
        mOptions.enableCropInterface = true;
        File picked = jpeg(new File(mHost.getCacheDir(), "picked.jpg"), 300, 200,
                ExifInterface.ORIENTATION_NORMAL);
        PictureActivity activity = start(PictureActivity.SOURCE_GALLERY);
        answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(0, mResult.mCalls);

        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        answer(activity, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals(Uri.fromFile(picked), mResult.mHiRes);
        assertArrayEquals(new int[] { 60, 40 }, size(mResult.mLoRes));
    }
}
