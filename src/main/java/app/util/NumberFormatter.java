package app.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatter {

	/**
	 * Round a double value to two decimals (HALF_UP).
	 * 
	 * @param x Value to round to two decimals.
	 * @return Value in numeric format with two decimals. Returns 0 on error.
	 */
	public static double roundTwoDecimals(double x) {
		double value = 0;
		try {
			DecimalFormat twoDForm = new DecimalFormat("#.##");
			twoDForm.setMaximumFractionDigits(2);
			twoDForm.setRoundingMode(RoundingMode.HALF_UP);
			// Commas are turned into dots because a locale like German formats the decimal
			// separator as a comma, which Double.valueOf cannot parse. Example: 2.345 gives
			// "2.35".
			value = Double.valueOf(twoDForm.format(x).replace(',', '.'));
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		return value;
	}

	
	/**
	 * Convert a number of bytes to megabytes with at most two decimals.
	 * 
	 * @param bytes Number of bytes.
	 * @return Value in megabytes. Returns 0 on error.
	 */
	public static double bytesToMegabytes(long bytes) {
		// Binary megabytes: 1,572,864 bytes / 1,048,576 = 1.5.
		double mb = bytes / 1.0d / (1024d * 1024d);
		
		double value = 0;
		try {
			// No rounding mode is set here, so DecimalFormat's default HALF_EVEN applies, unlike
			// roundTwoDecimals.
			DecimalFormat twoDForm = new DecimalFormat("#.##");
			twoDForm.setMaximumFractionDigits(2);
			value = Double.valueOf(twoDForm.format(mb).replace(',', '.'));
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		return value;
	}
	
	
	/**
	 * Format a double value 
	 * 
	 * @param x Value to round/truncate to two decimals.
	 * @return Value in string format with two decimals. 
	 */
	public static String formatTwoDecimals(double x) {
		String value = "";
		try {
			DecimalFormat twoDForm = new DecimalFormat("#.##");
			twoDForm.setMaximumFractionDigits(2);
			twoDForm.setRoundingMode(RoundingMode.HALF_UP);
			// The "#.##" pattern drops trailing zeros: 2.0 gives "2" and 2.5 gives "2.5". An error
			// gives an empty string.
			value = twoDForm.format(x).replace(',', '.');
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		return value;
	}

	
}
