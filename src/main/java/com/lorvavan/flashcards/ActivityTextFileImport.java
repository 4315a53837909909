/*
 * Lets the user pick a plain-text file with the system chooser, name a new deck, and import the
 * file's cards into the flashcard database on a background task. onActivityResult opens an
 * InputStream on the chosen content and keeps it. The import button asks for a deck name, and
 * ImportTask then copies that stream into a cache file and hands it, with the chosen separator
 * character, to FlashcardImporter. The result is shown as counts or an error code in a dialog. The
 * text in selectedFileInfoView also serves as the "file chosen" flag that showDeckNameDialog
 * checks, and resetSelectedFile clears both that text and the stream after each completed import.
 * Faulty-card samples from the last import stay in memory for the menu, and whether any cards were
 * saved is returned to the caller on leaving.
 */
package com.lorvavan.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.dialog.ImageDialog;
import app.dialog.MessageDialog;
import app.dialog.ScrollMessageDialog;
import app.dialog.TextInputDialog;
import app.util.DateTimes;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SdkVersion;
import app.util.ToastUtils;

import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.IOUtils;

public final class ActivityTextFileImport extends BaseActivity {

    /**
     * Stream on the content the user picked, or null when nothing is ready to import. A new pick
     * closes the previous stream before replacing it. ImportTask reads it on a worker thread, and
     * resetSelectedFile closes it and sets it back to null.
     */
    private InputStream selectedInputStream = null;
    /**
     * Read from and written to the saved instance state. When it contains a slash, onCreate shows
     * only the part after the last slash as the selected file.
     */
    private String selectedFilePath;
    /**
     * Sample lines for faulty cards from the last completed import. Each import replaces the list,
     * and the menu shows it. It starts empty, so until an import runs the menu shows the "nothing
     * to display" note.
     */
    private ArrayList<String> faultyFlashcards = new ArrayList<>();
    private Resources resources;
    private DatabaseHelper flashcardDatabase;
    private ThemeApplier themeApplier;

    /**
     * Chosen by the radio group, set to hash on a fresh start, and kept across recreation by its
     * ordinal. ImportTask turns it into the separator character.
     */
    private Separator separator;
    private String deckNamePrompt;
    private String chooserTitle;
    /**
     * showDeckNameDialog compares the info view's text with this string to decide whether a file
     * is chosen, so every path that drops the file must set exactly this text.
     */
    private String noFileSelectedText;
    private String importTitle;

    /**
     * Passed to FlashcardImporter as the description of every deck this screen creates.
     */
    private String importDescription;

    // the views
    private TextView hintsView;
    private TextView selectedFileInfoView;

    private LinearLayout progressInfoLayout;
    private ProgressBar progressBar;
    private Button importButton;
    private Button selectFileButton;

    private RadioGroup separatorRadioGroup;
    private RelativeLayout rootLayout;
    private ScrollView contentScrollView;

    /**
     * Passed back to the caller under "KEDUSITF" and kept across recreation under "KSIDUSIATF".
     * Set once an import has saved cards, so the caller reloads its decks.
     */
    private boolean cardsImported = false;
    /**
     * Makes onWindowFocusChanged apply the theme only once, on the first focus change.
     */
    private boolean stylesApplied = false;

