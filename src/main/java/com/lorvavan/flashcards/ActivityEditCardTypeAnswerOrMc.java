/*
 * Provides the screen for creating or editing one flashcard, either as a simple question/answer
 * card or as a multiple-choice card. Both forms share one question field, and each form has its
 * own question-picture fragment and answer fragment. onCreate takes its state from the launching
 * intent (card id, card type ordinal, deck id, list position) or from the saved bundle, binds the
 * four layout fragments, and ends by switching to the current mode, which sets fragment visibility
 * and the action bar. Each mode keeps its own question text, save mode and card id, so switching
 * modes swaps the question text in and out. Accepting validates the input and writes through
 * DatabaseHelper. An insert clears the form by recreating the activity so another card can be
 * added, while an update finishes with a result intent holding the save mode and the list
 * position.
 */
package com.lorvavan.flashcards;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.MessageDialog;
import app.dialog.ScrollMessageDialog;
import app.util.Analytics;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.permission.PermissionRequester;

import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.fragments.FragmentCardPictureSelection;
import com.lorvavan.flashcards.fragments.FragmentEditAnswerTypeMc;
import com.lorvavan.flashcards.fragments.FragmentEditAnswerTypeSimpleAnswer;
import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * State lives in fields that onSaveInstanceState writes to the bundle and onCreate reads back. A
 * new field that must survive rotation or recreate() needs a key, a put in onSaveInstanceState and
 * a read in the restore branch of onCreate.
 */
public class ActivityEditCardTypeAnswerOrMc extends BaseActivity {

    /**
     * Decides which answer editor is active. It is stored in the bundle by ordinal, so reordering
     * the constants would change what a saved state restores to.
     */
    public enum CardMode {
        CARD_MODE_SIMPLE_ANSWER,    //Simple answer
        CARD_MODE_MC                //Multiple choice
    }

    /**
     * Decides whether accept inserts a new row or updates the row given by that mode's card id. It
     * is also stored in the bundle by ordinal.
     */
    public enum SaveMode {
        SAVE_MODE_INSERT_NEW,       //We insert new card and its answers
        SAVE_MODE_UPDATE_EXISTING   //We update existing card
    }

    //region Constants
    private final static String KEY_SAVE_INSTANCE_CARD_MODE_CURRENT = "KEY_SAVE_INSTANCE_CARD_MODE_CURRENT";
    private final static String KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_SIMPLE_ANSWER = "KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_SIMPLE_ANSWER";
    private final static String KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_MC = "KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_MC";
    private final static String KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_SIMPLE_ANSWER = "KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_SIMPLE_ANSWER";
    private final static String KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_MC = "KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_MC";
    private final static String KEY_SAVE_INSTANCE_PASSED_DECK_ID_FOR_BOTH_CARD_MODES = "KEY_SAVE_INSTANCE_PASSED_DECK_ID_FOR_BOTH_CARD_MODES";
    private final static String KEY_SAVE_INSTANCE_DECK_NAME_FOR_BOTH_CARD_MODES = "KEY_SAVE_INSTANCE_DECK_NAME_FOR_BOTH_CARD_MODES";
    private final static String KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_SIMPLE_ANSWER = "KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_SIMPLE_ANSWER";
    private final static String KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_MC = "KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_MC";
    private final static String KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW_FROM_ACTIVITY_CARDS_OVERVIEW = "KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW_FROM_ACTIVITY_CARDS_OVERVIEW";
    /**
     * This flag comes from the intent, and the intent is read only when there is no saved state,
     * so the flag is carried in the bundle to keep the switch item hidden after recreation.
     */
    private final static String KEY_SAVE_INSTANCE_DO_HIDE_MENU_ITEM_SWITCH_CARD_MODE = "KEY_SAVE_INSTANCE_DO_HIDE_MENU_ITEM_SWITCH_CARD_MODE";
    //endregion

    //region Class level variables
    private boolean hideSwitchModeMenuItem = false;
    /**
     * Holds the question text of each mode while the other mode is shown. onSwitchCardModeClicked
     * stores the trimmed text of the mode being left and shows the stored text of the mode being
     * entered.
     */
    private String lastQuestionSimpleAnswer = "";
    private String lastQuestionMc = "";
    /**
     * Starts as simple answer. readPassedIntentExtras or the restore branch of onCreate overwrites
     * it before any view depends on it.
     */
    private CardMode cardMode = CardMode.CARD_MODE_SIMPLE_ANSWER;
    /**
     * There is one save mode per card mode. When an existing card is edited, only the mode
     * matching its type is UPDATE_EXISTING, and the other mode stays INSERT_NEW.
     */
    private SaveMode saveModeSimpleAnswer = SaveMode.SAVE_MODE_INSERT_NEW;
    private SaveMode saveModeMc = SaveMode.SAVE_MODE_INSERT_NEW;
    /**
     * Stays -1 until it is set from the intent or the bundle. It is used for the
     * duplicate-question check and for the deck statistic reset after every save.
     */
    private int deckId = -1;
    /**
     * Looked up in the database once from the intent's deck id, then carried in the bundle. It is
     * used only in the action bar subtitle.
     */
    private String deckName = "";
    /**
     * Id of the card being edited in each mode. -1 means no card, and only values above 0 are
     * treated as an existing card.
     */
    private int cardIdSimpleAnswer = -1;
    private int cardIdMc = -1;
    private int itemPositionInListView = -1;       //Passed back to ActivityCardsOverview after update or insert of this card

    /**
     * These four strings are loaded from resources in onCreate. updateActionBarTitle picks the
     * title by mode and the subtitle by that mode's save mode.
     */
    private String actionBarTitleSimpleAnswer = "";
    private String actionBarTitleMc = "";
    private String creatingSubtitle = "";
    private String editingSubtitle = "";

    //Strings
    private String cardCreatedMessage;
    private String cardUpdatedMessage;

    //DB
    private DatabaseHelper databaseHelper;

    /**
     * Stays false from onCreate until the first onPause. As a result, onResume moves focus only on
     * the resume that follows creation, not when the user returns to the screen later.
     */
    private boolean paused;

    //GUI
    private ScrollView scrollViewRoot;
    /**
     * Tapping this image starts image picking in the question picture fragment of the current
     * mode.
     */
    private ImageView imageViewQuestionPicture;
    /**
     * The single question field shared by both modes. Its text is replaced on every mode switch.
     */
    private EditText editTextQuestion;

