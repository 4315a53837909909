/*
 * Checks two developer screens: the database test screen, whose eight buttons each log one
 * Analytics line with a count, and the sound test screen. The database test builds a small data
 * set with one card pointing at a deleted deck and one image used by no card, so every count has a
 * known figure.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.lorvavan.flashcards.database.CardImage;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.User;
import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

    /**
     * Collects the messages logged under the Analytics tag in logging order, which the test
     * indexes by button order.
     */
    private static List<String> analyticsEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.add(item.msg);
        }
        return events;
    }

    /** Each count button logs its figure; a card whose deck is gone counts as one without a deck. */
    @Test
    public void databaseButtonsLogTheirCounts() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The user is inserted first so that the decks' user id 1 has a row.
        db.insertUser(new User(null, null, null, null, "default", null, null, null, null, null));
        int deckId = (int) db.insertDeck(new Deck(null, 1, "Kept", "", 0, null, null));
        int goneDeckId = (int) db.insertDeck(new Deck(null, 1, "Gone", "", 0, null, null));
        // Two images are stored but only the first is set on a card, which gives 2 stored, 1
        // referenced and 1 without a flashcard in event 4.
        int imageId = (int) db.insertCardImage(new CardImage(null, null, new byte[] {1}, null));
        db.insertCardImage(new CardImage(null, null, new byte[] {2}, null));
        db.insertCardTypeAnswer(new CardTypeAnswer(null, deckId, "Perro", "Dog", imageId, 1, 0, 0, null));
        db.insertCardTypeAnswer(new CardTypeAnswer(null, goneDeckId, "Gato", "Cat", null, 1, 0, 0, null));
        SQLiteDatabase raw = db.getWritableDatabase();
        // Foreign keys are turned off so the Gone deck can be deleted while the Gato card still
        // points at it, leaving one card with an invalid deck ID.
        raw.execSQL("PRAGMA foreign_keys=OFF;");
        raw.delete("deck_type_answer_and_mc", "_id=?", new String[] {"" + goneDeckId});

        ActivityTestDatabase activity = Robolectric.setupActivity(ActivityTestDatabase.class);
        int[] buttons = {R.id.activityTestDatabaseButton01, R.id.activityTestDatabaseButton02, R.id.activityTestDatabaseButton03,
                R.id.activityTestDatabaseButton04, R.id.activityTestDatabaseButton05, R.id.activityTestDatabaseButton06,
                R.id.activityTestDatabaseButton07, R.id.activityTestDatabaseButton08};
        // The indexes below assume each click logs exactly one Analytics line, in button order,
        // and that nothing else logs under that tag first.
        for (int button : buttons) {
            activity.findViewById(button).performClick();
        }
        List<String> events = analyticsEvents();
        // Only the Kept deck remains, so the total is 1.
        assertEquals("event: Num Decks total: 1", events.get(0));
        assertTrue(events.get(1), events.get(1).endsWith(": 2"));
        assertTrue(events.get(2), events.get(2).endsWith(": 0"));
        assertEquals("event: Num images total: 2", events.get(3));
        assertEquals("event: Stored image IDs total: 2 ,num referenced image IDS: 1 [Question: 1, Answer: 0] ,num images without flashcard: 1", events.get(4));
        assertEquals("event: Deck IDs total: 1 ,num cards with invalid deck ID: 1", events.get(5));
        assertTrue(events.get(6), events.get(6).startsWith("event: Max schema entry is: "));
        assertEquals("event: Number of found db schema entries: 1", events.get(7));
    }

    @Test
    public void fx1PlaysItsSound() {
        ActivityTestAnything activity = Robolectric.setupActivity(ActivityTestAnything.class);
        activity.findViewById(R.id.btnFX1).performClick();
        // the fx assets open (a missing one is logged as an error) and FX1 starts a stream
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The failure text is the log line itself, so a failed load shows its cause.
            assertTrue(item.msg, !item.msg.contains("failed to load sound files"));
        }
        assertTrue(activity.playingStreamId > 0);
    }
}