    /**
     * Removes the temporary copy after an import. A null, missing or directory path is left alone,
     * and any Throwable is swallowed so that cleanup cannot change the import's outcome.
     */
    private void deleteFile(File file) {
        try {
            // check if the file exists and delete it
            if(file != null) {
                if((file.exists()) && (!file.isDirectory())) {
                    file.delete();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * num is the importer's negative status, or "-1000" when the task produced no result at all.
     * The OK listener is empty, so the dialog only closes.
     */
    private void showImportError(String num) {
        final String msg = resources.getString(R.string.info_error_x_during_the_import, num);
        final MessageDialog m = new MessageDialog(resources.getString(R.string.error), msg, new MessageDialog.OkListener() {

            @Override
            public void onResult(String text, final MessageDialog.OkButton res) {}

        });
        m.show(getSupportFragmentManager(), "");
    }

    /**
     * Starts the import with the deck name as the task's only parameter. The task reads
     * importDescription itself, so description is not forwarded here. A null stream, or a failure
     * while launching, shows code hci2 and does not start the task.
     */
    private void startImport(String deckName, String description) {
        try
        {
            if (this.selectedInputStream == null) {
                showErrorCodeDialog("hci2");
                return;
            }
            scrollToTop();
            // An AsyncTask instance may execute only once, so each import builds a new inner task
            // bound to this activity.
            this.new ImportTask().execute(new String[]{deckName});
        }
        catch (Exception e)
        {
            Logger.logError(e);
            showErrorCodeDialog("hci2");
        }
    }

    /**
     * Shown when the importer reports status -1234. errorCount arrives already formatted as text.
     */
    private void showTooManyFaultyDialog(String errorCount) {
        String msg = resources.getString(R.string.more_faulty_flashcards_x_than_non_faulty_ones, errorCount);
        final MessageDialog m = new MessageDialog(resources.getString(R.string.information), msg, new MessageDialog.OkListener() {

            @Override
            public void onResult(String text, final MessageDialog.OkButton res) {}

        });
        m.show(getSupportFragmentManager(), "");
    }

    /**
     * Both counts arrive as strings and are inserted, in order, into the success message.
     */
    private void showImportSuccessDialog(String new_flashcards, String fail_flashcards) {
        String msg = resources.getString(R.string.info_success_num_imported_flashcards_x_num_faulty_flashcards_y, new_flashcards, fail_flashcards);
        final MessageDialog m = new MessageDialog(resources.getString(R.string.information), msg, new MessageDialog.OkListener() {

            @Override
            public void onResult(String text, final MessageDialog.OkButton res) {}

        });
        m.show(getSupportFragmentManager(), "");
    }

    /**
     * filename is only the bare name written into the Downloads directory, not a full path.
     */
    private void showExampleSavedDialog(String filename) {
        // create dialog text
        final String msg = resources.getString(R.string.image_example_and_rules_saved_name_x, filename);
        // show a dialog box
        final MessageDialog m = new MessageDialog(resources.getString(R.string.information), msg, new MessageDialog.OkListener() {

            @Override
            public void onResult(String text, final MessageDialog.OkButton res) {}

        });
        m.show(getSupportFragmentManager(), "");
    }

    /**
     * Error dialog that carries a short code plus the device's SDK level. For example, code hci2
     * on SDK level 30 puts both "hci2" and "30" into the message, so a report names the failing
     * step and the platform.
     */
    private void showErrorCodeDialog(String errorCode) {
        final String sdk = "" + SdkVersion.getSdkVersion();
        final String msg = resources.getString(R.string.sorry_an_error_has_occurred_you_can_report_the_error_code_x_to_the_developer, errorCode, sdk);
        final MessageDialog m = new MessageDialog(resources.getString(R.string.error), msg, new MessageDialog.OkListener() {

            @Override
            public void onResult(String text, final MessageDialog.OkButton res) {}

        });
        m.show(getSupportFragmentManager(), "");
    }

    /**
     * Handler for the import button. It refuses to continue while the info view still shows the
     * no-file text; otherwise it asks for a deck name and starts the import when OK is pressed.
     * Any exception while building the dialog is logged and shown as hci1.
     */
    private void showDeckNameDialog() {
        try
        {
            String text = this.selectedFileInfoView.getText().toString();
            if (text.equals(this.noFileSelectedText))
            {
                showNoFileSelectedDialog();
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Both branches return the source unchanged, so every edit is accepted as typed.
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.equals(""))
                    {
                        return source;
                    }
                    return source;
                }
            };
            TextInputDialog deckNameDialog = new TextInputDialog(this.importTitle, this.deckNamePrompt, 1, 25, inputFilter, new TextInputDialog.InputListener() {

                @Override
                public void onResult(String tag, final TextInputDialog.InputButton button, final String input) {
                    if (button == TextInputDialog.InputButton.BUTTON_OK) {
                        // The name is trimmed first, so a name that is under three characters
                        // after trimming, for example " ab ", only repeats the prompt as a toast
                        // and no import starts.
                        String deckName = input.trim();
                        if ((deckName.isEmpty()) || (deckName.length() < 3)) {
                            ToastUtils.showShortToast(ActivityTextFileImport.this, deckNamePrompt);
                        }
                        else {
                            // Hides the keyboard before the import starts, so the progress layout
                            // that onPreExecute shows is not covered.
                            ScreenUtils.hideKeyboard(ActivityTextFileImport.this);
                            startImport(deckName, importDescription);
                        }
                    }
                }
            });
            deckNameDialog.show(fragmentManager, "");
        }
        catch (Exception e)
        {
            Logger.logError(e);
            showErrorCodeDialog("hci1");
        }
    }

    /**
     * Offers every app that provides text/plain content through a chooser. Request code 123 is the
     * one onActivityResult matches. Any failure to launch shows a short error toast.
     */
    private void openFileChooser() {
        try {
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, chooserTitle), 123);
        }
        catch (Exception ex) {
            ToastUtils.showShortErrorToast(this);
        }
    }

