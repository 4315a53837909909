package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonHelper {
	
	/**
	 * Converts from JSON text to an object.
	 * 
	 * @param jsonString
	 *            JSON string.
	 * @return Converted object or null if there was an error.
	 */
	public static <T> T fromJson(String jsonString, Class<T> clas) {
		// Every parse failure, syntax error or otherwise, becomes null, so null cannot tell bad
		// input from a null result.
		try {
			return new Gson().fromJson(jsonString, clas);
		} catch (JsonSyntaxException e) {
			Logger.logError(e);
			return null;
		} catch (Exception ex) {
            Logger.logError(ex);
		    return null;
        }
	}

	public static String toJson(Object objectResult) {
		return new Gson().toJson(objectResult);
	}

}
