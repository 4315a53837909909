/*
 * Shows a full-screen, scrollable layout with a single OK button that notifies a listener and then
 * closes the dialog. onCreate inflates the layout, sizes the window and wires the button. The
 * background follows the shared colour preference, which is reapplied on every window focus
 * change.
 */
package app.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.PreferenceManager;

import app.util.Logger;

import com.lorvavan.flashcards.pro.R;

public class WhatsNewDialog extends AppCompatDialog {
    public interface OnWhatsNewDismissListener {
        public abstract void onButtonClick(String tag, WhatsNewButton button);
    }

    public enum WhatsNewButton {
        BUTTON_OK
    }

    private ScrollView rootView;
    private Button okButton;
    private OnWhatsNewDismissListener listener;
    private Activity activity;
    private Resources resources;

    /**
     * The listener must be non-null, since the OK handler calls it without a check.
     */
    public WhatsNewDialog(Activity activity, OnWhatsNewDismissListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_whats_new);
        resources = activity.getResources();
        // Set after setContentView so the dialog fills the screen instead of wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rootView = (ScrollView) findViewById(R.id.dialogWhatsNewScrollViewRoot);
        okButton = (Button) findViewById(R.id.dialogWhatsNewButtonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is always an empty string because this dialog is not a fragment and has
                // no tag of its own. The listener runs before dismiss.
                listener.onButtonClick("", WhatsNewButton.BUTTON_OK);
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns early until onCreate has set resources. Values "1" to "6" select a colour resource,
     * and any other value leaves the background as it is. A failure while reading or applying the
     * colour is only logged.
     */
    private void applyBackgroundColor() {
        try {
            if (resources == null) {
                return;
            }
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
            String backgroundColor = p.getString("KEY_BACKGROUND_COLOR", "1");
            if (backgroundColor.equalsIgnoreCase("1")) {
                rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_01));
            } else if (backgroundColor.equalsIgnoreCase("2")) {
                rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_02));
            } else if (backgroundColor.equalsIgnoreCase("3")) {
                rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_03));
            } else if (backgroundColor.equalsIgnoreCase("4")) {
                rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_04));
            } else if (backgroundColor.equalsIgnoreCase("5")) {
                rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_05));
            } else if (backgroundColor.equalsIgnoreCase("6")) {
                rootView.setBackgroundColor(resources.getColor(R.color.color_default_background_06));
            }
        } catch (Exception e) {
            Logger.logDebug("Error setting background color in Dialog");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, gained or lost, so a newly chosen colour appears
        // without recreating the dialog.
        applyBackgroundColor();
    }
}
