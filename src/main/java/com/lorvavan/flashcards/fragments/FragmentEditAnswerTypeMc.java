/*
 * Edits the answer side of a multiple-choice card: a list of up to ten text selections, each
 * flagged correct or not, plus an optional picture handled by a child picker fragment. Text typed
 * into the edit field either becomes a new selection, or replaces the text of the row chosen
 * through its edit icon while keeping that row's flag. The selections list backs an ArrayAdapter,
 * so adds, inserts and removals go through the adapter and are followed by notifyDataSetChanged,
 * and by a list height recalculation where the row count changes. loadCard turns a stored card's
 * ten choice slots into rows, and createCard writes the rows back into those slots in list order.
 * The rows, the pending field text and the editing index are kept across recreation through the
 * saved instance state, and onCreateView must run before the public methods, since they use the
 * adapter, views and picker it sets up.
 */
package com.lorvavan.flashcards.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.util.Analytics;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.lorvavan.flashcards.ThemeApplier;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentEditAnswerTypeMc extends Fragment {

    private ThemeApplier themeApplier;
    private ListView selectionList;
    private ArrayAdapter<McSelection> adapter;
    /**
     * Backing list of the current adapter, so changes made through the adapter show up here;
     * getView reads its rows from this same list, and loadCard or a restore replaces it with a new
     * list.
     */
    private ArrayList<McSelection> selections = null;
    private Button acceptButton;
    private EditText selectionTextEdit;
    private ImageView pictureButton;
    /**
     * Created once in onCreateView and kept if the view is recreated; createCard only uses it to
     * find the deck's highest card position.
     */
    private DatabaseHelper database;
    /**
     * Child fragment found by id in the inflated layout; all picture methods of this class
     * delegate to it.
     */
    private FragmentCardPictureSelection pictureSelection;
    private Resources resources;
    /**
     * A value of -1 means the accept button adds a new selection; any other value is the adapter
     * position whose text is being replaced. It is set by a row's edit icon, shifted by deletions
     * and saved across recreation.
     */
    private int editingIndex = -1;

    /**
     * One answer option. Its text cannot change once created, so an edit builds a new instance,
     * while the correct flag is changed in place by the row's checkbox.
     */
    private class McSelection {

        private String text;
        private boolean correct;

        public McSelection(String text, boolean correct) {
            this.text = text;
            this.correct = correct;
        }

        public String getText() {
            return text;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public boolean isCorrect() {
            return correct;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached before createAdapter runs, because the adapter reads its row colours from it when
        // it is built.
        resources = getResources();
        if (database == null) {
            database = new DatabaseHelper(getActivity());
        }
        View view = inflater.inflate(R.layout.fragment_edit_answer_type_mc, container, false);
        themeApplier = new ThemeApplier(getActivity());
        selectionTextEdit = (EditText) view.findViewById(R.id.fragmentEditAnswerTypeMcEditTextSelectionTextEdit);
        selectionTextEdit.setFocusableInTouchMode(true);
        pictureButton = (ImageView) view.findViewById(R.id.fragmentEditAnswerTypeMcImageViewOpenOrShootPictureForAnswer);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        // The picker is a child fragment declared in the layout, so it can only be looked up
        // through the child fragment manager after inflation.
        pictureSelection = (FragmentCardPictureSelection) getChildFragmentManager().findFragmentById(R.id.fragmentEditAnswerTypeMcFragmentCardAnswerPicture);
        acceptButton = (Button) view.findViewById(R.id.fragmentEditAnswerTypeMcButtonAcceptSelectionTextChange);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackScreen(getActivity(), "buttonAcceptSelectionTextChange");
                // Input is trimmed, and blank or whitespace-only input is ignored, leaving the
                // field untouched.
                String selection = selectionTextEdit.getText().toString().trim();
                if (selection.isEmpty()) {
                    return;
                }
                if (editingIndex == -1) {
                    // At ten rows a new selection is refused, matching the ten choice slots
                    // createCard can fill; the field is cleared and a dialog explains the limit.
                    if (selectionList.getCount() >= 10) {
                        showMaxSelectionsMessage();
                        selectionTextEdit.setText("");
                        return;
                    }
                    McSelection selectionItem = new McSelection(selection, false); // default is incorrect answer
                    addSelection(selectionItem);
                } else {
                    if (editingIndex < 0) {
                        return;
                    }
                    // The replacement keeps the old correct flag. For example, editing row 2 of 4
                    // removes it, leaving 3 rows, then inserts the new item at index 2, so the
                    // count and order end as before. The removal goes through removeSelection
                    // rather than removeSelectionSafely, so editingIndex is not adjusted before it
                    // is reset below.
                    McSelection selectionItem = adapter.getItem(editingIndex); // get the old one
                    McSelection selectionItemNew = new McSelection(selection, selectionItem.isCorrect());
                    removeSelection(selectionItem);
                    insertSelection(selectionItemNew, editingIndex);
                    editingIndex = -1;
                }
                // The field is cleared after both an add and an edit, so the next entry starts
                // blank.
                selectionTextEdit.setText("");
            }
        });
        selectionList = (ListView) view.findViewById(R.id.fragmentEditAnswerTypeMcListViewSelections);

        // A first creation starts empty. After recreation, the rows, the pending field text and
        // the editing index are read back under the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            selections = new ArrayList<FragmentEditAnswerTypeMc.McSelection>();
        } else {
            selections = restoreSelections(savedInstanceState);
            selectionTextEdit.setText(savedInstanceState.getString("KEY_SAVE_INSTANCE_SELECTION_TEXT_EDIT"));
            editingIndex = savedInstanceState.getInt("KEY_SAVE_INSTANCE_ITEM_INDEX_OF_CURRENT_EDITING_SELECTION");
        }

        adapter = createAdapter(selections);
        selectionList.setAdapter(adapter);
        selectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps are only tracked; editing and deleting go through the row's own icons.
                Analytics.trackScreen(getActivity(), "onItemClick, position == " + position);
            }
        });
        ScreenUtils.setListViewHeight(selectionList);
        return view;
    }

    /**
     * getView inflates the row layout only when no recycled view is supplied. On every call it
     * rebinds the background, checkbox, text and the edit and delete icons for the given position.
     */
    private ArrayAdapter<McSelection> createAdapter(List<McSelection> selections) {
        return new ArrayAdapter<McSelection>(getActivity(), R.layout.list_item_activity_edit_card_type_mc, R.id.listItemActivityEditCardTypeMcTextViewSelectionText, selections) {

            // Holds the row being bound; it is only meaningful during a getView call.
            private McSelection selection;
            private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both colours are read once, when the adapter is built, not on each bind.
            private int evenColor = FragmentEditAnswerTypeMc.this.resources.getColor(R.color.color_listview_item_background_even);
            private int oddColor = FragmentEditAnswerTypeMc.this.resources.getColor(R.color.color_listview_item_background_odd);

            // Styling is queued on the view and run after getView returns, not during it, and it
            // is skipped if no ThemeApplier exists by then.
            private void applyStylesLater(final View view) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (themeApplier != null) {
                            themeApplier.applyStyles(view, false);
                        }
                    }
                });
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                selection = selections.get(position);
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_activity_edit_card_type_mc, parent, false);
                    // Only freshly inflated rows are styled; recycled rows keep the styling they
                    // already received.
                    applyStylesLater(view);
                }
                // Backgrounds alternate by position: rows 0, 2 and 4 get the even colour, and rows
                // 1 and 3 the odd one. The colour is set on every bind because a recycled row may
                // come from a position of the other parity.
                view.setBackgroundColor(position % 2 == 0 ? evenColor : oddColor);
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.listItemActivityEditCardTypeMcCheckBoxIsSelectionCorrect);
                // The listener is replaced before setChecked below. If that call changes the box
                // on a recycled row, it then writes this position's own flag back to this
                // position's item, instead of firing the listener left from the row's previous
                // position.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ArrayAdapter<McSelection> adapter = FragmentEditAnswerTypeMc.this.adapter;
                        if (isChecked) {
                            adapter.getItem(position).setCorrect(true);
                        } else {
                            adapter.getItem(position).setCorrect(false);
                        }
                    }
                });
                checkbox.setChecked(selection.isCorrect() ? true : false);
                TextView textViewSelection = (TextView) view.findViewById(R.id.listItemActivityEditCardTypeMcTextViewSelectionText);
                if (selection.getText() != null) {
                    textViewSelection.setText(selection.getText());
                }

                ImageView imageViewEdit = (ImageView) view.findViewById(R.id.listItemActivityEditCardTypeMcImageViewEdit);
                ImageView imageViewDelete = (ImageView) view.findViewById(R.id.listItemActivityEditCardTypeMcImageViewDelete);
                // Both listeners capture the position at bind time, and they act on whatever item
                // sits at that index when clicked.
                imageViewEdit.setOnClickListener(new EditClickListener(position));
                imageViewDelete.setOnClickListener(new DeleteClickListener(position));

                return view;
            }
        };
    }

    /**
     * Appends at the end and recalculates the list height, since the row count has grown.
     */
    private void addSelection(McSelection item) {
        adapter.add(item);
        adapter.notifyDataSetChanged();
        ScreenUtils.setListViewHeight(selectionList);
    }

    /**
     * The height is not recalculated here, because the only caller removes a row first, so the
     * count is unchanged.
     */
    private void insertSelection(McSelection item, int position) {
        adapter.insert(item, position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the ten stored slots in order. A slot is kept only when its text is non-blank and its
     * correct value is non-null; a value of 1 marks it correct and any other number incorrect.
     * Kept slots are packed without gaps: if slots 1, 3 and 4 are filled, they become rows 0, 1
     * and 2, which createCard later writes back as slots 1 to 3.
     */
    private ArrayList<McSelection> parseSelections(TableCardTypeMc table) {
        ArrayList<McSelection> selections = new ArrayList<McSelection>();

        // 1st selection
        if (table.getChoice1Text() != null && !table.getChoice1Text().trim().isEmpty()) {
            if (table.getChoice1IsCorrect() != null) {
                boolean selection1correct = table.getChoice1IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice1Text(), selection1correct));
            }
        }

        // 2nd ...
        if (table.getChoice2Text() != null && !table.getChoice2Text().trim().isEmpty()) {
            if (table.getChoice2IsCorrect() != null) {
                boolean selection2correct = table.getChoice2IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice2Text(), selection2correct));
            }
        }

        // 3rd ...
        if (table.getChoice3Text() != null && !table.getChoice3Text().trim().isEmpty()) {
            if (table.getChoice3IsCorrect() != null) {
                boolean selection3correct = table.getChoice3IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice3Text(), selection3correct));
            }
        }

        // 4th ...
        if (table.getChoice4Text() != null && !table.getChoice4Text().trim().isEmpty()) {
            if (table.getChoice4IsCorrect() != null) {
                boolean selection4correct = table.getChoice4IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice4Text(), selection4correct));
            }
        }

        // 5th ...
        if (table.getChoice5Text() != null && !table.getChoice5Text().trim().isEmpty()) {
            if (table.getChoice5IsCorrect() != null) {
                boolean selection5correct = table.getChoice5IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice5Text(), selection5correct));
            }
        }

        // 6th ...
        if (table.getChoice6Text() != null && !table.getChoice6Text().trim().isEmpty()) {
            if (table.getChoice6IsCorrect() != null) {
                boolean selection6correct = table.getChoice6IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice6Text(), selection6correct));
            }
        }

        // 7th ...
        if (table.getChoice7Text() != null && !table.getChoice7Text().trim().isEmpty()) {
            if (table.getChoice7IsCorrect() != null) {
                boolean selection7correct = table.getChoice7IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice7Text(), selection7correct));
            }
        }

        // 8th ...
        if (table.getChoice8Text() != null && !table.getChoice8Text().trim().isEmpty()) {
            if (table.getChoice8IsCorrect() != null) {
                boolean selection8correct = table.getChoice8IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice8Text(), selection8correct));
            }
        }

        // 9th ...
        if (table.getChoice9Text() != null && !table.getChoice9Text().trim().isEmpty()) {
            if (table.getChoice9IsCorrect() != null) {
                boolean selection9correct = table.getChoice9IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice9Text(), selection9correct));
            }
        }

        // 10th ...
        if (table.getChoice10Text() != null && !table.getChoice10Text().trim().isEmpty()) {
            if (table.getChoice10IsCorrect() != null) {
                boolean selection10correct = table.getChoice10IsCorrect().intValue() == 1;
                selections.add(new McSelection(table.getChoice10Text(), selection10correct));
            }
        }

        return selections;
    }

    /**
     * Any exception during removal is logged and reported as false, which makes the delete dialog
     * show an error toast; a completed removal returns true.
     */
    private boolean removeSelectionSafely(McSelection selection) {
        try {
            // An edit in progress follows its selection: it moves up with an earlier removal and
            // ends with its own.
            int position = adapter.getPosition(selection);
            removeSelection(selection);
            // For example, while row 3 is being edited, deleting row 1 moves the edited item to
            // index 2, so editingIndex becomes 2. Deleting row 3 itself cancels the edit, and
            // deleting a later row leaves it unchanged.
            if (position < editingIndex) editingIndex--; else if (position == editingIndex) editingIndex = -1;
            ScreenUtils.setListViewHeight(selectionList);
            return true;
        } catch (Exception ex) {
            Logger.logError(ex);
            return false;
        }
    }

    /**
     * McSelection does not override equals, so the adapter removes this exact instance, not
     * another row that has the same text.
     */
    private void removeSelection(McSelection selection) {
        adapter.remove(selection);
        adapter.notifyDataSetChanged();
    }

    /**
     * Texts and flags are parallel by index. The loop runs over the texts, so the spare flag
     * stored for an empty list is never read.
     */
    private ArrayList<McSelection> restoreSelections(Bundle savedInstanceState) {
        ArrayList<McSelection> selections = new ArrayList<McSelection>();
        ArrayList<String> texts = savedInstanceState.getStringArrayList("KEY_SAVE_INSTANCE_SELECTIONS_TEXTS_STRING_ARRAY_LIST");
        boolean[] correctFlags = savedInstanceState.getBooleanArray("KEY_SAVE_INSTANCE_SELECTIONS_ISCORRECT_BOOLEAN_ARRAY");
        for (int i = 0; i < texts.size(); i++) {
            McSelection selection = new McSelection(texts.get(i), correctFlags[i]);
            selections.add(selection);
        }
        return selections;
    }

    private void pickImage() {
        pictureSelection.pickImage();
    }

    /**
     * The visibility change goes through a child fragment transaction, which commit schedules
     * rather than applying at once.
     */
    private void hidePictureSelection() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(pictureSelection);
        transaction.commit();
    }

    private void showPictureSelection() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(pictureSelection);
        transaction.commit();
    }

    /**
     * The dialog only informs the user; its OK handler does nothing.
     */
    private void showMaxSelectionsMessage() {
        String message = resources.getString(R.string.a_multiple_choice_card_can_contain_a_maximum_of_10_selections);
        MessageDialog dialog = new MessageDialog(
            resources.getString(R.string.information),
            message,
            new MessageDialog.OkListener() {
                @Override
                public void onResult(String result, MessageDialog.OkButton button) {
                    return;
                }
            }
        );
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    private void updatePictureSelection() {
        if (hasPicture()) {
            showPictureSelection();
        } else {
            hidePictureSelection();
        }
    }

    /**
     * Each time the fragment becomes visible, the picture picker is shown if an image exists and
     * hidden otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePictureSelection();
    }

    /**
     * Replaces the rows with the card's parsed selections by building a new list and a new
     * adapter, rather than filling the existing ones.
     */
    public void loadCard(TableCardTypeMc table) {
        selections = parseSelections(table);
        adapter = createAdapter(selections);
        selectionList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ScreenUtils.setListViewHeight(selectionList);
    }

    public void setPicture(Integer pictureId) {
        pictureSelection.loadPicture(pictureId);
    }

    /**
     * Builds a card row from the current list: row i goes into slot i+1 with its flag as 1 or 0,
     * and slots past the row count get null text and a null flag. Row 0 is read without a count
     * check, so at least one selection must exist. A mode of "insert" leaves the card id null,
     * "update" uses cardId, and any other mode also leaves it null.
     */
    public TableCardTypeMc createCard(Integer position, String mode, int cardId, int deckId, String questionText) {
        int selectionCount = adapter.getCount();
        Integer cardTypeId = null;
        {
            if (mode.equalsIgnoreCase("insert")) {
                cardTypeId = null;
            } else if (mode.equalsIgnoreCase("update")) {
                cardTypeId = Integer.valueOf(cardId);
            }
        }
        Integer deckId_ = deckId;
        String question = questionText;
        String selection1Text_ = adapter.getItem(0).getText();
        Integer selection1Correct_ = adapter.getItem(0).isCorrect() ? 1 : 0;
        String selection2Text_ = null;
        Integer selection2Correct_ = null;
        {
            if (selectionCount >= 2) {
                selection2Text_ = adapter.getItem(1).getText();
                selection2Correct_ = adapter.getItem(1).isCorrect() ? 1 : 0;
            } else {
                selection2Text_ = null;
                selection2Correct_ = null;
            }
        }
        String selection3Text_ = null;
        Integer selection3Correct_ = null;
        {
            if (selectionCount >= 3) {
                selection3Text_ = adapter.getItem(2).getText();
                selection3Correct_ = adapter.getItem(2).isCorrect() ? 1 : 0;
            } else {
                selection3Text_ = null;
                selection3Correct_ = null;
            }
        }
        String selection4Text_ = null;
        Integer selection4Correct_ = null;
        {
            if (selectionCount >= 4) {
                selection4Text_ = adapter.getItem(3).getText();
                selection4Correct_ = adapter.getItem(3).isCorrect() ? 1 : 0;
            } else {
                selection4Text_ = null;
                selection4Correct_ = null;
            }
        }
        String selection5Text_ = null;
        Integer selection5Correct_ = null;
        {
            if (selectionCount >= 5) {
                selection5Text_ = adapter.getItem(4).getText();
                selection5Correct_ = adapter.getItem(4).isCorrect() ? 1 : 0;
            } else {
                selection5Text_ = null;
                selection5Correct_ = null;
            }
        }
        String selection6Text_ = null;
        Integer selection6Correct_ = null;
        {
            if (selectionCount >= 6) {
                selection6Text_ = adapter.getItem(5).getText();
                selection6Correct_ = adapter.getItem(5).isCorrect() ? 1 : 0;
            } else {
                selection6Text_ = null;
                selection6Correct_ = null;
            }
        }
        String selection7Text_ = null;
        Integer selection7Correct_ = null;
        {
            if (selectionCount >= 7) {
                selection7Text_ = adapter.getItem(6).getText();
                selection7Correct_ = adapter.getItem(6).isCorrect() ? 1 : 0;
            } else {
                selection7Text_ = null;
                selection7Correct_ = null;
            }
        }
        String selection8Text_ = null;
        Integer selection8Correct_ = null;
        {
            if (selectionCount >= 8) {
                selection8Text_ = adapter.getItem(7).getText();
                selection8Correct_ = adapter.getItem(7).isCorrect() ? 1 : 0;
            } else {
                selection8Text_ = null;
                selection8Correct_ = null;
            }
        }
        String selection9Text_ = null;
        Integer selection9Correct_ = null;
        {
            if (selectionCount >= 9) {
                selection9Text_ = adapter.getItem(8).getText();
                selection9Correct_ = adapter.getItem(8).isCorrect() ? 1 : 0;
            } else {
                selection9Text_ = null;
                selection9Correct_ = null;
            }
        }
        String selection10Text_ = null;
        Integer selection10Correct_ = null;
        {
            if (selectionCount >= 10) {
                selection10Text_ = adapter.getItem(9).getText();
                selection10Correct_ = adapter.getItem(9).isCorrect() ? 1 : 0;
            } else {
                selection10Text_ = null;
                selection10Correct_ = null;
            }
        }
        if (position != null) {
            position = position;
        } else {
            // With no position given, the new one is the deck's highest position plus one.
            Integer maxPosition = database.getMaxPositionInDeck(deckId);
            // For example, if the deck's highest position is 7, the new card gets position 8.
            position = Integer.valueOf(maxPosition.intValue() + 1); // next
        }
        Integer imageId_ = null;
        Integer correctCount_ = 0; // set 0 for insert or update
        Integer incorrectCount_ = 0;
        String imageReference = null;

        // The constructor arguments are positional: ten texts, then ten flags, then the image id,
        // position, the two counts and the image reference. Swapping two arguments of the same
        // type still compiles, but stores them in the wrong columns.
        TableCardTypeMc table = new TableCardTypeMc(cardTypeId, deckId_,
                question, selection1Text_, selection2Text_, selection3Text_,
                selection4Text_, selection5Text_, selection6Text_,
                selection7Text_, selection8Text_, selection9Text_,
                selection10Text_, selection1Correct_, selection2Correct_,
                selection3Correct_, selection4Correct_, selection5Correct_,
                selection6Correct_, selection7Correct_, selection8Correct_,
                selection9Correct_, selection10Correct_, imageId_,
                position, correctCount_, incorrectCount_, imageReference); // order is important!
        return table;
    }

    /**
     * Texts and flags are stored as parallel collections, together with the trimmed field text and
     * editingIndex, under the keys that onCreateView and restoreSelections read.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag array always has at least one element, so an empty list stores a single unused
        // false.
        boolean correctStates[] = new boolean[adapter.getCount() == 0 ? 1 : adapter.getCount()];
        ArrayList<String> itemTexts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            McSelection item = adapter.getItem(i);
            if (item != null) {
                correctStates[i] = item.isCorrect();
                itemTexts.add(item.getText());
            }
        }
        outState.putStringArrayList("KEY_SAVE_INSTANCE_SELECTIONS_TEXTS_STRING_ARRAY_LIST", itemTexts);
        outState.putBooleanArray("KEY_SAVE_INSTANCE_SELECTIONS_ISCORRECT_BOOLEAN_ARRAY", correctStates);
        outState.putString("KEY_SAVE_INSTANCE_SELECTION_TEXT_EDIT", selectionTextEdit.getText().toString().trim());
        outState.putInt("KEY_SAVE_INSTANCE_ITEM_INDEX_OF_CURRENT_EDITING_SELECTION", editingIndex);
    }

    /**
     * Loads the row's text into the field and points editingIndex at the row, so the next accept
     * replaces that row instead of adding one. Focus and the keyboard then move to the field.
     */
    private class EditClickListener implements View.OnClickListener {

        private int position;

        private EditClickListener(int position_) {
            position = position_;
        }

        @Override
        public void onClick(View view) {
            Analytics.trackScreen(getActivity(), "position: " + position);
            McSelection item = adapter.getItem(position);
            editingIndex = position;
            selectionTextEdit.setText(item.getText());
            ScreenUtils.requestFocusShowKeyboard(selectionTextEdit, getActivity());
        }
    }

    /**
     * Looks up the item when clicked and asks for confirmation. Only YES removes it, and the
     * removal targets that same instance, even if the rows shifted while the dialog was open.
     */
    private class DeleteClickListener implements View.OnClickListener {

        private int position;

        private DeleteClickListener(int position_) {
            position = position_;
        }

        @Override
        public void onClick(View view) {
            Analytics.trackScreen(getActivity(), "position: " + position);
            final McSelection item = adapter.getItem(position);
            String question = resources.getString(R.string.delete_this_selection_INTERROGATION_MARK);
            ConfirmDialog dialog = new ConfirmDialog(
                resources.getString(R.string.question),
                question,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(String result, ConfirmDialog.ConfirmButton button) {
                        if (button == ConfirmDialog.ConfirmButton.BUTTON_YES) {
                            if (!removeSelectionSafely(item)) {
                                ToastUtils.showShortErrorToast(getActivity());
                            }
                        }
                    }
                }
            );
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    public EditText getSelectionTextEdit() {
        return selectionTextEdit;
    }

    public Integer getPictureId() {
        return pictureSelection.getInitialImageId();
    }

    public boolean hasPicture() {
        return pictureSelection.hasImage();
    }

    public boolean hasUserChangedPicture() {
        return pictureSelection.hasUserChangedImage();
    }

    /**
     * Returns true only when there are at least two rows and at least one of them is marked
     * correct. Otherwise it shows a dialog for the first rule that fails and returns false; for
     * example, three rows with none marked correct produce the correct-answer message.
     */
    public boolean validateSelections() {
        DialogFragment dialog = null;
        if (adapter.getCount() < 2) { // no items at all, or just one
            String message = resources.getString(R.string.you_must_enter_at_least_two_selections);
            dialog = new MessageDialog(
                resources.getString(R.string.information),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String result, MessageDialog.OkButton button) {
                        return;
                    }
                }
            );
        } else { // 2 items at least
            int count = 0; // count items set as correct
            for (int i = 0; i < adapter.getCount(); i++) {
                boolean correct = adapter.getItem(i).isCorrect();
                if (correct) {
                    count++;
                }
            }
            if (count != 0) {
                return true; // one item set as correct at least
            } else {
                String message = resources.getString(R.string.at_least_one_selection_must_be_set_as_correct_answer);
                dialog = new MessageDialog(
                    resources.getString(R.string.information),
                    message,
                    new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String result, MessageDialog.OkButton button) {
                            return;
                        }
                    }
                );
            }
        }
        dialog.show(getActivity().getSupportFragmentManager(), "");
        return false;
    }

    /**
     * Delegates to the picker and passes its long result through unchanged.
     */
    public long savePicture() {
        return pictureSelection.saveIfChanged();
    }
}
