/*
 * Applies the user's display preferences to an activity's views. The constructor reads the
 * preferences once, so later changes are not seen by an existing instance. applyStyles colours the
 * root view group and walks the view tree to collect text views and compound buttons into lists.
 * It then sets a bold or handwriting typeface on them, marking each view with a tag so repeated
 * calls skip views already styled. It also keeps the screen on, at most once per instance.
 * hideBeginnerHint and isReadOutFlashcards expose two more preferences.
 */
package com.lorvavan.flashcards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;

/**
 * This class is put in charge of making adjustments to a view and applying themes.
 * At this time these are default, bold font, handwriting font, background colors and screen sleep.
 * applyStyles scans the view and its children before manipulating them.
 */

public class ThemeApplier {

    private SharedPreferences preferences;

    private Activity activity;

    private boolean useBoldFont;
    private boolean useHandwritingFont;
    private boolean disableScreenSleep;
    private boolean screenFlagApplied;

    private ArrayList<CompoundButton> compoundButtons;
    private ArrayList<TextView> textViews;
    private ArrayList<ImageView> imageViews;

    private String backgroundColor;

    private boolean hideBeginnerHints;
    private boolean readOutFlashcards;

    public ThemeApplier(Activity activity) {
        this.activity = activity;

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        useBoldFont = preferences.getBoolean("KEY_USE_BOLD_FONT", false);
        useHandwritingFont = preferences.getBoolean("KEY_USE_HANDWRITING_FONT", false);
        // The default "1" is the value applyStyles treats as "leave the background unchanged".
        backgroundColor = preferences.getString("KEY_BACKGROUND_COLOR", "1");
        preferences.getBoolean("KEY_COMPARE_SIMPLE_ANSWER_CASE_SENSITIVE", false);
        preferences.getString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "0");
        disableScreenSleep = preferences.getBoolean("KEY_DISABLE_SCREEN_SLEEP", false);
        hideBeginnerHints = preferences.getBoolean("KEY_HIDE_BEGINNER_HINTS", false);
        readOutFlashcards = preferences.getBoolean("KEY_READ_OUT_FLASHCARDS", false);

