/*
 * Walks the user through a manual three-step backup. Step 1 builds a zip archive of a JSON
 * description plus the database file in the downloads folder. Step 2 opens the Google Drive app so
 * the user can upload that archive. Step 3 deletes the local archive. setStep enables only the
 * current step's buttons, and currentStep, backupFilePath and the file-name label are saved in
 * onSaveInstanceState and restored in onCreate. The name dialog's OK path starts CreateBackupTask,
 * whose background createBackupFile does the checks and writes before onPostExecute moves the flow
 * to step 2.
 */
package com.lorvavan.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.dialog.ScrollMessageDialog;
import app.dialog.TextInputDialog;
import app.util.DatabaseFiles;
import app.util.JsonHelper;
import app.util.NumberFormatter;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.SdkVersion;
import app.util.StorageUtils;
import app.util.ToastUtils;
import app.util.ZipUtils;

import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Guides the user through creating a backup file and uploading it to Google Drive by hand
 */
public final class ActivityBackupManagerGoogleDriveCreate extends BaseActivity {

    /** Member classes */
    private DatabaseHelper database;

    /** Members */

    private Resources resources;
    /**
     * Guards onWindowFocusChanged so the theme styling and hint hiding run only the first time
     * focus changes for this instance.
     */
    private boolean stylesApplied = false;
    private ThemeApplier themeApplier;

    /** UI Elements */
    private Button whyNotAutomatedButton;
    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView hintsText;

    private TextView filenameText;
    private Button stepOneButton;
    private Button stepTwoAButton;
    private Button stepTwoBButton;
    private Button stepThreeButton;

    /** Other (Java) Members */
    private String backupFolder;
    /**
     * Full path of the last archive, set in onPostExecute and deleted in step 3. It stays empty
     * until a backup succeeds and is persisted across recreation under the key "KSIFPOCBF".
     */
    private String backupFilePath = "";

    /** Strings loaded from the resources */
    private String createNewBackupTitle;
    private String backupNamePrompt;
    private String errorTitle;
    private String googleDriveTitle;
    private String uploadFileLabel;
    /**
     * Placeholder label shown in filenameText on a fresh start and again after step 3 finishes.
     */
    private String defaultFilename;

    /** Logic */
    private int currentStep;

    /**
     * Sent back to the caller under the extra "KEDUSCGDB" when finishWithResult closes the
     * activity.
     */
    private boolean databaseChanged;

    /**
     * Default constructor
     */
    public ActivityBackupManagerGoogleDriveCreate() {
    }

