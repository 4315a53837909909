package com.lorvavan.flashcards.database;

/**
 * 
 * Represents a single question and the appropriate answer. A CardTypeAnswer maps 1-to-1 with the SQLite record.
 * 
 */
public class CardTypeAnswer extends CardRecord {
	private String question;
	private String answer;
	
	/**
	 * Creates an empty object
	 */
	public CardTypeAnswer() {
		
	}
	
	/**
	 * Creates an object by passing the full record values. No validation is performed on the values
	 * @param id the id in the database
	 * @param deckId the id of the deck that this card belongs to
	 * @param question the question value
	 * @param answer the answer value
	 * @param imageId the id of the image associated with this card
	 * @param position the index position of this card in the deck
	 * @param correctCount number of times this card has been answered correctly
	 * @param incorrectCount number of times this card has been answered incorrectly
	 * @param imageReference the value of the reserved column
	 */
	public CardTypeAnswer(Integer id, Integer deckId, String question, String answer, Integer imageId, 
			Integer position, Integer correctCount, Integer incorrectCount, String imageReference) {
		// The id, deckId, imageId, position, counts and imageReference fields are inherited from
		// CardRecord.
		super();
		this.id = id;
		this.deckId = deckId;
		this.question = question;
		this.answer = answer;
		this.imageId = imageId;
		this.position = position;
		this.correctCount = correctCount;
		this.incorrectCount = incorrectCount;
		this.imageReference = imageReference;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality depends on the id alone, so two cards with the same id are equal whatever their
		// text, and two cards with null ids are also equal.
		if (o != null  && o instanceof CardTypeAnswer
				&& (this.id == null ? ((CardTypeAnswer)o).id == null : this.id.equals(((CardTypeAnswer)o).id))) {
			/* Two SQLITE card IDs must never be the same, so just compare the card Ids */
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Adds 2000 to the id. For example, a card with id 5 hashes to 2005; a null id hashes to
		// 2000.
		return (id == null ? 0 : id.intValue()) + 2000;
	}
	
	/**
	 * Assigns the passed value to the answer of this {@link CardTypeAnswer}
	 * @param answer the answer value
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	/**
	 * Assigns the passed value to the question of this {@link CardTypeAnswer}
	 * @param question the question value
	 */
	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getQuestion() {
		return question;
	}
}
