/*
 * Drives the text-file import screen through its own views under Robolectric, then reads the
 * result back through DatabaseHelper. pick registers a written file's stream under a content URI
 * and answers the screen's chooser with that URI. importAs clicks import, names the deck and waits
 * for the result dialog, so the helpers run in that order, and deck finds a deck only after
 * importAs. After clicks the main looper is idled so posted work, such as a dialog, has run before
 * the test looks for it.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

/** The text-file import screen: a file picked through the chooser, imported into a named deck. */
@RunWith(RobolectricTestRunner.class)
public class TextImportTest {

    private ActivityTextFileImport activity;

    @Before
    public void setUp() {
        // A fresh screen per test, taken through create, start and resume by setup(), so its
        // buttons answer clicks at once.
        activity = Robolectric.buildActivity(ActivityTextFileImport.class).setup().get();
    }

    /** Typed and MC records are saved, a wrapped line is joined with a space, a record without separator is counted. */
    @Test
    public void importsGoodRecordsCountsTheFaultyOneAndReportsTheChange() throws Exception {
        // Four records split by blank lines: a typed card, a multiple-choice card whose 2X marks
        // Rome as right, a question wrapped over two lines, and one without '#', which gives 3
        // saved and 1 faulty.
        pick("Capital of France#Paris\n\nCapital of Italy#1 Madrid#2X Rome#3 Oslo\n\n"
                + "Capital of\nSpain#Madrid\n\nno separator here\n");
        assertEquals("Import finished. Saved flashcards: 3. Faulty flashcards: 1.", importAs("Capitals"));

        Deck deck = deck("Capitals");
        List<CardRecord> cards = new DatabaseHelper(activity).getCardsForDeck(deck.getId(), false, false);
        assertEquals(3, cards.size());
        TableCardTypeMc mc = (TableCardTypeMc) cards.get(1);
        assertEquals("Capital of Italy", mc.getMcText());
        assertEquals("Rome", mc.getChoice2Text());
        assertEquals(Integer.valueOf(1), mc.getChoice2IsCorrect());
        assertEquals(Integer.valueOf(0), mc.getChoice1IsCorrect());
        assertEquals("Capital of Spain", ((CardTypeAnswer) cards.get(2)).getQuestion());
        // After an import the label falls back to the no-file text, so another import needs a new
        // pick.
        assertEquals(activity.getString(R.string.no_text_file_selected), text(R.id.activityTextFileImportTextViewSelectedTextFileInfo));

        ShadowActivity shadow = shadowOf(activity);
        // Leaving by the back item must finish with RESULT_OK and the boolean extra KEDUSITF set,
        // which carries the change to the caller.
        shadow.clickMenuItem(R.id.activity_text_file_import_action_back);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("KEDUSITF", false));
    }

    @Test
    public void dollarSeparatorSplitsAFileWrittenWithDollars() throws Exception {
        // The dollar separator is chosen before the pick; with the default '#' no record of this
        // file would have a separator.
        activity.findViewById(R.id.activityTextFileImportRadioButtonSeparator2Usd).performClick();
        pick("Capital of Germany$Berlin\n\nCapital of Poland$1X Warsaw$2 Krakow\n");
        assertEquals("Import finished. Saved flashcards: 2. Faulty flashcards: 0.", importAs("Dollar deck"));
        deck("Dollar deck");
    }

    @Test
    public void importWithoutAFileAsksForOneFirst() {
        activity.findViewById(R.id.activityTextFileImportButtonImportTextFile).performClick();
        idle();
        assertEquals("Please select a text file first.", message(ShadowDialog.getLatestDialog()));
    }

    /** Writes the file, then answers the chooser with its content URI as a picker would. */
    private void pick(String content) throws Exception {
        File file = new File(activity.getFilesDir(), "cards.txt");
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        // Any content URI serves: the shadow resolver hands out the stream registered for it when
        // the screen opens the URI.
        Uri uri = Uri.parse("content://com.example.documents/document/cards.txt");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));

        activity.findViewById(R.id.activityTextFileImportButtonSelectTextFile).performClick();
        // The select button must start a chooser for a result; receiveResult answers that intent
        // to reach the screen's onActivityResult.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(text(R.id.activityTextFileImportTextViewSelectedTextFileInfo).endsWith("cards.txt"));
    }

    /** Names the deck, then waits for the worker thread's result dialog and returns its message. */
    private String importAs(String deckName) throws Exception {
        activity.findViewById(R.id.activityTextFileImportButtonImportTextFile).performClick();
        idle();
        // AppCompat puts a dialog's custom view into the frame with id custom, so the screen's
        // name field is its first child.
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) nameDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(deckName);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import runs on a worker thread, so this waits up to 200 × 25 ms = 5 s for a new
        // dialog to replace the naming one, idling each round so the posted dialog is shown.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == nameDialog; i++) {
            Thread.sleep(25);
            idle();
        }
        return message(ShadowDialog.getLatestDialog());
    }

    private Deck deck(String name) {
        // Takes the first deck of the flavor's user with exactly that name; finding none fails the
        // test.
        for (Deck deck : new DatabaseHelper(activity).getDeckTypeAnswersForUser(ReleaseConfig.getFlavorId())) {
            if (name.equals(deck.getName())) {
                return deck;
            }
        }
        throw new AssertionError("no deck " + name);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
