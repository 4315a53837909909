/*
 * Drives the quiz flow end to end under Robolectric. Each test writes a user, the "Animals" deck
 * and its cards through DatabaseHelper, then opens the quiz-options screen for that deck and
 * clicks a mode and some check boxes. It builds the quiz screen from the intent the options screen
 * recorded, and types and submits answers through the screen's buttons. Outcomes are checked
 * twice: on screen (question text, verdict, results figures) and in the stored correct and
 * incorrect counts read back from the database. The helpers share the deckId set in setUp.
 * Preferences such as misspelling tolerance and reading aloud are written before the quiz screen
 * is built.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.util.DateTimes;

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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quiz options, the quiz and its results, run on a deck written through DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used both to seed cards and to read back the counts the screens wrote after each answer.
     */
    private final DatabaseHelper db = new DatabaseHelper(context);
    /**
     * Row id from insertDeck narrowed to int; it is sent as the "KEDID" extra and given to every
     * card inserted here.
     */
    private int deckId;

    @Before
    public void setUp() {
        db.insertUser(new User(null, null, null, null, "someone", null, null, null, null, null));
        // The deck's fields 2 and "1000" surface on the options screen as "2x" learned and as the
        // last-learned date formatLongDate(1000), which resetStatisticsZeroesTheCounts checks;
        // "Animals" becomes the results screen's title.
        deckId = (int) db.insertDeck(new Deck(null, 1, "Animals", "", 2, "1000", null));
    }

    /**
     * The position sets the card's place in deck order, which is the order asked when the quiz
     * does not shuffle. correctCount seeds the stored count that the never-correct filter and the
     * statistics read.
     */
    private void answerCard(int position, String question, String answer, int correctCount) {
        db.insertCardTypeAnswer(new CardTypeAnswer(null, deckId, question, answer, null, position, correctCount, 0, null));
    }

    /**
     * Each call builds a fresh options screen through create, start and resume, with the deck id
     * under "KEDID".
     */
    private ActivitySetQuizOptions options() {
        return Robolectric.buildActivity(ActivitySetQuizOptions.class,
                new Intent(context, ActivitySetQuizOptions.class).putExtra("KEDID", deckId)).setup().get();
    }

    /** Picks the mode and ticks the given boxes on the options screen (decide-for-yourself starts ticked), then starts the quiz. */
    private ActivityQuizCardTypeAnswerAndMc startQuiz(int modeButton, int... boxesToToggle) {
        ActivitySetQuizOptions options = options();
        options.findViewById(modeButton).performClick();
        // Each listed id is clicked exactly once, so it toggles. Passing UseDecideForYourself
        // therefore turns that option off, and every caller here passes it.
        for (int box : boxesToToggle) options.findViewById(box).performClick();
        // The forward item only records the quiz intent under Robolectric; nothing is launched
        // yet.
        shadowOf(options).clickMenuItem(R.id.activity_set_quiz_options_action_forward);
        // getNextStartedActivity hands over that recorded intent, so the quiz gets exactly the
        // extras the options screen put together.
        return Robolectric.buildActivity(ActivityQuizCardTypeAnswerAndMc.class, shadowOf(options).getNextStartedActivity()).setup().get();
    }

    private ActivityQuizCardTypeAnswerAndMc startNormalQuiz() {
        // Normal mode with decide-for-yourself switched off and no other option changed.
        return startQuiz(R.id.activitySetQuizOptionsRadioButtonNormalQuiz, R.id.activitySetQuizOptionsCheckBoxUseDecideForYourself);
    }

    private static void answerAndGoOn(Activity quiz, String answer) {
        ((EditText) quiz.findViewById(R.id.activityQuizCardTypeAnswerAndMcEditTextAnswerTypeAnswer)).setText(answer);
        // The answer button grades what was typed and stores the count.
        quiz.findViewById(R.id.activityQuizCardTypeAnswerAndMcImageButtonAnswer).performClick();
        // Next moves to the following card; after the last card it starts ActivityResults instead,
        // as the tests below read from getNextStartedActivity.
        quiz.findViewById(R.id.activityQuizCardTypeAnswerAndMcImageButtonNext).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String question(Activity quiz) {
        return text(quiz, R.id.activityQuizCardTypeAnswerAndMcTextViewQuestion);
    }

    @Test
    public void normalQuizFromTheOptionsScreenEndsInTheResults() {
        // Position 1, so it is asked before the multiple-choice card, whose position argument near
        // the end is 2.
        answerCard(1, "Perro", "Dog", 0);
        db.insertCardTypeMc(new TableCardTypeMc(null, deckId, "Red planet?", "Venus", "Mars", null, null, null, null, null, null, null, null,
                0, 1, null, null, null, null, null, null, null, null, null, 2, 0, 0, null));
        ActivityQuizCardTypeAnswerAndMc quiz = startNormalQuiz();
        assertEquals("Perro", question(quiz));
        // Lower-case "dog" against "Dog" is still counted correct, as the count of 1 asserted
        // below shows.
        answerAndGoOn(quiz, "dog");

        assertEquals("Red planet?", question(quiz));
        // The first choice box holds "Venus", the first choice given to the card above.
        TextView venus = quiz.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect1);
        venus.performClick();
        quiz.findViewById(R.id.activityQuizCardTypeAnswerAndMcImageButtonAnswer).performClick();
        assertEquals("Sorry, that was wrong.", text(quiz, R.id.activityQuizCardTypeAnswerAndMcTextViewWrongOrCorrect));
        // After grading, the choices are disabled so the pick can no longer change.
        assertFalse(venus.isEnabled());
        // This is the last of the two cards, so next opens the results screen.
        quiz.findViewById(R.id.activityQuizCardTypeAnswerAndMcImageButtonNext).performClick();

        ActivityResults results = Robolectric.buildActivity(ActivityResults.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        // Worked figures: 2 cards shown of 2 is 100%; 1 right of 2 is 50%, 1 wrong is 50%, and 0
        // are unseen.
        assertEquals("2 (100%)", text(results, R.id.activityResultsTextViewTotalFlashcardsValue));
        assertEquals("1 (50%)", text(results, R.id.activityResultsTextViewCorrectAnswersValue));
        assertEquals("1 (50%)", text(results, R.id.activityResultsTextViewWrongAnswersValue));
        assertEquals("0 (0%)", text(results, R.id.activityResultsTextViewUnseenFlashcardsValue));
        assertEquals("Animals", results.getSupportActionBar().getTitle());
        // Cards come back in deck order: index 0 is the type-answer card and index 1 the
        // multiple-choice card, so each assertion checks that the matching card got its own count.
        ArrayList<CardRecord> cards = db.getCardsForDeck(deckId, false, false);
        assertEquals(Integer.valueOf(1), cards.get(0).getCorrectCount());
        assertEquals(Integer.valueOf(1), cards.get(1).getIncorrectCount());
    }

    @Test
    public void oneLetterOffPassesOnlyWithinTheTolerance() {
        answerCard(1, "Berg", "Mountain", 0);
        // The tolerance is stored as a string preference, so it is written with putString.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "20").commit();
        ActivityQuizCardTypeAnswerAndMc quiz = startNormalQuiz();
        // "Mountan" is one letter short of the 8-letter "Mountain"; at 20 percent it is accepted.
        answerAndGoOn(quiz, "Mountan");
        assertEquals(Integer.valueOf(1), db.getCardsForDeck(deckId, false, false).get(0).getCorrectCount());

        // The same card is quizzed again at 0 percent; its correct count from the first run stays
        // at 1 while the miss is added to its incorrect count.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "0").commit();
        answerAndGoOn(startNormalQuiz(), "Mountan");
        assertEquals(Integer.valueOf(1), db.getCardsForDeck(deckId, false, false).get(0).getIncorrectCount());
    }

    /** Every round of the same card adds to its stored count. */
    @Test
    public void endlessQuizKeepsCyclingAndCounting() {
        answerCard(1, "Perro", "Dog", 0);
        answerCard(2, "Gato", "Cat", 0);
        ActivityQuizCardTypeAnswerAndMc quiz = startQuiz(R.id.activitySetQuizOptionsRadioButtonEndlessQuiz,
                R.id.activitySetQuizOptionsCheckBoxUseDecideForYourself);
        List<String> asked = new ArrayList<>();
        // Five answers over two cards: i = 0, 2 and 4 answer "Dog" to Perro, and i = 1 and 3
        // answer "Cat" to Gato.
        for (int i = 0; i < 5; i++) {
            asked.add(question(quiz));
            answerAndGoOn(quiz, i % 2 == 0 ? "Dog" : "Cat");
        }
        assertEquals(Arrays.asList("Perro", "Gato", "Perro", "Gato", "Perro"), asked);
        // The quiz has taken more answers than it has cards and still keeps running.
        assertFalse(quiz.isFinishing());
        // Perro was answered three times, so its stored count went from 0 to 3.
        assertEquals(Integer.valueOf(3), db.getCardsForDeck(deckId, false, false).get(0).getCorrectCount());
    }

    /** The never-correct cards come in deck order, as the quiz's own shuffle is off. */
    @Test
    public void onlyNeverCorrectCardsAreAsked() {
        // A correct count of 1 keeps this card out of the never-correct quiz.
        answerCard(1, "Known", "Yes", 1);
        // Q2 to Q5 start at 0 correct, so these four are the only cards the filter lets through.
        for (int i = 2; i <= 5; i++) answerCard(i, "Q" + i, "A" + i, 0);
        ActivityQuizCardTypeAnswerAndMc quiz = startQuiz(R.id.activitySetQuizOptionsRadioButtonNormalQuiz,
                R.id.activitySetQuizOptionsCheckBoxUseDecideForYourself, R.id.activitySetQuizOptionsCheckBoxShowOnlyNeverCorrectAnswered);
        List<String> asked = new ArrayList<>();
        for (int i = 2; i <= 5; i++) {
            asked.add(question(quiz));
            answerAndGoOn(quiz, "A" + i);
        }
        assertEquals(Arrays.asList("Q2", "Q3", "Q4", "Q5"), asked);
        // After the four filtered cards the quiz goes straight to the results.
        assertEquals(ActivityResults.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a rotation the quiz goes on with the same cards, though the first one is no longer never correct. */
    @Test
    public void neverCorrectQuizKeepsItsCardsOverARotation() {
        for (int i = 1; i <= 3; i++) answerCard(i, "Q" + i, "A" + i, 0);
        ActivityQuizCardTypeAnswerAndMc quiz = startQuiz(R.id.activitySetQuizOptionsRadioButtonNormalQuiz,
                R.id.activitySetQuizOptionsCheckBoxUseDecideForYourself, R.id.activitySetQuizOptionsCheckBoxShowOnlyNeverCorrectAnswered);
        // This stores a correct count of 1 for Q1, so a fresh never-correct query would no longer
        // include it.
        answerAndGoOn(quiz, "A1");
        Bundle state = new Bundle();
        // Saves state by hand, as a rotation would, and rebuilds the screen from the same intent
        // and that bundle.
        quiz.onSaveInstanceState(state);
        quiz = Robolectric.buildActivity(ActivityQuizCardTypeAnswerAndMc.class, quiz.getIntent()).setup(state).get();
        answerAndGoOn(quiz, "A2");
        answerAndGoOn(quiz, "A3");
        // Every count being 1 proves that "A2" and "A3" hit Q2 and Q3. The restored screen went on
        // with its saved cards and did not start again at Q1, where "A2" would have been wrong.
        for (CardRecord card : db.getCardsForDeck(deckId, false, false))
            assertEquals(Integer.valueOf(1), card.getCorrectCount());
        assertEquals(ActivityResults.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetStatisticsZeroesTheCounts() {
        // A correct count of 3 makes this card count as correctly answered before the reset.
        answerCard(1, "Perro", "Dog", 3);
        ActivitySetQuizOptions options = options();
        assertEquals("2x", text(options, R.id.activitySetQuizOptionsTextViewDeckLearnedCount100PercentCorrectInModeNormalValue));
        assertEquals(DateTimes.formatLongDate(1000), text(options, R.id.activitySetQuizOptionsTextViewDeckLastLearnedOnValue));
        assertEquals("1 of 1", text(options, R.id.activitySetQuizOptionsTextViewCorrectlyAnsweredCardsValue));

        options.findViewById(R.id.activitySetQuizOptionsButtonResetStatistics).performClick();
        assertEquals("0x", text(options, R.id.activitySetQuizOptionsTextViewDeckLearnedCount100PercentCorrectInModeNormalValue));
        assertEquals("never", text(options, R.id.activitySetQuizOptionsTextViewDeckLastLearnedOnValue));
        // After the reset the only card counts as never answered correctly.
        assertEquals("1 of 1", text(options, R.id.activitySetQuizOptionsTextViewCardsNeverAnsweredCorrectlyValue));
        assertEquals(Integer.valueOf(0), db.getCardsForDeck(deckId, false, false).get(0).getCorrectCount());
        assertEquals(Integer.valueOf(0), db.getDeckById(deckId).getLearnedCount());
    }

    @Test
    public void quizOnAnEmptyDeckCloses() {
        // No cards were inserted, so the quiz screen closes itself on start.
        assertTrue(startNormalQuiz().isFinishing());
    }

    @Test
    public void readAloudSpeaksTheQuestion() {
        answerCard(1, "Perro", "Dog", 0);
        // Reading aloud is switched on before the quiz is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("KEY_READ_OUT_FLASHCARDS", true).commit();
        ActivityQuizCardTypeAnswerAndMc quiz = startNormalQuiz();
        // The system would create the service for bindService; here it is handed in
        TextToSpeechService service = Robolectric.setupService(TextToSpeechService.class);
        // With this, a bindService call for TextToSpeechService gets the binder of the service
        // created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, TextToSpeechService.class), service.onBind(null));
        quiz.onWindowFocusChanged(true);
        // Runs the work posted to the main thread, such as the service connection callback.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the last TextToSpeech created, which the test uses as the service's engine.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not report init on its own, so success is delivered by hand;
        // speaking can only be checked after it.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Perro", tts.getLastSpokenText());
        // Besides being bound, the service was also started.
        assertEquals(TextToSpeechService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
