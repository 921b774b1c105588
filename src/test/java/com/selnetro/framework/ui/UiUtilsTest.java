/*
 * Robolectric tests for two UiUtils helpers. One checks that showKeyboard focuses a view and shows
 * the soft input, asserted against the shadow input method manager after posted work has run. The
 * other checks that the action bar size, and the height MainActivity's toolbar takes from it,
 * follow the theme after a configuration change to landscape.
 */
package com.selnetro.framework.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.calmedex.app.MainActivity;
import com.selnetro.framework.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void showKeyboardFocusesTheViewAndShowsTheInputMethod() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout field = new FrameLayout(activity);
        // A plain FrameLayout cannot take focus by touch until it is made focusable in touch mode.
        field.setFocusableInTouchMode(true);
        activity.setContentView(field);

        UiUtils.showKeyboard(field, UiUtils.KEYBOARD_TYPE_NUMERIC);
        // Idling 100 ms lets any delayed focus or keyboard request run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(field.hasFocus());
        InputMethodManager input = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(input).isSoftInputVisible());
    }

    @Test
    public void theToolbarTakesTheThemesActionBarHeightOnAConfigurationChange() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);

        // "+land" adds landscape to the current qualifiers, and configurationChange hands the
        // activity the resulting configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(
                RuntimeEnvironment.getApplication().getResources().getConfiguration());

        // Under these qualifiers the theme's action bar height resolves to 48, and the toolbar's
        // layout height is set to match.
        assertEquals(48, UiUtils.calculateActionBarSize(controller.get()));
        assertEquals(48, toolbar.getLayoutParams().height);
    }
}
