package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the alert dialogs below that get all their state through the constructor: the instance
 * is retained across configuration changes and the dialog can't be cancelled. Each subclass is the
 * click listener of its buttons (which < 0) and list items (which = the item's index).
 */
abstract class RetainedDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private final String title;
    private final CharSequence message;

    RetainedDialogFragment(String title, CharSequence message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setRetainInstance(true);
        // A retained instance is created once; with saved state it is a new one without its values.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /** A builder with the title and, if any, the message; a message hides a list of items. */
    AlertDialog.Builder newBuilder() {
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
    }
}
