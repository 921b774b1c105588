/*
 * Robolectric tests for the two dialog fragments: an AlertDialogFragment shown from a fragment's
 * child fragment manager, and a ProgressDialogFragment shown through the platform fragment
 * manager. The Host activity and the Parent fragment log every callback they receive into the
 * static sCalls list. setUp clears that list and builds a fresh Host before each test, so the
 * assertions can compare the exact order of reported events. After each show, click or cancel the
 * main looper is idled, because the dialog work is posted rather than run at once.
 */
package com.selnetro.framework.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selnetro.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /**
     * Static so that Host and Parent can write to it, since the framework creates them rather than
     * the test.
     */
    static final List<String> sCalls = new ArrayList<>();

    /**
     * Implements both listener interfaces, so one test can check dismissal reporting and the other
     * can check that a progress dialog's cancel reaches the activity.
     */
    public static class Host extends AppCompatActivity implements
            DismissableDialogFragment.OnFragmentDismissedListener, DialogInterface.OnCancelListener {
        @Override
        public void onFragmentDismissed(DismissableDialogFragment fragment) {
            sCalls.add("activity " + fragment.getTag());
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            sCalls.add("canceled");
        }
    }

    public static class Parent extends Fragment
            implements DismissableDialogFragment.OnFragmentDismissedListener {
        @Override
        public void onFragmentDismissed(DismissableDialogFragment fragment) {
            sCalls.add("parent " + fragment.getTag());
        }
    }

    private Host mHost;

    @Before
    public void setUp() {
        sCalls.clear();
        mHost = Robolectric.buildActivity(Host.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAlertShowsTitleMessageIconAndOkAndItsDismissalIsReported() {
        Parent parent = new Parent();
        // commitNow attaches Parent immediately, so its child fragment manager can host the alert
        // straight away.
        mHost.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        AlertDialogFragment alert = AlertDialogFragment.newInstance(R.string.error, R.string.retry);
        alert.show(parent.getChildFragmentManager(), "alert");
        idle();

        AlertDialog dialog = (AlertDialog) alert.getDialog();
        assertEquals(mHost.getString(R.string.error), shadowOf(dialog).getTitle().toString());
        assertEquals(mHost.getString(R.string.retry), shadowOf(dialog).getMessage().toString());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        assertEquals(android.R.drawable.ic_dialog_alert,
                shadowOf(icon.getDrawable()).getCreatedFromResId());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The order shows the dismissal is reported first to the parent fragment and then to the
        // activity, each entry carrying the fragment's "alert" tag.
        assertEquals(List.of("parent alert", "activity alert"), sCalls);
        assertNull(parent.getChildFragmentManager().findFragmentByTag("alert"));
    }

    @Test
    public void aProgressDialogShowsItsMessageAndHandsACancelToTheActivity() {
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance(R.string.retry);
        // Uses the platform getFragmentManager rather than the support one;
        // executePendingTransactions applies the show before the dialog is read.
        progress.show(mHost.getFragmentManager(), "progress");
        mHost.getFragmentManager().executePendingTransactions();
        idle();

        ProgressDialog dialog = (ProgressDialog) progress.getDialog();
        assertEquals(mHost.getString(R.string.retry), shadowOf(dialog).getMessage().toString());
        dialog.cancel();
        idle();
        // The cancel produces only the activity's "canceled" entry, with no dismissal report.
        assertEquals(List.of("canceled"), sCalls);
    }
}
