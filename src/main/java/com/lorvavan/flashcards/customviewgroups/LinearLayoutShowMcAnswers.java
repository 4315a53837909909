/*
 * Shows up to ten multiple-choice answers of a card, each as a row holding a check box and a text
 * view, and reads or restores which boxes are ticked. The constructor inflates a fixed layout into
 * this view and caches every row's views, plus the first text view's colours and typeface as the
 * default style. setNewContentFromCardMcAndResetAnswers stores the card, counts its non-null
 * choice texts into numMcSelections, shows that many leading rows with unticked boxes and hides
 * the rest. That count then limits which check boxes getCurrentMcSelections and
 * setCurrentMcSelections touch. highlightCorrectAnswers makes correct rows bold and coloured,
 * resetAnswerTextStyles undoes this, and setEnabled locks or unlocks all ten boxes together.
 */
package com.lorvavan.flashcards.customviewgroups;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.pro.R;

/**
 * Composite view: it inflates its children into itself, so it is both the container of the rows
 * and the holder of references to them, and callers drive it through the public methods below.
 */
public class LinearLayoutShowMcAnswers extends LinearLayout {


    /**
     * Kept for the layout inflater lookup in initViews.
     */
    private Context context;
    /**
     * Used in the constructor to read the highlight colour resource.
     */
    private Resources resources;

    // ---------- Content ----------
    private TableCardTypeMc cardMc;
    /**
     * Number of leading rows currently shown, from 0 to 10. Every per-row block below compares
     * against it, so it must be set by setNewContentFromCardMcAndResetAnswers before selections
     * are read or written in a meaningful way. Being an Integer, each comparison unboxes it.
     */
    private Integer numMcSelections = 0;

    // ---------- Graphical highlighting by changing text colour and maybe style ----------
    private int highlightColor = -1;
    /**
     * Captured from the first text view in initViews and applied to all ten rows on reset, so
     * every row returns to row 1's colour state list rather than its own.
     */
    private ColorStateList defaultTextColors = null;
    /**
     * Base typeface of the first text view; BOLD or NORMAL is applied on top of it, so only the
     * weight toggles while the font family stays the same.
     */
    private Typeface typeface = null;

    // ---------- GUI ----------

    // Outer wrapper
    private LinearLayout linearLayoutRoot;

    // Selections
    private LinearLayout linearLayout1, linearLayout2, linearLayout3, linearLayout4, linearLayout5, linearLayout6, linearLayout7,
            linearLayout8, linearLayout9, linearLayout10;

    /**
     * Row N's check box is field N; the number in the name is the only link between a box, its
     * text view, its row container and the card's choice N.
     */
    private CheckBox checkBoxIsSelectionCorrect1, checkBoxIsSelectionCorrect2, checkBoxIsSelectionCorrect3, checkBoxIsSelectionCorrect4,
            checkBoxIsSelectionCorrect5, checkBoxIsSelectionCorrect6, checkBoxIsSelectionCorrect7, checkBoxIsSelectionCorrect8,
            checkBoxIsSelectionCorrect9, checkBoxIsSelectionCorrect10;

    /**
     * Declared out of numeric order, but each field still belongs to the row with the same number.
     */
    private TextView textViewSelectionText1, textViewSelectionText10, textViewSelectionText2, textViewSelectionText3, textViewSelectionText4,
            textViewSelectionText5, textViewSelectionText6, textViewSelectionText7, textViewSelectionText8, textViewSelectionText9;




    /**
     * Code-only constructor; it delegates with null attributes so both paths share one setup.
     */
    public LinearLayoutShowMcAnswers(Context context) {
        this(context, null);
    }

    /**
     * Inflation constructor. Order matters here: resources must be read before the highlight
     * colour, and initViews must come last because it fills the view fields that every public
     * method dereferences.
     */
    public LinearLayoutShowMcAnswers(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so no theme style attribute is applied beyond
        // what attrs supplies.
        super(context, attrs, 0);
        this.context = context;
        resources = context.getResources();
        // Replaces the initial -1 with a colour resource; this int is later passed as a single
        // colour to highlighted rows, unlike the state list used on reset.
        highlightColor = resources.getColor(R.color.green_darker);
        initViews();
    }




