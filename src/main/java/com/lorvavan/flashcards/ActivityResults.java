package com.lorvavan.flashcards;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import app.util.Logger;

import com.lorvavan.flashcards.pro.R;

import java.text.DecimalFormat;

public class ActivityResults extends BaseActivity {
    private int totalCount;
    private int answeredCount;
    private int wrongCount;
    private int correctCount;
    private int skippedCount;
    private int unseenCount;
    private String elapsedTime;
    private String deckName;
    private String notAvailableText;

    /**
     * Returns 0 instead of dividing by zero, so an empty deck or no answers shows 0%. For example,
     * 3 of 12 gives 25.0.
     */
    private double calculatePercent(double numerator, double denominator) {
        return denominator == 0 ? 0 : ((numerator * 100) / denominator);
    }

    /**
     * Get the original {@link ActivityResults#answeredCount} value set for this {@link ActivityResults android.app.Activity}.
     * @param savedInstanceState The state of the destroyed activity if it was destroyed earlier.
     * @return The saved value if this activity is being recreated after being destroyed earlier, or the value that was passed in to this activity upon creation if not.
     */
    private int getAnsweredCount(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_NUMBER_ANSWERED_FLASHCARDS";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_NUMBER_ANSWERED_FLASHCARDS";
        }
        return b.getInt(key);
    }

    /**
     * Get the original {@link ActivityResults#correctCount} value set for this {@link ActivityResults android.app.Activity}.
     * @param savedInstanceState The state of the destroyed activity if it was destroyed earlier.
     * @return The saved value if this activity is being recreated after being destroyed earlier, or the value that was passed in to this activity upon creation if not.
     */
    private int getCorrectCount(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_NUMBER_CORRECT_ANSWERS";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_NUMBER_CORRECT_ANSWERS";
        }
        return b.getInt(key);
    }

    private String getDeckName(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_DECK_NAME";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_DECK_NAME";
        }
        return b.getString(key);
    }

    /**
     * Get the original {@link ActivityResults#elapsedTime} value set for this {@link ActivityResults android.app.Activity}.
     * @param savedInstanceState The state of the destroyed activity if it was destroyed earlier.
     * @return The saved value if this activity is being recreated after being destroyed earlier, or the value that was passed in to this activity upon creation if not.
     */
    private String getElapsedTime(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_ELAPSED_TIME";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_ELAPSED_TIME";
        }
        return b.getString(key);
    }

    /**
     * Get the original {@link ActivityResults#skippedCount} value set for this {@link ActivityResults android.app.Activity}.
     * @param savedInstanceState The state of the destroyed activity if it was destroyed earlier.
     * @return The saved value if this activity is being recreated after being destroyed earlier, or the value that was passed in to this activity upon creation if not.
     */
    private int getSkippedCount(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_NUMBER_SKIPPED_FLASHCARDS";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_NUMBER_SKIPPED_FLASHCARDS";
        }
        return b.getInt(key);
    }

    /**
     * Get the original {@link ActivityResults#totalCount} value set for this {@link ActivityResults android.app.Activity}.
     * @param savedInstanceState The state of the destroyed activity if it was destroyed earlier.
     * @return The saved value if this activity is being recreated after being destroyed earlier, or the value that was passed in to this activity upon creation if not.
     */
    private int getTotalCount(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_NUMBER_TOTAL_FLASHCARDS";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_NUMBER_TOTAL_FLASHCARDS";
        }
        return b.getInt(key);
    }

    /**
     * Get the original {@link ActivityResults#unseenCount} value set for this {@link ActivityResults android.app.Activity}.
     * @param savedInstanceState The state of the destroyed activity if it was destroyed earlier.
     * @return The saved value if this activity is being recreated after being destroyed earlier, or the value that was passed in to this activity upon creation if not.
     */
    private int getUnseenCount(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_NUMBER_UNSEEN_FLASHCARDS";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_NUMBER_UNSEEN_FLASHCARDS";
        }
        return b.getInt(key);
    }

    /**
     * Get the original {@link ActivityResults#wrongCount} value set for this {@link ActivityResults android.app.Activity}.
     * @param savedInstanceState The state of the destroyed activity if it was destroyed earlier.
     * @return The saved value if this activity is being recreated after being destroyed earlier, or the value that was passed in to this activity upon creation if not.
     */
    private int getWrongCount(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_NUMBER_WRONG_ANSWERS";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_NUMBER_WRONG_ANSWERS";
        }
        return b.getInt(key);
    }

    private TableRow elapsedTimeRow;
    private TextView elapsedTimeText;
    private boolean stylesApplied = false;
    private TextView answeredCountText;
    private TextView correctCountText;
    private ThemeApplier themeApplier;
    private TextView skippedCountText;
    private Resources resources;

    private ScrollView scrollRoot;
    private TextView totalCountText;
    private TextView unseenCountText;
    private TextView wrongCountText;

    /**
     * All counts come from the launch intent on first creation and from the saved state
     * afterwards. Percentages are recomputed each time rather than saved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        resources = getResources();
        notAvailableText = resources.getString(R.string.not_available_short);

        scrollRoot = (ScrollView)findViewById(R.id.activityResultsScrollViewRoot);
        totalCountText = (TextView)findViewById(R.id.activityResultsTextViewTotalFlashcardsValue);
        answeredCountText = (TextView)findViewById(R.id.activityResultsTextViewAnsweredFlashcardsValue);
        wrongCountText = (TextView)findViewById(R.id.activityResultsTextViewWrongAnswersValue);
        correctCountText = (TextView)findViewById(R.id.activityResultsTextViewCorrectAnswersValue);
        skippedCountText = (TextView)findViewById(R.id.activityResultsTextViewSkippedFlashcardsValue);
        unseenCountText = (TextView)findViewById(R.id.activityResultsTextViewUnseenFlashcardsValue);
        elapsedTimeRow = (TableRow)findViewById(R.id.activityResultsTableRow7);
        elapsedTimeText = (TextView)findViewById(R.id.activityResultsTextViewElapsedTimeValue);

        double percentAnsweredCards;
        double percentWrongAnswers;
        double percentCorrectAnswers;
        double percentSkipped;
        double percentUnseen;

        // Formats percentages with at most two fraction digits, so 33.3333 shows as 33.33 and 25.0
        // shows as 25.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        totalCount = getTotalCount(savedInstanceState);
        answeredCount = getAnsweredCount(savedInstanceState);
        percentAnsweredCards = calculatePercent(answeredCount, totalCount);
        wrongCount = getWrongCount(savedInstanceState);
        // Wrong and correct are percentages of the answered cards, not of the total. For example,
        // 4 wrong out of 8 answered gives 50% even when the total is 20.
        percentWrongAnswers = calculatePercent(wrongCount, answeredCount);
        correctCount = getCorrectCount(savedInstanceState);
        percentCorrectAnswers = calculatePercent(correctCount, answeredCount);
        skippedCount = getSkippedCount(savedInstanceState);
        // -1 means the value is not available; it is passed through unchanged and later shown as
        // the short "not available" text instead of a percentage.
        percentSkipped = skippedCount != -1 ? calculatePercent(skippedCount, totalCount) : -1;
        unseenCount = getUnseenCount(savedInstanceState);
        // Uses the same -1 sentinel as skippedCount, measured against the total count.
        percentUnseen = unseenCount != -1 ? calculatePercent(unseenCount, totalCount) : -1;
        elapsedTime = getElapsedTime(savedInstanceState);

        // An empty string hides the whole elapsed-time row. A null value leaves the row visible,
        // with an empty value.
        if (elapsedTime != null) {
            if (elapsedTime.equals("")) {
                elapsedTimeRow.setVisibility(View.GONE);
            }
        }

        deckName = getDeckName(savedInstanceState);
        // The deck name is used only if getSupportActionBar() returns non-null; otherwise the call is skipped and
        // only logged.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(deckName);
        } else {
            Logger.logDebug("getSupportActionBar() returned null!");
        }
        // Each row uses one two-argument format string: the count first, then its formatted
        // percentage.
        Object[] formatArgs = new Object[2];
        formatArgs[0] = String.valueOf(totalCount);
        // The total is always shown as 100% of itself, whatever the count.
        formatArgs[1] = df.format(100.0);
        String totalCountString = resources.getString(R.string.S1_SPACE_LEFT_PARENTHESIS_S2_PERCENT_RIGHT_PARENTHESIS, formatArgs);
        totalCountText.setText(totalCountString);

        formatArgs = new Object[2];
        formatArgs[0] = String.valueOf(answeredCount);
        formatArgs[1] = df.format(percentAnsweredCards);
        String answeredCountString = resources.getString(R.string.S1_SPACE_LEFT_PARENTHESIS_S2_PERCENT_RIGHT_PARENTHESIS, formatArgs);
        answeredCountText.setText(answeredCountString);

        formatArgs = new Object[2];
        formatArgs[0] = String.valueOf(wrongCount);
        formatArgs[1] = df.format(percentWrongAnswers);
        String wrongCountString = resources.getString(R.string.S1_SPACE_LEFT_PARENTHESIS_S2_PERCENT_RIGHT_PARENTHESIS, formatArgs);
        wrongCountText.setText(wrongCountString);

        formatArgs = new Object[2];
        formatArgs[0] = String.valueOf(correctCount);
        formatArgs[1] = df.format(percentCorrectAnswers);
        String correctCountString = resources.getString(R.string.S1_SPACE_LEFT_PARENTHESIS_S2_PERCENT_RIGHT_PARENTHESIS, formatArgs);
        correctCountText.setText(correctCountString);

        String skippedCountString;
        // The -1 check must come before formatting, since percentSkipped is also -1 in this case.
        if (skippedCount == -1) {
            skippedCountString = notAvailableText;
        } else {
            formatArgs = new Object[2];
            formatArgs[0] = String.valueOf(skippedCount);
            formatArgs[1] = df.format(percentSkipped);
            skippedCountString = resources.getString(R.string.S1_SPACE_LEFT_PARENTHESIS_S2_PERCENT_RIGHT_PARENTHESIS, formatArgs);
        }
        skippedCountText.setText(skippedCountString);

        String unseenCountString;
        // This mirrors the skipped row: -1 shows the short "not available" text.
        if (unseenCount == -1) {
            unseenCountString = notAvailableText;
        } else {
            formatArgs = new Object[2];
            formatArgs[0] = String.valueOf(unseenCount);
            formatArgs[1] = df.format(percentUnseen);
            unseenCountString = resources.getString(R.string.S1_SPACE_LEFT_PARENTHESIS_S2_PERCENT_RIGHT_PARENTHESIS, formatArgs);
        }
        unseenCountText.setText(unseenCountString);

        elapsedTimeText.setText(elapsedTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_results, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.activity_results_action_accept) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the raw counts, the time and the deck name are saved. The getters read these keys back,
     * so the names must match exactly.
     */
    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putInt("KEY_SAVE_INSTANCE_NUMBER_TOTAL_FLASHCARDS", totalCount);
        b.putInt("KEY_SAVE_INSTANCE_NUMBER_ANSWERED_FLASHCARDS", answeredCount);
        b.putInt("KEY_SAVE_INSTANCE_NUMBER_WRONG_ANSWERS", wrongCount);
        b.putInt("KEY_SAVE_INSTANCE_NUMBER_CORRECT_ANSWERS", correctCount);
        b.putInt("KEY_SAVE_INSTANCE_NUMBER_SKIPPED_FLASHCARDS", skippedCount);
        b.putInt("KEY_SAVE_INSTANCE_NUMBER_UNSEEN_FLASHCARDS", unseenCount);
        b.putString("KEY_SAVE_INSTANCE_ELAPSED_TIME", elapsedTime);
        b.putString("KEY_SAVE_INSTANCE_DECK_NAME", deckName);
    }

    /**
     * Styles the scroll root once, the first time the window's focus changes. Failures are logged
     * and the superclass call always runs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            if (!stylesApplied) {
                themeApplier = new ThemeApplier(ActivityResults.this);
                themeApplier.applyStyles(scrollRoot, true);
                stylesApplied = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            super.onWindowFocusChanged(hasFocus);
        }
    }

}
