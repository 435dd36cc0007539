package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.maps.android.clustering.ClusterItem;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for map-clustered units. It parses graph data into DataGroups and turns server replies into
 * local broadcasts carrying "good" and, on failure, a localized "error".
 */
public abstract class Unit implements ClusterItem
{
	public Context context;
	
	public String serial;

	public RenraRenApplication.commandStatus quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;
	
	public ArrayList<DataGroup> data = new ArrayList<DataGroup>();

	/**
	 * Lines are collected in this order: time axis, selection lines, bar time axis, bar lines.
	 * Then they are grouped, defaults are applied, and units are checked. Missing graph, display
	 * or graphData objects leave data untouched.
	 */
	public  void assignGraphData(JSONObject json, int dataGroupingType)
	{
		JSONObject graph = ParseTool.parseJSONObject(json, context.getString(R.string.kGraph));
		if (graph == null) return;
		
		JSONObject display = ParseTool.parseJSONObject(graph, context.getString(R.string.kDisplay));
		if (display == null) return;
		
		JSONObject graphData = ParseTool.parseJSONObject(graph, context.getString(R.string.kGraphData));
		if (graphData == null) return;
		
		ArrayList<DataLine> lines = new ArrayList<DataLine>();

		JSONArray timestamps = ParseTool.parseJSONArray(graphData, context.getString(R.string.kTimestamp));
		if (timestamps != null)
		{
			DataLine newLine = new DataLine();
			newLine.type = RenraRenApplication.dataLineType.DATALINE_TIME;
			
			ArrayList<Date> values = new ArrayList<Date>();
			ArrayList<Integer> xids = new ArrayList<Integer>();
			
			for (int i = 0; i < timestamps.length(); i++)
			{
				try
				{
					// Timestamps arrive in seconds, and Date wants milliseconds. For example,
					// 1700000000 becomes 1700000000000. Entries that fail to parse are dropped but
					// keep their original index as xid, so ["10","x","30"] gives xids [0, 2].
					long time = Long.parseLong(timestamps.getString(i));
					time *= 1000;
					values.add(new Date(time));
					xids.add(Integer.valueOf(i));
				}
				catch (JSONException je) {}
				catch (java.lang.NumberFormatException e) {}
			}
			
			
			newLine.values = new Object[values.size()];
			for (int i = 0; i < values.size(); i++)
			{
				newLine.values[i] = values.get(i);
			}
			
			newLine.xids = new int[xids.size()];
			for (int i = 0; i < xids.size(); i++)
			{
				newLine.xids[i] = xids.get(i);
			}
			
			lines.add(newLine);
		}
		
		JSONArray selection = ParseTool.parseJSONArray(display, context.getString(R.string.kGraphSelection));
		JSONArray values2 = ParseTool.parseJSONArray(graphData, context.getString(R.string.kGraphSelection));
		
		if (selection != null && values2 != null)
		{
			JSONObject meta = new JSONObject();
			JSONArray subArray = new JSONArray();
			// Only pairs present in both arrays become lines. For example, 3 selection entries and
			// 2 value arrays give 2 lines.
			for (int i = 0; i < java.lang.Math.min(selection.length(), values2.length()); i++)
			{				
				try
				{
					meta = selection.getJSONObject(i);
					subArray = values2.getJSONArray(i);
				}
				catch (JSONException je) {}
				
				DataLine newLine = new DataLine();
				newLine.title = ParseTool.parseString(meta, context.getString(R.string.kAlias));
				// gid is the position in the selection array, not in lines, because the time-axis
				// line may come first.
				newLine.gid = i;
				newLine.sen = ParseTool.parseString(meta, context.getString(R.string.kGraphSensor));
				newLine.type = assignDataLineType(newLine);
				try
				{
					// A missing or empty color leaves the DataLine default. Only a string that
					// Color.parseColor rejects falls back to black.
					String temp = ParseTool.parseString(meta, context.getString(R.string.kColor));
					if (temp != null)
					{
						if (temp.length()>0) 
						{
							newLine.color = Color.parseColor(temp);
						}
					}
				} 
				catch (IllegalArgumentException iae)
				{
					newLine.color = Color.BLACK;
				}
				
				ArrayList<Double> values = new ArrayList<Double>();
				ArrayList<Integer> xids = new ArrayList<Integer>();
				
				for (int j = 0; j < subArray.length(); j++)
				{
					try
					{
						String value = subArray.getString(j);
						// "-" and unreadable entries become the -99999.0 placeholder and still get
						// an xid. This keeps values and xids the same length as subArray, with
						// xids[j] == j.
						if (value.equals("-"))
						{
							values.add(-99999.0);
							xids.add(Integer.valueOf(j));
						}
						else
						{
							Double value2 = Double.parseDouble(value);
							values.add(value2);
							xids.add(Integer.valueOf(j));
						}
					}
					catch (JSONException je) 
					{
						values.add(-99999.0);
						xids.add(Integer.valueOf(j));
					}
					catch (java.lang.NumberFormatException e) 
					{
						values.add(-99999.0);
						xids.add(Integer.valueOf(j));
					}
				}
				
				newLine.values = new Object[values.size()];
				for (int j = 0; j < values.size(); j++)
				{
					// Signal lines clamp readings above 31 to 0.0. The -99999.0 placeholder is
					// below 31, so it passes through unchanged.
					if (newLine.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL && values.get(j) > 31.0)
					{
						newLine.values[j] = 0.0;
					}
					else
					{
						newLine.values[j] = values.get(j);
					}
				}
				
				newLine.xids = new int[xids.size()];
				for (int j = 0; j < xids.size(); j++)
				{
					newLine.xids[j] = xids.get(j);
				}
				
				lines.add(newLine);
			}
		}

		
		JSONArray barTimeStamps = ParseTool.parseJSONArray(graphData, context.getString(R.string.kBarTimestamp));
		if (barTimeStamps != null)
		{
			DataLine newLine = new DataLine();
			newLine.type = RenraRenApplication.dataLineType.DATALINE_BAR_TIME;
			
			ArrayList<Date> values = new ArrayList<Date>();
			ArrayList<Integer> xids = new ArrayList<Integer>();
			
			for (int i = 0; i < barTimeStamps.length(); i++)
			{
				try
				{
					// Same seconds-to-milliseconds conversion and skipping rule as the time axis
					// above.
					long time = Long.parseLong(barTimeStamps.getString(i));
					time *= 1000;
					values.add(new Date(time));
					xids.add(Integer.valueOf(i));
				}
				catch (JSONException je) {}
				catch (java.lang.NumberFormatException e) {}
			}
			
			
			newLine.values = new Object[values.size()];
			for (int i = 0; i < values.size(); i++)
			{
				newLine.values[i] = values.get(i);
			}
			
			newLine.xids = new int[xids.size()];
			for (int i = 0; i < xids.size(); i++)
			{
				newLine.xids[i] = xids.get(i);
			}
			
			lines.add(newLine);
		}
		

		JSONArray barSelection = ParseTool.parseJSONArray(display, context.getString(R.string.kBarGraphSelection));
		JSONArray barValues = ParseTool.parseJSONArray(graphData, context.getString(R.string.kBarGraphSelection));
		
		if (barSelection != null && barValues != null)
		{
			JSONObject meta = new JSONObject();
			JSONArray subArray = new JSONArray();
			for (int i = 0; i < java.lang.Math.min(barSelection.length(), barValues.length()); i++)
			{				
				try
				{
					meta = barSelection.getJSONObject(i);
					subArray = barValues.getJSONArray(i);
				}
				catch (JSONException je) {}
				
				DataLine newLine = new DataLine();
				newLine.title = ParseTool.parseString(meta, context.getString(R.string.kAlias));
				newLine.gid = i;
				newLine.sen = ParseTool.parseString(meta, context.getString(R.string.kGraphSensor));
				// Only bar entries whose sensor is "etb" become lines. Other entries are dropped,
				// but gid still records their array position, so gids can have gaps.
				if (newLine.sen.equals("etb"))
				{			
					newLine.type = assignDataLineType(newLine);
					try
					{
						String temp = ParseTool.parseString(meta, context.getString(R.string.kColor));
						if (temp != null)
						{
							if (temp.length()>0) 
							{
								newLine.color = Color.parseColor(temp);
							}
						}
					} 
					catch (IllegalArgumentException iae)
					{
						newLine.color = Color.BLACK;
					}
					
					ArrayList<Double> values = new ArrayList<Double>();
					ArrayList<Integer> xids = new ArrayList<Integer>();
					
					for (int j = 0; j < subArray.length(); j++)
					{
						try
						{
							String value = subArray.getString(j);
							if (value.equals("-"))
							{
								values.add(-99999.0);
							}
							else
							{
								Double value2 = Double.parseDouble(value);
								values.add(value2);
								xids.add(Integer.valueOf(j));
							}
						}
						catch (JSONException je) 
						{
							values.add(-99999.0);
							xids.add(Integer.valueOf(j));
						}
						catch (java.lang.NumberFormatException e) 
						{
							values.add(-99999.0);
							xids.add(Integer.valueOf(j));
						}
					}
					
					newLine.values = new Object[values.size()];
					for (int j = 0; j < values.size(); j++)
					{
						newLine.values[j] = values.get(j);
					}
					
					newLine.xids = new int[xids.size()];
					for (int j = 0; j < xids.size(); j++)
					{
						newLine.xids[j] = xids.get(j);
					}
					
					lines.add(newLine);
				}
			}
		}
		
		// Groups must exist before defaults are applied, because the defaults loop walks data.
		createDataGroups(lines, dataGroupingType);
		
		JSONObject defaults = ParseTool.parseJSONObject(display, context.getString(R.string.kDefaults));
		if (defaults != null)
		{
			String durationString = ParseTool.parseString(defaults, context.getString(R.string.kDuration));
			// Month is kept for any duration other than "d", "2d" or "w".
			RenraRenApplication.dateRangeType  dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_MONTH;
			if (durationString.equals("d"))
			{
				dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_DAY;
			}
			else if (durationString.equals("2d"))
			{
				dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_2_DAY;
			}
			else if (durationString.equals("w"))
			{
				dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_WEEK;
			}
			
			JSONArray selected = ParseTool.parseJSONArray(defaults, context.getString(R.string.kSelected));
			if (selected != null)
			{
				for (int i = 0; i < data.size(); i++)
				{
					DataGroup group = data.get(i);
					group.defaultDateRange = dateRange;
					group.defaultSelectedLines = new ArrayList<Boolean>();
					
					boolean containsData = false;
					for (int j = 0; j < group.lines.size(); j++)
					{
						DataLine line = group.lines.get(j);
						
						// Matching is a text search for the quoted sensor name in the serialized
						// array. For example, sen "t1" matches ["t1","t2"], but it would not match
						// a bare number 1 in the array.
						boolean temp = selected.toString().contains("\"" + line.sen + "\"");
						if (temp) containsData = true;
						
						group.defaultSelectedLines.add(temp);
						
						// An analog sensor line switches this group to a week range. Because
						// dateRange itself is overwritten, every group handled after this one also
						// gets week, whatever the duration string said.
						if (line.type == RenraRenApplication.dataLineType.DATA_LINE_ANALOG_SENSOR1 || line.type == RenraRenApplication.dataLineType.DATA_LINE_ANALOG_SENSOR2)
						{
							dateRange = RenraRenApplication.dateRangeType.DATE_RANGE_WEEK;
							group.defaultDateRange = dateRange;
						}
					}
					
					// If no line in the group matched, null marks the group as having no default
					// selection instead of an all-false list.
					if (!containsData) group.defaultSelectedLines = null;
					
					group.getDefaultSelectedDataLines();
				}
			}
		}
		
		checkDataMeasurementUnits();
	}
	
