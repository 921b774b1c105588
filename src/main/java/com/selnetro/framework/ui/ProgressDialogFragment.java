/*
 * Shows a spinner progress dialog whose message is a string resource id kept in the fragment
 * arguments, and passes cancellation on to the hosting activity. It extends the platform
 * android.app.DialogFragment rather than the androidx class that DismissableDialogFragment uses.
 */
package com.selnetro.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

    private static final String MESSAGE_RES_ID = "messageResId";

    public static ProgressDialogFragment newInstance(int messageResId) {
        ProgressDialogFragment instance = new ProgressDialogFragment();

        Bundle extras = new Bundle();
        extras.putInt(MESSAGE_RES_ID, messageResId);

        instance.setArguments(extras);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog pd = new ProgressDialog(getActivity());
        // The id is resolved through getString when the dialog is built, so the argument must name
        // an existing string resource.
        pd.setMessage(getString(getArguments().getInt(MESSAGE_RES_ID)));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return pd;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();

        // The activity is told only if it implements OnCancelListener; otherwise cancellation goes
        // unreported.
        if (activity instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) activity).onCancel(getDialog());
        }
    }

}
