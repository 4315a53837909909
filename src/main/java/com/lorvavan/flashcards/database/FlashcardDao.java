package com.lorvavan.flashcards.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * Exposes the queries that read records from the SQLite database. Like RecordInserter, each query
 * opens the database and closes it in finally. A failed query is logged and returns null, or -1
 * for a number.
 * 
 */
public class FlashcardDao {

	private DatabaseHelper dbHelper = null; /* The DB helper */

	public FlashcardDao(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/** Builds one record from the current row of a cursor. */
	private interface RowReader<T> {
		T read(Cursor cursor);
	}

	private static final RowReader<User> USER = c -> new User(integer(c, 0), c.getString(1), c.getString(2),
			c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));

	private static final RowReader<Deck> DECK = c -> new Deck(integer(c, 0), integer(c, 1), c.getString(2),
			c.getString(3), integer(c, 4), c.getString(5), c.getString(6));

	private static final RowReader<CardImage> IMAGE = c -> new CardImage(integer(c, 0), c.getString(1), c.getBlob(2), c.getString(3));

	// The reserved column of both card tables holds the card's image reference.
	private static final RowReader<CardTypeAnswer> ANSWER_CARD = c -> new CardTypeAnswer(integer(c, 0), integer(c, 1),
			c.getString(2), c.getString(3), integer(c, 4), integer(c, 5), integer(c, 6), integer(c, 7), c.getString(8));

