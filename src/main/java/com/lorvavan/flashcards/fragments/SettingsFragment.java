/*
 * Shows the preference screen from the preferences XML resource and fills four list preferences at
 * runtime: background color, misspelling tolerance, congratulation sound level and overview
 * sorting. onCreatePreferences must run first: it loads the resource, caches the localized labels,
 * sets each list's labels and stored values, writes an initial summary for each, and then
 * registers the fragment as a listener on the default shared preferences. After that, a change to
 * one of the four keys re-runs that key's summary builder, so the text under each item shows the
 * stored choice. onDestroy unregisters the listener.
 */
package com.lorvavan.flashcards.fragments;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each is looked up by key in onCreatePreferences; the summary builders also look it up
     * themselves if it is still null.
     */
    private ListPreference backgroundColorPref = null;
    private ListPreference misspellingPref = null;
    private ListPreference congratulationsPref = null;
    private ListPreference sortingPref = null;

    /**
     * Fetched lazily by the summary builders, because the first builder runs before
     * onCreatePreferences assigns it near its end; the same instance is later used to register and
     * unregister the listener.
     */
    private SharedPreferences preferences = null;
    private Resources resources = null;

    /**
     * Localized labels read once in onCreatePreferences; the change listener reuses them to
     * rebuild summaries.
     */
    private String clickToChangeText;
    private String congratNoneText;
    private String congratNormalText;
    private String congratQuieterText;
    private String congratVeryQuietText;
    private String sortingSelection1Text;
    private String sortingSelection2Text;

    /**
     * Stored values for the background color list; the same strings also serve as the visible
     * labels, so the user picks from the numbers 1 to 6.
     */
    private ArrayList<String> backgroundColorValues(){
        ArrayList<String> values = new ArrayList<>();

        values.add("1");
        values.add("2");
        values.add("3");
        values.add("4");
        values.add("5");
        values.add("6");

        return values;
    }

    /**
     * Misspelling tolerance choices, in percent as the key says; also shown unchanged as labels.
     */
    private ArrayList<String> misspellingValues(){
        ArrayList<String> values = new ArrayList<>();

        values.add("0");
        values.add("20");
        values.add("25");
        values.add("30");

        return values;
    }

    /**
     * Builds the summary as the click-to-change text followed by the stored value in parentheses;
     * for example, a stored "4" gives the click text plus " (4)". A missing key falls back to "1",
     * matching the list's default value.
     */
    private void updateBackgroundColorSummary(){
        if(backgroundColorPref == null) backgroundColorPref = (ListPreference) findPreference("KEY_BACKGROUND_COLOR");

        String summary = clickToChangeText;

        if(preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String value = preferences.getString("KEY_BACKGROUND_COLOR", "1");

        summary = summary + " (" + value + ")";

        backgroundColorPref.setSummary(summary);
    }

    private void updateMisspellingSummary(){
        if(misspellingPref == null) misspellingPref = (ListPreference) findPreference("KEY_MISSPELLING_TOLERANCE_IN_PERCENT");

        String summary = clickToChangeText;

        if(preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to "0", the list's default, so a fresh install shows " (0)" after the click
        // text.
        String value = preferences.getString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "0");

        summary = summary + " (" + value + ")";

        misspellingPref.setSummary(summary);
    }

    /**
     * Maps the stored value "0" to "3" onto the label passed at the same position, so "2" appends
     * quieterText. Any other value appends nothing, leaving the bare click-to-change text.
     */
    private void updateCongratulationsSummary(String noneText, String normalText, String quieterText, String veryQuietText){
        if(congratulationsPref == null) congratulationsPref = (ListPreference) findPreference("KEY_MOTIVATIONAL_CONGRATULATIONS");

        String summary = clickToChangeText;

        if(preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String value = preferences.getString("KEY_MOTIVATIONAL_CONGRATULATIONS", "0");

        if(value.equals("0")) summary = summary + " (" + noneText + ")";
        else if(value.equals("1")) summary = summary + " (" + normalText + ")";
        else if(value.equals("2")) summary = summary + " (" + quieterText + ")";
        else if(value.equals("3")) summary = summary + " (" + veryQuietText + ")";

        congratulationsPref.setSummary(summary);
    }

    /**
     * Same scheme for sorting: "0" shows selection1 and "1" shows selection2. Any other value
     * shows only the click-to-change text.
     */
    private void updateSortingSummary(String selection1, String selection2){
        if(sortingPref == null) sortingPref = (ListPreference) findPreference("KEY_SORTING_IN_FLASHCARDS_OVERVIEW");

        String summary = clickToChangeText;

        if(preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String value = preferences.getString("KEY_SORTING_IN_FLASHCARDS_OVERVIEW", "0");

        if(value.equals("0")) summary = summary + " (" + selection1 + ")";
        else if(value.equals("1")) summary = summary + " (" + selection2 + ")";

        sortingPref.setSummary(summary);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Must come before every findPreference call below, since those look up preferences
        // declared in this resource.
        addPreferencesFromResource(R.xml.preferences);

        resources = getResources();

        clickToChangeText = resources.getString(R.string.click_to_change);
        resources.getString(R.string.information);
        congratNoneText = resources.getString(R.string.congrat_player_none);
        congratNormalText = resources.getString(R.string.congrat_player_normal);
        congratQuieterText = resources.getString(R.string.congrat_player_quieter);
        congratVeryQuietText = resources.getString(R.string.congrat_player_very_quiet);
        sortingSelection1Text = resources.getString(R.string.sorting_in_flashcards_overview_selection_1);
        sortingSelection2Text = resources.getString(R.string.sorting_in_flashcards_overview_selection_2);

        // BackgroundColor
        backgroundColorPref = (ListPreference) findPreference("KEY_BACKGROUND_COLOR");

        ArrayList<String> values = backgroundColorValues();
        // The array is passed as both entries and entry values, so each label equals the string
        // that gets stored.
        CharSequence[] csValues = values.toArray((new CharSequence[values.size()]));

        backgroundColorPref.setEntries(csValues);
        backgroundColorPref.setEntryValues(csValues);
        // Kept equal to the "1" fallback used in updateBackgroundColorSummary so the summary and
        // the list agree.
        backgroundColorPref.setDefaultValue("1");

        updateBackgroundColorSummary();

        // Misspellings
        misspellingPref = (ListPreference) findPreference("KEY_MISSPELLING_TOLERANCE_IN_PERCENT");

        values = misspellingValues();
        csValues = values.toArray((new CharSequence[values.size()]));

        misspellingPref.setEntries(csValues);
        misspellingPref.setEntryValues(csValues);

        misspellingPref.setDefaultValue("0");

        updateMisspellingSummary();

        // Congratulations
        congratulationsPref = (ListPreference) findPreference("KEY_MOTIVATIONAL_CONGRATULATIONS");

        // Labels are added in the order none, normal, quieter, very quiet so that position i pairs
        // with the entry value "i" set below; both arrays must keep the same length and order.
        ArrayList<String> list = new ArrayList<>();
        list.add(congratNoneText);
        list.add(congratNormalText);
        list.add(congratQuieterText);
        list.add(congratVeryQuietText);

        CharSequence[] congratulationsEntries = list.toArray(new CharSequence[]{});
        congratulationsPref.setEntries(congratulationsEntries);

        CharSequence[] congratulationsEntryValues = new CharSequence[]{"0", "1", "2", "3"};
        congratulationsPref.setEntryValues(congratulationsEntryValues);

        congratulationsPref.setDefaultValue("0");

        updateCongratulationsSummary(congratNoneText, congratNormalText, congratQuieterText, congratVeryQuietText);

        // Sorting
        sortingPref = (ListPreference) findPreference("KEY_SORTING_IN_FLASHCARDS_OVERVIEW");

        // Labels pair by position with the entry values "0" and "1".
        list = new ArrayList<>();
        list.add(sortingSelection1Text);
        list.add(sortingSelection2Text);

        CharSequence[] sortEntries = list.toArray(new CharSequence[]{});
        sortingPref.setEntries(sortEntries);

        CharSequence[] sortEntryValues = new CharSequence[]{"0", "1"};
        sortingPref.setEntryValues(sortEntryValues);

        sortingPref.setDefaultValue("0");

        updateSortingSummary(sortingSelection1Text, sortingSelection2Text);

        // Register for preference changes.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops summary updates once the fragment is being destroyed.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Called for changes to any key in the default shared preferences; only the four list keys are
     * handled and others are ignored. The builders read the preferences field, not this argument,
     * and both refer to the default shared preferences the listener was registered on.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if(key.equals("KEY_BACKGROUND_COLOR")){
            updateBackgroundColorSummary();
        }
        if(key.equals("KEY_MISSPELLING_TOLERANCE_IN_PERCENT")){
            updateMisspellingSummary();
        }
        if(key.equals("KEY_MOTIVATIONAL_CONGRATULATIONS")){
            updateCongratulationsSummary(congratNoneText, congratNormalText, congratQuieterText, congratVeryQuietText);
        }
        if(key.equals("KEY_SORTING_IN_FLASHCARDS_OVERVIEW")){
            updateSortingSummary(sortingSelection1Text, sortingSelection2Text);
        }
    }

}
