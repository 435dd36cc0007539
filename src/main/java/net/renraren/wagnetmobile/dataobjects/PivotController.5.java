package net.renraren.wagnetmobile.dataobjects;
import android.net.Uri;
import android.util.Base64;
import com.torvotor.valley365.dataobjects.ProgramSteps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a pivot's endgun, program and VFD tables, its command permissions and its water allotment,
 * and builds the requests that send tables.
 */
public abstract class PivotController extends Unit {

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;


    /**************************************************************************************************************
     * variables
     **************************************************************************************************************/

    public boolean hasVFDControl;
    public boolean hasEndgunControl;
    public boolean hasEndgun2Control;
    public boolean hasEndgun3Control;
    public boolean hasEndgun4Control;

    public boolean hasStart;
    public boolean hasStartDir;
    public boolean hasStartTime;
    public boolean hasStop;
    public boolean hasStopTime;
    public boolean hasChangeDir;
    public boolean hasSpeedControl;
    public boolean hasDirectionalSpeedControl;

    public EndgunTable[] endgunTables;
    public EndgunTable[] endgun2Tables;
    public EndgunTable[] endgun3Tables;
    public EndgunTable[] endgun4Tables;
    public Program[] programs;
    public VFDTable[] vfdTables;

    public int activeEndgunTable;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;

    public int yearlyAllotment;
    public int yearlyAllotmentUsed;
    public double yearlyAllotmentInches;
    public double yearlyAllotmentUsedInches;