	/**
	 * The error object may sit under the command prefix or at the top level. If neither is
	 * present, -1 is passed on, and commandIsOK decides what that means.
	 */
	public void assignCommandResponse(JSONObject json)
	{
		int errorCode = -1;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		if (command != null)
		{
			Log.v("Error Res:>> ", command.toString());
			
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		else
		{
			JSONObject error = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}

		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
		broadcast.putExtra("good", commandIsOK);
		broadcast.putExtra("serial", serial);
		
		if (!commandIsOK(errorCode))
		{
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
		
		// Only an acknowledged command schedules a refresh. The status is set after the broadcast
		// is sent.
		if (commandIsOK)
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED;
			scheduleCommandRefresh();
		}
		else
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		}
	}
	
    /**
     * An error key takes precedence over "status". errorCode becomes 0 only when there is no error
     * key and status is "success".
     */
    public void assignDeleteResponse(JSONObject json)
    {
        int errorCode = -1;

        if (json != null && json.has(context.getString(R.string.kError)))
        {
            JSONObject error = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
            if (error != null && json.has(context.getString(R.string.kCode)))
            {
                errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
            }
        }
        else if (json != null && json.has("status") && ParseTool.parseString(json, "status").equals("success"))
        {
            errorCode = 0;
        }

        boolean commandIsOK = commandIsOK(errorCode);

        Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
        broadcast.putExtra("good", commandIsOK);

        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

	/**
	 * The isNull checks let a JSON null code or status fall through instead of being parsed. A
	 * null code falls back to the status check.
	 */
	public void assignResponse(JSONObject json)
	{
        JSONObject error = null;
		int errorCode = -1;

		if (json != null && json.has(context.getString(R.string.kError)))
        {
            error = ParseTool.parseJSONObject(json, context.getString(R.string.kError));
        }

        // A code present under error wins even when status also says success.
        if (error != null && error.has(context.getString(R.string.kCode)) && !error.isNull(context.getString(R.string.kCode)))
        {
            errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
        }
        else if (json != null && json.has("status") && !json.isNull("status") && ParseTool.parseString(json, "status").equals("success"))
        {
            errorCode = 0;
        }

		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	/**
	 * Only HTTP 200 counts as success. isFrom lets receivers tell this broadcast apart from other
	 * command broadcasts.
	 */
	public void assignArrayResponse(int responseCode)
	{
		int errorCode = -1;
		
		if (responseCode == 200)
		{
			errorCode = 0;
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kCommandBroadcast));
		broadcast.putExtra("good", commandIsOK);
		broadcast.putExtra("isFrom", "deviceCard");
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	public void assignDeleteNoteRequest(JSONObject json)
	{
		// Starts at 0, unlike the response handlers above, so a reply without a command or error
		// object is passed on as code 0.
		int errorCode = 0;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		if (command != null)
		{
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kDeleteNoteBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		if (!commandIsOK(errorCode))
		{
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	public void assignReadingRequestResponse(JSONObject json)
	{
		// Same 0 default as note deletion. The quick status is updated before the broadcast is
		// sent.
		int errorCode = 0;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		if (command != null)
		{
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		if (commandIsOK)
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED;
		}
		else
		{
			quickCommandStatus = RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		}
		
		Intent broadcast = new Intent(context.getString(R.string.kReadingRequestBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		if (!commandIsOK(errorCode))
		{
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
		
	}
	
	
	public void assignGraphSettingsResponse(JSONObject json)
	{		
		// Same 0 default, so a reply without a command or error object reaches commandIsOK as code
		// 0.
		int errorCode = 0;
		String errorText = "";
		
		JSONObject command = ParseTool.parseJSONObject(json, context.getString(R.string.kCommandPrefix));
		
		if (command != null)
		{
			JSONObject error = ParseTool.parseJSONObject(command, context.getString(R.string.kError));
			
			if (error != null)
			{
				errorCode = ParseTool.parseInt(error, context.getString(R.string.kCode));
				errorText = ParseTool.parseString(error, context.getString(R.string.kErrorText));
			}
		}
		
		boolean commandIsOK = commandIsOK(errorCode);
		
		Intent broadcast = new Intent(context.getString(R.string.kGraphSettingsSentBroadcast));
		broadcast.putExtra("good", commandIsOK);
		
		if (!commandIsOK(errorCode))
		{
			broadcast.putExtra("error", ((RenraRenApplication)context.getApplicationContext()).localizedCommandErrorText(errorText, errorCode));
		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}
	
	
	public void sendLoadControlOverride(LoadControlOverride override)
	 {
		 RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
		 
		 String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
		 // The username is encoded because it is user-supplied text inside the query string.
		 requestString += "&username=" + Uri.encode(application.name());
		 requestString += "&lc=1";
		 // Start and stop are sent as whole seconds. For example, 1700000000999 ms becomes
		 // 1700000000.
		 requestString += "&lcstart=" + (override.startDate.getTime() / 1000L) + "&lcstop=" + (override.stopDate.getTime() / 1000L);
		 requestString += "&token=" + application.token();
		 requestString += "&os=droid&v=3.8.9";
		 
		 assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	 }
	 
	 public void sendClearLoadControlOverride(LoadControlOverride override)
	 {
		 RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
		 
		 
		 String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
		 
		 requestString += "&username=" + Uri.encode(application.name());
		 requestString += "&lc=0";
		 // Clearing refers to the override by identifier rather than by its dates.
		 requestString += "&lcid=" + override.identifier;
		 requestString += "&token=" + application.token();
		 requestString += "&os=droid&v=3.8.9";
		 
		 assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	 }
	
	 public void sendNote(Note note)
	 {
		RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();

		String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPINoteURL) + serial;
		requestString += "&type=" + note.notesType;
		requestString += "&username=" + Uri.encode(application.name());
		
		// Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so it is URL-encoded
		// before going into the query string.
		String base64 = Base64.encodeToString(note.text.getBytes(), Base64.DEFAULT);
		try 
		{
			// Base64 output is plain ASCII, so ISO-8859-1 encodes it the same as UTF-8 would. If
			// encoding throws, the raw Base64 text is sent.
			base64 = URLEncoder.encode(base64, "ISO-8859-1");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		 
		requestString += "&note=" + base64;
		requestString += "&os=droid&v=3.8.9";
		requestString += "&token=" + application.token();
		 
		assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		
	 }
	 
	 
	 public void sendEditNote(Note note)
	 {
		RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();

		String requestString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIEditNoteURL) + serial;
		requestString += "&username=" + Uri.encode(application.name());
		 
		// Same two-step encoding as sendNote. The note is addressed by identifier, and no type is
		// sent.
		String base64 = Base64.encodeToString(note.text.getBytes(), Base64.DEFAULT);
		try 
		{
			base64 = URLEncoder.encode(base64, "ISO-8859-1");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		 
		requestString += "&note=" + base64;
		requestString += "&id=" + note.identifier;
		requestString += "&os=droid&v=3.8.9";
		requestString += "&token=" + application.token();
		 
		assignJSONParametersFromRequest(requestString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
		 
	 }
}