    //
    // Helper methods
    //

    private int countMcAnswers(TableCardTypeMc cardMc) {

        // Counts the choices whose text is non-null, giving 0 to 10. Each of the ten choices is
        // checked on its own rather than stopping at the first null, and the result is used as the
        // number of leading rows to show. Example: a card with text in choices 1, 2 and 4 yields
        // 3, and rows 1 to 3 are shown.
        int out = 0;

        // A null card counts as zero choices, which makes setNewContentFromCardMcAndResetAnswers
        // hide every row.
        if (cardMc == null) {
            return out;
        }

        if (cardMc.getChoice1Text() != null) {
            out++;
        }
        if (cardMc.getChoice2Text() != null) {
            out++;
        }
        if (cardMc.getChoice3Text() != null) {
            out++;
        }
        if (cardMc.getChoice4Text() != null) {
            out++;
        }
        if (cardMc.getChoice5Text() != null) {
            out++;
        }
        if (cardMc.getChoice6Text() != null) {
            out++;
        }
        if (cardMc.getChoice7Text() != null) {
            out++;
        }
        if (cardMc.getChoice8Text() != null) {
            out++;
        }
        if (cardMc.getChoice9Text() != null) {
            out++;
        }
        if (cardMc.getChoice10Text() != null) {
            out++;
        }

        return out;
    }


    private void initViews() {

        // Vertical so the inflated children stack from top to bottom.
        setOrientation(VERTICAL);

        // Load content and inflate views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views are added as children of this view and the
        // returned view is this view itself, so the lookups below search this view's own
        // hierarchy.
        View viewGroupRoot = inflater.inflate(R.layout.custom_viewgroup_linearlayout_show_mc_answers, this, true);

        // Inner container; setEnabled toggles it and getLinearLayoutRoot hands it out.
        linearLayoutRoot = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayoutRoot);

