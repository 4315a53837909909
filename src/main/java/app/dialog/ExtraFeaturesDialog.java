/*
 * Shows a full-screen dialog with three choices: not now, buy, and consume, which only debug
 * builds show. Each choice goes to a listener with an empty tag before the dialog closes. onCreate
 * inflates the layout, wires the buttons and stores the activity's resources. Each window focus
 * change then repaints the scroll view background from a color stored in default preferences.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.PreferenceManager;

import app.util.Logger;

import com.lorvavan.flashcards.ReleaseConfig;
import com.lorvavan.flashcards.pro.R;

public class ExtraFeaturesDialog extends AppCompatDialog {

    public enum Choice {
        BUTTON_NOT_NOW,
        BUTTON_BUY_PACKAGE,
        BUTTON_CONSUME_PACKAGE_DEV
    }

    public interface ResultListener {
        public void onChoice(String tag, Choice choice);
    }

    private ResultListener listener;
    private ScrollView scrollView;
    private Button buttonNotNow;
    private Button buttonBuyPackage;
    private Button buttonConsumeDev;
    private Activity activity;
    /**
     * Set in onCreate; applyBackgroundColor does nothing before then.
     */
    private Resources resources;

    public ExtraFeaturesDialog(Activity activity, ResultListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Maps the stored values "1" to "6" to the six default background colors, with "1" when
     * nothing is stored; any other value leaves the background as it is. For example "3" gives
     * color_default_background_03. Failures, such as a non-string value under the key, are logged
     * rather than thrown.
     */
    private void applyBackgroundColor() {
        try {
            if (this.resources == null) {
                return;
            }
            String colorValue = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("KEY_BACKGROUND_COLOR", "1");
            int color;
            if (colorValue.equalsIgnoreCase("1")) {
                color = this.resources.getColor(R.color.color_default_background_01);
            }
            else if (colorValue.equalsIgnoreCase("2")) {
                color = this.resources.getColor(R.color.color_default_background_02);
            }
            else if (colorValue.equalsIgnoreCase("3")) {
                color = this.resources.getColor(R.color.color_default_background_03);
            }
            else if (colorValue.equalsIgnoreCase("4")) {
                color = this.resources.getColor(R.color.color_default_background_04);
            }
            else if (colorValue.equalsIgnoreCase("5")) {
                color = this.resources.getColor(R.color.color_default_background_05);
            }
            else if (colorValue.equalsIgnoreCase("6")) {
                color = this.resources.getColor(R.color.color_default_background_06);
            }
            else {
                return;
            }
            this.scrollView.setBackgroundColor(color);
        }
        catch (Exception exception) {
            Logger.logDebug("Error setting background color in Dialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_buy_extra_features);
        this.resources = activity.getResources();

        // Set after setContentView so the dialog fills the whole screen instead of the default
        // dialog size.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        scrollView = (ScrollView) this.findViewById(R.id.dialogBuyExtraFunctionsScrollViewRoot);

        buttonNotNow = (Button) this.findViewById(R.id.dialogBuyExtraFunctionsButtonNotNow);
        buttonNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is empty because this dialog has no tag of its own; callers tell choices
                // apart by the enum alone.
                ExtraFeaturesDialog.this.listener.onChoice("", Choice.BUTTON_NOT_NOW);
                ExtraFeaturesDialog.this.dismiss();
            }
        });

        this.buttonBuyPackage = (Button) this.findViewById(R.id.dialogBuyExtraFunctionsButtonBuyPackage);
        this.buttonBuyPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtraFeaturesDialog.this.listener.onChoice("", Choice.BUTTON_BUY_PACKAGE);
                ExtraFeaturesDialog.this.dismiss();
            }
        });

        this.buttonConsumeDev = (Button) this.findViewById(R.id.dialogBuyExtraFunctionsButtonConsumePackageForDevelopers);
        this.buttonConsumeDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtraFeaturesDialog.this.listener.onChoice("", Choice.BUTTON_CONSUME_PACKAGE_DEV);
                ExtraFeaturesDialog.this.dismiss();
            }
        });

        if (!ReleaseConfig.isDebugBuild()) {
            // INVISIBLE keeps the button's space in the layout, so release and debug builds have
            // the same layout.
            this.buttonConsumeDev.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every gain or loss of focus, so a color chosen elsewhere shows once the dialog
        // regains focus.
        this.applyBackgroundColor();
    }
}
