package com.lorvavan.flashcards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.preference.PreferenceManager;

import app.dialog.ScrollMessageDialog;

import com.lorvavan.flashcards.fragments.SettingsFragment;
import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings screen with cancel semantics: the values read on first entry are kept here, and they
 * are written back whenever the user cancels or presses back.
 */
public class ActivityAppSettings
extends BaseActivity
{
	// The preferences variables
	private SharedPreferences preferences;
	/**
	 * Created once in onCreate and reused for every saveSettings call.
	 */
	private SharedPreferences.Editor preferencesEditor;
	// Design settings
	private boolean useBoldFont;
	private boolean useHandwritingFont;
	private String backgroundColor;
	// Check settings
	private boolean compareSimpleAnswerCaseSensitive;
	private String misspellingTolerancePercent;
	// Miscellaneous settings
	private boolean disableScreenSleep;
	private boolean hideBeginnerHints;
	private boolean readOutFlashcards;
	private String motivationalCongratulations;
	private String sortingInFlashcardsOverview;

	/**
	 * finish() removes this screen from the back stack, so the overview is not left with a second
	 * copy of the settings beneath it.
	 */
	private void openCardDecksOverview()
	{
		// Leave this activity and return to the activity ActivityCardDecksOverview
		startActivity(new Intent(this, ActivityCardDecksOverview.class));
		finish();
	}

	// Writes the initially read settings back into the shared preferences
	private void saveSettings()
	{
		preferencesEditor.putBoolean("KEY_USE_BOLD_FONT", useBoldFont);
		preferencesEditor.putBoolean("KEY_USE_HANDWRITING_FONT", useHandwritingFont);
		preferencesEditor.putString("KEY_BACKGROUND_COLOR", backgroundColor);
		preferencesEditor.putBoolean("KEY_COMPARE_SIMPLE_ANSWER_CASE_SENSITIVE", compareSimpleAnswerCaseSensitive);
		preferencesEditor.putString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", misspellingTolerancePercent);
		preferencesEditor.putBoolean("KEY_DISABLE_SCREEN_SLEEP", disableScreenSleep);
		preferencesEditor.putBoolean("KEY_HIDE_BEGINNER_HINTS", hideBeginnerHints);
		preferencesEditor.putBoolean("KEY_READ_OUT_FLASHCARDS", readOutFlashcards);
		preferencesEditor.putString("KEY_MOTIVATIONAL_CONGRATULATIONS", motivationalCongratulations);
		preferencesEditor.putString("KEY_SORTING_IN_FLASHCARDS_OVERVIEW" , sortingInFlashcardsOverview);
		preferencesEditor.commit();
	}

	@Override
	public void onBackPressed()
	{
		// Restoring the initial settings in the shared preferences
		saveSettings();
		// Opening the CardDecks overview activity
		openCardDecksOverview();
		// This runs after finish(), so the default back handling only acts on an activity that is
		// already finishing.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_settings);
		// Showing the settings fragment as the content of this activity; on recreation the restored one stays
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
		// Getting a reference to the default shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Getting the instance of android.content.SharedPreferences.Editor to modify preferences value
		preferencesEditor = preferences.edit();
		// On recreation the preferences may already hold changes made in the fragment, so the
		// initial values come from the bundle instead, to keep the cancel point.
		if (savedInstanceState == null)
		{
			// Reading the settings from the shared preferences
			this.useBoldFont = preferences.getBoolean("KEY_USE_BOLD_FONT", false);
			this.useHandwritingFont = preferences.getBoolean("KEY_USE_HANDWRITING_FONT", false);
			// The defaults here and below must match the defaults used in the bundle branch and
			// wherever else these keys are read, or a first-run cancel writes different values.
			this.backgroundColor = preferences.getString("KEY_BACKGROUND_COLOR", "1");
			this.compareSimpleAnswerCaseSensitive =
					preferences.getBoolean("KEY_COMPARE_SIMPLE_ANSWER_CASE_SENSITIVE", false);
			this.misspellingTolerancePercent = preferences.getString("KEY_MISSPELLING_TOLERANCE_IN_PERCENT", "0");
			this.disableScreenSleep = preferences.getBoolean("KEY_DISABLE_SCREEN_SLEEP", false);
			this.hideBeginnerHints = preferences.getBoolean("KEY_HIDE_BEGINNER_HINTS", false);
			this.readOutFlashcards = preferences.getBoolean("KEY_READ_OUT_FLASHCARDS", false);
			this.motivationalCongratulations = preferences.getString("KEY_MOTIVATIONAL_CONGRATULATIONS", "0");
			this.sortingInFlashcardsOverview = preferences.getString("KEY_SORTING_IN_FLASHCARDS_OVERVIEW", "0");
		}
		else
		{
			// Initialising the settings from the instance saved in the bundle
			this.useBoldFont = savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_USE_BOLD_FONT_INITIAL", false);
			this.useHandwritingFont =
					savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_USE_HANDWRITING_FONT_INITIAL", false);
			this.backgroundColor = savedInstanceState.getString("KEY_SAVE_INSTANCE_BACKGROUND_COLOR_INITIAL", "1");
			this.compareSimpleAnswerCaseSensitive =
					savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_COMPARE_CASE_SENSITIVE_INITIAL", false);
			this.misspellingTolerancePercent =
					savedInstanceState.getString("KEY_SAVE_INSTANCE_MISSPELLING_TOLERANCE_IN_PERCENT_INITIAL", "0");
			this.disableScreenSleep =
					savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_DISABLE_SCREEN_SLEEP_INITIAL", false);
			this.hideBeginnerHints =
					savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_HIDE_BEGINNER_HINTS_INITIAL", false);
			this.readOutFlashcards =
					savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_READ_OUT_FLASHCARDS", false);
			this.motivationalCongratulations =
					savedInstanceState.getString("KEY_SAVE_INSTANCE_MOTIVATIONAL_CONGRATULATIONS", "0");
			this.sortingInFlashcardsOverview =
					savedInstanceState.getString("KEY_SAVE_INSTANCE_SORTING_IN_FLASHCARDS_OVERVIEW_INITIAL", "0");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflating the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_app_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handling item selection
		switch (item.getItemId())
		{
			// Accept only navigates away, so fragment changes already stored in the preferences
			// remain.
			case R.id.activity_app_settings_action_accept:
			{
				// Opening the CardDecks overview activity
				openCardDecksOverview();
				return true;
			}
			case R.id.activity_app_settings_action_cancel:
			{
				// Restoring the initial settings in the shared preferences
				saveSettings();
				// Opening the CardDecks overview activity
				openCardDecksOverview();
				return true;
			}
			case R.id.activity_app_settings_action_help:
			{
				// Getting the hints as List from string array defined in the ressources
				final String[] hintsActivityAppSettings =
						getResources().getStringArray(R.array.activity_app_settings_string_array_hints);
				final List<String> listActivityAppSettingsHints = new ArrayList<String>();
				Collections.addAll(listActivityAppSettingsHints, hintsActivityAppSettings);
				new ScrollMessageDialog(getResources().getString(R.string.help), listActivityAppSettingsHints,
						new ScrollMessageDialog.ScrollListener()
						{
							@Override
							public void onResult(String tag, ScrollMessageDialog.ScrollButton button)
							{
							}
						}).show(getSupportFragmentManager(), "");
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saving the settings in bundle as long as they are not permanently decided
		outState.putBoolean("KEY_SAVE_INSTANCE_USE_BOLD_FONT_INITIAL", this.useBoldFont);
		outState.putBoolean("KEY_SAVE_INSTANCE_USE_HANDWRITING_FONT_INITIAL", this.useHandwritingFont);
		outState.putString("KEY_SAVE_INSTANCE_BACKGROUND_COLOR_INITIAL", this.backgroundColor);
		outState.putBoolean("KEY_SAVE_INSTANCE_COMPARE_CASE_SENSITIVE_INITIAL", this.compareSimpleAnswerCaseSensitive);
		outState.putString("KEY_SAVE_INSTANCE_MISSPELLING_TOLERANCE_IN_PERCENT_INITIAL", this.misspellingTolerancePercent);
		outState.putBoolean("KEY_SAVE_INSTANCE_DISABLE_SCREEN_SLEEP_INITIAL", this.disableScreenSleep);
		outState.putBoolean("KEY_SAVE_INSTANCE_HIDE_BEGINNER_HINTS_INITIAL", this.hideBeginnerHints);
		outState.putBoolean("KEY_SAVE_INSTANCE_READ_OUT_FLASHCARDS", this.readOutFlashcards);
		outState.putString("KEY_SAVE_INSTANCE_MOTIVATIONAL_CONGRATULATIONS", this.motivationalCongratulations);
		outState.putString("KEY_SAVE_INSTANCE_SORTING_IN_FLASHCARDS_OVERVIEW_INITIAL", this.sortingInFlashcardsOverview);
		super.onSaveInstanceState(outState);
	}
}
