/*
 * Holds what both card types share: row id, owning deck, position, correct and incorrect answer
 * counts, and an image link. Every field starts null, and position is the only one without a
 * setter here. An image is named either by the numeric imageId or by imageReference, a string that
 * the deleter and the integrity check parse as an integer id.
 */
package com.lorvavan.flashcards.database;

public abstract class CardRecord {

	protected Integer id = null;
	protected Integer deckId = null;
	protected Integer position = null;
	protected Integer correctCount = null;
	protected Integer incorrectCount = null;
	protected Integer imageId = null;
	protected String imageReference = null;
	
	public Integer getCorrectCount() {
		return correctCount;
	}

	public void setDeckId(Integer deckId) {
		this.deckId = deckId;
	}
	
	public void setImageReference(String imageReference) {
		this.imageReference = imageReference;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public void setCorrectCount(Integer correctCount) {
		this.correctCount = correctCount;
	}

	public void setIncorrectCount(Integer incorrectCount) {
		this.incorrectCount = incorrectCount;
	}

	public Integer getIncorrectCount() {
		return incorrectCount;
	}
	public Integer getDeckId() {
		return deckId;
	}
	public Integer getId() {
		return id;
	}
	public Integer getImageId() {
		return imageId;
	}
	public Integer getPosition() {
		return position;
	}
	public String getImageReference() {
		return imageReference;
	}

}
