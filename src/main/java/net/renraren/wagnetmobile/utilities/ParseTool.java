/*
 * Static helpers that each read one typed value from a JSONObject without letting a JSONException
 * escape. A null dictionary, a null key, an absent key, a JSON null or a failed conversion yields
 * a fallback instead. The object and array readers fall back to null. The number and boolean
 * readers fall back to a caller default, which is 0, 0.0, -1.0 or false when omitted. parseString
 * returns null for a null dictionary or key, but the default ("" unless given) for an absent or
 * null value.
 */
package net.renraren.wagnetmobile.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseTool
{
	public static JSONObject parseJSONObject(JSONObject dictionary, String key) {
		JSONObject result = null;
		
		// isNull is true both for an absent key and for an explicit JSON null, so both cases
		// return null here.
		if (dictionary == null || key == null || dictionary.isNull(key)) {
			return result;
		}
		
		try {
			result = dictionary.getJSONObject(key);
		}
		catch (JSONException error) {
			result = null;
		}
		
		return result;
	}

    public static JSONArray parseJSONArray(JSONObject dictionary, String key) {
        JSONArray result = null;

        if (dictionary == null || key == null || dictionary.isNull(key)) {
            return result;
        }

        try {
            result = dictionary.getJSONArray(key);
        } catch (JSONException error) {
            result = null;
        }

        return result;
    }
	
	public static String parseString(JSONObject dictionary, String key) {
		return parseString(dictionary, key, "");
	}
	
	public static String parseString(JSONObject dictionary, String key, String defaultValue) {
		String result = null;
		
		// This early return gives null, not defaultValue, because result is only set to the
		// default on the next step.
		if (dictionary == null || key == null) {
			return result;
		}

        result = defaultValue;
		
		if (!dictionary.isNull(key)) {
			try {
				result = dictionary.getString(key);
			} catch (JSONException error) {
				result = defaultValue;
			}
		}
		
		return result;
	}
	
	public static int parseInt(JSONObject dictionary, String key) {
		return parseInt(dictionary, key, 0);
	}
	
	public static int parseInt(JSONObject dictionary, String key, int defaultValue) {
		int result = defaultValue;
		
		if (dictionary == null || key == null || dictionary.isNull(key)) {
			return result;
		}
		
		try {
			result = dictionary.getInt(key);
		}
		catch (JSONException error) {
			result = defaultValue;
		}
		
		return result;
	}
	
	public static double parseDouble(JSONObject dictionary, String key) {
		return parseDouble(dictionary, key, 0.0);
	}
	
	/**
	 * With -1.0 as the fallback, a missing or unreadable value can be told apart from a stored 0,
	 * which still reads as 0.0.
	 */
	public static double parseDoubleWithDefaultNegative(JSONObject dictionary, String key) {
		return parseDouble(dictionary, key, -1.0);
	}
	
	public static double parseDouble(JSONObject dictionary, String key, double defaultValue) {
		double result = defaultValue;
		
		if (dictionary == null || key == null || dictionary.isNull(key)) {
			return result;
		}
		
		try {
			result = dictionary.getDouble(key);
		}
		catch (JSONException error) {
			result = defaultValue;
		}
		
		return result;
	}
	
	public static boolean parseBoolean(JSONObject dictionary, String key) {
		return parseBoolean(dictionary, key, false);
	}
	
	public static boolean parseBoolean(JSONObject dictionary, String key, boolean defaultValue) {
		boolean result = defaultValue;
		
		if (dictionary == null || key == null || dictionary.isNull(key)) {
			return result;
		}
		
		try {
			// Example: "True" or "TRUE" gives true, and "false" gives false. Any other value falls
			// through to getInt, where 1 gives true and any other int gives false. If getString or
			// getInt throws, the result is defaultValue.
			result = (dictionary.getString(key).toLowerCase().equals("true")) ? true : ((dictionary.getString(key).toLowerCase().equals("false")) ? false : ((dictionary.getInt(key) == 1) ? true : false));
		}
		catch (JSONException error) {
			result = defaultValue;
		}
		
		return result;
	}
}