        compoundButtons = new ArrayList<CompoundButton>();
        textViews = new ArrayList<TextView>();
        imageViews = new ArrayList<ImageView>();
    }

    public void applyStyles(View view, boolean isRootView) {

        // Only "2" to "6" select a colour in applyBackground. Any other value besides "1" passes
        // this test but matches no branch there, so nothing changes.
        boolean applyBackgroundColor = !backgroundColor.equalsIgnoreCase("1");
        boolean applyBoldFont = this.useBoldFont;
        boolean applyHandwritingFont = this.useHandwritingFont;
        boolean applyDisableScreenSleep = this.disableScreenSleep;

        // Colouring is limited to the root call, so nested calls on child views do not paint their
        // groups as well.
        if(applyBackgroundColor && isRootView) {
            applyBackground(view);
        }

        // The lists are cleared before collecting, so they hold only this call's tree instead of
        // growing with every call.
        if(applyBoldFont || applyHandwritingFont) {

            // If applying bold and/or handwriting font is requested, first make a collection of the view and all its children
            compoundButtons.clear();
            textViews.clear();
            imageViews.clear();
            collectViews(view);
        }

        if(applyBoldFont) {
            applyBoldFont();
        }

        // When both options are on, bold runs first and the handwriting face is then set with BOLD
        // style, so the result is bold handwriting.
        if(applyHandwritingFont) {
            applyHandwritingFont();
        }

        if(applyDisableScreenSleep) {
            // A flag is set for preventing the device from sleeping

            if(!screenFlagApplied && isRootView) {
                keepScreenOn();
                screenFlagApplied = true;
            }
        }
    }

    private void applyBackground(View view) {

        // The background color is only applied to ViewGroups
        if(!(view instanceof ViewGroup)) {
            return;
        }

        // If resources are unavailable, the method returns without changing the background.
        Resources resources = activity.getResources();
        if(resources == null) {
            return;
        }

        if(backgroundColor.equalsIgnoreCase("2")) {
            view.setBackgroundColor(resources.getColor(R.color.color_default_background_02));
        } else if(backgroundColor.equalsIgnoreCase("3")) {
            view.setBackgroundColor(resources.getColor(R.color.color_default_background_03));
        } else if(backgroundColor.equalsIgnoreCase("4")) {
            view.setBackgroundColor(resources.getColor(R.color.color_default_background_04));
        } else if(backgroundColor.equalsIgnoreCase("5")) {
            view.setBackgroundColor(resources.getColor(R.color.color_default_background_05));
        } else if(backgroundColor.equalsIgnoreCase("6")) {
            view.setBackgroundColor(resources.getColor(R.color.color_default_background_06));
        }
    }

    /**
     * Recurses depth-first through view groups, adding only leaf views, never the groups
     * themselves. CompoundButton is tested before TextView because compound buttons are text
     * views, so each checkbox lands only in compoundButtons and gets styled once. If a view that
     * is not a group is passed directly, it is classified itself.
     */
    private void collectViews(View view) {

        boolean isViewGroup = view instanceof ViewGroup;
        if(isViewGroup) {
            ViewGroup v = (ViewGroup)view;
            int count = v.getChildCount();
            for(int i=0; i<count; i++) {
                View curView = v.getChildAt (i);
                if(curView instanceof ViewGroup) {
                    collectViews(curView);
                }
                else {
                    if(curView instanceof CompoundButton) {
                        compoundButtons.add((CompoundButton)curView);
                    } else if(curView instanceof TextView) {
                        textViews.add((TextView)curView);
                    }
                    else if(curView instanceof ImageView) {
                        imageViews.add((ImageView)curView);
                    }
                }
            }
        } else {
            if(view instanceof CompoundButton && !isViewGroup) {
                compoundButtons.add((CompoundButton)view);
            } else if(view instanceof TextView && !isViewGroup) {
                textViews.add((TextView)view);
            }
            else if(view instanceof ImageView && !isViewGroup) {
                imageViews.add((ImageView)view);
            }
        }
    }

    private void applyBoldFont() {

        // A view tag marks views that have already been made bold
        for(int i=0; i<textViews.size(); i++) {
            TextView curTextView = textViews.get(i);
            // A null tag means the view has not been made bold yet. View.setTag with a key
            // requires the key to be an application resource id, which is why a resource constant
            // is used.
            if(curTextView.getTag(R.integer.key_already_applied_bold_font) == null) {
                // A null typeface with BOLD selects the default font family in bold.
                curTextView.setTypeface(null, Typeface.BOLD);
                curTextView.setTag(R.integer.key_already_applied_bold_font, true);
            }
        }
        for(int i=0; i<compoundButtons.size(); i++) {
            CompoundButton curCompoundButton = compoundButtons.get(i);
            if(curCompoundButton.getTag(R.integer.key_already_applied_bold_font) == null) {
                curCompoundButton.setTypeface(null, Typeface.BOLD);
                curCompoundButton.setTag(R.integer.key_already_applied_bold_font, true);
            }
        }
    }

    private void applyHandwritingFont() {

        // The font is loaded from the assets on every call that applies handwriting, even if every
        // view is already tagged.
        Typeface handwritingFont = Typeface.createFromAsset(activity.getAssets(), "fonts/font_handwrite_01.ttf");

        for(int i=0; i<textViews.size(); i++) {
            TextView curTextView = textViews.get(i);
            // The handwriting tag is separate from the bold tag, so a view made bold earlier still
            // receives the handwriting face.
            if(curTextView.getTag(R.integer.key_already_applied_handwriting_font) == null) {
                curTextView.setTypeface(handwritingFont, Typeface.BOLD);
                curTextView.setTag(R.integer.key_already_applied_handwriting_font, true);
            }
        }
        for(int i=0; i<compoundButtons.size(); i++) {
            CompoundButton curCompoundButton = compoundButtons.get(i);
            if(curCompoundButton.getTag(R.integer.key_already_applied_handwriting_font) == null) {
                curCompoundButton.setTypeface(handwritingFont, Typeface.BOLD);
                curCompoundButton.setTag(R.integer.key_already_applied_handwriting_font, true);
            }
        }
    }

    private void keepScreenOn() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    // Hides a beginner hint when beginner hints are disabled in the settings
    public void hideBeginnerHint(TextView beginnerHint) {
        // The hint is only hidden, never shown again. Hints that are already invisible or gone are
        // left as they are.
        if(hideBeginnerHints && beginnerHint.getVisibility() == View.VISIBLE) {
            beginnerHint.setVisibility(View.GONE);
        }
    }


    public boolean isReadOutFlashcards() {
        return readOutFlashcards;
    }

}
