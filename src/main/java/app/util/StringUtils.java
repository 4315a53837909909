package app.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {

	/**
	 * The last two steps of reading the hidden purchase key. They hold no decoding logic: the key is
	 * not part of this source, so both hand the text on unchanged and no key results.
	 */
	public static String restore(String text) {
		return text;
	}

	public static String unscramble(String text) {
		return text;
	}

	/**
	 * Returns the similarity of the two strings in percent, based on their
	 * Levenshtein distance relative to the length of the longer string.
	 * A number between 0 and 100 is returned (rounded to at most two decimal
	 * places), where 0 indicates complete absence of similarity and 100
	 * indicates that the two strings are equal.
	 * 
	 * @param 		string1
	 * 				the first string
	 * 
	 * @param 		string2
	 * 				the second string
	 * 
	 * @param 		caseSensitive
	 * 				true if the comparison should be case-sensitive
	 * 
	 * @return 		A number between 0 and 100, where 0 indicates that the two
	 * 				strings are not similar at all and 100 indicates that the
	 * 				strings are equal.
	 */
	public static double similarity(String string1, String string2, boolean caseSensitive) {

		// Both arguments must be non-null, because their lengths are read before any check.
		String longer = string1, shorter = string2;
		if (string1.length() < string2.length()) { // longer should always have greater length
			longer = string2; shorter = string1;
		}
		int longerLength = longer.length();
		// Two empty strings count as 100 percent similar. If only one is empty, the distance
		// equals the longer length and the result is 0.
		if (longerLength == 0) { return 100.0; /* both strings are zero length */ }
		/* If you have both strings of zero length, then return 100
		 * percent similar.
         *
         * If you have one string of zero length, then return 0
         * percent similar.
         */
		double result = ((double)(longerLength - levenshteinDistance(longer, shorter, caseSensitive)) / (double) longerLength) * 100;

		/* Just round to 2 decimal places
		 */
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.setMaximumFractionDigits(2);
		// Example: "kitten" and "sitting" have distance 3 and longer length 7, so (7 - 3) / 7 *
		// 100 = 57.142857..., formatted as 57.14.
		String pattern = df.format(result);

		// The format's symbols are fixed (digits 0-9 and a dot), so the string parses in every locale.
		return Double.parseDouble(pattern);

	}

	/**
	 * Checks whether the given {@link String} is numeric, i.e. if it only consists of
	 * digits 0-9 (then this would be an integer number).
	 * Negative numbers (having a leading "-" sign) are not regarded!
	 *
	 * @param 		str
	 * 				The string to test.
	 *
	 * @return 		{@code true} if the string is an integer, {@code false} otherwise.
	 */
	public static boolean isNumeric(String str){

		if (str == null){
			return false;
		}

		// The pattern needs at least one digit, so an empty string gives false, and a sign such as
		// "-5" also gives false.
		return str.matches("[0-9]+");
	}

	// Levenshtein distance, computed with a single row of costs
	private static int levenshteinDistance(String source, String target, boolean caseSensitive) {
		if (!caseSensitive){
			// Lowering both strings makes characters that differ only in case count as equal.
			source = source.toLowerCase();
			target = target.toLowerCase();
		}
		// Only one row is kept: costs[j] holds the distance between the current source prefix and
		// the first j characters of target.
		int[] costs = new int[target.length() + 1];
		for (int i = 0; i <= source.length(); i++) {
			int lastValue = i;
			for (int j = 0; j <= target.length(); j++) {
				if (i == 0) { costs[j] = j; }
				else {
					if (j > 0) {
						int newValue = costs[j - 1];
						if (source.charAt(i - 1) != target.charAt(j - 1))
							newValue = Math.min(Math.min(newValue, lastValue),
									costs[j]) + 1;
						// The cell to the left is overwritten only after it has been read as the
						// diagonal value for the next column.
						costs[j - 1] = lastValue;
						lastValue = newValue;
					}
				}
			}
			if (i > 0) { costs[target.length()] = lastValue; }
		}
		return costs[target.length()];
	}

	/**
	 * Parses the given {@link String} to an {@link Integer} (if the String is numeric).
	 *
	 * @param 		toBeParsed
	 * 				The {@link String} to be parsed.
	 *
	 * @return 		The parsed {@link Integer}, if the string contains numbers only
	 * 				(note that negative numbers are accepted!), {@code null} otherwise.
	 */
	public static Integer parseInteger(String toBeParsed){
		try {
			// Unlike isNumeric, this accepts a leading sign. Null, empty or out-of-range input is
			// logged and returns null.
			return Integer.parseInt(toBeParsed);
		} catch (Exception e){
			// The string could not be parsed as an integer
			Logger.logDebug("ERROR PARSING INTEGER. CHECK THIS!");
			return null;
		}
	}

}
