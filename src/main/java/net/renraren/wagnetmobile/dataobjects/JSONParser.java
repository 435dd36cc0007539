/*
 * Performs blocking HTTP requests with HttpURLConnection and turns the response bodies into
 * org.json objects. Each public getJSON... wrapper calls a matching download... method. That
 * method opens the connection, sets two-minute timeouts and headers, and reads the body through
 * readUrl. On an IOException most download methods read the error stream instead, so a server's
 * error body can still reach the parser. When a wrapper ends up with no object it returns null and
 * sends a local broadcast so listeners can react. getJSONFromUrl fills the static thisApp and
 * loginUserName fields that the GET, POST, DELETE and PUT downloads and logAppCenterInsights read,
 * so until it has run once the header carries "Demo" and thisApp is null.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.valley365.utilities.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	/**
	 * Sent inside the AppInsightsUserId header by downloadUrl, downloadPostUrl, downloadDeleteUrl
	 * and downloadPutUrl; it stays "Demo" until getJSONFromUrl replaces it with the encoded user
	 * name.
	 */
	public static String loginUserName = "Demo";
	/**
	 * Assigned by getJSONFromUrl and handed to AppCenterUtility by logAppCenterInsights; it stays
	 * null until the first getJSONFromUrl call.
	 */
	public static RenraRenApplication thisApp;
	/**
	 * GETs url and parses the body as a JSON object; any network or parse failure yields null plus
	 * a kDataErrorBroadcast carrying an errorMessage extra.
	 */
	public static JSONObject getJSONFromUrl(String url, Context context) {
		JSONObject jObj = null;
		String errorMessage = "";
		long startTime = System.currentTimeMillis();
		// The cast requires the application context to be a RenraRenApplication, otherwise a
		// ClassCastException escapes this method.
		thisApp = (RenraRenApplication) context.getApplicationContext();
		String unencodedUserName = thisApp.name();
		String utf8UserName = Utils.getEncodedUserName(unencodedUserName);
		// Refreshed on every call, so the header built later by downloadUrl carries the current
		// user's encoded name.
		loginUserName = utf8UserName;
		// Making HTTP request
		try {
			String json = downloadUrl(url);
			jObj = new JSONObject(json);
			long endTime = System.currentTimeMillis();
			System.out.println("The time for " + url + " was " + (endTime - startTime));
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.timeout_error_title);
			jObj = null;
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		}

		// jObj is non-null only when both the download and the parse succeeded, so every failure
		// path above reaches this broadcast.
		if (jObj == null) {
			// Sending broadcast when errors are received with error message
			Intent intent = new Intent(context.getString(R.string.kDataErrorBroadcast));
			intent.putExtra("errorMessage", errorMessage);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
		return jObj;
	}

	// Retrieve JSONArray from URL
	public static JSONArray getJSONArrayFromUrl(String url, Context context) {
		JSONArray jObj = null;
		long startTime = System.currentTimeMillis();
		// Making HTTP request
		try {
			Log.d("URL",url);
			String json = downloadUrl(url);
			jObj = new JSONArray(json);
			long endTime = System.currentTimeMillis();
			System.out.println("The time for " + url + " was " + (endTime-startTime));

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			jObj = null;
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			jObj = null;
		}

		if (jObj == null) {
			// Sending broadcast when errors are received
			Intent intent = new Intent(context.getString(R.string.kCountrySelectionFailBroadcast));			
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		return jObj;

	}



	// Download URL and retrieve JSON String from URL
	public static String downloadUrl(String url) throws IOException {
        // Returns the response body as text. When getInputStream throws, the error stream's body
        // is returned instead, or an empty string when there is none, so the caller's JSON parse
        // decides the outcome.
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        String result = "";
	    try {
	        // Only spaces are escaped; every other character goes into the URL unchanged.
	        URL aUrl=new URL(url.replace(" ", "%20")); // as Android's client sends a space in a query
	        urlConnection = (HttpURLConnection) aUrl.openConnection();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long currentMsecs = cal.getTimeInMillis();
			// Stripping CR and LF keeps the user name from breaking the header line; the value is
			// the name, "-Android-", then the current epoch milliseconds (a UTC Calendar gives the
			// same epoch value as any zone).
			urlConnection.setRequestProperty("AppInsightsUserId",loginUserName.replaceAll("[\\n\\r]", "") + "-Android-" + currentMsecs);
			// A fresh random UUID gives each GET its own trace id header.
			urlConnection.setRequestProperty("x-emb-trace-id", UUID.randomUUID().toString());
			// Both limits are 120000 ms, i.e. two minutes; exceeding either raises
			// SocketTimeoutException.
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
			// Integer division keeps only the hundreds digit, so 204 / 100 == 2 skips logging
			// while 302 / 100 == 3 reports the request to App Center.
			int resCode = urlConnection.getResponseCode();
			if(resCode/ 100 != 2)
				logAppCenterInsights(urlConnection);
            result = readUrl(inputStream);

	    } catch (IOException e) {
            // Reached when connecting or reading fails, including the IOException that
            // getInputStream throws for status codes of 400 and above; the error body is then read
            // and the failure is reported to App Center.
            Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + url);
            Log.d("JSONParser","IOException (HttpURLConnection): code = " + urlConnection.getResponseCode());
            inputStream = urlConnection.getErrorStream();
			logAppCenterInsights(urlConnection);
            result = readUrl(inputStream);
        } finally {
	        // Runs whether the body came from the input stream or the error stream.
	        if (inputStream != null) {
                inputStream.close();
            }
        }
	    return result;
	}

	/**
	 * Reports a failed request to App Center as "ServiceError - <status>" with the URL, platform,
	 * timestamp and status code; every exception inside is swallowed, so reporting can never
	 * change the request's result.
	 */
	public static void logAppCenterInsights(HttpURLConnection httpConnection) {
		try{
			int statusCode = httpConnection.getResponseCode();
			HashMap<String, String> selectedParams = new HashMap<>();
			String url = httpConnection.getURL().toString();
			// Removes everything from the first "&token" onward from the reported URL, e.g.
			// "a?x=1&token=abc&y=2" is sent as "a?x=1"; without "&token", indexOf gives -1,
			// substring throws, and nothing is reported.
			String tokenText = url.substring(url.indexOf("&token"));
			selectedParams.put("Url", url.replace(tokenText, ""));
			selectedParams.put("Platform", "Android-V");
			selectedParams.put("TimeStamp", String.format("%d", System.currentTimeMillis()));
			selectedParams.put("StatusCode", String.format("%d", statusCode));
			AppCenterUtility.logEventWithInfo(thisApp, "ServiceError - " + String.format("%d", statusCode), selectedParams);
		}catch(Exception e){

		}

	}

	/**
	 * Reads the whole stream as UTF-8 line by line and appends "\n" after each line, so "a\r\nb"
	 * becomes "a\nb\n"; a null stream yields an empty string.
	 */
	public static String readUrl(InputStream inputStream) throws IOException {
	    String inputLine;
	    StringBuilder content = new StringBuilder();
        String result = "";
	    if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8);

            while ((inputLine = bufferedReader.readLine()) != null) {
                content.append(inputLine + "\n");
            }

            // Closing the reader also closes the underlying stream, which callers close again in
            // their finally blocks.
            inputStreamReader.close();

            result = content.toString();
        }
	    return result;
	}

	// Retrieve JSONObject from URL
	public static JSONObject getJSONFromDeleteUrl(String url, Context context) {
		// DELETE counterpart of getJSONFromUrl with the same failure broadcast; it does not
		// refresh loginUserName, so the header uses whatever value is already stored.
		JSONObject jObj = null;
		String errorMessage = "";
		// Making HTTP request
		long startTime = System.currentTimeMillis();
		try {
			String json = downloadDeleteUrl(url);
			Log.d("getJSONFromPostUrl", json);
			jObj = new JSONObject(json);
			long endTime = System.currentTimeMillis();
			System.out.println("The time for " + url + " was " + (endTime-startTime));
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.timeout_error_title);
			jObj = null;
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		}

		if (jObj == null) {
			// Sending broadcast when errors are received
			Intent intent = new Intent(context.getString(R.string.kDataErrorBroadcast));
			intent.putExtra("errorMessage", errorMessage);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		return jObj;

	}
	// Retrieve JSONObject from URL
	public static JSONObject getJSONFromPostUrl(String url, Context context) {
		// POSTs without a request body; a timeout maps to the localized title, while other network
		// or parse errors pass their own message into the broadcast.
		JSONObject jObj = null;
		String errorMessage = "";
		// Making HTTP request
		long startTime = System.currentTimeMillis();
		try {
			String json = downloadPostUrl(url);
			Log.d("getJSONFromPostUrl", json);
			jObj = new JSONObject(json);
			long endTime = System.currentTimeMillis();
			System.out.println("The time for " + url + " was " + (endTime-startTime));
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.timeout_error_title);
			jObj = null;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            jObj = null;
        }

		if (jObj == null) {
			// Sending broadcast when errors are received
			Intent intent = new Intent(context.getString(R.string.kDataErrorBroadcast));
			intent.putExtra("errorMessage", errorMessage);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		return jObj;

	}

	// Download URL and retrieve JSON String from URL
	public static String downloadPostUrl(String url) throws IOException {
		// Same flow as downloadUrl but with POST and nothing written to the body, and without
		// space escaping, trace id or App Center reporting.
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		String result = "";
		try {
			URL aUrl=new URL(url);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long currentMsecs = cal.getTimeInMillis();
			urlConnection.setRequestProperty("AppInsightsUserId",loginUserName + "-Android-" + currentMsecs);
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);

			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.connect();

			inputStream = urlConnection.getInputStream();

			result = readUrl(inputStream);

		} catch (IOException e) {
			Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + url);
			Log.d("JSONParser","IOException (HttpURLConnection): code = " + urlConnection.getResponseCode());
			inputStream = urlConnection.getErrorStream();
			result = readUrl(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;
	}
	// Download URL and retrieve JSON String from URL
	public static String downloadDeleteUrl(String url) throws IOException {
		// DELETE variant of downloadPostUrl; the URL is used exactly as given.
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		String result = "";
		try {
			URL aUrl=new URL(url);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long currentMsecs = cal.getTimeInMillis();
			urlConnection.setRequestProperty("AppInsightsUserId",loginUserName + "-Android-" + currentMsecs);
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);

			urlConnection.setRequestMethod("DELETE");
			urlConnection.setDoInput(true);
			urlConnection.connect();

			inputStream = urlConnection.getInputStream();

			result = readUrl(inputStream);

		} catch (IOException e) {
			Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + url);
			Log.d("JSONParser","IOException (HttpURLConnection): code = " + urlConnection.getResponseCode());
			inputStream = urlConnection.getErrorStream();
			result = readUrl(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;
	}
	// Send PUT request and retrieve JSONObject from URL
	public static JSONObject getJSONFromPutUrl(String userName, String userSession, String url, String JSONString, Context context) {
		// Sends JSONString with PUT along with username and token headers, then parses the reply
		// as a JSON object.
		JSONObject jObj = null;
		String errorMessage = "";
		// Making HTTP request
		long startTime = System.currentTimeMillis();
		try {
			String json = downloadPutUrl(userName, userSession, url, JSONString);
			jObj = new JSONObject(json);
			long endTime = System.currentTimeMillis();
			System.out.println("The time for " + url + " was " + (endTime-startTime));
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.timeout_error_title);
			jObj = null;
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			System.out.println("Exception Caught at getJSONFromPutUrl" + errorMessage);
			jObj = null;
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		}
         // The only wrapper that checks for a null context; with no context it returns null
         // silently instead of broadcasting.
         if (context!=null) {
        	 if (jObj == null ) {
        		 // Sending broadcast when errors are received
        		 Intent intent = new Intent(context.getString(R.string.kDataErrorBroadcast));
        		 intent.putExtra("errorMessage", errorMessage);
        		 LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        	 }
         }
         return jObj;
	}

	// Download URL and retrieve JSON String from URL
	public static String downloadPutUrl(String userName, String userSession, String url, String JSONString) throws IOException {
		// Adds username and token headers from the arguments alongside AppInsightsUserId before
		// writing the body.
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		String result = "";
		try {
			URL aUrl=new URL(url);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long currentMsecs = cal.getTimeInMillis();
			urlConnection.setRequestProperty("AppInsightsUserId",loginUserName + "-Android-" + currentMsecs);
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);
			urlConnection.setRequestMethod("PUT");
			urlConnection.setRequestProperty("username", userName);
			urlConnection.setRequestProperty("token", userSession);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.getOutputStream();
			// try-with-resources closes the stream once the UTF-8 body is written, so the request
			// is complete before the response is read.
			try(OutputStream outputStream = urlConnection.getOutputStream()) {
				byte[] input = JSONString.getBytes("utf-8");
				outputStream.write(input, 0, input.length);
			}
			// Opening the output stream already connected the request, so this call has no further
			// effect.
			urlConnection.connect();

			inputStream = urlConnection.getInputStream();

			result = readUrl(inputStream);

		} catch (IOException e) {
			Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + url);
			Log.d("JSONParser","IOException (HttpURLConnection): code = " + urlConnection.getResponseCode());
			inputStream = urlConnection.getErrorStream();
			result = readUrl(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;
	}

	/**
	 * Reads an asset file whole into a UTF-8 string, sizing the buffer from available(); an asset
	 * that cannot be opened or read gives null.
	 */
	public static String loadJSONFromAsset(String fileName, Context context) {
	    String json = null;
	    try {

	        InputStream is = context.getAssets().open(fileName);

	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");

	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}

	/**
	 * Parses JSON text already in memory into a JSONArray; malformed input returns null without
	 * any broadcast.
	 */
	public static JSONArray getJSONArrayValue(String json, Context context) {
		JSONArray jObj = null;

		// try parse the string to a JSON object
		try {
			jObj = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			jObj = null;
		}
	    return jObj;
	}


	/**
	 * POSTs jSONAlertObject as the body and parses the reply, with the same null-and-broadcast
	 * failure handling as getJSONFromUrl.
	 */
	public static JSONObject getJSONFromPostBodyUrl(String createAlertUrl, Context context, String jSONAlertObject) {
		JSONObject jObj = null;
		String errorMessage = "";
		// Making HTTP request
		long startTime = System.currentTimeMillis();

		// try parse the string to a JSON object
		try {
			String json = downloadPostBodyUrl(createAlertUrl,jSONAlertObject);
			Log.d("getJSONFromPostUrl", json);
			jObj = new JSONObject(json);
			long endTime = System.currentTimeMillis();
			System.out.println("The time for " + createAlertUrl + " was " + (endTime-startTime));
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.timeout_error_title);
			jObj = null;
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		}

		if (jObj == null) {
			// Sending broadcast when errors are received
			Intent intent = new Intent(context.getString(R.string.kDataErrorBroadcast));
			intent.putExtra("errorMessage", errorMessage);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		return jObj;
	}

	/**
	 * Neither AppInsightsUserId nor App Center reporting is used here; only the body and the
	 * timeouts are set.
	 */
	public static String downloadPostBodyUrl(String createAlertUrl, String jSONAlertObject) throws IOException {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		String result = "";
		try {
			URL aUrl=new URL(createAlertUrl);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			Log.i("JSON", jSONAlertObject);
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			// The body is written after connect, and the response is requested only once this
			// stream is closed.
			DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.write(jSONAlertObject.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();


			inputStream = urlConnection.getInputStream();

			result = readUrl(inputStream);

		} catch (IOException e) {
			Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + createAlertUrl);
			Log.d("JSONParser","IOException (HttpURLConnection): code = " + urlConnection.getResponseCode());
			inputStream = urlConnection.getErrorStream();
			result = readUrl(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;
	}
	/**
	 * Sends the same POST as downloadPostBodyUrl but never reads the body; it returns only the
	 * HTTP status code, which it also reads from the connection when the exchange throws
	 * IOException.
	 */
	public static int getStatusCode(String createAlertUrl, String jSONAlertObject) throws IOException {
		HttpURLConnection urlConnection = null;
		try {
			URL aUrl=new URL(createAlertUrl);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			Log.i("JSON", jSONAlertObject);
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.write(jSONAlertObject.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();
			return urlConnection.getResponseCode();


		} catch (IOException e) {
			return urlConnection.getResponseCode();
		}
	}

	// Retrieve JSONObject from URL
	public static JSONObject getJSONFromDeleteBodyUrl(String userName, String userKey, String createAlertUrl, String jSONAlertObject, Context context) {
		// DELETE with a JSON body plus username and token headers; failures follow the same
		// broadcast path as the other wrappers.
		JSONObject jObj = null;
		String errorMessage = "";
		// Making HTTP request
		long startTime = System.currentTimeMillis();
		try {
			String json = downloadDeleteBodyUrl(userName, userKey,createAlertUrl,jSONAlertObject);
		    Log.d("getJSONFromDeleteUrl", json);
			jObj = new JSONObject(json);
			long endTime = System.currentTimeMillis();
			System.out.println("The time for " + createAlertUrl + " was " + (endTime-startTime));
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.timeout_error_title);
			jObj = null;
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			jObj = null;
		}

		if (jObj == null) {
			// Sending broadcast when errors are received
			Intent intent = new Intent(context.getString(R.string.kDataErrorBroadcast));
			intent.putExtra("errorMessage", errorMessage);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		return jObj;

	}

	// Download URL and retrieve JSON String from URL
	public static String downloadDeleteBodyUrl(String userName, String userKey, String createAlertUrl, String jSONAlertObject) throws IOException {
		// Unlike the other download methods this one sends no AppInsightsUserId header and never
		// reads the error stream.
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		String result = "";

		try {
			URL aUrl=new URL(createAlertUrl);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			Log.i("JSON", jSONAlertObject);
			urlConnection.setReadTimeout(120000);
			urlConnection.setConnectTimeout(120000);
			urlConnection.setRequestMethod("DELETE");
		    urlConnection.setRequestProperty("username", userName);
		    urlConnection.setRequestProperty("token", userKey);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.write(jSONAlertObject.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();

			inputStream = urlConnection.getInputStream();

			result = readUrl(inputStream);

		} catch (IOException e) {
			// inputStream still holds whatever was assigned before the exception, so a failure in
			// getInputStream leaves it null and an empty string is returned for the caller to
			// reject.
			Log.d("Exception--->",""+e);
			result = readUrl(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return result;
	}
	/**
	 * True only when test has a "value" member that is itself a JSON object; a missing key or a
	 * non-object value makes getJSONObject throw, giving false.
	 */
	public static boolean isJSONValid(JSONObject test) {
		boolean valid = false;
		try {
			JSONObject jsonValue = test.getJSONObject("value");
			valid = true;
		} catch (JSONException e) {

		}

		return valid;
	}

}
