package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.lorvavan.flashcards.pro.R;

/**
 * A prompt with a text field of the given input type (android.text.InputType) and maximum length,
 * and Cancel and OK buttons. The filter, if given, runs before the length limit. OK reports the
 * entered text, Cancel null.
 */
public final class TextInputDialog extends RetainedDialogFragment {

    public enum InputButton {
        BUTTON_CANCEL,
        BUTTON_OK
    }

    public interface InputListener {
        void onResult(String tag, InputButton button, String text);
    }

    private final int inputType;
    private final int maxLength;
    private final InputFilter filter;
    private final InputListener listener;
    private EditText input;

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public TextInputDialog() {
        this(null, null, 0, 0, null, null);
    }

    @SuppressLint("ValidFragment")
    public TextInputDialog(String title, String prompt, int inputType, int maxLength,
                           InputFilter filter, InputListener listener) {
        super(title, prompt);
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(getActivity());
        input.setInputType(inputType);
        InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        input.setFilters(filter == null ? new InputFilter[] {lengthFilter}
                : new InputFilter[] {filter, lengthFilter});
        return newBuilder()
                .setView(input)
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.ok, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onResult(getTag(), InputButton.BUTTON_OK, input.getText().toString());
        } else {
            listener.onResult(getTag(), InputButton.BUTTON_CANCEL, null);
        }
    }
}
