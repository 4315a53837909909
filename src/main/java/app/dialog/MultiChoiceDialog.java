package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.ArrayRes;

import com.lorvavan.flashcards.pro.R;

import java.util.Arrays;

/**
 * Any number of items to choose from a string array, with Cancel and OK buttons. OK reports one
 * flag per item (true = chosen), Cancel null.
 */
public final class MultiChoiceDialog extends RetainedDialogFragment
        implements DialogInterface.OnMultiChoiceClickListener {

    public enum MultiButton {
        BUTTON_CANCEL,
        BUTTON_OK
    }

    public interface MultiListener {
        void onResult(String tag, MultiButton button, boolean[] checkedItems);
    }

    private final int itemsId;
    private final boolean[] checkedItems;
    private final MultiListener listener;

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public MultiChoiceDialog() {
        this(null, 0, 0, new boolean[0], null);
    }

    /** itemCount: the number of items in the array; checkedItems: the flags at the start. */
    @SuppressLint("ValidFragment")
    public MultiChoiceDialog(String title, @ArrayRes int itemsId, int itemCount,
                             boolean[] checkedItems, MultiListener listener) {
        super(title, null);
        this.itemsId = itemsId;
        this.checkedItems = Arrays.copyOf(checkedItems, itemCount);
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilder()
                .setMultiChoiceItems(itemsId, checkedItems, this)
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.ok, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checkedItems[which] = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onResult(getTag(), MultiButton.BUTTON_OK, checkedItems.clone());
        } else {
            listener.onResult(getTag(), MultiButton.BUTTON_CANCEL, null);
        }
    }
}
