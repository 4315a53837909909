package app.util;

/**
 * The last two steps of reading the hidden purchase key. They hold no decoding logic: the key is
 * not part of this source, so both hand the text on unchanged and no key results.
 */
public class StringUtils {

	public static String restore(String text) {
		return text;
	}

	public static String unscramble(String text) {
		return text;
	}
}
