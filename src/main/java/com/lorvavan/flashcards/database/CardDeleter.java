/*
 * Deletes flashcard rows through the helper's writable connection, with one SQLite transaction per
 * public call, and returns the number of rows removed or -1 on failure. Each method opens the
 * connection, begins a transaction, deletes, marks success, then ends the transaction and closes
 * the connection in finally, so an exception skips the success mark and undoes its deletes.
 * deleteDeckContents first reads the deck's cards through the helper to learn which card_image
 * rows go with them.
 */
package com.lorvavan.flashcards.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.util.Logger;
import app.util.StringUtils;

import java.util.ArrayList;

public class CardDeleter {

	/**
	 * Supplies the connections and, for deleteDeckContents, the list of cards in a deck.
	 */
	private DatabaseHelper helper = null;
	
	public CardDeleter(DatabaseHelper helper) {
		this.helper  = helper;
	}
	
	/**
	 * Deletes all cards in a deck.
	 * @param deckId
	 * @param deleteImagesAlso
	 * @return  Number of deleted records. Can be negative if an error occurred.
	 */
	public int deleteDeckContents(Integer deckId, boolean deleteImagesAlso) {
		int deletedRecordCount = 0;  // Negative number means that a fatal error occurred.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Logger.logError(ex);
			return -1;
		}
		try {
			int deletedCount = 0;
			ArrayList<String> listAllImageIds = new ArrayList<String>();
			// Image ids are read before the transaction begins, while the card rows that name them
			// still exist.
			if (deleteImagesAlso) {
				ArrayList<CardRecord> cardsInDeck = helper.getCardsForDeck(deckId, false, false);
				for (CardRecord rec : cardsInDeck) {
					// Each positive id a card names is added, by imageId and by a numeric
					// imageReference, so imageId 4 with reference "7" adds "4" and "7"; a
					// reference that parses to null or to 0 or less adds nothing.
					if (rec.getImageId() != null && rec.getImageId() > 0) {
						listAllImageIds.add(rec.getImageId().toString());
					}
					if (rec.getImageReference() != null) {
						Integer tempImageId = StringUtils.parseInteger(rec.getImageReference());
						if (tempImageId != null && tempImageId > 0) listAllImageIds.add(tempImageId.toString());
					}
				}
			}
			// getWritableDatabase returns the helper's cached connection and reopens it if it was
			// closed, so db is checked again before each step uses it.
			if (!db.isOpen()) db = helper.getWritableDatabase();
			db.beginTransaction();
			// Both card tables and the images are deleted in one transaction, so a throw at any
			// step keeps none of them; a null deckId builds deck_id_ref=null, which matches no
			// row.
			deletedCount += db.delete("card_type_answer", "deck_id_ref=" + deckId, null);
			if (!db.isOpen()) db = helper.getWritableDatabase();
			deletedCount += db.delete("card_type_mc", "deck_id_ref=" + deckId, null);
			if (deleteImagesAlso && listAllImageIds.size() > 0) {
				// Ids 4 and 7 join to "4,7", giving _id IN (4,7); repeated ids in the list do no
				// harm.
				String commaDelimitedList = TextUtils.join(",", listAllImageIds.toArray(new String[listAllImageIds.size()]));
				if (!db.isOpen()) db = helper.getWritableDatabase();
				int numImagesDeleted = db.delete("card_image", "_id IN (" + commaDelimitedList + ")", null);
				Logger.logDebug("numImagesDeleted == " + numImagesDeleted);
			}
			
			// Only card rows are counted and image rows are just logged, so three answer cards and
			// two multiple-choice cards return 5.
			deletedRecordCount = deletedCount;
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.logError(ex);
			return -1;
		} finally {
			// Runs after the try block's return too. Any transaction that was not marked
			// successful is rolled back here before the close; when the read before it threw,
			// there is none to end.
			if (db != null) {
				if (db.isOpen() && db.inTransaction()) db.endTransaction();
				db.close();
			}
		}
		return deletedRecordCount;
		
	}
	
	/**
	 * Returns 1 if the image row existed, 0 if no row has that id, since _id is the primary key,
	 * or -1 on failure; the commit happens in finally, after the count is taken.
	 */
	public int deleteImage(Integer imageRowId) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Logger.logError(ex);
			return -1;
		}
		try {
			if (!db.isOpen()) db = helper.getWritableDatabase();
			db.beginTransaction();
			int deletedCount = db.delete("card_image", "_id=" + imageRowId, null);
			db.setTransactionSuccessful();
			return deletedCount;
		} catch (Exception ex) {
			Logger.logError(ex);
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	public int deleteAnswerCard(Integer cardRowId) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Logger.logError(ex);
			return -1;
		}
		try {
			db.beginTransaction();
			int deletedCount = db.delete("card_type_answer", "_id=" + cardRowId, null);
			db.setTransactionSuccessful();
			return deletedCount;
		} catch (Exception ex) {
			Logger.logError(ex);
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	public int deleteMcCard(Integer cardRowId) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Logger.logError(ex);
			return -1;
		}
		try {
			db.beginTransaction();
			int deletedCount = db.delete("card_type_mc", "_id=" + cardRowId, null);
			db.setTransactionSuccessful();
			return deletedCount;
		} catch (Exception ex) {
			Logger.logError(ex);
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * With foreign keys on, a deck that still has cards violates RESTRICT, so the delete throws,
	 * the catch returns -1 and the transaction rolls back.
	 */
	public int deleteDeck(Integer deckRowId) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Logger.logError(ex);
			return -1;
		}
		try {
			if (!db.isOpen())
				db = helper.getWritableDatabase();
			db.beginTransaction();
			int deletedCount = db.delete("deck_type_answer_and_mc", "_id=" + deckRowId, null);
			db.setTransactionSuccessful();
			return deletedCount;
		} catch (Exception ex) {
			Logger.logError(ex);
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
	
}
