package com.lorvavan.flashcards.database;

/**
 * 
 * Represents a single deck that can be found in the database.
 * 
 * Currently this class has a one-to-one relation with the SQLite table DECK_TYPE_ANSWER_AND_MC
 * 
 * 
 */
public class Deck {
	private Integer id;
	private Integer userId;
	private String name;
	private String description;
	private Integer learnedCount;
	/**
	 * Stored as a String rather than a number, and passed to the database as text.
	 */
	private String dateLastLearnedMillis;
	private String reserved;
	
	/**
	 * Creates an empty object
	 */
	public Deck() {
		
	}
	
	/**
	 * Constructor to create a fully populated object. No validation is performed on the values
	 * @param id Deck id in the database AND as part of the Java object
	 * @param userId the user id that this deck belongs to
	 * @param name name of the deck
	 * @param description a description of the deck
	 * @param learnedCount the number of times this deck has been learned
	 * @param dateLastLearnedMillis the date that this deck was last learned, in milliseconds
	 * @param reserved the value of the reserved column
	 */
	public Deck(Integer id, Integer userId, String name, String description, Integer learnedCount, 
			String dateLastLearnedMillis, String reserved) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.description = description;
		this.learnedCount = learnedCount;
		this.dateLastLearnedMillis = dateLastLearnedMillis;
		this.reserved = reserved;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality depends on the id alone. Two decks whose ids are both null count as equal.
		if (o != null  && o instanceof Deck
				&& (this.id == null ? ((Deck)o).id == null : this.id.equals(((Deck)o).id))) {
			/* Two SQLITE deck IDs must never be the same, so just compare the deck Ids */
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Adds 1000 to the id. For example, deck id 5 hashes to 1005, whereas a CardTypeAnswer
		// with id 5 hashes to 2005. A null id hashes to 1000.
		return (id == null ? 0 : id.intValue()) + 1000;
	}

	public String getDateLastLearnedMillis() {
		return dateLastLearnedMillis;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public Integer getLearnedCount() {
		return learnedCount;
	}

	public String getName() {
		return name;
	}

	public String getReserved() {
		return reserved;
	}

	public Integer getUserId() {
		return userId;
	}
}