    /**
     * Reports cardsImported to the caller and releases the orientation lock taken in onStart
     * before finishing.
     */
    private final void returnResult() {
        Intent data = new Intent();
        data.putExtra("KEDUSITF", cardsImported);
        setResult(Activity.RESULT_OK, data);
        ScreenUtils.unlockOrientation(this);
        finish();
    }

    /**
     * Shows each entry of the help string array as its own line in a scrollable dialog.
     */
    private void showHelp() {
        final String[] helpList = resources.getStringArray(R.array.activity_text_file_import_string_array_help);
        final ArrayList<String> helpEntries = new ArrayList<String>();
        Collections.addAll(helpEntries, helpList);
        final ScrollMessageDialog scrollMessageDialog = new ScrollMessageDialog(resources.getString(R.string.help), helpEntries, new ScrollMessageDialog.ScrollListener() {

            @Override
            public void onResult(String tag, ScrollMessageDialog.ScrollButton res) {}

        });
        scrollMessageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Copies the landscape example image for the UI language (German, Polish, otherwise English)
     * from the assets into the Downloads directory under a language-specific name, then confirms.
     * A negative byte count from the copy, or a file missing afterwards, reports hses1. Any
     * exception, such as a missing asset or a failed write, is logged and reports hses2.
     */
    private void saveExampleScreenshot() {
        try
        {
            final String language = DateTimes.getLanguageCode();
            String assetFilename;
            String saveFilename;
            if (language.equalsIgnoreCase("de"))
            {
                assetFilename = "text_file_import_example_and_rules_de_landscape.png";
                saveFilename = "Examplesoft_Lernkarten_Textdatei_Import.png";
            }
            else if (language.equalsIgnoreCase("pl"))
            {
                assetFilename = "text_file_import_example_and_rules_pl_landscape.png";
                saveFilename = "Examplesoft_Fiszki_import_pliku_tekstowego.png";
            }
            else
            {
                assetFilename = "text_file_import_example_and_rules_en_landscape.png";
                saveFilename = "Examplesoft_Flashcards_Text_File_Import.png";
            }
            InputStream inputStream = getAssets().open(assetFilename);
            String saveFilePath = FileUtils.getDownloadsDirectory() + "/" + saveFilename;
            File saveFile = new File(saveFilePath);
            long written = FileUtils.copyStreamToFile(inputStream, saveFile);
            inputStream.close();
            if ((written < 0) || (!saveFile.exists()))
            {
                showErrorCodeDialog("hses1");
                return;
            }

            showExampleSavedDialog(saveFilename);

        }
        catch (Exception e)
        {
            Logger.logError(e);
            showErrorCodeDialog("hses2");
        }
    }

    /**
     * Picks the asset by UI language and rotation code. Codes 0 and 8 choose the landscape image
     * and any other code the portrait one; for example, German with code 1 shows the German
     * portrait image.
     */
    private void showExampleScreenshot() {
        final String language = DateTimes.getLanguageCode();
        int rotation = ScreenUtils.getRotationCode(this);
        String assetFilename;
        if (language.equalsIgnoreCase("de"))
        {
            if ((rotation == 0) || (rotation == 8))
            {
                assetFilename = "text_file_import_example_and_rules_de_landscape.png";
            }
            else
            {
                assetFilename = "text_file_import_example_and_rules_de_portrait.png";
            }
        }
        else if (language.equalsIgnoreCase("pl"))
        {
            if ((rotation == 0) || (rotation == 8))
            {
                assetFilename = "text_file_import_example_and_rules_pl_landscape.png";
            }
            else
            {
                assetFilename = "text_file_import_example_and_rules_pl_portrait.png";
            }
        }
        else
        {
            if ((rotation == 0) || (rotation == 8))
            {
                assetFilename = "text_file_import_example_and_rules_en_landscape.png";
            }
            else
            {
                assetFilename = "text_file_import_example_and_rules_en_portrait.png";
            }
        }
        // The callback overrides nothing, so closing the image dialog triggers no further action
        // here.
        ImageDialog d = new ImageDialog(this, assetFilename, true, new ImageDialog.ImageDialogCallback() {});
        d.show();
   }

    /**
     * Menu action. When the list is null or empty it shows a plain note. Otherwise it shows a
     * scroll dialog whose entries are a heading, a blank line, and then each sample line in import
     * order.
     */
    private void showFaultyFlashcards() {
        // The null check covers the list taken from an import result in onPostExecute, which
        // replaces the initial empty list.
        if ((this.faultyFlashcards == null) || (this.faultyFlashcards.size() == 0)) {
            String msg = resources.getString(R.string.here_you_see_faulty_flashcards) + "\n\n" + resources.getString(R.string.there_is_currently_nothing_to_display);
            // show a dialog box
            final MessageDialog m = new MessageDialog(resources.getString(R.string.information), msg, new MessageDialog.OkListener() {

                @Override
                public void onResult(String text, final MessageDialog.OkButton res) {}

            });
            m.show(getSupportFragmentManager(), "");
        }
        else {
            // build dialog entries
            final ArrayList<String> list = new ArrayList<String>();
            list.add(resources.getString(R.string.here_you_see_faulty_flashcards));
            list.add("\n");
            for (String s : faultyFlashcards) {
                list.add(s);
            }
            // show a dialog box
            new ScrollMessageDialog(resources.getString(R.string.information), list, new ScrollMessageDialog.ScrollListener() {

                @Override
                public void onResult(String tag, ScrollMessageDialog.ScrollButton res) {}

            }).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Restores the "no file" state that showDeckNameDialog relies on. Exceptions are ignored
     * because this also runs from error paths.
     */
    private void resetSelectedFile() {
        try {
            this.selectedFileInfoView.setText(this.noFileSelectedText);
            // closeQuietly accepts a null stream, so calling this with nothing open only resets
            // the text.
            IOUtils.closeQuietly(this.selectedInputStream);
            this.selectedInputStream = null;
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Posting defers the scroll to a later turn of the UI thread instead of running it inline
     * during the current event.
     */
    private void scrollToTop()
    {
        this.contentScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                contentScrollView.scrollTo(0, 0);
            }
        });
    }

    private void showNoFileSelectedDialog()
    {
        String message = resources.getString(R.string.please_select_text_file_first);
        MessageDialog messageDialog = new MessageDialog(resources.getString(R.string.note), message, new MessageDialog.OkListener()
        {
            @Override
            public void onResult(String text, MessageDialog.OkButton res) {}
        });
        messageDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Handles the chooser result for request code 123. On success it closes any stream already
     * held, opens the new content, and shows its size and, for .txt paths, its file name. Each
     * failure restores the no-file state and shows a code: -01a for no Uri, -01b for no stream,
     * -02a for a negative available count and -05 for any exception. A result that is not OK, such
     * as a cancelled pick, keeps the earlier selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        try {
            super.onActivityResult(requestCode, resultCode, resultData);
            if (requestCode == 123)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    String resultMessage = "";
                    Uri resultUri = resultData.getData();
                    if (resultUri != null)
                    {
                        IOUtils.closeQuietly(this.selectedInputStream);
                        this.selectedInputStream = getContentResolver().openInputStream(resultData.getData());
                        if (this.selectedInputStream != null)
                        {
                            // available() reports the bytes readable without blocking, and that
                            // number is what the size text shows.
                            int available = this.selectedInputStream.available();
                            if (available < 0)
                            {
                                resetSelectedFile();
                                showErrorCodeDialog("-02a");
                                return;
                            }
                            resultMessage = resources.getString(R.string.selected_x_bytes, "" + available);
                            String path = resultUri.getPath();
                            // For example, the path "/storage/notes/cards.txt" appends "
                            // cards.txt" after the size, while a path without the .txt ending
                            // shows only the size.
                            if ((path != null) && (path.endsWith(".txt")) && (path.contains("/")))
                            {
                                int start = path.lastIndexOf("/");
                                String filename = path.substring(start + 1);
                                resultMessage += " " + filename;
                            }
                            this.selectedFileInfoView.setText(resultMessage);
                        }
                        else
                        {
                            resetSelectedFile();
                            showErrorCodeDialog("-01b");
                            return;
                        }
                    }
                    else
                    {
                        resetSelectedFile();
                        showErrorCodeDialog("-01a");
                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            resetSelectedFile();
            showErrorCodeDialog("-05");
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity, so the caller
        // receives cardsImported either way.
        returnResult();
        super.onBackPressed();
    }

    /**
     * Wires the views and listeners and opens the database helper. It then either starts fresh (no
     * file, hash separator) or restores the separator, the imported flag and the saved path from
     * the bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_file_import);

        this.resources = getResources();

        this.deckNamePrompt = this.resources.getString(R.string.please_enter_deck_name);
        this.importTitle = this.resources.getString(R.string.import_text_file);
        this.importDescription = this.resources.getString(R.string.imported_with_text_file_import);

        String externalFileDirectory = getDatabasePath("flashcards.db") + "";

        this.rootLayout = ((RelativeLayout)findViewById(R.id.activityTextFileImportRelativeLayoutRoot));
        this.contentScrollView = ((ScrollView)findViewById(R.id.activityTextFileImportScrollViewContent));
        this.progressInfoLayout = ((LinearLayout)findViewById(R.id.activityTextFileImportLinearLayoutProgressInfo));
        this.progressBar = ((ProgressBar)findViewById(R.id.activityTextFileImportProgressBar1));

        this.selectFileButton = ((Button)findViewById(R.id.activityTextFileImportButtonSelectTextFile));
        this.selectFileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openFileChooser();
            }
        });
        this.chooserTitle = this.resources.getString(R.string.select_text_file);
        this.selectedFileInfoView = ((TextView)findViewById(R.id.activityTextFileImportTextViewSelectedTextFileInfo));
        this.noFileSelectedText = this.resources.getString(R.string.no_text_file_selected);

        this.separatorRadioGroup = ((RadioGroup)findViewById(R.id.activityTextFileImportRadioGroupSeparatorToUse));
        // Each radio id maps to one separator. Any other id leaves the current choice unchanged.
        this.separatorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.activityTextFileImportRadioButtonSeparator1Hash) {
                    separator = Separator.SEPARATOR_HASH;
                } else if (checkedId == R.id.activityTextFileImportRadioButtonSeparator2Usd) {
                    separator = Separator.SEPARATOR_USD;
                } else if (checkedId == R.id.activityTextFileImportRadioButtonSeparator3Paragraph) {
                    separator = Separator.SEPARATOR_PARAGRAPH;
                }
            }
        });
        this.importButton = ((Button)findViewById(R.id.activityTextFileImportButtonImportTextFile));
        this.importButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDeckNameDialog();
            }
        });
        this.hintsView = ((TextView)findViewById(R.id.activityTextFileImportTextViewHints));

        // Initialized here, before any import can start, because ImportTask passes this helper to
        // FlashcardImporter.
        this.flashcardDatabase = new DatabaseHelper(this);
        this.flashcardDatabase.initialize();

        if (savedInstanceState == null)
        {
            this.selectedFileInfoView.setText(this.noFileSelectedText);
            this.separator = Separator.SEPARATOR_HASH;
        }
        else
        {
            // The saved ordinal indexes Separator.values(), so reordering the enum constants would
            // change what an already saved state restores to.
            if (Separator.values()[savedInstanceState.getInt("KSISTU")] == Separator.SEPARATOR_HASH) {
                this.separator = Separator.SEPARATOR_HASH;
            } else if (Separator.values()[savedInstanceState.getInt("KSISTU")] == Separator.SEPARATOR_USD) {
                this.separator = Separator.SEPARATOR_USD;
            } else if (Separator.values()[savedInstanceState.getInt("KSISTU")] == Separator.SEPARATOR_PARAGRAPH) {
                this.separator = Separator.SEPARATOR_PARAGRAPH;
            }
            this.cardsImported = savedInstanceState.getBoolean("KSIDUSIATF");

            this.selectedFilePath = savedInstanceState.getString("KSISTFFP");
            // For example, a saved "/storage/notes/cards.txt" shows "cards.txt"; a null or
            // slash-free value shows the no-file text.
            if ((this.selectedFilePath != null) && (this.selectedFilePath.contains("/")))
            {
                int index = this.selectedFilePath.lastIndexOf("/");
                String filename = this.selectedFilePath.substring(index + 1);
                this.selectedFileInfoView.setText(filename);
            }
            else
            {
                this.selectedFileInfoView.setText(this.noFileSelectedText);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_activity_text_file_import, menu);
        return true;
    }

    /**
     * Items handled here return true, except the back item, which finishes through returnResult
     * and then falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.activity_text_file_import_action_show_faulty_flashcards) {
            showFaultyFlashcards();
            return true;
        }
        else if (id == R.id.activity_text_file_import_action_back) {
            returnResult();
        }
        else if (id == R.id.activity_text_file_import_action_help) {
            showHelp();
            return true;
        }
        else if (id == R.id.activity_text_file_import_action_show_example_and_rules_screenshot) {
            showExampleScreenshot();
            return true;
        }
        else if (id == R.id.activity_text_file_import_action_save_example_and_rules_screenshot) {
            saveExampleScreenshot();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ordinal is stored under the same key that onCreate indexes Separator.values() with.
        outState.putInt("KSISTU", this.separator.ordinal());
        outState.putBoolean("KSIDUSIATF", cardsImported);
        outState.putString("KSISTFFP", this.selectedFilePath);
    }

    /**
     * Locks orientation to the current rotation each time the activity starts; returnResult
     * releases the lock.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtils.lockOrientationToRotation(this);
    }

    /**
     * Styling is deferred to the first window focus change and is not repeated. A failure is only
     * logged, and the super call still runs in finally.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            if (!this.stylesApplied) {
                this.themeApplier = new ThemeApplier(this);
                this.themeApplier.applyStyles(this.rootLayout, true);
                this.themeApplier.hideBeginnerHint(this.hintsView);
                this.stylesApplied = true;
            }
        }
        catch (Exception e) {
            Logger.logError(e);
        }
        finally {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * ImportTask maps these constants to the characters '#', '$' and '§'. The order matters
     * because the ordinal is what gets saved.
     */
    public enum Separator {
        SEPARATOR_HASH,
        SEPARATOR_USD,
        SEPARATOR_PARAGRAPH;
    }

    /**
     * Copies and imports on a worker thread and returns the importer's result, or null on any
     * failure. onPreExecute and onPostExecute run on the UI thread and show or hide the progress
     * layout. The task reads separator, selectedInputStream, flashcardDatabase and
     * importDescription straight from the enclosing activity.
     */
    private final class ImportTask extends AsyncTask<String, Integer, FlashcardImporter.ImportResult>
    {
        @Override
        protected FlashcardImporter.ImportResult doInBackground(String... params) {
            File tempfile = null;

            try {
                String sep = null;
                if (separator == Separator.SEPARATOR_HASH) {
                    sep = "#";
                }
                else if (separator == Separator.SEPARATOR_USD) {
                    sep = "$";
                }
                else if (separator == Separator.SEPARATOR_PARAGRAPH) {
                    sep = "§";
                }

                String deckName= params[0];

                FlashcardImporter fi = null;
                if (selectedInputStream != null)
                {
                    // The content is copied into a fixed-name file in the cache directory, so each
                    // import overwrites the previous temporary copy, and the importer reads from
                    // this file.
                    tempfile = new File(FileUtils.getCacheDirectory(ActivityTextFileImport.this) + "/" + "MyTempFile01");
                    FileOutputStream fos = null;
                    fos = new FileOutputStream(tempfile);
                    long numCopied;
                    // The finally block closes the output file even when the copy throws.
                    try {
                        numCopied = IOUtils.copy(selectedInputStream, fos);
                    } finally {
                        fos.close();
                    }
                    // IOUtils.copy returns -1 when more than Integer.MAX_VALUE bytes were copied,
                    // and in that case no importer is built here.
                    if (numCopied >= 0L)
                    {
                        fi = new FlashcardImporter(tempfile, sep, flashcardDatabase, deckName, importDescription);
                    }
                }
                FlashcardImporter.ImportResult importResult = fi.importCards();
                deleteFile(tempfile);
                return importResult;
            } catch (Throwable ex) {
                Logger.logError(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FlashcardImporter.ImportResult result) {
            progressInfoLayout.setVisibility(View.INVISIBLE); // hide progress bar
            if (result == null) {
                showImportError("-1000");
                resetSelectedFile();
            }
            else {
                // The samples are taken before the status is checked, so the faulty lines of a
                // failed import can still be viewed from the menu.
                faultyFlashcards = result.getSamples();
                // A negative status means failure. -1234 gets its own dialog with the error count,
                // any other negative value is shown as the error number, and zero or above counts
                // as success.
                if (result.getStatus() < 0) {
                    if (result.getStatus() == -1234) {
                        showTooManyFaultyDialog("" + result.getErrorCount());
                    }
                    else {
                        showImportError(result.getStatus() + "");
                    }
                }
                else {
                    // The flag can only turn on. For example, a first import that saves 12 cards
                    // sets it, and a later import that saves 0 cards keeps it true.
                    cardsImported = cardsImported || result.getSavedCount() > 0;
                    showImportSuccessDialog("" + result.getSavedCount(), "" + result.getErrorCount());
                }
                // reset the selected file information
                resetSelectedFile();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {}

        @Override
        protected void onPreExecute() {
            // onProgressUpdate does nothing, so the bar is indeterminate and only shows that work
            // is running.
            progressBar.setIndeterminate(true);
            progressInfoLayout.setVisibility(View.VISIBLE); // make visible
        }

    }

}
