/*
 * Runs the public set search screen and the set preview screen against a QuizletStandIn created
 * for each test. Its port goes into the quizlet.base.url system property, which is cleared after
 * the test. Each search types text, clicks a search button, then polls until the screen's progress
 * dialog is gone, idling the main looper so results posted by background work are applied.
 * Restarts are imitated by saving state, passing it through a Parcel and building a new screen
 * from it, to show that results and cards survive. One test imports a set as a deck through
 * DatabaseHelper; another stops the QuizletStandIn first to reach the error dialog.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.User;
import com.lorvavan.flashcards.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import quizlet.QuizletStandIn;

@RunWith(RobolectricTestRunner.class)
public class QuizletTest {

    /**
     * Replaced before each test and stopped after it, so no test sees another's data.
     */
    private QuizletStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new QuizletStandIn(0);
        // Set before any screen is built, so each request made in the test goes to this local
        // port.
        System.setProperty("quizlet.base.url", "http://localhost:" + standIn.getPort());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        // Cleared so that tests run later do not inherit the base URL.
        System.clearProperty("quizlet.base.url");
    }

    private static Intent searchIntent() {
        // Each search screen gets 1 under "KEUID"; the import test later reads decks for user 1.
        return new Intent(RuntimeEnvironment.getApplication(), ActivityQuizletSearchPublic.class).putExtra("KEUID", 1);
    }

    /** Types the text, presses the button and lets the background work and its results land. */
    private static void search(Activity activity, String text, int button) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.activityQuizletSearchPublicEditTextSearch)).setText(text);
        activity.findViewById(button).performClick();
        waitForProgressDialog();
    }

    private static void waitForProgressDialog() throws InterruptedException {
        // Needs a dialog to have been shown already, since getLatestDialog gives null when there
        // is none.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls at most 400 times at 25 ms, about 10 seconds. Each round idles the main looper so
        // posted results can run and dismiss the dialog. If the dialog stays up, the loop just
        // ends and the following assertions fail.
        for (int i = 0; i < 400 && progress.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first text view of each row (the set's title, or the card's term). */
    private static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView. The search list reads the title
            // view, and any other list reads the card-term view.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(
                    listId == R.id.activityQuizletSearchPublicListViewSearchResults
                            ? R.id.listItemActivityQuizletSearchTextViewTitle : R.id.listItemActivityQuizletSetPreviewTextViewCardTerm)).getText().toString());
        }
        return rows;
    }

    /** A new screen from the saved state of the given one, which goes through a parcel, as when the system restarts the screen. */
    private static <T extends Activity> T restarted(ActivityController<T> controller, Intent intent) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // Rewinds to the start, or readBundle would read from the end of what was written.
        parcel.setDataPosition(0);
        // The test's class loader lets Parcelable values saved by the screen be rebuilt.
        Bundle restored = parcel.readBundle(QuizletTest.class.getClassLoader());
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) controller.get().getClass();
        return Robolectric.buildActivity(type, intent).setup(restored).get();
    }

    private static String latestDialogMessage() {
        // Idles first so that a dialog posted by background work is actually shown before its
        // message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void searchesByTermAndByCreatorAndKeepsTheResultsOverARestart() throws Exception {
        ActivityController<ActivityQuizletSearchPublic> controller = Robolectric.buildActivity(ActivityQuizletSearchPublic.class, searchIntent()).setup();
        ActivityQuizletSearchPublic activity = controller.get();
        search(activity, "animals", R.id.activityQuizletSearchPublicButtonSearchSetName);
        // Two sets match the term "animals", in the order the QuizletStandIn returns them.
        assertEquals(List.of("Spanish animals", "German animals"), rows(activity, R.id.activityQuizletSearchPublicListViewSearchResults));

        Activity restarted = restarted(controller, searchIntent());
        // The restarted screen never waits for a dialog, so its list must come from saved state,
        // not from a new request.
        assertEquals(List.of("Spanish animals", "German animals"), rows(restarted, R.id.activityQuizletSearchPublicListViewSearchResults));

        // Searches go on in the first screen; by creator, "maria_l" gives a different pair of
        // sets.
        search(activity, "maria_l", R.id.activityQuizletSearchPublicButtonSearchUserName);
        assertEquals(List.of("Spanish animals", "Spanish colours"), rows(activity, R.id.activityQuizletSearchPublicListViewSearchResults));

        // an empty field clears the list and starts no request (no new progress dialog)
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.activityQuizletSearchPublicEditTextSearch)).setText("  ");
        // Two spaces count as empty.
        activity.findViewById(R.id.activityQuizletSearchPublicButtonSearchSetName).performClick();
        assertEquals(0, rows(activity, R.id.activityQuizletSearchPublicListViewSearchResults).size());
        // The latest dialog is still the one from the last search, so no progress dialog was
        // opened.
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void openedSetShowsItsTermsAndImportsAsADeck() throws Exception {
        ActivityQuizletSearchPublic search = Robolectric.buildActivity(ActivityQuizletSearchPublic.class, searchIntent()).setup().get();
        search(search, "German", R.id.activityQuizletSearchPublicButtonSearchSetName);
        ListView results = search.findViewById(R.id.activityQuizletSearchPublicListViewSearchResults);
        // The first result is the only set matching "German".
        results.performItemClick(null, 0, 0);

        Intent open = shadowOf(search).getNextStartedActivity();
        ActivityController<ActivityQuizletSetPreview> controller = Robolectric.buildActivity(ActivityQuizletSetPreview.class, open).setup();
        // The preview loads the set's cards behind its own progress dialog.
        waitForProgressDialog();
        assertEquals(List.of("Hund", "Katze", "Pferd"), rows(controller.get(), R.id.activityQuizletSetPreviewListViewSetCards));

        // the cards are kept over a restart, and imported from the restarted screen
        ActivityQuizletSetPreview preview = restarted(controller, open);
        assertEquals(List.of("Hund", "Katze", "Pferd"), rows(preview, R.id.activityQuizletSetPreviewListViewSetCards));

        DatabaseHelper database = new DatabaseHelper(preview);
        // A user is inserted before the download; the imported deck is then read back for user 1.
        database.insertUser(new User(null, null, null, null, "default", null, null, null, null, null));
        shadowOf(preview).clickMenuItem(R.id.activity_quizlet_set_preview_action_download);
        waitForProgressDialog();
        // Once the import is done, the last dialog shows the finished message.
        assertEquals(preview.getString(R.string.finished), latestDialogMessage());

        Deck deck = database.getDeckTypeAnswersForUser(1).get(0);
        assertEquals("German animals", deck.getName());
        List<String> cards = new ArrayList<>();
        for (CardRecord card : database.getCardsForDeck(deck.getId(), false, false)) {
            CardTypeAnswer answerCard = (CardTypeAnswer) card;
            cards.add(card.getPosition() + " " + answerCard.getQuestion() + "=" + answerCard.getAnswer());
        }
        // Positions start at 0 in the set's order, with each term as the question and its
        // definition as the answer.
        assertEquals(List.of("0 Hund=dog", "1 Katze=cat", "2 Pferd=horse"), cards);
    }

    @Test
    public void stoppedServerShowsTheErrorDialog() throws Exception {
        // Stopped before the search, so the request fails and the screen reports the generic
        // error.
        standIn.stop();
        ActivityQuizletSearchPublic activity = Robolectric.buildActivity(ActivityQuizletSearchPublic.class, searchIntent()).setup().get();
        search(activity, "animals", R.id.activityQuizletSearchPublicButtonSearchSetName);
        assertEquals(activity.getString(R.string.an_unknown_error_has_occurred_im_sorry), latestDialogMessage());
    }
}
