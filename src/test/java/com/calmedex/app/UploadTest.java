/*
 * Tests the file inputs a page shows in MainActivity: a general input opens the system chooser,
 * and an image input offers camera, gallery or cancel through PictureActivity. choose() stands for
 * the page opening a chooser, and every answer the activity gives is collected in mAnswers, so
 * tests can check both what was answered and how many times. pick() taps a dialog choice and runs
 * the PictureActivity it starts, if any.
 */
package com.calmedex.app;

import static com.calmedex.app.MainActivityTest.launcherIntent;
import static org.junit.Assert.*;
import static com.selnetro.framework.web.ActivityNavigationWebActivityTest.webView;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.selnetro.deprecated.picture.PictureActivity;
import com.selnetro.deprecated.picture.PictureHelperTest;
import com.selnetro.deprecated.picture.PictureOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private MainActivity mActivity;
    /**
     * One entry per callback the activity makes; an empty array means the page was answered with
     * no file.
     */
    private final List<Uri[]> mAnswers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MainActivityTest.newProcess();
        mActivity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        shadowOf(mActivity).clearNextStartedActivities();
    }

    /** Plays the page: a file input that accepts these types is tapped. */
    private void choose(String acceptType) {
        // Only the mode and the accept type carry meaning here; the other parameters are null or
        // false.
        shadowOf(webView(mActivity)).getWebChromeClient().onShowFileChooser(webView(mActivity),
                mAnswers::add, new WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return new String[] { acceptType };
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return null;
                    }
                });
    }

    /** Picks one of the image input's choices, and runs PictureActivity when it is started. */
    private PictureActivity pick(int choice) {
        // Clicks the item at the given position in the image input's dialog. Returns null when the
        // choice starts no activity, as Cancel does.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, choice, choice);
        Intent picture = shadowOf(mActivity).getNextStartedActivity();
        return (picture == null) ? null
                : Robolectric.buildActivity(PictureActivity.class, picture).setup().get();
    }

    @Test
    public void aFileInputOpensTheSystemChooserAndHandsItsResultToThePageOnce() {
        choose("application/pdf");
        // The chooser is started for a result, and its EXTRA_INTENT holds the GET_CONTENT request.
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        Uri file = Uri.parse("content://org.example.files/1");

        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(file));
        // The same result delivered twice still answers the page only once, since its callback has
        // already been used.
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(file));
        assertEquals(1, mAnswers.size());
        assertArrayEquals(new Uri[] { file }, mAnswers.get(0));

        choose("*/*");
        chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A cancelled chooser answers with an empty array rather than null.
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(0, mAnswers.get(1).length);
    }

    @Test
    public void aPictureTakenAnswersThePageWithTheLowResolutionFile() throws Exception {
        choose("image/*");
        // Position 0 is the camera.
        PictureActivity camera = pick(0);
        PictureOptions options = (PictureOptions)
                camera.getIntent().getSerializableExtra(PictureActivity.EXTRA_OPTIONS);
        // Pictures go into a folder named after the app.
        assertEquals(mActivity.getString(R.string.app_name), options.directory);
        String path = options.directory + "/" + options.filename;
        // The camera is told to write through the app's FileProvider, under its pictures path.
        assertEquals("content://com.calmedex.app.provider/pictures/" + path, shadowOf(camera)
                .peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                .toString());

        // Writes a 300 by 200 JPEG where the camera was told to save, standing in for the camera
        // app before its result is delivered.
        File original = PictureHelperTest.jpeg(new File(
                mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), path), 300, 200, 1);
        PictureHelperTest.answer(camera, Activity.RESULT_OK, null);

        // The full-resolution file is deleted, and the page gets the low-resolution copy in the
        // root of the external files folder.
        assertFalse(original.exists());
        assertArrayEquals(new Uri[] {
                Uri.fromFile(new File(mActivity.getExternalFilesDir(null), options.filename)) },
                mAnswers.get(0));
    }

    @Test
    public void anImageInputOffersCameraGalleryOrCancelAndAnErrorShowsAToast() {
        choose("image/*");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 is Cancel, from the framework's strings.
        assertEquals(mActivity.getString(com.selnetro.framework.R.string.cancel),
                choices.getItemAtPosition(2));
        pick(2);
        assertEquals(1, mAnswers.size());
        // Cancel answers the page at once with an empty array.
        assertEquals(0, mAnswers.get(0).length);

        choose("image/*");
        // Position 1 is the gallery; an OK result whose intent has no data counts as an error.
        PictureHelperTest.answer(pick(1), Activity.RESULT_OK, new Intent());
        assertEquals("Error - Gallery returned null", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mAnswers.get(1).length);
    }
}
