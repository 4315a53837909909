package com.lorvavan.flashcards.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import app.util.Logger;

/**
 * 
 * Exposes methods to update an existing SQLite Database record
 * 
 */
public class RecordUpdater {
	private DatabaseHelper dbHelper = null; /* The DB helper */

	public RecordUpdater(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	/**
	 * Resets the count values of all the {@link CardTypeAnswer} and {@link TableCardTypeMc} cards for the specified deck
	 * @param deckId the SQLite Id of the Deck whose answers will be reset
	 * @return number of affected rows, or -1 if error
	 */
	public int resetAnswerCountsForDeck(int deckId) {
		// Resets both card tables inside one transaction, so a failure in the second update also
		// undoes the first.
		SQLiteDatabase sqldb;
		
		try {
			sqldb = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		// Holds the total row count across both tables. For example, 3 answer cards and 2 multiple
		// choice cards in the deck give 5.
		int result = -1;
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			// Only the two count columns are set, so every other column of the matching cards is
			// left unchanged.
			cvb.putInteger("answered_correct_count", 0);
			cvb.putInteger("answered_incorrect_count", 0);
			
			sqldb.beginTransaction();
			
			// --- Update the answer cards
			result = sqldb.update("card_type_answer", cvb.getValues(), "deck_id_ref=" + deckId, null);
			// If the connection is no longer open after the first update, a writable database is
			// fetched again before the second update.
			if (!sqldb.isOpen()) sqldb = dbHelper.getWritableDatabase();
			
			// --- Update the multiple choice cards too
			result += sqldb.update("card_type_mc", cvb.getValues(), "deck_id_ref=" + deckId, null);
			
			sqldb.setTransactionSuccessful();
		} catch (Exception sqle) {
			Logger.logError(sqle);
			// TODO: See if we don't need to rollback
			return -1;
		} finally {
			if (sqldb != null) {
				sqldb.endTransaction();
				sqldb.close();
			}
		}

		return result;
	}
	
	/**
	 * Updates this existing {@link TableCardTypeMc} record in the Database
	 * @param cardId the SQLite id of the card record to update
	 * @param keepRowId if true, the passed id is written to the _id column, otherwise the card's own id
	 * @param cardTypeMc the value to update
	 * @return the number of rows affected, or -1 if error
	 */
	public int updateCardTypeMc(int cardId, TableCardTypeMc cardTypeMc, boolean keepRowId) {
		SQLiteDatabase sqldb;
		
		try {
			sqldb = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		int result = -1;
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			// With keepRowId set to false, the row's _id is replaced by the card's own id. For
			// example, cardId 7 with card id 9 turns row 7 into row 9. With keepRowId set to
			// true, the id is unchanged.
			cvb.putInteger("_id", keepRowId ? Integer.valueOf(cardId) : cardTypeMc.getId());
			cvb.putInteger("deck_id_ref", cardTypeMc.getDeckId());
			cvb.putString("mc_text", cardTypeMc.getMcText());
			cvb.putString("mc_sel1_text", cardTypeMc.getChoice1Text());
			cvb.putString("mc_sel2_text", cardTypeMc.getChoice2Text());
			cvb.putString("mc_sel3_text", cardTypeMc.getChoice3Text());
			cvb.putString("mc_sel4_text", cardTypeMc.getChoice4Text());
			cvb.putString("mc_sel5_text", cardTypeMc.getChoice5Text());
			cvb.putString("mc_sel6_text", cardTypeMc.getChoice6Text());
			cvb.putString("mc_sel7_text", cardTypeMc.getChoice7Text());
			cvb.putString("mc_sel8_text", cardTypeMc.getChoice8Text());
			cvb.putString("mc_sel9_text", cardTypeMc.getChoice9Text());
			cvb.putString("mc_sel10_text", cardTypeMc.getChoice10Text());
			cvb.putInteger("mc_sel1_iscorrect", cardTypeMc.getChoice1IsCorrect());
			cvb.putInteger("mc_sel2_iscorrect", cardTypeMc.getChoice2IsCorrect());
			cvb.putInteger("mc_sel3_iscorrect", cardTypeMc.getChoice3IsCorrect());
			cvb.putInteger("mc_sel4_iscorrect", cardTypeMc.getChoice4IsCorrect());
			cvb.putInteger("mc_sel5_iscorrect", cardTypeMc.getChoice5IsCorrect());
			cvb.putInteger("mc_sel6_iscorrect", cardTypeMc.getChoice6IsCorrect());
			cvb.putInteger("mc_sel7_iscorrect", cardTypeMc.getChoice7IsCorrect());
			cvb.putInteger("mc_sel8_iscorrect", cardTypeMc.getChoice8IsCorrect());
			cvb.putInteger("mc_sel9_iscorrect", cardTypeMc.getChoice9IsCorrect());
			cvb.putInteger("mc_sel10_iscorrect", cardTypeMc.getChoice10IsCorrect());
			cvb.putInteger("image_id", cardTypeMc.getImageId());
			cvb.putInteger("position_in_deck", cardTypeMc.getPosition());
			cvb.putInteger("answered_correct_count", cardTypeMc.getCorrectCount());
			cvb.putInteger("answered_incorrect_count", cardTypeMc.getIncorrectCount());
			cvb.putString("reserved", cardTypeMc.getImageReference());
			
			sqldb.beginTransaction();
			// Returns 0 when no row has _id equal to cardId; nothing is inserted in that case.
			result = sqldb.update("card_type_mc", cvb.getValues(), "_id=" + cardId, null);
			sqldb.setTransactionSuccessful();
		} catch (Exception sqle) {
			Logger.logError(sqle);
			// TODO: See if we don't need to rollback
			return -1;
		} finally {
			if (sqldb != null) {
				sqldb.endTransaction();
				sqldb.close();
			}
		}

		return result;
	}
	
	/**
	 * Updates this existing {@link CardTypeAnswer} record in the Database
	 * @param cardId the SQLite id of the card record to update
	 * @param keepRowId if true, the passed id is written to the _id column, otherwise the card's own id
	 * @param cardTypeAnswer the value to update
	 * @return the number of rows affected, or -1 if error
	 */
	public int updateCardTypeAnswer(int cardId, CardTypeAnswer cardTypeAnswer, boolean keepRowId) {
		SQLiteDatabase db;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		int result = -1;
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			// Same id rule as updateCardTypeMc: the row is located by cardId and its _id is
			// rewritten unless keepRowId is true.
			cvb.putInteger("_id", keepRowId ? Integer.valueOf(cardId) : cardTypeAnswer.getId());
			cvb.putInteger("deck_id_ref", cardTypeAnswer.getDeckId());
			cvb.putString("question", cardTypeAnswer.getQuestion());
			cvb.putString("answer", cardTypeAnswer.getAnswer());
			cvb.putInteger("image_id", cardTypeAnswer.getImageId());
			cvb.putInteger("position_in_deck", cardTypeAnswer.getPosition());
			cvb.putInteger("answered_correct_count", cardTypeAnswer.getCorrectCount());
			cvb.putInteger("answered_incorrect_count", cardTypeAnswer.getIncorrectCount());
			cvb.putString("reserved", cardTypeAnswer.getImageReference());
			
			db.beginTransaction();
			result = db.update("card_type_answer", cvb.getValues(), "_id=" + cardId, null);
			db.setTransactionSuccessful();
		} catch (Exception sqle) {
			Logger.logError(sqle);
			// TODO: See if we don't need to rollback
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return result;
	}
	
	/**
	 * Updates this existing {@link Deck} record in the Database
	 * @param deckId the SQLite id of the deck record to update
	 * @param keepRowId if true, the passed id is written to the _id column, otherwise the deck's own id
	 * @param deck the value to update
	 * @return the number of rows affected, or -1 if error
	 */
	public int updateDeck(int deckId, Deck deck, boolean keepRowId) {
		SQLiteDatabase db;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		int result = -1;
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			// The row is located by deckId, and its _id becomes deck.getId() unless keepRowId is
			// true.
			cvb.putInteger("_id", keepRowId ? Integer.valueOf(deckId) : deck.getId());
			cvb.putInteger("user_id_ref", deck.getUserId());
			cvb.putString("name", deck.getName());
			cvb.putString("description", deck.getDescription());
			cvb.putInteger("learned_count", deck.getLearnedCount());
			cvb.putString("date_last_learned_millis", deck.getDateLastLearnedMillis());
			cvb.putString("reserved", deck.getReserved());
			
			db.beginTransaction();
			result = db.update("deck_type_answer_and_mc", cvb.getValues(), "_id=" + deckId, null);
			db.setTransactionSuccessful();
		} catch (Exception sqle) {
			Logger.logError(sqle);
			// TODO: See if we don't need to rollback
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return result;
	}
	
	/**
	 * Sets a single field of a specified record
	 * @param tableName the table to update
	 * @param fieldName the field whose value will be set
	 * @param id the record ID, to locate the record to update
	 * @param value the value to set to
	 * @param ignoreIdChange if true, a request to change the _id field is skipped and 0 is returned
	 * @return the number of affected rows, or -1 if error
	 */
	public int updateField(String tableName, String fieldName, final Integer id, final Object value, boolean ignoreIdChange) {
		// Accepts only Integer, Double, String, byte[] or null values. Any other type throws
		// IllegalArgumentException, which the catch block turns into -1.
		SQLiteDatabase db;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		int result = -1; /* Number of affected rows */
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			
			/* Prepare the input value for the UPDATE statement */
			if (fieldName.equals("_id")) {
				// Skipping an _id change still opens and marks a transaction so the finally block
				// can end it and close the database in the usual way.
				if (ignoreIdChange) {
						/* The ID is not to be updated, return without error */
						db.beginTransaction();
						db.setTransactionSuccessful();
						return 0;
				} else if (value instanceof Integer) {
					cvb.putInteger(fieldName, (Integer) value);
				} else {
					throw new IllegalArgumentException("Illegal argument has been passed for ID field, type:" + value.getClass().getSimpleName());
				}
			} else {
				if (value instanceof Integer) {
					cvb.putInteger(fieldName, (Integer) value);
				} else if (value instanceof Double) {
					cvb.putDouble(fieldName, (Double) value);
				} else if (value instanceof String) {
					cvb.putString(fieldName, (String) value);
				}  else if (value instanceof byte[]) {
					cvb.putBlob(fieldName, (byte[]) value);
				} else if (value == null) {
					cvb.putNull(fieldName);
				} else {
					throw new IllegalArgumentException("Illegal argument has been passed, type:" + value.getClass().getSimpleName());
				}
			}
			
			db.beginTransaction();
			// The row is selected by the id alone, so tableName must name a table that has an _id
			// column.
			result = db.update(tableName, cvb.getValues(), "_id=" + id, null);
			db.setTransactionSuccessful();
			// A count above 1 is logged but still returned to the caller.
			if (result > 1) {
				/* Result should always be either 0 or 1 */
				Logger.logError(new Exception("Updated >1 rows, but was expecting to update only 1 row. Check Database"));
			}
		} catch (Exception sqle) {
			Logger.logError(sqle);
			return -1;
		} finally {
			if (db != null) {
				if (db.inTransaction()) db.endTransaction();
				db.close();
			}
		}

		return result;
	}
}
