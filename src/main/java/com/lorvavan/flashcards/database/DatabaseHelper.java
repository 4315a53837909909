/*
 * Opens the SQLite database at schema version 1 and passes most reads and writes to four operation
 * objects, which it builds in its constructor and which call back into it for connections.
 * onCreate makes six tables and writes the schema-version row that checkIntegrity requires. Both
 * card tables reference their deck with RESTRICT rules, so the composite delete methods remove a
 * deck's cards and images before the deck row. Images sit in their own table and are linked to
 * cards only by a card's imageId or numeric imageReference.
 */
package com.lorvavan.flashcards.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Analytics;
import app.util.Logger;
import app.util.StringUtils;

import com.lorvavan.flashcards.ReleaseConfig;

import java.util.ArrayList;

/*
 * Creates the flashcard schema and delegates inserts, updates, queries and deletes.
 * Foreign keys are enabled on open (PRAGMA foreign_keys=ON).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Each operation object gets this helper and opens connections through it; CardDeleter also
	 * reads cards back through getCardsForDeck, so the query object must exist before any delete
	 * runs, which building all four together here ensures.
	 */
	private RecordInserter insertOps = null;
	private CardDeleter deleteOps = null;
	private RecordUpdater updateOps = null;
	private FlashcardDao queryOps = null;
	
	public DatabaseHelper(Context context) {
		// Version 1 goes to SQLiteOpenHelper, and onUpgrade runs only when the stored version
		// differs from it.
		super(context, "flashcards.db", null, 1);
		Analytics.startSession();
		insertOps = new RecordInserter(this);
		deleteOps = new CardDeleter(this);
		updateOps = new RecordUpdater(this);
		queryOps = new FlashcardDao(this);

	}
	
	/**
	 * @param context
	 * @param databaseName  The "path" of the database filename is not taken into account.<br />
	 * A database file with the name passed in the parameter is always created in databases directory.
	 */
	public DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, 1);
		Analytics.startSession();
		insertOps = new RecordInserter(this);
		deleteOps = new CardDeleter(this);
		updateOps = new RecordUpdater(this);
		queryOps = new FlashcardDao(this);

	}

	@Override
	public void onCreate(SQLiteDatabase storage) {
		// SQLiteOpenHelper calls this once for a new file, inside a transaction it manages; the
		// tables go in the order user, deck, then the two card tables, matching the way their
		// references run.
		Analytics.startSession();
		String stringDdl = "";
		try {
			stringDdl = "CREATE TABLE main.user";
			stringDdl += "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
			stringDdl += ",first_name TEXT,last_name TEXT,email TEXT";
			stringDdl += ",login_name TEXT NOT NULL UNIQUE";
			stringDdl += ",password BLOB";
			stringDdl += ",password_sk BLOB";
			stringDdl += ",password_hint TEXT";
			stringDdl += ",time_zone TEXT";
			stringDdl += ",reserved TEXT";
			stringDdl += ");";
			storage.execSQL(stringDdl);

			stringDdl = "CREATE TABLE main.deck_type_answer_and_mc";
			stringDdl += "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
			stringDdl += ",user_id_ref INTEGER NOT NULL";
			stringDdl += ",name TEXT NOT NULL";
			stringDdl += ",description TEXT";
			stringDdl += ",learned_count INTEGER NOT NULL";
			stringDdl += ",date_last_learned_millis TEXT";
			stringDdl += ",reserved TEXT";
			// A deck must name an existing user, and with foreign keys on, a user that still owns
			// decks cannot be deleted or have its _id changed.
			stringDdl += ",CONSTRAINT \"deck_belongs_to_user\" FOREIGN KEY (\"user_id_ref\") REFERENCES \"user\" (\"_id\")";
			stringDdl += " ON DELETE RESTRICT ON UPDATE RESTRICT";
			stringDdl += ");";
			storage.execSQL(stringDdl);

			stringDdl = "CREATE TABLE main.card_type_answer";
			stringDdl += "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
			stringDdl += ",deck_id_ref INTEGER NOT NULL";
			stringDdl += ",question TEXT NOT NULL";
			stringDdl += ",answer TEXT NOT NULL";
			// image_id has no foreign key, so SQLite does not tie it to card_image rows;
			// checkIntegrity compares counts of images and references instead.
			stringDdl += ",image_id INTEGER";
			stringDdl += ",position_in_deck INTEGER NOT NULL";
			stringDdl += ",answered_correct_count INTEGER NOT NULL";
			stringDdl += ",answered_incorrect_count INTEGER NOT NULL";
			stringDdl += ",reserved TEXT";
			// RESTRICT keeps a deck row from being deleted while any answer card still points at
			// it, which is why deleteDeckWithCheck removes the cards first.
			stringDdl += ",CONSTRAINT \"card_belongs_to_deck\" FOREIGN KEY (\"deck_id_ref\") REFERENCES \"deck_type_answer_and_mc\" (\"_id\")";
			stringDdl += " ON DELETE RESTRICT ON UPDATE RESTRICT";
			stringDdl += ");";
			storage.execSQL(stringDdl);
			
			stringDdl = "CREATE TABLE main.card_type_mc";
			stringDdl += "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
			stringDdl += ",deck_id_ref INTEGER NOT NULL";
			stringDdl += ",mc_text TEXT NOT NULL";
			stringDdl += ",mc_sel1_text TEXT NOT NULL";
			stringDdl += ",mc_sel2_text TEXT NOT NULL";
			stringDdl += ",mc_sel3_text TEXT";
			stringDdl += ",mc_sel4_text TEXT";
			stringDdl += ",mc_sel5_text TEXT";
			stringDdl += ",mc_sel6_text TEXT";
			stringDdl += ",mc_sel7_text TEXT";
			stringDdl += ",mc_sel8_text TEXT";
			stringDdl += ",mc_sel9_text TEXT";
			stringDdl += ",mc_sel10_text TEXT";
			// Selections 1 and 2 are required and 3 to 10 may be null, so a multiple-choice card
			// holds two to ten choices, each with its iscorrect flag.
			stringDdl += ",mc_sel1_iscorrect INTEGER NOT NULL";
			stringDdl += ",mc_sel2_iscorrect INTEGER NOT NULL";
			stringDdl += ",mc_sel3_iscorrect INTEGER";
			stringDdl += ",mc_sel4_iscorrect INTEGER";
			stringDdl += ",mc_sel5_iscorrect INTEGER";
			stringDdl += ",mc_sel6_iscorrect INTEGER";
			stringDdl += ",mc_sel7_iscorrect INTEGER";
			stringDdl += ",mc_sel8_iscorrect INTEGER";
			stringDdl += ",mc_sel9_iscorrect INTEGER";
			stringDdl += ",mc_sel10_iscorrect INTEGER";
			stringDdl += ",image_id INTEGER";
			stringDdl += ",position_in_deck INTEGER NOT NULL";
			stringDdl += ",answered_correct_count INTEGER NOT NULL";
			stringDdl += ",answered_incorrect_count INTEGER NOT NULL";
			stringDdl += ",reserved TEXT";
			// The same rule applies here, so a deck keeps its row until its multiple-choice cards
			// are gone as well.
			stringDdl += ",CONSTRAINT \"card_belongs_to_deck\" FOREIGN KEY (\"deck_id_ref\") REFERENCES \"deck_type_answer_and_mc\" (\"_id\")";
			stringDdl += " ON DELETE RESTRICT ON UPDATE RESTRICT";
			stringDdl += ");";
			storage.execSQL(stringDdl);

			stringDdl = "CREATE TABLE main.card_image";
			stringDdl += "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
			stringDdl += ",image_description TEXT";
			stringDdl += ",image_data BLOB NOT NULL";
			stringDdl += ",reserved TEXT";
			stringDdl += ");";
			storage.execSQL(stringDdl);
			
			stringDdl = "CREATE TABLE main.other";
			stringDdl += "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
			stringDdl += ",db_schema_version INTEGER NOT NULL";
			stringDdl += ",reserved_01 TEXT";
			stringDdl += ",reserved_02 TEXT";
			stringDdl += ",reserved_03 TEXT";
			stringDdl += ");";
			storage.execSQL(stringDdl);

			stringDdl = "CREATE TABLE main.test_insert";
			stringDdl += "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
			stringDdl += ",test_integer INTEGER";
			stringDdl += ",test_text TEXT";
			stringDdl += ",test_real REAL";
			stringDdl += ",test_blob BLOB";
			stringDdl += ");";
			storage.execSQL(stringDdl);

			// Seeds other with the row that checkIntegrity reads through getMaxSchemaVersion,
			// which must report 1; the null _id lets AUTOINCREMENT assign the key.
			OtherRecord otherRec = new OtherRecord(null, 1, null, null, null);
			ContentValuesBuilder cvb = new ContentValuesBuilder(); 
			cvb.putInteger("_id", otherRec.getId());
			cvb.putInteger("db_schema_version", otherRec.getDbSchemaVersion());
			cvb.putString("reserved_01", otherRec.getReserved01());
			cvb.putString("reserved_02", otherRec.getReserved02());
			cvb.putString("reserved_03", otherRec.getReserved03());
			storage.insertOrThrow("other", null, cvb.getValues());
			
		} catch (SQLException e) {
			Logger.logError(e);
			// Rethrowing makes SQLiteOpenHelper roll back its transaction, so no partial schema or
			// version number is kept and the next open runs onCreate again.
			throw e;
		}
	}

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign key enforcement in SQLite is set per connection and is off by default, so it is
        // switched on at every open; only writable connections get it, and without it the RESTRICT
        // rules do nothing.
        if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated here: a new version number would leave the existing tables as they
		// are.
		Analytics.startSession();
	}

	public int queryFirstInt(String sqliteString, String[] params) {
		return queryOps.queryFirstInt(sqliteString, params);
	}
	
	public int resetAnswerCountsForDeck(int deckId) {
		return updateOps.resetAnswerCountsForDeck(deckId);
	}

	public int updateField(String tableName, String fieldName, Integer recordIdRef, Object fieldContent, boolean ignoreIdChange) {
		return updateOps.updateField(tableName, fieldName, recordIdRef, fieldContent, ignoreIdChange);
	}
	
	public int updateDeck(int recordIdCondition, Deck newContent, boolean keepRowId) {
		return updateOps.updateDeck(recordIdCondition, newContent, keepRowId);
	}
	
	public int updateCardTypeMc(int recordIdCondition, TableCardTypeMc newContent, boolean keepRowId) {
		return updateOps.updateCardTypeMc(recordIdCondition, newContent, keepRowId);
	}
	
	public int updateCardTypeAnswer(int recordIdCondition, CardTypeAnswer newContent, boolean keepRowId) {
		return updateOps.updateCardTypeAnswer(recordIdCondition, newContent, keepRowId);
	}

    public long insertCardTypeMc(TableCardTypeMc cfm) {
		return insertOps.insertCardTypeMc(cfm);
	}

	public long insertCardImage(CardImage cimg) {
		return insertOps.insertCardImage(cimg);
	}

	public long insertCardTypeAnswer(CardTypeAnswer cfa) {
		return insertOps.insertCardTypeAnswer(cfa);
	}
	
	public long insertDeck(Deck deck) {
		return insertOps.insertDeck(deck);
	}
	
	public long insertUser(User user) {
		return insertOps.insertUser(user);
	}

	/**
	 * Makes sure the default user exists: the login ReleaseConfig.getFlavorName() that
	 * checkIntegrity looks for, with the id ReleaseConfig.getFlavorId() that decks are written
	 * with. On a new database SampleDataLoader creates it with its sample decks.
	 */
	public void initialize() {
		if (getUserByLoginName(ReleaseConfig.getFlavorName()) == null) {
			SampleDataLoader.insertSamples(this, ReleaseConfig.getFlavorName());
		}
	}

	/** Opens the database, creating the file and its tables on first use. */
	public void open() {
		// The returned connection is not kept; the call matters for the onCreate and onOpen it
		// triggers.
		getWritableDatabase();
	}

	/**
	 * Hides a deck that the importer left without cards. Nothing reads a hidden flag, so hiding
	 * deletes the empty deck; false leaves it as it is.
	 */
	public void setDeckHidden(int deckId, boolean hidden) {
		// The count from deleteDeck is thrown away; if the deck still had cards, RESTRICT makes
		// that delete return -1 and the deck stays.
		if (hidden) deleteOps.deleteDeck(deckId);
	}

	public User getUserByLoginName(String loginName) {
		return queryOps.getUserByLoginName(loginName);
	}

	public Integer getMaxPositionInDeck(int deckPkRef) {
		return queryOps.getMaxPositionInDeck(deckPkRef);
	}

    public Integer countCardsInDeck(int deckId) {
        return queryOps.countCardsInDeck(deckId);
    }

	public Integer countDeckTypeAnswersForUser(int userId) {
		return queryOps.countDeckTypeAnswersForUser(userId);
	}

	public int countAllCards() {
		// The sum of two separate counts, so 3 answer cards and 2 multiple-choice cards give 5.
		return queryOps.countCardTypeAnswers() + queryOps.countCardTypeMc();
	}

	public int countCardTypeAnswers() {
		return queryOps.countCardTypeAnswers();
	}

	public int countCardTypeMc() {
		return queryOps.countCardTypeMc();
	}

	public int getMaxSchemaVersion() {
		return queryOps.getMaxSchemaVersion();
	}

    public ArrayList<Deck> getDeckTypeAnswersForUser(Integer userId) {
        return queryOps.getDeckTypeAnswersForUser(userId);
    }

	public ArrayList<Integer> getSchemaVersions() {
		return queryOps.getSchemaVersions();
	}

	public ArrayList<CardImage> getAllCardImages(boolean loadImageData) {
		return queryOps.getAllCardImages(loadImageData);
	}

	public TableCardTypeMc getCardTypeMcById(Integer cardId) {
		return queryOps.getCardTypeMcById(cardId);
	}

	public CardTypeAnswer getCardTypeAnswerById(Integer cardId) {
		return queryOps.getCardTypeAnswerById(cardId);
	}

	public Deck getDeckById(Integer deckId) {
		return queryOps.getDeckById(deckId);
	}

	public CardImage getCardImageById(Integer imageId) {
		return queryOps.getCardImageById(imageId);
	}

	public User getUserById(Integer userId) {
		return queryOps.getUserById(userId);
	}

	public ArrayList<Integer> getCardImageIds(boolean includeInactiveImages) {
		return queryOps.getCardImageIds(includeInactiveImages);
	}

	/**
	 * Checks database integrity for schema version 1.
	 * @param checkDeckCount  If set, the check fails when user #1 has no decks.
	 * @param checkCardCount  If set, the check fails when there are no cards.
	 * @return  true if all checks passed.
	 */
	public final boolean checkIntegrity(boolean checkDeckCount, boolean checkCardCount) {
		try {
			{ // Default user check.
				// The default user is looked up by the flavor's login name, and without that user
				// the database counts as broken.
				User user = getUserByLoginName(ReleaseConfig.getFlavorName());
				if (user==null) {
					return false;
				}
			}

			// Only schema version 1 is understood, and any other highest version fails before the
			// deck and card tests run.
			int currentSchemaVersion = getMaxSchemaVersion();
			if (currentSchemaVersion != 1) return false;

			// Checks for schema version 1:
			// 1. Deck count and card count (optional)
			// 2. Deck IDs referenced on all flashcards exist
			// 3. Count of images matches count of image id references
			if (checkDeckCount && countDeckTypeAnswersForUser(1) == 0) return false;

			if (checkCardCount && countAllCards() == 0) return false;

			// The deck, card and image checks look only at the decks of user id 1, as the deck
			// count above does.
			ArrayList<Deck> listAllDecks = getDeckTypeAnswersForUser(1);
			ArrayList<Integer> listAllDeckIds = new ArrayList<Integer>();
			for (int i = 0; i < listAllDecks.size(); i++) {
				listAllDeckIds.add(listAllDecks.get(i).getId());
			}
			Logger.logDebug("listAllDeckIds.size() == " + listAllDeckIds.size());
			ArrayList<CardRecord> listAllCards = new ArrayList<CardRecord>();
			for (int i = 0; i < listAllDecks.size(); i++) {
				listAllCards.addAll(getCardsForDeck(listAllDecks.get(i).getId(), false, false));
			}
			Logger.logDebug("listAllCards.size() == " + listAllCards.size());
			int countInvalidFlashcardDeckIdRef = 0;
			// Cards are fetched per deck, and one counts as invalid when its own deckId is not
			// among user 1's deck ids; a single such card fails the check.
			for (int i = 0; i < listAllCards.size(); i++) {
				if (!listAllDeckIds.contains(listAllCards.get(i).getDeckId())) {
					countInvalidFlashcardDeckIdRef++;
				}
			}
			Logger.logDebug("Found " + listAllDeckIds.size() + " decks.");
			Logger.logDebug("Count of flashcards with invalid deck ID: " + countInvalidFlashcardDeckIdRef);
			if (countInvalidFlashcardDeckIdRef > 0) return false;

			// Image ids are fetched with the flag set to true and later counted against the
			// references that cards hold.
			ArrayList<Integer> listAllImageIds = getCardImageIds(true);
			Logger.logDebug("listAllImageIds.size(): " + listAllImageIds.size());
			ArrayList<Deck> decksForUser = getDeckTypeAnswersForUser(1);
			ArrayList<CardRecord> cardList = new ArrayList<CardRecord>();
			for (int i = 0; i < decksForUser.size(); i++) {
				cardList.addAll(getCardsForDeck(decksForUser.get(i).getId(), false, false));
			}
			ArrayList<Integer> listAllImageIdsReferenced = new ArrayList<Integer>();
			// A card adds one reference for each positive id it names, by imageId and by numeric
			// imageReference, so ids 4 and 7 on one card add two, and two cards sharing image 4
			// also add two.
			for (int i = 0; i < cardList.size(); i++) {
				if (cardList.get(i).getImageId() != null && cardList.get(i).getImageId() > 0)
					listAllImageIdsReferenced.add(cardList.get(i).getImageId());
				if (cardList.get(i).getImageReference() != null) {
					Integer tempId = StringUtils.parseInteger(cardList.get(i).getImageReference());
					if (tempId != null && tempId > 0) listAllImageIdsReferenced.add(tempId);
				}
			}
			Logger.logDebug("Found " + listAllImageIds.size() + " image IDs.");
			Logger.logDebug("Number of referenced image IDs: " + listAllImageIdsReferenced.size());
			// Only the totals are compared: 2 image rows and 2 references pass, while an extra
			// image row that no card names gives 3 against 2 and fails.
			return listAllImageIds.size() == listAllImageIdsReferenced.size();

		} catch (Throwable t) {
			// Throwable is caught, so any exception or error raised during the checks yields false
			// instead of propagating.
			Logger.logError(t);
			Logger.logDebug("doBasicCheckForDbSchema1: " + t.getClass().getSimpleName());
			return false;
		}
	}

	public int deleteImage(Integer imageId) {
		return deleteOps.deleteImage(imageId);
	}

	// Deletes a deck; with checkReferences set, its cards and their images are deleted first.
	public int deleteDeckWithCheck(Integer deckId, boolean checkReferences) {
		if (checkReferences == false) {
			return deleteOps.deleteDeck(deckId);
		} else {
			int deleteCount;
			try
			{
				// The result of deleting the contents is not checked; if it failed, its
				// transaction rolled back, the cards remain, and deleteDeck then hits RESTRICT and
				// returns -1.
				deleteOps.deleteDeckContents(deckId, true);
				deleteCount = deleteOps.deleteDeck(deckId);
			} catch (Exception ex) {
				return -1;
			}
			// deleteDeck already gives -1 on failure and 0 when no deck has that id, so both pass
			// through unchanged.
			if (deleteCount < 0) return -1;
			return deleteCount;
		}
	}

	public int deleteMcCardWithImages(Integer cardId, boolean deleteImages) {
		if (deleteImages) {
			// Each image delete commits in its own transaction before the card delete, so images
			// stay deleted even if the card delete then fails, and only the card count is
			// returned. A card with imageId 4 and imageReference "4" calls deleteImage(4) twice,
			// and the second call removes 0 rows.
			TableCardTypeMc tempCard = queryOps.getCardTypeMcById(cardId);
			if (tempCard.getImageId() != null && tempCard.getImageId() > 0) {
				deleteOps.deleteImage(tempCard.getImageId());
			}
			if (tempCard.getImageReference() != null) {
				Integer tempImageId = StringUtils.parseInteger(tempCard.getImageReference());
				if (tempImageId != null && tempImageId > 0) deleteOps.deleteImage(tempImageId);
			}
		}
		return deleteOps.deleteMcCard(cardId);
	}

	public int deleteAnswerCardWithImages(Integer cardId, boolean deleteImages) {
		if (deleteImages) {
			// The same steps as deleteMcCardWithImages, applied to an answer card.
			CardTypeAnswer tempCard = queryOps.getCardTypeAnswerById(cardId);
			if (tempCard.getImageId() != null && tempCard.getImageId() > 0) {
				deleteOps.deleteImage(tempCard.getImageId());
			}
			if (tempCard.getImageReference() != null) {
				Integer tempImageId = StringUtils.parseInteger(tempCard.getImageReference());
				if (tempImageId != null && tempImageId > 0) deleteOps.deleteImage(tempImageId);
			}
		}
		return deleteOps.deleteAnswerCard(cardId);
	}

	public ArrayList<CardRecord> getUnansweredCardsForDeck(Integer deckId, boolean setRandomOrder) {
		return queryOps.getUnansweredCardsForDeck(deckId, setRandomOrder);
	}

	/**
	 * Returns every card of the deck, of both types. The second argument selects nothing: the
	 * callers pass true (the quiz, the transfer and backup-restore copies) and false (the integrity
	 * check, the deleter, the importer) alike when they mean every card. The cards that were never
	 * answered correctly come from {@link #getUnansweredCardsForDeck}.
	 * @param setRandomOrder  if true, the cards are shuffled, otherwise ordered by position in deck
	 */
	public ArrayList<CardRecord> getCardsForDeck(Integer deckId, boolean ignored, boolean setRandomOrder) {
		return queryOps.getCardsForDeck(deckId, false, setRandomOrder);
	}

	/**
	 * Checks if the deck has a card whose question matches the 'question' parameter, ignoring case.
	 * @param question
	 * @param deckId
	 * @return
	 */
	public boolean hasCardWithTextInDeck(String question, int deckId) {
		// Reads every card of the deck and compares the question of answer cards and getMcText of
		// multiple-choice cards, skipping records of any other class; equalsIgnoreCase lets
		// "Paris" match "PARIS", and a null question argument matches nothing.
		ArrayList<CardRecord> cardsInDeck = getCardsForDeck(deckId, false, false);
		for (CardRecord rec : cardsInDeck) {
			if (rec instanceof CardTypeAnswer) {
				CardTypeAnswer tempRec = (CardTypeAnswer) rec;
				String tempQ = tempRec.getQuestion();
				if (tempQ.equalsIgnoreCase(question)) return true;
			} else if (rec instanceof TableCardTypeMc) {
				TableCardTypeMc tempRec = (TableCardTypeMc) rec;
				String tempQ = tempRec.getMcText();
				if (tempQ.equalsIgnoreCase(question)) return true;
			}
		}
		return false; // No matching card found in deck.
	}
	
}
