/*
 * Runs a flashcard quiz over one deck that mixes typed-answer cards and multiple-choice cards.
 * onCreate loads the deck's cards from DatabaseHelper, optionally swaps question and answer, and
 * shuffles them with a seed. It keeps one state string per card in cardStates; onSaveInstanceState
 * stores those states with the index, counters, seed and card keys, so a recreated activity
 * rebuilds the same list and continues where it was. The user either submits an answer that
 * isAnswerCorrect judges, or, in decide-for-yourself mode, reveals the answer and says whether
 * they knew it. Either way the card state, the card's counter in the database and the header
 * counts are updated, and showNextCard picks the following card by quiz mode. When the quiz ends,
 * or the user cancels, finishWithResults passes totals and elapsed time to ActivityResults and
 * closes.
 */
package com.lorvavan.flashcards;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.dialog.MessageDialog;
import app.dialog.ScrollMessageDialog;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.SdkVersion;

import com.lorvavan.flashcards.customviewgroups.LinearLayoutShowMcAnswers;
import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.motivation.SoundPlayer;
import com.lorvavan.flashcards.pro.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle order matters here: onCreate builds the card list and restores state, onResume
 * restarts the chronometer from elapsedTimeBase, and the first window focus change applies the
 * theme and binds the speech service. onPause and onSaveInstanceState store what a recreated
 * instance needs.
 */
public final class ActivityQuizCardTypeAnswerAndMc extends BaseActivity {

    /**
     * Seed for Collections.shuffle when random order is on. A fresh start takes System.nanoTime(),
     * and a restore reads it back, so the same list is shuffled into the same order and saved
     * indices still match.
     */
    private long seed = 0;

