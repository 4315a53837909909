/*
 * Drives the on-device backup screen and the two Google Drive backup screens through their menus,
 * buttons and dialogs, then checks the files and deck counts that result. Setup makes async work
 * run at once on the calling thread and gives storage free space, so each dialog or file appears
 * as soon as the main looper is idled. The helpers enter, press and message act on the latest
 * dialog, so every test must idle and answer dialogs in the order the screens open them. Deck
 * counts are read straight from the database for user 1.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.FileUtils;

import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

/** The backup jobs through the backup manager and the two Google Drive screens. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The Robolectric application, used as the context for the database helper and for the file
     * and storage paths.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the tasks run on the calling thread; the storage reports 400 MB free
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The files folder and the cache folder get the same figures, so a free-space check on
        // either of them passes.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
        // The Drive create screen writes its file into Downloads, so the folder must exist before
        // any test runs.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Initializing the database gives user 1 the two decks that every count here starts from:
        // a backup of 2 decks, 3 after addDeck, 4 after adding a file's two decks.
        DatabaseHelper db = new DatabaseHelper(app);
        db.initialize();
        db.close();
    }

    @Test
    public void deviceBackupIsCreatedListedRestoredAndDeleted() {
        // This screen only creates the backup; enter types the name into the dialog that the
        // create item opens and confirms it.
        ActivityBackupManager creator = Robolectric.buildActivity(ActivityBackupManager.class).setup().get();
        shadowOf(creator).clickMenuItem(R.id.activity_backup_manager_action_create_new_backup);
        enter("first");
        // a new screen lists the backup from its folder
        ActivityBackupManager manager = Robolectric.buildActivity(ActivityBackupManager.class).setup().get();
        ListView list = manager.findViewById(R.id.activityBackupManagerListViewBackupsDeviceOrSd);
        // The row is built from the adapter with no view to reuse, and the same row is kept for
        // the restore and delete clicks below, after the list has changed.
        View row = list.getAdapter().getView(0, null, list);
        String details = ((TextView) row.findViewById(R.id.listItemActivityBackupManagerTextViewBackupNumberDecksAndFlashcardsTotal)).getText().toString();
        assertTrue(details, details.startsWith("2 decks"));

        // The file name joins the entered name to a fixed prefix and the .db ending, under the
        // app's external path.
        File backup = new File(FileUtils.getExternalAppPath(manager) + "/FlashcardsTrainer/backups/flashcards_trainer_backup_first.db");
        assertTrue(backup.exists());

        // Adding a deck makes 3, so a count of 2 after the restore shows that the backup replaced
        // the decks rather than adding to them.
        addDeck();
        row.findViewById(R.id.listItemActivityBackupManagerImageViewRestoreBackup).performClick();
        // The first press confirms the restore.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, deckCount());
        // The count is read between the two presses, so the restore has run before the dialog that
        // follows it is closed.
        press(DialogInterface.BUTTON_POSITIVE);

        row.findViewById(R.id.listItemActivityBackupManagerImageViewDeleteBackup).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // With its only backup deleted, the list is empty.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(backup.exists());
        shadowOf(manager).clickMenuItem(R.id.activity_backup_manager_action_back);
        // Leaving through the back item puts KEDUSRAB in the result as true; false is only
        // getBooleanExtra's default for a missing extra.
        assertTrue(shadowOf(manager).getResultIntent().getBooleanExtra("KEDUSRAB", false));
    }

    @Test
    public void twoLetterNameIsRefusedAndTouchComesBack() {
        ActivityBackupManager manager = Robolectric.buildActivity(ActivityBackupManager.class).setup().get();
        shadowOf(manager).clickMenuItem(R.id.activity_backup_manager_action_create_new_backup);
        // Two characters are one short of the three-character minimum that the toast states.
        enter("ab");
        assertEquals("Please enter a name. (at least 3 characters)", ShadowToast.getTextOfLatestToast());
        // Zero means FLAG_NOT_TOUCHABLE is not set, so the window takes touches again after the
        // refusal instead of ignoring them.
        assertEquals(0, manager.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void driveFileIsCreatedLaunchFailsAndFileIsDeleted() throws Exception {
        ActivityBackupManagerGoogleDriveCreate create = Robolectric.buildActivity(ActivityBackupManagerGoogleDriveCreate.class).setup().get();
        // The Drive file is a zip archive holding a backup.json entry, though its name ends in
        // .xml.
        File file = createDriveFile(create);
        try (ZipFile zip = new ZipFile(file)) {
            assertNotNull(zip.getEntry("backup.json"));
        }

        // Step 2a tries to open the Google Drive app; the launch fails here, and the screen
        // reports it in a dialog whose text is checked and then dismissed.
        create.findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep2a).performClick();
        idle();
        assertEquals(app.getString(R.string.gdc_info_google_drive_app_could_not_be_launched), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Step 2b is pressed before step 3, and the file in Downloads must be gone once step 3 has
        // run.
        create.findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep2b).performClick();
        create.findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep3).performClick();
        assertFalse(file.exists());
    }

    @Test
    public void driveFileIsAddedToThePresentDecks() throws Exception {
        File file = createDriveFile(Robolectric.buildActivity(ActivityBackupManagerGoogleDriveCreate.class).setup().get());
        ActivityBackupManagerGoogleDriveRestore restore = loadPicked(file);
        // The default restore mode adds the file's decks to the present ones: 2 present plus 2
        // from the file gives 4.
        restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep3aRestore).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, deckCount());
    }

    @Test
    public void driveFileReplacesThePresentDecks() throws Exception {
        File file = createDriveFile(Robolectric.buildActivity(ActivityBackupManagerGoogleDriveCreate.class).setup().get());
        addDeck();
        ActivityBackupManagerGoogleDriveRestore restore = loadPicked(file);
        // Choosing the replace mode before restoring turns the 3 present decks (2 plus the one
        // from addDeck) into the file's 2.
        restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreRadioButtonRestoreModeReplaceExistingFlashcards).performClick();
        restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep3aRestore).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, deckCount());
        // This press answers the dialog shown after the restore; exit then asks for confirmation
        // before the screen finishes with KEDUSRGDB set.
        press(DialogInterface.BUTTON_POSITIVE);
        restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep3bExit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(restore).getResultIntent().getBooleanExtra("KEDUSRGDB", false));
    }

    @Test
    public void pickedFileThatIsNoBackupIsRefusedAndAnotherCanBePicked() throws Exception {
        // A small XML text file, not a zip archive, is handed to the restore screen as the picked
        // file.
        File text = new File(app.getFilesDir(), "notes.xml");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("<notes/>".getBytes());
        }
        ActivityBackupManagerGoogleDriveRestore restore = loadPicked(text);
        // Loading fails with a dialog whose text carries -1000; the message is also passed as the
        // assertion's failure text.
        assertTrue(message(), message().contains("-1000"));
        // Step 1 stays enabled so another file can be picked, while restore stays disabled since
        // nothing was loaded.
        assertTrue(restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep1).isEnabled());
        assertFalse(restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep3aRestore).isEnabled());
    }

    /** Step 1 of the Drive create screen under the name "drivefile": the file in Downloads. */
    private File createDriveFile(ActivityBackupManagerGoogleDriveCreate create) {
        create.findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep1).performClick();
        enter("drivefile");
        // The file is named after the entered text with an .xml ending, in the public Downloads
        // folder that setUp created.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "drivefile.xml");
        assertTrue(file.exists());
        return file;
    }

    /** The restore screen after picking the file (handed back as a content URI) and loading it. */
    private ActivityBackupManagerGoogleDriveRestore loadPicked(File file) throws Exception {
        ActivityBackupManagerGoogleDriveRestore restore = Robolectric.buildActivity(ActivityBackupManagerGoogleDriveRestore.class).setup().get();
        restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep1).performClick();
        // Step 1 starts the picker for a result; this intent is what receiveResult uses to find
        // the request.
        Intent chooser = shadowOf(restore).getNextStartedActivityForResult().intent;
        // The URI is built from the file's name under the downloads documents authority; only the
        // stream registered next gives it content.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + file.getName());
        // The shadow content resolver answers an open of this URI with the file's bytes.
        shadowOf(restore.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        shadowOf(restore).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // Step 2 loads the picked file, and idle runs the load's posted work so its dialog and
        // button states are in place on return.
        restore.findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep2).performClick();
        idle();
        return restore;
    }

    private void enter(String name) {
        // Idling first lets the dialog that the last action posted be shown, so getLatestDialog
        // finds it.
        idle();
        // The name field is the first child of the latest dialog's custom view container.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the press runs the work it starts before the caller checks results.
        idle();
    }

    /**
     * Presses button which, a DialogInterface constant such as BUTTON_POSITIVE, on the latest
     * dialog; idling before and after shows the dialog first and runs what the press starts.
     */
    private static void press(int which) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static String message() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reads the plain message text of the latest AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void addDeck() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Inserts one deck named Extra for user 1, raising the count from 2 to 3.
        db.insertDeck(new Deck(null, 1, "Extra", "", 0, null, null));
        db.close();
    }

    private int deckCount() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Only user 1's decks are counted; after setUp this gives 2.
        int count = db.getDeckTypeAnswersForUser(1).size();
        db.close();
        return count;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including dialogs and results that the
        // screens post.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
