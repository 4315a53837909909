package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lorvavan.flashcards.pro.R;

import app.dialog.FolderPickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Each dialog kind opened from the dialog test screen, answered, and its result read from the toasts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTestDialogsTest {

    private ActivityController<ActivityTestDialogs> controller;
    private ActivityTestDialogs activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ActivityTestDialogs.class).setup();
        activity = controller.get();
    }

    @Test
    public void buttonDialogsReportTheirButton() {
        press(open(R.id.activityTestDialogsButtonItestDialogCancelOk), DialogInterface.BUTTON_POSITIVE);
        assertToasts("Result from Dialog: BUTTON_OK", "Used Tag: MyCancelOkDialog1");
        press(open(R.id.activityTestDialogsButtonItestDialogNoYes), DialogInterface.BUTTON_NEGATIVE);
        assertToasts("Result from Dialog: BUTTON_NO");
        press(open(R.id.activityTestDialogsButtonItestDialogOk), DialogInterface.BUTTON_POSITIVE);
        assertToasts("Result from Dialog: BUTTON_OK");
        press(open(R.id.activityTestDialogsButtonItestTwoOrThreeCustomButtons), DialogInterface.BUTTON_NEUTRAL);
        assertToasts("Result from Dialog: BUTTON_02");
        press(open(R.id.activityTestDialogsButtonItestOkEnumeration), DialogInterface.BUTTON_POSITIVE);
        assertToasts("Result from Dialog: BUTTON_OK");
    }

    @Test
    public void choiceDialogsReportTheChosenItems() {
        AlertDialog single = open(R.id.activityTestDialogsButtonItestDialogChooseOneItemFromList);
        clickItem(single, 4);
        press(single, DialogInterface.BUTTON_POSITIVE);
        assertToasts("Result from Dialog: ButtonClicked == BUTTON_OK", "Result from Dialog: Selected item index: 4");

        // 0, 3 and 4 start checked: 1 is checked and 3 unchecked
        AlertDialog multi = open(R.id.activityTestDialogsButtonItestDialogChooseMultipleItemsFromList);
        clickItem(multi, 1);
        clickItem(multi, 3);
        press(multi, DialogInterface.BUTTON_POSITIVE);
        assertToasts("Result from Dialog: Selected items indexes:\n[0,1,4,]");
    }

    @Test
    public void folderDialogOpensASubfolderAndCreatesAFolderInIt() throws Exception {
        File sub = new File(Environment.getExternalStorageDirectory(), "sub");
        assertTrue(sub.mkdirs());
        AlertDialog dialog = open(R.id.activityTestDialogsButtonItestChooseDirectory);
        clickItem(dialog, indexOf(dialog, "sub"));

        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "New folder", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        input(nameDialog).setText("made");
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        File made = new File(sub.getCanonicalFile(), "made");
        assertTrue(made.isDirectory());
        assertToasts("Button clicked: BUTTON_OK", "Result from Dialog: " + made.getPath(), "Used tag: tag1");
    }

    /** Back climbs from a start folder outside both roots up to the filesystem's root and stays there. */
    @Test
    public void folderDialogBackStopsAtTheFilesystemRoot() throws Exception {
        File start = activity.getFilesDir().getParentFile().getCanonicalFile();
        new FolderPickerFragment(start.getPath(), false, null).show(activity.getSupportFragmentManager(), "tag2");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (File folder = start; folder != null; folder = folder.getParentFile()) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(indexOf(dialog, start.toPath().getName(0).toString()) >= 0);
    }

    @Test
    public void fileDialogListsOnlyPngFilesAndReportsTheTappedOne() throws Exception {
        File pics = new File(Environment.getExternalStorageDirectory(), "pics");
        assertTrue(pics.mkdirs());
        assertTrue(new File(pics, "photo.PNG").createNewFile());
        assertTrue(new File(pics, "notes.txt").createNewFile());
        AlertDialog dialog = open(R.id.activityTestDialogsButtonItestChooseFile);
        clickItem(dialog, indexOf(dialog, "pics/"));

        assertEquals(-1, indexOf(dialog, "notes.txt"));
        clickItem(dialog, indexOf(dialog, "photo.PNG"));
        assertToasts("Button clicked: BUTTON_OK", "Result from Dialog: " + new File(pics, "photo.PNG").getPath());
    }

    @Test
    public void dateTimePickerReportsThePresetAndKeepsOkOffForAnEmptyDay() {
        press(open(R.id.activityTestDialogsButtonItestChooseDate), DialogInterface.BUTTON_POSITIVE);
        assertToasts("Date: 2014/12/31", "Time: 11:10 PM");

        // The month is cleared and retyped: the day is kept
        AlertDialog retyped = open(R.id.activityTestDialogsButtonItestChooseDate);
        EditText month = retyped.findViewById(R.id.dialogDateTimePickerEditTextMonth);
        month.setText("");
        month.setText("1");
        press(retyped, DialogInterface.BUTTON_POSITIVE);
        assertToasts("Date: 2014/1/31");

        AlertDialog dialog = open(R.id.activityTestDialogsButtonItestChooseDate);
        ((EditText) dialog.findViewById(R.id.dialogDateTimePickerEditTextDay)).setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** After the process died the restored screen starts without its dialogs, whose listeners are gone. */
    @Test
    public void dialogsCloseWhenRestoredAfterTheProcessDied() {
        for (int id : new int[] {R.id.activityTestDialogsButtonItestDialogCancelOk,
                R.id.activityTestDialogsButtonItestDialogNoYes, R.id.activityTestDialogsButtonItestDialogOk,
                R.id.activityTestDialogsButtonItestDialogChooseOneItemFromList,
                R.id.activityTestDialogsButtonItestDialogChooseMultipleItemsFromList,
                R.id.activityTestDialogsButtonItestChooseDirectory, R.id.activityTestDialogsButtonItestChooseFile,
                R.id.activityTestDialogsButtonItestChooseDate, R.id.activityTestDialogsButtonItestInputText,
                R.id.activityTestDialogsButtonItestTwoOrThreeCustomButtons,
                R.id.activityTestDialogsButtonItestOkEnumeration}) {
            open(id);
        }
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        ActivityTestDialogs restored = Robolectric.buildActivity(ActivityTestDialogs.class).setup(saved).get();
        idle();
        assertTrue(restored.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void textInputReportsTheTextCutToItsMaximumLength() {
        AlertDialog dialog = open(R.id.activityTestDialogsButtonItestInputText);
        input(dialog).setText("abcdefghijklmnopqrstuvwxyz0123");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertToasts("Button clicked: BUTTON_OK", "Result from Dialog: abcdefghijklmnopqrstuvwxy");
    }

    /** Presses a button of the screen and returns the dialog that it shows. */
    private AlertDialog open(int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button, which must show (AppCompat hides a button without a label). */
    private static void press(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    private static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int indexOf(AlertDialog dialog, String item) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(adapter.getItem(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The text field that a dialog shows as its view. */
    private static EditText input(AlertDialog dialog) {
        return (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    private static void assertToasts(String... texts) {
        for (String text : texts) {
            assertTrue(text, ShadowToast.showedToast(text));
        }
        ShadowToast.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
