package com.lorvavan.flashcards.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import app.util.Logger;

/**
 * 
 * Exposes methods to insert a new record to the SQLite database
 * 
 */
public class RecordInserter {
	
	private DatabaseHelper dbHelper = null; /* The DB helper */

	public RecordInserter(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	/**
	 * Inserts this {@link TableCardTypeMc} as a new record in the Database, and returns the SQLite id of the
	 * inserted record.
	 * @param cardTypeMc the value to insert
	 * @return the SQLITE id of the new record, or -1 if error
	 */
	public long insertCardTypeMc(TableCardTypeMc cardTypeMc) {
		// Opens the database per call and closes it in the finally block, so no connection
		// outlives the method. If opening fails, the error is logged and -1 is returned before any
		// transaction begins.
		SQLiteDatabase db;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		// Stays -1 unless insertOrThrow succeeds, so callers get the same error value whichever
		// step fails.
		long result = -1;
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			// The caller's id is written into _id as it stands, so a duplicate id makes
			// insertOrThrow throw and the method return -1.
			cvb.putInteger("_id", cardTypeMc.getId());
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
			// The reserved column receives the card's image reference, not a separate reserved
			// value.
			cvb.putString("reserved", cardTypeMc.getImageReference());
			// The transaction begins only after all values are built. An exception while building
			// them skips the transaction entirely.
			db.beginTransaction();
			result = db.insertOrThrow("card_type_mc", null, cvb.getValues());
			// If insertOrThrow throws, this line is never reached, so endTransaction in the
			// finally block rolls the insert back.
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			// Returning here still runs the finally block, which ends the unsuccessful transaction
			// and closes the database.
			Logger.logError(sqle);
			// TODO: See if we don't need to rollback
			return -1;
		} finally {
			// db is always assigned by this point, because a failed open has already returned.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return result;
	}
	
	/**
	 * Inserts this {@link CardImage} as a new record in the Database, and returns the SQLite id of the
	 * inserted record.
	 * @param cardImage the value to insert
	 * @return the SQLITE id of the new record, or -1 if error
	 */
	public long insertCardImage(CardImage cardImage) {
		SQLiteDatabase db;
		
		try {
			// Same pattern as insertCardTypeMc: open, build the values, insert inside a
			// transaction, then end the transaction and close in finally.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		long result = -1;
		try {
			/* Build the values to insert, insertOrThrow reports constraint errors as exceptions */
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			cvb.putInteger("_id", cardImage.getId());
			cvb.putString("image_description", cardImage.getDescription());
			cvb.putBlob("image_data", cardImage.getImageData());
			cvb.putString("reserved", cardImage.getReserved());
			db.beginTransaction();
			// Any exception skips setTransactionSuccessful, so the endTransaction in finally
			// discards the insert and -1 is returned.
			result = db.insertOrThrow("card_image", null, cvb.getValues());
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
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
	 * Inserts this {@link CardTypeAnswer} as a new record in the Database, and returns the SQLite id of the
	 * inserted record.
	 * @param cardTypeAnswer the value to insert
	 * @return the SQLITE id of the new record, or -1 if error
	 */
	public long insertCardTypeAnswer(CardTypeAnswer cardTypeAnswer) {
		SQLiteDatabase db;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		long result = -1;
		try {
			/* Build the values to insert, insertOrThrow reports constraint errors as exceptions */
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			cvb.putInteger("_id", cardTypeAnswer.getId());
			cvb.putInteger("deck_id_ref", cardTypeAnswer.getDeckId());
			cvb.putString("question", cardTypeAnswer.getQuestion());
			cvb.putString("answer", cardTypeAnswer.getAnswer());
			cvb.putInteger("image_id", cardTypeAnswer.getImageId());
			cvb.putInteger("position_in_deck", cardTypeAnswer.getPosition());
			cvb.putInteger("answered_correct_count", cardTypeAnswer.getCorrectCount());
			cvb.putInteger("answered_incorrect_count", cardTypeAnswer.getIncorrectCount());
			// The reserved column receives the card's image reference.
			cvb.putString("reserved", cardTypeAnswer.getImageReference());
			db.beginTransaction();
			result = db.insertOrThrow("card_type_answer", null, cvb.getValues());
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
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
	 * Inserts this {@link Deck} as a new record in the Database, and returns the SQLite id of the
	 * inserted record.
	 * @param deck the value to insert
	 * @return the SQLITE id of the new record, or -1 if error
	 */
	public long insertDeck(Deck deck) {
		SQLiteDatabase db;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		long result = -1;
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			cvb.putInteger("_id", deck.getId());
			cvb.putInteger("user_id_ref", deck.getUserId());
			cvb.putString("name", deck.getName());
			cvb.putString("description", deck.getDescription());
			cvb.putInteger("learned_count", deck.getLearnedCount());
			cvb.putString("date_last_learned_millis", deck.getDateLastLearnedMillis());
			cvb.putString("reserved", deck.getReserved());
			
			db.beginTransaction();
			// Decks are stored in the shared deck_type_answer_and_mc table.
			result = db.insertOrThrow("deck_type_answer_and_mc", null, cvb.getValues());
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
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
	 * Inserts this {@link User} as a new record in the Database, and returns the SQLite id of the
	 * inserted record.
	 * @param user the value to insert
	 * @return the SQLITE id of the new record, or -1 if error
	 */
	public long insertUser(User user) {
		SQLiteDatabase db;
		
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return -1;
		}
		
		long result = -1;
		try {
			ContentValuesBuilder cvb = new ContentValuesBuilder();
			cvb.putInteger("_id", user.getId());
			cvb.putString("first_name", user.getFirstName());
			cvb.putString("last_name", user.getLastName());
			cvb.putString("email", user.getEmail());
			cvb.putString("login_name", user.getLoginName());
			cvb.putString("password", user.getPassword());
			cvb.putString("password_sk", user.getPasswordSk());
			cvb.putString("password_hint", user.getPasswordHint());
			cvb.putString("time_zone", user.getTimeZone());
			cvb.putString("reserved", user.getReserved());
			
			db.beginTransaction();
			// Writes the user row, including the password fields, exactly as the User object holds
			// them.
			result = db.insertOrThrow("user", null, cvb.getValues());
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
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
}
