/*
 * Dialog fragment that tells interested objects when its dialog goes away. onStart points the
 * dialog's dismiss listener at this fragment, and onDismiss then notifies the parent fragment, the
 * target fragment and the hosting activity in that order, each only if it implements
 * OnFragmentDismissedListener.
 */
package com.selnetro.framework.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public class DismissableDialogFragment extends DialogFragment {

    /**
     * Implemented by a parent fragment, target fragment or activity that wants to hear of the
     * dismissal.
     */
    public interface OnFragmentDismissedListener {
        public void onFragmentDismissed(DismissableDialogFragment fragment);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // route dialog dismissal through this fragment's onDismiss
        if (getDialog() != null) {
            getDialog().setOnDismissListener(this);
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The three checks are independent, so one fragment that is both parent and target
        // receives the callback twice.
        if (getParentFragment() instanceof OnFragmentDismissedListener) {
            final OnFragmentDismissedListener listener
                    = (OnFragmentDismissedListener) getParentFragment();
            listener.onFragmentDismissed(this);
        }

        if (getTargetFragment() instanceof OnFragmentDismissedListener) {
            final OnFragmentDismissedListener listener
                    = (OnFragmentDismissedListener) getTargetFragment();
            listener.onFragmentDismissed(this);
        }
        if (getActivity() instanceof OnFragmentDismissedListener) {
            final OnFragmentDismissedListener listener
                    = (OnFragmentDismissedListener) getActivity();
            listener.onFragmentDismissed(this);
        }
        
        // Makes a dismissal of the dialog alone (back key, a button) also remove the fragment,
        // without reporting the dismissal a second time.
        if (getDialog() != null) {
            super.onDismiss(dialog);
        }
    }
    
}
