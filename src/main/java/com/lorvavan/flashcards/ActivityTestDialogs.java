/*
 * Shows a screen of buttons, each of which opens one kind of modal dialog from the app's dialog
 * package filled with fixed sample text, and reports what the user did through Toasts. onCreate
 * inflates the layout, looks up each button and gives it a click listener that builds a dialog
 * together with a result callback and shows it through the support FragmentManager. Several
 * handlers pass a tag to show(), and their callbacks print the tag they receive. The root
 * ScrollView stored in onCreate is styled later by ThemeApplier, once only, the first time
 * onWindowFocusChanged runs after the stylesApplied guard.
 */
package com.lorvavan.flashcards;

import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.dialog.AlertButtonsDialogFragment;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogFragment;
import app.dialog.DateTimePickerDialogFragment;
import app.dialog.FileDialog;
import app.dialog.FolderPickerFragment;
import app.dialog.MessageDialog;
import app.dialog.MultiChoiceDialog;
import app.dialog.ScrollMessageDialog;
import app.dialog.SingleChoiceDialog;
import app.dialog.TextInputDialog;
import app.util.Logger;

import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ActivityTestDialogs extends BaseActivity
{
	/**
	 * Assigned in onCreate and read in onWindowFocusChanged as the view tree to style. onCreate
	 * always runs before the window first gains focus, so it is set by the time it is read.
	 */
	private ScrollView scrollViewRoot;
	
	private Button buttonCancelOk;
	private Button buttonNoYes;
	private Button buttonOk;
	private Button buttonChooseOneItem;
	private Button buttonChooseMultipleItems;
	private Button buttonChooseDirectory;
	private Button buttonChooseFile;
	private Button buttonChooseDate ;
	private Button buttonInputText;
	private Button buttonTwoOrThreeCustom;
	private Button buttonEnumeration;
	
	/**
	 * Both fields belong to the one-time styling step in onWindowFocusChanged. Showing and closing
	 * any of the dialogs moves focus away from the activity window and back, so that callback runs
	 * many times. The flag keeps the styles from being applied again on each run.
	 */
	private ThemeApplier themeApplier;
    private boolean stylesApplied = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or every lookup finds
		// nothing.
		setContentView(R.layout.activity_test_dialogs);
		
		scrollViewRoot = findViewById(R.id.activityTestDialogsScrollViewRoot);
		
		buttonCancelOk = (Button)findViewById(R.id.activityTestDialogsButtonItestDialogCancelOk);
	    buttonCancelOk.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The callback gets the clicked ButtonType and a tag. It prints both, so the
		        // "MyCancelOkDialog1" passed to show() below can be checked on screen.
		        ConfirmDialogFragment cancelOkDialog = new ConfirmDialogFragment("Ein Titel", "User 1 wird geloescht", new ConfirmDialogFragment.ResultCallback()
				{
					@Override
					public void onButtonClicked(String tag, ConfirmDialogFragment.ButtonType button)
					{
				    	Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + button.toString(), Toast.LENGTH_SHORT).show();
				    	Toast.makeText(ActivityTestDialogs.this, "Used Tag: " + tag, Toast.LENGTH_SHORT).show();
					}
				});
		        cancelOkDialog.show(fm, "MyCancelOkDialog1");
			}
		});
	    
	    buttonNoYes = (Button)findViewById(R.id.activityTestDialogsButtonItestDialogNoYes);
	    buttonNoYes.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        ConfirmDialog confirmDialog = new ConfirmDialog("Ein Titel", "Fortfahren?", new ConfirmDialog.ConfirmListener()
				{
					@Override
					public void onResult(String tag, ConfirmDialog.ConfirmButton button)
					{
				    	Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + button.toString(), Toast.LENGTH_SHORT).show();
					}
				});
		        // A null tag is allowed by show(). This callback does not print the tag, so
		        // nothing here depends on it.
		        confirmDialog.show(fm, null);
			}
		});
	    
	    buttonOk = (Button)findViewById(R.id.activityTestDialogsButtonItestDialogOk);
	    buttonOk.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        MessageDialog okDialog = new MessageDialog("Zu Ihrer Information","Philae Sonde ist gelandet!", new MessageDialog.OkListener()
				{
					@Override
					public void onResult(String tag, MessageDialog.OkButton button)
					{
				    	Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + button.toString(), Toast.LENGTH_SHORT).show();
					}
				});
		        okDialog.show(fm, null);   
			}
		});
	    
	    buttonChooseOneItem = (Button)findViewById(R.id.activityTestDialogsButtonItestDialogChooseOneItemFromList);
	    buttonChooseOneItem.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The items come from the string-array resource arrayDays. The callback gets the
		        // clicked button and a boxed index.
		        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog("Bitte eins auswaehlen", R.array.arrayDays, 2, new SingleChoiceDialog.SingleListener()
				{
					@Override
					public void onResult(String tag, SingleChoiceDialog.SingleButton button, Integer indexOfSelectedItemInList)
					{
				    	Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: ButtonClicked == " + button.toString(), Toast.LENGTH_SHORT).show();
				    	
				    	// The index is an Integer and may be null. The two branches tell a real
				    	// selection apart from no selection, rather than printing "null".
				    	if(indexOfSelectedItemInList != null)
				    	{
				    		Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: Selected item index: " + indexOfSelectedItemInList, Toast.LENGTH_SHORT).show();
				    	}
				    	else
				    	{
				    		Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: indexOfSelectedItemInList is Null", Toast.LENGTH_SHORT).show();
				    	}
					}
				});
		        singleChoiceDialog.show(fm, null);
			}
		});
	    
	    buttonChooseMultipleItems = (Button)findViewById(R.id.activityTestDialogsButtonItestDialogChooseMultipleItemsFromList);
	    buttonChooseMultipleItems.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The checked-state array is sized from the same resource the dialog shows, so
		        // that one flag lines up with each item. Setting indexes 0, 3 and 4 assumes
		        // arrayDays has at least five entries. With fewer entries these writes throw
		        // ArrayIndexOutOfBoundsException before the dialog opens.
		        int numOfListItems = getResources().getStringArray(R.array.arrayDays).length;
		        boolean[] checkedDefaults = new boolean[numOfListItems];
		        checkedDefaults[0] = true;
		        checkedDefaults[3] = true;
		        checkedDefaults[4] = true;
		        
		        MultiChoiceDialog dialog = new MultiChoiceDialog("Bitte eins/mehrere auswaehlen", R.array.arrayDays, numOfListItems, checkedDefaults, new MultiChoiceDialog.MultiListener()
				{
					@Override
					public void onResult(String tag, MultiChoiceDialog.MultiButton button, boolean[] indexesOfSelectedItemsInList)
					{
				    	Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: ButtonClicked == " + button.toString(), Toast.LENGTH_SHORT).show();
				    	
				    	// Only one of the two toasts built below is shown, at the end. A non-null
				    	// result uses LENGTH_LONG because the list of indexes can be long.
				    	Toast toast;
				    	if(indexesOfSelectedItemsInList != null)
				    	{
				    		StringBuffer strBuf = new StringBuffer();
				    		// The loop collects the positions whose flag is true, each followed by
				    		// a comma. For example, flags {true, false, false, true, true, false,
				    		// false} give the text "[0,3,4,]", trailing comma included.
				    		for(int i=0; i<indexesOfSelectedItemsInList.length; i++)
				    		{
				    			if(indexesOfSelectedItemsInList[i])
				    			{
				    				strBuf.append(i + ",");
				    			}
				    		}
				    		toast = Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: Selected items indexes:\n[" + strBuf.toString() + "]", Toast.LENGTH_LONG);
				    	}
				    	else
				    	{
				    		toast = Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: indexesOfSelectedItemsInList is Null", Toast.LENGTH_SHORT);
				    	}
				    	
				    	toast.show();
					}
				});
		        
		        dialog.show(fm, null);
			}
		});
	    
	    buttonChooseDirectory = (Button)findViewById(R.id.activityTestDialogsButtonItestChooseDirectory);
	    buttonChooseDirectory.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The starting folder is the absolute path of the primary external storage
		        // directory. The file chooser below uses the same starting folder.
		        String startDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		        
		        // The true flag lets the folder picker create new folders.
		        FolderPickerFragment directoryDialog = new FolderPickerFragment(startDir, true, new FolderPickerFragment.Listener()
				{
					@Override
					public void onResult(String tag, FolderPickerFragment.PickerButton button, String directoryPath)
					{
						// Three toasts report the clicked button, the chosen path and the tag. The
						// tag is the "tag1" given to show() below.
						Toast.makeText(ActivityTestDialogs.this, "Button clicked: " + button.toString(), Toast.LENGTH_SHORT).show();
						Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + directoryPath, Toast.LENGTH_LONG).show();
						Toast.makeText(ActivityTestDialogs.this, "Used tag: " + tag.toString(), Toast.LENGTH_SHORT).show();
					}
				});
		        
		        directoryDialog.show(fm, "tag1");  
			}
		});
	    
	    buttonChooseFile = (Button)findViewById(R.id.activityTestDialogsButtonItestChooseFile);
	    buttonChooseFile.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The filter takes file names ending in ".png" in any letter case, since the name
		        // is lowercased before the check.
		        FilenameFilter filter = new FilenameFilter()
		        {
					@Override
					public boolean accept(File dir, String filename)
					{
						// Nur Dateien akzeptieren, die auf ".png" enden
						String tmpFilename = filename.toLowerCase();
						if(tmpFilename.endsWith(".png"))
						{
							return true;
						}
						return false;
					}
				};
		        
		        String startDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		        
		        // The filter above is handed to the dialog together with the start folder. Which
		        // entries are listed is therefore decided by accept(); folders and other file
		        // types whose names do not end in ".png" are rejected by it too.
		        FileDialog fileDialog = new FileDialog(startDir, filter, new FileDialog.FileListener()
				{
					@Override
					public void onSelected(String tag, FileDialog.FileButton button, String directoryPath)
					{
						// The callback prints the same three values as the folder chooser: button,
						// path and tag.
						Toast.makeText(ActivityTestDialogs.this, "Button clicked: " + button.toString(), Toast.LENGTH_SHORT).show();
						Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + directoryPath, Toast.LENGTH_LONG).show();
						Toast.makeText(ActivityTestDialogs.this, "Used tag: " + tag.toString(), Toast.LENGTH_SHORT).show();
					}
				});
		        
		        fileDialog.show(fm, "tag1"); 
			}
		});
	    
	    buttonChooseDate = (Button)findViewById(R.id.activityTestDialogsButtonItestChooseDate);
	    buttonChooseDate.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The callback receives year, month, day, hour, minute and a Meridiem as separate
		        // values, plus the clicked button.
		        DateTimePickerDialogFragment dateTimePickerDialogFragment = new DateTimePickerDialogFragment("Bitte Datum+Zeit wählen, und dieser Text ist etwas lang" , true, 2014, (11+1), 31, 11, 10, DateTimePickerDialogFragment.Meridiem.PM, new DateTimePickerDialogFragment.OnDateTimeSetListener()
		        {
		            @Override
		            public void onDateTimeSet(String tag, DateTimePickerDialogFragment.DateTimeButton pickerButton, int year, int month, int day, int hourOfDay, int minute, DateTimePickerDialogFragment.Meridiem meridiem)
		            {
		                Toast toast;
		                
		                // Only BUTTON_OK prints the date and the time. Any other button value
		                // falls to the "Clicked cancel" branch.
		                if(pickerButton == DateTimePickerDialogFragment.DateTimeButton.BUTTON_OK)
		                {
		                    String tmp;
		                    // The parts are joined without zero padding. For example, year 2014,
		                    // month 5 and day 7 give "2014/5/7".
		                    tmp = year + "/" + month +"/" + day;
		                    Toast.makeText(ActivityTestDialogs.this, "Date: " + tmp, Toast.LENGTH_SHORT).show();
		                    
		                    // For example, hour 11, minute 5 and Meridiem PM give "11:5 " followed
		                    // by whatever PM's toString returns.
		                    tmp = hourOfDay + ":" + minute + " " + meridiem.toString();
		                    toast = Toast.makeText(ActivityTestDialogs.this, "Time: " + tmp, Toast.LENGTH_SHORT);
		                }
		                else
		                {
		                    toast = Toast.makeText(ActivityTestDialogs.this, "Clicked cancel", Toast.LENGTH_SHORT);
		                }
		                
		                // On OK this is the second toast, because the date toast was already shown
		                // above. On any other button it is the only toast.
		                toast.show();
		            }
		        });
		        
		        dateTimePickerDialogFragment.show(fm, "tag1"); 
			}
		});
	    
	    buttonInputText = (Button)findViewById(R.id.activityTestDialogsButtonItestInputText);
	    buttonInputText.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // TYPE_CLASS_TEXT asks the input field for a plain-text keyboard. The callback
		        // prints the clicked button and the entered string as received, so a null value
		        // would show as "null".
		        TextInputDialog textInputDialog = new TextInputDialog("Titel", "Bitte etwas eingeben", InputType.TYPE_CLASS_TEXT, 25, null, new TextInputDialog.InputListener()
				{
					@Override
					public void onResult(String tag, TextInputDialog.InputButton button, String enteredValue)
					{
						Toast.makeText(ActivityTestDialogs.this, "Button clicked: " + button.toString(), Toast.LENGTH_SHORT).show();
						Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + enteredValue, Toast.LENGTH_SHORT).show();
					}
				});
		        // This reuses the tag of the first dialog handler. DialogFragment.show() does not
		        // need tags to be unique, but a tag lookup would then match more than one
		        // fragment.
		        textInputDialog.show(fm, "MyCancelOkDialog1");
			}
		});
	    
	    buttonTwoOrThreeCustom = (Button)findViewById(R.id.activityTestDialogsButtonItestTwoOrThreeCustomButtons);
	    buttonTwoOrThreeCustom.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The three labels "Gestern", "Heute" and "Morgen" are given for the custom
		        // buttons. The callback reports which AlertButton was pressed.
		        AlertButtonsDialogFragment alertDialogFragment = new AlertButtonsDialogFragment("Der Titel", "Die Message", 3, "Gestern", "Heute", "Morgen", false, new AlertButtonsDialogFragment.OnAlertButtonListener()
				{
					@Override
					public void onButtonClick(String tag, AlertButtonsDialogFragment.AlertButton button)
					{
				    	Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + button.toString(), Toast.LENGTH_SHORT).show();
					}
				});
		        alertDialogFragment.show(fm, null);   
			}
		});
	    
	    buttonEnumeration = (Button)findViewById(R.id.activityTestDialogsButtonItestOkEnumeration);
	    buttonEnumeration.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // The 27 entries, three of them empty, are passed as a list of separate strings
		        // instead of one text. They make the message long enough to test the scrolling
		        // dialog.
		        ArrayList<String> stringList = new ArrayList<String>();
		        stringList.add( "Hier können Sie..." );
		        stringList.add( "" );
		        stringList.add( "* Neue Benutzer anlegen" );
		        stringList.add( "* Vorhandene Benutzer bearbeiten" );
		        stringList.add( "* Vorhandene Benutzer löschen" );
		        stringList.add( "" );
		        stringList.add("1");
		        stringList.add("2");
		        stringList.add("3");
		        stringList.add("4");
		        stringList.add("5");
		        stringList.add("6");
		        stringList.add("7");
		        stringList.add("8");
		        stringList.add("9");
		        stringList.add("10");
		        stringList.add("");
		        stringList.add("1");
		        stringList.add("2");
		        stringList.add("3");
		        stringList.add("4");
		        stringList.add("5");
		        stringList.add("6");
		        stringList.add("7");
		        stringList.add("8");
		        stringList.add("9");
		        stringList.add("10");
		        
		        ScrollMessageDialog enumerationDialog = new ScrollMessageDialog("Information", stringList, new ScrollMessageDialog.ScrollListener()
		        {
		            @Override
		            public void onResult(String tag, ScrollMessageDialog.ScrollButton button)
		            {
				    	Toast.makeText(ActivityTestDialogs.this, "Result from Dialog: " + button.toString(), Toast.LENGTH_SHORT).show();
		            }
		        });
		        enumerationDialog.show(fm, null);
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// The finally block makes sure the superclass handler runs even when styling throws. A
		// failure is only logged, so the screen stays usable without the styles.
		try
		{
	        // stylesApplied is set only after applyStyles returns. If styling throws, the flag
	        // stays false and styling is tried again on the next focus change.
	        if(!stylesApplied)
	        {
			    // The ThemeApplier is built here instead of in onCreate, so it is created only
			    // when styling is actually attempted.
			    themeApplier = new ThemeApplier(this);
			    themeApplier.applyStyles(scrollViewRoot, true);
			    stylesApplied = true;
	        }
		}
		catch(Exception e)
		{
			Logger.logError(e);
		}
		finally
		{
		    super.onWindowFocusChanged(hasFocus);
		}
	}
}
