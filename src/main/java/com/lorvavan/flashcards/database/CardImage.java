package com.lorvavan.flashcards.database;

/**
 * Represents a single image that is stored in the backing Database.
 * 
 * Currently this class has a one-to-one relation with the SQLite table CARD_IMAGE
 *
 */
public class CardImage {
	/**
	 * All fields may be null. Only the constructor and setId assign them.
	 */
	private Integer id;
	private byte[] data;
	private String description;
	private String reserved;
	
	/**
	 * Creates an empty object
	 */
	public CardImage() {
		
	}
	
	/**
	 * Constructor to create a fully populated object. No validation is performed on the values
	 * @param id the id in the database
	 * @param description a description of this image
	 * @param data the image data
	 * @param reserved the value of the reserved column
	 */
	public CardImage(Integer id, String description, byte[] data, String reserved) {
		this.id = id;
		this.description = description;
		// Keeps the passed array itself, so later changes made by the caller to that array show
		// through getImageData.
		this.data = data;
		this.reserved = reserved;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public byte[] getImageData() {
		return data;
	}

	public String getDescription() {
		return description;
	}

	public String getReserved() {
		return reserved;
	}
}
