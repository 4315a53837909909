package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorvavan.flashcards.pro.R;

/** A message with an OK button. */
public final class MessageDialog extends RetainedDialogFragment {

    public enum OkButton {
        BUTTON_OK
    }

    public interface OkListener {
        void onResult(String tag, OkButton button);
    }

    private final OkListener listener;

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public MessageDialog() {
        this(null, null, null);
    }

    @SuppressLint("ValidFragment")
    public MessageDialog(String title, String message, OkListener listener) {
        super(title, message);
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder().setPositiveButton(R.string.ok, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onResult(getTag(), OkButton.BUTTON_OK);
    }
}
