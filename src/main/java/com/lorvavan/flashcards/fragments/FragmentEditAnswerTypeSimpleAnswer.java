/*
 * Edits the answer of a simple card: one free-text answer field plus an optional picture, whose
 * loading, picking, state and saving are delegated to a child picker fragment found in the
 * inflated layout. The picker is shown on resume only when it holds an image. The accessors read
 * the field and the picker directly, so onCreateView must have run first.
 */
package com.lorvavan.flashcards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorvavan.flashcards.pro.R;

public class FragmentEditAnswerTypeSimpleAnswer extends Fragment {

    private EditText answerText;
    private ImageView pictureButton;
    private FragmentCardPictureSelection pictureSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_answer_type_simple_answer, container, false);
        answerText = (EditText) view.findViewById(R.id.fragmentEditAnswerTypeSimpleAnswerEditTextAnswer);
        answerText.setFocusableInTouchMode(true);
        pictureButton = (ImageView) view.findViewById(R.id.fragmentEditAnswerTypeSimpleAnswerImageViewOpenOrShootPictureForAnswer);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        // The picker is declared in the layout, so it is looked up through the child fragment
        // manager once the view is inflated.
        pictureSelection = (FragmentCardPictureSelection) getChildFragmentManager().findFragmentById(R.id.fragmentEditAnswerTypeSimpleAnswerFragmentCardAnswerPicture);

        return view;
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

    private void updatePictureSelection() {
        if (hasPicture()) {
            showPictureSelection();
        } else {
            hidePictureSelection();
        }
    }

    /**
     * When the fragment becomes visible again, the picture picker is shown if an image already
     * exists and hidden otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePictureSelection();
    }

    public void setPicture(Integer pictureId) {
        pictureSelection.loadPicture(pictureId);
    }

    /**
     * Writes straight into the field, so it only works once onCreateView has created it.
     */
    public void setAnswer(String answerText) {
        this.answerText.setText(answerText);
    }

    public EditText getAnswerText() {
        return answerText;
    }

    /**
     * The copy is trimmed, so surrounding spaces are dropped and whitespace-only input gives an
     * empty string.
     */
    public String getAnswer() {
        return answerText.getText().toString().trim();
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

    public long savePicture() {
        return pictureSelection.saveIfChanged();
    }
}
