/*
 * Shows an OK/Cancel alert with a given title and message, reports the pressed button and the
 * fragment's tag to a callback, then closes. The fragment is retained across configuration
 * changes, so the same instance keeps its title, message and callback. An instance rebuilt from
 * saved state has none of these, so it dismisses itself in onCreate.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorvavan.flashcards.pro.R;

public final class ConfirmDialogFragment extends DialogFragment {

    public enum ButtonType {
        BUTTON_CANCEL,
        BUTTON_OK
    }

    public interface ResultCallback {
        void onButtonClicked(String tag, ButtonType button);
    }

    private String title;
    private String message;
    private ResultCallback callback;

    @SuppressLint("ValidFragment")
    public ConfirmDialogFragment(String title, String message, ResultCallback callback) {
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public ConfirmDialogFragment() {
    }


    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the dialog's teardown during a configuration change
        // from reporting a dismissal to the retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close it, so the callback is reached only through the two
        // buttons.
        setCancelable(false);
        setRetainInstance(true);
        // A retained instance is created once; with saved state it is a new one without its values.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tag is the one given when the fragment was shown, so one callback can tell
                // several dialogs apart.
                ConfirmDialogFragment.this.callback.onButtonClicked(ConfirmDialogFragment.this.getTag() , ButtonType.BUTTON_CANCEL);
                ConfirmDialogFragment.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogFragment.this.callback.onButtonClicked(ConfirmDialogFragment.this.getTag(), ButtonType.BUTTON_OK);
                ConfirmDialogFragment.this.dismiss();
            }
        });
        return builder.create();
    }
}
