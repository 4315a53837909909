package com.lorvavan.flashcards.database;

/**
 * Represents a single multiple-choice card: the question text and up to ten choices, each with a
 * correct flag (1 correct, 0 not). Unused choice slots hold null. A TableCardTypeMc maps 1-to-1
 * with the SQLite table CARD_TYPE_MC.
 */
public class TableCardTypeMc extends CardRecord {
	private String mcText;
	private String[] choiceText;
	private Integer[] choiceIsCorrect;

	/**
	 * Creates an object by passing the full record values, in the column order of the table. No
	 * validation is performed on the values.
	 */
	public TableCardTypeMc(Integer id, Integer deckId, String mcText,
			String choice1Text, String choice2Text, String choice3Text, String choice4Text, String choice5Text,
			String choice6Text, String choice7Text, String choice8Text, String choice9Text, String choice10Text,
			Integer choice1IsCorrect, Integer choice2IsCorrect, Integer choice3IsCorrect, Integer choice4IsCorrect, Integer choice5IsCorrect,
			Integer choice6IsCorrect, Integer choice7IsCorrect, Integer choice8IsCorrect, Integer choice9IsCorrect, Integer choice10IsCorrect,
			Integer imageId, Integer position, Integer correctCount, Integer incorrectCount, String imageReference) {
		super();
		this.id = id;
		this.deckId = deckId;
		this.mcText = mcText;
		this.choiceText = new String[] {choice1Text, choice2Text, choice3Text, choice4Text, choice5Text, choice6Text, choice7Text, choice8Text, choice9Text, choice10Text};
		this.choiceIsCorrect = new Integer[] {choice1IsCorrect, choice2IsCorrect, choice3IsCorrect, choice4IsCorrect, choice5IsCorrect, choice6IsCorrect, choice7IsCorrect, choice8IsCorrect, choice9IsCorrect, choice10IsCorrect};
		this.imageId = imageId;
		this.position = position;
		this.correctCount = correctCount;
		this.incorrectCount = incorrectCount;
		this.imageReference = imageReference;
	}

	public String getMcText() {
		return mcText;
	}

	public void setMcText(String mcText) {
		this.mcText = mcText;
	}

	public String getChoice1Text() {
		return choiceText[0];
	}

	public void setChoice1Text(String text) {
		choiceText[0] = text;
	}

	public Integer getChoice1IsCorrect() {
		return choiceIsCorrect[0];
	}

	public void setChoice1IsCorrect(Integer isCorrect) {
		choiceIsCorrect[0] = isCorrect;
	}

	public String getChoice2Text() {
		return choiceText[1];
	}

	public void setChoice2Text(String text) {
		choiceText[1] = text;
	}

	public Integer getChoice2IsCorrect() {
		return choiceIsCorrect[1];
	}

	public void setChoice2IsCorrect(Integer isCorrect) {
		choiceIsCorrect[1] = isCorrect;
	}

	public String getChoice3Text() {
		return choiceText[2];
	}

	public void setChoice3Text(String text) {
		choiceText[2] = text;
	}

	public Integer getChoice3IsCorrect() {
		return choiceIsCorrect[2];
	}

	public void setChoice3IsCorrect(Integer isCorrect) {
		choiceIsCorrect[2] = isCorrect;
	}

	public String getChoice4Text() {
		return choiceText[3];
	}

	public void setChoice4Text(String text) {
		choiceText[3] = text;
	}

	public Integer getChoice4IsCorrect() {
		return choiceIsCorrect[3];
	}

	public void setChoice4IsCorrect(Integer isCorrect) {
		choiceIsCorrect[3] = isCorrect;
	}

	public String getChoice5Text() {
		return choiceText[4];
	}

	public void setChoice5Text(String text) {
		choiceText[4] = text;
	}

	public Integer getChoice5IsCorrect() {
		return choiceIsCorrect[4];
	}

	public void setChoice5IsCorrect(Integer isCorrect) {
		choiceIsCorrect[4] = isCorrect;
	}

	public String getChoice6Text() {
		return choiceText[5];
	}

	public void setChoice6Text(String text) {
		choiceText[5] = text;
	}

	public Integer getChoice6IsCorrect() {
		return choiceIsCorrect[5];
	}

	public void setChoice6IsCorrect(Integer isCorrect) {
		choiceIsCorrect[5] = isCorrect;
	}

	public String getChoice7Text() {
		return choiceText[6];
	}

	public void setChoice7Text(String text) {
		choiceText[6] = text;
	}

	public Integer getChoice7IsCorrect() {
		return choiceIsCorrect[6];
	}

	public void setChoice7IsCorrect(Integer isCorrect) {
		choiceIsCorrect[6] = isCorrect;
	}

	public String getChoice8Text() {
		return choiceText[7];
	}

	public void setChoice8Text(String text) {
		choiceText[7] = text;
	}

	public Integer getChoice8IsCorrect() {
		return choiceIsCorrect[7];
	}

	public void setChoice8IsCorrect(Integer isCorrect) {
		choiceIsCorrect[7] = isCorrect;
	}

	public String getChoice9Text() {
		return choiceText[8];
	}

	public void setChoice9Text(String text) {
		choiceText[8] = text;
	}

	public Integer getChoice9IsCorrect() {
		return choiceIsCorrect[8];
	}

	public void setChoice9IsCorrect(Integer isCorrect) {
		choiceIsCorrect[8] = isCorrect;
	}

	public String getChoice10Text() {
		return choiceText[9];
	}

	public void setChoice10Text(String text) {
		choiceText[9] = text;
	}

	public Integer getChoice10IsCorrect() {
		return choiceIsCorrect[9];
	}

	public void setChoice10IsCorrect(Integer isCorrect) {
		choiceIsCorrect[9] = isCorrect;
	}
}
