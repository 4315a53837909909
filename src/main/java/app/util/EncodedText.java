package app.util;

public class EncodedText {

	public static String decode(String value, String key) {
	    // Input is '|'-separated decimal integers; a non-numeric part throws
	    // NumberFormatException.
	    return xorDecode(splitToInts(value), key);
	}

	/**
	 * The real business logic decoding the data (XOR encoding).
	 * 
	 * @param values
	 * @param key
	 * @return Decoded string
	 */
	private static String xorDecode(int[] values, String key) {
	    StringBuilder stringBuilder = new StringBuilder();

	    for (int i = 0; i < values.length; i++) {
	        // Each value is shifted down by the key length, then XORed with a key char. The key
	        // cycles over all but its last char, so the key needs at least 2 chars; with 1 char
	        // the modulo is by zero.
	        char next = (char) ((values[i] - key.length()) ^ key.charAt(i % (key.length() - 1)));
	        stringBuilder.append(next);
	    }

	    String decodedResult = stringBuilder.toString();
	    return decodedResult;
	}

	private static int[] splitToInts(String value) {
	    // A blank value holds no integers, so it decodes to a blank text.
	    String[] stringIntegers = value.isEmpty() ? new String[0] : value.split("\\|");
	    int[] res = new int[stringIntegers.length];

	    for (int i = 0; i < stringIntegers.length; i++) {
	        res[i] = Integer.valueOf(stringIntegers[i]);
	    }
	    return res;
	}

}
