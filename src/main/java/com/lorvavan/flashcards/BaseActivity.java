package com.lorvavan.flashcards;

import androidx.fragment.app.DialogFragment;

/**
 * Shared base class for the app's activities; it adds one member, showOnUiThread.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Shows a dialog on the UI thread, for background tasks that show dialogs (the backup screens).
     */
    protected void showOnUiThread(final DialogFragment dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show(getSupportFragmentManager(), "");
            }
        });
    }
}