        // Each row is looked up as a container, a check box and a text view; a cast throws
        // ClassCastException if an id in the layout belongs to a different widget type.
        linearLayout1 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout1);
        checkBoxIsSelectionCorrect1 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect1);
        textViewSelectionText1 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText1);
        // The default colours and typeface are read right after inflation, before any
        // highlighting, so they hold the layout's own style; reading them after
        // highlightCorrectAnswers had run would capture the highlight colour and bold weight
        // instead.
        defaultTextColors = textViewSelectionText1.getTextColors();
        typeface = textViewSelectionText1.getTypeface();

        linearLayout2 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout2);
        checkBoxIsSelectionCorrect2 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect2);
        textViewSelectionText2 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText2);

        linearLayout3 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout3);
        checkBoxIsSelectionCorrect3 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect3);
        textViewSelectionText3 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText3);

        linearLayout4 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout4);
        checkBoxIsSelectionCorrect4 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect4);
        textViewSelectionText4 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText4);

        linearLayout5 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout5);
        checkBoxIsSelectionCorrect5 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect5);
        textViewSelectionText5 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText5);

        linearLayout6 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout6);
        checkBoxIsSelectionCorrect6 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect6);
        textViewSelectionText6 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText6);

        linearLayout7 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout7);
        checkBoxIsSelectionCorrect7 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect7);
        textViewSelectionText7 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText7);

        linearLayout8 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout8);
        checkBoxIsSelectionCorrect8 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect8);
        textViewSelectionText8 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText8);

        linearLayout9 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout9);
        checkBoxIsSelectionCorrect9 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect9);
        textViewSelectionText9 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText9);

        // Row 10 is the last; there is no loop over rows, so adding a row means new fields plus a
        // matching block in every method below.
        linearLayout10 = (LinearLayout)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersLinearLayout10);
        checkBoxIsSelectionCorrect10 = (CheckBox)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersCheckBoxIsSelectionCorrect10);
        textViewSelectionText10 = (TextView)viewGroupRoot.findViewById(R.id.customviewgrouplinearlayoutshowmcanswersTextViewSelectionText10);

    }


    //
    // Public methods
    //

    // Highlight any correct answers by changing the style of their text
    public void highlightCorrectAnswers() {

        // Without a card there is nothing to compare, so every row keeps its current style.
        if (cardMc == null) {
            return;
        }

        // The null check comes first because comparing a null numeric wrapper with 1 would unbox
        // it and throw. Only the value 1 marks a correct choice; any other value leaves the row
        // unchanged. This method only adds highlighting, so earlier highlights stay until
        // resetAnswerTextStyles runs.
        if (cardMc.getChoice1IsCorrect() != null) {
            if (cardMc.getChoice1IsCorrect() == 1) {
                // MC-selection 1 is correct
                textViewSelectionText1.setTypeface(typeface, Typeface.BOLD);
                // The single-colour int replaces the text view's colour state list, so any
                // state-dependent colour variants are gone until reset.
                textViewSelectionText1.setTextColor(highlightColor);
            }
        }
        // Same rule for each following row; visibility is not checked, so hidden rows are styled
        // as well.
        if (cardMc.getChoice2IsCorrect() != null) {
            if (cardMc.getChoice2IsCorrect() == 1) {
                // MC-selection 2 is correct
                textViewSelectionText2.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText2.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice3IsCorrect() != null) {
            if (cardMc.getChoice3IsCorrect() == 1) {
                // MC-selection 3 is correct
                textViewSelectionText3.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText3.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice4IsCorrect() != null) {
            if (cardMc.getChoice4IsCorrect() == 1) {
                // MC-selection 4 is correct
                textViewSelectionText4.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText4.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice5IsCorrect() != null) {
            if (cardMc.getChoice5IsCorrect() == 1) {
                // MC-selection 5 is correct
                textViewSelectionText5.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText5.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice6IsCorrect() != null) {
            if (cardMc.getChoice6IsCorrect() == 1) {
                // MC-selection 6 is correct
                textViewSelectionText6.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText6.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice7IsCorrect() != null) {
            if (cardMc.getChoice7IsCorrect() == 1) {
                // MC-selection 7 is correct
                textViewSelectionText7.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText7.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice8IsCorrect() != null) {
            if (cardMc.getChoice8IsCorrect() == 1) {
                // MC-selection 8 is correct
                textViewSelectionText8.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText8.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice9IsCorrect() != null) {
            if (cardMc.getChoice9IsCorrect() == 1) {
                // MC-selection 9 is correct
                textViewSelectionText9.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText9.setTextColor(highlightColor);
            }
        }
        if (cardMc.getChoice10IsCorrect() != null) {
            if (cardMc.getChoice10IsCorrect() == 1) {
                // MC-selection 10 is correct
                textViewSelectionText10.setTypeface(typeface, Typeface.BOLD);
                textViewSelectionText10.setTextColor(highlightColor);
            }
        }
    }

    // Reset graphical highlighting style
    public void resetAnswerTextStyles() {

        // Set default theme font style
        textViewSelectionText1.setTypeface(typeface, Typeface.NORMAL);
        // NORMAL is applied to every row, not only visible ones, so no highlight survives on a
        // hidden row.
        textViewSelectionText2.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText3.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText4.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText5.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText6.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText7.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText8.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText9.setTypeface(typeface, Typeface.NORMAL);
        textViewSelectionText10.setTypeface(typeface, Typeface.NORMAL);

        // Set default theme colours
        textViewSelectionText1.setTextColor(defaultTextColors);
        // Colours go back to the state list captured in initViews, which also restores any
        // state-dependent variants replaced by the single highlight colour.
        textViewSelectionText2.setTextColor(defaultTextColors);
        textViewSelectionText3.setTextColor(defaultTextColors);
        textViewSelectionText4.setTextColor(defaultTextColors);
        textViewSelectionText5.setTextColor(defaultTextColors);
        textViewSelectionText6.setTextColor(defaultTextColors);
        textViewSelectionText7.setTextColor(defaultTextColors);
        textViewSelectionText8.setTextColor(defaultTextColors);
        textViewSelectionText9.setTextColor(defaultTextColors);
        textViewSelectionText10.setTextColor(defaultTextColors);

    }

    // Get current selected mc-answers
    public boolean[] getCurrentMcSelections() {

        // Always returns ten entries, one per row in order. Entries at or beyond numMcSelections
        // stay false, so a hidden row reads as unticked even if its box kept an old tick. Example:
        // with 4 rows shown and boxes 2 and 3 ticked, the result is false, true, true, false
        // followed by six false.
        boolean[] out = new boolean[10];

        // Row 1 is read only when at least one row is shown; the same threshold pattern continues
        // up to row 10.
        if (numMcSelections > 0) {
            out[0] = checkBoxIsSelectionCorrect1.isChecked();
        }
        if (numMcSelections > 1) {
            out[1] = checkBoxIsSelectionCorrect2.isChecked();
        }
        if (numMcSelections > 2) {
            out[2] = checkBoxIsSelectionCorrect3.isChecked();
        }
        if (numMcSelections > 3) {
            out[3] = checkBoxIsSelectionCorrect4.isChecked();
        }
        if (numMcSelections > 4) {
            out[4] = checkBoxIsSelectionCorrect5.isChecked();
        }
        if (numMcSelections > 5) {
            out[5] = checkBoxIsSelectionCorrect6.isChecked();
        }
        if (numMcSelections > 6) {
            out[6] = checkBoxIsSelectionCorrect7.isChecked();
        }
        if (numMcSelections > 7) {
            out[7] = checkBoxIsSelectionCorrect8.isChecked();
        }
        if (numMcSelections > 8) {
            out[8] = checkBoxIsSelectionCorrect9.isChecked();
        }
        if (numMcSelections > 9) {
            out[9] = checkBoxIsSelectionCorrect10.isChecked();
        }

        // A new array is built on each call, so callers may keep or change it without affecting
        // the view.
        return out;
    }

    // Disables the check boxes with the view, so no answer can be ticked after grading
    @Override
    public void setEnabled(boolean enabled) {
        // Super is called first so this view's own enabled state is set, then the inner root; the
        // ten boxes are set one by one because enabling a parent does not change its children.
        super.setEnabled(enabled);
        linearLayoutRoot.setEnabled(enabled);
        // All ten boxes are toggled, hidden or not, so a row shown later by new content already
        // has the matching enabled state.
        for (CheckBox checkBox : new CheckBox[] {checkBoxIsSelectionCorrect1, checkBoxIsSelectionCorrect2,
                checkBoxIsSelectionCorrect3, checkBoxIsSelectionCorrect4, checkBoxIsSelectionCorrect5,
                checkBoxIsSelectionCorrect6, checkBoxIsSelectionCorrect7, checkBoxIsSelectionCorrect8,
                checkBoxIsSelectionCorrect9, checkBoxIsSelectionCorrect10})
            checkBox.setEnabled(enabled);
    }

    // Getters
    public LinearLayout getLinearLayoutRoot() {
        // Hands out the inner container found in initViews, so callers can change it directly.
        return linearLayoutRoot;
    }

    /**
     * This is 0 until content has been set for the first time. After that it is a value from 0
     * to 10.
     */
    public Integer getNumMcSelections() {
        // Returned boxed; it starts at 0, so callers that unbox it before any content is set get 0
        // rather than an exception.
        return numMcSelections;
    }

    /**
     * The text view getters hand out the live views, so callers can change text or style directly;
     * resetAnswerTextStyles and setNewContentFromCardMcAndResetAnswers may later overwrite those
     * changes.
     */
    public TextView getTextViewSelectionText1() {
        return textViewSelectionText1;
    }

    /**
     * Getter for row 10, placed out of numeric order like its field.
     */
    public TextView getTextViewSelectionText10() {
        return textViewSelectionText10;
    }

    public TextView getTextViewSelectionText2() {
        return textViewSelectionText2;
    }

    public TextView getTextViewSelectionText3() {
        return textViewSelectionText3;
    }

    public TextView getTextViewSelectionText4() {
        return textViewSelectionText4;
    }

    public TextView getTextViewSelectionText5() {
        return textViewSelectionText5;
    }

    public TextView getTextViewSelectionText6() {
        return textViewSelectionText6;
    }

    public TextView getTextViewSelectionText7() {
        return textViewSelectionText7;
    }

    public TextView getTextViewSelectionText8() {
        return textViewSelectionText8;
    }

    public TextView getTextViewSelectionText9() {
        return textViewSelectionText9;
    }

    // Set current selected mc-answers
    public void setCurrentMcSelections(boolean[] selected) {
        // Accepts only a ten-entry array, matching the output of getCurrentMcSelections; null or
        // any other length is ignored with no change and no redraw. Only the first numMcSelections
        // boxes are set, so hidden rows keep whatever tick they had. Afterwards a redraw is
        // requested with invalidate on the main looper's thread and postInvalidate otherwise,
        // since invalidate must be called on the UI thread.
        if (selected != null && selected.length == 10) {
            // Example: with 3 rows shown and an input of true, false, true, true followed by six
            // false, boxes 1 and 3 become ticked, box 2 unticked, and the fourth entry is ignored.
            if (numMcSelections > 0) {
                checkBoxIsSelectionCorrect1.setChecked(selected[0]);
            }
            if (numMcSelections > 1) {
                checkBoxIsSelectionCorrect2.setChecked(selected[1]);
            }
            if (numMcSelections > 2) {
                checkBoxIsSelectionCorrect3.setChecked(selected[2]);
            }
            if (numMcSelections > 3) {
                checkBoxIsSelectionCorrect4.setChecked(selected[3]);
            }
            if (numMcSelections > 4) {
                checkBoxIsSelectionCorrect5.setChecked(selected[4]);
            }
            if (numMcSelections > 5) {
                checkBoxIsSelectionCorrect6.setChecked(selected[5]);
            }
            if (numMcSelections > 6) {
                checkBoxIsSelectionCorrect7.setChecked(selected[6]);
            }
            if (numMcSelections > 7) {
                checkBoxIsSelectionCorrect8.setChecked(selected[7]);
            }
            if (numMcSelections > 8) {
                checkBoxIsSelectionCorrect9.setChecked(selected[8]);
            }
            if (numMcSelections > 9) {
                // Row 10 is written only when all ten rows are shown.
                checkBoxIsSelectionCorrect10.setChecked(selected[9]);
            }
            // In case this is called like `setCurrentMcSelections(selected)` from background thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // current thread is the main UI thread
                // use `invalidate()`
                invalidate();
            } else {
                // current thread is not the main UI thread
                // use `postInvalidate()`
                postInvalidate();
            }
        }
    }


    // Set new CardMc to show and, therefore, change the content and layout of this LinearLayout
    public void setNewContentFromCardMcAndResetAnswers(TableCardTypeMc cardMc) {

        // Stores the card first so a later highlightCorrectAnswers reads the same card. Each of
        // the ten rows is then either shown with the card's text and an unticked box or hidden,
        // based on the count; after that all text styles are reset and a redraw is requested as in
        // setCurrentMcSelections. Passing null hides every row.
        this.cardMc = cardMc;

        // Number of MC options depends on number of answers present
        numMcSelections = countMcAnswers(cardMc);

        // Row 1 is visible when at least one choice text exists; its tick is cleared so an answer
        // from the previous card does not carry over.
        if (numMcSelections > 0) {
            linearLayout1.setVisibility(View.VISIBLE);
            // Inside this branch the count is above zero, which only happens for a non-null card.
            if (this.cardMc != null) {
                textViewSelectionText1.setText(this.cardMc.getChoice1Text());
            }
            checkBoxIsSelectionCorrect1.setChecked(false);
        } else {
            // GONE rather than INVISIBLE, so a hidden row takes no space and the list closes up.
            // Its box is not unticked here, but reads and writes of selections skip rows at or
            // beyond the count.
            linearLayout1.setVisibility(View.GONE);
        }
        // Rows 2 to 10 repeat the pattern: row N is shown with choice N's text when the count
        // exceeds N minus 1. Example: a count of 4 shows rows 1 to 4 and hides rows 5 to 10.
        if (numMcSelections > 1) {
            linearLayout2.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText2.setText(this.cardMc.getChoice2Text());
            }
            checkBoxIsSelectionCorrect2.setChecked(false);
        } else {
            linearLayout2.setVisibility(View.GONE);
        }
        if (numMcSelections > 2) {
            linearLayout3.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText3.setText(this.cardMc.getChoice3Text());
            }
            checkBoxIsSelectionCorrect3.setChecked(false);
        } else {
            linearLayout3.setVisibility(View.GONE);
        }
        if (numMcSelections > 3) {
            linearLayout4.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText4.setText(this.cardMc.getChoice4Text());
            }
            checkBoxIsSelectionCorrect4.setChecked(false);
        } else {
            linearLayout4.setVisibility(View.GONE);
        }
        if (numMcSelections > 4) {
            linearLayout5.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText5.setText(this.cardMc.getChoice5Text());
            }
            checkBoxIsSelectionCorrect5.setChecked(false);
        } else {
            linearLayout5.setVisibility(View.GONE);
        }
        if (numMcSelections > 5) {
            linearLayout6.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText6.setText(this.cardMc.getChoice6Text());
            }
            checkBoxIsSelectionCorrect6.setChecked(false);
        } else {
            linearLayout6.setVisibility(View.GONE);
        }
        if (numMcSelections > 6) {
            linearLayout7.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText7.setText(this.cardMc.getChoice7Text());
            }
            checkBoxIsSelectionCorrect7.setChecked(false);
        } else {
            linearLayout7.setVisibility(View.GONE);
        }
        if (numMcSelections > 7) {
            linearLayout8.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText8.setText(this.cardMc.getChoice8Text());
            }
            checkBoxIsSelectionCorrect8.setChecked(false);
        } else {
            linearLayout8.setVisibility(View.GONE);
        }
        if (numMcSelections > 8) {
            linearLayout9.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText9.setText(this.cardMc.getChoice9Text());
            }
            checkBoxIsSelectionCorrect9.setChecked(false);
        } else {
            linearLayout9.setVisibility(View.GONE);
        }
        if (numMcSelections > 9) {
            linearLayout10.setVisibility(View.VISIBLE);
            if (this.cardMc != null) {
                textViewSelectionText10.setText(this.cardMc.getChoice10Text());
            }
            checkBoxIsSelectionCorrect10.setChecked(false);
        } else {
            // After this last row, the highlight styles from any earlier card are reset for all
            // rows, so new content starts unhighlighted.
            linearLayout10.setVisibility(View.GONE);
        }

        // Clear any visual highlightings from previous content's answers
        resetAnswerTextStyles();

        // In case this is called like `setNewContentFromCardMcAndResetAnswers(cardMc)` from background thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // current thread is the main UI thread
            // use `invalidate()`
            invalidate();
        } else {
            // current thread is not the main UI thread
            // use `postInvalidate()`
            postInvalidate();
        }
    }



}
