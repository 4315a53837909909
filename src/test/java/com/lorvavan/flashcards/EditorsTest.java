/*
 * Runs the deck editor and the card editor directly with the intent extras they read, fills their
 * fields, presses their menu items, and checks both the result intents and the rows in the
 * database. Each test starts with one user and one deck, Capitals, whose ids feed every editor
 * intent. A card editor is kept as a controller so the current instance can be read again after a
 * save recreates it. Pictures reach the editor through a registered content URI returned as the
 * chooser's result, and dialogs and toasts are read after idling the main looper.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.database.User;
import com.lorvavan.flashcards.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** The deck editor and the card editor, started with the extras that the overviews pass. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * The same helper seeds the data and reads back what the editors saved.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * The flavor's id serves as the user id, both in the seeded user and in every deck editor
     * intent.
     */
    private final int userId = ReleaseConfig.getFlavorId();
    /**
     * Id of the Capitals deck inserted in setUp; the card tests create their cards in it.
     */
    private int deckId;

    @Before
    public void setUp() {
        db.insertUser(new User(userId, null, null, null, "someone", null, null, null, null, null));
        deckId = (int) db.insertDeck(new Deck(null, userId, "Capitals", "", 0, null, null));
    }

    @Test
    public void deckIsCreatedAndRenamed() {
        // Deck -1 opens the editor for a new deck, and position -1 is passed when there is no list
        // row.
        ActivityEditDeckTypeAnswerAndMc created = startDeckEditor(-1, -1);
        // The spaces around the name are trimmed before saving, so the stored name is Verbs.
        text(created, R.id.activityEditDeckTypeAnswerAndMcEditTextDeckName, " Verbs ");
        text(created, R.id.activityEditDeckTypeAnswerAndMcEditTextDeckDescription, "Irregular");
        Intent result = accept(created, R.id.activity_edit_deck_type_answer_and_mc_action_accept);
        assertEquals("insert", result.getStringExtra("KEY_EXTRA_USED_SAVE_MODE"));
        // The insert result carries the new deck's id; -1 here is only the default for a missing
        // extra.
        int id = result.getIntExtra("KEY_EXTRA_DECK_ID", -1);
        assertEquals("Verbs", db.getDeckById(id).getName());

        ActivityEditDeckTypeAnswerAndMc edited = startDeckEditor(id, 3);
        // text returns the field's previous value, so this checks that the editor loaded Verbs
        // before Nouns replaces it.
        assertEquals("Verbs", text(edited, R.id.activityEditDeckTypeAnswerAndMcEditTextDeckName, "Nouns"));
        result = accept(edited, R.id.activity_edit_deck_type_answer_and_mc_action_accept);
        assertEquals("update", result.getStringExtra("KEY_EXTRA_USED_SAVE_MODE"));
        // The list position 3 passed in is handed back unchanged in the result.
        assertEquals(3, result.getIntExtra("KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW", -1));
        assertEquals("Nouns", db.getDeckById(id).getName());
        // The description is not typed into on this edit, yet it survives the update.
        assertEquals("Irregular", db.getDeckById(id).getDescription());
    }

    @Test
    public void emptyDeckNameIsRefused() {
        ActivityEditDeckTypeAnswerAndMc activity = startDeckEditor(-1, -1);
        // Whitespace alone counts as empty once trimmed.
        text(activity, R.id.activityEditDeckTypeAnswerAndMcEditTextDeckName, "   ");
        shadowOf(activity).clickMenuItem(R.id.activity_edit_deck_type_answer_and_mc_action_accept);
        assertEquals("Please fill out the first field.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Only the deck from setUp exists, so nothing was inserted.
        assertEquals(1, db.getDeckTypeAnswersForUser(userId).size());
    }

    /** A typed card with a picked question picture is saved; the same question is then refused; the card is edited. */
    @Test
    public void typedCardWithPictureIsSavedRefusedAgainAndEdited() throws Exception {
        // Card -1 opens a new card, and type 0 is the typed-answer form used throughout these
        // tests.
        ActivityController<ActivityEditCardTypeAnswerOrMc> controller = cardEditor(-1, 0);
        ActivityEditCardTypeAnswerOrMc activity = controller.get();
        pickPicture(activity, R.id.activityEditCardTypeAnswerOrMcImageViewOpenOrShootPictureForQuestion);
        text(activity, R.id.activityEditCardTypeAnswerOrMcEditTextQuestion, "Capital of France?");
        text(activity, R.id.fragmentEditAnswerTypeSimpleAnswerEditTextAnswer, "Paris");
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_accept);
        idle();
        // Idling runs the work that follows the save and shows this toast.
        assertEquals("The flashcard has been created.", ShadowToast.getTextOfLatestToast());

        ArrayList<CardRecord> cards = db.getCardsForDeck(deckId, false, false);
        assertEquals(1, cards.size());
        CardTypeAnswer card = (CardTypeAnswer) cards.get(0);
        assertEquals("Paris", card.getAnswer());
        // The first card in a deck gets position 1.
        assertEquals(Integer.valueOf(1), card.getPosition());
        int imageId = card.getImageId();
        // The picked PNG was stored as an image row with nonempty data.
        assertTrue(db.getCardImageById(imageId).getImageData().length > 0);

        // the form is blank again, for the next card: the same question is refused
        activity = controller.get();
        // A lower-case copy of the earlier question is refused, so the duplicate check ignores
        // case.
        text(activity, R.id.activityEditCardTypeAnswerOrMcEditTextQuestion, "capital of france?");
        text(activity, R.id.fragmentEditAnswerTypeSimpleAnswerEditTextAnswer, "Lyon");
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_accept);
        assertDialog("A card with this question already exists inside this deck.");
        // The refusal left the deck with its single card.
        assertEquals(1, db.countCardsInDeck(deckId).intValue());

        // The stored card id reopens the editor on the saved card.
        activity = cardEditor(card.getId(), 0).get();
        assertEquals("Paris", text(activity, R.id.fragmentEditAnswerTypeSimpleAnswerEditTextAnswer, "Paris, France"));
        Intent result = accept(activity, R.id.activity_edit_card_type_answer_or_mc_action_accept);
        assertEquals("update", result.getStringExtra("KEY_EXTRA_USED_SAVE_MODE"));
        card = db.getCardTypeAnswerById(card.getId());
        assertEquals("Paris, France", card.getAnswer());
        // Editing the answer keeps the same image id, so the card still points at the same picture
        // row.
        assertEquals(imageId, card.getImageId().intValue());
    }

    /** A removed picture leaves its fragment in place, so another one can be picked. */
    @Test
    public void removedQuestionPictureCanBePickedAgain() {
        ActivityEditCardTypeAnswerOrMc activity = cardEditor(-1, 0).get();
        pickPicture(activity, R.id.activityEditCardTypeAnswerOrMcImageViewOpenOrShootPictureForQuestion);
        // The remove button belongs to the picture fragment shown after the first pick.
        activity.findViewById(R.id.fragmentCardPictureSelectionImageViewRemovePicture).performClick();
        idle();
        pickPicture(activity, R.id.activityEditCardTypeAnswerOrMcImageViewOpenOrShootPictureForQuestion);
        // No question text is typed; the save goes through with the picture and the answer, and
        // the stored card's image id is checked.
        text(activity, R.id.fragmentEditAnswerTypeSimpleAnswerEditTextAnswer, "Paris");
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_accept);
        assertTrue(db.getCardsForDeck(deckId, false, false).get(0).getImageId() > 0);
    }

    @Test
    public void mcCardWithThreeSelectionsIsSavedAndReadBack() {
        ActivityEditCardTypeAnswerOrMc activity = cardEditor(-1, 0).get();
        // The switch item turns the form to multiple choice.
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_switch_card_mode);
        text(activity, R.id.activityEditCardTypeAnswerOrMcEditTextQuestion, "Capital of Italy?");
        addSelections(activity, "Milan", "Rome", "Turin");
        // The row is built fresh with no view to reuse; checking its box marks the second
        // selection, Rome, as correct, which the saved flags below confirm.
        ListView list = activity.findViewById(R.id.fragmentEditAnswerTypeMcListViewSelections);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.listItemActivityEditCardTypeMcCheckBoxIsSelectionCorrect)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_accept);
        idle();
        assertEquals("The flashcard has been created.", ShadowToast.getTextOfLatestToast());

        TableCardTypeMc card = (TableCardTypeMc) db.getCardsForDeck(deckId, false, false).get(0);
        // Choices are stored in the order they were added; with three entered, the fourth slot
        // stays null.
        assertEquals("Capital of Italy?", card.getMcText());
        assertEquals("Rome", card.getChoice2Text());
        assertEquals(Integer.valueOf(0), card.getChoice1IsCorrect());
        assertEquals(Integer.valueOf(1), card.getChoice2IsCorrect());
        assertEquals(Integer.valueOf(0), card.getChoice3IsCorrect());
        assertNull(card.getChoice4Text());
        // No picture was picked, so the image id is null rather than a number.
        assertNull(card.getImageId());

        // Card type 1 reopens the saved card in multiple-choice form, with its three selections
        // and the correct flag on row 1.
        activity = cardEditor(card.getId(), 1).get();
        list = activity.findViewById(R.id.fragmentEditAnswerTypeMcListViewSelections);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.listItemActivityEditCardTypeMcCheckBoxIsSelectionCorrect)).isChecked());
        assertEquals("Capital of Italy?", ((EditText) activity.findViewById(R.id.activityEditCardTypeAnswerOrMcEditTextQuestion)).getText().toString());
    }

    /** An edit in progress still replaces its own selection after an earlier one is deleted. */
    @Test
    public void mcSelectionEditedAfterAnEarlierOneIsDeleted() {
        ActivityEditCardTypeAnswerOrMc activity = cardEditor(-1, 0).get();
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_switch_card_mode);
        addSelections(activity, "Milan", "Rome", "Turin");
        ListView list = activity.findViewById(R.id.fragmentEditAnswerTypeMcListViewSelections);
        // Tapping edit on row 2 starts editing Turin; row 0, Milan, is then deleted after the
        // dialog's confirmation.
        list.getAdapter().getView(2, null, list).findViewById(R.id.listItemActivityEditCardTypeMcImageViewEdit).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.listItemActivityEditCardTypeMcImageViewDelete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting Naples must replace Turin, which is now at index 1: the count stays 2 (Rome,
        // Naples) instead of growing to 3.
        addSelections(activity, "Naples");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Naples", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.listItemActivityEditCardTypeMcTextViewSelectionText)).getText().toString());
    }

    @Test
    public void mcCardWithOneSelectionIsRefused() {
        ActivityEditCardTypeAnswerOrMc activity = cardEditor(-1, 0).get();
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_switch_card_mode);
        text(activity, R.id.activityEditCardTypeAnswerOrMcEditTextQuestion, "Capital of Spain?");
        // One selection is one short of the two that the dialog asks for.
        addSelections(activity, "Madrid");
        shadowOf(activity).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_accept);
        assertDialog("You must enter at least two selections.");
        // The refusal saves nothing in the deck.
        assertEquals(0, db.countCardsInDeck(deckId).intValue());
    }

    private ActivityEditDeckTypeAnswerAndMc startDeckEditor(int deck, int position) {
        // KEDID takes the deck id, KEUID the test's user id and KEIPILV the list position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditDeckTypeAnswerAndMc.class)
                .putExtra("KEDID", deck).putExtra("KEUID", userId).putExtra("KEIPILV", position);
        return Robolectric.buildActivity(ActivityEditDeckTypeAnswerAndMc.class, intent).setup().get();
    }

    private ActivityController<ActivityEditCardTypeAnswerOrMc> cardEditor(int cardId, int cardType) {
        // Every card editor gets the Capitals deck and position -1, since it is not opened from a
        // list row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditCardTypeAnswerOrMc.class)
                .putExtra("KEY_EXTRA_CARD_ID", cardId).putExtra("KEY_EXTRA_CARD_TYPE", cardType)
                .putExtra("KEY_EXTRA_DECK_ID", deckId).putExtra("KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW", -1);
        // Returning the controller lets callers read the current instance again after the editor
        // recreates itself.
        return Robolectric.buildActivity(ActivityEditCardTypeAnswerOrMc.class, intent).setup();
    }

    /** Taps the picture button and hands back a small bitmap's content URI as the picker's result. */
    private static void pickPicture(Activity activity, int buttonId) {
        // The camera permission is granted first so the click goes straight to the chooser that
        // the next lines expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(buttonId).performClick();
        // The recorded intent is also what receiveResult below needs to match the request.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // An 8 by 6 bitmap filled with one colour is encoded as PNG, so the editor gets real image
        // bytes to decode.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The media URI only names the picture; its content comes from the stream registered next.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling lets the editor read the URI and show the picture before the caller goes on.
        idle();
    }

    private static void addSelections(Activity activity, String... selections) {
        for (String selection : selections) {
            // Each selection is typed into the edit field and accepted, which adds it or, while a
            // row is being edited, replaces that row.
            text(activity, R.id.fragmentEditAnswerTypeMcEditTextSelectionTextEdit, selection);
            activity.findViewById(R.id.fragmentEditAnswerTypeMcButtonAcceptSelectionTextChange).performClick();
        }
    }

    /** Sets a field's text and returns the text that it held. */
    private static String text(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        String old = field.getText().toString();
        field.setText(text);
        return old;
    }

    /** Presses a saving menu item; the screen finishes with RESULT_OK and its result. */
    private static Intent accept(Activity activity, int menuItemId) {
        shadowOf(activity).clickMenuItem(menuItemId);
        // A finishing screen with RESULT_OK shows that the save passed validation; a refused save
        // stays open, as emptyDeckNameIsRefused checks.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void assertDialog(String message) {
        // Idling first lets a posted dialog be shown before getLatestDialog reads it.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static void idle() {
        // Runs all work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