    // CONSTANTS
    public static final String KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_QUESTION_PICTURE = "KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_QUESTION_PICTURE";
    /**
     * Bundle keys used by onSaveInstanceState; each must be written there and read in onCreate
     * under the same name for a restore to work.
     */
    public static final String KEY_SAVE_INSTANCE_CURRENTLY_SHOWING_I_KNEW_OR_NOT_FOR_FOOTER_DECIDE_FOR_YOURSELF = "KEY_SAVE_INSTANCE_CURRENTLY_SHOWING_I_KNEW_OR_NOT_FOR_FOOTER_DECIDE_FOR_YOURSELF";
    public static final String KEY_SAVE_INSTANCE_QUESTION = "KEY_SAVE_INSTANCE_QUESTION";
    public static final String KEY_SAVE_INSTANCE_ANSWER_TYPE_ANSWER = "KEY_SAVE_INSTANCE_ANSWER_TYPE_ANSWER";
    public static final String KEY_SAVE_INSTANCE_CURRENT_CHECKED_MC_SELECTIONS = "KEY_SAVE_INSTANCE_CURRENT_CHECKED_MC_SELECTIONS";
    public static final String KEY_SAVE_INSTANCE_TIME_WHEN_STOPPED_FOR_CHRONOMETER = "KEY_SAVE_INSTANCE_TIME_WHEN_STOPPED_FOR_CHRONOMETER";
    public static final String KEY_SAVE_INSTANCE_PASSED_DECK_ID = "KEY_SAVE_INSTANCE_PASSED_DECK_ID";
    public static final String KEY_SAVE_INSTANCE_PASSED_USE_DECIDE_FOR_YOURSELF = "KEY_SAVE_INSTANCE_PASSED_USE_DECIDE_FOR_YOURSELF";
    public static final String KEY_SAVE_INSTANCE_PASSED_SWAP_QUESTION_ANSWER_NOT_MC = "KEY_SAVE_INSTANCE_PASSED_SWAP_QUESTION_ANSWER_NOT_MC";
    public static final String KEY_SAVE_INSTANCE_PASSED_USE_TIMER = "KEY_SAVE_INSTANCE_PASSED_USE_TIMER";
    public static final String KEY_SAVE_INSTANCE_PASSED_QUIZ_MODE = "KEY_SAVE_INSTANCE_PASSED_QUIZ_MODE";
    public static final String KEY_SAVE_INSTANCE_PASSED_USE_RANDOM_ORDER_OF_CARDS = "KEY_SAVE_INSTANCE_PASSED_USE_RANDOM_ORDER_OF_CARDS";
    public static final String KEY_SAVE_INSTANCE_PASSED_SHOW_ONLY_NEVER_CORRECT_ANSWERED_FLASHCARDS = "KEY_SAVE_INSTANCE_PASSED_SHOW_ONLY_NEVER_CORRECT_ANSWERED_FLASHCARDS";
    public static final String KEY_SAVE_INSTANCE_INDEX_OF_CURRENT_DISPLAYED_CARD = "KEY_SAVE_INSTANCE_INDEX_OF_CURRENT_DISPLAYED_CARD";
    public static final String KEY_SAVE_INSTANCE_ARRAY_INDEX_CARDS_STATES = "KEY_SAVE_INSTANCE_ARRAY_INDEX_CARDS_STATES";
    public static final String KEY_SAVE_INSTANCE_CARD_KEYS = "KEY_SAVE_INSTANCE_CARD_KEYS";
    /**
     * Values stored per card in cardStates: unseen for a card not yet left, skipped for one left
     * or cancelled without an answer, and wrong for one answered wrongly. KEYWORD_STATE_CORRECT
     * marks a correct answer; all four are compared with equals.
     */
    public static final String KEYWORD_STATE_UNSEEN = "u";
    public static final String KEYWORD_STATE_SKIPPED = "s";
    public static final String KEYWORD_STATE_WRONG_FOR_NOW = "w";
    public static final String KEYWORD_STATE_CORRECT = "activityOwner";
    public static final String KEY_SAVE_INSTANCE_SEED_FOR_REPEATABLE_RANDOM_ORDER_OF_CARDS = "KEY_SAVE_INSTANCE_SEED_FOR_REPEATABLE_RANDOM_ORDER_OF_CARDS";
    public static final String KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_CORRECT_ANSWERS = "KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_CORRECT_ANSWERS";
    public static final String KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_WRONG_ANSWERS = "KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_WRONG_ANSWERS";
    // ENUMS
    public enum QuizMode {
        /**
         * Normal mode asks cards until none is unseen or skipped. Till-you-get-them-all-right
         * brings wrong cards back until all are correct. Endless cycles through the list and ends
         * only by cancel, back or an error. The ordinal is saved across recreation, so reordering
         * these constants changes which mode a restore gets.
         */
        QUIZ_MODE_NORMAL, QUIZ_MODE_ENDLESS, QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT;
    }
    public enum CardType {
        /**
         * Kind of the current card, set from its runtime class: CardTypeAnswer gives
         * CARD_TYPE_ANSWER, and TableCardTypeMc gives CARD_TYPE_MC. It selects the visible answer
         * layout and the checking path.
         */
        CARD_TYPE_ANSWER, CARD_TYPE_MC;
    }
    // OTHER VARIABLES
    private boolean ttsStarted;
    private DatabaseHelper database;
    private boolean currentlyShowingIKnew = false;
    /**
     * Cards of the deck in quiz order, after the optional swap and shuffle; positions in this list
     * match cardStates one to one.
     */
    private ArrayList<CardRecord> cards = null;
    /**
     * Index into cards and cardStates of the shown card. At the last card, endless mode sets it to
     * -1 just before incrementing.
     */
    private int currentCardIndex = -1; // the current card
    private CardType cardType = null;
    private CardRecord currentCard = null;
    private QuizMode quizMode;
    /**
     * Running answer counts for the endless and till-you-get-them-all-right modes, where a card
     * can be answered several times. Each answer adds one, so 3 wrong tries and then 1 right give
     * 3 and 1. Normal mode counts from cardStates instead.
     */
    private int endlessCorrectCount = 0;
    private int endlessWrongCount = 0;
    private Resources resources;
    private TextToSpeechService ttsService;
    /**
     * Placeholder until onCreate reads the green resource colour used for correct feedback.
     */
    private int greenColor = Color.WHITE;
    private String correctText;
    private String wrongText;
    private String sorryThatWasWrongText;
    private String thatWasCorrectText;
    private String leftText;
    private String unansweredText;
    private String endlessTestText;
    private String percentSimilarText;
    private String percentToleranceText;
    private boolean useDecideForYourself;
    private String iDidNotKnowText;
    private String iKnewItText;
    private int deckId = -1;
    private String showAnswerText;
    private String nextText;
    /**
     * Theme's primary text colour, put back on the answer field when a new typed card starts.
     */
    private int defaultTextColor = Color.WHITE;
    /**
     * Read from preferences in onCreate; it decides both the exact comparison and the similarity
     * comparison.
     */
    private boolean caseSensitive = false;
    /**
     * Allowed mismatch in percent, from preferences. Zero turns the similarity check off and
     * leaves only the exact comparison.
     */
    private double misspellingTolerance = 0D;
    /**
     * One KEYWORD_STATE value per card, in the same length and order as cards; saved and restored
     * as it is.
     */
    private String[] cardStates;
    private boolean swapQuestionAnswerNotMc;
    /**
     * Chronometer base minus the current time at the last stop, which is the negative elapsed time
     * in milliseconds; it is 0 on a fresh start.
     */
    private long elapsedTimeBase;
    private boolean useRandomOrder;
    private boolean showOnlyNeverCorrect;
    private boolean useTimer;
    /**
     * Result of bindService; onDestroy unbinds only when it is true.
     */
    private boolean ttsBoundFlag = false;
    // SERVICES
    private ServiceConnection ttsConnection = new ServiceConnection() {
        // Speaks the question that is already on screen as soon as the service connects, because
        // onCreate set the first question before any service was bound.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            TextToSpeechService.LocalBinder localBinder = (TextToSpeechService.LocalBinder) service;
            ttsService = localBinder.getService();
            ttsBoundFlag = true;
            if (ttsService != null)
                ttsService.speakOrQueue(textViewQuestion.getText().toString().trim());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The binding stays until unbindService; the service connects again when it restarts.
        }
    };
    /**
     * Null when the preference turns sounds off; every use checks for null first.
     */
    private SoundPlayer motivationalCongratulations = null;
    // UI ELEMENTS (Text and ImageViews)
    private RelativeLayout relativeLayoutRoot;
    private ThemeApplier themeApplier;
    private ScrollView scrollViewContent;
    private Chronometer elapsedTimeChronometer; // display time
    private TextView textViewCorrectCount;
    private TextView textViewUnansweredOrLeft;
    private TextView textViewWrongCount;
    private TextView textViewQuestion;
    private ImageView imageViewQuestion;
    /**
     * Scroll target for scrollToAnswerInput, which brings the feedback after an answer into view.
     */
    private TextView textViewDummyFocus;
    private LinearLayout layoutAnswerTypeAnswer;
    private LinearLayout layoutAnswerTypeMc;
    private EditText editTextAnswer;
    private LinearLayoutShowMcAnswers layoutShowMcAnswers;
    private ImageView imageViewAnswer;
    private LinearLayout layoutFooterAppDecides;
    private ImageButton imageButtonAnswer;
    private TextView textViewWrongOrCorrect;
    private ImageButton imageButtonNext;
    private LinearLayout layoutFooterDecideForYourself;
    private Button buttonShowAnswer;
    private Button buttonNext;

    private void stopChronometer() {
        // Stores the base minus the current time, which is the negative elapsed time. For example,
        // a base set 90 s ago gives -90000. resumeChronometer adds this to the new current time,
        // so the count continues at 1:30 and the pause is not counted.
        elapsedTimeBase = elapsedTimeChronometer.getBase() - SystemClock.elapsedRealtime();
        elapsedTimeChronometer.stop();
    }

    private void playRandomCongratulation() {
        if (motivationalCongratulations != null)
            motivationalCongratulations.playRandomSound();
    }

    private void resumeChronometer() {
        // Current time plus elapsedTimeBase moves the base back by the elapsed time saved in
        // stopChronometer or restored from the bundle.
        elapsedTimeChronometer.setBase(SystemClock.elapsedRealtime() + elapsedTimeBase);
        elapsedTimeChronometer.start();
    }

    private void scrollToAnswerInput() {
        scrollToView(textViewDummyFocus);
    }

    private void scrollToTop() {
        // Posted to the view's message queue, so the scroll runs after the pending layout of the
        // new content.
        scrollViewContent.post(new Runnable() {
            public void run() {
                scrollViewContent.scrollTo(0,0);
            }
        });
    }

    private void showAnswerTypeLayout() {
        layoutAnswerTypeAnswer.setVisibility(View.VISIBLE);
        layoutAnswerTypeMc.setVisibility(View.GONE);
    }

    private void showMcLayout() {
        layoutAnswerTypeAnswer.setVisibility(View.GONE);
        layoutAnswerTypeMc.setVisibility(View.VISIBLE);
    }

    /**
     * Typing and MC selection are turned back on, because the other footer and the answer handlers
     * turn them off.
     */
    private void showAppDecidesFooter() {
        layoutFooterDecideForYourself.setVisibility(View.GONE);
        layoutFooterAppDecides.setVisibility(View.VISIBLE);
        editTextAnswer.setFocusable(true);
        editTextAnswer.setFocusableInTouchMode(true);
        layoutShowMcAnswers.setEnabled(true);
    }

    /**
     * In this mode the user neither types nor ticks choices: the answer field cannot take focus
     * and the MC list is disabled.
     */
    private void showDecideForYourselfFooter() {
        layoutFooterAppDecides.setVisibility(View.GONE);
        layoutFooterDecideForYourself.setVisibility(View.VISIBLE);
        editTextAnswer.setFocusable(false);
        editTextAnswer.setFocusableInTouchMode(false);
        layoutShowMcAnswers.setEnabled(false);
    }

    private void prepareAnswerTyping() {
        // Undoes the previous card's feedback: restores focus and the normal text colour, clears
        // the verdict and enables the answer button, all of which showAnswerFeedback changed.
        editTextAnswer.setFocusable(true);
        editTextAnswer.setFocusableInTouchMode(true);
        editTextAnswer.setTextColor(defaultTextColor);
        textViewWrongOrCorrect.setText("");
        imageButtonAnswer.setEnabled(true);
    }

    private void prepareMcAnswering() {
        // MC counterpart of prepareAnswerTyping; it re-enables what showMcFeedback disabled.
        layoutShowMcAnswers.setEnabled(true);
        textViewWrongOrCorrect.setText("");
        imageButtonAnswer.setEnabled(true);
    }

    private void updateCountViews() {
        // Normal mode derives the header counts from cardStates, so each card counts at most once.
        // The other two modes show the running counters, which grow with every answer; for
        // example, a card missed twice adds 2 to wrong.
        if (quizMode == QuizMode.QUIZ_MODE_NORMAL) {
            textViewCorrectCount.setText(countCorrect() + correctText);
            textViewWrongCount.setText(countWrong() + wrongText);
        } else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
            textViewCorrectCount.setText(endlessCorrectCount + correctText);
            textViewWrongCount.setText(endlessWrongCount + wrongText);
        } else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS) {
            textViewCorrectCount.setText(endlessCorrectCount + correctText);
            textViewWrongCount.setText(endlessWrongCount + wrongText);
        }
    }

    private void updateStatusTexts() {
        // Normal mode shows the cards that are still unseen or skipped,
        // till-you-get-them-all-right the cards not yet correct, and endless a fixed label. For
        // example, states [correct, w, s, u] give 2 unanswered in normal mode and 3 left in
        // till-you-get-them-all-right.
        if (quizMode == QuizMode.QUIZ_MODE_NORMAL)
            textViewUnansweredOrLeft.setText(countPending() + unansweredText);
        else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS)
            textViewUnansweredOrLeft.setText(endlessTestText);
        else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT)
            textViewUnansweredOrLeft.setText(countRemaining() + leftText);
    }

    private double percentage(double rightAnswers, double total) {
        // A zero total returns 0 instead of dividing by zero; 3 right out of 4 gives 75.0.
        if (total == 0) return 0;
        else
            return (rightAnswers * 100 / total);
    }

    private int readDeckId(Bundle savedInstanceState) {
        // A fresh start reads the intent extra; a restore reads the value saved by
        // onSaveInstanceState.
        int deckId = -1;
        if (savedInstanceState == null)
            deckId = getIntent().getExtras().getInt("KEY_EXTRA_DECK_ID");
        else
            deckId = savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_DECK_ID);
        return deckId;
    }

    private String formatElapsedTime(long millis) {
        try {
            // Splits milliseconds into hours, remaining minutes and remaining seconds. For
            // example, 3723000 ms gives 1 h, 62 - 60 = 2 min and 3723 - 3720 = 3 s, so "01:02:03".
            return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        } catch (Exception exception) {
            Logger.logError(exception);
            Logger.logDebug("Error in convertMillisToHhMmSs()");
        }
        // Reached only when formatting throws; after logging, a zero time is returned.
        return "00:00:00";
    }

    private void maybeShowMotivation(int numAnsweredFlashcards,
                                     int numCorrectAnswers) {
        if (motivationalCongratulations != null) {
            // Applause needs at least 75 percent correct among the answered cards. With nothing
            // answered, percentage returns 0 and nothing plays.
            if (percentage(numCorrectAnswers, numAnsweredFlashcards) >= 75) {
                motivationalCongratulations.playApplause();
            }
        }
    }

    private void initMotivationalCongratulations(final Context context) {
        try {
            // Called on every onResume; once a player exists, this check keeps it. While sounds
            // are off the field stays null, so the preference is read again on each resume.
            if (motivationalCongratulations != null)
                return;
            String motivationalCongratulationsAsString = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("KEY_MOTIVATIONAL_CONGRATULATIONS", "0");
            // Preference values "1", "2" and "3" pick the sound set with that number, "0" means no
            // sounds, and any other string falls back to set 1.
            motivationalCongratulations = (motivationalCongratulationsAsString
                    .equals("0")) ? null
                    : (motivationalCongratulationsAsString.equals("1")) ? new SoundPlayer(this, 1)
                    : (motivationalCongratulationsAsString.equals("2")) ? new SoundPlayer(this, 2)
                    : (motivationalCongratulationsAsString.equals("3")) ? new SoundPlayer(this, 3)
                    : new SoundPlayer(this, 1);
        } catch (Throwable t) {
            Logger.logError(t);
        }
    }

    private void onKnewItClicked(View view) {
        try {
            if (currentlyShowingIKnew) {
                playRandomCongratulation();
                ((Button) view).setText(nextText);
                buttonShowAnswer.setText(showAnswerText);
                currentlyShowingIKnew = false;
                // All three modes mark the card correct; only the two repeating modes also add to
                // the running counter.
                if (quizMode == QuizMode.QUIZ_MODE_NORMAL)
                    cardStates[currentCardIndex] = KEYWORD_STATE_CORRECT;
                else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
                    cardStates[currentCardIndex] = KEYWORD_STATE_CORRECT;
                    endlessCorrectCount++;
                } else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS) {
                    cardStates[currentCardIndex] = KEYWORD_STATE_CORRECT;
                    endlessCorrectCount++;
                }
                // The counter goes to the table for the card's kind: the card's current count plus
                // one is written and copied into the object.
                if (cardType == CardType.CARD_TYPE_ANSWER) {
                    recordCorrectAnswer(currentCard.getId(), currentCard.getCorrectCount() + 1);
                } else if (cardType == CardType.CARD_TYPE_MC) {
                    recordCorrectMc(currentCard.getId(), currentCard.getCorrectCount() + 1);
                }
                updateCountViews();
                updateStatusTexts();
            }
            showNextCard();
            // Turned off after showNextCard re-enabled them, since this footer exists only in
            // decide-for-yourself mode, where no typing or ticking is allowed.
            editTextAnswer.setFocusable(false);
            editTextAnswer.setFocusableInTouchMode(false);
            layoutShowMcAnswers.setEnabled(false);
        } catch (Throwable t) {
            // Any failure shows an error dialog with code CN2; pressing OK there ends the quiz
            // with results.
            showErrorDialog("CN2 " + t.getClass().getSimpleName());
        }
    }

    private void showCardPicture(CardRecord card, CardType cardType) {
        String imageId = null;
        // A null card or type hides the answer picture; showNextCard and the second show-answer
        // press use this to clear it.
        if (card == null || cardType == null)
            imageId = null;
        else {
            if (cardType == CardType.CARD_TYPE_ANSWER) {
                imageId = ((CardTypeAnswer) card).getImageReference();
            } else if (cardType == CardType.CARD_TYPE_MC) {
                imageId = ((TableCardTypeMc) card).getImageReference();
            } else {
                imageId = null;
            }
        }
        if (imageId != null) {
            // The reference is stored as text. An id that is not a positive integer shows no new
            // picture and leaves the view as it was.
            Integer id = StringUtils.parseInteger(imageId);
            if (id != null && id > 0) {
                byte[] imageBytes = database.getCardImageById(id).getImageData();
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                        imageBytes.length);
                imageViewAnswer.setImageBitmap(bitmap);
                imageViewAnswer.setVisibility(View.VISIBLE);
            }
        } else {
            imageViewAnswer.setImageDrawable(null);
            imageViewAnswer.setImageBitmap(null);
            imageViewAnswer.setVisibility(View.GONE);
        }
    }

    private void showQuestionPicture(Integer cardTypeImageId) {
        // Loads the question picture from the database by id; a null or non-positive id hides the
        // view. Its visibility later decides whether the keyboard opens.
        if (cardTypeImageId != null && cardTypeImageId > 0) {
            byte[] imageBytes = database.getCardImageById(cardTypeImageId).getImageData();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                    imageBytes.length);
            imageViewQuestion.setImageBitmap(bitmap);
            imageViewQuestion.setVisibility(View.VISIBLE);
        } else {
            imageViewQuestion.setImageDrawable(null);
            imageViewQuestion.setImageBitmap(null);
            imageViewQuestion.setVisibility(View.GONE);
        }
    }

    private void showErrorDialog(String errorCode) {
        // The error code and SDK level go into the message; pressing OK ends the quiz through
        // skipCurrentAndFinish.
        String sdkVersion = "" + SdkVersion.getSdkVersion();
        final String message = resources.getString(R.string.sorry_an_error_has_occurred_you_can_report_the_error_code_x_to_the_developer, errorCode, sdkVersion);
        String title = resources.getString(R.string.error);
        MessageDialog dialog = new MessageDialog(title, message, new MessageDialog.OkListener() {
            @Override
            public void onResult(String tag, MessageDialog.OkButton button) {
                if (button == MessageDialog.OkButton.BUTTON_OK)
                    skipCurrentAndFinish();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    private void swapQuestionAndAnswer(ArrayList<CardRecord> cards) {
        try {
            // Only typed-answer cards are swapped; multiple-choice cards keep their question. An
            // exception is logged and stops the loop, so the later cards stay unswapped.
            if (cards != null && cards.size() > 0) {
                for (CardRecord cardRecord : cards) {
                    if (cardRecord instanceof CardTypeAnswer) {
                        CardTypeAnswer card = (CardTypeAnswer) cardRecord;
                        String question = card.getQuestion();
                        card.setQuestion(card.getAnswer());
                        card.setAnswer(question);
                    }
                }
            }
        } catch (Exception exception) {
            Logger.logError(exception);
        }
    }

    // ===================================== C A R D O P E R A T I O N =====================================
    private boolean[] getCorrectMcSelections(TableCardTypeMc card) {
        // Builds correct flags only for choices that have text, in choice order, where 1 means
        // correct. For example, if choice 3 has no text, entry 2 of the result belongs to choice
        // 4. isAnswerCorrect compares this array position by position with the selections in
        // layoutShowMcAnswers.
        boolean[] correctSelections = null;
        ArrayList<Boolean> array = new ArrayList<Boolean>();
        if (card.getChoice1Text() != null)
            array.add((card.getChoice1IsCorrect() == 1) ? true : false);
        if (card.getChoice2Text() != null)
            array.add((card.getChoice2IsCorrect() == 1) ? true : false);
        if (card.getChoice3Text() != null)
            array.add((card.getChoice3IsCorrect() == 1) ? true : false);
        if (card.getChoice4Text() != null)
            array.add((card.getChoice4IsCorrect() == 1) ? true : false);
        if (card.getChoice5Text() != null)
            array.add((card.getChoice5IsCorrect() == 1) ? true : false);
        if (card.getChoice6Text() != null)
            array.add((card.getChoice6IsCorrect() == 1) ? true : false);
        if (card.getChoice7Text() != null)
            array.add((card.getChoice7IsCorrect() == 1) ? true : false);
        if (card.getChoice8Text() != null)
            array.add((card.getChoice8IsCorrect() == 1) ? true : false);
        if (card.getChoice9Text() != null)
            array.add((card.getChoice9IsCorrect() == 1) ? true : false);
        if (card.getChoice10Text() != null)
            array.add((card.getChoice10IsCorrect() == 1) ? true : false);
        correctSelections = new boolean[array.size()];
        for (int i = 0; i < array.size(); i++)
            correctSelections[i] = array.get(i);
        return correctSelections;
    }

    private void recordCorrectAnswer(int cardId, int correctCount) {
        // Writes the new total to the typed-answer table and copies it into the card, so the next
        // increment starts from the stored value.
        database.updateField("card_type_answer", "answered_correct_count", cardId, correctCount, true);
        currentCard.setCorrectCount(correctCount);
    }

    private void onShowAnswerClicked(View view) {
        // The first press reveals the answer and relabels both buttons. The second press, with the
        // button now labelled as not known, records a wrong answer and moves on.
        if (!currentlyShowingIKnew) {
            ((Button) view).setText(iDidNotKnowText);
            buttonNext.setText(iKnewItText);
            currentlyShowingIKnew = true;
            // Rotation stays locked while the answer is shown; showNextCard unlocks it after the
            // next card is displayed.
            ScreenUtils.lockOrientationToRotation(this);
            // Reveals the stored answer through the correct-feedback path: typed cards get the
            // answer text in green, and MC cards get their correct choices highlighted.
            if (cardType == CardType.CARD_TYPE_ANSWER)
                showAnswerFeedback(true);
            else if (cardType == CardType.CARD_TYPE_MC)
                showMcFeedback(true);
            showCardPicture(currentCard, cardType);
            scrollToAnswerInput();
        } else {
            // Clears the revealed answer picture before the next card.
            showCardPicture(null, null);
            ((Button) view).setText(showAnswerText);
            buttonNext.setText(nextText);
            currentlyShowingIKnew = false;
            // Same state rule as a wrong submitted answer: the card becomes wrong, and the
            // repeating modes add to the wrong counter.
            if (quizMode == QuizMode.QUIZ_MODE_NORMAL)
                cardStates[currentCardIndex] = KEYWORD_STATE_WRONG_FOR_NOW;
            else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
                cardStates[currentCardIndex] = KEYWORD_STATE_WRONG_FOR_NOW;
                endlessWrongCount++;
            } else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS) {
                cardStates[currentCardIndex] = KEYWORD_STATE_WRONG_FOR_NOW;
                endlessWrongCount++;
            }
            if (cardType == CardType.CARD_TYPE_ANSWER) {
                recordIncorrectAnswer(currentCard.getId(), currentCard.getIncorrectCount() + 1);
            } else if (cardType == CardType.CARD_TYPE_MC) {
                recordIncorrectMc(currentCard.getId(), currentCard.getIncorrectCount() + 1);
            }
            updateCountViews();
            updateStatusTexts();
            showNextCard();
        }
        // Both branches leave input locked: after a reveal the shown answer must stay as it is,
        // and after moving on this mode allows no typing.
        editTextAnswer.setFocusable(false);
        editTextAnswer.setFocusableInTouchMode(false);
        layoutShowMcAnswers.setEnabled(false);
    }

    private void showAnswerFeedback(boolean isAnswerCorrect) {
        // Locks input, so the verdict for this card cannot be changed; prepareAnswerTyping opens
        // it again for the next card.
        imageButtonAnswer.setEnabled(false);
        editTextAnswer.setFocusable(false);
        editTextAnswer.setFocusableInTouchMode(false);
        // In both cases the field is replaced by the stored answer, so a wrong entry is shown
        // corrected; only the colours and the message differ.
        if (isAnswerCorrect) {
            editTextAnswer.setText(((CardTypeAnswer) currentCard).getAnswer());
            editTextAnswer.setTextColor(greenColor);
            textViewWrongOrCorrect.setTextColor(greenColor);
            textViewWrongOrCorrect.setText(thatWasCorrectText);
        } else {
            editTextAnswer.setText(((CardTypeAnswer) currentCard).getAnswer());
            editTextAnswer.setTextColor(defaultTextColor);
            textViewWrongOrCorrect.setTextColor(Color.RED);
            textViewWrongOrCorrect.setText(sorryThatWasWrongText);
        }
    }

    private void showMcFeedback(boolean isAnswerCorrect) {
        imageButtonAnswer.setEnabled(false);
        layoutShowMcAnswers.setEnabled(false);
        // The correct choices are highlighted for both verdicts.
        layoutShowMcAnswers.highlightCorrectAnswers();
        if (isAnswerCorrect) {
            textViewWrongOrCorrect.setTextColor(greenColor);
            textViewWrongOrCorrect.setText(thatWasCorrectText);
        } else {
            textViewWrongOrCorrect.setTextColor(Color.RED);
            textViewWrongOrCorrect.setText(sorryThatWasWrongText);
        }
    }

    private void recordCorrectMc(int cardId, int correctCount) {
        database.updateField("card_type_mc", "answered_correct_count", cardId, correctCount, true);
        currentCard.setCorrectCount(correctCount);
    }

    private void scrollToView(final View view) {
        Rect offsetViewBounds = new Rect();
        view.getGlobalVisibleRect(offsetViewBounds);
        // Posted, so the scroll runs after pending layout; it scrolls to the view's Y position,
        // which is measured within its parent.
        scrollViewContent.post(new Runnable() {
            public void run() {
                scrollViewContent.scrollTo(0, (int) view.getY());
            }
        });
    }

    private void finishWithResults(boolean userHasSkippedCurrent) {
        // Stopping first freezes the displayed time; the elapsed time below is still computed from
        // the chronometer base.
        if (elapsedTimeChronometer != null)
            elapsedTimeChronometer.stop();
        Intent intent = null;
        // -1 stays in any field that a mode does not set, such as unseen in endless mode.
        int numTotalFlashcards = -1;
        int numAnsweredFlashcards = -1;
        int numWrongAnswers = -1;
        int numCorrectAnswers = -1;
        int numUnseenFlashcards = -1;
        if (quizMode == QuizMode.QUIZ_MODE_NORMAL) {
            numTotalFlashcards = cards.size();
            numWrongAnswers = countWrong();
            numCorrectAnswers = countCorrect();
            numAnsweredFlashcards = numWrongAnswers + numCorrectAnswers;
            // Applause plays only when the quiz ended by itself, not on cancel, back or an error
            // dialog.
            if (!userHasSkippedCurrent)
                maybeShowMotivation(numAnsweredFlashcards, numCorrectAnswers);
            intent = new Intent(this, ActivityResults.class);
            intent.putExtra("KEY_EXTRA_NUMBER_TOTAL_FLASHCARDS",
                    numTotalFlashcards);
            intent.putExtra("KEY_EXTRA_NUMBER_ANSWERED_FLASHCARDS",
                    numAnsweredFlashcards);
            intent.putExtra("KEY_EXTRA_NUMBER_WRONG_ANSWERS", countWrong());
            intent.putExtra("KEY_EXTRA_NUMBER_CORRECT_ANSWERS", numCorrectAnswers);
            intent.putExtra("KEY_EXTRA_NUMBER_SKIPPED_FLASHCARDS", countSkipped());
            // Unseen counts the cards whose state is still KEYWORD_STATE_UNSEEN; skipped cards are
            // reported separately.
            numUnseenFlashcards = countUnseen();
        } else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
            // This mode sends all of its extras itself and returns early. Answered comes from
            // cardStates, while wrong and correct are the running counters, so they can exceed the
            // card total.
            int total = cards.size();
            intent = new Intent(this, ActivityResults.class);
            intent.putExtra("KEY_EXTRA_NUMBER_TOTAL_FLASHCARDS", total);
            intent.putExtra("KEY_EXTRA_NUMBER_ANSWERED_FLASHCARDS", countWrong() + countCorrect());
            intent.putExtra("KEY_EXTRA_NUMBER_WRONG_ANSWERS", endlessWrongCount);
            intent.putExtra("KEY_EXTRA_NUMBER_CORRECT_ANSWERS", endlessCorrectCount);
            intent.putExtra("KEY_EXTRA_NUMBER_SKIPPED_FLASHCARDS", countSkipped());
            intent.putExtra("KEY_EXTRA_NUMBER_UNSEEN_FLASHCARDS", countUnseen());
            intent.putExtra("KEY_EXTRA_ELAPSED_TIME", formatElapsedTime(SystemClock.elapsedRealtime() - elapsedTimeChronometer.getBase()));
            intent.putExtra("KEY_EXTRA_DECK_NAME", database.getDeckById(deckId).getName());
            startActivity(intent);
            finish();
            return;
        } else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS) {
            // Endless mode reports -1 skipped and keeps -1 unseen, because it does not track them.
            intent = new Intent(this, ActivityResults.class);
            intent.putExtra("KEY_EXTRA_NUMBER_TOTAL_FLASHCARDS", cards.size());
            intent.putExtra("KEY_EXTRA_NUMBER_ANSWERED_FLASHCARDS",
                    countWrong() + countCorrect());
            intent.putExtra("KEY_EXTRA_NUMBER_WRONG_ANSWERS", endlessWrongCount);
            intent.putExtra("KEY_EXTRA_NUMBER_CORRECT_ANSWERS", endlessCorrectCount);
            intent.putExtra("KEY_EXTRA_NUMBER_SKIPPED_FLASHCARDS", -1);
        } else {
            // A mode that is not set returns without opening results or finishing.
            return;
        }
        // Shared tail for normal and endless modes: unseen count, elapsed time and deck name, then
        // the results screen opens.
        intent.putExtra("KEY_EXTRA_NUMBER_UNSEEN_FLASHCARDS", numUnseenFlashcards);
        intent.putExtra("KEY_EXTRA_ELAPSED_TIME", formatElapsedTime(SystemClock.elapsedRealtime() - elapsedTimeChronometer.getBase()));
        intent.putExtra("KEY_EXTRA_DECK_NAME", database.getDeckById(deckId).getName());
        startActivity(intent);
        finish();
    }

    /**
     * Finds the next card in normal mode that is neither correct (KEYWORD_STATE_CORRECT)
     * nor wrong. It scans from currentIndex to the end, then wraps to 0 through currentIndex. An
     * index past the end restarts at 0. It returns -1 only when every card has been answered one
     * way or the other. For example, states [activityOwner, s, w] from index 2 return 1.
     */
    private int findNextUnansweredIndex(int currentIndex) {
        int lastIndex = cardStates.length - 1;
        if (currentIndex > lastIndex)
            currentIndex = 0;
        for (int k = currentIndex; k <= lastIndex; k++) {
            String state = cardStates[k];
            if (state.equals(KEYWORD_STATE_CORRECT) || state.equals(KEYWORD_STATE_WRONG_FOR_NOW))
                ;
            else
                return k;
        }
        for (int k = 0; k <= currentIndex; k++) {
            String state = cardStates[k];
            if (state.equals(KEYWORD_STATE_CORRECT) || state.equals(KEYWORD_STATE_WRONG_FOR_NOW))
                ;
            else
                return k;
        }
        return -1;
    }

    private void recordIncorrectAnswer(int cardId, int incorrectCount) {
        database.updateField("card_type_answer", "answered_incorrect_count", cardId, incorrectCount, true);
        currentCard.setIncorrectCount(incorrectCount);
    }

    private int findNextIndex(int currentIndex) {
        // Works like findNextUnansweredIndex but skips only correct cards, so wrong and skipped
        // cards come back. For example, states [correct, w, correct] from index 2: index 2 is
        // correct, and the wrap-around scan finds 1.
        int lastIndex = cardStates.length - 1;
        if (currentIndex > lastIndex)
            currentIndex = 0;
        for (int k = currentIndex; k <= lastIndex; k++) {
            String state = cardStates[k];
            if (state.equals(KEYWORD_STATE_CORRECT))
                ;
            else
                return k;
        }
        for (int k = 0; k <= currentIndex; k++) {
            String state = cardStates[k];
            if (state.equals(KEYWORD_STATE_CORRECT))
                ;
            else
                return k;
        }
        // -1 means every card is correct, which ends the till-you-get-them-all-right quiz.
        return -1;
    }

    private void recordIncorrectMc(int cardId, int incorrectCount) {
        database.updateField("card_type_mc", "answered_incorrect_count", cardId, incorrectCount, true);
        currentCard.setIncorrectCount(incorrectCount);
    }

    // FAIRLY UNIVERSAL HELPERS
    private boolean allCardsAnswered() {
        // True only when every state is correct; any wrong, skipped or unseen card makes it false.
        // An empty array gives 0 == 0, which is true.
        int length = cardStates.length;
        int counter = 0;
        for (int i = 0; i < length; i++) {
            String state = cardStates[i];
            if (state.equals(KEYWORD_STATE_CORRECT))
                counter++;
        }
        if (counter == length)
            return true;
        else
            return false;
    }

    private int countCorrect() {
        int length = cardStates.length;
        int counter = 0;
        for (int i = 0; i < length; i++) {
            String state = cardStates[i];
            if (state.equals(KEYWORD_STATE_CORRECT))
                counter++;
        }
        return counter;
    }

    private int countWrong() {
        int length = cardStates.length;
        int counter = 0;
        for (int i = 0; i < length; i++) {
            String state = cardStates[i];
            if (state.equals(KEYWORD_STATE_WRONG_FOR_NOW))
                counter++;
        }
        return counter;
    }

    private int countRemaining() {
        // Counts the cards not yet correct, shown as "left" in till-you-get-them-all-right mode.
        int length = cardStates.length;
        int counter = 0;
        for (int i = 0; i < length; i++) {
            String state = cardStates[i];
            if (!state.equals(KEYWORD_STATE_CORRECT))
                counter++;
        }
        return counter;
    }

    private int countSkipped() {
        int length = cardStates.length;
        int counter = 0;
        for (int i = 0; i < length; i++) {
            String state = cardStates[i];
            if (state.equals(KEYWORD_STATE_SKIPPED))
                counter++;
        }
        return counter;
    }

    private int countPending() {
        // Counts the unseen and skipped cards, that is, those that are neither correct nor wrong.
        int length = cardStates.length;
        int counter = 0;
        for (int i = 0; i < length; i++) {
            String state = cardStates[i];
            if (state.equals(KEYWORD_STATE_CORRECT)
                    || state.equals(KEYWORD_STATE_WRONG_FOR_NOW))
                ;
            else
                counter++;
        }
        return counter;
    }

    private int countUnseen() {
        int length = cardStates.length;
        int counter = 0;
        for (int i = 0; i < length; i++) {
            String state = cardStates[i];
            if (state.equals(KEYWORD_STATE_UNSEEN))
                counter++;
        }
        return counter;
    }

    private void onAnswerSubmitted() {
        // Rotation stays locked while the feedback is shown; showNextCard unlocks it.
        ScreenUtils.lockOrientationToRotation(this);
        // isAnswerCorrect also sets currentCard to the card at currentCardIndex before the
        // counters below use it.
        if (isAnswerCorrect()) {
            playRandomCongratulation();
            if (quizMode == QuizMode.QUIZ_MODE_NORMAL)
                cardStates[currentCardIndex] = KEYWORD_STATE_CORRECT;
            else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
                cardStates[currentCardIndex] = KEYWORD_STATE_CORRECT;
                endlessCorrectCount++;
            } else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS) {
                cardStates[currentCardIndex] = KEYWORD_STATE_CORRECT;
                endlessCorrectCount++;
            }
            // Shows the verdict, then adds one to the card's correct counter in the table for its
            // kind.
            if (cardType == CardType.CARD_TYPE_ANSWER) {
                showAnswerFeedback(true);
                recordCorrectAnswer(currentCard.getId(), currentCard.getCorrectCount() + 1);
            } else if (cardType == CardType.CARD_TYPE_MC) {
                showMcFeedback(true);
                recordCorrectMc(currentCard.getId(), currentCard.getCorrectCount() + 1);
            }
        } else {
            if (quizMode == QuizMode.QUIZ_MODE_NORMAL)
                cardStates[currentCardIndex] = KEYWORD_STATE_WRONG_FOR_NOW;
            else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
                cardStates[currentCardIndex] = KEYWORD_STATE_WRONG_FOR_NOW;
                endlessWrongCount++;
            } else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS) {
                cardStates[currentCardIndex] = KEYWORD_STATE_WRONG_FOR_NOW;
                endlessWrongCount++;
            }
            if (cardType == CardType.CARD_TYPE_ANSWER) {
                showAnswerFeedback(false);
                recordIncorrectAnswer(currentCard.getId(), currentCard.getIncorrectCount() + 1);
            } else if (cardType == CardType.CARD_TYPE_MC) {
                showMcFeedback(false);
                recordIncorrectMc(currentCard.getId(), currentCard.getIncorrectCount() + 1);
            }
        }
        updateCountViews();
        updateStatusTexts();
        // After either verdict, the answer picture is shown and the view scrolls to the feedback.
        showCardPicture(currentCard, cardType);
        scrollToAnswerInput();
    }

    private void skipCurrentAndFinish() {
        // Only an unseen card becomes skipped; an answered card keeps its state, so cancelling
        // after an answer does not lose it.
        if (cardStates[currentCardIndex].equals(KEYWORD_STATE_UNSEEN))
            cardStates[currentCardIndex] = KEYWORD_STATE_SKIPPED;
        finishWithResults(true);
    }

    /**
     * Order of steps: clear the answer picture and the speech queue, reset the input, mark the
     * card being left, choose the next index by mode, then show that card and speak it.
     */
    private void showNextCard() {
        try {
            showCardPicture(null, null);
            if (ttsService != null)
                ttsService.clearQueue();
            // Endless mode wraps around: at the last index, the index becomes -1, so the increment
            // below gives 0. For example, with 5 cards, index 4 goes to index 0.
            int size = cards.size();
            // in endless mode start over after the last card
            if (currentCardIndex + 1 >= size)
                if (quizMode == QuizMode.QUIZ_MODE_ENDLESS)
                    currentCardIndex = -1;
            if (cardType == CardType.CARD_TYPE_ANSWER)
                prepareAnswerTyping();
            else if (cardType == CardType.CARD_TYPE_MC)
                prepareMcAnswering();
            if (quizMode == QuizMode.QUIZ_MODE_NORMAL || quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
                // Leaving a card without an answer marks it skipped, so both next-index searches
                // come back to it later.
                if (cardStates[currentCardIndex].equals(KEYWORD_STATE_CORRECT)
                        || cardStates[currentCardIndex].equals(KEYWORD_STATE_WRONG_FOR_NOW))
                    ;
                else
                    cardStates[currentCardIndex] = KEYWORD_STATE_SKIPPED;
            }
            if (quizMode == QuizMode.QUIZ_MODE_NORMAL) {
                // Starts the scan after the current card; an index past the end wraps to 0.
                currentCardIndex = findNextUnansweredIndex(currentCardIndex + 1);
                if (currentCardIndex == -1) {
                    // -1 means no unseen or skipped card is left. Only when every card is correct
                    // does the deck's learned count go up by one and the current time in millis
                    // get stored; in both cases the results open.
                    if (allCardsAnswered()) {
                        Deck deck = database.getDeckById(deckId);
                        int learnedCount = deck.getLearnedCount() + 1;
                        String dateAsString = ""
                                + System.currentTimeMillis();
                        database.updateField("deck_type_answer_and_mc", "learned_count", deck.getId(), learnedCount, true);
                        database.updateField("deck_type_answer_and_mc", "date_last_learned_millis", deck.getId(), dateAsString, true);
                        finishWithResults(false);
                        return;
                    } else {
                        finishWithResults(false);
                        return;
                    }
                }
            } else if (quizMode == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT) {
                // -1 means every card is correct.
                currentCardIndex = findNextIndex(currentCardIndex + 1);
                if (currentCardIndex == -1) {
                    finishWithResults(false);
                    return;
                }
            } else if (quizMode == QuizMode.QUIZ_MODE_ENDLESS) {
                currentCardIndex++;
            }
            // The runtime class of the next card picks its kind and its answer layout.
            if (cards.get(currentCardIndex) instanceof CardTypeAnswer) {
                cardType = CardType.CARD_TYPE_ANSWER;
                showAnswerTypeLayout();
            } else if (cards.get(currentCardIndex) instanceof TableCardTypeMc) {
                cardType = CardType.CARD_TYPE_MC;
                showMcLayout();
            }
            updateStatusTexts();
            if (cardType == CardType.CARD_TYPE_ANSWER) {
                currentCard = cards.get(currentCardIndex);
                CardTypeAnswer answerTypeFlashcard = (CardTypeAnswer) currentCard;
                textViewQuestion.setText(answerTypeFlashcard.getQuestion());
                showQuestionPicture(answerTypeFlashcard.getImageId());
                editTextAnswer.setText("");
            } else if (cardType == CardType.CARD_TYPE_MC) {
                currentCard = cards.get(currentCardIndex);
                TableCardTypeMc flashcard = (TableCardTypeMc) currentCard;
                textViewQuestion.setText(flashcard.getMcText());
                showQuestionPicture(flashcard.getImageId());
                // Refills the MC list from the card and clears the previous selections.
                layoutShowMcAnswers.setNewContentFromCardMcAndResetAnswers(flashcard);
            }
            scrollToTop();
            // The keyboard opens for a typed card only when typing is allowed and no question
            // picture is shown; with a question picture it is hidden instead. MC cards always hide
            // it.
            if (cardType == CardType.CARD_TYPE_ANSWER && !useDecideForYourself && imageViewQuestion.getVisibility() == View.GONE)
                ScreenUtils.requestFocusShowKeyboard(editTextAnswer, this);
            else if (cardType == CardType.CARD_TYPE_ANSWER && !useDecideForYourself && imageViewQuestion.getVisibility() == View.VISIBLE)
                ScreenUtils.hideKeyboard(this);
            if (cardType == CardType.CARD_TYPE_MC)
                ScreenUtils.hideKeyboard(this);
            ScreenUtils.unlockOrientation(this);
            // Speaks the new question when the speech service is bound.
            if (ttsService != null)
                ttsService.speakOrQueue(textViewQuestion.getText().toString().trim());// speak question
        } catch (Throwable t) {
            // Errors show a dialog with code CN1 and the exception's class name.
            showErrorDialog("CN1 " + t.getClass().getSimpleName());
        }
    }

    private boolean isAnswerCorrect() {
        // Reads the card at currentCardIndex again and stores it in currentCard before judging.
        if (cardType == CardType.CARD_TYPE_ANSWER) {
            CardTypeAnswer answerFlashcard = (CardTypeAnswer) cards.get(currentCardIndex);
            currentCard = answerFlashcard;
            String userAnswer = editTextAnswer.getText().toString().trim();
            // The similarity path runs only with a positive tolerance and a non-numeric stored
            // answer; numeric answers are compared exactly.
            if (misspellingTolerance > 0D && !StringUtils.isNumeric(answerFlashcard.getAnswer())) {
                double similarity;
                if (caseSensitive) {
                    similarity = StringUtils.similarity(answerFlashcard.getAnswer(), userAnswer, true);
                } else {
                    similarity = StringUtils.similarity(answerFlashcard.getAnswer(), userAnswer, false);
                }
                // Correct when similarity plus tolerance reaches 100. With tolerance 10, an answer
                // 92 % similar gives 102 and is correct, with a toast; 85 % gives 95 and is wrong.
                // A 100 % match shows no toast.
                if (!(misspellingTolerance + similarity >= 100D))
                    return false;
                if (similarity < 100D)
                    ToastUtils.showShortToast(this, similarity
                            + percentSimilarText + "\n\n" + misspellingTolerance
                            + percentToleranceText);
                return true;
            }
            // Without tolerance, equality ignores case when caseSensitive is false and is exact
            // otherwise. The user's text is trimmed, and the stored answer is not.
            return ((!caseSensitive && answerFlashcard.getAnswer().equalsIgnoreCase(userAnswer)) ? true
                    : (caseSensitive) ? answerFlashcard.getAnswer().equals(userAnswer)
                    : false);
        } else if (cardType == CardType.CARD_TYPE_MC) {
            TableCardTypeMc flashcard = (TableCardTypeMc) cards.get(currentCardIndex);
            currentCard = flashcard;
            // Compares the first numMcSelections user selections with the correct flags position
            // by position. Any difference makes the answer wrong, so all correct choices, and only
            // those, must be ticked.
            boolean[] currentMcSelections = layoutShowMcAnswers.getCurrentMcSelections();
            int numMcSelections = layoutShowMcAnswers.getNumMcSelections();
            boolean[] correctMcSelections = getCorrectMcSelections(flashcard);
            for (int j = 0; j < numMcSelections; j++) {
                if (currentMcSelections[j] != correctMcSelections[j])
                    return false;
            }
            return true;
        } else
            return false;
    }

    // ===================================== L I F E C Y C L E =====================================
    @Override
    public void onBackPressed() {
        // The superclass handles back first; then results open for the quiz so far, with the
        // current card marked skipped if it is still unseen.
        super.onBackPressed();
        skipCurrentAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Text pieces are prepared once, the count labels with a leading space, so they can be
        // appended to numbers, as in 3 + " " + label.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_card_type_answer_and_mc);
        resources = getResources();
        greenColor = resources.getColor(R.color.green_darker);
        wrongText = " " + resources.getString(R.string.wrong);
        sorryThatWasWrongText = resources.getString(R.string.sorry_that_was_wrong);
        correctText = " " + resources.getString(R.string.correct);
        thatWasCorrectText = resources.getString(R.string.that_was_correct);
        leftText = " " + resources.getString(R.string.left);
        unansweredText = " " + resources.getString(R.string.unanswered);
        endlessTestText = resources.getString(R.string.endless_test);
        percentSimilarText = " " + resources.getString(R.string.percent) + " "
                + resources.getString(R.string.similar);
        percentToleranceText = " " + resources.getString(R.string.percent) + " "
                + resources.getString(R.string.tolerance);
        defaultTextColor = ScreenUtils.getTextColorPrimary(this);

        // DETERMINE MODE OF THIS APP AND RETRIEVE DECK ID
        //No matter what mode (intent (fresh run) or bundle) we have, we define the deck ID and the timer and swap question and answer and quiz mode
        deckId = readDeckId(savedInstanceState);
        // Fresh start: options come from the intent extras, and the counters start at zero.
        if (savedInstanceState == null) { // APP
            useDecideForYourself = getIntent().getExtras().getBoolean("KEY_EXTRA_USE_DECIDE_FOR_YOURSELF");
            swapQuestionAnswerNotMc = getIntent().getExtras().getBoolean("KEY_EXTRA_SWAP_QUESTION_ANSWER_NOT_MC");
            useTimer = getIntent().getExtras().getBoolean("KEY_EXTRA_USE_TIMER");
            String quizModeAsString = getIntent().getExtras().getString("KEY_EXTRA_QUIZ_MODE");
            // Mode names are matched ignoring case; a string that matches none leaves quizMode
            // null.
            if (quizModeAsString.equalsIgnoreCase("QUIZ_MODE_NORMAL"))
                quizMode = QuizMode.QUIZ_MODE_NORMAL;
            else if (quizModeAsString.equalsIgnoreCase("QUIZ_MODE_ENDLESS"))
                quizMode = QuizMode.QUIZ_MODE_ENDLESS;
            else if (quizModeAsString.equalsIgnoreCase("QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT"))
                quizMode = QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT;
            useRandomOrder = getIntent().getExtras().getBoolean("KEY_EXTRA_USE_RANDOM_ORDER_OF_CARDS");
            showOnlyNeverCorrect = getIntent().getExtras().getBoolean("KEY_EXTRA_SHOW_ONLY_NEVER_CORRECT_ANSWERED_FLASHCARDS");
            endlessCorrectCount = 0;
            endlessWrongCount = 0;
            currentlyShowingIKnew = false;
        } else { //SAVED INSTANCE
            // Restore: the same options come from the bundle written by onSaveInstanceState.
            useDecideForYourself = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_PASSED_USE_DECIDE_FOR_YOURSELF);
            swapQuestionAnswerNotMc = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_PASSED_SWAP_QUESTION_ANSWER_NOT_MC);
            useTimer = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_PASSED_USE_TIMER);
            // The mode was saved as its ordinal and is matched back by comparing ordinals.
            int quizModeAsInteger = savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_QUIZ_MODE);
            if (quizModeAsInteger == QuizMode.QUIZ_MODE_NORMAL.ordinal())
                quizMode = QuizMode.QUIZ_MODE_NORMAL;
            else if (quizModeAsInteger == QuizMode.QUIZ_MODE_ENDLESS.ordinal())
                quizMode = QuizMode.QUIZ_MODE_ENDLESS;
            else if (quizModeAsInteger == QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT.ordinal())
                quizMode = QuizMode.QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT;
            useRandomOrder = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_PASSED_USE_RANDOM_ORDER_OF_CARDS);
            showOnlyNeverCorrect = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_PASSED_SHOW_ONLY_NEVER_CORRECT_ANSWERED_FLASHCARDS);
            endlessCorrectCount = savedInstanceState.getInt(KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_CORRECT_ANSWERS);
            endlessWrongCount = savedInstanceState.getInt(KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_WRONG_ANSWERS);
            currentlyShowingIKnew = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_CURRENTLY_SHOWING_I_KNEW_OR_NOT_FOR_FOOTER_DECIDE_FOR_YOURSELF);
        }
        // Created only when not already set.
        if (database == null)
            database = new DatabaseHelper(this);
        // Cards are reloaded from the database on every creation, including after a restore. The
        // swap and shuffle below must therefore be repeated identically. After a restore the
        // never-correct cards are the saved ones, also those answered correctly since.
        cards = showOnlyNeverCorrect && savedInstanceState == null ? database.getUnansweredCardsForDeck(deckId, false) : database.getCardsForDeck(deckId, true, false);
        if (showOnlyNeverCorrect && savedInstanceState != null) {
            ArrayList<String> cardKeys = savedInstanceState.getStringArrayList(KEY_SAVE_INSTANCE_CARD_KEYS);
            // Walks backwards, so remove(i) does not shift the cards not yet checked.
            for (int i = cards.size() - 1; i >= 0; i--)
                if (!cardKeys.contains(cardKey(cards.get(i))))
                    cards.remove(i);
        }
        // The swap runs before the shuffle and changes only card contents, so the shuffled order
        // depends only on the list and the seed.
        if (swapQuestionAnswerNotMc) {
            Logger.logDebug("Swapping question and answer (not MC)");
            swapQuestionAndAnswer(cards);
        }
        if (useRandomOrder) {
            seed = (savedInstanceState == null) ? System.nanoTime()
                    : savedInstanceState
                    .getLong(KEY_SAVE_INSTANCE_SEED_FOR_REPEATABLE_RANDOM_ORDER_OF_CARDS);
            // The same list and seed give the same permutation, which keeps restored cardStates
            // and currentCardIndex matched to the cards.
            Collections.shuffle(cards, new Random(seed));
        }
        // cardStates holds one entry per card, in shuffled order. "u" means unseen, "s" skipped,
        // "w" wrong, and KEYWORD_STATE_CORRECT counts as correct.
        if (savedInstanceState == null) { // start from zero
            // Every card starts unseen, the first card is shown and the timer starts at zero
            // elapsed time.
            cardStates = new String[cards.size()];
            for (int i = 0; i < cardStates.length; i++)
                cardStates[i] = KEYWORD_STATE_UNSEEN;
            currentCardIndex = 0;
            elapsedTimeBase = 0; // timer
        } else {
            // A restore takes the states, the index and the elapsed time as saved; onResume
            // applies the elapsed time to the chronometer.
            cardStates = savedInstanceState.getStringArray(KEY_SAVE_INSTANCE_ARRAY_INDEX_CARDS_STATES);
            currentCardIndex = savedInstanceState.getInt(KEY_SAVE_INSTANCE_INDEX_OF_CURRENT_DISPLAYED_CARD);
            elapsedTimeBase = savedInstanceState
                    .getLong(KEY_SAVE_INSTANCE_TIME_WHEN_STOPPED_FOR_CHRONOMETER);
        }

        relativeLayoutRoot = (RelativeLayout) findViewById(R.id.activityQuizCardTypeAnswerAndMcRelativeLayoutRoot);
        scrollViewContent = (ScrollView) findViewById(R.id.activityQuizCardTypeAnswerAndMcScrollViewContent);
        textViewCorrectCount = (TextView) findViewById(R.id.activityQuizCardTypeAnswerAndMcTextViewCardsInfoCorrectCount);
        textViewUnansweredOrLeft = (TextView) findViewById(R.id.activityQuizCardTypeAnswerAndMcTextViewXcardsUnansweredOrLeftOrEndlessTest);
        textViewWrongCount = (TextView) findViewById(R.id.activityQuizCardTypeAnswerAndMcTextViewCardsInfoWrongCount);
        elapsedTimeChronometer = (Chronometer) findViewById(R.id.activityQuizCardTypeAnswerAndMcChronometerElapsedTime);
        // Only hidden: the chronometer still runs, and its time still goes to the results.
        if (!useTimer)
            elapsedTimeChronometer.setVisibility(View.GONE);
        elapsedTimeChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer ch) {
                CharSequence text = ch.getText();
                // Pads the chronometer text to hh:mm:ss: "4:07" (4 characters) becomes "00:04:07",
                // "12:07" (5) becomes "00:12:07", and "1:02:03" (7) becomes "01:02:03".
                if (text.length() == 5) {
                    ch.setText("00:" + text);
                } else if (text.length() == 4) {
                    ch.setText("00:0" + text);
                } else if (text.length() == 7) {
                    ch.setText("0" + text);
                }
            }
        });
        textViewQuestion = (TextView) findViewById(R.id.activityQuizCardTypeAnswerAndMcTextViewQuestion);
        imageViewQuestion = (ImageView) findViewById(R.id.activityQuizCardTypeAnswerAndMcImageViewPictureForQuestion);
        imageViewQuestion.setTag(R.integer.key_do_not_scale_this_object, Boolean.valueOf(true));
        textViewDummyFocus = (TextView) findViewById(R.id.activityQuizCardTypeAnswerAndMcTextViewDummyFocusForAnswer);
        layoutAnswerTypeAnswer = (LinearLayout) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutAnswerTypeAnswer);
        layoutAnswerTypeMc = (LinearLayout) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutAnswerTypeMc);
        editTextAnswer = (EditText) findViewById(R.id.activityQuizCardTypeAnswerAndMcEditTextAnswerTypeAnswer);
        imageViewAnswer = (ImageView) findViewById(R.id.activityQuizCardTypeAnswerAndMcImageViewPictureForAnswer);
        imageViewAnswer.setTag(R.integer.key_do_not_scale_this_object, Boolean.valueOf(true));
        // Decide-for-yourself mode: the field cannot take focus, and tapping it shows an
        // information dialog instead.
        if (useDecideForYourself) {
            String pleaseDecideForYourselfHint = resources.getString(R.string.hint_decide_for_yourself_no_typing_is_activated_SHORT);
            editTextAnswer.setHintTextColor(Color.LTGRAY);
            editTextAnswer.setHint("");
            editTextAnswer.setFocusable(false);
            editTextAnswer.setFocusableInTouchMode(false);
            editTextAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MessageDialog(resources.getString(R.string.information), resources.getString(R.string.hint_decide_for_yourself_no_typing_is_activated), new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String tag, MessageDialog.OkButton button) {
                            //nothing
                        }
                    }).show(getSupportFragmentManager(), "");
                }
            });
        } else {
            editTextAnswer.setFocusable(true);
            editTextAnswer.setFocusableInTouchMode(true);
        }

        layoutFooterAppDecides = (LinearLayout) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutFooterAppDecides);
        imageButtonAnswer = (ImageButton) findViewById(R.id.activityQuizCardTypeAnswerAndMcImageButtonAnswer);
        imageButtonAnswer.setTag(R.integer.key_do_not_scale_this_object, Boolean.valueOf(true));
        // App-decides footer: the answer button judges the input, and the next button moves on.
        imageButtonAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAnswerSubmitted();
            }
        });
        textViewWrongOrCorrect = (TextView) findViewById(R.id.activityQuizCardTypeAnswerAndMcTextViewWrongOrCorrect);
        imageButtonNext = (ImageButton) findViewById(R.id.activityQuizCardTypeAnswerAndMcImageButtonNext);
        imageButtonNext.setTag(R.integer.key_do_not_scale_this_object, Boolean.valueOf(true));
        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextCard();
            }
        });
        layoutFooterDecideForYourself = (LinearLayout) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutFooterDecideForYourself);
        // Decide-for-yourself footer: each button has two meanings, chosen by
        // currentlyShowingIKnew.
        buttonShowAnswer = (Button) findViewById(R.id.activityQuizCardTypeAnswerAndMcButtonShowAnswerOrIdidNotKnow);
        buttonShowAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowAnswerClicked(view);
            }
        });
        buttonNext = (Button) findViewById(R.id.activityQuizCardTypeAnswerAndMcButtonNextOrIknewIt);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onKnewItClicked(view);
            }
        });
        // decide for yourself
        showAnswerText = resources.getString(R.string.show_answer);
        nextText = resources.getString(R.string.next);
        iDidNotKnowText = resources.getString(R.string.i_did_not_know_it);
        iKnewItText = resources.getString(R.string.i_knew_it);
        // After a restore during a reveal, the buttons get their reveal labels back.
        if (useDecideForYourself) {
            if (currentlyShowingIKnew) {
                buttonShowAnswer.setText(iDidNotKnowText);
                buttonNext.setText(iKnewItText);
            }
        }
        // A deck without cards has nothing to ask: the quiz closes.
        if (cards.isEmpty()) {
            // Stops before any card is read, because cards.get(currentCardIndex) below would throw
            // on an empty list.
            finish();
            return;
        }
        // The type of the card at the restored or starting index decides which answer layout is
        // shown.
        if (cards.get(currentCardIndex) instanceof CardTypeAnswer)
            cardType = CardType.CARD_TYPE_ANSWER;
        else if (cards.get(currentCardIndex) instanceof TableCardTypeMc)
            cardType = CardType.CARD_TYPE_MC;
        // A fresh start shows the first card from its data. layoutShowMcAnswers is looked up in
        // both branches, because later code uses it for both card kinds.
        if (savedInstanceState == null) {
            if (cardType == CardType.CARD_TYPE_ANSWER) {
                currentCard = cards.get(currentCardIndex);
                CardTypeAnswer answerTypeFlashcard = (CardTypeAnswer) currentCard;
                textViewQuestion.setText(answerTypeFlashcard.getQuestion());
                showQuestionPicture(answerTypeFlashcard.getImageId());
                layoutShowMcAnswers = (LinearLayoutShowMcAnswers) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutShowMcAnswers);
                textViewWrongOrCorrect.setText("");
            } else if (cardType == CardType.CARD_TYPE_MC) {
                currentCard = cards.get(currentCardIndex);
                TableCardTypeMc flashcard = (TableCardTypeMc) currentCard;
                textViewQuestion.setText(flashcard.getMcText());
                showQuestionPicture(flashcard.getImageId());
                layoutShowMcAnswers = (LinearLayoutShowMcAnswers) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutShowMcAnswers);
                layoutShowMcAnswers.setNewContentFromCardMcAndResetAnswers(flashcard);
            }
        } else {
            // A restore shows the saved question text and the saved typed answer or MC selections.
            // The selections are set after the list is refilled, because refilling clears them.
            currentCard = cards.get(currentCardIndex);
            textViewQuestion.setText(savedInstanceState.getString(KEY_SAVE_INSTANCE_QUESTION));
            if (cardType == CardType.CARD_TYPE_ANSWER) {
                editTextAnswer.setText(savedInstanceState.getString(KEY_SAVE_INSTANCE_ANSWER_TYPE_ANSWER));
                layoutShowMcAnswers = (LinearLayoutShowMcAnswers) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutShowMcAnswers);
            } else if (cardType == CardType.CARD_TYPE_MC) {
                layoutShowMcAnswers = (LinearLayoutShowMcAnswers) findViewById(R.id.activityQuizCardTypeAnswerAndMcLinearLayoutShowMcAnswers);
                layoutShowMcAnswers.setNewContentFromCardMcAndResetAnswers((TableCardTypeMc) currentCard);
                layoutShowMcAnswers.setCurrentMcSelections(savedInstanceState.getBooleanArray(KEY_SAVE_INSTANCE_CURRENT_CHECKED_MC_SELECTIONS));
            }
            // The question picture comes from the JPEG bytes saved in onSaveInstanceState, not
            // from the database; with no bytes, the view is hidden.
            byte[] byteArray = savedInstanceState.getByteArray(ActivityQuizCardTypeAnswerAndMc.KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_QUESTION_PICTURE);
            if (byteArray != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                imageViewQuestion.setImageBitmap(bitmap);
                imageViewQuestion.setVisibility(View.VISIBLE);
            } else {
                imageViewQuestion.setVisibility(View.GONE);
            }
        }
        if (cardType == CardType.CARD_TYPE_ANSWER)
            showAnswerTypeLayout();
        else if (cardType == CardType.CARD_TYPE_MC)
            showMcLayout();
        // Header counts and status text are computed from the restored or initial states.
        updateCountViews();
        updateStatusTexts();
        if (useDecideForYourself)
            showDecideForYourselfFooter();
        else
            showAppDecidesFooter();
        scrollToTop();
        // Comparison settings are read again at each creation, so a change takes effect on the
        // next quiz or recreation.
        caseSensitive = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("KEY_COMPARE_SIMPLE_ANSWER_CASE_SENSITIVE", false);
        // The tolerance preference is stored as a string of percent and parsed here; its default
        // "0" turns the similarity check off.
        misspellingTolerance = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "0"));
        // The deck's name becomes the action bar title.
        String deckName = database.getDeckById(deckId).getName();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(deckName);
        } else
            Logger.logDebug("getSupportActionBar() returned null!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_quiz_card_type_answer_and_mc, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the speech service, then unbinds it if binding had succeeded.
        if (ttsService != null)
            ttsService.stopSelf();
        // Unbinds whenever bindService succeeded, as tracked by ttsBoundFlag, connected or not.
        if (ttsConnection != null && ttsBoundFlag)
            unbindService(ttsConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Cancel ends the quiz the same way as back: results for the answers so far.
        if (id == R.id.activity_quiz_card_type_answer_and_mc_action_cancel) {
            skipCurrentAndFinish();
            return true;
        } else if (id == R.id.activity_quiz_card_type_answer_and_mc_action_help) {
            // Help lists the hint strings in a scrolling dialog.
            String[] hints = resources.getStringArray(R.array.activity_quiz_card_type_answer_and_mc_string_array_hints);
            ArrayList<String> items = new ArrayList<String>();
            for (String hint : hints)
                items.add(hint);
            String title = resources.getString(R.string.help);
            ScrollMessageDialog dialog = new ScrollMessageDialog(title, items, new ScrollMessageDialog.ScrollListener() {
                @Override
                public void onResult(String tag, ScrollMessageDialog.ScrollButton button) {
                    //nothing todo
                }
            });
            dialog.show(getSupportFragmentManager(), "");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the elapsed time in elapsedTimeBase, which onResume or a restore picks up again.
        stopChronometer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continues the count from elapsedTimeBase, which is 0 at a fresh start.
        resumeChronometer();
        // Same keyboard rule as in showNextCard for a typed card.
        if (cardType == CardType.CARD_TYPE_ANSWER && !useDecideForYourself && imageViewQuestion.getVisibility() == View.GONE)
            ScreenUtils.requestFocusShowKeyboard(editTextAnswer, this);
        initMotivationalCongratulations(this);
    }

    /** A card's key in the saved quiz: its type and id, as answer and MC cards share ids. */
    private static String cardKey(CardRecord card) {
        // For example, a CardTypeAnswer with id 12 gives "CardTypeAnswer12".
        return card.getClass().getSimpleName() + card.getId();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves what the restore branch of onCreate reads: options, mode ordinal, states, card
        // keys, index, shown question, current input, timer, seed, counters and the reveal flag.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SAVE_INSTANCE_PASSED_DECK_ID, deckId);
        outState.putBoolean(KEY_SAVE_INSTANCE_PASSED_USE_DECIDE_FOR_YOURSELF, useDecideForYourself);
        outState.putBoolean(KEY_SAVE_INSTANCE_PASSED_SWAP_QUESTION_ANSWER_NOT_MC, swapQuestionAnswerNotMc);
        outState.putBoolean(KEY_SAVE_INSTANCE_PASSED_USE_TIMER, useTimer);
        outState.putInt(KEY_SAVE_INSTANCE_PASSED_QUIZ_MODE, quizMode.ordinal());
        outState.putBoolean(KEY_SAVE_INSTANCE_PASSED_USE_RANDOM_ORDER_OF_CARDS, useRandomOrder);
        outState.putBoolean(KEY_SAVE_INSTANCE_PASSED_SHOW_ONLY_NEVER_CORRECT_ANSWERED_FLASHCARDS, showOnlyNeverCorrect);
        outState.putStringArray(KEY_SAVE_INSTANCE_ARRAY_INDEX_CARDS_STATES, cardStates);
        // The card keys let a restored never-correct quiz rebuild the same subset of cards.
        ArrayList<String> cardKeys = new ArrayList<String>();
        for (CardRecord card : cards)
            cardKeys.add(cardKey(card));
        outState.putStringArrayList(KEY_SAVE_INSTANCE_CARD_KEYS, cardKeys);
        outState.putInt(KEY_SAVE_INSTANCE_INDEX_OF_CURRENT_DISPLAYED_CARD, currentCardIndex);
        outState.putString(KEY_SAVE_INSTANCE_QUESTION, textViewQuestion.getText().toString());
        // Only the input for the current card kind is saved; onCreate reads the matching key.
        if (cardType == CardType.CARD_TYPE_ANSWER)
            outState.putString(KEY_SAVE_INSTANCE_ANSWER_TYPE_ANSWER, editTextAnswer.getText().toString().trim());
        if (cardType == CardType.CARD_TYPE_MC)
            outState.putBooleanArray(KEY_SAVE_INSTANCE_CURRENT_CHECKED_MC_SELECTIONS, layoutShowMcAnswers.getCurrentMcSelections());
        outState.putLong(KEY_SAVE_INSTANCE_TIME_WHEN_STOPPED_FOR_CHRONOMETER, elapsedTimeBase);
        outState.putLong(KEY_SAVE_INSTANCE_SEED_FOR_REPEATABLE_RANDOM_ORDER_OF_CARDS, seed);
        outState.putInt(KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_CORRECT_ANSWERS, endlessCorrectCount);
        outState.putInt(KEY_SAVE_INSTANCE_MODE_ENDLESS_NUM_WRONG_ANSWERS, endlessWrongCount);
        outState.putBoolean(KEY_SAVE_INSTANCE_CURRENTLY_SHOWING_I_KNEW_OR_NOT_FOR_FOOTER_DECIDE_FOR_YOURSELF, currentlyShowingIKnew);
        // The shown question picture is compressed to JPEG at quality 95 and saved as bytes, which
        // onCreate decodes on restore. With no drawable, null is stored and the restore hides the
        // view.
        if (imageViewQuestion.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) imageViewQuestion.getDrawable()).getBitmap();
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                byte[] byteArray = stream.toByteArray();
                outState.putByteArray(KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_QUESTION_PICTURE, byteArray);
            }
        } else
            outState.putByteArray(KEY_SAVE_INSTANCE_BYTE_ARRAY_FROM_QUESTION_PICTURE, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Runs once per activity instance, on the first focus change: it applies the theme to
            // the root layout and, if reading aloud is on, binds and starts the speech service.
            if (!ttsStarted) {
                themeApplier = new ThemeApplier(this);
                themeApplier.applyStyles(relativeLayoutRoot, true);
                if (themeApplier.isReadOutFlashcards()) {
                    Intent intent = new Intent(this, TextToSpeechService.class);
                    // The bind result is kept for onDestroy; the service is both bound and
                    // started.
                    ttsBoundFlag = bindService(intent, ttsConnection, BIND_AUTO_CREATE);
                    startService(intent);
                }
                ttsStarted = true;
            }
        } catch (Exception exception) {
            Logger.logError(exception);
        } finally {
            // The superclass call sits in finally, so it runs even when the setup throws.
            super.onWindowFocusChanged(hasFocus);
        }
    }
}
