/*
 * Drives ActivityAppSettings through its preference rows, a list dialog and its menu. It then
 * reads the default SharedPreferences and builds ActivityTestDialogs to see the saved look
 * applied. Rows are found by their visible text and clicked through the RecyclerView item that
 * holds that text; dialog choices are clicked by list position. The main looper is idled after
 * each click so dialogs and posted work finish. Accept keeps the edits and opens the decks
 * overview, while cancel, even after the screen was recreated, puts back the values present when
 * it opened.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavan.flashcards.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The settings screen changed through its rows and menu, and the changes seen on the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The app's default preferences, seeded here before a screen is built and read again after it
     * closes.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void acceptKeepsTheChangesAndTheNextScreenShowsThem() {
        // A value the screen never touches, used to check that accept leaves it as it was.
        preferences.edit().putString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "25").commit();
        ActivityAppSettings settings = Robolectric.buildActivity(ActivityAppSettings.class).setup().get();
        clickRow(settings, "Bold font");
        clickRow(settings, "Background colour");
        // Positions count from 0, so item 2 is the third colour; it is stored as "3" and labelled
        // "(3)".
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        assertNotNull(findText(settings, "Click to change (3)"));
        shadowOf(settings).clickMenuItem(R.id.activity_app_settings_action_help);
        idle();
        // The help dialog's text is searched by a part of it.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel or Back restores"));
        shadowOf(settings).clickMenuItem(R.id.activity_app_settings_action_accept);

        assertTrue(settings.isFinishing());
        assertEquals(ActivityCardDecksOverview.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preferences.getBoolean("KEY_USE_BOLD_FONT", false));
        assertEquals("3", preferences.getString("KEY_BACKGROUND_COLOR", "1"));
        assertEquals("25", preferences.getString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "0"));
        ActivityTestDialogs next = nextScreen();
        View root = next.findViewById(R.id.activityTestDialogsScrollViewRoot);
        // The next screen's background is the colour resource numbered 03, matching the stored
        // "3".
        assertEquals(next.getColor(R.color.color_default_background_03), ((ColorDrawable) root.getBackground()).getColor());
        TextView button = next.findViewById(R.id.activityTestDialogsButtonItestDialogOk);
        assertEquals(Typeface.BOLD, button.getTypeface().getStyle());
    }

    @Test
    public void cancelAfterARotationRestoresTheStartingValues() {
        preferences.edit().putString("KEY_BACKGROUND_COLOR", "2").commit();
        ActivityController<ActivityAppSettings> controller = Robolectric.buildActivity(ActivityAppSettings.class).setup();
        clickRow(controller.get(), "Bold font");
        clickRow(controller.get(), "Background colour");
        // Item 5 would store "6", replacing the seeded "2".
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), 5);
        // The change is already saved before accept or cancel is pressed.
        assertTrue(preferences.getBoolean("KEY_USE_BOLD_FONT", false));
        controller.recreate();
        idle();
        // After the recreate there is still only one fragment, so the settings fragment was not
        // added twice.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());

        shadowOf(controller.get()).clickMenuItem(R.id.activity_app_settings_action_cancel);
        // A default of true still reads false, so the restored value is actually stored.
        assertFalse(preferences.getBoolean("KEY_USE_BOLD_FONT", true));
        assertEquals("2", preferences.getString("KEY_BACKGROUND_COLOR", "1"));
    }

    @Test
    public void handwritingFontAppliesToTheTextViewsOfAScreen() {
        // Taken before the handwriting font is switched on, to compare against.
        Typeface plain = nextScreen().<TextView>findViewById(R.id.activityTestDialogsButtonItestDialogOk).getTypeface();
        preferences.edit().putBoolean("KEY_USE_HANDWRITING_FONT", true).commit();
        TextView button = nextScreen().findViewById(R.id.activityTestDialogsButtonItestDialogOk);
        assertNotEquals(plain, button.getTypeface());
    }

    private static ActivityTestDialogs nextScreen() {
        ActivityTestDialogs next = Robolectric.buildActivity(ActivityTestDialogs.class).setup().get();
        // Window focus is passed in by hand before callers read fonts and colours.
        next.onWindowFocusChanged(true);
        return next;
    }

    /** Clicks the settings row that shows the given text. */
    private static void clickRow(ActivityAppSettings settings, String text) {
        // The settings fragment sits in android.R.id.content; its list holds the preference rows.
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        // The matched view is only the row's title, so the click goes to the row containing it,
        // which fires the preference.
        list.findContainingItemView(findText(settings, text)).performClick();
        idle();
    }

    private static View findText(ActivityAppSettings settings, String text) {
        return findText(settings.getWindow().getDecorView(), text);
    }

    private static View findText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text contained anywhere in a view, ignoring case, so part of a
        // label is enough. The first match is used, or null when none matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // A row view is built for the position and passed with that position as both the position
        // and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