    //Fragment instances
    private FragmentCardPictureSelection questionPictureSimpleAnswerFragment; //Remember we must preserve state
    /**
     * There are two question picture fragments and two answer fragments, one pair per mode, all
     * looked up by id from the layout. Switching modes only changes which pair is shown, so the
     * hidden mode keeps its input.
     */
    private FragmentCardPictureSelection questionPictureMcFragment;
    private FragmentEditAnswerTypeSimpleAnswer answerSimpleAnswerFragment; //Remember we must preserve state
    private FragmentEditAnswerTypeMc answerMcFragment; //Remember we must preserve state

    //Auxiliary
    private ThemeApplier themeApplier;
    /**
     * Set at the start of onCreate. updateActionBarTitle and the save methods read strings through
     * it, so they must not run before it is set.
     */
    private Resources resources = null;

    //Makes sure the window focus handling in onWindowFocusChanged runs only once
    private boolean windowFocusHandled = false;
    //endregion

    //region Private methods

    /**
     * Finishes the activity based on the currently set card mode.
     * This method must be called only after we have correctly performed the insert/update
     */
    private void finishWithSaveResult () {
        // Both modes build the same extras: the save mode as "update" or "insert", plus the list
        // position received from the caller, returned with RESULT_OK.
        Intent resultIntent = null;
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            if (saveModeSimpleAnswer == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
                resultIntent = new Intent();
                resultIntent.putExtra("KEY_EXTRA_USED_SAVE_MODE", "update");
            }
            else {
                resultIntent = new Intent();
                resultIntent.putExtra("KEY_EXTRA_USED_SAVE_MODE", "insert");
            }

        }
        else //CARD_MODE_MC
        if (cardMode == CardMode.CARD_MODE_MC) {
            if (saveModeMc == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
                resultIntent = new Intent();
                resultIntent.putExtra("KEY_EXTRA_USED_SAVE_MODE", "update");
            }
            else {
                resultIntent = new Intent();
                resultIntent.putExtra("KEY_EXTRA_USED_SAVE_MODE", "insert");
            }
        }
        if (resultIntent != null) {
            resultIntent.putExtra("KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW", itemPositionInListView);
            // The result is set before finish() so that the caller receives it.
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * The title follows the card mode. The subtitle joins the creating or editing label, chosen by
     * that mode's save mode, with the deck name. The whole body sits in a try block, so a failure
     * is only logged and the screen stays usable.
     */
    private void updateActionBarTitle() {
        try {
            if (getSupportActionBar() != null) {
                if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
                    getSupportActionBar().setTitle(actionBarTitleSimpleAnswer);
                }
                else
                //CARD_MODE_MC
                if (cardMode == CardMode.CARD_MODE_MC) {
                    getSupportActionBar().setTitle(actionBarTitleMc);
                }
            }
            else {
                Logger.logDebug("getSupportActionBar() returned null!");
            }

            //Action bar subtitle
            final String deckLabel = resources.getString(R.string.deck_COLON);
            // For example, with a deck label L and the deck name Verbs, a new card gets
            // creatingSubtitle followed by " (L Verbs)".
            String deckNameSuffixWithParentheses = " (" + deckLabel + " " + deckName + ")";

            if (getSupportActionBar() != null) {
                if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
                    if (saveModeSimpleAnswer == SaveMode.SAVE_MODE_INSERT_NEW) {
                        getSupportActionBar().setSubtitle(creatingSubtitle + deckNameSuffixWithParentheses);
                    }
                    else
                    if (saveModeSimpleAnswer == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
                        getSupportActionBar().setSubtitle(editingSubtitle + deckNameSuffixWithParentheses);
                    }
                }
                else //CARD_MODE_MC
                if (cardMode == CardMode.CARD_MODE_MC) {
                    if (saveModeMc == SaveMode.SAVE_MODE_INSERT_NEW) {
                        getSupportActionBar().setSubtitle(creatingSubtitle + deckNameSuffixWithParentheses);
                    }
                    else
                    if (saveModeMc == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
                        getSupportActionBar().setSubtitle(editingSubtitle + deckNameSuffixWithParentheses);
                    }
                }
            }
            else {
                Logger.logDebug("getSupportActionBar() returned null!");
            }
        }
        catch (Exception e) { //Avoid crash in case this happens
            Logger.logError(e);
            Logger.logDebug("Error in setting action bar title and subtitle");
        }
    }

    /**
     * A question that is empty after trimming still has to be typed, so the question field gets
     * focus and the keyboard opens. Otherwise, focus moves to the answer field of the active mode
     * and the keyboard is hidden. Any throwable is logged rather than propagated, since this runs
     * from onResume and from mode switches.
     */
    private void focusQuestionField() {
        try {
            Logger.logDebug("Requesting focus and setting cursor");
            if (editTextQuestion.getText().toString().trim().isEmpty()) {
                //Focus question, open keyboard
                ScreenUtils.requestFocusShowKeyboard(editTextQuestion, this);
            }
            else {
                //Focus answer, hide keyboard
                EditText editTextAnswer;
                if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
                    editTextAnswer = answerSimpleAnswerFragment.getAnswerText();
                }
                else
                if (cardMode == CardMode.CARD_MODE_MC) {
                    editTextAnswer = answerMcFragment.getSelectionTextEdit();
                }
                else {
                    return;
                }
                ScreenUtils.requestFocusHideKeyboard(editTextAnswer, this);
            }
        }
        catch (Throwable tr) {
            Logger.logError(tr);
            Logger.logDebug("Error in setting focus and cursor position");
        }
    }

    /**
     * Requires the launching intent to carry extras, and the card type arrives as an ordinal of
     * ActivityCardsOverview.CardType. A card id above 0 means editing: the matching mode becomes
     * UPDATE_EXISTING with that id, the other mode is set to insert with id -1, and mode switching
     * is hidden. For example, id 42 with the MC type gives cardMode MC, saveModeMc UPDATE_EXISTING
     * and cardIdMc 42. Any other id starts in simple answer mode with both modes inserting.
     */
    private void readPassedIntentExtras() {
        int passedCardId = getIntent().getExtras().getInt("KEY_EXTRA_CARD_ID");
        Logger.logDebug("passedCardIdTemp == " + passedCardId);
        ActivityCardsOverview.CardType passedCardTypeTemp = ActivityCardsOverview.CardType.values()[getIntent().getExtras().getInt("KEY_EXTRA_CARD_TYPE")];
        int passedDeckIdTemp = getIntent().getExtras().getInt("KEY_EXTRA_DECK_ID");
        int passedItemPositionInListViewFromActivityCardsOverview = getIntent().getExtras().getInt("KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW");

        if (passedCardId > 0) { //Editing card - Users cannot change the mode in this case
            hideSwitchModeMenuItem = true;
            if (passedCardTypeTemp == ActivityCardsOverview.CardType.CARD_TYPE_SIMPLE_ANSWER) {
                cardMode = CardMode.CARD_MODE_SIMPLE_ANSWER;
                saveModeSimpleAnswer = SaveMode.SAVE_MODE_UPDATE_EXISTING;
                saveModeMc = SaveMode.SAVE_MODE_INSERT_NEW;
                cardIdSimpleAnswer = passedCardId;
                cardIdMc = -1;
            }
            else
            if (passedCardTypeTemp == ActivityCardsOverview.CardType.CARD_TYPE_MC) {
                cardMode = CardMode.CARD_MODE_MC;
                saveModeSimpleAnswer = SaveMode.SAVE_MODE_INSERT_NEW;
                saveModeMc = SaveMode.SAVE_MODE_UPDATE_EXISTING;
                cardIdSimpleAnswer = -1;
                cardIdMc = passedCardId;
            }
        }
        else { //Creating new card
            cardMode = CardMode.CARD_MODE_SIMPLE_ANSWER; //Start with mode simple answer
            saveModeSimpleAnswer = SaveMode.SAVE_MODE_INSERT_NEW;
            saveModeMc = SaveMode.SAVE_MODE_INSERT_NEW;
            cardIdSimpleAnswer = -1;
            cardIdMc = -1;
        }

        //Finally set deck and other related info:
        deckId = passedDeckIdTemp;
        itemPositionInListView = passedItemPositionInListViewFromActivityCardsOverview;
        Logger.logDebug("passedItemPositionInListViewFromActivityCardsOverview == " + itemPositionInListView);
        // Needs databaseHelper, which onCreate creates before calling this method.
        deckName = databaseHelper.getDeckById(passedDeckIdTemp).getName();
    }

    /**
     * Shows the question picture fragment of the current mode only if it holds a picture,
     * the one of the other mode is always hidden.
     */
    private void refreshCardPictureFragments() {
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            FragmentTransaction fragmentTransaction;
            if (!hasSimpleQuestionPicture()) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(questionPictureSimpleAnswerFragment);
            }
            else {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(questionPictureSimpleAnswerFragment);
            }
            // Hiding the other mode's fragment in the same transaction means at most one question
            // picture area is visible.
            fragmentTransaction.hide(questionPictureMcFragment);
            fragmentTransaction.commit();
        }
        else
        if (cardMode == CardMode.CARD_MODE_MC) {
            FragmentTransaction fragmentTransaction;
            if (!hasMcQuestionPicture()) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(questionPictureMcFragment);
            }
            else {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(questionPictureMcFragment);
            }
            fragmentTransaction.hide(questionPictureSimpleAnswerFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Shows MC mode, hides simple answer mode.
     * Updates action bar afterwards.
     */
    private void switchToMcMode() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(answerSimpleAnswerFragment);
        fragmentTransaction.show(answerMcFragment);
        fragmentTransaction.commit();

        // cardMode is set after the fragment swap but before the two calls below, because both of
        // them read cardMode to choose the title and the picture fragment.
        cardMode = CardMode.CARD_MODE_MC;
        updateActionBarTitle();
        refreshCardPictureFragments();
    }

    /**
     * Shows simple answer mode, hides MC mode.
     * Updates action bar afterwards.
     */
    private void switchToSimpleAnswerMode() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(answerSimpleAnswerFragment);
        fragmentTransaction.hide(answerMcFragment);
        fragmentTransaction.commit();

        // Must come before the two calls below, which choose their behavior by cardMode.
        cardMode = CardMode.CARD_MODE_SIMPLE_ANSWER;
        updateActionBarTitle();
        refreshCardPictureFragments();
    }

    /**
     * After a successful insert, the form is reset and the screen stays open for the next card.
     * Only a successful update shows the updated message and finishes with a result. A failed save
     * returns early, and the save methods show their own dialog or error toast for the cases they
     * check.
     */
    private void onAcceptClicked() {
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            if (!saveSimpleAnswerCard()) {
                //Save error. Validation against question existing was in saveSimpleAnswerCard()
                return;
            }
            if (saveModeSimpleAnswer == SaveMode.SAVE_MODE_INSERT_NEW) {
                ToastUtils.showCenteredShortToast(this, cardCreatedMessage);
                resetSimpleAnswerCard(); //Reset. Will again be SAVE_MODE_INSERT_NEW
                return;
            }
            else
            if (saveModeSimpleAnswer == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
                //Intentionally left blank
            }
            else {
                return;
            }
        }
        else
        if (cardMode == CardMode.CARD_MODE_MC) {
            if (!saveMcCard()) {
                //Save error. Validation against question existing was in saveMcCard()
                return;
            }
            if (saveModeMc == SaveMode.SAVE_MODE_INSERT_NEW) {
                ToastUtils.showCenteredShortToast(this, cardCreatedMessage);
                resetMcCard(); //Reset. Will again be SAVE_MODE_INSERT_NEW
                return;
            }
            else
            if (saveModeMc == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
                //Intentionally left blank
            }
            else {
                return;
            }
        }
        else {
            return;
        }

        //Update completed so show message and finally go back
        ToastUtils.showCenteredShortToast(this, cardUpdatedMessage);
        finishWithSaveResult();
    }

    /**
     * Only the visible mode's question picture fragment starts picking, so each mode's question
     * picture stays separate.
     */
    private void onQuestionPictureClicked() {
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            questionPictureSimpleAnswerFragment.pickImage();
        }
        else
        if (cardMode == CardMode.CARD_MODE_MC) {
            questionPictureMcFragment.pickImage();
        }
    }

    /**
     * Example: with "  cat " typed in simple answer mode, switching stores "cat" in
     * lastQuestionSimpleAnswer and shows lastQuestionMc, and switching back shows "cat" again. The
     * text is replaced after the switch, so focusQuestionField then decides focus from the new
     * mode's text.
     */
    private void onSwitchCardModeClicked() {
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            lastQuestionSimpleAnswer = editTextQuestion.getText().toString().trim();
            switchToMcMode();
            editTextQuestion.setText(lastQuestionMc);
        }
        else
        if (cardMode == CardMode.CARD_MODE_MC) {
            lastQuestionMc = editTextQuestion.getText().toString().trim();
            switchToSimpleAnswerMode();
            editTextQuestion.setText(lastQuestionSimpleAnswer);
        }

        focusQuestionField();
    }

    /**
     * Fills the question field and the fragments of the one mode whose card id is above 0. An
     * image id that is null or not above 0 is treated as no picture. The answer picture id is
     * stored as text in imageReference, so it is parsed back here, and a null or non-positive
     * result loads no answer picture.
     */
    private void initViewsFromPassedCard() {
        Logger.logDebug("initGuiUsingDataFromPassedCard()");
        if (cardIdSimpleAnswer > 0) { //Mode simple answer
            CardTypeAnswer cardTypeAnswer = databaseHelper.getCardTypeAnswerById(cardIdSimpleAnswer);
            editTextQuestion.setText(cardTypeAnswer.getQuestion());
            //Set picture id and load the image
            if ((cardTypeAnswer.getImageId() != null) && (cardTypeAnswer.getImageId() > 0)) {
                questionPictureSimpleAnswerFragment.loadPicture(cardTypeAnswer.getImageId());
            }

            //Set the answer picture ID and load the image
            if (cardTypeAnswer.getImageReference() != null) { //We use imageReference for answer pictures
                Integer answerPictureId = StringUtils.parseInteger(cardTypeAnswer.getImageReference());
                if ((answerPictureId != null) && (answerPictureId > 0)) {
                    answerSimpleAnswerFragment.setPicture(answerPictureId);
                }
            }

            answerSimpleAnswerFragment.setAnswer(cardTypeAnswer.getAnswer());
        }
        else
        if (cardIdMc > 0) { //Mode MC
            // An MC card supplies its question through getMcText, and the answer fragment loads
            // its options from the whole card.
            TableCardTypeMc card = databaseHelper.getCardTypeMcById(cardIdMc);
            editTextQuestion.setText(card.getMcText());
            if ((card.getImageId() != null) && (card.getImageId() > 0)) {
                questionPictureMcFragment.loadPicture(card.getImageId());
            }
            if (card.getImageReference() != null) {
                Integer answerPictureId = StringUtils.parseInteger(card.getImageReference());
                if ((answerPictureId != null) && (answerPictureId > 0)) {
                    answerMcFragment.setPicture(answerPictureId);
                }
            }
            answerMcFragment.loadCard(card);
        }
    }

    private boolean hasMcQuestionPicture() {
        return questionPictureMcFragment.hasImage();
    }

    private boolean hasSimpleQuestionPicture() {
        return questionPictureSimpleAnswerFragment.hasImage();
    }

    /**
     * Clears the MC fields, removes both MC fragments and recreates the activity. Because cardIdMc
     * and saveModeMc are reset before recreate(), the state saved for the new instance is insert
     * mode with no card id and an empty MC question. The simple answer fields are left unchanged.
     */
    private void resetMcCard() {
        lastQuestionMc = "";
        editTextQuestion.setText("");
        saveModeMc = SaveMode.SAVE_MODE_INSERT_NEW;
        cardIdMc = -1;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(questionPictureMcFragment);
        fragmentTransaction.remove(answerMcFragment);
        fragmentTransaction.commit();
        questionPictureMcFragment = null;
        answerMcFragment = null;
        recreate();
    }

    /**
     * Does the same as resetMcCard for the simple answer mode's fields and fragments.
     */
    private void resetSimpleAnswerCard() {
        lastQuestionSimpleAnswer = "";
        editTextQuestion.setText("");
        saveModeSimpleAnswer = SaveMode.SAVE_MODE_INSERT_NEW;
        cardIdSimpleAnswer = -1;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(questionPictureSimpleAnswerFragment);
        fragmentTransaction.remove(answerSimpleAnswerFragment);
        fragmentTransaction.commit();
        questionPictureSimpleAnswerFragment = null;
        answerSimpleAnswerFragment = null;
        recreate();
    }

    /**
     * Saves or updates the card type MC. This method assumes that it is allowed to make use of both the question
     * and picture question fields. Also it assumes that card mode is MC.

     * @return True if save was successful, false otherwise.
     */
    private boolean saveMcCard() {
        // The question is trimmed, so text made only of whitespace counts as empty and then needs
        // a question picture to pass the check below.
        final String question = editTextQuestion.getText().toString().trim();
        if (question.isEmpty() && !questionPictureMcFragment.hasImage()) { //Note both cannot be empty
            final String message = resources.getString(R.string.either_question_or_question_picture_must_be_set);
            final DialogFragment messageDialog = new MessageDialog(
                    resources.getString(R.string.information),
                    message,
                    new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String identifier, MessageDialog.OkButton result) { }
                    });
            messageDialog.show(getSupportFragmentManager(), "");
            return false;
        }

        if ((saveModeMc == SaveMode.SAVE_MODE_INSERT_NEW) && (!question.isEmpty())) { //Note we should only check for same question text if user actually used it
            //Check if card with this question already exists inside this deck
            if (databaseHelper.hasCardWithTextInDeck(question, deckId)) {
                final String message = resources.getString(R.string.a_card_with_this_question_already_exists_inside_this_deck);
                final DialogFragment messageDialog = new MessageDialog(
                        resources.getString(R.string.information),
                        message,
                        new MessageDialog.OkListener() {
                            @Override
                            public void onResult(String identifier, MessageDialog.OkButton result) { }
                        });
                messageDialog.show(getSupportFragmentManager(), "");
                return false;
            }
        }

        //Validate the answers
        if (!answerMcFragment.validateSelections()) {
            return false;
        }

        // Holds the new row id after an insert, or the number of affected rows after an update.
        // Only a negative value is reported as failure at the end.
        int rowsAffectedOrId = -1; //Used both for ID and number of affected rows
        long questionPictureId;
        long answerPictureId;
        // The question picture falls into one of three cases. If it was replaced, the initial
        // image is deleted when its id is above 0 and the new one is saved. If it is unchanged and
        // the initial id is above 0, that id is kept. Otherwise the result is -1. For example, an
        // initial id of 12 replaced by a new picture deletes image 12 and uses the id returned by
        // saveIfChanged.
        if (questionPictureMcFragment.hasUserChangedImage()) {
            if (questionPictureMcFragment.getInitialImageId() > 0) { //Delete old image
                databaseHelper.deleteImage(questionPictureMcFragment.getInitialImageId());
            }
            questionPictureId = questionPictureMcFragment.saveIfChanged();
        }
        else
        if (!questionPictureMcFragment.hasUserChangedImage() && (questionPictureMcFragment.getInitialImageId() > 0)) {
            //Keep the old existing image
            questionPictureId = questionPictureMcFragment.getInitialImageId();
        }
        else {
            //No previous image and user has not added one
            questionPictureId = -1;
        }

        // The answer picture uses the same three cases, with getPictureId as the previous id and
        // savePicture writing the new image.
        if (answerMcFragment.hasUserChangedPicture()) {
            if (answerMcFragment.getPictureId() > 0) { //Delete old image
                databaseHelper.deleteImage(answerMcFragment.getPictureId());
            }
            answerPictureId = answerMcFragment.savePicture();
        }
        else
        if (!answerMcFragment.hasUserChangedPicture() && (answerMcFragment.getPictureId() > 0)) {
            //Keep the old existing image
            answerPictureId = answerMcFragment.getPictureId();
        }
        else {
            answerPictureId = -1;
        }

        // An insert passes a null position and the current cardIdMc, which is -1 for a new card,
        // and the fragment builds the card from its selections.
        if (saveModeMc == SaveMode.SAVE_MODE_INSERT_NEW) {
            TableCardTypeMc card = answerMcFragment.createCard(null, "insert", cardIdMc, deckId, question);
            // An id of 0 or less is stored as null, so the card then has no question picture link.
            if (questionPictureId > 0) { //Set it
                card.setImageId((int) questionPictureId);
            }
            else {  //Make sure it is null
                card.setImageId(null);
            }
            if (answerPictureId > 0) { //Set it
                // The answer picture id is stored as text, so 15 becomes "15", and
                // initViewsFromPassedCard parses it back when the card is edited.
                card.setImageReference(String.valueOf(answerPictureId));
            }
            else {  //Make sure it is null
                card.setImageReference(null);
            }
            rowsAffectedOrId = (int) databaseHelper.insertCardTypeMc(card);
            Analytics.trackScreen(this, "ID from DB INSERT: " + rowsAffectedOrId);

        }
        else if (saveModeMc == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
            // An update reads the stored card first so that its position is kept in the rebuilt
            // card.
            CardRecord oldCard = databaseHelper.getCardTypeMcById(cardIdMc);
            TableCardTypeMc card = answerMcFragment.createCard(oldCard.getPosition(), "update", cardIdMc, deckId, question);
            if (questionPictureId > 0) { //Set it
                card.setImageId((int) questionPictureId);
            }
            else {  //Make sure it is null
                card.setImageId(null);
            }
            if (answerPictureId > 0) { //Set it
                card.setImageReference(String.valueOf(answerPictureId));
            }
            else {  //Make sure it is null
                card.setImageReference(null);
            }
            rowsAffectedOrId = databaseHelper.updateCardTypeMc(cardIdMc, card,true);
            Analytics.trackScreen(this, "Number of rows affected from DB UPDATE: " + rowsAffectedOrId);
        }

        //Reset deck statistic (done for both, insert and update)
        databaseHelper.updateField("deck_type_answer_and_mc", "learned_count", deckId, 0, true);
        // Both deck statistic fields are reset before the result check, so they are cleared
        // whether or not the write returns a negative value.
        databaseHelper.updateField("deck_type_answer_and_mc", "date_last_learned_millis", deckId, null, true);

        //Operation succeeded ?
        if (rowsAffectedOrId < 0) {
            ToastUtils.showShortErrorToast(this);
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Saves or updates the card type answer. This method assumes that it is allowed to make use of both the question
     * and picture question fields. Also it assumes that card mode is simple answer.

     * @return True if save was successful, false otherwise.
     */
    private boolean saveSimpleAnswerCard() {
        final String question = editTextQuestion.getText().toString().trim();
        final String answer = answerSimpleAnswerFragment.getAnswer();

        //Validate:
        if (question.isEmpty() && !questionPictureSimpleAnswerFragment.hasImage()) { //Note both cannot be empty
            final String message = resources.getString(R.string.either_question_or_question_picture_must_be_set);
            new MessageDialog(
                    resources.getString(R.string.information),
                    message,
                    new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String identifier, MessageDialog.OkButton result) { }
                    }
            )
            .show(getSupportFragmentManager(), "");
            return false;
        }
        // The answer is not trimmed here, unlike the question. Whether whitespace counts as empty
        // depends on getAnswer.
        if (answer.isEmpty() && !answerSimpleAnswerFragment.hasPicture()) { //Note both cannot be empty
            final String message = resources.getString(R.string.either_answer_or_answer_picture_must_be_set);
            new MessageDialog(
                    resources.getString(R.string.information),
                    message,
                    new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String identifier, MessageDialog.OkButton result) { }
                    }
            )
            .show(getSupportFragmentManager(), "");
            return false;
        }
        if ((saveModeSimpleAnswer == SaveMode.SAVE_MODE_INSERT_NEW) && (!question.isEmpty())) { //Note we should only check for same question text if user actually used it
            //Check if card with this question already exists inside this deck
            if (databaseHelper.hasCardWithTextInDeck(question, deckId)) {
                new MessageDialog(
                        resources.getString(R.string.information),
                        resources.getString(R.string.a_card_with_this_question_already_exists_inside_this_deck),
                        new MessageDialog.OkListener() {
                            @Override
                            public void onResult(String identifier, MessageDialog.OkButton result) { }
                        }
                )
                .show(getSupportFragmentManager(), "");
                return false;
            }
        }

        // Uses the same row-id or row-count convention as saveMcCard.
        int rowsAffectedOrId = -1; //Used both for ID and number of affected rows
        long questionPictureId;
        long answerPictureId;
        // Handles the same three picture cases as saveMcCard, and the debug logs record which
        // image id is deleted or kept.
        if (questionPictureSimpleAnswerFragment.hasUserChangedImage()) {
            if (questionPictureSimpleAnswerFragment.getInitialImageId() > 0) { //Delete old image
                Logger.logDebug("Deleting old question image with id == " + questionPictureSimpleAnswerFragment.getInitialImageId());
                databaseHelper.deleteImage(questionPictureSimpleAnswerFragment.getInitialImageId());
            }
            questionPictureId = questionPictureSimpleAnswerFragment.saveIfChanged();
        }
        else
        if (!questionPictureSimpleAnswerFragment.hasUserChangedImage() && (questionPictureSimpleAnswerFragment.getInitialImageId() > 0)) {
            //Keep the old existing image
            Logger.logDebug("Keeping old existing question image with id == " + questionPictureSimpleAnswerFragment.getInitialImageId());
            questionPictureId = questionPictureSimpleAnswerFragment.getInitialImageId();
        }
        else {
            //No previous image and user has not added one
            questionPictureId = -1;
        }

        if (answerSimpleAnswerFragment.hasUserChangedPicture()) {
            if (answerSimpleAnswerFragment.getPictureId() > 0) { //Delete old image
                Logger.logDebug("Deleting old answer image with id == " + answerSimpleAnswerFragment.getPictureId());
                databaseHelper.deleteImage(answerSimpleAnswerFragment.getPictureId());
            }
            answerPictureId = answerSimpleAnswerFragment.savePicture();
        }
        else
        if (!answerSimpleAnswerFragment.hasUserChangedPicture() && (answerSimpleAnswerFragment.getPictureId() > 0)) {
            //Keep the old existing image
            Logger.logDebug("Keeping old existing answer image with id == " + answerSimpleAnswerFragment.getPictureId());
            answerPictureId = answerSimpleAnswerFragment.getPictureId();
        }
        else {
            answerPictureId = -1;
        }

        if (saveModeSimpleAnswer == SaveMode.SAVE_MODE_INSERT_NEW) {
            // A new card is positioned after the deck's highest position. For example, with
            // positions 1 to 7 in the deck the new card gets position 8.
            int position = databaseHelper.getMaxPositionInDeck(deckId) + 1;
            CardTypeAnswer card = new CardTypeAnswer(null, deckId, question, answer, null, position, 0, 0, null);
            if (questionPictureId > 0) { //Set it
                card.setImageId((int) questionPictureId);
            }
            else {  //Make sure it is null
                card.setImageId(null);
            }
            if (answerPictureId > 0) { //Set it
                card.setImageReference(String.valueOf(answerPictureId));
            }
            else {  //Make sure it is null
                card.setImageReference(null);
            }
            // The returned row id is narrowed to int, and the check at the end looks only for a
            // negative value.
            rowsAffectedOrId = (int) databaseHelper.insertCardTypeAnswer(card);
            Analytics.trackScreen(this, "ID from DB INSERT: " + rowsAffectedOrId);
        }
        else
        if (saveModeSimpleAnswer == SaveMode.SAVE_MODE_UPDATE_EXISTING) {
            // The update starts from the stored card, so any field not set below keeps its stored
            // value.
            CardTypeAnswer card = databaseHelper.getCardTypeAnswerById(cardIdSimpleAnswer);
            //Modify only the question and answer from the new card object. We should not change neither deck id or position
            card.setQuestion(question);
            card.setAnswer(answer);
            if (questionPictureId > 0) { //Set it
                card.setImageId((int) questionPictureId);
            }
            else { //Make sure it is null
                card.setImageId(null);
            }
            if (answerPictureId > 0) { //Set it
                card.setImageReference(String.valueOf(answerPictureId));
            }
            else { //Make sure it is null
                card.setImageReference(null);
            }
            rowsAffectedOrId = databaseHelper.updateCardTypeAnswer(cardIdSimpleAnswer, card,true);
            Analytics.trackScreen(this, "Number of rows affected from DB UPDATE: " + rowsAffectedOrId);
        }

        //Reset deck statistic (done for both, insert and update)
        databaseHelper.updateField("deck_type_answer_and_mc", "learned_count", deckId, 0, true);
        // As in saveMcCard, the statistic reset runs before the success check.
        databaseHelper.updateField("deck_type_answer_and_mc", "date_last_learned_millis", deckId, null, true);

        //Operation succeeded ?
        if (rowsAffectedOrId < 0) {
            ToastUtils.showShortErrorToast(this);
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Handles action back or cancel.
     * It sets result code and returns then finishes the activity.
     * Result code is RESULT_OK unless an existing card is being edited.
     */
    private void onBackOrCancel() {
        // hideSwitchModeMenuItem also serves as the editing flag here, because
        // readPassedIntentExtras sets it only for a passed card id above 0. When not editing,
        // RESULT_OK with "insert" is returned because inserts keep the screen open, so cards may
        // have been added during this session.
        int resultCode;
        Intent resultIntent;

        if (hideSwitchModeMenuItem) {     //Do not pass any data. Nothing was changed anyway because we are editing
            resultIntent = new Intent();
            resultCode = RESULT_CANCELED; //Nothing changed we can canceled because editing
        }
        else {   //Do pass data and return RESULT_OK even if nothing was changed (card insert)
            resultIntent = new Intent();
            resultIntent.putExtra("KEY_EXTRA_USED_SAVE_MODE", "insert"); //Back or cancel means if any card was added it was done using insert save mode
            resultIntent.putExtra("KEY_EXTRA_ITEM_POSITION_IN_LIST_VIEW", itemPositionInListView);
            resultCode = RESULT_OK;
        }
        setResult(resultCode, resultIntent);
        finish();
    }
    //endregion

    //region Activity lifecycle methods
    @Override
    public void onBackPressed() {
        // onBackOrCancel sets the result and calls finish() before the super call runs.
        Logger.logDebug("onBackPressed()");
        onBackOrCancel();
        super.onBackPressed();
    }

    /**
     * Order matters here: resources and strings come first, then the database helper, then state
     * from the intent or the bundle, then the views, and last the mode switch, which needs the
     * fragments, cardMode and resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("Calling onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card_type_answer_or_mc);

        resources = getResources();

        //Action bar titles:
        actionBarTitleSimpleAnswer = resources.getString(R.string.mode_simple_answer);
        actionBarTitleMc = resources.getString(R.string.mode_multiple_choice);

        creatingSubtitle = resources.getString(R.string.creating_flashcard);
        editingSubtitle = resources.getString(R.string.editing_flashcard);

        //Strings
        cardCreatedMessage = resources.getString(R.string.the_flashcard_has_been_created);
        cardUpdatedMessage = resources.getString(R.string.the_flashcard_has_been_updated);

        //Library utilities:
        new PermissionRequester();

        // Created once per instance. readPassedIntentExtras, initViewsFromPassedCard and both save
        // methods use it.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }

        // On a fresh start, the layout fragments are looked up by id and all state comes from the
        // intent.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            questionPictureSimpleAnswerFragment = (FragmentCardPictureSelection) fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentCardQuestionPictureForModeSimpleAnswer);
            questionPictureMcFragment = (FragmentCardPictureSelection) fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentCardQuestionPictureForModeMc);
            answerSimpleAnswerFragment = (FragmentEditAnswerTypeSimpleAnswer) fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentEditAnswerTypeSimpleAnswer);
            answerMcFragment = (FragmentEditAnswerTypeMc) fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentEditAnswerTypeMc);

            //No instance state so goes dependent on passed data
            readPassedIntentExtras();
        }
        else {
            //Limitation is the card itself, not the activity
            hideSwitchModeMenuItem = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_DO_HIDE_MENU_ITEM_SWITCH_CARD_MODE);
            // Enum values are restored by ordinal, matching how onSaveInstanceState writes them.
            cardMode = CardMode.values()[savedInstanceState.getInt(KEY_SAVE_INSTANCE_CARD_MODE_CURRENT)];
            saveModeSimpleAnswer = SaveMode.values()[savedInstanceState.getInt(KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_SIMPLE_ANSWER)];
            saveModeMc = SaveMode.values()[savedInstanceState.getInt(KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_MC)];
            lastQuestionSimpleAnswer = savedInstanceState.getString(KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_SIMPLE_ANSWER);
            lastQuestionMc = savedInstanceState.getString(KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_MC);
            deckId = savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_DECK_ID_FOR_BOTH_CARD_MODES);
            deckName = savedInstanceState.getString(KEY_SAVE_INSTANCE_DECK_NAME_FOR_BOTH_CARD_MODES);
            cardIdSimpleAnswer = savedInstanceState.getInt(KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_SIMPLE_ANSWER);
            cardIdMc = savedInstanceState.getInt(KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_MC);
            itemPositionInListView = savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW_FROM_ACTIVITY_CARDS_OVERVIEW);

            // Fragments restored by the fragment manager keep their own input, so they are reused.
            // A fresh instance is the fallback when none is found, and an analytics event records
            // that case.
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment oldFragmentCardQuestionPictureSelectionForModeSimpleAnswer = fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentCardQuestionPictureForModeSimpleAnswer);
            if (oldFragmentCardQuestionPictureSelectionForModeSimpleAnswer == null) {
                Logger.logDebug("FragmentManager DID NOT FIND oldFragmentCardQuestionPictureSelectionForModeSimpleAnswer. Creating new :-(");
                questionPictureSimpleAnswerFragment = new FragmentCardPictureSelection();
                Analytics.trackEvent(this, "Cannot reuse Fragment. This should never happen");
            }
            else {
                Logger.logDebug("FragmentManager FOUND oldFragmentCardQuestionPictureSelectionForModeSimpleAnswer, reusing it :-)");
                questionPictureSimpleAnswerFragment = (FragmentCardPictureSelection) oldFragmentCardQuestionPictureSelectionForModeSimpleAnswer;
            }

            Fragment oldFragmentCardQuestionPictureSelectionForModeMc = fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentCardQuestionPictureForModeMc);
            if (oldFragmentCardQuestionPictureSelectionForModeMc == null) {
                Logger.logDebug("FragmentManager DID NOT FIND oldFragmentCardQuestionPictureSelectionForModeMc. Creating new :-(");
                questionPictureMcFragment = new FragmentCardPictureSelection();
                Analytics.trackEvent(this, "Cannot reuse Fragment. This should never happen");
            }
            else {
                Logger.logDebug("FragmentManager FOUND oldFragmentCardQuestionPictureSelectionForModeMc, reusing it :-)");
                questionPictureMcFragment = (FragmentCardPictureSelection) oldFragmentCardQuestionPictureSelectionForModeMc;
            }

            Fragment oldFragmentEditAnswerTypeSimpleAnswer = fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentEditAnswerTypeSimpleAnswer);
            if (oldFragmentEditAnswerTypeSimpleAnswer == null) {
                Logger.logDebug("FragmentManager DID NOT FIND oldFragmentEditAnswerTypeSimpleAnswer. Creating new :-(");
                answerSimpleAnswerFragment = new FragmentEditAnswerTypeSimpleAnswer();
                Analytics.trackEvent(this, "Cannot reuse Fragment. This should never happen");
            }
            else {
                Logger.logDebug("FragmentManager FOUND oldFragmentEditAnswerTypeSimpleAnswer, reusing it :-)");
                answerSimpleAnswerFragment = (FragmentEditAnswerTypeSimpleAnswer) oldFragmentEditAnswerTypeSimpleAnswer;
            }

            Fragment oldFragmentEditAnswerTypeMc = fragmentManager.findFragmentById(R.id.activityEditCardTypeAnswerOrMcFragmentEditAnswerTypeMc);
            if (oldFragmentEditAnswerTypeMc == null) {
                Logger.logDebug("FragmentManager DID NOT FIND oldFragmentEditAnswerTypeMc. Creating new :-(");
                answerMcFragment = new FragmentEditAnswerTypeMc();
                Analytics.trackEvent(this, "Cannot reuse Fragment. This should never happen");
            }
            else {
                Logger.logDebug("FragmentManager FOUND oldFragmentEditAnswerTypeMc, reusing it :-)");
                answerMcFragment = (FragmentEditAnswerTypeMc) oldFragmentEditAnswerTypeMc;
            }
        }

        scrollViewRoot = (ScrollView) findViewById(R.id.activityEditCardTypeAnswerOrMcScrollViewRoot);
        editTextQuestion = (EditText) findViewById(R.id.activityEditCardTypeAnswerOrMcEditTextQuestion);
        editTextQuestion.setFocusableInTouchMode(true); //Allows it to get focus

        // The question text of the current mode comes from the stored field. On a fresh start it
        // is still empty here, and initViewsFromPassedCard may fill it just below.
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            editTextQuestion.setText(lastQuestionSimpleAnswer);
        }
        else
        if (cardMode == CardMode.CARD_MODE_MC) {
            editTextQuestion.setText(lastQuestionMc);
        }

        imageViewQuestionPicture = (ImageView) findViewById(R.id.activityEditCardTypeAnswerOrMcImageViewOpenOrShootPictureForQuestion);
        imageViewQuestionPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuestionPictureClicked();
            }
        });

        //Fill data if editing
        if (savedInstanceState == null) {
            if ((cardIdSimpleAnswer > 0) || (cardIdMc > 0)) { //Save instance null required because fragment values
                initViewsFromPassedCard();
            }
        }

        // Marks that no pause has happened yet, so the first onResume sets focus.
        paused = false;

        // Runs on both fresh and restored starts to set fragment visibility, the title and the
        // picture fragments for the current mode.
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            switchToSimpleAnswerMode();
        }
        else
        if (cardMode == CardMode.CARD_MODE_MC) {
            switchToMcMode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_edit_card_type_answer_or_mc, menu);
        // When an existing card is being edited, the switch item is hidden and disabled so that
        // the card type cannot change.
        if (hideSwitchModeMenuItem) {
            MenuItem menuItemSwitchCardMode = menu.findItem(R.id.activity_edit_card_type_answer_or_mc_action_switch_card_mode);
            menuItemSwitchCardMode.setVisible(false);
            menuItemSwitchCardMode.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.activity_edit_card_type_answer_or_mc_action_switch_card_mode) {
            Analytics.trackScreen(this, "Switch card mode clicked");
            onSwitchCardModeClicked();
            return true;
        }

        // Accept may finish the activity after an update or recreate it after an insert.
        if (id == R.id.activity_edit_card_type_answer_or_mc_action_accept) {
            onAcceptClicked();
            return true;
        }

        // The action bar back item takes the same result path as the system back key, without
        // calling super.onBackPressed().
        if (id == R.id.activity_edit_card_type_answer_or_mc_action_back) {
            onBackOrCancel();
            return true;
        }

        if (id == R.id.activity_edit_card_type_answer_or_mc_action_help) {
            // The hint string array is copied into a list, which is the form ScrollMessageDialog
            // takes.
            final String[] hints = resources.getStringArray(R.array.activity_edit_card_type_answer_or_mc_string_array_hints);
            ArrayList<String> hintEntries = new ArrayList<String>();
            Collections.addAll(hintEntries, hints);
            final DialogFragment messageDialog = new ScrollMessageDialog(
                    resources.getString(R.string.help),
                    hintEntries,
                    new ScrollMessageDialog.ScrollListener() {
                        @Override
                        public void onResult(String identifier, ScrollMessageDialog.ScrollButton result) { }
                    });
            messageDialog.show(getSupportFragmentManager(), "");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.logDebug("Calling onPause");
        super.onPause();
        // Prevents later onResume calls from moving focus.
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only to the question picture fragment of the current
        // mode.
        if (cardMode == CardMode.CARD_MODE_SIMPLE_ANSWER) {
            questionPictureSimpleAnswerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else
        if (cardMode == CardMode.CARD_MODE_MC) {
            questionPictureMcFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        Logger.logDebug("Calling onResume");
        super.onResume();
        // Picture fragment visibility is recomputed on every resume, not only on mode switches.
        refreshCardPictureFragments();

        //Set the focus only if the activity has not been paused before
        if (!paused) {
            focusQuestionField();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Enums are stored as ordinals and read back with values() in onCreate. The question texts
        // saved here are the lastQuestion fields, which change only on mode switches and resets.
        outState.putInt(KEY_SAVE_INSTANCE_CARD_MODE_CURRENT, cardMode.ordinal());
        outState.putInt(KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_SIMPLE_ANSWER, saveModeSimpleAnswer.ordinal());
        outState.putInt(KEY_SAVE_INSTANCE_SAVE_MODE_FOR_CARD_MODE_MC, saveModeMc.ordinal());
        outState.putString(KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_SIMPLE_ANSWER, lastQuestionSimpleAnswer);
        outState.putString(KEY_SAVE_INSTANCE_LAST_QUESTION_TEXT_IN_CARD_MODE_MC, lastQuestionMc);
        outState.putInt(KEY_SAVE_INSTANCE_PASSED_DECK_ID_FOR_BOTH_CARD_MODES, deckId);
        outState.putString(KEY_SAVE_INSTANCE_DECK_NAME_FOR_BOTH_CARD_MODES, deckName);
        outState.putInt(KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_SIMPLE_ANSWER, cardIdSimpleAnswer);
        outState.putInt(KEY_SAVE_INSTANCE_CARD_ID_FOR_CARD_MODE_MC, cardIdMc);
        outState.putInt(KEY_SAVE_INSTANCE_PASSED_ITEM_POSITION_IN_LIST_VIEW_FROM_ACTIVITY_CARDS_OVERVIEW, itemPositionInListView);
        outState.putBoolean(KEY_SAVE_INSTANCE_DO_HIDE_MENU_ITEM_SWITCH_CARD_MODE, hideSwitchModeMenuItem);
    }

    @Override
    protected void onStart() {
        Logger.logDebug("Calling onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.logDebug("Calling onStop");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Styles are applied on the first window focus event only. The flag is set after
            // applyStyles, so a failure leaves it false and the next focus event tries again. The
            // super call sits in finally so that it always runs.
            if (!windowFocusHandled) { //We make sure we execute this only once!
                themeApplier = new ThemeApplier(this);
                themeApplier.applyStyles(scrollViewRoot, true);
                windowFocusHandled = true;
            }
        }
        catch (Exception e) { //Avoid crash here
            Logger.logError(e);
        }
        finally {
            super.onWindowFocusChanged(hasFocus);
        }
    }
    //endregion
}
