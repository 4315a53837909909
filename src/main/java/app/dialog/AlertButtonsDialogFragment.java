/*
 * Shows a non-cancelable alert with a title, a plain or HTML message and two or three buttons, and
 * tells a listener which button was pressed along with the fragment's tag. The constructor stores
 * everything in fields, and onCreateDialog builds an AlertDialog from them. Each button handler
 * calls the listener first and then dismisses the fragment. The instance is retained across
 * configuration changes, and onCreate closes it when it is rebuilt from saved state.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.SdkVersion;

public final class AlertButtonsDialogFragment extends DialogFragment {
    /**
     * Called once per press, before the dialog dismisses; tag is whatever getTag() returns for
     * this fragment.
     */
    public interface OnAlertButtonListener {
        public abstract void onButtonClick(String tag, AlertButton button);
    }

    @SuppressLint("ValidFragment")
    public AlertButtonsDialogFragment(String title, String message,
                                      int buttonCount, String button1Text, String button2Text,
                                      String button3Text, boolean isHtml, OnAlertButtonListener listener) {
        this.title = title;
        this.message = message;
        // Clamps the count into 2..3: for example 1 becomes 2 and 5 becomes 3, so the first two
        // buttons are always added and only 3 adds the third.
        if (buttonCount < 2) {
            this.buttonCount = 2;
        } else if (buttonCount > 3) {
            this.buttonCount = 3;
        } else {
            this.buttonCount = buttonCount;
        }
        this.button1Text = button1Text;
        this.button2Text = button2Text;
        this.button3Text = button3Text;
        this.isHtml = isHtml;
        this.listener = listener;
    }

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public AlertButtonsDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps cannot close it, so the dialog ends only through a button
        // or the dismiss in onCreate.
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
            // Keep the retained dialog from being dismissed when its view is destroyed
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        if (isHtml == true) {
            // The Html.fromHtml overload with a flags argument exists only from API 24 (N); older
            // versions use the one-argument form.
            if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setMessage(Html.fromHtml(message));
            }
        } else {
            builder.setMessage(message);
        }

        // Button 1 goes in the negative slot, button 2 in the neutral slot and button 3 in the
        // positive slot, and the platform lays out the slots in its own order.
        builder.setNegativeButton(button1Text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onButtonClick(getTag(), AlertButton.BUTTON_01);
                dismiss();
            }
        });

        builder.setNeutralButton(button2Text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onButtonClick(getTag(), AlertButton.BUTTON_02);
                dismiss();
            }
        });

        // With a count of 2, button3Text is never used.
        if (buttonCount == 3) {
            builder.setPositiveButton(button3Text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    listener.onButtonClick(getTag(), AlertButton.BUTTON_03);
                    dismiss();
                }
            });
        }

        return builder.create();
    }

    /**
     * Names a button by its position in the constructor arguments, not by its AlertDialog slot.
     */
    public enum AlertButton { BUTTON_01, BUTTON_02, BUTTON_03 }

    private boolean isHtml;
    private int buttonCount;
    private OnAlertButtonListener listener;
    private String button1Text;
    private String button2Text;
    private String button3Text;

    private String message;
    private String title;
}
