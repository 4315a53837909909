/*
 * Lets the user create a deck or change the name and description of an existing one, then hands
 * the outcome back to the launching screen as an activity result. onCreate reads the user id, deck
 * id and list position from the launch intent or, after recreation, from the saved state, and
 * picks insert or update mode from them. In update mode the text fields are filled from the stored
 * deck on first creation only. The accept menu action runs saveDeck, which validates the name,
 * writes through the database helper and finishes with RESULT_OK plus extras describing what was
 * saved; cancel finishes with RESULT_CANCELED.
 */
package com.lorvavan.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ScrollView;

import app.dialog.MessageDialog;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.pro.R;

import java.util.List;

public class ActivityEditDeckTypeAnswerAndMc extends BaseActivity {

	/**
	 * Chosen once in onCreate and not changed afterwards; saveDeck branches on it for the
	 * duplicate-name check, the database call and the "insert"/"update" string returned to the
	 * caller.
	 */
	public enum SaveMode {
		SAVE_MODE_INSERT_NEW,
		SAVE_MODE_UPDATE_EXISTING
	}

	// ########## Static constants ##########

	// incoming extras
	private static final String KEY_EXTRA_PASSED_DECK_ID = "KEDID";						// integer
	private static final String KEY_EXTRA_PASSED_USER_ID = "KEUID";						// integer
	private static final String KEY_EXTRA_PASSED_ITEM_POSITION_IN_LIST_VIEW = "KEIPILV";	// integer

	// outgoing extras
	private static final String KEY_EXTRA_USED_SAVE_MODE = "KEY_EXTRA_USED_SAVE_MODE";
	private static final String KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW = "KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW";
    private static final String KEY_EXTRA_DECK_ID = "KEY_EXTRA_DECK_ID";

	// incoming instance state
	private static final String KEY_SAVE_INSTANCE_PASSED_DECK_ID = "KEY_SAVE_INSTANCE_PASSED_DECK_ID";
	/**
	 * onSaveInstanceState writes the three ids under these keys, and the read methods prefer them
	 * over the intent whenever a saved bundle exists.
	 */
	private static final String KEY_SAVE_INSTANCE_PASSED_USER_ID = "KEY_SAVE_INSTANCE_PASSED_USER_ID";
	private static final String KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW = "KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW";

	// ########## Private variables ##########

	private Resources resources;
	private ThemeApplier themeApplier;
	private boolean stylesApplied = false;

	private com.lorvavan.flashcards.database.DatabaseHelper database;
    private int userId;
    private int deckId;

    private SaveMode saveMode;
	/**
	 * Row index of the deck in the caller's list; together with deckId it decides the save mode,
	 * and it is returned unchanged in the result.
	 */
	private int itemPosition;

	// ui
	private ScrollView scrollView;
	private EditText deckNameEditText;
	private EditText deckDescriptionEditText;

	// ########## Private methods ##########

