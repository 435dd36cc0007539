package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import com.google.maps.android.clustering.ClusterItem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for units shown as map cluster items. Subclasses supply getDigitalSensorForInput and
 * isCropLink, and context must be set before any assign method that reads string resources.
 */
abstract public class Unit implements ClusterItem{

	public Context context;
	public JSONObject cmdAbilities;
	public JSONObject mdCfgAbilities;
	public ArrayList<String> alignmentList;
	public ArrayList<String> tpmsList;
	public ArrayList<String> waterPressureList;
	public ArrayList<String> xTecList;
	public LinkedHashMap<String, ArrayList<String>> mdWarningDetailsHashMap = new LinkedHashMap<>(); //warning details per tower

	public boolean isFlowConfigured = false;

	/**
	 * Fills each matched digital sensor's currentValues from the per-input JSON, choosing the
	 * array layout by sensor type. -99999.0 marks a missing reading throughout, and keys with no
	 * matching sensor or no JSON object are skipped.
	 */
	public void assignDigitalValues(JSONObject valuesJSON){
		//loop through values of this unit
		Iterator<?> keys = valuesJSON.keys();
	    while( keys.hasNext() ) {
	    	String key = (String)keys.next();
	    	int currentInput = 0;
	    	try{
	    		// A key that is not a number leaves currentInput at 0, so it is looked up as input
	    		// 0 rather than skipped.
	    		currentInput = Integer.parseInt(key); //key should always be a number representing the digital number you reference for value data, 0 or greater
	    	}catch (NumberFormatException ex){
	    	}
	    	DigitalSensor digitalSensor = getDigitalSensorForInput(currentInput);
	    	if (digitalSensor!=null){
	    		//find this input in the array and find the object returned within that input
	    	    JSONObject currentJSONObject = ParseTool.parseJSONObject(valuesJSON,key);
	    	   if (currentJSONObject!=null){
	    	        
    		    	//handle Davis wind speed first
    		    	if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED){
    		    		//CMD handling for wind speed which returns 2 values 'Pcspeed' and 'Windgust'
    		    		JSONObject windSpeedJSONObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
    		    		if (windSpeedJSONObject!=null){
    		    			double pcSpeed = ParseTool.parseDouble(windSpeedJSONObject,context.getString(R.string.kPCSpeed)); 
    		    			if (ParseTool.parseString(windSpeedJSONObject,context.getString(R.string.kPCSpeed)).equals("N/A") || (windSpeedJSONObject.isNull(context.getString(R.string.kPCSpeed)))){
    		    				// The sentinel is used both when the field is the string "N/A" and
    		    				// when isNull is true, which in org.json covers a missing key as
    		    				// well as JSON null.
    		    				pcSpeed = -99999.0;
    		    			}
    		    			double gustSpeed = ParseTool.parseDouble(windSpeedJSONObject,context.getString(R.string.kWindGust)); 
    		    			if (ParseTool.parseString(windSpeedJSONObject,context.getString(R.string.kWindGust)).equals("N/A") || (windSpeedJSONObject.isNull(context.getString(R.string.kWindGust)))){
    		    				gustSpeed = -99999.0;
    		    			}
    		    			digitalSensor.currentValues = new double[2];
    			    		digitalSensor.currentValues[0] = pcSpeed;
    			    		digitalSensor.currentValues[1] = gustSpeed;
    		    		}
    		    	}
    		    	else if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET){
    		    		//get the values array
    		    		JSONArray valuesArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kValues));
    		    		JSONArray labelsArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kLabels));
    		    		// Only the labelled format needs both arrays; if either is missing, the
    		    		// older sensor-value object below is read instead. A value is matched to
    		    		// its label by position, e.g. labels ["24 hr","YTD"] with values
    		    		// [0.4,12.1] give [-99999,0.4,-99999,12.1,-99999].
    		    		if ((valuesArray != null) && (labelsArray != null)){ //no labels arrays signifies the older tipping bucket which always returns 12hr, day, week and year values        		    			
    		    			digitalSensor.currentValues = new double[5];
    			    		// These are pre-set so that a period with no matching label, or a
    			    		// label past the end of the values array, stays at the sentinel.
    			    		digitalSensor.currentValues[0] = -99999.0; //12hr reading
    			    		digitalSensor.currentValues[1] = -99999.0; //24hr reading
    			    		digitalSensor.currentValues[2] = -99999.0; //7 day reading
    			    		digitalSensor.currentValues[3] = -99999.0; //year reading
    			    		digitalSensor.currentValues[4] = -99999.0; //ET day reading
    		    			//we have some values
    			    		for (int labelName = 0; labelName < labelsArray.length(); labelName++){
    			    			// A bad entry only loses that one label; the loop carries on with
    			    			// the next.
    			    			try {
									String label = labelsArray.getString(labelName);
									
									// Labels are tested in this order and only the first match is
									// used. The broad "et"/"prev" substring test therefore only
									// sees labels that matched none of the earlier periods.
									if (label.toLowerCase().contains("12hr")||label.toLowerCase().contains("12 hr")){
										//first item
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[0] = value;
										}
									}
									else if (label.toLowerCase().contains("24hr")||label.toLowerCase().contains("24 hr")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[1] = value;
										}
									}
									else if (label.toLowerCase().contains("7day")||label.toLowerCase().contains("7 day")||label.toLowerCase().contains("week")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[2] = value;
										}
									}
									else if (label.toLowerCase().contains("ytd")||label.toLowerCase().contains("year")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[3] = value;
										}
									}
									else if (label.toLowerCase().contains("et")||label.toLowerCase().contains("prev")){
										if (labelName < valuesArray.length()){
											double value = valuesArray.getDouble(labelName);
											digitalSensor.currentValues[4] = value;
										}
									}
								}
								catch (JSONException e) {
								}
    			    			
    			    		}//eo foreach          		    			
    		    		}
    		    		else{
	    		    		//handle normally
	    		    		//get sensor value object
	    		    		JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
	    		    		if (sensorObject!=null){
	    		    			double value12HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k12HrReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.k12HrReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k12HrReading)))){
	    		    				value12HrReading = -99999.0;
	    		    			}
	    		    			double value24HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kDayReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.kDayReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kDayReading)))){
	    		    				value24HrReading = -99999.0;
	    		    			}
	    		    			double value7DayReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k7DayReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.k7DayReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k7DayReading)))){
	    		    				value7DayReading = -99999.0;
	    		    			}
	    		    			double valueYearReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kYearReading));
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.kYearReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kYearReading)))){
	    		    				valueYearReading = -99999.0;
	    		    			}
	    		    			
	    			    		digitalSensor.currentValues = new double[5];
	    			    		digitalSensor.currentValues[0] = value12HrReading; //12hr reading
	    			    		digitalSensor.currentValues[1] = value24HrReading; //24hr reading
	    			    		digitalSensor.currentValues[2] = value7DayReading; //7 day reading
	    			    		digitalSensor.currentValues[3] = valueYearReading; //year reading
	    			    		// The older format has no ET reading, so this slot is always the
	    			    		// sentinel here.
	    			    		digitalSensor.currentValues[4] = -99999.0; //ET day reading
	    		    		}
    		    		}//end of handling tipping bucket that does not return labels or values arrays.
    		    	}
    		    	else if ((digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE) || (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR)){ // 12HR; 24 HR; YTD
    		    		//get sensor value object
	    		    	JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
	    		    	if (sensorObject!=null){
	    		    		double value12HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k12HrReading)); 
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.k12HrReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k12HrReading)))){
	    		    			value12HrReading = -99999.0;
	    		    		}
	    		    		double value24HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kDayReading)); 
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.kDayReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kDayReading)))){
	    		    			value24HrReading = -99999.0;
	    		    		}
	    		    		double valueYearReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.kYearReading));
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.kYearReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kYearReading)))){
	    		    			valueYearReading = -99999.0;
	    		    		}
	    		    		
	    		    		if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR){		    		    		
		    		    		//add the flush timer label: off or hours ago logged from 1Hr Reading index
	    		    			boolean isValveStatus = (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).toLowerCase().contains("on"));
	    		    			double numericValueForValueStatus = 1;
	    		    			if (!isValveStatus){
	    		    				numericValueForValueStatus = 0;
	    		    			}
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kSensorValue)))){
		    		    			numericValueForValueStatus = -99999.0;
		    		    		}
	    		    			
	    		    			double value1HrReading = ParseTool.parseDouble(sensorObject,context.getString(R.string.k1HrReading)); 
	    		    			if (ParseTool.parseString(sensorObject,context.getString(R.string.k1HrReading)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.k1HrReading)))){
	    		    				value1HrReading = -99999.0;
	    		    			}
	    		    			
	    		    			// Flush monitor layout differs from the tipping bucket: [status,
	    		    			// 1hr, 12hr, 24hr, year].
	    		    			digitalSensor.currentValues = new double[5];
		    			    	digitalSensor.currentValues[0] = numericValueForValueStatus;
		    			    	digitalSensor.currentValues[1] = value1HrReading;	    		    			
		    			    	digitalSensor.currentValues[2] = value12HrReading; //12hr reading
		    			    	digitalSensor.currentValues[3] = value24HrReading; //24hr reading
		    			    	digitalSensor.currentValues[4] = valueYearReading; //year reading
	    			    	}
	    			    	else{ //DIGITAL_ET_GAGE
		    		    		// ET gage keeps only three slots: [12hr, 24hr, year].
		    		    		digitalSensor.currentValues = new double[3];
		    			    	digitalSensor.currentValues[0] = value12HrReading; //12hr reading
		    			    	digitalSensor.currentValues[1] = value24HrReading; //24hr reading
		    			    	digitalSensor.currentValues[2] = valueYearReading; //year reading
	    			    	}
	    		    	}
    		    	}
    		    	else if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_SWITCH_CLOSURE){
    		    		//get sensor value object
	    		    	JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
	    		    	if (sensorObject!=null){
	    		    		boolean isCurrentlyTriggered = (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).toLowerCase().contains("on"));
	    		    		double switchValue = 1;
	    		    		if (!isCurrentlyTriggered){
	    		    			switchValue = 0;
	    		    		}
	    		    		// This runs after the on/off test, so "N/A" or null wins over it.
	    		    		if (ParseTool.parseString(sensorObject,context.getString(R.string.kSensorValue)).equals("N/A") || (sensorObject.isNull(context.getString(R.string.kSensorValue)))){
	    		    			switchValue = -99999.0;
		    		    	}
	    		    		digitalSensor.currentValues = new double[1];
	    			    	digitalSensor.currentValues[0] = switchValue; //value for this complex triggered status
	    		    	}
    		    	}
    		    	else{
    		    		//default handling, if this is only some other normal value like flow meter
    		    		//check for cropLink and append addition info from label, units
    			    	if (isCropLink()){
    			    		//handle flow meter being configured when flow value JSONObject exists
    			    		if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER){
    			    			// Set only for CropLink units and never reset to false in this
    			    			// method.
    			    			isFlowConfigured = true;
    			    		}
    		    			//get label
    		    			JSONArray labelArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kLabels));
    		    			try{
    		    				// In org.json, get(0) throws JSONException on an empty array,
    		    				// which the catch below absorbs. A JSON null element prints as
    		    				// "null" and is caught by the contains check. In that case no
    		    				// label is stored at all; the alias is used only when the labels
    		    				// array itself is missing.
    		    				if ((labelArray != null) && (labelArray.get(0)!=null)){
    		    					if (!labelArray.get(0).toString().contains("null")){
        		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.kLabel), labelArray.get(0));
    		    					}
        		    			}
    		    				else{
    		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.kLabel), digitalSensor.alias);
    		    				}
    		    			}catch(JSONException e){
    		    				e.printStackTrace();
    		    			}
    		    			//get units
    		    			JSONArray unitsArray = ParseTool.parseJSONArray(currentJSONObject,context.getString(R.string.kUnits));
    		    			try{
    		    				if ((unitsArray != null) && (unitsArray.get(0)!=null)){
    		    					if (!unitsArray.get(0).toString().contains("null")){
        		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.unitKey), unitsArray.get(0));
    		    					}
        		    			}
    		    				else{
    		    					// With no units array, the unit entry holds the number
    		    					// -99999.0 instead of a string.
    		    					digitalSensor.optionalValuesDictionary.put(context.getString(R.string.unitKey), -99999.0);
    		    				}
    		    			}catch(JSONException e){
    		    				e.printStackTrace();
    		    			}
    			    	}
    		    		JSONObject sensorObject = ParseTool.parseJSONObject(currentJSONObject,context.getString(R.string.kSensorValue));
    		    		if (sensorObject!=null){
    		    			// Unlike the typed branches above, this writes into the existing
    		    			// currentValues, so the array must already be allocated with at least
    		    			// one slot.
    		    			digitalSensor.currentValues[0] = ParseTool.parseDouble(sensorObject,context.getString(R.string.kGallonsPerMin)); //assume gallons per min reading exists

                            if(ParseTool.parseString(sensorObject,context.getString(R.string.kGallonsPerMin)).equals("N/A")) //check for N/A string return from parse attempt and set to non-reading that won't cause problem on app
                            {
                                digitalSensor.currentValues[0] = -99999.0;

                            }else if(sensorObject.isNull(context.getString(R.string.kGallonsPerMin))){//fall back on gallons per hr if gallons per min does not exist

                                digitalSensor.currentValues[0] = ParseTool.parseDouble(sensorObject,context.getString(R.string.kGallonsPerHr));

                                if(ParseTool.parseString(sensorObject,context.getString(R.string.kGallonsPerHr)).equals("N/A")) //check to make sure that the object does exist
                                {
                                    digitalSensor.currentValues[0] = -99999.0;
                                }
                            }
                            //check for uom DPM
                            if (digitalSensor.optionalValuesDictionary.containsKey(context.getString(R.string.unitKey))){
                                // This check runs last, so a DPM unit replaces whatever GPM or GPH
                                // value was set above.
                                if (digitalSensor.optionalValuesDictionary.get(context.getString(R.string.unitKey)).toString().equals(context.getString(R.string.dpm))){
                                    digitalSensor.currentValues[0] = ParseTool.parseDouble(sensorObject,context.getString(R.string.dpm)); //has uom DPM so use this value
                                }
                            }

                        }else{  									//sensor value is not a JSON object
    		    			//check for value returned directly, for example a flow value
    		    			digitalSensor.currentValues[0] = ParseTool.parseDouble(currentJSONObject,context.getString(R.string.kSensorValue)); 
                             // Used when the sensor value is a plain value rather than an object,
                             // e.g. a flow reading; "N/A" or null becomes the sentinel.
                             if(ParseTool.parseString(currentJSONObject,context.getString(R.string.kSensorValue)).equals("N/A")  			//check for N/A string return from parse attempt and set to non-reading that won't cause problem on app
                            		 || currentJSONObject.isNull(context.getString(R.string.kSensorValue))){ 		//check for null sensor value
                     	digitalSensor.currentValues[0] = -99999.0;
                             }
                        }
    		    	} 		    	
	    	   }
	    	}
	    }
	}
	
	public void assignPermissions(JSONObject permissionsJSON){
		// Stores the given object itself, replacing any earlier permissions; a null argument
		// clears them.
		cmdAbilities = permissionsJSON;
	}

	public void assignMdPermissions(JSONObject permissionsJSON){
		mdCfgAbilities = permissionsJSON;
	}
    public void assignAlignmentArray(JSONArray alignmentArray){
    	// Each call starts a new list, so earlier entries are dropped. Entries that raise
    	// JSONException are skipped, so the list can be shorter than the array.
    	this.alignmentList = new ArrayList<String>();
    	for (int i=0; i<alignmentArray.length();i++){
    		try{
    			String item = alignmentArray.getString(i);
    			this.alignmentList.add(item);
    		}
    		catch (JSONException e) {

            }
    		
    	}  	
    }
    
    public void assignTpmsArray(JSONArray tpmsArray){
    	// Same rule as the alignment list: replaced on each call, failing entries skipped.
    	this.tpmsList = new ArrayList<String>();
    	for (int i=0; i<tpmsArray.length();i++){
    		try{
    			String item = tpmsArray.getString(i);
    			this.tpmsList.add(item);
    		}
    		catch (JSONException e) {
    			
    	    }   		
    	}   	
    }
    
    public void assignWpArray(JSONArray wpArray){
    	// Same rule as the alignment list: replaced on each call, failing entries skipped.
    	this.waterPressureList = new ArrayList<String>();
    	for (int i=0; i<wpArray.length();i++){
    		try{
    			String item = wpArray.getString(i);
    			this.waterPressureList.add(item);
    		}
    		catch (JSONException e) {
    			
    	    }   		
    	}   	
    }
    
    public void assignXTecArray(JSONArray xtecArray){
    	// Same rule as the alignment list: replaced on each call, failing entries skipped.
    	this.xTecList = new ArrayList<String>();
    	for (int i=0; i<xtecArray.length();i++){
    		try{
    			String item = xtecArray.getString(i);
    			this.xTecList.add(item);
    		}
    		catch (JSONException e) {
    			
    	    }   		
    	}   	
    }

	/**
	 * Rebuilds the per-tower warning map from the array. Only the three known warning codes are
	 * kept, converted to text, so a tower can map to an empty list.
	 */
	public void assignMDWarningDetailsArray(JSONArray warningDetailArray){
		try {
			ArrayList<String> warningDetailsArray;
			// The map is cleared first, so an exception part-way leaves only the towers read
			// before it; the catch below ends the whole rebuild.
			mdWarningDetailsHashMap.clear();

			for (int i = 0; i < warningDetailArray.length(); i++) {
				JSONObject warningArray = warningDetailArray.getJSONObject(i);
				String towerNumber = warningArray.getString(context.getString(R.string.towerNumber_title));

				JSONArray tempArray = warningArray.getJSONArray(context.getString(R.string.warning_details_title));

				warningDetailsArray = new ArrayList<>();

				for (int j = 0; j < tempArray.length(); j++) {
					if (tempArray.getString(j).equals(RenraRenApplication.MDDeviceWarningDetails.TPBATLOW.toString())) {
						warningDetailsArray.add(RenraRenApplication.MDDeviceWarningDetails.TPBATLOW.toString(context));
					} else if (tempArray.getString(j).equals(RenraRenApplication.MDDeviceWarningDetails.TPLOW.toString())) {
						warningDetailsArray.add(RenraRenApplication.MDDeviceWarningDetails.TPLOW.toString(context));
					} else if (tempArray.getString(j).equals(RenraRenApplication.MDDeviceWarningDetails.TPOLDLOW.toString())) {

						warningDetailsArray.add(RenraRenApplication.MDDeviceWarningDetails.TPOLDLOW.toString(context));
					}
				}

				// Keys look like the tower title, a space and the number, kept in array order. A
				// repeated tower number replaces the earlier list.
				mdWarningDetailsHashMap.put(context.getString(R.string.tower_title)+" "+towerNumber, warningDetailsArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
