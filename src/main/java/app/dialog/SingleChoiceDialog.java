package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.ArrayRes;

import com.lorvavan.flashcards.pro.R;

/**
 * One item to choose from a string array, with Cancel and OK buttons. OK reports the chosen
 * index (null if none is chosen), Cancel null.
 */
public final class SingleChoiceDialog extends RetainedDialogFragment {

    public enum SingleButton {
        BUTTON_CANCEL,
        BUTTON_OK
    }

    public interface SingleListener {
        void onResult(String tag, SingleButton button, Integer indexOfSelectedItem);
    }

    private final int itemsId;
    private int checkedItem;
    private final SingleListener listener;

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public SingleChoiceDialog() {
        this(null, 0, -1, null);
    }

    /** checkedItem: the index chosen at the start, or -1 for none. */
    @SuppressLint("ValidFragment")
    public SingleChoiceDialog(String title, @ArrayRes int itemsId, int checkedItem,
                              SingleListener listener) {
        super(title, null);
        this.itemsId = itemsId;
        this.checkedItem = checkedItem;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder()
                .setSingleChoiceItems(itemsId, checkedItem, this)
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.ok, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0) {
            checkedItem = which;
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onResult(getTag(), SingleButton.BUTTON_OK, checkedItem >= 0 ? checkedItem : null);
        } else {
            listener.onResult(getTag(), SingleButton.BUTTON_CANCEL, null);
        }
    }
}
