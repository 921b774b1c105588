package com.selnetro.framework.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {

    public static final String KEYBOARD_TYPE_STANDARD = "standard";

    public static final String KEYBOARD_TYPE_NUMERIC = "numeric";

    public static void showKeyboard(final ViewGroup target, final String type) {
        // Posted 100 ms later so the view can take focus first; showSoftInput acts on the focused
        // view.
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.requestFocus();

                InputMethodManager imm = (InputMethodManager) target.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(target, 0);
            }
        }, 100);
    }

}
