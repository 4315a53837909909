package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimes {

	/**
	 * Returns a pseudo-random number between min and max, inclusive. The
	 * difference between min and max can be at most Integer.MAX_VALUE - 1.
	 * 
	 * @param min
	 *            Minimum value
	 * @param max
	 *            Maximum value. Must be greater than min.
	 * @return Integer between min and max, inclusive.
	 * @throws IllegalArgumentException
	 *             if {@code maxValue <= minValue}.
	 */
	public static int randomInt(int min, int max) {

	    // nextInt is normally exclusive of the top value, so add 1 to make it inclusive
	    if(max <= min)  {
	        // Equal bounds are rejected too, so a one-value range cannot be asked for.
	        throw new IllegalArgumentException("Parameter max must be greater that Parameter min");
	    }
	    // Example: min 3, max 5 gives 3 values, nextInt(3) returns 0..2, plus 3 gives 3..5. A
	    // range wider than Integer.MAX_VALUE overflows here.
	    int numbers = max - min + 1;
	    // A new Random is seeded on every call.
	    Random rand = new Random();
	    return rand.nextInt(numbers) + min;
	}
	


    /**
     * The language code (e.g. 'en' or 'de') of the user and device.
     * @return Returns the language code in a 2-letter ISO-639-1 format. Returns 'en' on any error.
     */
    public static String getLanguageCode() {
        try {
            Locale locale = Locale.getDefault();
            // Only German and Polish are recognised; every other language, English included, maps
            // to "en".
            if(locale.getLanguage().equalsIgnoreCase(new Locale("de").getLanguage())) {
                return "de";
            } else if (locale.getLanguage().equalsIgnoreCase(new Locale("pl").getLanguage())) {
                return "pl";
            } else if(locale.getLanguage().equalsIgnoreCase(new Locale("en").getLanguage())) {
                return "en";
            } else {
                return "en";
            }
        } catch (Exception ex) {
            Logger.logError(ex);
            return "en";  // Safe default
        }
    }


	/**
	 * Formats date AND time of a long date object as "MEDIUM date format, HH:mm:ss"
	 * using the current device language settings.<br />
	 * Never returns empty string. Returns '?' on error.
	 * 
	 * @param time
	 * @return Returns the date in local language. Returns '?' on error.
	 */
	public static String formatDateTime(long time) {
	    String dateTime = "";

        try {
            // The time part is always 24-hour "HH:mm:ss" whatever the locale; the date part
            // follows the locale.
            String dateFormatted = formatDate(time);

            Date date = new Date(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String timeFormatted = simpleDateFormat.format(date);

            dateTime = dateFormatted + ", " + timeFormatted;

        } catch (Exception e) {
            // Any formatting failure is reported as "?" instead of an empty string.
            dateTime = "?";
        }

	    return dateTime;
	}


    /**
     * Get the raw offset of the device timezone in hours and minutes.
     *
     * @return The offset of the device timezone, formatted as "GMT+x", "GMT-x" or "GMT+x:mm".
     */
    public static String getTimeZoneOffset() {
        Calendar mCalendar = new GregorianCalendar();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        // The raw offset ignores daylight saving time.
        int mGMTOffset = mTimeZone.getRawOffset(); // in milliseconds
        // An offset of -5 h prints "GMT-5", +5:30 prints "GMT+5:30".
        long minutes = TimeUnit.MINUTES.convert(Math.abs(mGMTOffset), TimeUnit.MILLISECONDS);
        return (mGMTOffset < 0 ? "GMT-" : "GMT+") + minutes / 60 + (minutes % 60 == 0 ? "" : String.format(Locale.ROOT, ":%02d", minutes % 60));
    }

	/**
	 * Formats date of a long date object as "MEDIUM format" using the current
	 * devices language settings.
	 * 
	 * @param time
	 * @return Returns the date in local language.
	 */
	public static String formatDate(long time) {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		return dateFormat.format(new Date(time));
	}


    /**
     * Formats date of a long date object as "LONG format" using the current
     * devices language settings.
     *
     * @param time
     * @return Returns the date in local language.
     */
    public static String formatLongDate(long time) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        return dateFormat.format(new Date(time));
    }


    /**
     * Formats date of a long date object as "SHORT format" using the current
     * devices language settings.
     *
     * @param time
     * @return Returns the date in local language.
     */
    public static String formatShortDate(long time) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(new Date(time));
    }


}
