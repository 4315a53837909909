package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorvavan.flashcards.pro.R;

/** A question with No and Yes buttons. */
public final class ConfirmDialog extends RetainedDialogFragment {

    public enum ConfirmButton {
        BUTTON_NO,
        BUTTON_YES
    }

    public interface ConfirmListener {
        void onResult(String tag, ConfirmButton button);
    }

    private final ConfirmListener listener;

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public ConfirmDialog() {
        this(null, null, null);
    }

    @SuppressLint("ValidFragment")
    public ConfirmDialog(String title, String message, ConfirmListener listener) {
        super(title, message);
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder()
                .setNegativeButton(R.string.no, this)
                .setPositiveButton(R.string.yes, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onResult(getTag(), which == DialogInterface.BUTTON_POSITIVE
                ? ConfirmButton.BUTTON_YES : ConfirmButton.BUTTON_NO);
    }
}
