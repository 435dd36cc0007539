/*
 * Groups a farm's units, queries what they can do, sends commands to them, computes a map region
 * around them and renames the group on the server. Most methods read string keys through mContext
 * and cast its application context to RenraRenApplication, so the group must be built with a
 * Context. The no-argument constructor leaves mContext null. Command sends start one background
 * thread per unit and return at once. The rename calls block until the JSON reply arrives, then
 * report the outcome through LocalBroadcastManager intents that screens listen for.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.torvotor.valley365.activities.EditFarmOrGroupActivity;
import com.torvotor.valley365.dataobjects.SchedulingEquipmentUnit;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONObject;

public class UnitGroup {
	/**
	 * Display name; the Context constructor sets it to the localized group title followed by the
	 * index.
	 */
	public String name;
	public Context mContext;
	/**
	 * Group number sent to the server as groupnum, echoed in command broadcasts and matched as a
	 * string against EditFarmOrGroupActivity.groupIndex.
	 */
	public int index;
	public int farmId;
	/**
	 * Ordered by ascending orderInGroup when units are added through insertUnit.
	 */
	public ArrayList<Unit> units = new ArrayList<Unit>();

	/**
	 * Leaves mContext null, so any method that reads resources or the application needs mContext
	 * assigned first.
	 */
	public UnitGroup() {
	}

	/**
	 * For example, i = 3 gives the name "<group_title> 3" and index 3.
	 */
	public UnitGroup(Context context, int i) {
		this.mContext = context;
		this.name = context.getString(R.string.group_title) + " " + i;
		this.index = i;
	}

	/**
	 * The name is copied after construction so a renamed group keeps its custom name rather than
	 * the default title. Each unit goes through Unit.copy, so the new list does not share Unit
	 * objects with this group.
	 */
	public UnitGroup copy() {
		UnitGroup newGroup = new UnitGroup(this.mContext, this.index);
		newGroup.name = this.name;
        for (int j = 0; j < this.units.size(); j++) {
            Unit unit = this.units.get(j);
            newGroup.units.add(unit.copy());
        }
		return newGroup;
	}

	/**
	 * Inserts before the first unit with a larger orderInGroup, so equal orders keep arrival
	 * order. With orders [1,2,2,3], a new order-2 unit lands at index 3. The exception is two crop
	 * links of equal order that both have a grain bin: the new one goes before the first such link
	 * with a higher bin number.
	 */
	public void insertUnit(Unit unit) {
		for (int i = 0; i < units.size(); i++) {
			if (units.get(i).orderInGroup > unit.orderInGroup) {
				this.units.add(i, unit);
                return;
			}
            // Sort crop links by bin number
            if (units.get(i).orderInGroup == unit.orderInGroup && units.get(i).isCropLink() && unit.isCropLink()) {
                CropLink cropLink = (CropLink)units.get(i);
                CropLink newUnit = (CropLink)unit;
                if (cropLink.grainBin != null && newUnit.grainBin != null && cropLink.grainBin.binNum > newUnit.grainBin.binNum) {
                    this.units.add(i, unit);
                    return;
                }
            }
		}
        this.units.add(unit);
	}

	/**
	 * Returns true on the first pivot controller that offers start, stop, timed start or timed
	 * stop, or the first crop link offering load control. An empty group returns false.
	 */
	public boolean canSendCommands() {
		RenraRenApplication theApp = (RenraRenApplication)mContext.getApplicationContext();

		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);

			if (unit.isPivotController()) {
				PivotController controller = (PivotController)unit;
                if (controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStartPrefix), null) ||
                    controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStopPrefix), null) ||
                    controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStartCmdAbility), null) ||
                    controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStopCmdAbility), null)) {
					return true;
				}
			} else if (unit.unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE) {
				if (unit.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility), null)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only pivot start, stop and timed commands are checked, so this returns true for an empty
	 * group or one without pivots, without testing that load control exists.
	 */
	public boolean hasLoadControlOnly() {
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);

			if (unit.isPivotController()) {
				PivotController controller = (PivotController)unit;
                if (controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStartPrefix), null) ||
                    controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStopPrefix), null) ||
                    controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStartCmdAbility), null) ||
                    controller.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStopCmdAbility), null)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * True if at least one pivot controller permits this command type at this frequency; other
	 * unit types are ignored.
	 */
	public boolean hasPermissionForCommand(RenraRenApplication.pendingCommandType type, RenraRenApplication.commandFrequency frequency) {
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			if (unit.isPivotController() && ((PivotController)unit).hasPermisssionForCommand(type, frequency)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Starts a separate thread for each permitted pivot controller and returns without waiting.
	 * Units lacking permission are skipped silently.
	 */
	public void sendTimedCommand(TimedCommand command) {
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			if (unit.isPivotController() && ((PivotController)unit).hasPermisssionForCommand(command.type, command.frequency)) {
		        RenraRenApplication.SendTimedCommandTask sendTimedCommandTask = new RenraRenApplication.SendTimedCommandTask((PivotController)unit, command, false);
		        new Thread(sendTimedCommandTask).start();
			}
		}
	}

	/**
	 * Checks every unit, pivot or not, for the load-control ability and stops at the first match.
	 */
	public boolean hasLoadControl() {
		RenraRenApplication theApp = (RenraRenApplication)mContext.getApplicationContext();

		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);

			if (unit.isPivotController()) {
				PivotController controller = (PivotController)unit;
				if (controller.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility), null)) {
					return true;
				}
			} else {
				if (unit.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility), null)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Each unit with load control gets its own manual, non-removable override running from now for
	 * 12 hours. Starting at 08:00 gives a stop time of 20:00. Each override is sent on its own
	 * thread.
	 */
	public void sendLoadControlOverride() {
		RenraRenApplication theApp = (RenraRenApplication)mContext.getApplicationContext();

		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			if (unit.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility), null)) {
				LoadControlOverride override = new LoadControlOverride();

				override.username = theApp.name();

				// Stamped with the current time; stopDate is derived from this same instant so the
				// window is exactly 12 hours.
				override.startDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(override.startDate);
				cal.add(Calendar.HOUR, 12);
				override.stopDate = cal.getTime();
				override.overrideType = RenraRenApplication.loadControlOverrideType.OVERRIDE_MANUAL;
				override.removable = false;

				RenraRenApplication.SendLoadControlOverrideTask sendLoadControlOverrideTask = new RenraRenApplication.SendLoadControlOverrideTask(unit, override);
				new Thread(sendLoadControlOverrideTask).start();
			}
		}
	}

	/**
	 * True only when a field commander has a pressure sensor, its w2cp flag is set and its version
	 * is at least 38.
	 */
	public boolean hasWFP() {
		RenraRenApplication theApp = (RenraRenApplication)mContext.getApplicationContext();

		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);

			if (unit.isFieldCommander()) {
				FieldCommander commander = (FieldCommander)unit;

				if (commander.hasPressureSensor() && commander.w2cp && (commander.version >= 38)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Bounds start as a degenerate box at (0,0) and are replaced once a unit with a usable
	 * position is found.
	 */
	public LatLngBounds getMapRegion() {
	    LatLngBounds bounds = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));

        double smallestLatitude = 0.0, largestLatitude = 0.0, smallestLongitude = 0.0, largestLongitude = 0.0;

	    boolean firstValueHit = false;

	    for (int i = 0; i < units.size(); i++) {
	    	Unit unit = units.get(i);
	    	
	    	// if the pivot is not a Circle, it can have a zero latitude or longitude
	    	boolean canHaveZeroLatOrLong = false;
	    	
	    	// Non-circle pivot controllers are counted even when a coordinate is zero, because
	    	// such pivots may legitimately sit on zero latitude or longitude.
	    	if (unit instanceof PivotController) {
	    		PivotController controller = (PivotController)unit;
	    		
	    		if (controller.lateral != RenraRenApplication.lateralType.CIRCLE) {
	    			canHaveZeroLatOrLong = true;
	    		}
	    	}
	    	
	    	// Units with either coordinate exactly zero are otherwise treated as unlocated and
	    	// skipped.
	    	if (((unit.latitude != 0) && (unit.longitude != 0)) || canHaveZeroLatOrLong) {
                // The first located unit seeds all four extremes. Min and max are sorted with
                // Math.min and Math.max in case a unit reports them reversed.
                if (!firstValueHit) {
                    double minLatitude  = unit.getMinLatitude();
                    double maxLatitude  = unit.getMaxLatitude();
                    double minLongitude = unit.getMinLongitude();
                    double maxLongitude = unit.getMaxLongitude();
                    smallestLatitude  = Math.min(minLatitude, maxLatitude);
                    largestLatitude   = Math.max(minLatitude, maxLatitude);
                    smallestLongitude = Math.min(minLongitude, maxLongitude);
                    largestLongitude  = Math.max(minLongitude, maxLongitude);
                    LatLng northeast = new LatLng(largestLatitude, largestLongitude);
                    LatLng southwest = new LatLng(smallestLatitude, smallestLongitude);
                    bounds = new LatLngBounds(southwest, northeast);
                    firstValueHit = true;
	    		} else {
                    // Later units widen the running extremes, while bounds grows to include the
                    // unit's position.
                    smallestLatitude  = Math.min(smallestLatitude, unit.getMinLatitude());
                    largestLatitude   = Math.max(largestLatitude,  unit.getMaxLatitude());
                    smallestLongitude = Math.min(smallestLongitude,unit.getMinLongitude());
                    largestLongitude  = Math.max(largestLongitude, unit.getMaxLongitude());
                    LatLng latlong = new LatLng(unit.latitude, unit.longitude);
                    bounds = bounds.including(latlong);
	    		}
	    	}
	    }
	    
	    // If we hit no locatable units then set everything to the default lat long
	    if (!firstValueHit) {
	        // With nothing located, every extreme collapses onto the app's default point, so the
	        // padding step below always runs.
	        smallestLatitude  = RenraRenApplication.DEFAULT_LATITUDE;
	        largestLatitude   = RenraRenApplication.DEFAULT_LATITUDE;
	        smallestLongitude = RenraRenApplication.DEFAULT_LONGITUDE;
	        largestLongitude  = RenraRenApplication.DEFAULT_LONGITUDE;
	    }
	    
	    // If there is only one pivot, we want 1500' in each direction
	    if ((smallestLatitude == largestLatitude) || (smallestLongitude == largestLongitude)) {
	    	if (smallestLatitude == largestLatitude) {
	    		// Feet become meters, and meters become degrees through the fixed
	    		// meters-per-degree of latitude.
	    		smallestLatitude -= (1500 * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
	    		largestLatitude  += (1500 * RenraRenApplication.FEET2METERS) / RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
	    	}
	    	
	    	if (smallestLongitude == largestLongitude) {
	    		// A degree of longitude shrinks with latitude, so the width is taken at the box's
	    		// middle latitude. Latitude padding is symmetric, so this midpoint is unchanged by
	    		// it.
	    		smallestLongitude -= (1500 * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude((smallestLatitude + largestLatitude) / 2);
	    		largestLongitude  += (1500 * RenraRenApplication.FEET2METERS) / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude((smallestLatitude + largestLatitude) / 2);
	    	}
	    	
	        LatLng northeast = new LatLng(largestLatitude, largestLongitude);
	        LatLng southwest = new LatLng(smallestLatitude, smallestLongitude);
	        bounds = new LatLngBounds(southwest, northeast);
	    }
	    
        return bounds;
	}

    public void sendNewAPIGroupName() {
        RenraRenApplication theApp = (RenraRenApplication)mContext.getApplicationContext();
        // The GET query carries the URI-encoded username, group number, encoded group name,
        // platform tag and token. The reply is handled synchronously through
        // assignJSONParametersFromRequest.
        String request = mContext.getString(R.string.apiPath) + mContext.getString(R.string.sendNewAPIGroupNameURL) + Uri.encode(theApp.name());
        request += "&groupnum=" + this.index;
        request += "&groupname=" + Uri.encode(this.name);
        request += "&os=droid&v=3.8.9";
        request += "&token=" + theApp.token();
        this.assignJSONParametersFromRequest(request, RenraRenApplication.requestType.SEND_NEW_API_GROUP_NAME_REQUEST);
    }

    public void assignJSONParametersFromRequest(String request, RenraRenApplication.requestType type) {
        // The request is made before the type is examined, so unlisted types still hit the server,
        // but their reply is ignored.
        JSONObject rootObject = JSONParser.getJSONFromUrl(request, mContext);

        switch (type) {
        case SEND_NEW_API_GROUP_NAME_REQUEST: {
            Log.d("UnitGroup", "Got a response from the send group name request.");
            assignNewAPICommandResponse(rootObject);
            break;
            }
        default:
            break;
        }
    }

    /**
     * The error object is optional. Without it, errorCode stays 0 and the reply counts as good
     * unless the response itself is null.
     */
    public void assignNewAPICommandResponse(JSONObject responseObject) {
        JSONObject msg = ParseTool.parseJSONObject(responseObject, mContext.getString(R.string.kError));
        String errorTxt = "";
        int errorCode = 0;

        if (msg != null) {
            errorCode = ParseTool.parseInt(msg, mContext.getString(R.string.kCode));
            errorTxt = ParseTool.parseString(msg, mContext.getString(R.string.kErrorText));
        }

        boolean good = responseObject != null && commandIsOK(errorCode);
        // Listeners receive the group index and a good flag. On failure they also get the app's
        // localized message for the server's code and text.
        Intent broadcast = new Intent(mContext.getString(R.string.kCommandBroadcast));
        broadcast.putExtra("good", good);
        broadcast.putExtra("index", index);

        if (!good) {
            RenraRenApplication theApp = (RenraRenApplication)mContext.getApplicationContext();
            broadcast.putExtra("error", theApp.localizedCommandErrorText(errorTxt, errorCode));
        }

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
    }

	/**
	 * Only code 0 means success; every non-zero code is an error.
	 */
	public boolean commandIsOK(int errorCode) {
        return errorCode == 0;
    }

    /**
     * Without load control only pivot controllers are returned. With it, pivots and crop links are
     * returned in list order. Both cases return copies.
     */
    public ArrayList<Unit> getTempUnits() {
		ArrayList<Unit> tempUnits = new ArrayList<Unit>();

		if (this.hasLoadControl() == false) {
			tempUnits = this.getPivotControllers();
		} else {
			for (int i = 0; i < this.units.size(); i++) {
				Unit unit = this.units.get(i);
				if (unit.isPivotController() || unit.unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE) {
					tempUnits.add(unit.copy());
				}
			}
		}
		return tempUnits;
	}

	/**
	 * Copies let callers edit the returned units without changing this group.
	 */
	public ArrayList<Unit> getPivotControllers() {
		ArrayList<Unit> tempUnits = new ArrayList<Unit>();

		for (int i = 0; i < this.units.size(); i++) {
			Unit unit = this.units.get(i);
			if (unit.isPivotController()) {
				tempUnits.add(unit.copy());
			}
		}
		
		return tempUnits;
	}

    /**
     * Unlike the other getters, these are the group's own instances, cast rather than copied, so
     * changes show up in this group.
     */
    public ArrayList<SchedulingEquipmentUnit> getSchedulingEquimentUnits() {
        ArrayList<SchedulingEquipmentUnit> schedulingEquipmentUnits = new ArrayList<SchedulingEquipmentUnit>();

        for (int i = 0; i < this.units.size(); i++) {
            Unit unit = this.units.get(i);

            if (unit.unitType == RenraRenApplication.unitTypeNumber.SCHEDULING_UNIT_TYPE) {
                schedulingEquipmentUnits.add((SchedulingEquipmentUnit)unit);
            }
        }

        return schedulingEquipmentUnits;
    }



    /**
     * Keeps pivot controllers plus crop links flagged with either analog input, as copies in list
     * order.
     */
    public ArrayList<Unit> getUnits() {
		ArrayList<Unit> usableUnits = new ArrayList<Unit>();
		
		for (int i = 0; i < this.units.size(); i++) {
			Unit unit = this.units.get(i);
			
			if (unit.isPivotController() || (unit.isCropLink() && (unit.isPkAnalog1 || unit.isPkAnalog2))) {
				usableUnits.add(unit.copy());
			}
		}
		
		return usableUnits;
	}

    public void updateGroupName(URL url, String groupName, Context ctx) {
        // Stays empty when there is no user name or ISO-8859-1 encoding throws, so the PUT is then
        // sent with an empty user name.
        String encodedUserName = "";
        RenraRenApplication theApp = (RenraRenApplication)ctx.getApplicationContext();
        try {
            if (theApp.name() != null) {
                encodedUserName = URLEncoder.encode(theApp.name(), "ISO-8859-1");
            }
        }
        catch (UnsupportedEncodingException u) {
            u.printStackTrace();
        }

        // Show progress dialog start in edit base activity with broadcast
        final Intent intent = new Intent(ctx.getString(R.string.kUpdateGroupNameBroadcast));
        // Sent before the blocking request so the edit screen can show progress while this method
        // waits.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

        // Get The JSON
        JSONObject fileJSONObject = JSONParser.getJSONFromPutUrl(encodedUserName, theApp.token(), url.toString(), groupName, mContext);
        String status = "";
        String errorMessage = "";

        // A null reply or missing status leaves status empty, which falls through to the failure
        // broadcast with an empty message.
        if (fileJSONObject != null) {
            if (!fileJSONObject.isNull("status"))
                status = ParseTool.parseString(fileJSONObject, "status");
            if (!fileJSONObject.isNull("message"))
                errorMessage = ParseTool.parseString(fileJSONObject, "message");
        }

        // Only the exact string "success" counts; any other status takes the failure path.
        if (status.equals("success")) {
            // Broadcast database changed alert to everyone.
            final Intent intent2 = new Intent(ctx.getString(R.string.kDataUpdatedBroadcast));
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent2);

            // Update Local Group Name
            for (int i = 0; i < theApp.userGroups.size(); i++) {
                UnitGroup theGroup = theApp.userGroups.get(i);

                // Group indexes are compared as strings. The new name comes from
                // EditFarmOrGroupActivity.updatedGroupName, not from the groupName argument, so
                // that field must already hold the new name.
                if (String.valueOf(theGroup.index).equals(EditFarmOrGroupActivity.groupIndex)) {
                    theGroup.name = EditFarmOrGroupActivity.updatedGroupName;
                    EditFarmOrGroupActivity.groupName = EditFarmOrGroupActivity.updatedGroupName;
                    break;
                }
            }
        } else {
            // Tell listeners the update failed, with the server's message
            final Intent intent3 = new Intent(ctx.getString(R.string.kGroupNameUpdateFailedBroadcast));
            intent3.putExtra("GroupNameUpdateFailMessage", errorMessage);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent3);
        }
    }
}
