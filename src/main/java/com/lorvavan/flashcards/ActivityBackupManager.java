package com.lorvavan.flashcards;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.dialog.ScrollMessageDialog;
import app.dialog.TextInputDialog;
import app.util.DateTimes;
import app.util.DatabaseFiles;
import app.util.FileUtils;
import app.util.JsonHelper;
import app.util.NetworkState;
import app.util.NumberFormatter;
import app.util.ScreenUtils;
import app.util.SdkVersion;
import app.util.StorageUtils;
import app.util.ToastUtils;
import app.util.ZipUtils;
import app.util.permission.PermissionRequester;

import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.errors.LoadException;
import com.lorvavan.flashcards.errors.ValidationException;
import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class ActivityBackupManager extends BaseActivity
{
    public enum StorageLocation
    {
        STORAGE_LOCATION_DEVICE_MEMORY,
        STORAGE_LOCATION_SD_CARD,
        STORAGE_LOCATION_GOOGLE_DRIVE
    }


    //constants
    private final static String KEY_SAVE_INSTANCE_CURRENT_STORAGE_LOCATION = "KSICSL";
    private final static String KEY_SAVE_INSTANCE_DID_USER_RESTORE_A_BACKUP = "KSIDUSRAB";
    private static final String BACKUP_PREFIX = "flashcards_trainer_backup_";
    private boolean dataChanged = false;
    private boolean stylesApplied = false;

    private ThemeApplier themeApplier;

    private RelativeLayout rootLayout;
    private LinearLayout progressInfoLayout;
    private ProgressBar progressBar;

    private ArrayList<DatabaseInfo> internalBackups;
    private ArrayList<DatabaseInfo> sdCardBackups;
    private StorageLocation storageLocation;
    private DatabaseHelper databaseHelper;

    //resources
    private Resources resources;
    private String internalStorageLabel;
    private String sdCardLabel;
    private String googleDriveLabel;


    private String createBackupTitle;
    private String backupNameHint;

    private String internalHint;
    private String googleDriveHint;

    //internal folders
    private String deviceBackupFolder;
    private String sdCardBackupFolder;

    //UI elements
    private ArrayAdapter<DatabaseInfo> backupsAdapter;
    private LinearLayout googleDriveLayout;
    private Button googleDriveCreateButton;
    private Button googleDriveRestoreButton;
    private LinearLayout existingBackupsLayout;
    private TextView existingBackupsInfoText;
    private ListView backupsListView;
    private TextView hintsText;

    /**
     * Runs createBackupOnDevice off the UI thread. Touch stays disabled and the progress bar shows
     * until onPostExecute. The new backup is added to the list only when an info object comes
     * back.
     */
    private final class DeviceMemoryBackupTask extends AsyncTask<String, Integer, DatabaseInfo>
    {
        @Override
        protected DatabaseInfo doInBackground(String ... params)
        {
            return createBackupOnDevice(params[0]);
        }

        @Override
        protected void onPostExecute(DatabaseInfo database)
        {
            progressInfoLayout.setVisibility(View.GONE);
            ScreenUtils.enableTouch(ActivityBackupManager.this);
            if(database != null)
            {
                addBackupToList(database);
                showBackupCreatedDialog(database.getDatabaseName());
            }
        }

        @Override
        protected void onPreExecute()
        {
            //prepare the UI
            ScreenUtils.disableTouch(ActivityBackupManager.this);
            progressBar.setIndeterminate(true);
            progressInfoLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer ... values)
        {

        }
    }

    /**
     * Same as DeviceMemoryBackupTask, but writes the backup to the SD card folder.
     */
    private final class SdCardBackupTask extends AsyncTask<String, Integer, DatabaseInfo>
    {
        @Override
        protected DatabaseInfo doInBackground(String ... params)
        {
            return createBackupOnSdCard(params[0]);
        }

        @Override
        protected void onPostExecute(DatabaseInfo database)
        {
            progressInfoLayout.setVisibility(View.GONE);
            ScreenUtils.enableTouch(ActivityBackupManager.this);
            if(database != null)
            {
                addBackupToList(database);
                showBackupCreatedDialog(database.getDatabaseName());
            }
        }

        @Override
        protected void onPreExecute()
        {
            //prepare the UI
            ScreenUtils.disableTouch(ActivityBackupManager.this);
            progressBar.setIndeterminate(true);
            progressInfoLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer ... values)
        {

        }

    }

    /**
     * Restores one backup in the background. backupName keeps "?" until doInBackground runs, and
     * the success dialog appears only for a true result.
     */
    private final class RestoreBackupTask extends AsyncTask<DatabaseInfo, Integer, Boolean>
    {
        private String backupName = "?";

        @Override
        protected Boolean doInBackground(DatabaseInfo ... params)
        {
            backupName = params[0].getDatabaseName();
            return restoreBackupFile(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean restored)
        {
            progressInfoLayout.setVisibility(View.GONE);
            ScreenUtils.enableTouch(ActivityBackupManager.this);
            // A null result counts as failure, the same as false.
            if(restored != null && restored == true)
            {
                showBackupRestoredDialog(backupName);
            }
        }

        @Override
        protected void onPreExecute()
        {
            //prepare the UI
            ScreenUtils.disableTouch(ActivityBackupManager.this);
            progressBar.setIndeterminate(true);
            progressInfoLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer ... values)
        {

        }
    }

    /**
     * displays a dialog that informs the user that no FCs were found on
     * the device and can not be backed up
     */
    private void showNoFlashcardsDialog()
    {
        String backupNoFlashcardsWereFound = resources.getString(R.string.backup_no_flashcards_were_found_on_this_device);
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.information), backupNoFlashcardsWereFound, new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch(button)
                {
                    case BUTTON_OK:
                        //OK button pressed
                        break;
                }
            }
        });
        showOnUiThread(messageDialog);
    }

    /**
     * displays a dialog that informs the user that a backup with
     * the given name already exists (does not work for Google Drive backups)
     */
    private void showBackupExistsDialog()
    {
        String aBackupWithThiNameAlreadyExists = resources.getString(R.string.a_backup_with_this_name_already_exists);
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.note), aBackupWithThiNameAlreadyExists, new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch(button)
                {
                    case BUTTON_OK:
                        //OK button pressed
                        break;
                }
            }
        });
        showOnUiThread(messageDialog);
    }
    /**
     * displays a dialog that informs the user about the buttons available
     * in the Google Drive layout
     */
    private void showButtonsHelpDialog(){
        String bmGdButtonsInfo = resources.getString(R.string.bm_gd_buttons_info);
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.help), bmGdButtonsInfo, new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch (button)
                {
                    case BUTTON_OK:
                        //OK button pressed
                        break;
                }
            }
        });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * displays a dialog that informs the user that the path to a
     * backup changed (recently) (does not work for Google Drive backups)
     */
    private void showPathChangedDialog()
    {
        String theSystemHasDetectedARecentPathChange = resources.getString(R.string.error_the_system_has_detected_a_recent_path_change);
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.error), theSystemHasDetectedARecentPathChange, new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch (button)
                {
                    case BUTTON_OK:
                        //OK button pressed
                        break;
                }
            }
        });
        showOnUiThread(messageDialog);
    }

    /**
     * displays a toast to informs the user that the sd card is missing or not readable
     */
    private void showSdCardUnavailable()
    {
        ToastUtils.showCenteredToast(this, resources.getString(R.string.sd_card_missing_or_unreadable));
    }

    /**
     * initializes the array adapter for the list view, sets the list of items, etc.
     */
    private ArrayAdapter<DatabaseInfo> createBackupsAdapter(List<DatabaseInfo> databases, StorageLocation sl)
    {
        // The adapter is built over the same list object that is passed in. add and remove on the
        // adapter therefore change internalBackups or sdCardBackups directly.
        ArrayAdapter<DatabaseInfo> arrayAdapter = new ArrayAdapter<DatabaseInfo>(this, R.layout.list_item_activity_backup_manager, R.id.listItemActivityBackupManagerTextViewBackupName, databases)
        {
            private DatabaseInfo item = null;

            private LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            private int evenBackgroundColor = resources.getColor(R.color.color_listview_item_background_even);
            private int oddBackgroundColor = resources.getColor(R.color.color_listview_item_background_odd);

            // Rows are read from the field that matches the location. The show methods assign that
            // field the same list the adapter was built over, so both views stay in step.
            private ArrayList<DatabaseInfo> items = (sl == StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY ? internalBackups : sdCardBackups);

            // Styles are applied on a posted Runnable, so they run after the new row is attached.
            // Nothing is styled before onWindowFocusChanged has created themeApplier.
            private void applyThemeLater(final View view)
            {
                view.post(new Runnable()
                {
                    public void run()
                    {
                        if(themeApplier != null)
                        {
                            themeApplier.applyStyles(view, false);
                        }
                    }
                });
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                item = items.get(position);
                View rowView = convertView;

                //refresh view
                if(rowView != null && !rowView.isShown())
                {
                    rowView = null;
                }

                //initialize view
                if(rowView == null)
                {
                    rowView = inflater.inflate(R.layout.list_item_activity_backup_manager, parent, false);

                    applyThemeLater(rowView);
                }

                //update background color (alternating row colors)
                int backgroundColor = ((position % 2 == 0) ? evenBackgroundColor : oddBackgroundColor);
                rowView.setBackgroundColor(backgroundColor);



                TextView backupNameTextView = (TextView)rowView.findViewById(R.id.listItemActivityBackupManagerTextViewBackupName);
                TextView createdAtTextView = (TextView)rowView.findViewById(R.id.listItemActivityBackupManagerTextViewBackupCreationDateAndTime);
                TextView decksFlashcardsTextView = (TextView)rowView.findViewById(R.id.listItemActivityBackupManagerTextViewBackupNumberDecksAndFlashcardsTotal);


                backupNameTextView.setText(item.getDatabaseName());
                createdAtTextView.setText(DateTimes.formatDateTime(item.getCreatedTime()));

                String decksAndFlashcardsText = new String(
                        resources.getString(R.string.x_decks_COMMA_y_flashcards,
                                String.valueOf(item.getDeckCount()),
                                String.valueOf(item.getFlashcardCount())));

                //display size
                double databaseSizeKB = (((double)item.getDatabaseSizeBytes()) / 1024d);
                double databaseSizeMB = (databaseSizeKB / 1024d);
                if(databaseSizeMB > 1)
                {
                    String databaseSizeStringMB = NumberFormatter.formatTwoDecimals(databaseSizeMB);
                    decksAndFlashcardsText = new StringBuilder().append(decksAndFlashcardsText).append(", ").append(databaseSizeStringMB).append(" MB").toString();
                }
                else
                {
                    String databaseSizeStringKB = NumberFormatter.formatTwoDecimals(databaseSizeKB);
                    decksAndFlashcardsText = new StringBuilder().append(decksAndFlashcardsText).append(", ").append(databaseSizeStringKB).append(" KB").toString();
                }

                decksFlashcardsTextView.setText(decksAndFlashcardsText);

                ImageView restoreImageView = (ImageView)rowView.findViewById(R.id.listItemActivityBackupManagerImageViewRestoreBackup);
                ImageView deleteImageView = (ImageView)rowView.findViewById(R.id.listItemActivityBackupManagerImageViewDeleteBackup);

                // The listeners keep the row position and look the item up in backupsAdapter only
                // when clicked. They therefore act on whatever item is at that position at click
                // time.
                restoreImageView.setOnClickListener(new RestoreBackupClickListener(position));
                deleteImageView.setOnClickListener(new DeleteBackupClickListener(position));

                rowView.setTag(R.integer.key_position_in_list_view, position);

                return rowView;
            }

        };
        return arrayAdapter;
    }

    /**
     * reads the backup.json file from a FC backup file
     * @param backupFile backup file (ZIP)
     * @param workspaceFolder folder the info file is extracted to
     * @param outputFileName name of the info file inside the backup
     * @return database info object or null on error
     */
    private DatabaseInfo readBackupInfo(File backupFile, File workspaceFolder, String outputFileName)
    {
        // Returns null for a directory, a missing file, a missing workspace folder, an empty
        // extraction, unreadable text or JSON that does not parse. Exceptions are swallowed and
        // also give null.
        try
        {
            //parameter okay ?
            if(backupFile.isDirectory() || !backupFile.exists() || workspaceFolder == null || !workspaceFolder.isDirectory())
            {
                return null;
            }


            //unzip the databaseInfoJson file to the workspace folder
            String sourceZipFileName = backupFile.getName();
            long extractedBytes = ZipUtils.unzip(backupFile.getParent(), sourceZipFileName, workspaceFolder.getAbsolutePath(), outputFileName);

            // A result of 0 or below means the entry was not found or could not be written, so no
            // info is read.
            if(extractedBytes > 0)
            {
                File outputFile = new File(workspaceFolder.getAbsolutePath() + "/" + outputFileName);
                if(outputFile.exists() && !outputFile.isDirectory())
                {
                    String databaseJsonString = FileUtils.readTextFile(outputFile.getParent(), outputFileName);
                    if(databaseJsonString != null)
                    {
                        DatabaseInfo dbInfo = JsonHelper.fromJson(databaseJsonString, DatabaseInfo.class);
                        if(dbInfo != null)
                        {
                            return dbInfo;
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {

        }

        return null;
    }

    /**
     * Creates an internal storage backup
     * @param name backup name (should be a valid file name)
     * @return database info object or null on error
     */
    private DatabaseInfo createBackupOnDevice(String name)
    {
        File backupInfoFile = null;
        try
        {
            //prepare database helper
            if(databaseHelper == null)
            {
                databaseHelper = new DatabaseHelper(this);
            }

            //database must not be empty
            if(databaseHelper.countAllCards() == 0)
            {
                showNoFlashcardsDialog();
                return null;
            }

            //make sure that the internal storage is available
            if(isStorageUnavailable(true) == true)
            {
                return null;
            }

            //check if we have enough free space on the internal storage to save the backup
            Double multiplier = 1.1d; //10% more
            Double databaseSizeMB = DatabaseFiles.getDatabaseSize(this);
            Double requiredFreeSpaceMB = (databaseSizeMB == null ? null : ((1d * databaseSizeMB) * multiplier));
            Double freeSpaceMB = StorageUtils.getInternalFreeSpace(this);

            // Any missing size value stops the backup with error code CD1.
            if(databaseSizeMB == null || requiredFreeSpaceMB == null || freeSpaceMB == null)
            {
                showErrorDialog("CD1");
                return null;
            }

            if(requiredFreeSpaceMB > freeSpaceMB)
            {
                //show error dialog (not enough space)
                double missingSpace = (requiredFreeSpaceMB - freeSpaceMB);
                missingSpace = NumberFormatter.roundTwoDecimals(missingSpace);
                showNotEnoughInternalSpace(missingSpace);
                return null;
            }

            //check if a backup with this name already exists or not
            String backupFileName = new StringBuilder().append(BACKUP_PREFIX).append(name).append(".db").toString();
            String backupFilePath = new StringBuilder().append(deviceBackupFolder).append("/").append(backupFileName).toString();
            File backupFile = new File(backupFilePath);
            if(backupFile.exists())
            {
                showBackupExistsDialog();
                return null;
            }

            long createdTime = System.currentTimeMillis();
            long databaseSizeBytes = 0;
            int totalNoOfFlashcards = 0;
            int noOfDecks = 0;

            if(databaseHelper == null)
            {
                databaseHelper = new DatabaseHelper(this);
            }

            int deckListSize = databaseHelper.getDeckTypeAnswersForUser(1).size();
            totalNoOfFlashcards = databaseHelper.countAllCards();
            noOfDecks = databaseHelper.countDeckTypeAnswersForUser(ReleaseConfig.getFlavorId());

            //get database file and apply its size to the backup information object
            File databaseFile = DatabaseFiles.getDatabaseFile(this);
            // The database file length in bytes is stored in the databaseSizeBytes slot of
            // DatabaseInfo. The list adapter reads it back from that slot to show the backup size.
            databaseSizeBytes = databaseFile.length();

            //compose info object for this backup (some of these) information can later be used
            //directly from the JSON file


            DatabaseInfo databaseInfo = new DatabaseInfo(
                    name,
                    createdTime,
                    deckListSize,
                    totalNoOfFlashcards,
                    backupFilePath,
                    noOfDecks,
                    false,
                    databaseSizeBytes);

            //store the info file in the workspace folder
            String workspaceFolder = FileUtils.getCachePath(this);
            String databaseJsonString = JsonHelper.toJson(databaseInfo);

            //paranoia test
            if(!databaseJsonString.contains("bnsh"))
            {
                showErrorDialog("CD1B");
                return null;
            }

            // backup.json is first written to the workspace folder and then zipped. The finally
            // block deletes this temporary copy on every path, including the early returns.
            if(FileUtils.writeTextFile(databaseJsonString, workspaceFolder, "backup.json") < 0)
            {
                showErrorDialog("CD2");
                return null;
            }

            backupInfoFile = new File(workspaceFolder + "/backup.json");
            if(!backupInfoFile.exists())
            {
                showErrorDialog("CD3");
                return null;
            }

            //get the database file to be backed up
            databaseFile = DatabaseFiles.getDatabaseFile(this);

            //prepare some infos
            LinkedHashMap<File, String> mapFileToFileName = new LinkedHashMap<File, String>();
            mapFileToFileName.put(backupInfoFile, "backup.json");
            mapFileToFileName.put(databaseFile, "flashcards_backup.db");

            //create the backup
            long zipFileSize = ZipUtils.zip(deviceBackupFolder, backupFileName, mapFileToFileName);

            if(zipFileSize <= 0)
            {
                //error creating ZIP backup file
                showErrorDialog("CD4");
                return null;
            }

            //backup was created successfully -> return database info object
            return databaseInfo;
        }
        catch(Throwable exc)
        {
            // Any Throwable, including errors, is shown as CD5 followed by the class's simple
            // name. The method then falls through and returns null.
            String dmbSimpleName = exc.getClass().getSimpleName();
            showErrorDialog("CD5" + " " + dmbSimpleName);
        }
        finally
        {
            //delete the temporary backup info file
            try
            {
                if(backupInfoFile != null && backupInfoFile.exists())
                {
                    backupInfoFile.delete();
                }
            }
            catch(Throwable exc)
            {

            }
        }

        //creating a backup failed (for some reason)
        return null;
    }

    /**
     * returns the backup folder path depending on the current storageLocation field.
     * If "stored" is true, null is returned when the current path differs from
     * the stored one
     * @param stored compare the current path to the stored path
     * @return backup folder path or null
     */
    private final String getBackupFolder(boolean stored)
    {
        // Returns null for the Google Drive location, because neither branch sets a path.
        // isStorageUnavailable treats that as unavailable.
        try
        {
            String workspaceFolderCurrentLocation = null;
            if(storageLocation == StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY)
            {
                //find "current" folder (returned option)
                workspaceFolderCurrentLocation = getDeviceBackupFolder();

                //compare to stored value (stored locations)
                if(stored == true)
                {
                    // With stored set to true, the freshly computed path must equal the path
                    // cached when the location was shown. A mismatch makes every caller abort and
                    // show the path-changed dialog.
                    if(workspaceFolderCurrentLocation == null || deviceBackupFolder == null || !workspaceFolderCurrentLocation.equals(deviceBackupFolder))
                    {
                        return null;
                    }
                }
            }
            else
            if(storageLocation == StorageLocation.STORAGE_LOCATION_SD_CARD)
            {
                workspaceFolderCurrentLocation = getSdCardBackupFolder();

                //compare to stored value (stored locations)
                if(stored == true)
                {
                    if(workspaceFolderCurrentLocation == null || sdCardBackupFolder == null || !workspaceFolderCurrentLocation.equals(sdCardBackupFolder))
                    {
                        return null;
                    }
                }
            }

            return workspaceFolderCurrentLocation;
        }
        catch(Exception exc)
        {

        }

        return null;
    }

    /**
     * lists all backups located in the backup folder of the internal storage or the sd card
     * @return list of backups or null on error
     */
    private ArrayList<DatabaseInfo> listBackups(StorageLocation storage)
    {
        // Returns an empty list when the folder is missing or holds no files. Returns null only
        // when an exception is thrown, for example when the backup folder field is null and new
        // String throws.
        try
        {
            ArrayList<DatabaseInfo> foundDatabaseInfos = new ArrayList<DatabaseInfo>();
            String workspaceFolder = null;
            if(storage == StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY)
            {
                workspaceFolder = new String(deviceBackupFolder);
            }
            else
            if(storage == StorageLocation.STORAGE_LOCATION_SD_CARD)
            {
                workspaceFolder = new String(sdCardBackupFolder);
            }

            File backupFolder = new File(workspaceFolder);

            //make sure that the backup folder exists
            if(!backupFolder.exists() || !backupFolder.isDirectory())
            {
                return foundDatabaseInfos;
            }

            //list backup files
            File[] listFiles = backupFolder.listFiles();

            //no files found -> return
            if(listFiles == null || listFiles.length == 0)
            {
                return foundDatabaseInfos;
            }

            ArrayList<File> backupFiles = new ArrayList<File>();

            //build list of backup files
            for(int i = 0; i < listFiles.length; i++)
            {
                if(isBackupFile(listFiles[i]) == true)
                {
                    backupFiles.add(listFiles[i]);
                }
            }

            // Every candidate extracts its backup.json into the same workspace file, so each read
            // replaces the file left by the one before.
            File workspaceFolder2 = FileUtils.getCacheDirectory(this);

            //parse database info from all backups
            for(File file2 : backupFiles)
            {
                // Backups whose info cannot be extracted or parsed are left out of the list
                // without any message.
                DatabaseInfo db = readBackupInfo(file2, workspaceFolder2, "backup.json");
                if(db != null)
                {
                    //add database info to list
                    foundDatabaseInfos.add(db);
                }
            }

            return foundDatabaseInfos;
        }
        catch(Exception ex)
        {

        }

        return null;
    }

    /**
     * Creates an SD card backup. It follows the same steps as createBackupOnDevice, but has a
     * second space check and writes the ZIP to sdCardBackupFolder. backup.json is still built in
     * the internal workspace folder. Returns the info object, or null after showing a dialog.
     */
    private DatabaseInfo createBackupOnSdCard(String name)
    {
        File backupInfoFile = null;
        try
        {
            //prepare database helper
            if(databaseHelper == null)
            {
                databaseHelper = new DatabaseHelper(this);
            }

            //database must not be empty
            if(databaseHelper.countAllCards() == 0)
            {
                showNoFlashcardsDialog();
                return null;
            }

            //make sure that the sd card is available
            if(isStorageUnavailable(true) == true)
            {
                return null;
            }

            //check if we have enough free space on the internal storage to save the temporary backup info file
            Double multiplier = 1.1d; //10% more
            Double databaseSizeMB = DatabaseFiles.getDatabaseSize(this);
            // The internal requirement is always 0 because of the 0d factor. The internal check
            // below can therefore only fail when the reported free internal space is negative.
            Double requiredFreeSpaceMB_Internal = (0d * multiplier);
            Double freeSpaceMB_Internal = StorageUtils.getInternalFreeSpace(this);

            //check if we have enough free space on the external storage to save the backup
            Double requiredFreeSpaceMB_External = (databaseSizeMB == null ? null : (1d * databaseSizeMB) * multiplier);
            Double freeSpaceMB_External = StorageUtils.getSdCardFreeSpace(this);
            if(databaseSizeMB == null || requiredFreeSpaceMB_Internal == null || freeSpaceMB_Internal == null || requiredFreeSpaceMB_External == null || freeSpaceMB_External == null)
            {
                showErrorDialog("CS1");
                return null;
            }

            // Both space checks run before returning, so the user can see both the internal and
            // the SD card dialog in one attempt.
            boolean enoughSpace = true;
            if(requiredFreeSpaceMB_Internal > freeSpaceMB_Internal)
            {
                //show error dialog (not enough space)
                double missingSpace = (requiredFreeSpaceMB_Internal - freeSpaceMB_Internal);
                missingSpace = NumberFormatter.roundTwoDecimals(missingSpace);
                showNotEnoughInternalSpace(missingSpace);
                enoughSpace = false;
            }

            if(requiredFreeSpaceMB_External > freeSpaceMB_External)
            {
                //show error dialog (not enough space)
                double missingSpace = (requiredFreeSpaceMB_External - freeSpaceMB_External);
                missingSpace = NumberFormatter.roundTwoDecimals(missingSpace);
                showNotEnoughSdCardSpace(missingSpace);
                enoughSpace = false;
            }

            if(enoughSpace == false)
            {
                return null;
            }

            //check if a backup with this name already exists or not
            String backupFileName = new StringBuilder().append(BACKUP_PREFIX).append(name).append(".db").toString();
            String backupFilePath = new StringBuilder().append(sdCardBackupFolder).append("/").append(backupFileName).toString();
            File backupFile = new File(backupFilePath);
            if(backupFile.exists())
            {
                showBackupExistsDialog();
                return null;
            }

            long createdTime = System.currentTimeMillis();
            long databaseSizeBytes = 0;
            int totalNoOfFlashcards = 0;
            int noOfDecks = 0;

            if(databaseHelper == null)
            {
                databaseHelper = new DatabaseHelper(this);
            }

            int deckListSize = databaseHelper.getDeckTypeAnswersForUser(1).size();
            totalNoOfFlashcards = databaseHelper.countAllCards();
            noOfDecks = databaseHelper.countDeckTypeAnswersForUser(ReleaseConfig.getFlavorId());

            //get database file and apply its size to the backup information object
            File databaseFile = DatabaseFiles.getDatabaseFile(this);
            databaseSizeBytes = databaseFile.length();

            //compose info object for this backup (some of these) information can later be used
            //directly from the JSON file

            DatabaseInfo databaseInfo = new DatabaseInfo(
                    name,
                    createdTime,
                    deckListSize,
                    totalNoOfFlashcards,
                    backupFilePath,
                    noOfDecks,
                    false,
                    databaseSizeBytes);

            //store the info file in the workspace folder
            String workspaceFolderInternal = FileUtils.getCachePath(this);
            String databaseJsonString = JsonHelper.toJson(databaseInfo);

            //paranoia test
            if(!databaseJsonString.contains("bnsh"))
            {
                showErrorDialog("CS1B");
                return null;
            }

            if(FileUtils.writeTextFile(databaseJsonString, workspaceFolderInternal, "backup.json") < 0)
            {
                showErrorDialog("CS2");
                return null;
            }

            backupInfoFile = new File(workspaceFolderInternal + "/backup.json");
            if(!backupInfoFile.exists())
            {
                showErrorDialog("CS3");
                return null;
            }

            //get the database file to be backed up
            databaseFile = DatabaseFiles.getDatabaseFile(this);

            //prepare some infos
            LinkedHashMap<File, String> mapFileToFileName = new LinkedHashMap<File, String>();
            mapFileToFileName.put(backupInfoFile, "backup.json");
            mapFileToFileName.put(databaseFile, "flashcards_backup.db");

            //create the backup
            long zipFileSize = ZipUtils.zip(sdCardBackupFolder, backupFileName, mapFileToFileName);

            if(zipFileSize <= 0)
            {
                //error creating ZIP backup file
                showErrorDialog("CS4");
                return null;
            }

            //backup was created successfully -> return database info object
            return databaseInfo;
        }
        catch(Throwable exc)
        {
            String scbSimpleName = exc.getClass().getSimpleName();
            showErrorDialog("CS5" + " " + scbSimpleName);
        }
        finally
        {
            //delete the temporary backup info file
            try
            {
                if(backupInfoFile != null && backupInfoFile.exists())
                {
                    backupInfoFile.delete();
                }
            }
            catch(Throwable exc)
            {

            }
        }

        //creating a backup failed (for some reason)
        return null;
    }

    /**
     * displays a dialog that informs the user that there is not enough
     * free space left on the device (does not work for Google Drive backups)
     * @param missingSpaceMB
     */
    private void showNotEnoughInternalSpace(double missingSpaceMB)
    {
        String backupFinalMessage = new String(resources.getString(R.string.please_free_up_x_mb_of_space_on_the_internal_storage, "" + missingSpaceMB));
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.note), backupFinalMessage, new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch(button)
                {
                    case BUTTON_OK:
                        //OK button pressed
                        //therefore nothing else that needs to be done ...
                        break;
                }
            }
        });
        showOnUiThread(messageDialog);
    }

    /**
     * adds the given database info object to the list view
     * @param database
     */
    private void addBackupToList(DatabaseInfo database)
    {
        // Also appends to the list field backing the adapter, so the new backup shows without
        // listing the folder again.
        backupsAdapter.add(database);
        backupsAdapter.notifyDataSetChanged();
    }

    /**
     * checks if the given file is (most properly) a file that has been
     * created by this app (so it does not make sense to check the content
     * inside)
     * @param file
     * @return
     */
    private boolean isBackupFile(File file)
    {
        try {
            if (file.isDirectory()) {
                return false;
            }

            String fileName = file.getName();


            // BACKUP_PREFIX has 26 characters and ".db" has 3, so a length above 29 requires at
            // least one name character. For example, "flashcards_trainer_backup_a.db" (30
            // characters) is accepted, but the bare prefix followed by ".db" is not.
            if (fileName.startsWith(BACKUP_PREFIX) && fileName.endsWith(".db") && fileName.length() > 29)
            {
                //prefix + at least one name character + ".db"
                return true;
            }
        }
        catch(Exception ex)
        {
            //should not be reached
        }

        return false;
    }

    private void showNotEnoughSdCardSpace(double quantity)
    {
        String message = new String(resources.getString(R.string.please_free_up_x_mb_of_space_on_the_sd_card, "" + quantity));
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.note), message, new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch(button) {
                    case BUTTON_OK:
                        //OK button pressed -> nothing to do
                        break;
                }
            }
        });
        showOnUiThread(messageDialog);
    }

    /**
     * deletes the backup file for a given backup info object
     * @param database
     */
    private boolean deleteBackupFile(DatabaseInfo database)
    {
        // Returns false for a null input, an unavailable or changed location, a missing file or a
        // failed delete. The caller then shows an error toast and keeps the list entry.
        if(database == null)
        {
            return false;
        }

        try
        {
            //make sure that the internal storage is available
            if(isStorageUnavailable(true) == true)
            {
                return false;
            }

            // Uses the stored-path comparison, so a backup listed before a path change is not
            // deleted from a different folder.
            String workspaceFolder = getBackupFolder(true);
            if(workspaceFolder == null)
            {
                return false;
            }

            // The file is found by BACKUP_PREFIX plus the stored file name, inside the folder of
            // the location currently shown.
            String backupFileName = new String(BACKUP_PREFIX + database.getFileName());
            File backupFile = new File(workspaceFolder + "/" + backupFileName);
            if(!backupFile.exists() || backupFile.isDirectory())
            {
                return false;
            }

            boolean backupFileDeleted = backupFile.delete();
            if(backupFileDeleted == false)
            {
                return false;
            }

            return true;
        }
        catch(Exception ex)
        {
            //deleting the backup failed due to an exception
            return false;
        }
    }

    /**
     * Returns true when the backup folder for the current location cannot be resolved, or no
     * longer equals the cached path. With madeSureBefore set to true, it also shows the
     * path-changed dialog.
     */
    private boolean isStorageUnavailable(boolean madeSureBefore)
    {
        String backupFolder = getBackupFolder(true);
        if(backupFolder == null)
        {
            //make sure by operations before
            if(madeSureBefore == true)
            {
                //storage location currently not available -> show error dialog
                showPathChangedDialog();
            }

            return true;
        }

        return false;
    }

    /**
     * restores a backup with a given backup name (internal is expected and tested)
     * @param database backup
     */
    private void restoreBackup(DatabaseInfo database)
    {
        // Each call starts a new task. Overlapping restores are prevented only by touch being
        // disabled in onPreExecute.
        RestoreBackupTask restoreBackupTask = new RestoreBackupTask();
        restoreBackupTask.execute(database);
    }

    /**
     * displays a dialog that informs the user that a backup with the
     * given name has been created sucessfully (does not work for Google Drive backups)
     * @param backupName
     */
    private void showBackupCreatedDialog(String backupName)
    {
        String backupFinalMessage = new String(resources.getString(R.string.the_backup_x_has_been_created_successfully, backupName));
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.information), backupFinalMessage,  new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch(button)
                {
                    case BUTTON_OK:
                        //OK button pressed -> nothing to do
                        break;
                }
            }
        });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * removes the backup represented by the given database info object
     * @param database
     */
    private void removeBackupFromList(DatabaseInfo database)
    {
        // Removing by object relies on DatabaseInfo equality, or on the same instance, to find the
        // row.
        backupsAdapter.remove(database);
        backupsAdapter.notifyDataSetChanged();
    }

    /**
     * displays a dialog that informs the user that a backup with the
     * given name has been restored sucessfully (does not work for Google Drive backups)
     * @param backupName
     */
    private void showBackupRestoredDialog(String backupName)
    {
        String backupFinalMessage = new String(resources.getString(R.string.the_backup_x_has_been_restored_successfully, backupName));

        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.information), backupFinalMessage,  new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch(button)
                {
                    case BUTTON_OK:
                        //OK button pressed -> nothing to do
                        break;
                }
            }
        });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    private void showErrorDialog(String errorCode)
    {
        // The error dialog shows the code together with the SDK level, for example "CD4" with the
        // device's API level.
        String sdkVersionString = new String("" + SdkVersion.getSdkVersion());

        String finalString = new String(resources.getString(R.string.sorry_an_error_has_occurred_you_can_report_the_error_code_x_to_the_developer, errorCode, sdkVersionString));
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.error), finalString, new MessageDialog.OkListener(){
            @Override
            public void onResult(String tag, MessageDialog.OkButton button)
            {
                switch(button)
                {
                    case BUTTON_OK:
                        //OK button pressed
                        break;
                }
            }
        });

        showOnUiThread(messageDialog);
    }

    /**
     * restores a backup file
     * @param database backup info database
     * @return true if the backup is restored correctly, otherwise false is returned
     */
    private boolean restoreBackupFile(DatabaseInfo database)
    {
        // When there is no backup to restore, the main helper is still closed and dropped, the
        // same as at the end of a normal run.
        if(database == null)
        {
            if(databaseHelper != null)
            {
                databaseHelper.close();
                databaseHelper = null;
            }

            return false;
        }

        DatabaseHelper backupHelper = null;
        File backupDatabaseFile = null;

        //the extracted backup database is deleted on failure until the renaming starts
        boolean deleteExtractedBackup = true;
        try
        {
            //prepare database helper
            if(databaseHelper == null)
            {
                databaseHelper = new DatabaseHelper(this);
            }

            //make sure that the storage is available
            if(isStorageUnavailable(true) == true)
            {
                ///storage is not available -> problem -> no restore
                return false;
            }

            //find the backup file for the given buckup info object
            String workspaceFolder = getBackupFolder(true);
            String backupFileName = new String(BACKUP_PREFIX + database.getFileName());
            String backupFilePath = workspaceFolder + "/" + backupFileName;
            File backupFile = new File(backupFilePath);
            if(!backupFile.exists() || backupFile.isDirectory())
            {
                //backup file not found -> error -> no restore
                showErrorDialog("R1");
                return false;
            }

            //check if we have enough free space on the internal storage to save the backup
            Double multiplier = 1.1d; //10% more
            Double freeSpaceMB = StorageUtils.getInternalFreeSpace(this);
            Double backupFileSizeMB = FileUtils.getFileSizeMb(backupFile);

            if(freeSpaceMB == null || backupFileSizeMB == null)
            {
                showErrorDialog("R2");
                return false;
            }

            // The space needed is the backup's ZIP size plus 10%. For example, a 20 MB backup
            // needs 22 MB free. The ZIP size is used as the measure for the extracted database.
            Double requiredFreeSpaceMB = ((0d + backupFileSizeMB) * multiplier);
            if(requiredFreeSpaceMB > freeSpaceMB)
            {
                //show error dialog (not enough space)
                double missingSpace = requiredFreeSpaceMB - freeSpaceMB;
                missingSpace = NumberFormatter.roundTwoDecimals(missingSpace);
                showNotEnoughInternalSpace(missingSpace);
                return false;
            }

            //the backup is extracted to the databases folder
            File databaseFile = DatabaseFiles.getDatabaseFile(this);
            String databasesFolder = databaseFile.getParent();

            //the extracted backup file (the finally block deletes it on failure)
            backupDatabaseFile = new File(databasesFolder + "/flashcards_backup.db");

            //unzip the ZIP file to the databases folder
            long bytesExtracted = ZipUtils.unzip(workspaceFolder, backupFileName, databasesFolder, "flashcards_backup.db");

            if(bytesExtracted <= 0)
            {
                //unzipping the ZIP file failed -> error -> no restore
                showErrorDialog("R3");
                return false;
            }

            //expect "flashcards_backup" in the given folder
            backupHelper = new DatabaseHelper(this, "flashcards_backup.db");

            //test the database
            if(backupHelper.checkIntegrity(true, true) == false)
            {
                //backup file is faulty -> error -> no restore
                showErrorDialog("R5" + " " + resources.getString(R.string.the_backup_to_be_restored_is_faulty));
                return false;
            }

            //close backup connection
            backupHelper.close();

            //close default connection (so we can access the file)
            if(databaseHelper != null)
            {
                databaseHelper.close();
            }

            //make sure that the extracted backup file exists
            if(!backupDatabaseFile.exists() || backupDatabaseFile.isDirectory())
            {
                //unzipping the ZIP file failed -> error -> no restore
                showErrorDialog("R6");
                return false;
            }

            //first check if a backup copy of the existing database already exists
            //if so, then just delete it now
            File backupCopyDatabaseFile = new File(databasesFolder + "/flashcards_before_restore.db");
            if(backupCopyDatabaseFile.exists())
            {
                boolean deleted = backupCopyDatabaseFile.delete();
                if(deleted == false)
                {
                    showErrorDialog("R7");
                    return false;
                }
            }

            // Cleared before the first rename. From this point the extracted flashcards_backup.db
            // may be the only copy able to take the place of flashcards.db, so the finally block
            // must leave it alone.
            deleteExtractedBackup = false;

            //rename the existing database to indicate that this is a backup copy created before the restore
            boolean backupCopyCreated = FileUtils.renameFile(databaseFile, "flashcards_before_restore.db");
            if(!backupCopyCreated)
            {
                //renaming the existing database to "flashcards_before_restore.db" failed -> error
                showErrorDialog("R8");
                return false;
            }

            //rename the restored database to "flashcards.db"
            boolean databaseReplaced = FileUtils.renameFile(backupDatabaseFile, "flashcards.db");
            // backupCopyCreated is always true here, because the false case returned above. The
            // check therefore depends only on whether the restored file took the name
            // flashcards.db.
            if(backupCopyCreated && !databaseReplaced)
            {
                //renaming the backup database to "flashcards.db" failed -> error
                //try to rename the original database from "flashcards_before_restore.db" back to "flashcards.db"
                File rescueDatabaseFile = new File(databasesFolder + "/flashcards_before_restore.db");
                // Rescue path. The original database is renamed back only if it still sits under
                // the before-restore name. R9 means that rename-back also failed and no
                // flashcards.db may exist. R10 means the original was put back but the restore
                // itself did not happen.
                if(rescueDatabaseFile.exists() && !rescueDatabaseFile.isDirectory() && !FileUtils.renameFile(rescueDatabaseFile, "flashcards.db"))
                {
                    showErrorDialog("R9");
                    return false;
                }

                //the restored database could not be put in place -> error
                showErrorDialog("R10");
                return false;
            }

            // Set only after both renames succeed. finishWithResult sends it back under
            // "KEDUSRAB", and it is kept across recreation under "KSIDUSRAB".
            dataChanged = true;

            return true;
        }
        catch(Throwable exc)
        {
            String rcolSimpleName = exc.getClass().getSimpleName();
            showErrorDialog("R11" + " " + rcolSimpleName);
        }
        finally
        {
            if(backupHelper != null)
            {
                backupHelper.close();
            }

            if(databaseHelper != null)
            {
                databaseHelper.close();
                databaseHelper = null;
            }

            if(deleteExtractedBackup == true)
            {
                if(backupDatabaseFile != null)
                {
                    if(backupDatabaseFile.exists())
                    {
                        backupDatabaseFile.delete();
                    }
                }
            }
        }

        //restoring the backup failed due to an exception
        return false;
    }

    /**
     * initiates/starts the creation of a new backup
     * @param name
     */
    private void startCreateBackup(String name)
    {
        //prepare UI
        ScreenUtils.prepareForBackgroundTask(this);

        //create background task
        if(storageLocation == StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY)
        {
            DeviceMemoryBackupTask deviceMemoryBackupTask = new DeviceMemoryBackupTask();
            deviceMemoryBackupTask.execute(name);
        }
        else
        if(storageLocation == StorageLocation.STORAGE_LOCATION_SD_CARD)
        {
            SdCardBackupTask sdCardBackupTask = new SdCardBackupTask();
            sdCardBackupTask.execute(name);
        }
    }

    /**
     * returns the folder path to the backup folder on the internal storage (might return null
     * on error)
     * @return
     */
    private String getDeviceBackupFolder()
    {
        try
        {
            String basePath = FileUtils.getExternalAppPath(this);
            // The path is built by concatenation and does not check that the folder exists.
            // listBackups treats a missing folder as having no backups.
            String basePack = new String(basePath + "/FlashcardsTrainer/backups");
            return basePack;
        }
        catch(Exception ex)
        {

        }

        return null;
    }

    /**
     * returns the folder path to the backup folder on the sd card (might return null!
     * Also returns a new string object!)
     * @return
     */
    private String getSdCardBackupFolder()
    {
        try
        {
            String baseDirectory = FileUtils.getSdCardPath(this);

            //make sure that the sd card is writable
            if(!FileUtils.canWriteSdCard(this))
            {
                throw new ValidationException("SD card is not writable.");
            }

            // The backup folder is "backups" under the SD card base directory. Each failure type
            // shows its own toast and returns null, and the location switch is then cancelled.
            String finalBackupDirectory = new String(baseDirectory + "/backups");
            return finalBackupDirectory;
        }
        catch(LoadException lex)
        {
            // A LoadException is shown as an API level message that names level 19 and the running
            // level.
            String errorMessage = new String(resources.getString(R.string.requires_api_level_x_detected_y, "19", String.valueOf(SdkVersion.getSdkVersion())));
            ToastUtils.showCenteredToast(this, errorMessage);
            return null;
        }
        catch(ValidationException vex)
        {
            String errorMessage = resources.getString(R.string.sd_card_missing_or_unreadable);
            ToastUtils.showCenteredToast(this, errorMessage);
            return null;
        }
        catch(Exception ex)
        {
            ToastUtils.showErrorToast(this);
            return null;
        }
    }

    /**
     * starts the process to create a new backup on Google Drive
     */
    private void startGoogleDriveCreate()
    {
        //make sure that there is an Internet connection
        if(!NetworkState.isNetworkConnected(this))
        {
            //create message dialog to inform the user about the Internet connection problem
            MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.note), resources.getString(R.string.it_seems_that_you_are_not_connected_with_the_internet_please_check_your_settings), new MessageDialog.OkListener(){
                @Override
                public void onResult(String tag, MessageDialog.OkButton button) {}
            });
            messageDialog.show(getSupportFragmentManager(), "");
            return;
        }

        //start Google Drive create backup
        Intent playServicesAuthIntent = new Intent(this, ActivityBackupManagerGoogleDriveCreate.class);
        // Storage and Internet permissions are requested first, and the activity starts
        // afterwards. Request code 8365 is not handled in onActivityResult, so a Drive backup
        // never sets dataChanged.
        PermissionRequester permissionRequester = new PermissionRequester();
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.INTERNET);
        //request code for creating a Google Drive backup
        permissionRequester.requestPermissionsAndStart(this, permissions, playServicesAuthIntent, 8365);
    }

    /**
     * starts the process to restore a backup from Google Drive
     */
    private void startGoogleDriveRestore()
    {
        //make sure that there is an Internet connection
        if(!NetworkState.isNetworkConnected(this))
        {
            //create message dialog to inform the user about the Internet connection problem
            MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.note), resources.getString(R.string.it_seems_that_you_are_not_connected_with_the_internet_please_check_your_settings), new MessageDialog.OkListener(){
                @Override
                public void onResult(String tag, MessageDialog.OkButton button) {}
            });
            messageDialog.show(getSupportFragmentManager(), "");
            return;
        }

        Intent playServicesAuthIntent = new Intent(this, ActivityBackupManagerGoogleDriveRestore.class);

        PermissionRequester permissionRequester = new PermissionRequester();
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.INTERNET);
        //request code for restoring a Google Drive backup
        permissionRequester.requestPermissionsAndStart(this, permissions, playServicesAuthIntent, 8445);
    }

    /**
     * new backup - when in device memory or sd card location
     */
    private void showCreateBackupDialog()
    {

        try
        {
            //in GD layout this method should never be invoked
            if(storageLocation == StorageLocation.STORAGE_LOCATION_GOOGLE_DRIVE)
            {
                return;
            }

            //ask for a backup name
            //make clicks in the background screen impossible
            ScreenUtils.disableTouch(this);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Each inserted chunk passes through only if it is all ASCII letters and digits. A
            // single space becomes "_", an empty chunk (a deletion) passes through, and anything
            // else is dropped. A pasted mix such as "ab-c" is dropped as a whole.
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if(source.toString().matches("[a-zA-Z0-9]+"))
                    {
                        return source;
                    }
                    else if(source.equals(" "))
                    {
                        return "_";
                    }
                    else if(source.equals(""))
                    {
                        return source;
                    }
                    else
                    {
                        return "";
                    }
                }
            };
            // The dialog allows 1 to 25 characters. The result is trimmed and must have at least 3
            // characters, otherwise the naming hint is shown as a toast.
            TextInputDialog textInputDialog = new TextInputDialog(createBackupTitle, backupNameHint, 1, 25, inputFilter, new TextInputDialog.InputListener(){
                @Override
                public void onResult(String tag, TextInputDialog.InputButton button, String text)
                {
                    //the backup task disables touch again while it runs
                    ScreenUtils.enableTouch(ActivityBackupManager.this);
                    switch(button)
                    {
                        case BUTTON_OK:
                            //user entered text and clicked okay
                            String textTrimmed = text.trim();
                            if(textTrimmed.isEmpty() == false && textTrimmed.length() >= 3)
                            {
                                //start background task to create backup
                                startCreateBackup(textTrimmed);
                            }
                            else
                            {
                                //name too short -> show the naming conditions
                                ToastUtils.showCenteredToast(ActivityBackupManager.this, backupNameHint);
                            }
                            break;
                    }
                }
            });
            textInputDialog.show(fragmentManager, "");
        }
        catch(Exception ex)
        {
            ScreenUtils.enableTouch(this);
        }
    }

    /**
     * finishes this activity and prepares the result intent
     */
    private final void finishWithResult()
    {
        //Prepare the okay result after finishing the backupManager activity
        Intent answer = new Intent();
        // dataChanged is true only after a successful local restore or a Drive restore.
        answer.putExtra("KEDUSRAB", dataChanged);

        //set the result code to be delivered back to the activity that queried this method
        setResult(Activity.RESULT_OK, answer);
        finish();
    }

    /**
     * shows the help screen with a scrollable list of help strings
     */
    private void showHelp()
    {
        if(storageLocation == StorageLocation.STORAGE_LOCATION_GOOGLE_DRIVE){
            showButtonsHelpDialog();
            return;
        }

        String[] helpStringArray = resources.getStringArray(R.array.activity_backup_manager_string_array_help);
        ArrayList<String> helpArrayList = new ArrayList<String>();
        Collections.addAll(helpArrayList, helpStringArray);
        ScrollMessageDialog scrollMessageDialog = new ScrollMessageDialog(resources.getString(R.string.help), helpArrayList, new ScrollMessageDialog.ScrollListener(){
            @Override
            public void onResult(String tag, ScrollMessageDialog.ScrollButton button)
            {
            }
        });
        scrollMessageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * switches the storage location for the backups
     */
    private void switchStorageLocation()
    {
        //switch storage location and change functionality
        if(storageLocation == StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY)
        {
            //show SD card
            if(FileUtils.hasSecondaryStorage(this) == true)
            {
                showSdCardBackups();
            }
            else
            {
                //sd card not available -> skip to the Google Drive layout
                showSdCardUnavailable();
                showGoogleDriveBackups();
            }
        }
        else
        if(storageLocation == StorageLocation.STORAGE_LOCATION_SD_CARD)
        {
            //show Google Drive layout
            showGoogleDriveBackups();
        }
        else
        if(storageLocation == StorageLocation.STORAGE_LOCATION_GOOGLE_DRIVE)
        {
            //show internal backups
            showDeviceMemoryBackups();
        }
    }

    /**
     * displays the backups located on the device and prepares the layout, etc.
     */
    private boolean showDeviceMemoryBackups()
    {
        try
        {
            //determine the backup folder on the internal storage
            deviceBackupFolder = getDeviceBackupFolder();
            if(deviceBackupFolder == null)
            {
                return false;
            }

            //update state
            storageLocation = StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY;

            //update UI
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(internalStorageLabel);
            }

            googleDriveLayout.setVisibility(View.GONE);

            existingBackupsLayout.setVisibility(View.VISIBLE);
            backupsListView.setVisibility(View.VISIBLE);
            String existingBackupsInfoString = new String(resources.getString(R.string.existing_backups_in_x, deviceBackupFolder));
            existingBackupsInfoText.setText(existingBackupsInfoString);

            //get and display backups
            ArrayList<DatabaseInfo> listedDatabases = listBackups(StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY);
            //store in field
            internalBackups = listedDatabases;

            // A new adapter is built on each switch, so the list rows and click positions always
            // refer to the freshly listed backups.
            backupsAdapter = createBackupsAdapter(internalBackups, StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY);
            backupsListView.setAdapter(backupsAdapter);
            backupsAdapter.notifyDataSetChanged();

            //show internal storage hints
            hintsText.setText(internalHint);

            //invalidate options menu to recreate it
            invalidateOptionsMenu();

            return true;
        }
        catch(Exception ex)
        {
            ToastUtils.showErrorToast(this);
        }
        return false;
    }

    /**
     * displays the layout for the Google Drive backup location
     */
    private boolean showGoogleDriveBackups()
    {
        try
        {
            //update state
            storageLocation = StorageLocation.STORAGE_LOCATION_GOOGLE_DRIVE;

            //update UI
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(googleDriveLabel);
            }

            googleDriveLayout.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the list area's space in the layout.
            existingBackupsLayout.setVisibility(View.INVISIBLE);
            backupsListView.setVisibility(View.INVISIBLE);

            //show Google Drive hints
            hintsText.setText(googleDriveHint);

            //invalidate options menu to recreate it
            invalidateOptionsMenu();

            return true;
        }
        catch(Exception ex)
        {
            ToastUtils.showErrorToast(this);
        }
        return false;
    }

    /**
     * displays the backups located on the sd card and prepares the layout, etc.
     */
    private boolean showSdCardBackups()
    {
        try
        {
            //determine the backup folder on the sd card
            sdCardBackupFolder = getSdCardBackupFolder();
            if(sdCardBackupFolder == null)
            {
                return false;
            }

            //update state
            storageLocation = StorageLocation.STORAGE_LOCATION_SD_CARD;

            //update UI
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(sdCardLabel);
            }

            googleDriveLayout.setVisibility(View.GONE);

            existingBackupsLayout.setVisibility(View.VISIBLE);
            backupsListView.setVisibility(View.VISIBLE);
            String existingBackupsInfoString = new String(resources.getString(R.string.existing_backups_in_x, sdCardBackupFolder));
            existingBackupsInfoText.setText(existingBackupsInfoString);

            //get and display backups
            ArrayList<DatabaseInfo> listedDatabases = listBackups(StorageLocation.STORAGE_LOCATION_SD_CARD);
            //store in field
            sdCardBackups = listedDatabases;

            backupsAdapter = createBackupsAdapter(sdCardBackups, StorageLocation.STORAGE_LOCATION_SD_CARD);
            backupsListView.setAdapter(backupsAdapter);
            backupsAdapter.notifyDataSetChanged();

            //show internal storage hints
            hintsText.setText(internalHint);

            //invalidate options menu to recreate it
            invalidateOptionsMenu();

            return true;
        }
        catch(Exception ex)
        {
            ToastUtils.showErrorToast(this);
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            //Google Drive restore
            case 8445:
                // Only a Drive restore that returns RESULT_OK with the flag set marks the data as
                // changed. Cancelled or failed runs change nothing.
                if(resultCode == Activity.RESULT_OK && data != null)
                {
                    boolean restoredSuccessfully = data.getBooleanExtra("KEDUSRGDB", false);
                    if(restoredSuccessfully == true)
                    {
                        dataChanged = true;
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The result is set before super finishes the activity, so the caller receives it.
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * prepares the database helper, sets the UI content etc.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //create the UI
        setContentView(R.layout.activity_backup_manager);

        resources = getResources();
        internalStorageLabel = resources.getString(R.string.internal_storage);
        sdCardLabel = resources.getString(R.string.sd_card);
        googleDriveLabel = resources.getString(R.string.google_drive);

        createBackupTitle = resources.getString(R.string.create_new_backup);
        backupNameHint = resources.getString(R.string.please_enter_a_name) + " " + resources.getString(R.string.backup_name_conditions);

        internalHint = resources.getString(R.string.hint_backups_internal_storage_and_sd);
        googleDriveHint = resources.getString(R.string.hint_backups_google_drive);

        File defaultDatabaseFile = getDatabasePath("flashcards.db");
        String defaultPath = new String("" + defaultDatabaseFile);

        //fetch or initialize the UI elements
        rootLayout = (RelativeLayout)findViewById(R.id.activityBackupManagerRelativeLayoutRoot);

        progressInfoLayout = (LinearLayout)findViewById(R.id.activityBackupManagerLinearLayoutProgressInfo);
        progressBar = (ProgressBar)findViewById(R.id.activityBackupManagerProgressBar1);

        googleDriveLayout = (LinearLayout)findViewById(R.id.activityBackupManagerLinearLayoutGoogleDrive);
        googleDriveCreateButton = (Button)findViewById(R.id.activityBackupManagerButtonGoogleDriveCreate);
        googleDriveCreateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //start Google Drive create backup
                startGoogleDriveCreate();
            }
        });

        googleDriveRestoreButton = (Button)findViewById(R.id.activityBackupManagerButtonGoogleDriveRestoreOrAddContent);
        googleDriveRestoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                startGoogleDriveRestore();
            }
        });

        existingBackupsLayout = (LinearLayout)findViewById(R.id.activityBackupManagerLinearLayoutExistingBackupsInfo);
        existingBackupsInfoText = (TextView)findViewById(R.id.activityBackupManagerTextViewExistingBackupsInfo);

        backupsListView = (ListView)findViewById(R.id.activityBackupManagerListViewBackupsDeviceOrSd);

        //create database helper object and test it
        databaseHelper = new DatabaseHelper(this);
        // Opens the database once on start, so a broken database shows up here and not during the
        // first backup.
        databaseHelper.countDeckTypeAnswersForUser(ReleaseConfig.getFlavorId());

        //initialize backup number cache
        internalBackups = new ArrayList<DatabaseInfo>();
        sdCardBackups = new ArrayList<DatabaseInfo>();

        hintsText = (TextView)findViewById(R.id.activityBackupManagerTextViewHints);

        //setup
        if(savedInstanceState == null)
        {
            //default storage location is internal storage
            showDeviceMemoryBackups();
        }
        else
        {
            // A saved SD card location falls back to device memory when the card is missing. The
            // switch cycle, by contrast, falls forward to Google Drive.
            if(StorageLocation.values()[savedInstanceState.getInt(KEY_SAVE_INSTANCE_CURRENT_STORAGE_LOCATION)] == StorageLocation.STORAGE_LOCATION_SD_CARD)
            {
                //show SD card
                if(FileUtils.hasSecondaryStorage(this) == true)
                {
                    showSdCardBackups();
                }
                else
                {
                    //show device memory backups
                    showSdCardUnavailable();
                    showDeviceMemoryBackups();
                }
            }
            else
            if(StorageLocation.values()[savedInstanceState.getInt(KEY_SAVE_INSTANCE_CURRENT_STORAGE_LOCATION)] == StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY)
            {
                //show device memory backups
                showDeviceMemoryBackups();
            }
            else
            if(StorageLocation.values()[savedInstanceState.getInt(KEY_SAVE_INSTANCE_CURRENT_STORAGE_LOCATION)] == StorageLocation.STORAGE_LOCATION_GOOGLE_DRIVE)
            {
                //show Google Drive backups
                showGoogleDriveBackups();
            }

            // Keeps an earlier restore's result across recreation, so the caller is still told
            // about it.
            dataChanged = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_DID_USER_RESTORE_A_BACKUP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_backup_manager, menu);

        MenuItem createNewBackupMenuItem = menu.findItem(R.id.activity_backup_manager_action_create_new_backup);
        if(createNewBackupMenuItem != null)
        {
            // Creating a backup is offered only for device memory and SD card.
            // invalidateOptionsMenu in the show methods makes this check run again after each
            // switch.
            if(storageLocation == StorageLocation.STORAGE_LOCATION_DEVICE_MEMORY ||
                    storageLocation == StorageLocation.STORAGE_LOCATION_SD_CARD)
            {
                createNewBackupMenuItem.setVisible(true);
            }
            else
            if(storageLocation == StorageLocation.STORAGE_LOCATION_GOOGLE_DRIVE)
            {
                createNewBackupMenuItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.activity_backup_manager_action_switch_storage_location) {

            switchStorageLocation();
            return true;
        }
        else
        if (id == R.id.activity_backup_manager_action_create_new_backup)
        {
            showCreateBackupDialog();
            return true;
        }
        else
        if (id == R.id.activity_backup_manager_action_help)
        {
            showHelp();
            return true;
        }
        else
        if(id == R.id.activity_backup_manager_action_back)
        {
            //prepare result
            finishWithResult();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        //from the super class
        super.onSaveInstanceState(outState);

        // The location is saved by ordinal and read back with StorageLocation.values()[...].
        // Reordering the enum constants would restore the wrong location after recreation.
        outState.putInt(KEY_SAVE_INSTANCE_CURRENT_STORAGE_LOCATION, storageLocation.ordinal());
        outState.putBoolean(KEY_SAVE_INSTANCE_DID_USER_RESTORE_A_BACKUP, dataChanged);
    }

    /**
     * closes the database helper opened in onCreate (a restore closes it itself)
     */
    @Override
    protected void onDestroy()
    {
        if(databaseHelper != null)
        {
            databaseHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        try
        {
            // Runs once, at the first focus change, when the layout is measured. Failures are
            // ignored, and the super call still runs in finally.
            if(stylesApplied == false)
            {
                themeApplier = new ThemeApplier(this);
                themeApplier.applyStyles(rootLayout, true);
                themeApplier.hideBeginnerHint(hintsText);
                stylesApplied = true;
            }
        }
        catch(Exception ex)
        {

        }
        finally
        {
            //from the super class
            super.onWindowFocusChanged(hasFocus);
        }
    }

    private class RestoreBackupClickListener implements View.OnClickListener
    {
        private int position;

        private RestoreBackupClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            //get click info
            DatabaseInfo database = backupsAdapter.getItem(position);

            //ask the user for confirmation
            String backupFinalMessage = new String(resources.getString(R.string.restore_backup_x_dialog, database.getDatabaseName()));
            ConfirmDialog confirmDialog = new ConfirmDialog(resources.getString(R.string.warning), backupFinalMessage, new ConfirmDialog.ConfirmListener(){
                @Override
                public void onResult(String tag, ConfirmDialog.ConfirmButton button)
                {
                    switch(button)
                    {
                        case BUTTON_YES:
                            //restore backup
                            restoreBackup(database);
                            break;
                    }
                }
            });
            confirmDialog.show(getSupportFragmentManager(), "");
        }
    }

    private class DeleteBackupClickListener implements View.OnClickListener
    {
        private int position;

        private DeleteBackupClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            //get click info
            final DatabaseInfo database = backupsAdapter.getItem(position);

            //ask the user for confirmation
            String backupFinalMessage = new String(resources.getString(R.string.delete_backup_x, database.getDatabaseName()));

            ConfirmDialog confirmDialog = new ConfirmDialog(resources.getString(R.string.question), backupFinalMessage, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onResult(String tag, ConfirmDialog.ConfirmButton button) {
                    switch (button) {
                        case BUTTON_YES:
                            //do actually delete the backup file and initiate the rebuild of the list
                            boolean backupDeletedSuccessfully = deleteBackupFile(database);
                            if (backupDeletedSuccessfully == false) {
                                //error deleting the backup file -> show error toast
                                ToastUtils.showErrorToast(ActivityBackupManager.this);
                            } else {
                                //remove DatabaseInfo object from list and update the UI
                                ToastUtils.showSuccessToast(ActivityBackupManager.this);
                                removeBackupFromList(database);
                            }
                            break;
                    }
                }
            });
            confirmDialog.show(getSupportFragmentManager(), "");
        }
    }
}
