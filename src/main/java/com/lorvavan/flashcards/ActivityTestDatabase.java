package com.lorvavan.flashcards;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import app.util.Analytics;
import app.util.Logger;
import app.util.StringUtils;

import com.lorvavan.flashcards.database.CardImage;
import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.pro.R;

import java.util.ArrayList;

/**
 * Test activity
 */
public class ActivityTestDatabase extends BaseActivity {
    // helper
    private ThemeApplier themeApplier;
    private DatabaseHelper database;
    // ui
    private ScrollView scrollViewRoot;
    private Button numDecksButton;
    private Button numSimpleAnswerFlashcardsButton;
    private Button numMcFlashcardsButton;
    private Button numImagesButton;
    private Button imagesWithoutFlashcardButton;
    private Button flashcardsWithoutDeckButton;
    private Button maxSchemaVersionButton;
    private Button allSchemaVersionsButton;

    // data
    private boolean stylesApplied = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_database);
		Analytics.startSession();
		// database
        database = new DatabaseHelper(this);
        // ui
        // root (scroll view)
        scrollViewRoot = findViewById(R.id.activityTestDatabaseScrollViewRoot);
        // button 1: count number of decks
        numDecksButton = findViewById(R.id.activityTestDatabaseButton01);
        // button 2: count number of flashcards with answers
        numSimpleAnswerFlashcardsButton = findViewById(R.id.activityTestDatabaseButton02);
        // button 3: count number of flashcards with options
        numMcFlashcardsButton = findViewById(R.id.activityTestDatabaseButton03);
        // button 4: count number of images
        numImagesButton = findViewById(R.id.activityTestDatabaseButton04);
        // button 5: count number of images that are not referenced from any flashcards
        imagesWithoutFlashcardButton = findViewById(R.id.activityTestDatabaseButton05);
        // button 6: count number of flashcards with a deck id that is not saved in a deck
        flashcardsWithoutDeckButton = findViewById(R.id.activityTestDatabaseButton06);
        // button 7: count the max db schema version
        maxSchemaVersionButton = findViewById(R.id.activityTestDatabaseButton07);
        // button 8: Get all db schema versions
        allSchemaVersionsButton = findViewById(R.id.activityTestDatabaseButton08);
        // ©buttons
        // button 1: count number of decks
        numDecksButton.setText("Num Decks total");
        // event to handle button clicked
        numDecksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument 1 is passed through to getDeckTypeAnswersForUser as given.
                ArrayList<Deck> listAllDecks = database.getDeckTypeAnswersForUser(1);
                Analytics.trackEvent(ActivityTestDatabase.this,
                        "Num Decks total: " + listAllDecks.size());
            }
        });
        // button 2: count number of simple answer flashcards
        numSimpleAnswerFlashcardsButton.setText("Num Flashcards Simple Answer total");
        // event to handle button clicked
        numSimpleAnswerFlashcardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int numSimpleAnswerCards = database.countCardTypeAnswers();
                Analytics.trackEvent(ActivityTestDatabase.this,
                        "Num Flashcards Simple Answer total: " + numSimpleAnswerCards);
            }
        });
        // button 3: count number of mc flashcards
        numMcFlashcardsButton.setText("Num Flashcards MC total");
        // event to handle button clicked
        numMcFlashcardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int numMcCards = database.countCardTypeMc();
                Analytics.trackEvent(ActivityTestDatabase.this,
                        "Num Flashcards MC total: " + numMcCards);
            }
        });
        // button 4: count number of images
        numImagesButton.setText("Num Images total");
        // event to handle button clicked
        numImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectCountFromImages = "SELECT COUNT(*) FROM card_image";
                // The query text is fixed and takes no arguments, so null is passed for the
                // selection arguments.
                int numImagesTotal = database.queryFirstInt(selectCountFromImages, null);
                Analytics.trackEvent(ActivityTestDatabase.this,
                        "Num images total: " + numImagesTotal);
            }
        });
        // button 5: count number of images that are not referenced from any flashcards
        imagesWithoutFlashcardButton.setText("Num Images without Flashcard");
        // event to handle button clicked
        imagesWithoutFlashcardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1. get all image ids
                // create a list to store images ids
                ArrayList<Integer> listAllImagesIds = new ArrayList<Integer>();
                // get all images
                ArrayList<CardImage> listAllImages = database.getAllCardImages(false);
                // save the ids in the empty list
                for(int a = 0; a < listAllImages.size(); a++) {
                    // Only the ids are kept; they are compared against the referenced ids
                    // collected below.
                    listAllImagesIds.add(listAllImages.get(a).getId());
                }

                // 2. get all image reference ids in the cards
                // get all deks
                ArrayList<Deck> listAllDecks = database.getDeckTypeAnswersForUser(1);
                // list for all cards
                ArrayList<CardRecord> listAllCards = new ArrayList<CardRecord>();
                // list for all image reference ids
                ArrayList<Integer> listReferencedImagesIds = new ArrayList<Integer>();
                // get all cards for each deck
                for(int b = 0; b < listAllDecks.size(); b++) {
                    int deckId = listAllDecks.get(b).getId();
                    listAllCards.addAll(database.getCardsForDeck(deckId, false, false));
                }
                Logger.logDebug("listAllCards.size() == " + listAllCards.size());
                // count number of question and answer field's images
                int countReferencedImagesQuestion = 0;
                int countReferencedImagesAnswer = 0;
                // get all image reference ids from the cards
                for(int b = 0; b < listAllCards.size(); b++) {
                    // add image reference id in the question field
                    if(listAllCards.get(b).getImageId() != null &&
                            listAllCards.get(b).getImageId() > 0) {
                        listReferencedImagesIds.add(listAllCards.get(b).getImageId());
                        countReferencedImagesQuestion++;
                    }
                    // add image reference id in the answer field
                    if(listAllCards.get(b).getImageReference() != null) {
                        // The answer reference is stored as text; a value that does not parse to a
                        // positive integer is ignored.
                        Integer imageId = StringUtils.parseInteger(
                                listAllCards.get(b).getImageReference());
                        if(imageId != null && imageId > 0) {
                            // Duplicates are kept, so an image used twice adds two entries and
                            // this size can be larger than the number of distinct images.
                            listReferencedImagesIds.add(imageId);
                            countReferencedImagesAnswer++;
                        }
                    }
                }
                Logger.logDebug("listReferencedImagesIds.size() == " + listReferencedImagesIds.size());
                // 3. count the stored images that no card refers to
                int countImagesWithoutFlashcard = 0;
                for(int c = 0; c < listAllImagesIds.size(); c++) {
                    if(!listReferencedImagesIds.contains(listAllImagesIds.get(c))) {
                        countImagesWithoutFlashcard++;
                    }
                }

                Analytics.trackEvent(ActivityTestDatabase.this,
                        "Stored image IDs total: " + listAllImagesIds.size() + " ," +
                                "num referenced image IDS: " +
                                listReferencedImagesIds.size() +
                                " [Question: " + countReferencedImagesQuestion + ", " +
                                "Answer: " + countReferencedImagesAnswer + "]" +
                                " ,num images without flashcard: " + countImagesWithoutFlashcard);
            }
        });
        // button 6: count number of flashcards without a saved deck
        flashcardsWithoutDeckButton.setText("Num Flashcards without Deck");
        // event to handle button clicked
        flashcardsWithoutDeckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. get all deck ids
                // get all decks
                ArrayList<Deck> listAllDecks = database.getDeckTypeAnswersForUser(1);
                // create a list to store all deck ids
                ArrayList<Integer> listAllDeckIds = new ArrayList<Integer>();
                // save the ids in the empty list
                for(int a = 0 ; a < listAllDecks.size(); a++) {
                    listAllDeckIds.add(listAllDecks.get(a).getId());
                }
                Logger.logDebug("listAllDeckIds.size() == " + listAllDeckIds.size());

                // 2. get all card records
                // list for all cards
                ArrayList<CardRecord> listAllCards = new ArrayList<CardRecord>();
                // get all cards for each deck
                for(int b = 0; b < listAllDecks.size(); b++) {
                    // Cards are loaded per existing deck, so each card's deck id should match one
                    // of the ids collected above.
                    int deckId = listAllDecks.get(b).getId();
                    listAllCards.addAll(database.getCardsForDeck(deckId, false, false));
                }
                Logger.logDebug("listAllCards.size() == " + listAllCards.size());

                // 3. get cards with a deck id that has no saved deck
                // count number of cards with a deck id that has no saved deck
                int countCardsWithInvalidDeckId = 0;
                // iterate through the cards and check that the card's deck id is valid
                for(int c = 0; c < listAllCards.size(); c++) {
                    // intValue() makes contains look up an Integer value; it throws if getDeckId()
                    // returns null.
                    if(!listAllDeckIds.contains(listAllCards.get(c).getDeckId().intValue())) {
                        countCardsWithInvalidDeckId++;
                    }
                }
                // Cards whose deck is gone are not loaded per deck: they are the rest of all cards.
                countCardsWithInvalidDeckId += database.countAllCards() - listAllCards.size();

                Analytics.trackEvent(ActivityTestDatabase.this,
                        "Deck IDs total: " + listAllDeckIds.size() + " ,num cards with invalid deck" +
                                " ID: " + countCardsWithInvalidDeckId);
            }
        });
        // button 7: get the max db schema version
        maxSchemaVersionButton.setText("Get MAX int from DB schema version entries");
        // event to handle button clicked
        maxSchemaVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 0 or less is reported as an error.
                int maxSchemaVersion = database.getMaxSchemaVersion();
                Analytics.trackEvent(ActivityTestDatabase.this,
                        maxSchemaVersion > 0 ?
                                ("Max schema entry is: " + maxSchemaVersion) :
                                ("There was an error. Max schema entry is: " + maxSchemaVersion));
            }
        });
        // button 8: get all db schema versions
        allSchemaVersionsButton.setText("Get all DB schema version entries");
        // event to handle button clicked
        allSchemaVersionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. get all schema versions
                ArrayList<Integer> listAllSchemaVersions = database.getSchemaVersions();
                if (listAllSchemaVersions != null) {
                    Analytics.trackEvent(ActivityTestDatabase.this,
                            "Number of found db schema entries: " + listAllSchemaVersions.size());
                    if (!listAllSchemaVersions.isEmpty()) {
                        Analytics.trackEvent(ActivityTestDatabase.this,
                                "First entry has db schema value: " + listAllSchemaVersions.get(0));
                    }
                } else {
                    Analytics.trackEvent(ActivityTestDatabase.this,
                            "There was an error in querying the db schema version");
                }
            }
        });
	}

	// ©method to show hints only a single time
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			// As in the options screen, styling runs on the first focus change only, and the flag
			// is set only after it succeeds.
			if (!stylesApplied) {
				themeApplier = new ThemeApplier(this);
				themeApplier.applyStyles(scrollViewRoot, true);
				stylesApplied = true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			super.onWindowFocusChanged(hasFocus);
		}
	}
	
}
