/*
 * Holds the field where the user types the code shown on the other device. Before onCreateView has
 * found the field, getCode returns an empty string and clearCode does nothing, instead of failing.
 */
package com.lorvavan.flashcards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorvavan.flashcards.pro.R;

public class FragmentPleaseEnterCodeFromTheOtherDeviceHere extends Fragment {

    private EditText codeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_please_enter_code_from_the_other_device_here, container, false);

        codeEdit = (EditText) view.findViewById(R.id.fragmentPleaseEnterCodeFromTheOtherDeviceHereEditTextCode);
        return view;
    }

    public EditText getCodeEdit() {
        return codeEdit;
    }

    /**
     * The text is returned exactly as typed, without trimming.
     */
    public String getCode() {
        if (codeEdit != null) {
            return codeEdit.getText().toString();
        }
        return "";
    }

    public void clearCode() {
        if (codeEdit != null) {
            codeEdit.setText("");
        }
    }
}
