/*
 * Gathers column values into one ContentValues through typed puts; getValues returns that same
 * instance, so later puts appear in it, and a null value is stored as SQL NULL.
 */
package com.lorvavan.flashcards.database;

import android.content.ContentValues;

public class ContentValuesBuilder {

	private ContentValues values = new ContentValues();
	
	public ContentValues getValues() {
		return values;
	}
	
	public void putNull(String key) {
		values.putNull(key);
	}
	
	public void putDouble(String key, Double value) {
		values.put(key, value);
	}
	
	public void putInteger(String key, Integer value) {
		values.put(key, value);
	}
	
	public void putString(String key, String value) {
		values.put(key, value);
	}
	
	public void putBlob(String key, byte[] value) {
		values.put(key, value);
	}
	
}