    /**
     * Builds an endgun table from JSON and stores it under its endgun number. With activeTable
     * set, it also records that table as the active one.
     */
    public void assignEndgunTable(JSONObject j, boolean activeTable) {
    	int tableNumber, numEntries, endgunNumber;
    	double starts, stops;
    	JSONArray jsonTable;
    	JSONObject tableEntry;
    	
    	endgunNumber = ParseTool.parseInt(j, context.getString(R.string.kEndgunNumber), 1);

    	// unknown endgun numbers fall back to the first endgun
    	boolean shouldInit;
    	switch (endgunNumber) {
	    	case 2:
	    		shouldInit = endgun2Tables == null;
	    		break;
	    	case 3:
	    		shouldInit = endgun3Tables == null;
	    		break;
	    	case 4:
	    		shouldInit = endgun4Tables == null;
	    		break;
	    	case 1:
	    	default:
	    		shouldInit = endgunTables == null;
			break;
    	}

    	if (shouldInit) {
    		initEndgunTables(endgunNumber);
    	}

    	// Precision Link units never read the endgun flag here, so their has-endgun flags keep
    	// their earlier values.
    	if (unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
            // A missing or null flag leaves the earlier value in place.
            if (!j.isNull(context.getString(R.string.kHasEndgun))) {
                boolean hasControl = ParseTool.parseBoolean(j, context.getString(R.string.kHasEndgun));
                switch (endgunNumber) {
                    case 2:
                        hasEndgun2Control = hasControl;
                        break;
                    case 3:
                        hasEndgun3Control = hasControl;
                        break;
                    case 4:
                        hasEndgun4Control = hasControl;
                        break;
                    case 1:
                    default:
                        hasEndgunControl = hasControl;
                        break;
                }
            }
    	}
    	
    	tableNumber = ParseTool.parseInt(j, context.getString(R.string.kTableNumber));
    	// Table number 0 means no table. An active one resets the active index to 1, and nothing
    	// is stored and currentTable is left as it was.
    	if (tableNumber == 0) {
    		if (activeTable) {
    			switch (endgunNumber) {
	    			case 2:
	    				activeEndgun2Table = 1;
	    				break;
	    			case 3:
	    				activeEndgun3Table = 1;
	    				break;
	    			case 4:
	    				activeEndgun4Table = 1;
	    				break;
	    			case 1:
	    			default:
	    				activeEndgunTable = 1;
	    			break;
    			}
    		}
        	return;
        }
    	
    	// The size comes from getEndgunTableSize, not the JSON. Extra JSON entries are ignored,
    	// and slots past the JSON length keep their constructor values.
    	numEntries = getEndgunTableSize();
        EndgunTable newTable = new EndgunTable(context, numEntries, tableNumber);
        
    	if (activeTable) {
	        switch (endgunNumber) {
	        	case 2:
	                activeEndgun2Table = tableNumber;
	        		break;
	        	case 3:
	                activeEndgun3Table = tableNumber;
	        		break;
	        	case 4:
	                activeEndgun4Table = tableNumber;
	        		break;
	        	case 1:
	        	default:
	                activeEndgunTable = tableNumber;
	        	break;
	        }
    	}

        switch (endgunNumber) {
        	case 2:
        		newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
        		break;
        	case 3:
        		newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
        		break;
        	case 4:
        		newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
        		break;
        	case 1:
        	default:
                newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
        		break;
        }

        if (lateral == RenraRenApplication.lateralType.CIRCLE)
        	newTable.hasFractionalAngles = true;
        
        jsonTable = ParseTool.parseJSONArray(j, context.getString(R.string.kTable));
        // Only entry 0 is zeroed when the table array is absent. The other entries keep their
        // constructor values.
        if (jsonTable == null) {
        	newTable.starts[0] = 0;
        	newTable.stops[0] = 0;
        } else {
	        for (int i = 0; i < numEntries; ++i) {
	        	if (i < jsonTable.length()) {
		        	try {
						tableEntry = (JSONObject)jsonTable.get(i);
						starts = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStartPrefix));
						stops = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStopPrefix));
						newTable.starts[i] = starts;
						newTable.stops[i] = stops;
					} catch (JSONException e) {}
	        	}
	        }
        }

        // The name is only taken when the table allows editing and the key holds a non-null value.
        if (newTable.canEditName() && !j.isNull(context.getString(R.string.kName))) {
            newTable.name = ParseTool.parseString(j, context.getString(R.string.kName), newTable.name);
        }

        // only endguns 1 to 4 are stored
        switch (endgunNumber) {
            case 1:
                updateEndgunTableArray(newTable);
                break;
            case 2:
                updateEndgun2TableArray(newTable);
                break;
            case 3:
                updateEndgun3TableArray(newTable);
                break;
            case 4:
                updateEndgun4TableArray(newTable);
                break;
        }
        
        // A table loaded as the active one never replaces the application's currentTable.
        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newTable;
        }
    }

	/**
	 * Rebuilds one Program per run table in the JSON and stores each one.
	 */
	private void assignPrograms(JSONObject j, boolean activeTable) {
    	JSONArray jsonTables;
    	JSONObject jsonTable;
    	int numEntries;
		int tableNumber;
		
		if (programs == null) {
			initPrograms();
		}
		
		jsonTables = ParseTool.parseJSONArray(j, context.getString(R.string.kRunTables));
		if (jsonTables != null) {
	        for (int i = 0; i < jsonTables.length(); ++i) {
	        	try {
	        		jsonTable = jsonTables.getJSONObject(i);
		        	
					tableNumber = ParseTool.parseInt(jsonTable, context.getString(R.string.kTblId));
					
			        JSONArray steps = ParseTool.parseJSONArray(jsonTable, context.getString(R.string.kSteps));
	    
			        // stepsCount below keeps the real JSON count. When the array is empty,
			        // numEntries falls back to the default size, every steps.get(i) then throws
			        // JSONException, and no steps are stored.
			        numEntries = steps.length();
					
					if (numEntries == 0) {
						numEntries = getProgramsSize();
					}
					
			        Program newTable = new Program(context, numEntries, tableNumber);

			        if (lateral == RenraRenApplication.lateralType.CIRCLE)
			        	newTable.hasFractionalAngles = true;
			        
			        newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS;

			        newTable.isPersistentProgram = ParseTool.parseBoolean(jsonTable, context.getString(R.string.kIsPersistent));

			        newTable.stepsCount = steps.length();

					if (numEntries > 0) {
				        assignProgramStepsArraylist(newTable, numEntries, steps);
					}
				        
			        updateProgramsArray(newTable);
			        
			        if (!activeTable) {
			            ((RenraRenApplication) context.getApplicationContext()).currentTable = newTable;
			        }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

	        }
		}
    }
	
	/**
	 * Steps are keyed by their JSON index, so skipped steps leave gaps in programStepsList.
	 */
	private void assignProgramStepsArraylist (Program newTable, int numEntries, JSONArray steps) {
		if (numEntries > 0) {
			for (int i = 0; i < numEntries; i++) {
				int startAngle;
				double stepAngle;
				int stepSpeedValue;
				int stepDelay;
				int stepEGValue;
				int stepEG2Value;
				double stepSpeedPercent;
				int conditional = 0;
				int stepRemotePumpValue;
				String stepPower;
				String stepDirection;
				String stepRemotePumpLabel;
				JSONObject step;
				
				try {
					step = (JSONObject) steps.get(i);
					
					conditional = ParseTool.parseInt(step, context.getString(R.string.kConditional));
					
					// steps without a condition are skipped
					if (conditional <= 0) {
						continue;
					}
					
					ProgramSteps stepModel = new ProgramSteps();
					
					ParseTool.parseString(step, context.getString(R.string.kConditionalLabel));
					stepPower = ParseTool.parseString(step, context.getString(R.string.kStepsPower));
					startAngle = ParseTool.parseInt(step, context.getString(R.string.kStartAngle));
					stepAngle = ParseTool.parseDouble(step, context.getString(R.string.kStepsAngle));
					stepDirection = ParseTool.parseString(step, context.getString(R.string.kStepsDirection));
					stepDelay = ParseTool.parseInt(step, context.getString(R.string.kStepsDelay));
					ParseTool.parseString(step, context.getString(R.string.kStepsSpeedLabel));
					stepSpeedValue = ParseTool.parseInt(step, context.getString(R.string.kStepsSpeedValue));
					stepSpeedPercent = ParseTool.parseDouble(step, context.getString(R.string.kStepsSpeedPercent), 0.0);
					ParseTool.parseString(step, context.getString(R.string.kStepsEgLabel));
					stepEGValue = ParseTool.parseInt(step, context.getString(R.string.kStepsEgValue));
					ParseTool.parseString(step, context.getString(R.string.kStepsEg2Label));
					stepEG2Value = ParseTool.parseInt(step, context.getString(R.string.kStepsEg2Value));
					stepRemotePumpLabel = ParseTool.parseString(step, context.getString(R.string.kStepsRemotepumpLabel));
					stepRemotePumpValue = ParseTool.parseInt(step, context.getString(R.string.kStepsRemotepumpValue));
					
					stepModel.conditional = conditional;
					
					// Labels are derived from the numeric codes rather than from the label strings
					// in the JSON.
					stepModel.conditionalLabel = RenraRenApplication.ProgramsConditionTypes.getStringLabel(context, conditional);
					
							stepModel.power = stepPower;
					stepModel.startAngle = startAngle;
					stepModel.angle = stepAngle;
							
					stepModel.power = stepPower;
					stepModel.direction = stepDirection;
					stepModel.delay = stepDelay;
					stepModel.speedLabel = RenraRenApplication.ProgramSpeedTypes.getStringLabel(context, stepSpeedValue);
					stepModel.speedValue = stepSpeedValue;
					stepModel.speedPercent = stepSpeedPercent;
					stepModel.egLabel = RenraRenApplication.ProgramEndGunTypes.getStringLabel(context, stepEGValue);
					stepModel.egValue = stepEGValue;
					stepModel.eg2Label = RenraRenApplication.ProgramEndGunTypes.getStringLabel(context, stepEG2Value);
					stepModel.eg2Value = stepEG2Value;
					stepModel.remotepumpLabel = stepRemotePumpLabel;
					stepModel.remotepumpValue = stepRemotePumpValue;
					
					// Only index 0 is marked selected. If step 0 was skipped, no step starts
					// selected.
					if (i == 0) {
					    stepModel.isStepSelected = true;
					} else {
					    stepModel.isStepSelected = false;
					}
					
					stepModel.speedInches = 0;
					newTable.programStepsList.put(i, stepModel);

					
				} catch (JSONException e) {}
				
			}
		}
	}

	/**
	 * VFD state lives in the linked CropLink entry for cropLinkSerial. An unknown serial, a null
	 * entry or a missing "vfd" dict changes nothing.
	 */
	public void assignVFDTable(JSONObject j, boolean activeTable, String cropLinkSerial) {
        HashMap<String, Object> vfdDict;

        if (linkedCLs == null || !linkedCLs.containsKey(cropLinkSerial)) {
        	return;
        }
        
        HashMap<String, Object> subUnit = (HashMap<String, Object>) linkedCLs.get(cropLinkSerial);
        
        if (subUnit == null) return;
        
        vfdDict = (HashMap<String, Object>) subUnit.get("vfd");

        if (vfdDict == null) return;

        // The controller's own vfdTables wins over the array kept in the dict, and a new set is
        // built only when neither exists. The chosen array is written back into this dict at the
        // end, so with vfdTables set, the dict holds that same array.
        VFDTable[] newVFDTables = vfdTables;
        
        if (newVFDTables == null) {
        	if (vfdDict.containsKey("vfdTables")) {
	        	newVFDTables = (VFDTable[]) vfdDict.get("vfdTables");
        	} else {
        		newVFDTables = initNewAPIVFDTables();
            }
        }
        
        int tableNumber = ParseTool.parseInt(j, context.getString(R.string.kTableNumber));
        // Table number 0 returns before the active index is recorded.
        if (tableNumber == 0) return;
        int numEntries = ParseTool.parseInt(j, context.getString(R.string.kTableSize));
        // A size of 0 or a missing size falls back to the regular VFD table size.
        if (numEntries == 0) numEntries = RenraRenApplication.PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE;
        VFDTable newTable = new VFDTable(context, numEntries, tableNumber);
        // A non-active table only sets activeVFDTable to 1 when no value exists, so it never
        // overrides an active one.
        if (activeTable) {
            vfdDict.put("activeVFDTable", tableNumber);
        } else {
            if (!vfdDict.containsKey("activeVFDTable")) {
                vfdDict.put("activeVFDTable", 1);
            }
        }
        newTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
        newTable.cropLinkSerial = cropLinkSerial;

        // These dict values must be Double or String, or the casts throw ClassCastException.
        if (vfdDict.containsKey("vfdFrequencyMin")) {
        	newTable.vfdFrequencyMin = (Double) vfdDict.get("vfdFrequencyMin");
        }
        if (vfdDict.containsKey("vfdFrequencyMax")) {
        	newTable.vfdFrequencyMax = (Double) vfdDict.get("vfdFrequencyMax");
        }
        if (vfdDict.containsKey("vfdFlowRateMin")) {
        	newTable.vfdFlowRateMin = (Double) vfdDict.get("vfdFlowRateMin");
        }
        if (vfdDict.containsKey("vfdFlowRateMax")) {
        	newTable.vfdFlowRateMax = (Double) vfdDict.get("vfdFlowRateMax");
        }
        if (vfdDict.containsKey("vfdUnitString")) {
        	newTable.vfdUnitString = (String) vfdDict.get("vfdUnitString");
        }

        JSONArray jsonTable = ParseTool.parseJSONArray(j, context.getString(R.string.kTable));
        
        if (lateral == RenraRenApplication.lateralType.CIRCLE)
        	newTable.hasFractionalAngles = true;

        // Without a table array the method returns here, so nothing is stored and currentTable is
        // untouched, although activeVFDTable above may already have been changed.
        if (jsonTable == null) return;

        for (int i = 0; i < numEntries; ++i) {
	       	if (i < jsonTable.length()) {
	        	try {
	        		JSONObject tableEntry = (JSONObject)jsonTable.get(i);
					double starts = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStartPrefix));
					double stops = ParseTool.parseDouble(tableEntry, context.getString(R.string.kStopPrefix));
					double hertz = ParseTool.parseDouble(tableEntry, context.getString(R.string.kHertz));

					newTable.starts[i] = starts;
					newTable.stops[i] = stops;
					newTable.frequencies[i] = hertz;
				} catch (JSONException e) {}
	       	}
        }

        newTable.name = ParseTool.parseString(j, context.getString(R.string.kName), newTable.name);

        updateVFDTableArray(newVFDTables, newTable);

        vfdDict.put("vfdTables", newVFDTables);
        
        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newTable;
        }
    }
	
    /**
     * Command abilities become the flags that decide which pivot controls are offered.
     */
    @Override
    public void assignPermissions(JSONObject json) {
        super.assignPermissions(json);
        hasStart = this.hasCommandForKey(context.getString(R.string.kStartPrefix), null);
        hasStartTime = this.hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility), null);
        hasStartDir = this.hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility), null) ||
                this.hasCommandForKey(context.getString(R.string.kStartRevCmdAbility), null);
        hasStop = this.hasCommandForKey(context.getString(R.string.kStopPrefix), null);
        hasStopTime = this.hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility), null);
        hasChangeDir = this.hasCommandForKey(context.getString(R.string.kFwdCmdAbility), null) ||
                this.hasCommandForKey(context.getString(R.string.kRevCmdAbility), null);
        // Speed control counts as present when any one of the percent, application depth or VRI
        // speed commands exists.
        hasSpeedControl = this.hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kPercentCmdAbility)) ||
                this.hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kAppDepthCmdAbility)) ||
                this.hasCommandForKey(context.getString(R.string.kSpeed), context.getString(R.string.kVRI));
        hasVFDControl = this.hasCommandForKey(context.getString(R.string.kVFDCmdAbility), null);
    }

    public void assignWaterAllotment(JSONObject json) {
        yearlyAllotment = ParseTool.parseInt(json, context.getString(R.string.kYearlyAllotment), 0);
        yearlyAllotmentUsed = ParseTool.parseInt(json, context.getString(R.string.kYearlyAllotmentUsed), 0);
        yearlyAllotmentUsedInches = ParseTool.parseDouble(json, context.getString(R.string.kYearlyAllotmentInchesUsed), 0.0);
        // The inches figure is computed only once, while it is still 0 and an allotment is set.
        // Later calls keep it even if the allotment changes.
        if (yearlyAllotmentInches == 0 && yearlyAllotment > 0) {
            yearlyAllotmentInches = calculateYearAllotment();
        }
    }

    @Override
    public void sendGraphDefaults(HashMap<String, Object> updateFields) {
        if (updateFields != null && updateFields.size() > 0) {
            ArrayList<DataLine> lines = (ArrayList<DataLine>)updateFields.get(context.getString(R.string.kPCGraphDefaultLines));
            if (lines != null && lines.size() > 0) {
                RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        
                String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIGraphDefaultsURL) + serial; //new api
                url += "&username=" + Uri.encode(app.name());
                url += "&" + context.getString(R.string.kPCGraphDefaultLines) + "=";

                for (int i = 0; i < lines.size(); ++i) {
                	DataLine dataLine = lines.get(i);
                	
                	url += dataLine.sen;
                	if (i != lines.size() - 1)
                		url += ",";
                }
                
                url += "&os=droid&v=3.8.9";
                
                url += "&token=" + app.token();
        
        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_GRAPH_DEFAULTS_REQUEST);
            }
        }
    }

    /**
     * Sends the table with send=1.
     */
    public void sendSpeedTable(SpeedTable table) {
    	sendSpeedTable(table, false); 
    }
    
    /**
     * This sends a delete request for program table table.index.
     */
    private void sendProgramTable(Program table) {
    	RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendDeleteAPIProgramTableURL) + serial;
        url += "&username=" + Uri.encode(app.name());
        url += "&tblnum=" + table.index;
         
        url += "&os=droid&v=3.8.9";
        
        url += "&token=" + app.token();
      
        assignJSONParametersFromDeleteRequest(url, RenraRenApplication.requestType.NEW_API_DELETE_PROGRAM_REQUEST);
    }
    
    public void sendSpeedTable(SpeedTable table, boolean isSilent) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPISpeedTableURL) + serial; //new api
        url += "&username=" + Uri.encode(app.name());

        // Direction 0 is sent when directional control is absent or the direction is idle or
        // unknown.
        if (!hasDirectionalSpeedControl || table.direction == RenraRenApplication.directionStatus.DIRECTION_IDLE || table.direction == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
            url += "&dir=" + 0;
        } else {
            url += "&dir=" + table.direction.toInt();
        }

    	// Locale.US keeps the decimal separator a dot on every device locale, so 2.5 is sent as
    	// "2.50" and never "2,50".
    	DecimalFormat numFormatTwo = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    	DecimalFormat numFormatOne = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    	DecimalFormat numFormatZero = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
    	
        if (table.hasBaseRate) {
            url += "&base=" + 1;
            url += "&baserate=" + numFormatTwo.format(table.currentBaseRate);
        }

        url += "&sel=" + table.index;

        // A silent send passes send=0.
        url += "&send=" + (isSilent ? 0 : 1);
        
        url += "&tbltry=";
        
        DecimalFormat start_stop_format;
        DecimalFormat speeds_format;

	    if (table.hasFractionalAngles)
	    	start_stop_format = numFormatOne;
		else
			start_stop_format = numFormatZero;
        
	    if (table.hasFractionalSpeeds)
	    	speeds_format = numFormatOne;
		else
			speeds_format = numFormatZero;
		
        // Each entry adds start,stop,value, with no trailing comma after the last. With fractional
        // angles and whole speeds, two entries give "0.0,90.0,50,90.0,360.0,75". The value is the
        // base when there is a base rate, a two-decimal rate for Precision Link, Commander VP or
        // Icon Link, and otherwise the speed.
        for (int i = 0; i < table.numEntries; ++i) {
            url += start_stop_format.format(table.starts[i]) + ",";
            url += start_stop_format.format(table.stops[i]) + ",";

            if (table.hasBaseRate) {
       	        double base = table.bases[i];
                if (i != table.numEntries - 1) {
                    url += numFormatZero.format(base) + ",";
                } else {
                    url += numFormatZero.format(base);
                }
            } else if (isPrecisionLink() || isCommanderVP() || isIconLink()) {
                double rate = table.rates[i];

                if (i != table.numEntries - 1) {
                    url += numFormatTwo.format(rate) + ",";
                } else {
                    url += numFormatTwo.format(rate);
                }
            } else {
                double speed = table.speeds[i];

                if (i != table.numEntries - 1) {
                    url += speeds_format.format(speed) + ",";
                } else {
                    url += speeds_format.format(speed);
                }
            }
        }
        
       
         
        url += "&os=droid&v=3.8.9";
        
        url += "&token=" + app.token();
        
        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

     public void sendSpeedTableName(SpeedTable table) {
	        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
	        String url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPISpeedTableNameURL) + serial; //send-new-api
	        url += "&username=" + Uri.encode(app.name());

	        url += "&sel=" + table.index;

	        // Base64.DEFAULT wraps lines and ends with a newline. URL encoding then turns that
	        // newline and the '+', '/' and '=' characters into percent escapes, so they survive in
	        // the query.
	        String b64EncodedStr = Base64.encodeToString(table.name.getBytes(), Base64.DEFAULT);
	        try {
	            b64EncodedStr = URLEncoder.encode(b64EncodedStr, "ISO-8859-1");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }

	        url += "&name=" + b64EncodedStr;
	         
	        url += "&os=droid&v=3.8.9";
	        
	        url += "&token=" + app.token();
	      
	        assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	    }
    
    /**
     * Sends the table without the silent flag.
     */
    public void sendEndgunTable(EndgunTable table) {
    	sendEndgunTable(table, false);
    }

}
