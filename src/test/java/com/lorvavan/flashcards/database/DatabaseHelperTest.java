/*
 * Checks DatabaseHelper on Robolectric's SQLite: cards written and read back in position order, a
 * repeatable initialize, the integrity check, updateField given a value of the wrong type, and a
 * schema creation that fails and is retried. Each test builds its own helper on the application
 * context.
 */
package com.lorvavan.flashcards.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Choice 2 is the right one (flags 0, 1); deck, position and image are the caller's.
     */
    private static TableCardTypeMc mcCard(int deckId, int position, Integer imageId) {
        return new TableCardTypeMc(null, deckId, "Red planet?", "Venus", "Mars", null, null, null, null, null, null, null, null,
                0, 1, null, null, null, null, null, null, null, null, imageId, position, 0, 0, null);
    }

    /** Cards of both types come back in position order; the unanswered read leaves out a card answered right. */
    @Test
    public void cardsAreWrittenAndReadBack() {
        db.insertUser(new User(null, null, null, null, "someone", null, null, null, null, null));
        int deckId = (int) db.insertDeck(new Deck(null, 1, "Deck", "", 0, null, null));
        // Position 2 for the answer card and 1 for the card below, so the multiple-choice card is
        // read first and the highest position is 2.
        db.insertCardTypeAnswer(new CardTypeAnswer(null, deckId, "Perro", "Dog", null, 2, 3, 0, "7"));
        db.insertCardTypeMc(mcCard(deckId, 1, null));

        ArrayList<CardRecord> cards = db.getCardsForDeck(deckId, true, false);
        assertEquals(2, cards.size());
        TableCardTypeMc mc = (TableCardTypeMc) cards.get(0);
        assertEquals("Mars", mc.getChoice2Text());
        assertEquals(Integer.valueOf(0), mc.getChoice1IsCorrect());
        assertEquals(Integer.valueOf(1), mc.getChoice2IsCorrect());
        CardTypeAnswer answer = (CardTypeAnswer) cards.get(1);
        assertEquals("Dog", answer.getAnswer());
        assertEquals("7", answer.getImageReference());
        assertEquals(Integer.valueOf(2), db.getMaxPositionInDeck(deckId));

        // Only the multiple-choice card is left, the answer card counting as answered right.
        ArrayList<CardRecord> unanswered = db.getUnansweredCardsForDeck(deckId, false);
        assertEquals(1, unanswered.size());
        assertTrue(unanswered.get(0) instanceof TableCardTypeMc);
    }

    /** A new database gets the default user with the sample decks, once. */
    @Test
    public void initializeCreatesDefaultUserOnce() {
        db.initialize();
        // The second call must add nothing: still user id 1 and the 2 sample decks.
        db.initialize();
        assertEquals(Integer.valueOf(1), db.getUserByLoginName("default").getId());
        assertEquals(2, db.getDeckTypeAnswersForUser(1).size());
        assertTrue(db.countAllCards() > 0);
    }

    /** A card whose deck is gone leaves its image unaccounted for. */
    @Test
    public void checkIntegrityFailsOnCardOfDeletedDeck() {
        db.initialize();
        assertTrue(db.checkIntegrity(true, true));

        int deckId = (int) db.insertDeck(new Deck(null, 1, "Gone", "", 0, null, null));
        int imageId = (int) db.insertCardImage(new CardImage(null, null, new byte[] {1}, null));
        db.insertCardTypeMc(mcCard(deckId, 1, imageId));
        // A card with its deck and image in place still passes.
        assertTrue(db.checkIntegrity(true, true));

        SQLiteDatabase raw = db.getWritableDatabase();
        // With foreign keys off SQLite doesn't enforce the card's reference, so the deck row goes
        // while the card and its image stay.
        raw.execSQL("PRAGMA foreign_keys=OFF;");
        raw.delete("deck_type_answer_and_mc", "_id=?", new String[] {"" + deckId});
        assertFalse(db.checkIntegrity(true, true));
    }

    /** A value of a type the column can't take fails with -1, and the next update goes through. */
    @Test
    public void updateFieldWithUnsupportedValueReturnsMinusOne() {
        db.initialize();
        // 3L is a Long: refused with -1, while the same update with an Integer changes 1 row.
        assertEquals(-1, db.updateField("deck_type_answer_and_mc", "learned_count", 1, 3L, true));
        assertEquals(1, db.updateField("deck_type_answer_and_mc", "learned_count", 1, 3, true));
    }

    /** A first creation that fails is not recorded, so the next open creates the whole schema. */
    @Test
    public void failedCreationIsRepeatedOnNextOpen() {
        Context context = RuntimeEnvironment.getApplication();
        // A table named other already in the file makes the helper's schema creation fail on open.
        context.openOrCreateDatabase("stray.db", 0, null).execSQL("CREATE TABLE other (x INTEGER);");
        DatabaseHelper stray = new DatabaseHelper(context, "stray.db");
        assertThrows(SQLiteException.class, stray::open);
        context.openOrCreateDatabase("stray.db", 0, null).execSQL("DROP TABLE other;");
        // Once the clash is dropped, initialize creates the whole schema and the check passes.
        stray.initialize();
        assertTrue(stray.checkIntegrity(true, true));
    }

}
