package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvavan.flashcards.pro.R;

import java.util.Collections;
import java.util.List;

/** A message of several lines, one under the other, that scrolls when long, with an OK button. */
public final class ScrollMessageDialog extends RetainedDialogFragment {

    public enum ScrollButton {
        BUTTON_OK
    }

    public interface ScrollListener {
        void onResult(String tag, ScrollButton button);
    }

    private final ScrollListener listener;

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public ScrollMessageDialog() {
        this(null, Collections.<String>emptyList(), null);
    }

    @SuppressLint("ValidFragment")
    public ScrollMessageDialog(String title, List<String> lines, ScrollListener listener) {
        super(title, TextUtils.join("\n", lines));
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder().setPositiveButton(R.string.ok, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onResult(getTag(), ScrollButton.BUTTON_OK);
    }
}
