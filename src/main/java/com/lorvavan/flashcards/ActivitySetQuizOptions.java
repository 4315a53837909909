package com.lorvavan.flashcards;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.ScrollMessageDialog;
import app.util.DateTimes;
import app.util.Logger;

import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sets quiz options
 * on which questions the quiz should focus
 */
public class ActivitySetQuizOptions extends BaseActivity {
    // ©res
    private Resources resources;
    // ©root view
    private RelativeLayout rootLayout;
    // ©all card records for a deck
    private ArrayList<CardRecord> cards = new ArrayList<>();
    // ©helper
    private DatabaseHelper database;
    private ThemeApplier themeApplier;
    // ©data
    private int deckId = -1;
    private boolean stylesApplied = false;
    private boolean showOnlyNeverCorrect;

    // @ui
    private TextView deckNameTextView;
    private RadioGroup quizModeRadioGroup;
    private CheckBox useDecideForYourselfCheckBox;
    private CheckBox swapQuestionAnswerCheckBox;
    private CheckBox useTimerCheckBox;
    private CheckBox useRandomOrderCheckBox;
    private CheckBox showOnlyNeverCorrectCheckBox;
    private boolean useDecideForYourself;
    private boolean swapQuestionAnswerNotMc;
    private boolean useTimer;
    private boolean useRandomOrderOfCards;
    private Deck deck;
    private TextView learnedCountValue;
    private TextView lastLearnedOnValue;
    private TextView correctlyAnsweredValue;
    private TextView cardsNeverAnsweredValue;
    private Button resetStatisticsButton;
    private TextView hintsTextView;