	private int readDeckId(Bundle savedInstanceState) {
		// Without saved state the value comes from the launch intent, so getExtras() must not be
		// null there; Bundle.getInt yields 0 for an absent key.
		return savedInstanceState == null ? getIntent().getExtras().getInt(KEY_EXTRA_PASSED_DECK_ID) : savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_DECK_ID);
	}

	private int readUserId(Bundle savedInstanceState) {
		return savedInstanceState == null ? getIntent().getExtras().getInt(KEY_EXTRA_PASSED_USER_ID) : savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_USER_ID);
	}

	private int readItemPosition(Bundle savedInstanceState) {
		return savedInstanceState == null ? getIntent().getExtras().getInt(KEY_EXTRA_PASSED_ITEM_POSITION_IN_LIST_VIEW) : savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW);
	}

	/**
	 * Compares case-insensitively against every deck the helper returns for the user, so "Spanish"
	 * matches an existing "spanish"; an empty list gives false.
	 */
	private boolean containsDeckName(String deckName, int userId) {
		List<Deck> decks = database.getDeckTypeAnswersForUser(userId);
        for (Deck deck : decks) {
			if (deck.getName().equalsIgnoreCase(deckName))
				return true;
		}

		return false;
	}

	private void saveDeck() {

		int rowsAffectedOrId;
		// Trimming means a name of only spaces counts as empty and is rejected below.
		String deckName = deckNameEditText.getText().toString().trim();
		String deckDescription = deckDescriptionEditText.getText().toString().trim();	// allowed to be an empty string
        Deck deck = null;

		if (deckName.isEmpty()) {
			ToastUtils.showShortToast(this, resources.getString(R.string.please_fill_out_the_first_field));
			return;
		}

		// The duplicate check runs only for inserts, so saving an existing deck under its own name
		// is never blocked.
		if (saveMode == SaveMode.SAVE_MODE_INSERT_NEW && containsDeckName(deckName, userId)) {
			new MessageDialog(resources.getString(R.string.information),
					resources.getString(R.string.a_deck_with_this_name_already_exists),
					new MessageDialog.OkListener() {
						@Override
						public void onResult(String strClickedButton, MessageDialog.OkButton clickedButton) {}
					}).show(getSupportFragmentManager(), "");

			return;
		}

        if (saveMode == SaveMode.SAVE_MODE_INSERT_NEW) {
            // The id is null here; insertDeck returns the database-assigned id, which is cast to
            // int and set on the deck once the error check has passed.
            deck = new Deck(null, userId, deckName, deckDescription, 0, null, null);
            rowsAffectedOrId = (int)database.insertDeck(deck);
        }
        else if (saveMode == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
            deck = database.getDeckById(deckId);
            deck.setName(deckName);
            deck.setDescription(deckDescription);
            // On this path the return is read as a row count; only a negative value is treated as
            // failure.
            rowsAffectedOrId = database.updateDeck(deckId, deck, true);
        }
        else {
            rowsAffectedOrId = -1;
        }

		if (rowsAffectedOrId < 0) {
			// error saving the deck
			ToastUtils.showShortErrorToast(this);
			return;
		}

		if (saveMode == SaveMode.SAVE_MODE_INSERT_NEW) {
            deck.setId(rowsAffectedOrId);
		}

		Intent results = new Intent();
		// deck.getId() is the new id after an insert or the stored id after an update, so the
		// caller can find or refresh the row either way.
		results.putExtra(KEY_EXTRA_USED_SAVE_MODE, saveMode == SaveMode.SAVE_MODE_INSERT_NEW ? "insert" : "update");
		results.putExtra(KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW, itemPosition);
		results.putExtra(KEY_EXTRA_DECK_ID, deck.getId());

		setResult(Activity.RESULT_OK, results);
		finish();
	}

	private void cancelEdit() {
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	// ########## Override Android "life cycle" ##########

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_deck_type_answer_and_mc);

		resources = getResources();

		userId = readUserId(savedInstanceState);
		deckId = readDeckId(savedInstanceState);
		itemPosition = readItemPosition(savedInstanceState);
		// Update mode needs both a non-negative position and a non-negative deck id; e.g. deckId
		// 12 at position 3 edits deck 12, while deckId -1 means insert. Because an absent extra
		// reads as 0, a caller that wants insert mode has to pass a negative value.
		saveMode = (itemPosition >= 0 && deckId >= 0) ?
				SaveMode.SAVE_MODE_UPDATE_EXISTING :
				SaveMode.SAVE_MODE_INSERT_NEW;

		// ui
		if (database == null) {
			database = new com.lorvavan.flashcards.database.DatabaseHelper(this);
		}
		scrollView = (ScrollView)findViewById(R.id.activityEditDeckTypeAnswerAndMcScrollViewRoot);	// the highlightable root view
		deckNameEditText = (EditText)findViewById(R.id.activityEditDeckTypeAnswerAndMcEditTextDeckName);
		deckDescriptionEditText = (EditText)findViewById(R.id.activityEditDeckTypeAnswerAndMcEditTextDeckDescription);

		deckNameEditText.setFocusableInTouchMode(true);
		deckDescriptionEditText.setFocusableInTouchMode(true);

		// fill the ui-fields if we have to
		if (savedInstanceState == null) {
			// this is just created so we populate the ui-fields
			// in this mode we are either updating an existing deck or inserting a new one.
			if (saveMode == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
				// Only on first creation: after recreation the EditTexts restore the user's
				// unsaved edits themselves, and refilling here would overwrite them.
				Deck deck = database.getDeckById(deckId);
				deckNameEditText.setText(deck.getName());
				if (deck.getDescription() != null) {
					deckDescriptionEditText.setText(deck.getDescription());
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_activity_edit_deck_type_answer_and_mc, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == R.id.activity_edit_deck_type_answer_and_mc_action_cancel) {
			cancelEdit();
			return true;
		} else if (itemId == R.id.activity_edit_deck_type_answer_and_mc_action_accept) {
			saveDeck();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this screen puts focus and the keyboard back on
		// the name field.
		ScreenUtils.requestFocusShowKeyboard(deckNameEditText, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_SAVE_INSTANCE_PASSED_USER_ID, userId);
		outState.putInt(KEY_SAVE_INSTANCE_PASSED_DECK_ID, deckId);
		outState.putInt(KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW, itemPosition);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		try {
			// The theme is applied once per activity instance, at the first focus change; if
			// applyStyles throws, the flag stays false and the next focus change tries again,
			// while super is always called from finally.
			if (stylesApplied == false) {
				themeApplier = new ThemeApplier(this);
				themeApplier.applyStyles(scrollView, true);

				stylesApplied = true;
			}
		}
		catch (Exception e) {
			Logger.logError(e);
		}
		finally {
			super.onWindowFocusChanged(hasFocus);
		}
	}

}
