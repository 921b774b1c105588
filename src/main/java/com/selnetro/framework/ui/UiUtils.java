/*
 * Static UI helpers: one raises the soft keyboard for a view group and one reads the action bar
 * height from the current theme.
 */
package com.selnetro.framework.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {

    public static final String KEYBOARD_TYPE_STANDARD = "standard";

    public static final String KEYBOARD_TYPE_NUMERIC = "numeric";

    public static void showKeyboard(final ViewGroup target, final String type) {
        // Focus and the keyboard request run 100 ms later on the view's own message queue, on the
        // UI thread, rather than during the current call.
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.requestFocus();

                InputMethodManager imm = (InputMethodManager) target.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Flag 0 asks for a normal show with no extra show flags.
                imm.showSoftInput(target, 0);
            }
        }, 100);
    }

    /**
     * The theme's actionBarSize in pixels, 0 when the theme has none.
     */
    public static int calculateActionBarSize(Context context) {
        TypedValue value = new TypedValue();

        if (!context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return 0;
        }

        // The attribute's dimension unit is converted to pixels, for example 56dp at density 2.0
        // gives 112.
        return TypedValue.complexToDimensionPixelSize(value.data,
                context.getResources().getDisplayMetrics());
    }

}
