package com.lorvavan.flashcards;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.dialog.ScrollMessageDialog;
import app.util.DatabaseFiles;
import app.util.DateTimes;
import app.util.FileUtils;
import app.util.JsonHelper;
import app.util.NumberFormatter;
import app.util.ScreenUtils;
import app.util.SdkVersion;
import app.util.StorageUtils;
import app.util.StringUtils;
import app.util.ZipUtils;

import com.lorvavan.flashcards.database.CardImage;
import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityBackupManagerGoogleDriveRestore extends BaseActivity {

	public enum RestoreMode {
		RESTORE_MODE_ADD_BACKUP_CONTENT,
		RESTORE_MODE_REPLACE_EXISTING_FLASHCARDS
	}

	private class BackupSelection {

		private File backupFile;
		private DatabaseInfo backupInfo;

		public File getFile() {
			return backupFile;
		}

		public void setBackupInfo(DatabaseInfo value) {
			this.backupInfo = value;
		}

		public void setFile(File value) {
			this.backupFile = value;
		}

		public DatabaseInfo getBackupInfo() {
			return backupInfo;
		}
	}

	//Background task to copy the backup file to the cache dir
	private final class BackupFileCopyTask extends AsyncTask<String, Integer, BackupSelection> {

		@Override
		protected BackupSelection doInBackground(String... params) {
			// Returns null when copying throws, and a selection without a file or without backup
			// info when the copy or the check inside the zip fails; onPostExecute treats all of
			// these as an error.
			BackupSelection backupSelection = null;
			try {
				//Let's copy the backup file to the cache dir.
			    backupSelection = new BackupSelection();
				final String cacheFilename = params[0];
				if (backupStream != null) {
					//Get the file in the cache dir
					File file = new File(FileUtils.getCacheDirectory(ActivityBackupManagerGoogleDriveRestore.this) + "/" + cacheFilename);
					//Write the input stream to the file
					long bytes = FileUtils.copyStreamToFile(backupStream, file);
					// A negative count from the copy is taken as a failed copy, so no file is
					// recorded and onPostExecute shows an error.
					if (bytes >= 0) {
						//Set the copied backup file in the BackupSelection object
						backupSelection.setFile(file);
						//Now with the backup file...
						DatabaseInfo backupInfo = findBackupFile(file);
						if (backupInfo != null) {
							//Now remember the DatabaseInfo object which stores information about the backup file
							backupSelection.setBackupInfo(backupInfo);
						}
					}
				}
			} catch (Throwable t) {
				// Clears the selection on the UI thread after a failure, which closes the stream
				// and deletes a cached copy if one was recorded.
				runOnUiThread(new Runnable() {
					public void run() {
						resetSelection();
					}
				});
				backupSelection = null;
			}
			return backupSelection;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPreExecute() {
			//Indeterminate progress bar
			progressBar.setIndeterminate(true);
			//Show the progress layout
			progressInfoLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final BackupSelection result) {
			//Hide the progress layout
			progressInfoLayout.setVisibility(View.GONE);
			// Only a selection that has both the cached file and the backup info moves the screen
			// to step 3; the result is copied into the activity field, which resetSelection later
			// clears.
			if (result != null && result.getFile() != null && result.getBackupInfo() != null) {
				//The File object points to a copy of the backup file in the cache directory
				//and the DatabaseInfo object describes the backup
				selectedBackup = new BackupSelection();
				selectedBackup.setFile(result.getFile());
				selectedBackup.setBackupInfo(result.getBackupInfo());
				//Now let's show the user information about the backup file
				showBackupInfo(selectedBackup.getBackupInfo());
				//Set the restore step. Now we can add the content of the backup file to the flashcards app
				//or delete the existing flashcards/decks in the flashcards app and replace it with the content of the backup file.
				setStep(3);
			} else {
				//Back to step 1, so that another file can be picked
				resetSelection();
				showError("-1000");
			}
		}

	}

	//Background task to restore a backup
	private final class RestoreTask extends AsyncTask<BackupSelection, Integer, Boolean> {

		private String fileName = "?";

		@Override
		protected Boolean doInBackground(BackupSelection... params) {
			boolean bReturn = false;
			// The name is read before the work starts, so onPostExecute can still show it after
			// resetSelection has cleared the selection.
			fileName = params[0].getBackupInfo().getDatabaseName();
			if (restoreMode == RestoreMode.RESTORE_MODE_ADD_BACKUP_CONTENT) {
				bReturn = addBackupContent(params[0]);
			} else if (restoreMode == RestoreMode.RESTORE_MODE_REPLACE_EXISTING_FLASHCARDS) {
				bReturn = replaceWithBackup(params[0]);
			}
			return Boolean.valueOf(bReturn);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPreExecute() {
			//Indeterminate progress bar
			progressBar.setIndeterminate(true);
			//Show the progress layout
			progressInfoLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			progressInfoLayout.setVisibility(View.GONE); //Hide the progress layout
			if (result != null && result.booleanValue()) {
				//Remember that something has changed
				restoreDone = true;
				//Reset the backup selection
				resetSelection();
				if (restoreMode == RestoreMode.RESTORE_MODE_ADD_BACKUP_CONTENT) {
					showBackupAddedMessage(fileName, restoredFlashcardCount);
				} else if (restoreMode == RestoreMode.RESTORE_MODE_REPLACE_EXISTING_FLASHCARDS) {
					showBackupRestoredMessage(fileName);
				}
			} else {
				resetSelection();
				showError("GDRP");
			}
		}

	}

	private LinearLayout progressInfoLayout; //Progress info layout
	private ProgressBar progressBar; //Progress bar
	private ScrollView scrollView; //Main ScrollView container
	private Button restoreStep1Button; //Select Google Drive backup file
	private TextView filenameView;
	private String noBackupFileText; //Text: No backup Google Drive file selected
	private Button restoreStep2Button; //Load backup
	private BackupSelection selectedBackup; //Information about the backup file selected
	private TextView backupNameView; //The name of the selected backup
	private TextView creationDateView; //The creation date of the selected backup
	private TextView backupDetailsView; //The content details of the selected backup
	private String googleDriveTitle; //Translation: Google Drive
	private Button restoreStep3Button; //Add the backup file to the content of the flashcards app or replace the existing flashcards with the backup file
	private String addContentButtonText; //Step 3: Add backup to flashcards app
	private String restoreButtonText; //Step 3: Delete existing flashcards and replace them with the backup
	private String selectFileButtonText; //Title of the file chooser
	private Button exitButton; //Exit button
	private RestoreMode restoreMode; //Restore mode
	private DatabaseHelper databaseHelper; //Database helper
	private RadioGroup restoreModeGroup; //The two radio buttons: Add backup content to flashcards app / Delete existing flashcards and replace them with the backup
	private RelativeLayout rootLayout; //Root layout
	private Resources resources; //App resources
	private TextView hintsView; //"Hints" text view
	private ThemeApplier themeApplier; //Applies the styles and the hints
	private boolean stylesApplied = false; //Remember whether the styles have been applied once before
	private boolean restoreDone = false; //Set true as soon as a restore operation has been made; returned to the calling activity
	private InputStream backupStream = null; //The input stream of the backup file (can be null)

	private int restoredFlashcardCount = 0; //How many flashcards have been restored

	//Find the backup information if the supplied "File backupFile" is a flashcards backup file.
	//If the backup file is invalid, "null" is returned.
	//If the backup file is valid, the "DatabaseInfo" object is returned.
	private DatabaseInfo findBackupFile(File backupFile) {
		DatabaseInfo databaseInfo = null;
		try {
			//Check if we have a valid file
			if (backupFile != null && backupFile.exists() && !backupFile.isDirectory()) {
				//Get the file name
			    backupFile.getName();
				//The JSON file with the DatabaseInfo is extracted into the cache directory
				File cacheDir = FileUtils.getCacheDirectory(this);
				final String jsonDbInfoFilename = "backup.json";
				//Read the DatabaseInfo from the backup file
				databaseInfo = readBackupFile(backupFile, cacheDir, jsonDbInfoFilename);
				//Yes, it is a valid backup file and the DatabaseInfo is stored in "databaseInfo"
				if (databaseInfo != null) {
					return databaseInfo;
				}
			}
			//No, it is not a flashcards backup file
		} catch (Exception ex) {
			//Nothing, because the database info is already null
		}
		//Return null, because the backup file is invalid
		return databaseInfo;
	}
	
	//To read the backup file
	//Returns null on error
	//Returns the DatabaseInfo object if successful
	private DatabaseInfo readBackupFile(File backupFile, File cacheDir, String jsonDbInfoFilename) {
		DatabaseInfo databaseInfo = null;
		try {
			//Check the backup file and the cache directory
			if (backupFile == null || backupFile.isDirectory() || !backupFile.exists() || cacheDir == null || !cacheDir.isDirectory()) {
				return null; //Return null on error
			}
			//Name of the *.zip file
			String zipFileName = backupFile.getName();
			//Let's create the target directory object
			String targetDir = cacheDir.getAbsolutePath();
			//Let's extract the single JSON file with the database information
			long extractedBytes = ZipUtils.unzip(backupFile.getParent(), zipFileName, targetDir, jsonDbInfoFilename);
			if (extractedBytes > 0) { //The JSON file has been successfully extracted from the zip file
				//Create the target file
				File jsonFile = new File(cacheDir.getAbsolutePath() + "/" + jsonDbInfoFilename);
				//Valid target file?
				if (jsonFile == null || jsonFile.isDirectory() || !jsonFile.exists()) {
					return null; //Return null on error
				}
				//Get the JSON string of the backup database file from the JSON file
				String databaseInfoJson = FileUtils.readTextFile(jsonFile.getParent(), jsonDbInfoFilename);
				//If everything is okay, databaseInfoJson is not null
				if (databaseInfoJson == null) {
					return null; //Return null on error
				}
				//Create the DatabaseInfo object of the backup file
				databaseInfo = JsonHelper.fromJson(databaseInfoJson, DatabaseInfo.class);
				//Yes, this is a valid *.zip backup file.
				//"databaseInfo" contains the DatabaseInfo object of the backup file.
				if (databaseInfo != null) {
					return databaseInfo;
				}
			}
			//The file needs to exist and be a valid flashcards backup file which can be read
		} catch (Exception ex) {
			//Return null, because the database info is already null
		}
		return databaseInfo;
	}
	
	//Show an error if there is not enough space to restore the backup
	//(Show the amount of megabytes that must be freed up to successfully restore the backup)
	private void showNotEnoughSpace(double missingInternalStorageSpaceMb) {
		final String message = new String(resources.getString(R.string.please_free_up_x_mb_of_space_on_the_internal_storage, "" + missingInternalStorageSpaceMb));
		MessageDialog dialog = new MessageDialog(resources.getString(R.string.note), message, new MessageDialog.OkListener() {
			@Override
			public void onResult(String tag, MessageDialog.OkButton result) {
				if (result == MessageDialog.OkButton.BUTTON_OK) {} //Just do nothing
			}
		});
		showOnUiThread(dialog);
	}
	
	//A utility method which disables the radio group and its children
	private void disableRestoreModes(RadioGroup radioGroup) {
		try {
			//Disable the child radio buttons
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				radioGroup.getChildAt(i).setEnabled(false);
			}
			radioGroup.setEnabled(false); //Disable the radio group
		} catch (Exception e) {}
	}
	
	//A utility method which enables the radio group and its children
	private void enableRestoreModes(RadioGroup radioGroup) {
		try {
			radioGroup.setEnabled(true); //Enable the radio group
			//Enable the child radio buttons
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				radioGroup.getChildAt(i).setEnabled(true);
			}
		} catch (Exception e) {}
	}

	//Start the AsyncTask that loads the backup file
	private void loadSelectedBackup(String cacheFileName) {
		try {
			//If no backup file has been selected, show a note.
			if (filenameView.getText().toString().equals(noBackupFileText)) {
				showSelectFileFirst();
				return;
			}
			//This test is just a precaution
			if (backupStream == null) {
				showError("hci2");
				return;
			}
			scrollToTop(); //Scroll to the top of the activity
			BackupFileCopyTask bckFileCopyTask = new BackupFileCopyTask();
			//After copying the backup file to the cache directory, we will create the File and DatabaseInfo object to access the backup file
			//and back on the GUI thread we will remember the File and DatabaseInfo object
			bckFileCopyTask.execute(cacheFileName);
		} catch (Exception ex) {
			showError("GDRS2");
		}
	}
	
	//Reset the backup selection with various exception prevention mechanisms
	private void resetSelection() {
		try {
			filenameView.setText(noBackupFileText); //Show: "No backup selected"
			backupNameView.setText(""); //Remove backup name
			creationDateView.setText(""); //Remove creation date
			backupDetailsView.setText(""); //Remove details
			setStep(1); //Set step (only the first button is enabled)
			if (backupStream != null) { //Close the input stream if necessary
				backupStream.close();
			}
			backupStream = null; //Set backup stream to null
			// The cached copy of the zip is deleted here, so each load starts from a fresh copy in
			// the cache directory.
			if (selectedBackup != null && selectedBackup.getFile() != null) { //Delete the backup file if necessary
				File backupFile = selectedBackup.getFile();
				if (backupFile.exists() && !backupFile.isDirectory()) {
					backupFile.delete();
				}
			}
			selectedBackup = null; //Reset selected backup
		} catch (Exception ex) {
            backupStream = null;
            selectedBackup = null;
		}
	}
	
	//Ask the user to select a backup file
	private void pickBackupFile() {
		try {
			//Start the chooser and choose a file
		    Intent intent = new Intent();
			intent.setType("text/xml"); //Files of the type text/xml are shown
			intent.setAction(Intent.ACTION_GET_CONTENT);
			//Start the activity that lets the user pick a backup file
			startActivityForResult(Intent.createChooser(intent, selectFileButtonText), 123);
		} catch (Exception ex) {
			showError("GDRS1");
		}
	}
	
	//To show backup information of a backup file (DatabaseInfo object)
	private void showBackupInfo(DatabaseInfo backupInfo) {
		backupNameView.setText(backupInfo.getDatabaseName());

		String creationDate = DateTimes.formatDateTime(backupInfo.getCreatedTime());
		creationDateView.setText(creationDate);

		String info = new String(resources.getString(R.string.x_decks_COMMA_y_flashcards, String.valueOf(backupInfo.getDeckCount()), String.valueOf(backupInfo.getFlashcardCount())));
		// Values are divided by 1024 twice, and MB is shown only above 1.0, e.g. 1572864 gives
		// 1.50 MB while 524288 gives 512.00 KB.
		double fileSizeInKb = ((double)backupInfo.getDatabaseSizeBytes()) / 1024.0;
		double fileSizeInMb = fileSizeInKb / 1024.0;
		if (fileSizeInMb > 1.0) {
			final String fileSize = NumberFormatter.formatTwoDecimals(fileSizeInMb);
			info += (", " + fileSize + " MB");
		} else {
			final String fileSize = NumberFormatter.formatTwoDecimals(fileSizeInKb);
			info += (", " + fileSize + " KB");
		}

		backupDetailsView.setText(info);
	}
	
	//Adds the content of the backup file to the flashcards of the flashcards app
	//Returns true on success. Returns false on error.
	private boolean addBackupContent(BackupSelection backupSelection) {
		//Database helper object of the backup (to open the backup database)
		DatabaseHelper databaseHelperBackup = null;
		try {
			if (backupSelection != null && backupSelection.getFile() != null && backupSelection.getBackupInfo() != null) {
				//Instantiate the read/write database helper
				if (databaseHelper == null) {
					databaseHelper = new DatabaseHelper(this);
				}
				if (databaseHelper == null) {
					return false;
				}
				File selectedBackup = backupSelection.getFile(); //This is the zip file
				if (selectedBackup == null || !selectedBackup.exists() || selectedBackup.isDirectory()) { //Check the selected backup
					showError("GDA1");
					return false;
				}
				//The restore needs the size of the backup file plus 10 percent of free space
				double storageFactor = 1.1;
				double missingInternalStorageSpace = 0.0;
				Double freeInternalStorageSpace = StorageUtils.getInternalFreeSpace(this); //The internal storage free space in MB
				Double backupFileSize = FileUtils.getFileSizeMb(selectedBackup); //The backup *.zip file in megabytes
				if (freeInternalStorageSpace == null || backupFileSize == null) { //The internal storage free space cannot be determined or the size of the backup file cannot be determined
					showError("GDA2");
					return false;
				}
				//Storage required for the whole database restore operation
				double storageRequiredMb = (missingInternalStorageSpace + backupFileSize) * storageFactor;
				//If there is not enough internal storage space -> show an error message
				if (storageRequiredMb > freeInternalStorageSpace) {
					//Round the difference
					final double missingInternalStorageSpaceRounded = NumberFormatter.roundTwoDecimals(storageRequiredMb - freeInternalStorageSpace);
					//Show the error message
					showNotEnoughSpace(missingInternalStorageSpaceRounded);
					return false;
				}
				//Extract the backup database to the databases directory.
				//The name "flashcards_backup.db" avoids that the existing database file is overwritten.
				File databaseFile = DatabaseFiles.getDatabaseFile(this);
				final String databasesFolder = databaseFile.getParent();
				// The database is extracted under a separate name in the same directory, so the
				// live flashcards.db is not overwritten before the backup has passed the validity
				// check.
				long extractedBytes = ZipUtils.unzip(selectedBackup.getParent(), selectedBackup.getName(), databasesFolder, "flashcards_backup.db");
				if (extractedBytes <= 0) { //Unzipping failed
					showError("GDA3");
					return false;
				}
				databaseHelperBackup = new DatabaseHelper(this, "flashcards_backup.db");
				// Both modes open the extracted file and check it before using it; a file that
				// fails the check is reported as a faulty backup.
				if (databaseHelperBackup.checkIntegrity(true, true)) {
					int addedFlashcards = 0;
					Iterator<Deck> deckIterator = databaseHelperBackup.getDeckTypeAnswersForUser(Integer.valueOf(1)).iterator();
					while (deckIterator.hasNext()) {
						Deck deck = deckIterator.next();
						//Remember the original deck ID for getting its cards
						int oldDeckId = deck.getId();
						//Set the deck ID to "null", so that the deck gets a new ID
						deck.setId(null);
						long newDeckId = databaseHelper.insertDeck(deck);

						//Deck added?
						if (newDeckId > 0) {
							//Get flashcards from the old deck and add them to the new deck
							for (CardRecord card : databaseHelperBackup.getCardsForDeck(Integer.valueOf(oldDeckId), true, false)) {
								// Each card is moved to the newly inserted deck and given a null
								// ID, so the target database assigns its own card ID.
								card.setDeckId(Integer.valueOf((int) newDeckId));
								card.setId(null);
								CardImage cardImage;
								//Copy the image referenced by the image ID
								if (card.getImageId() != null && card.getImageId().intValue() > 0) {
									cardImage = databaseHelperBackup.getCardImageById(card.getImageId());
									if (cardImage != null) {
										cardImage.setId(null);
										long imageId = databaseHelper.insertCardImage(cardImage); //Insert the image and then add the new ID to the flashcard
										if (imageId > 0) {
											card.setImageId((int) imageId);
										}
									}
								}
								//Copy the image referenced by the image reference
								if (card.getImageReference() != null) {
									Integer currentImageId = StringUtils.parseInteger(card.getImageReference());
									if (currentImageId != null && currentImageId.intValue() > 0) {
										cardImage = databaseHelperBackup.getCardImageById(currentImageId);
										if (cardImage != null) {
											cardImage.setId(null);
											long imageId = databaseHelper.insertCardImage(cardImage); //Insert the image and then add the new ID to the flashcard
											if (imageId > 0) {
												card.setImageReference(new String("" + imageId));
											}
										}
									}
								}

								// Only these two card types are inserted and counted; a card of
								// any other type is passed over.
								if (card instanceof CardTypeAnswer) {
									long cardId = databaseHelper.insertCardTypeAnswer((CardTypeAnswer) card);
									if (cardId > 0) {
										addedFlashcards += 1;
									}
								} else if (card instanceof TableCardTypeMc) {
									long cardId = databaseHelper.insertCardTypeMc((TableCardTypeMc) card);
									if (cardId > 0) {
										addedFlashcards += 1;
									}
								}
							}
						}
					}
					// Stored in a field so onPostExecute on the UI thread can show the count; for
					// example 3 decks of 10 cards each, all inserted, give 30.
					restoredFlashcardCount = addedFlashcards;
					return true;
				} else {
					//Show the error message (the backup to be restored is faulty)
					final String message = new String(resources.getString(R.string.the_backup_to_be_restored_is_faulty));
					showError("GDA5 " + message);
					return false;
				}

			} else {
				return false;
			}

		} catch (Throwable t) {
			showError("GDA6 " + t.getClass().getSimpleName());
			return false;
		} finally {
			//Close the backup database helper if necessary
			if (databaseHelperBackup != null) {
				databaseHelperBackup.close();
			}
			//Close the database helper if necessary
			if (databaseHelper != null) {
				databaseHelper.close();
				databaseHelper = null;
			}
		}

	}
	
	//Show a message if adding the backup to the flashcards app was successful
	private void showBackupAddedMessage(final String databaseName, final int noOfFlashcardsAdded) {
		final String msg = new String(resources.getString(R.string.the_backup_x_has_been_added_successfully_num_added_flashcards, databaseName, "" + noOfFlashcardsAdded));
		final MessageDialog mMessageDialog = new MessageDialog(resources.getString(R.string.information), msg, new MessageDialog.OkListener() {
			@Override
			public void onResult(String tag, MessageDialog.OkButton result) {
				if (result == MessageDialog.OkButton.BUTTON_OK) {} //Just do nothing
			}
		});
		mMessageDialog.show(getSupportFragmentManager(), "");
	}

	//Show a message if replacing the flashcards with the backup was successful
	private void showBackupRestoredMessage(final String databaseName) {
		final String msg = new String(resources.getString(R.string.the_backup_x_has_been_restored_successfully, databaseName));
		final MessageDialog mMessageDialog = new MessageDialog(resources.getString(R.string.information), msg, new MessageDialog.OkListener() {
			@Override
			public void onResult(String tag, MessageDialog.OkButton result) {
				if (result == MessageDialog.OkButton.BUTTON_OK) {} //Just do nothing
			}
		});
		mMessageDialog.show(getSupportFragmentManager(), "");
	}
	
	//Replaces the existing flashcards database with the database from the backup file.
	//Returns true on success. Returns false on error.
	private boolean replaceWithBackup(BackupSelection backupSelection) {
		File backupFileRenamed = null; //The uncompressed backup file, which will be deleted if necessary
		boolean bRenamingStarted = false; //Once the database files are being renamed, the uncompressed backup DB file is no longer deleted in the finally{} block
		//Database helper object of the backup (to open the backup database)
		DatabaseHelper databaseHelperBackup = null;
		try {
			if (backupSelection != null) {
				if (backupSelection.getFile() == null || backupSelection.getBackupInfo() == null) {
					return false;
				}
				//Instantiate the read/write database helper
				if (databaseHelper == null) {
					databaseHelper = new DatabaseHelper(this);
				}
				if (databaseHelper == null) {
					return false;
				}
				File selectedBackup = backupSelection.getFile(); //This is the zip file
				if (selectedBackup == null || !selectedBackup.exists() || selectedBackup.isDirectory()) { //Check the selected backup
					showError("GDR1");
					return false;
				}
				//The restore needs the size of the backup file plus 10 percent of free space
				double storageFactor = 1.1;
				double missingInternalStorageSpace = 0.0;
				Double freeInternalStorageSpace = StorageUtils.getInternalFreeSpace(this); //The internal storage free space in MB
				Double backupFileSize = FileUtils.getFileSizeMb(selectedBackup); //The backup *.zip file in megabytes
				if (freeInternalStorageSpace == null || backupFileSize == null) { //The internal storage free space cannot be determined or the size of the backup file cannot be determined
					showError("GDR2");
					return false;
				}
				//Storage required for the whole database restore operation
				double storageRequiredMb = (missingInternalStorageSpace + backupFileSize) * storageFactor;
				//If there is not enough internal storage space -> show an error message
				if (storageRequiredMb > freeInternalStorageSpace) {
					//Round the difference
					final double missingInternalStorageSpaceRounded = NumberFormatter.roundTwoDecimals(storageRequiredMb - freeInternalStorageSpace);
					//Show the error message
					showNotEnoughSpace(missingInternalStorageSpaceRounded);
					return false;
				}
				//Extract the backup database to the databases directory.
				//The name "flashcards_backup.db" avoids that the existing database file is overwritten.
				File databaseFile = DatabaseFiles.getDatabaseFile(this); //The existing database file
				final String databasesFolder = databaseFile.getParent();
				//Get the uncompressed backup *.db file (deleted in the finally{} block on failure)
				final String backupFileName = "flashcards_backup.db";
				backupFileRenamed = new File(databasesFolder + "/" + backupFileName);
				// The database is extracted under a separate name beside the live one; that shared
				// directory is what lets the later rename replace flashcards.db.
				long extractedBytes = ZipUtils.unzip(selectedBackup.getParent(), selectedBackup.getName(), databasesFolder, "flashcards_backup.db");
				if (extractedBytes <= 0) { //Unzipping failed
					showError("GDR3");
					return false;
				}
				databaseHelperBackup = new DatabaseHelper(this, "flashcards_backup.db");
				if (databaseHelperBackup.checkIntegrity(true, true)) {
					// Both helpers are closed before any file is renamed, so that no open
					// connection still points at a database file while it is being moved.
					databaseHelperBackup.close(); //Close "databaseHelperBackup" database
					if (databaseHelper != null) {
						databaseHelper.close(); //Close "databaseHelper" database
					}
					if (!backupFileRenamed.exists() || backupFileRenamed.isDirectory()) {
						showError("GDR6");
						return false;
					}
					//Delete the existing copy of the database from a previous restore if necessary
					File existingBackupFile = new File(databasesFolder + "/flashcards_before_restore.db");
					// A copy left by an earlier replace must be removed first, because the rename
					// that follows needs this name to be free.
					if (existingBackupFile.exists() && !existingBackupFile.delete()) {
						//Show the error message (unable to delete the existing file)
						showError("GDR7");
						return false;
					}
					// From here on the live database file is being moved, so the finally block
					// must no longer delete flashcards_backup.db; after a failed second rename
					// that file may be the only copy of the restored data.
					bRenamingStarted = true;
					//Rename the existing (old) database
					String databaseDirectoryPath = databaseFile.getParent(); //The directory path to the existing database file
					// The current database is renamed first, so that flashcards.db is free when
					// the extracted backup takes its name; if this rename fails nothing has been
					// moved yet.
					boolean bRenameSuccessful = FileUtils.renameFile(databaseFile, "flashcards_before_restore.db");
					if (!bRenameSuccessful) {
						showError("GDR8");
						return false;
					}
					//Rename the backup file
					bRenameSuccessful = FileUtils.renameFile(backupFileRenamed, "flashcards.db");
					if (!bRenameSuccessful) {
						//Restore the old database file
						File databaseBackupFile = new File(databaseDirectoryPath + "/flashcards_before_restore.db");
						if (databaseBackupFile.exists() && !databaseBackupFile.isDirectory()
								&& !FileUtils.renameFile(databaseBackupFile, "flashcards.db")) {
							showError("GDR9");
						} else {
							showError("GDR10");
						}
						return false;
					}
					return true;
				} else {
					//Show the error message (the backup to be restored is faulty)
					final String message = new String(resources.getString(R.string.the_backup_to_be_restored_is_faulty));
					showError("GDR5 " + message);
					return false;
				}
			} else {
				return false;
			}
		} catch (Throwable t) {
			showError("GDR11 " + t.getClass().getSimpleName());
			return false;
		} finally {
			//Close the backup database helper if necessary
			if (databaseHelperBackup != null) {
				databaseHelperBackup.close();
			}
			//Close the database helper if necessary
			if (databaseHelper != null) {
				databaseHelper.close();
				databaseHelper = null;
			}
			//Delete the uncompressed backup file in the databases folder, if the renaming has not been started
			if (!bRenamingStarted && backupFileRenamed != null && backupFileRenamed.exists()) {
				backupFileRenamed.delete();
			}
		}
	}
	
	//Show an error (app developer can be contacted to fix the error)
	private void showError(final String errorCode) {
		//The error message is in the user's language if strings.xml is translated into the user's language
		final String sdk = new String("" + SdkVersion.getSdkVersion());
		final String message = new String(resources.getString(R.string.sorry_an_error_has_occurred_you_can_report_the_error_code_x_to_the_developer, errorCode, sdk));
		final MessageDialog mMessageDialog = new MessageDialog(resources.getString(R.string.error), message, new MessageDialog.OkListener() {
			@Override
			public void onResult(String tag, MessageDialog.OkButton result) {
				if (result == MessageDialog.OkButton.BUTTON_OK) {} //Nothing to do
			}
		});
		showOnUiThread(mMessageDialog);
	}
	
	//Set the current restore step and enable/disable the GUI components of the current restore step (on the UI thread)
	private void setStep(final int step) {
		try {
			if (step == 1) {
				//Enable step 1
				restoreStep1Button.setEnabled(true);
				//Disable step 2
				restoreStep2Button.setEnabled(false);
				//Disable step 3
				disableRestoreModes(restoreModeGroup);
				restoreStep3Button.setEnabled(false);
			} else if (step == 2) {
				//Disable step 1
				restoreStep1Button.setEnabled(false);
				//Enable step 2
				restoreStep2Button.setEnabled(true);
				//Disable step 3
				disableRestoreModes(restoreModeGroup);
				restoreStep3Button.setEnabled(false);
			} else if (step == 3) {
				//Disable step 1
				restoreStep1Button.setEnabled(false);
				//Disable step 2
				restoreStep2Button.setEnabled(false);
				//Enable step 3
				enableRestoreModes(restoreModeGroup);
				restoreStep3Button.setEnabled(true);
			} else {
				// Returning here skips enabling the exit button below.
				return; //Leave "else if" chain, if "step" has the wrong value
			}
			exitButton.setEnabled(true);
		} catch (Throwable t) {
			showError("RNST");
		}
	}

	//Ask the user if he really wants to exit
	private void confirmExit() {
		final String message = new String(resources.getString(R.string.are_you_sure_you_want_to_exit_QUESTION_MARK));
		final ConfirmDialog dialog = new ConfirmDialog(resources.getString(R.string.question), message, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onResult(String tag, ConfirmDialog.ConfirmButton result) {
				if (result == ConfirmDialog.ConfirmButton.BUTTON_YES) {
					//The user really wants to exit
					finishWithResult(); //The "restoreDone" flag is returned to the calling activity
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "");
	}
	
	//Let's make a confirm dialog, asking the user if he really wants to add or restore the backup file
	private void confirmRestore() {
		ConfirmDialog restoreDialog;
		// Guards against a restore started after the selection was cleared, e.g. by a failed or
		// finished earlier task.
		if (selectedBackup == null || selectedBackup.getFile() == null || selectedBackup.getBackupInfo() == null) {
			showError("GDRS3A");
			return;
		}
		if (restoreMode == RestoreMode.RESTORE_MODE_ADD_BACKUP_CONTENT) {
			//Add the content of the backup file to the current flashcards...
			final String message = new String(resources.getString(R.string.gdr_add_backup_x_dialog, selectedBackup.getBackupInfo().getDatabaseName())); //Is the backup file which will be added to the existing flashcards
			restoreDialog = new ConfirmDialog(resources.getString(R.string.question), message, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onResult(String tag, ConfirmDialog.ConfirmButton result) {
					if (result == ConfirmDialog.ConfirmButton.BUTTON_YES) {
						//The user really wants to add this backup file.
						startRestoreTask(selectedBackup);
					}
				}
			});
		} else if (restoreMode == RestoreMode.RESTORE_MODE_REPLACE_EXISTING_FLASHCARDS) {
			//Replace all existing decks/flashcards with the content of the backup file...
			final String message = new String(resources.getString(R.string.restore_backup_x_dialog, selectedBackup.getBackupInfo().getDatabaseName())); //Is the backup file which will replace the existing flashcards file
			//Let's make a confirm dialog, asking the user if he wants to reset his flashcards to the state of the backup
			restoreDialog = new ConfirmDialog(resources.getString(R.string.question), message, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onResult(String tag, ConfirmDialog.ConfirmButton result) {
					if (result == ConfirmDialog.ConfirmButton.BUTTON_YES) {
						//The user really wants to restore this backup file
						startRestoreTask(selectedBackup);
					}
				}
			});
		} else {
			return;
		}
		restoreDialog.show(getSupportFragmentManager(), "");
	}
	
	//Close the activity and let the parent activity know about the result
	private void finishWithResult() {
		try {
			//Prepare the intent result to be returned
			Intent resultIntent = new Intent();
			//The flag indicates if a backup file was restored successfully to the current flashcards
			resultIntent.putExtra("KEDUSRGDB", restoreDone);
			setResult(RESULT_OK, resultIntent);
			// Undoes the lock taken in onStart, before the activity finishes.
			ScreenUtils.unlockOrientation(this);
			//Reset the backup selection
			resetSelection();
			finish();
		} catch (Exception ex) {
			showError("GDRS3B");
		}
	}
	
	//Show help from XML string array
	private void showHelp() {
		//The help lines
		final String[] helpLines = resources.getStringArray(R.array.activity_backup_manager_google_drive_restore_string_array_help);
		//Convert array to list
		List<String> helpLinesList = new ArrayList<String>();
		Collections.addAll(helpLinesList, helpLines);
		//Help dialog object
		final ScrollMessageDialog helpDialog = new ScrollMessageDialog(resources.getString(R.string.help), helpLinesList, new ScrollMessageDialog.ScrollListener() {
			@Override
			public void onResult(String tag, ScrollMessageDialog.ScrollButton result) {
				if (result == ScrollMessageDialog.ScrollButton.BUTTON_OK) {}
			}
		});
		helpDialog.show(getSupportFragmentManager(), "");
	}

	//Scroll the scroll view to the top with various exception prevention mechanisms
	private void scrollToTop() {
		try {
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		} catch (Exception ex) {
		}
	}

	//Show the note that the user should select a backup file first
	private void showSelectFileFirst() {
		final String message = new String(resources.getString(R.string.please_select_a_backup_file_first));
		final MessageDialog mMessageDialog = new MessageDialog(resources.getString(R.string.note), message, new MessageDialog.OkListener() {
			@Override
			public void onResult(String tag, MessageDialog.OkButton result) {
				if (result == MessageDialog.OkButton.BUTTON_OK) {}
			}
		});
		mMessageDialog.show(getSupportFragmentManager(), "");
	}

	//After a file has been selected in the file chooser, open an input stream for it
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 123) { //The request code of the file chooser
			if (resultCode == RESULT_OK) {
				try {
					Uri returnUri = intent.getData();
					if (returnUri == null) {
						resetSelection(); //Reset the backup selection + show failed operation
						showError("-01a");
						return;
					}
					//The selected file is read through an input stream, which is copied into the cache directory of the app in step 2
					backupStream = getContentResolver().openInputStream(intent.getData());
					if (backupStream == null) {
						resetSelection(); //Reset the backup selection + show failed operation
						showError("-01b");
						return;
					}
					//Get the size of the backup stream
					int streamSize = backupStream.available();
					if (streamSize < 0) {
						resetSelection(); //Reset the backup selection + show failed operation
						showError("-02a");
						return;
					}
					//Set the filename view with the size of the selected file in bytes
					String infoText = new String(resources.getString(R.string.selected_x_bytes, "" + streamSize));
					//Now also try to retrieve the path of the selected file
					String googleDrivePath = returnUri.getPath();
					// A file name is appended only when the path ends in .xml and contains a
					// slash, so the text after the last slash is the name.
					if (googleDrivePath != null && googleDrivePath.endsWith(".xml") && googleDrivePath.contains("/")) {
						String filename = googleDrivePath.substring(googleDrivePath.lastIndexOf("/") + 1);
						//Only the filename is shown
						infoText += (" " + filename);
					}
					filenameView.setText(infoText);
					//If everything is okay, set step 2
					setStep(2);
				} catch (Exception ex) {
					resetSelection();
					showError("-05");
					return;
				}
			}
		}
	}

	//Override the method that gets called when the user presses the back button
	@Override
	public void onBackPressed() {
		confirmExit();
		// The activity is left only through confirmExit, so restoreDone is always returned through
		// finishWithResult.
		return; //The user must exit the activity himself.
	}

	//Override the method that gets called when the activity is opened
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Set content before getting the actionBar
		setContentView(R.layout.activity_backup_manager_google_drive_restore);

		//Get app resources
		resources = getResources();

		resources.getString(R.string.please_enter_deck_name);
		googleDriveTitle = resources.getString(R.string.google_drive);
		new String("" + getDatabasePath("flashcards.db"));

		rootLayout = (RelativeLayout)findViewById(R.id.activityBackupManagerGoogleDriveRestoreRelativeLayoutRoot);
		scrollView = (ScrollView)findViewById(R.id.activityBackupManagerGoogleDriveRestoreScrollViewContent);
		progressInfoLayout = (LinearLayout)findViewById(R.id.activityBackupManagerGoogleDriveRestoreLinearLayoutProgressInfo); //Progress info layout
		progressBar = (ProgressBar)findViewById(R.id.activityBackupManagerGoogleDriveRestoreProgressBar1);
		restoreStep1Button = (Button)findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep1);
		restoreStep1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Select the backup file
				pickBackupFile();
			}
		});
		selectFileButtonText = resources.getString(R.string.gdr_step1_button);
		filenameView = (TextView)findViewById(R.id.activityBackupManagerGoogleDriveRestoreTextViewStep1Filename); //TextView for the backup file name
		noBackupFileText = resources.getString(R.string.gdr_step1_no_backup_file_selected);
		restoreStep2Button = (Button)findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep2);
		restoreStep2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Load the selected backup file (read its contents)
				loadSelectedBackup("tempFlashcardsFile"); //The name of the copy in the cache directory
			}
		});
		backupNameView = (TextView)findViewById(R.id.activityBackupManagerGoogleDriveRestoreTextViewBackupName);
		creationDateView = (TextView)findViewById(R.id.activityBackupManagerGoogleDriveRestoreTextViewCreationDate);
		backupDetailsView = (TextView)findViewById(R.id.activityBackupManagerGoogleDriveRestoreTextViewDetails);
		restoreModeGroup = (RadioGroup)findViewById(R.id.activityBackupManagerGoogleDriveRestoreRadioGroupRestoreMode);
		restoreModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.activityBackupManagerGoogleDriveRestoreRadioButtonRestoreModeAddBackupContentOnly) {
					restoreMode = RestoreMode.RESTORE_MODE_ADD_BACKUP_CONTENT;
					restoreStep3Button.setText(addContentButtonText);
				} else if (checkedId == R.id.activityBackupManagerGoogleDriveRestoreRadioButtonRestoreModeReplaceExistingFlashcards) {
					restoreMode = RestoreMode.RESTORE_MODE_REPLACE_EXISTING_FLASHCARDS;
					restoreStep3Button.setText(restoreButtonText);
				}
			}
		});
		addContentButtonText = resources.getString(R.string.gdr_step3_button_a_add_content);
		restoreButtonText = resources.getString(R.string.gdr_step3_button_a_restore);
		restoreStep3Button = (Button)findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep3aRestore);
		restoreStep3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRestore(); //On the UI thread
			}
		});
		exitButton = (Button)findViewById(R.id.activityBackupManagerGoogleDriveRestoreButtonStep3bExit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		hintsView = (TextView)findViewById(R.id.activityBackupManagerGoogleDriveRestoreTextViewHints);

		//Create database helper (to access the database file)
		databaseHelper = new DatabaseHelper(this);
		databaseHelper.open();

		//First-time operations
		boolean isStateBundleNull = (savedInstanceState == null);
	    // These defaults are set only on a fresh start; after recreation from saved state the
	    // restore mode is not set here.
	    if (isStateBundleNull) {
			//Prepare first step
			filenameView.setText(noBackupFileText);
			setStep(1);
			//Set restore mode selection on "add backup only"
			restoreMode = RestoreMode.RESTORE_MODE_ADD_BACKUP_CONTENT;
		}

	}

	//Override the method which creates the option menu of the action bar
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_activity_backup_manager_google_drive_restore, menu);
	    return true;
	}

	//Override the method that handles the event when the user has selected an option from the option menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.activity_backup_manager_google_drive_restore_action_back) {
			//This is the same code as for onBackPressed()
			confirmExit();
			return true; //The user must exit the activity himself
		}
		if (id == R.id.activity_backup_manager_google_drive_restore_action_help) {
			showHelp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//Override the method that gets called when the activity is opened or returned to
	@Override
	protected void onStart() {
		super.onStart();
		// The orientation lock keeps the activity from being recreated while a background task
		// still refers to its views and fields.
		ScreenUtils.lockOrientationToRotation(this); //The orientation will be locked until the user closes this activity
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(googleDriveTitle); //Set the activity title
		}
	}

	//Close the database helper opened in onCreate (a restore closes it itself)
	@Override
	protected void onDestroy() {
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		super.onDestroy();
	}

	//Override the method that gets called when the window gets the focus
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			//Apply styles once
			if (!stylesApplied) {
				themeApplier = new ThemeApplier(this);
				themeApplier.applyStyles(rootLayout, true);
				themeApplier.hideBeginnerHint(hintsView);
				stylesApplied = true;
			}
		} catch (Exception ex) {
		} finally {
			// The super call sits in finally, so it runs even when applying the styles throws.
			super.onWindowFocusChanged(hasFocus);
		}
	}

	//Now add the content of the backup file to the content of the current flashcards or replace the current flashcards with the backup file.
	//The operation is done with an AsyncTask, meaning that it is done on a separate thread and does not block the main UI thread.
	private void startRestoreTask(BackupSelection backupSelection) {
		scrollToTop(); //Scroll to the top of the screen
		RestoreTask restoreTask = new RestoreTask();
		//Start the task
		restoreTask.execute(backupSelection);
	}

}