    /**
     * Uses showOnUiThread because it is called from createBackupFile, which runs on the background
     * thread of CreateBackupTask.
     */
    private void showNoFlashcardsDialog() {
        String message = resources.getString(R.string.backup_no_flashcards_were_found_on_this_device);
        MessageDialog messageDialog = new MessageDialog(
                resources.getString(R.string.information),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String tag, MessageDialog.OkButton result) {
                    }
                });
        showOnUiThread(messageDialog);
    }

    /**
     * Shown directly through the fragment manager, since its only caller, openGoogleDrive, runs
     * from a button click on the main thread.
     */
    private void showGoogleDriveFailedDialog() {
        String message = resources.getString(R.string.gdc_info_google_drive_app_could_not_be_launched);
        MessageDialog messageDialog = new MessageDialog(
                resources.getString(R.string.note),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String tag, MessageDialog.OkButton result) {
                    }
                });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Shown after step 3 when deleteBackupFile returned true.
     */
    private void showDeleteSuccessDialog() {
        String message = new String(resources.getString(R.string.gdc_info_you_are_done_temp_deleted_success));
        MessageDialog messageDialog = new MessageDialog(
                resources.getString(R.string.information),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String tag, MessageDialog.OkButton result) {
                    }
                });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Shown after step 3 when deleteBackupFile returned false, which includes a missing file or an
     * empty path.
     */
    private void showDeleteFailedDialog() {
        String message = new String(resources.getString(R.string.gdc_info_you_are_done_temp_deletion_failed));
        MessageDialog messageDialog = new MessageDialog(
                resources.getString(R.string.information),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String tag, MessageDialog.OkButton result) {
                    }
                });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Builds the archive and returns its description, or returns null after showing a dialog for
     * the failed check. Checks run in order: cards exist, downloads folder, free space, JSON
     * written, zip written. Any earlier failure stops before files are touched.
     */
    private DatabaseInfo createBackupFile(String fileName) {

        // Both files are declared outside the try so the finally block can see whether the cache
        // JSON was created and remove it.
        File cacheDatabaseFile = null;
        File cacheJsonFile = null;
        DatabaseInfo databaseInfo;

        try {

            // This method runs on the background thread of CreateBackupTask, so the dialogs it
            // shows are posted to the main thread.
            if (database == null) database = new DatabaseHelper(this);
            // With zero cards there is nothing worth backing up, so the method stops before
            // resolving any folder or writing anything.
            if (database.countAllCards() == 0) {
                showNoFlashcardsDialog();
                return null;
            }

            // Get download folder
            backupFolder = FileUtils.getDownloadsDirectory();
            // A null downloads directory gives error code GCD0; no path can be built without it.
            if (backupFolder == null) {
                showErrorDialog("GCD0");
                return null;
            }

            /** Check free space */
            final Double REQUIRED_FREE_SPACE_FACTOR = 1.1;
            Double backupFileSizeMB = DatabaseFiles.getDatabaseSize(this);
            // Required space is the database size plus 10%. For example, a size of 20.0 gives 22.0
            // required.
            Double requiredFreeSpace = (backupFileSizeMB == null ? null : backupFileSizeMB * 1.0 * REQUIRED_FREE_SPACE_FACTOR);
            Double currentFreeSpace = StorageUtils.getCacheFreeSpace(this);
            // requiredFreeSpace is null only when the size is null, so any unknown measurement
            // ends the backup with code GCD1.
            if (backupFileSizeMB == null || requiredFreeSpace == null || currentFreeSpace == null) {
                showErrorDialog("GCD1");
                return null;
            }

            if (requiredFreeSpace > currentFreeSpace) {
                // The dialog receives the shortfall, not the free space. With 22.0 required and
                // 15.0 free it asks for 7.0 more, rounded to two decimals.
                showLowSpaceDialog(
                        NumberFormatter.roundTwoDecimals(
                                Double.valueOf(requiredFreeSpace - currentFreeSpace).doubleValue())
                );
                return null;
            }

            // The archive path is the downloads folder, a slash, the user's name and ".xml".
            // ZipUtils.zip later writes the zip under exactly this name.
            String completeBackupFilePath = backupFolder + "/" + fileName + ".xml";

            // Does the file already exist?
            File backupFile = new File(completeBackupFilePath);
            // An existing regular file of the same name is removed so the new archive replaces it;
            // a directory with that name is left alone.
            if (backupFile.exists() && !backupFile.isDirectory()) {
                boolean deleted = backupFile.delete();
            }

            /** Create database info and write to JSON file */
            // Create database info
            long createdTimestamp = System.currentTimeMillis();

            // Get database info
            if (database == null) database = new DatabaseHelper(this);
            // The stored deck count is the number of entries returned for key 1, not a
            // constant.
            int deckListSize = database.getDeckTypeAnswersForUser(Integer.valueOf(1)).size();
            // Card count, deck count for the current flavor id, and the raw database file length
            // are all stored in the JSON description.
            int flashcardCount = database.countAllCards();
            int deckCount = database.countDeckTypeAnswersForUser(ReleaseConfig.getFlavorId());
            long databaseLength = DatabaseFiles.getDatabaseFile(this).length();

            // Instantiate database info
            databaseInfo = new DatabaseInfo(
                    fileName,
                    createdTimestamp,
                    deckListSize,
                    flashcardCount,
                    completeBackupFilePath,
                    deckCount,
                    false,
                    databaseLength
            );

            // Write to file
            String cachePath = FileUtils.getCachePath(this);

            // The serialized text must contain "bnsh"; the check runs before anything is written,
            // so a failure here leaves no cache file behind.
            String jsonString = JsonHelper.toJson(databaseInfo);
            if (!jsonString.contains("bnsh")) {
                showErrorDialog("GCD1B");
                return null;
            }

            // Writes the JSON into the app cache folder as backup.json; a negative result counts
            // as a write failure (GCD2).
            int writeJsonResult = FileUtils.writeTextFile(jsonString, cachePath, "backup.json");
            if (writeJsonResult < 0) {
                showErrorDialog("GCD2");
                return null;
            }
            // Assigning cacheJsonFile here is what makes the finally block delete it, even if the
            // existence check or zipping fails afterwards.
            cacheJsonFile = new File(cachePath + "/backup.json");
            if (!cacheJsonFile.exists()) {
                showErrorDialog("GCD3");
                return null;
            }

            /** Write database and JSON file to file */
            cacheDatabaseFile = DatabaseFiles.getDatabaseFile(this);
            // LinkedHashMap keeps insertion order, JSON first and database second. Each source
            // file is mapped to the entry name it gets inside the archive.
            LinkedHashMap<File, String> fileList = new LinkedHashMap<>();
            fileList.put(cacheJsonFile, "backup.json");
            fileList.put(cacheDatabaseFile, "flashcards_backup.db");
            // The returned length must be positive; zero or a negative value means no usable
            // archive was produced (GCD4).
            long zipFileLength = ZipUtils.zip(backupFolder, fileName + ".xml", fileList);
            if (zipFileLength <= 0) {
                showErrorDialog("GCD4");
                return null;
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, is reported with its simple class name appended,
            // e.g. "GCD5 IOException", and null is returned.
            showErrorDialog("GCD5 " + e.getClass().getSimpleName());
            return null;
        } finally {
            /** Clean up (delete the JSON file in the cache folder) */

            try {
                // Runs on every exit path, success or failure, so the temporary backup.json never
                // outlives the call. Exceptions during cleanup are swallowed so they cannot
                // replace the result.
                if (cacheJsonFile != null) {
                    if (cacheJsonFile .exists()) {
                        cacheJsonFile.delete();
                    }
                }
            } catch (Throwable e) {}
        }

        /** Return the created database information (including the path to the backup file) */
        return databaseInfo;
    }

    /**
     * The parameter is the shortfall computed in createBackupFile; it is turned into text by
     * string concatenation and inserted into the message. The dialog is posted to the main thread.
     */
    private void showLowSpaceDialog(double freeSpace) {
        String message = new String(resources.getString(R.string.please_free_up_x_mb_of_space_on_the_internal_storage, "" + freeSpace));
        MessageDialog messageDialog = new MessageDialog(
                resources.getString(R.string.note),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String tag, MessageDialog.OkButton result) {
                    }
                });
        showOnUiThread(messageDialog);
    }

    /**
     * Message combines the caller's code with the device SDK version. Posting through
     * showOnUiThread makes it callable from both the background task and click handlers.
     */
    private void showErrorDialog(String errorCode) {
        String sdkVersion = new String("" + SdkVersion.getSdkVersion());
        String message = new String(resources.getString(R.string.sorry_an_error_has_occurred_you_can_report_the_error_code_x_to_the_developer, errorCode, sdkVersion));
        MessageDialog messageDialog = new MessageDialog(
                resources.getString(R.string.error),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String tag, MessageDialog.OkButton result) {
                    }
                });
        showOnUiThread(messageDialog);
    }

    /**
     * Returns true only when a regular file existed at the path and File.delete succeeded. A
     * missing file, a directory, an empty path or any exception all return false.
     */
    private boolean deleteBackupFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                return file.delete();
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * Enables only the buttons of the requested step; step 2 has two (open Drive, continue). A
     * value outside 1–3 changes no button and leaves currentStep as it was, e.g. 0 from a bundle
     * without the key.
     */
    private void setStep(int step) {
        try {
            switch (step) {
                case 1:
                    stepOneButton.setEnabled(true);
                    stepTwoAButton.setEnabled(false);
                    stepTwoBButton.setEnabled(false);
                    stepThreeButton.setEnabled(false);
                    currentStep = 1;
                    break;
                case 2:
                    stepOneButton.setEnabled(false);
                    stepTwoAButton.setEnabled(true);
                    stepTwoBButton.setEnabled(true);
                    stepThreeButton.setEnabled(false);
                    currentStep = 2;
                    break;
                case 3:
                    stepOneButton.setEnabled(false);
                    stepTwoAButton.setEnabled(false);
                    stepTwoBButton.setEnabled(false);
                    stepThreeButton.setEnabled(true);
                    currentStep = 3;
                    break;
            }
        } catch (Throwable e) {
            // Button references are null only if onCreate failed to find them; any exception here
            // is reported as CNST.
            showErrorDialog("CNST");
        }
    }

    /**
     * Show a confirmation dialog
     */
    private void confirmExit() {
        // Only the Yes answer finishes the activity; No or dismissal keeps the user on the current
        // step.
        String question = new String(resources.getString(R.string.are_you_sure_you_want_to_exit_QUESTION_MARK));
        ConfirmDialog confirmDialog = new ConfirmDialog(
                resources.getString(R.string.question),
                question,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(String tag, ConfirmDialog.ConfirmButton result) {
                        if (result == ConfirmDialog.ConfirmButton.BUTTON_YES) {
                            finishWithResult();
                        }
                    }
                });
        confirmDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Step 1 button (create backup file) clicked
     */
    private void onStep1Clicked() {
        try {
            // Opening the name dialog is the only action of step 1; the backup itself starts from
            // that dialog's OK handler.
            showBackupNameDialog();
        } catch (Exception e) {
            showErrorDialog("GDCS1");
        }
    }

    /**
     * Open Google Drive app
     */
    private void openGoogleDrive() {
        try {
            // getLaunchIntentForPackage yields null when no launchable Drive app is installed. If
            // startActivity then throws, a note dialog is shown instead, and if that also throws,
            // error code GDCS2A.
            Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(
                    "com.google.android.apps.docs");
            startActivity(launchIntent);
        } catch (Exception e) {
            try {
                showGoogleDriveFailedDialog();
            } catch (Exception e2) {
                showErrorDialog("GDCS2A");
            }
        }
    }

    /**
     * Go to step 3 (delete backup file)
     */
    private void onStep2bClicked() {
        // Advancing to step 3 does not check that the upload happened; it only switches which
        // button is enabled.
        try {
            setStep(3);
        } catch (Exception e) {
            showErrorDialog("GDCS2B");
        }
    }

    /**
     * Delete the temporary backup file
     */
    private void onStep3Clicked() {
        try {
            // Whatever the delete result, the flow returns to step 1 and the label goes back to
            // the default text, so a new backup can be started.
            boolean deleted = deleteBackupFile(backupFilePath);
            if (deleted) {
                showDeleteSuccessDialog();
            } else {
                showDeleteFailedDialog();
            }
            setStep(1);
            showFilename();
        } catch (Exception e) {
            showErrorDialog("GDCS3");
        }
    }

    private void showWhyNotAutomatedDialog() {
        String message = new String(resources.getString(
                R.string.gdc_info_why_not_automated
        ));
        MessageDialog messageDialog = new MessageDialog(
                resources.getString(R.string.information),
                message,
                new MessageDialog.OkListener() {
                    @Override
                    public void onResult(String tag, MessageDialog.OkButton result) {
                    }
                });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * @noinspection deprecation
     */
    private void showBackupNameDialog() {

        try {
            // Orientation is locked while naming, so a rotation does not rebuild the activity
            // under the dialog. It is unlocked when the dialog is answered, or here if showing
            // the dialog throws.
            ScreenUtils.lockOrientationToRotation(this);

            FragmentManager fm = getSupportFragmentManager();

            // Accept alphanumeric names, and spaces - convert spaces to underscores
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(
                        CharSequence source,
                        int start,
                        int end,
                        Spanned dest,
                        int dstart,
                        int dend) {
                    if (source.toString().matches("[a-zA-Z0-9]+")) {
                        return source;
                    } else if (source.equals(" ")) {
                        return "_";
                    } else if (source.equals("")) {
                        return source;
                    } else {
                        return "";
                    }
                }
            };

            TextInputDialog textInputDialog = new TextInputDialog(
                    createNewBackupTitle,
                    backupNamePrompt,
                    1,
                    64,
                    inputFilter,
                    new TextInputDialog.InputListener() {
                        @Override
                        public void onResult(String tag, TextInputDialog.InputButton result, String value) {
                            // The task locks the orientation again while it runs.
                            ScreenUtils.unlockOrientation(ActivityBackupManagerGoogleDriveCreate.this);
                            if (result == TextInputDialog.InputButton.BUTTON_OK) {
                                // Names are trimmed, then an empty or too-short name shows the
                                // prompt as a toast and starts nothing. For example, "ab" is
                                // rejected and "abc" is accepted; the user must tap step 1 again
                                // to retry.
                                value = value.trim();
                                if (value.isEmpty()) {
                                    ToastUtils.showCenteredToast(
                                            ActivityBackupManagerGoogleDriveCreate.this,
                                            backupNamePrompt
                                    );
                                    return;
                                }
                                if (value.length() < 3) {
                                    ToastUtils.showCenteredToast(
                                            ActivityBackupManagerGoogleDriveCreate.this,
                                            backupNamePrompt
                                    );
                                    return;
                                }

                                ScreenUtils.hideKeyboard(ActivityBackupManagerGoogleDriveCreate.this);

                                // Scrolling to the top keeps the progress layout and step 1 result
                                // in view while the task runs.
                                scrollToTop();

                                // The trimmed name becomes nameParts[0] in doInBackground and is
                                // used as the archive's base name.
                                new CreateBackupTask().execute(value);
                            }
                        }
                    }
            );

            textInputDialog.show(fm, "");
        } catch (Exception e) {
            ScreenUtils.unlockOrientation(this);
        }
    }

    /**
     * Create a new backup file
     */
    private final class CreateBackupTask extends AsyncTask<String, Integer, DatabaseInfo> {

        /**
         * Create a new backup file asynchronously
         */
        @Override
        protected DatabaseInfo doInBackground(String... nameParts) {
            // Runs off the main thread, which is why every dialog createBackupFile can raise goes
            // through showOnUiThread.
            return createBackupFile(nameParts[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work. The orientation lock keeps a
            // rotation from recreating the activity while the task still refers to its views.
            ScreenUtils.lockOrientationToRotation(ActivityBackupManagerGoogleDriveCreate.this);
            progressBar.setIndeterminate(true);
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Process the backup result after it is complete
         */
        @Override
        protected void onPostExecute(DatabaseInfo databaseInfo) {

            // Progress is hidden and orientation unlocked before any result check, so both happen
            // on success and on every failure path.
            progressLayout.setVisibility(View.GONE);
            ScreenUtils.unlockOrientation(ActivityBackupManagerGoogleDriveCreate.this);

            // A null result means createBackupFile already showed its own dialog; GDCR1 is shown
            // in addition and the step stays at 1.
            if (databaseInfo == null) {
                showErrorDialog("GDCR1");
                return;
            }

            // The backup file path of the returned info is read as a full path. A value
            // with no slash cannot yield a file name, so the step stays unchanged and the error
            // title is shown.
            backupFilePath = databaseInfo.getBackupFilePath();
            if (backupFilePath == null || !backupFilePath.contains("/")) {
                filenameText.setText(errorTitle);
                ToastUtils.showShortErrorToast(ActivityBackupManagerGoogleDriveCreate.this);
                return;
            }

            // Keeps only the text after the last slash, e.g. "/a/b/mybackup.xml" becomes
            // "mybackup.xml", which is inserted into the upload label.
            String justFilename = backupFilePath.substring(backupFilePath.lastIndexOf("/") + 1);

            // Set upload file label as next step
            uploadFileLabel = resources.getString(R.string.gdc_step1_upload_this_file_COLON_x, justFilename);
            filenameText.setText(uploadFileLabel);

            // Only a successful backup with a usable path reaches step 2, enabling the open-Drive
            // and continue buttons.
            setStep(2);

            ToastUtils.showSuccessToast(ActivityBackupManagerGoogleDriveCreate.this);
        }
    }

    /**
     * Override the back button
     */
    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the toolbar back item instead of
        // closing at once.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_manager_google_drive_create);

        resources = getResources();
        // Strings are read once here because the background task and dialogs use these fields
        // later.
        createNewBackupTitle = resources.getString(R.string.create_new_backup);
        backupNamePrompt = resources.getString(R.string.please_enter_a_name) + " "
                + resources.getString(R.string.backup_name_conditions);
        errorTitle = resources.getString(R.string.error);
        googleDriveTitle = resources.getString(R.string.google_drive);
        defaultFilename = resources.getString(R.string.gdc_step1_result_filename_default);
        resources.getString(R.string.please_enter_deck_name);
        final String ourDatabaseFilename = new String("" + this.getDatabasePath("flashcards.db"));
        /** UI */

        // Elements
        rootLayout = (RelativeLayout) findViewById(R.id.activityBackupManagerGoogleDriveCreateRelativeLayoutRoot);
        scrollView = (ScrollView) findViewById(R.id.activityBackupManagerGoogleDriveCreateScrollViewContent);
        progressLayout = (LinearLayout) findViewById(R.id.activityBackupManagerGoogleDriveCreateLinearLayoutProgressInfo);
        progressBar = (ProgressBar) findViewById(R.id.activityBackupManagerGoogleDriveCreateProgressBar1);

        TextView instructionsOneText = (TextView)
                findViewById(R.id.activityBackupManagerGoogleDriveCreateTextViewStep1);
        stepOneButton = (Button) findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep1);
        stepOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStep1Clicked();
            }
        });
        filenameText = (TextView) findViewById(R.id.activityBackupManagerGoogleDriveCreateTextViewStep1Filename);

        TextView instructionsTwoText = (TextView)
                findViewById(R.id.activityBackupManagerGoogleDriveCreateTextViewStep2);
        stepTwoAButton = (Button) findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep2a);
        stepTwoAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoogleDrive();
            }
        });
        stepTwoBButton = (Button) findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep2b);
        stepTwoBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStep2bClicked();
            }
        });

        TextView instructionsThreeText = (TextView)
                findViewById(R.id.activityBackupManagerGoogleDriveCreateTextViewStep3);
        stepThreeButton = (Button) findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonStep3);
        stepThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStep3Clicked();
            }
        });

        whyNotAutomatedButton = (Button) findViewById(R.id.activityBackupManagerGoogleDriveCreateButtonWhyNotAutomated);
        whyNotAutomatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhyNotAutomatedDialog();
            }
        });

        hintsText = (TextView) findViewById(R.id.activityBackupManagerGoogleDriveCreateTextViewHints);

        /** Member classes */

        database = new DatabaseHelper(ActivityBackupManagerGoogleDriveCreate.this);

        /** Logic */

        if (savedInstanceState == null) {
            // Fresh start: default label and step 1.
            filenameText.setText(defaultFilename);
            setStep(1);
        } else {
            // Restores the three values written in onSaveInstanceState; the keys must match there.
            // setStep re-applies the button states for the restored step.
            currentStep = savedInstanceState.getInt("KSINS");
            setStep(currentStep);
            backupFilePath = savedInstanceState.getString("KSIFPOCBF");
            filenameText.setText(savedInstanceState.getString("KSITVSOF"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_backup_manager_google_drive_create, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.activity_backup_manager_google_drive_create_action_back:
                // The toolbar back item shares the back-key confirmation.
                confirmExit();
                return true;
            case R.id.activity_backup_manager_google_drive_create_action_help:
                // Help is shown without changing the current step.
                showHelpDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves step, archive path and the label text, so a recreated activity resumes at the same
        // step with the same file name shown.
        outState.putInt("KSINS", currentStep);
        outState.putString("KSIFPOCBF", backupFilePath);
        outState.putString("KSITVSOF", filenameText.getText().toString());
    }

    /**
     * Unlocks orientation before finishing, in case a lock from the name dialog or the task is
     * still active, then returns RESULT_OK with the flag.
     */
    private void finishWithResult() {
        Intent killIntent = new Intent();
        killIntent.putExtra("KEDUSCGDB", databaseChanged);
        setResult(Activity.RESULT_OK, killIntent);
        ScreenUtils.unlockOrientation(this);
        finish();
    }

    private void showHelpDialog() {
        String[] helpTextParts = resources.getStringArray(
                R.array.activity_backup_manager_google_drive_create_string_array_help
        );
        ArrayList<String> helpTextList = new ArrayList<>();
        // Each string-array entry stays a separate item in the list passed to the scrolling
        // dialog.
        Collections.addAll(helpTextList, helpTextParts);
        ScrollMessageDialog scrollMessageDialog = new ScrollMessageDialog(
                resources.getString(R.string.help),
                helpTextList,
                new ScrollMessageDialog.ScrollListener() {
                    @Override
                    public void onResult(String tag, ScrollMessageDialog.ScrollButton result) {
                    }
                });
        scrollMessageDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set toolbar title
        if (getSupportActionBar() != null) {
            // Set in onStart, after onCreate has loaded googleDriveTitle, and only when an action
            // bar exists.
            getSupportActionBar().setTitle(googleDriveTitle);
        }
    }


    /**
     * Resets the label after step 3; any exception is ignored because the label is only cosmetic.
     */
    private void showFilename() {
        try {
            filenameText.setText(defaultFilename);
        } catch (Exception e) {
        }
    }

    private void scrollToTop() {
        try {
            // Posting to the view's queue defers the scroll until pending layout work is done, so
            // the scroll to the top is not overridden.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {

            // Only resize the hints once
            if (!stylesApplied) {

                // Create the layout manager that will resize the hints based on text length and screen size
                themeApplier = new ThemeApplier(this);

                // Resize the text for the beginner hints
                themeApplier.applyStyles(rootLayout, true);

                // Hide the hint if the setting is off
                themeApplier.hideBeginnerHint(hintsText);

                // Flag that the hints have now been fixed
                stylesApplied = true;
            }
        } catch (Exception e) {
            // Fail silently
        } finally {
            // The superclass call sits in finally so it runs whether styling succeeds, throws or
            // is skipped.
            super.onWindowFocusChanged(hasFocus);
        }
    }
}