    // ©method to get deckId from a bundle
    private int readDeckId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // On a fresh start the deck id comes from the launching intent's extras under "KEDID";
            // getInt returns 0 when that key is absent.
            return intent.getExtras().getInt("KEDID");
        } else {
            // After recreation the id is read back under the key written in onSaveInstanceState,
            // so both places must keep the same key string.
            return savedInstanceState.getInt("KEY_SAVE_INSTANCE_PASSED_DECK_ID");
        }
    }

    // ©method to prepare passing data to the ActivityQuizCardTypeAnswerAndMc
    private String quizMode =
            "QUIZ_MODE_NORMAL";

    /**
     * Checkbox states are read only at this point, so toggling a box and then leaving by back
     * never reaches the quiz activity.
     */
    private void startQuiz() {
        useDecideForYourself = useDecideForYourselfCheckBox.isChecked();
        swapQuestionAnswerNotMc = swapQuestionAnswerCheckBox.isChecked();
        useTimer = useTimerCheckBox.isChecked();
        useRandomOrderOfCards = useRandomOrderCheckBox.isChecked();
        showOnlyNeverCorrect = showOnlyNeverCorrectCheckBox.isChecked();
        Intent intent = new Intent(this, ActivityQuizCardTypeAnswerAndMc.class);
        intent.putExtra("KEY_EXTRA_DECK_ID", deckId);
        intent.putExtra("KEY_EXTRA_QUIZ_MODE", quizMode);
        intent.putExtra("KEY_EXTRA_USE_DECIDE_FOR_YOURSELF", useDecideForYourself);
        intent.putExtra("KEY_EXTRA_SWAP_QUESTION_ANSWER_NOT_MC", swapQuestionAnswerNotMc);
        intent.putExtra("KEY_EXTRA_USE_TIMER", useTimer);
        intent.putExtra("KEY_EXTRA_USE_RANDOM_ORDER_OF_CARDS", useRandomOrderOfCards);
        // The receiving activity reads these extras by key, so each key string here must match the
        // one it looks up.
        intent.putExtra("KEY_EXTRA_SHOW_ONLY_NEVER_CORRECT_ANSWERED_FLASHCARDS",
                showOnlyNeverCorrect);
        startActivity(intent);
        // Finishing here removes the options screen from the back stack, so leaving the quiz does
        // not return to it.
        finish();
    }

    // ©method to reset all statistics for this deck
    private void resetStatistics() {
        // Any database failure is logged and swallowed, so the screen may keep showing the old
        // counts if the reset stops partway.
        try {
            // learned column
            database.updateField("deck_type_answer_and_mc",
                    "learned_count",
                    deckId, 0, true);
            // last learned millis
            database.updateField("deck_type_answer_and_mc",
                    "date_last_learned_millis",
                    deckId, null, true);

            // The deck row's learned count and last learned date are cleared above, and the
            // per-card statistics are reset here.
            database.resetAnswerCountsForDeck(deckId);
            // ©update ui
            // -deck + card records
            deck = database.getDeckById(deckId);
            // Deck and cards are reloaded after the reset so updateStatistics counts fresh values,
            // not the lists loaded in onCreate.
            cards = database.getCardsForDeck(deckId, false, false);
            // updateStatistics disables the checkbox when no card is never-correct, which after a
            // reset may be true, so the re-enable that follows must come after this call.
            updateStatistics();
            // enable show only never correct checkbox again
            showOnlyNeverCorrectCheckBox.setEnabled(true);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    // ©method to update the deck statistics in the ui
    // is used in onCreate and in resetStatistics
    private void updateStatistics() {
        // ©new values
        // learned count
        String learnedCountS = deck.getLearnedCount() + "x";
        // last learned millis
        String lastLearnedMillisS = deck.getDateLastLearnedMillis();
        // A null or empty stored value shows the localized "never"; otherwise the text is parsed
        // as epoch millis and throws if it is not a number.
        String lastLearnedS = lastLearnedMillisS != null && !lastLearnedMillisS.isEmpty() ?
                DateTimes.formatLongDate(
                        Long.parseLong(lastLearnedMillisS)) :
                resources.getString(R.string.never);
        // correct or never correct
        int countAtLeastOneCorrectInModeNormal = 0;
        int countNeverCorrect = 0;
        // ©update card record counts
        for(int a = 0; a < cards.size(); a++) {
            // Cards are split only by getCorrectCount: 0 counts as never correct and anything else
            // as at least once, so the two counts always add up to cards.size().
            if(cards.get(a).getCorrectCount() == 0) {
                countNeverCorrect++;
            } else {
                countAtLeastOneCorrectInModeNormal++;
            }
        }
        // if there is no card that was never answered correctly, disable the show only never correct checkbox
        if(countNeverCorrect == 0) {
            // This only disables the box and never enables it, so re-enabling after a reset is
            // left to resetStatistics.
            showOnlyNeverCorrectCheckBox.setEnabled(false);
        }
        // ©convert to string
        String countAtLeastOneCorrectInModeNormalS =
                "" + countAtLeastOneCorrectInModeNormal;
        String countNeverCorrectS = "" + countNeverCorrect;
        // ©set
        learnedCountValue.setText(learnedCountS);
        lastLearnedOnValue.setText(lastLearnedS);
        // For example, 3 correct out of 10 cards shows as "3 of 10", using the localized "of"
        // string.
        correctlyAnsweredValue.setText(countAtLeastOneCorrectInModeNormalS + " " +
                resources.getString(R.string.of) + " " + cards.size());
        cardsNeverAnsweredValue.setText(countNeverCorrectS + " " +
                resources.getString(R.string.of) + " " + cards.size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The deck and cards are loaded before the views are bound, and the statistics text views
        // must be bound before updateStatistics runs further down.
        setContentView(R.layout.activity_set_quiz_options);
        // res
        resources = getResources();
        // ©receive data
        // extract the deck id from the incoming bundle
        deckId = readDeckId(savedInstanceState);
        // ©database
        database = new DatabaseHelper(this);
        // get deck
        deck =
                database.getDeckById(deckId);
        // get cards for the deck
        cards =
                database.getCardsForDeck(deckId, false, false);

        // ©ui
        // -root view
        rootLayout =
                (RelativeLayout) findViewById(R.id.activitySetQuizOptionsRelativeLayoutRoot);
        // -deck name
        deckNameTextView = (TextView)
                findViewById(R.id.activitySetQuizOptionsTextViewDeckName);
        // set deck name
        deckNameTextView.append(" " + deck.getName());
        // -radio button group (quiz mode)
        quizModeRadioGroup = (RadioGroup)
                findViewById(R.id.activitySetQuizOptionsRadioGroupQuizMode);
        // -checkbox: use decide yourself
        useDecideForYourselfCheckBox = (CheckBox)
                findViewById(R.id.activitySetQuizOptionsCheckBoxUseDecideForYourself);
        // decide yourself should always be checked by default
        useDecideForYourselfCheckBox.setChecked(true);
        // -checkbox: swap question and answer (non mc)
        swapQuestionAnswerCheckBox = (CheckBox)
                findViewById(R.id.activitySetQuizOptionsCheckBoxSwapQuestionAnswerNotMc);
        // -checkbox: use timer
        useTimerCheckBox = (CheckBox)
                findViewById(R.id.activitySetQuizOptionsCheckBoxUseTimer);
        // -checkbox: use element/card random order
        useRandomOrderCheckBox = (CheckBox)
                findViewById(R.id.activitySetQuizOptionsCheckBoxUseRandomOrderOfCards);
        // -checkbox: show only cards never answered/right in mode normal
        showOnlyNeverCorrectCheckBox = (CheckBox)
                findViewById(R.id.activitySetQuizOptionsCheckBoxShowOnlyNeverCorrectAnswered);
        // ©event to handle quiz mode changed
        quizModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves quizMode unchanged, so it stays at its default
                // "QUIZ_MODE_NORMAL" until a known button is chosen.
                if (checkedId == R.id.activitySetQuizOptionsRadioButtonNormalQuiz) {
                    quizMode = "QUIZ_MODE_NORMAL";
                } else if (checkedId == R.id.activitySetQuizOptionsRadioButtonEndlessQuiz) {
                    quizMode = "QUIZ_MODE_ENDLESS";
                } else if (checkedId == R.id.activitySetQuizOptionsRadioButtonTillYouGetThemAllRightQuiz) {
                    quizMode = "QUIZ_MODE_TILL_YOU_GET_THEM_ALL_RIGHT";
                }
            }
        });
        // -text view: how often cleared level 100%
        learnedCountValue = (TextView)
                findViewById(R.id.activitySetQuizOptionsTextViewDeckLearnedCount100PercentCorrectInModeNormalValue);
        // -text view: last level cleared on
        lastLearnedOnValue = (TextView)
                findViewById(R.id.activitySetQuizOptionsTextViewDeckLastLearnedOnValue);
        // -text view: correctly answered cards in mode normal
        correctlyAnsweredValue = (TextView)
                findViewById(R.id.activitySetQuizOptionsTextViewCorrectlyAnsweredCardsValue);
        // -text view: cards never answered correct
        cardsNeverAnsweredValue = (TextView)
                findViewById(R.id.activitySetQuizOptionsTextViewCardsNeverAnsweredCorrectlyValue);
        // -button: reset statistics
        resetStatisticsButton = (Button)
                findViewById(R.id.activitySetQuizOptionsButtonResetStatistics);
        // event to handle button clicked
        resetStatisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStatistics();
            }
        });

        // ©update statistics
        updateStatistics();

        // ©set beginner hint roots and texts
        hintsTextView = (TextView)
                findViewById(R.id.activitySetQuizOptionsTextViewHints);

    }

    // overflow menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_set_quiz_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.activity_set_quiz_options_action_back) {
            finish();
            return true;
        }
        if (id == R.id.activity_set_quiz_options_action_forward) {
            startQuiz();
            return true;
        }
        if (id == R.id.activity_set_quiz_options_action_help) {
            String[] stringArray =
                    resources.getStringArray(R.array.activity_set_quiz_options_string_array_hints);
            ArrayList<String> hints = new ArrayList<>();
            Collections.addAll(hints, stringArray);
            // ©message dialog
            ScrollMessageDialog dialog =
                    new ScrollMessageDialog(
                            resources.getString(R.string.help),
                            hints,
                            new ScrollMessageDialog.ScrollListener() {
                                @Override
                                public void onResult(String result,
                                                     ScrollMessageDialog.ScrollButton button) {
                                    // no action
                                }

                            });
            // ©show dialog
            dialog.show(getSupportFragmentManager(), "");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ©save data in a bundle for another instance of this activity type
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the deck id that readDeckId reads back when the activity is recreated.
        outState.putInt("KEY_SAVE_INSTANCE_PASSED_DECK_ID", deckId);
    }

    // ©method to show hints only a single time
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Window focus can change many times, so the flag limits the styling and hint hiding
            // to the first call only.
            if (!stylesApplied) {
                themeApplier = new ThemeApplier(this);
                themeApplier.applyStyles(rootLayout, true);
                themeApplier.hideBeginnerHint(hintsTextView);
                // The flag is set only after all three calls succeed, so if one of them throws,
                // the next focus change tries again.
                stylesApplied = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            // The super call is in finally so it still runs when the styling throws.
            super.onWindowFocusChanged(hasFocus);
        }
    }

}
