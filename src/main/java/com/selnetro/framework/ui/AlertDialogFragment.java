/*
 * Shows a one-button alert dialog whose title, message and optional icon are resource ids kept in
 * the fragment's arguments. A factory method packs the ids into a Bundle, and onCreateDialog reads
 * them back when the dialog is built, so the values come from the arguments each time the dialog
 * is created. Dismissal reporting comes from DismissableDialogFragment.
 */
package com.selnetro.framework.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class AlertDialogFragment extends DismissableDialogFragment {

    public static final String EXTRA_TITLE_RESID = "com.selnetro.framework.extra.TITLE_RESID";

    public static final String EXTRA_MESSAGE_RESID = "com.selnetro.framework.extra.MESSAGE_RESID";

    public static final String EXTRA_ICON_RESID = "com.selnetro.framework.extra.ICON_RESID";

    public static AlertDialogFragment newInstance(int titleResId, int messageResId) {
        AlertDialogFragment instance = new AlertDialogFragment();

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TITLE_RESID, titleResId);
        extras.putInt(EXTRA_MESSAGE_RESID, messageResId);

        instance.setArguments(extras);

        return instance;
    }

    /**
     * Same as the two-argument factory but also stores an icon id; without one, onCreateDialog
     * falls back to the platform alert icon.
     */
    public static AlertDialogFragment newInstance(int titleResId, int messageResId, int iconResId) {
        AlertDialogFragment instance = new AlertDialogFragment();

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_TITLE_RESID, titleResId);
        extras.putInt(EXTRA_MESSAGE_RESID, messageResId);
        extras.putInt(EXTRA_ICON_RESID, iconResId);

        instance.setArguments(extras);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle extras = getArguments();
        int titleResId = extras.getInt(EXTRA_TITLE_RESID);
        int messageResId = extras.getInt(EXTRA_MESSAGE_RESID);
        // Only the icon has a default here; a missing title or message key reads as 0, the
        // Bundle.getInt default.
        int iconResId = extras.getInt(EXTRA_ICON_RESID, android.R.drawable.ic_dialog_alert);

        // The OK button has a null listener, so pressing it does nothing beyond the dialog's own
        // dismissal.
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setIcon(iconResId)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

}