	private static final RowReader<TableCardTypeMc> MC_CARD = c -> new TableCardTypeMc(integer(c, 0), integer(c, 1), c.getString(2),
			c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7),
			c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12),
			integer(c, 13), integer(c, 14), integer(c, 15), integer(c, 16), integer(c, 17),
			integer(c, 18), integer(c, 19), integer(c, 20), integer(c, 21), integer(c, 22),
			integer(c, 23), integer(c, 24), integer(c, 25), integer(c, 26), c.getString(27));

	private static Integer integer(Cursor cursor, int column) {
		return cursor.isNull(column) ? null : Integer.valueOf(cursor.getInt(column));
	}

	private static String[] params(Object... values) {
		String[] params = new String[values.length];
		for (int i = 0; i < values.length; i++) params[i] = String.valueOf(values[i]);
		return params;
	}

	/**
	 * Runs a query and reads every row of its result.
	 * @return the records, or null if error
	 */
	private <T> ArrayList<T> queryList(String sql, String[] params, RowReader<T> reader) {
		SQLiteDatabase db;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException sqle) {
			Logger.logError(sqle);
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, params);
			ArrayList<T> records = new ArrayList<T>();
			while (cursor.moveToNext()) {
				records.add(reader.read(cursor));
			}
			return records;
		} catch (Exception ex) {
			Logger.logError(ex);
			return null;
		} finally {
			if (cursor != null) cursor.close();
			db.close();
		}
	}

	/** @return the first record of the result, or null if there is none or an error */
	private <T> T queryFirst(String sql, String[] params, RowReader<T> reader) {
		ArrayList<T> records = queryList(sql, params, reader);
		return (records == null || records.isEmpty()) ? null : records.get(0);
	}

	/** @return the first column of the first row (0 when the result is empty), or -1 if error */
	public int queryFirstInt(String sqliteString, String[] params) {
		ArrayList<Integer> values = queryList(sqliteString, params, c -> c.getInt(0));
		if (values == null) return -1;
		return values.isEmpty() ? 0 : values.get(0);
	}

	public User getUserByLoginName(String loginName) {
		return queryFirst("SELECT * FROM user WHERE login_name = ?", params(loginName), USER);
	}

	public User getUserById(Integer userId) {
		return queryFirst("SELECT * FROM user WHERE _id = ?", params(userId), USER);
	}

	/** @return the highest position of a card of either type in the deck, 0 for an empty deck */
	public Integer getMaxPositionInDeck(int deckId) {
		return queryFirstInt("SELECT MAX(position_in_deck) FROM (SELECT position_in_deck FROM card_type_answer WHERE deck_id_ref = ?"
				+ " UNION ALL SELECT position_in_deck FROM card_type_mc WHERE deck_id_ref = ?)", params(deckId, deckId));
	}

	/** @return the number of cards of both types in the deck */
	public Integer countCardsInDeck(int deckId) {
		return queryFirstInt("SELECT (SELECT COUNT(*) FROM card_type_answer WHERE deck_id_ref = ?)"
				+ " + (SELECT COUNT(*) FROM card_type_mc WHERE deck_id_ref = ?)", params(deckId, deckId));
	}

	public Integer countDeckTypeAnswersForUser(int userId) {
		return queryFirstInt("SELECT COUNT(*) FROM deck_type_answer_and_mc WHERE user_id_ref = ?", params(userId));
	}

	public int countCardTypeAnswers() {
		return queryFirstInt("SELECT COUNT(*) FROM card_type_answer", null);
	}

	public int countCardTypeMc() {
		return queryFirstInt("SELECT COUNT(*) FROM card_type_mc", null);
	}

	public int getMaxSchemaVersion() {
		return queryFirstInt("SELECT MAX(db_schema_version) FROM other", null);
	}

	public ArrayList<Integer> getSchemaVersions() {
		return queryList("SELECT db_schema_version FROM other ORDER BY _id", null, c -> c.getInt(0));
	}

	public ArrayList<Deck> getDeckTypeAnswersForUser(Integer userId) {
		return queryList("SELECT * FROM deck_type_answer_and_mc WHERE user_id_ref = ? ORDER BY _id", params(userId), DECK);
	}

	/**
	 * @param loadImageData if false, the images are returned without their data
	 */
	public ArrayList<CardImage> getAllCardImages(boolean loadImageData) {
		return queryList("SELECT _id, image_description, " + (loadImageData ? "image_data" : "NULL")
				+ ", reserved FROM card_image ORDER BY _id", null, IMAGE);
	}

	/**
	 * @param includeInactiveImages  card_image has no column that marks an image inactive, so every
	 * image id is returned whatever the value.
	 */
	public ArrayList<Integer> getCardImageIds(boolean includeInactiveImages) {
		return queryList("SELECT _id FROM card_image ORDER BY _id", null, c -> c.getInt(0));
	}

	public TableCardTypeMc getCardTypeMcById(Integer cardId) {
		return queryFirst("SELECT * FROM card_type_mc WHERE _id = ?", params(cardId), MC_CARD);
	}

	public CardTypeAnswer getCardTypeAnswerById(Integer cardId) {
		return queryFirst("SELECT * FROM card_type_answer WHERE _id = ?", params(cardId), ANSWER_CARD);
	}

	public Deck getDeckById(Integer deckId) {
		return queryFirst("SELECT * FROM deck_type_answer_and_mc WHERE _id = ?", params(deckId), DECK);
	}

	public CardImage getCardImageById(Integer imageId) {
		return queryFirst("SELECT * FROM card_image WHERE _id = ?", params(imageId), IMAGE);
	}

	/** @return the cards of the deck that were never answered correctly */
	public ArrayList<CardRecord> getUnansweredCardsForDeck(Integer deckId, boolean setRandomOrder) {
		return getCardsForDeck(deckId, true, setRandomOrder);
	}

	/**
	 * @param onlyUnanswered  if true, only the cards whose correct count is 0
	 * @param setRandomOrder  if true, the cards are shuffled, otherwise ordered by their position
	 * @return the cards of both types in the deck, or null if error
	 */
	public ArrayList<CardRecord> getCardsForDeck(Integer deckId, boolean onlyUnanswered, boolean setRandomOrder) {
		String where = " WHERE deck_id_ref = ?" + (onlyUnanswered ? " AND answered_correct_count = 0" : "");
		ArrayList<CardTypeAnswer> answerCards = queryList("SELECT * FROM card_type_answer" + where, params(deckId), ANSWER_CARD);
		ArrayList<TableCardTypeMc> mcCards = queryList("SELECT * FROM card_type_mc" + where, params(deckId), MC_CARD);
		if (answerCards == null || mcCards == null) return null;
		ArrayList<CardRecord> cards = new ArrayList<CardRecord>(answerCards);
		cards.addAll(mcCards);
		if (setRandomOrder) {
			Collections.shuffle(cards);
		} else {
			// Both card types share one sequence of positions in a deck.
			Collections.sort(cards, (a, b) -> a.getPosition().compareTo(b.getPosition()));
		}
		return cards;
	}
}
