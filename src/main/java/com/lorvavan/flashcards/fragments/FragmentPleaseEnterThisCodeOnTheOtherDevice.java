/*
 * Shows a code for the user to type on the other device. setCode is ignored until onCreateView has
 * found the text view, so a code set before then is not kept or shown later.
 */
package com.lorvavan.flashcards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvavan.flashcards.pro.R;

public class FragmentPleaseEnterThisCodeOnTheOtherDevice extends Fragment {

    private TextView codeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_please_enter_this_code_on_the_other_device, container, false);
        codeText = (TextView) view.findViewById(R.id.fragmentPleaseEnterThisCodeOnTheOtherDeviceTextViewCode);
        return view;
    }

    /**
     * Does nothing until the view exists; once it does, the given code replaces the displayed
     * text.
     */
    public void setCode(String code) {
        if (codeText != null) {
            codeText.setText(code);
        }
    }
}
