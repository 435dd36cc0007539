package net.renraren.wagnetmobile.dataobjects;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import com.torvotor.valley365.utilities.ColorManager;
import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;

/**
 * Shared pivot logic: angle limits, speed, endgun and VFD tables clipped to a view arc from angle1
 * to angle2, and status colors.
 */
public abstract class PivotController extends Unit {

    // Basic
	public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
	public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
	/**
	 * Used by calculateTimeBetweenAngles whenever dir is idle.
	 */
	public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	
	/**
	 * Equal limits mean the full circle, and max_angle < min_angle means the arc wraps through 0.
	 */
	public double min_angle;
	public double max_angle;
	
	// Pressure
	public boolean pumpState;
	
	public double getClosestAngleToAngle(final double d) {
        // Laterals other than a circle get no angle limit, and d is returned as is.
        if( this.lateral != RenraRenApplication.lateralType.CIRCLE ) return d;

        double lower = min_angle, upper = max_angle;
        // Equal limits mean no restriction, so every d in 0..360 comes back unchanged.
        if( lower == upper ) { lower = 0; upper = 360; }

        // When upper < lower the allowed arc wraps through 0. For example, 300..60 accepts both
        // 350 and 10.
        if( upper < lower ? (d >= lower || d <= upper) : (d >= lower && d <= upper) )
            return d;
        
        // Distance to each limit, also across the 0/360 boundary
        double diff1 = Math.min(Math.min(Math.abs(d - lower),Math.abs(d+360.0 - lower)),Math.abs(d - (360.0+lower)));
        double diff2 = Math.min(Math.min(Math.abs(d - upper),Math.abs(d+360.0 - upper)),Math.abs(d - (360.0+upper)));
        
        // Ties go to upper. Example: with limits 30..90 and d = 350, diff1 is 40 (350 against 390)
        // and diff2 is 100 (350 against 450), so 30 is returned.
        return diff1 < diff2 ? lower : upper;
    }

    public SpeedTable getSpeedTableForDisplay(final SpeedTable o, final double angle1, final double angle2) {

        // Lets make the zones into a nice neat collection of arrays
        // first lets build a temp set of the speed table entries
        ArrayList<Double> starts = new ArrayList<Double>();
        ArrayList<Double> stops = new ArrayList<Double>();
        ArrayList<Double> speeds = new ArrayList<Double>();
        
        double[] spdValues = o.speeds;
    	//check if table type is a base rate table then add base rate table as speed value
    	if(o.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE){
    		// Base-rate tables show their base values, and the result's speeds array then holds
    		// those bases.
    		spdValues = o.bases;
    	}
        
        for(int i = 0; i < o.numEntries; i++) {
            // Only add them to the array if they have values
            // stop marks the end of the list, or potentially
            // the end of a table... this can happen from time
            // to time since the end of the table is not left
            // empty, but instead reverts to a different set
            // of starts and stops, so we cannot rely totally
            // on the end
            double start = o.starts[i];
            double stop = o.stops[i];
            double speed = spdValues[i];

            // An entry counts as present when its start or stop is nonzero. The first entry with
            // both at 0 ends the scan, and later entries are ignored.
            if( (start != 0.0) || (stop != 0.0) ) {
                starts.add(start);
                stops.add(stop);
                speeds.add(speed);
                continue;
            }


            // if its a precision link, stop is kind of by default when end of list is reached.
            if(i == 0) {
                // An all-zero first entry still yields one entry: 0..360 for a precision link,
                // 0..0 otherwise.
                starts.add(start);
                //check if unit is precision link
                if (isPrecisionLink()) {
                    stops.add(360.0);
                } else {
                    stops.add(stop);
                }
                speeds.add(speed);
            } else if(isPrecisionLink()){
                // The list holds one entry per earlier index at this point, so i - 1 is the
                // previous entry. For a precision link, a stop of 0 on it is read as running to
                // 360.
                if(o.stops[i-1]==0) {
                    stops.set((i - 1), 360.0);
                }
            }

            break;
        }
        
        // The braces are only for scope
        {
            ArrayList<Double> temp_starts = new ArrayList<Double>();
            ArrayList<Double> temp_stops = new ArrayList<Double>();
            ArrayList<Double> temp_speeds = new ArrayList<Double>();

            // The entries are only clipped to the view when the angles cover
            // (almost) the whole circle or (almost) nothing
            boolean alternative_viewing = false;
            // Speed entries are clipped only when the view spans at least 359 or at most 1 degree.
            // For any span in between, they are returned unclipped.
            if (Math.abs(angle2 - angle1) >= 359.0)
                alternative_viewing = true;
            else if (Math.abs(angle2 - angle1) <= 1.0)
                alternative_viewing = true;

            if (alternative_viewing == true) {
                for (int i = 0; i < starts.size(); i++) {
                    double temp_start = starts.get(i).doubleValue();
                    double temp_stop = stops.get(i).doubleValue();
                    double temp_speed = speeds.get(i).doubleValue();

                    boolean start_is_in_view = false;
                    // angle2 < angle1 means the view wraps through 0, so a point is in view when
                    // it lies on either side of the wrap.
                    if (angle2 < angle1)
                    {
                        if (temp_start >= angle1 || temp_start <= angle2)
                            start_is_in_view = true;
                    }
                    else if (temp_start >= angle1 && temp_start <= angle2)
                        start_is_in_view = true;


                    boolean stop_is_in_view = false;
                    if (angle2 < angle1)
                    {
                        if (temp_stop >= angle1 || temp_stop <= angle2)
                            stop_is_in_view = true;
                    }
                    else if (temp_stop >= angle1 && temp_stop <= angle2)
                        stop_is_in_view = true;


                    // Completely in range
                    if (start_is_in_view == true && stop_is_in_view == true) {
                        // No overlap!
                        if ((temp_start <= angle2 && temp_stop <= angle2) || (temp_start >= angle1 && temp_stop >= angle1)) {
                            temp_starts.add(temp_start);
                            temp_stops.add(temp_stop);
                            temp_speeds.add(temp_speed);
                        }
                        // An Overlap!
                        else {
                            // Break it in two ranges

                            temp_starts.add(temp_start);
                            temp_stops.add(angle2);
                            temp_speeds.add(temp_speed);

                            temp_starts.add(angle1);
                            temp_stops.add(temp_stop);
                            temp_speeds.add(temp_speed);
                        }
                    }
                    // Partially in range
                    else if (start_is_in_view == true && stop_is_in_view == false) {
                        temp_starts.add(temp_start);
                        temp_stops.add(angle2);
                        temp_speeds.add(temp_speed);
                    }
                    else if (start_is_in_view == false && stop_is_in_view == true) {
                        temp_starts.add(angle1);
                        temp_stops.add(temp_stop);
                        temp_speeds.add(temp_speed);
                    }
                    // Not in view at all
                    else if ((temp_start > angle2 && temp_stop > angle2) || (temp_start < angle1 && temp_stop < angle1)) {
                    }
                    // Have to assume they jumped the whole region
                    else {
                        // Both ends are outside the view but on opposite sides, so the entry
                        // covers the whole view and the view bounds replace its own.
                        temp_starts.add(angle1);
                        temp_stops.add(angle2);
                        temp_speeds.add(temp_speed);
                    }
                }

                starts = temp_starts;
                stops = temp_stops;
                speeds = temp_speeds;
            }
        }


        // Now we can convert their values back to arrays
        SpeedTable table = o.copy();

        // Array lengths follow the filtered list and may differ from o.numEntries.
        double[] temp_new_starts = new double[starts.size()];
        double[] temp_new_stops = new double[starts.size()];
        double[] temp_new_speeds = new double[starts.size()];
        for(int i = 0; i < starts.size(); i++) {
            temp_new_starts[i] = starts.get(i);
            temp_new_stops[i] = stops.get(i);
            temp_new_speeds[i] = speeds.get(i);
        }
        
        table.starts = temp_new_starts;
        table.stops = temp_new_stops;
        table.speeds = temp_new_speeds;

        return table;
    }

    public EndgunTable getEndgunTableForDisplay(final EndgunTable o, final double angle1, final double angle2) {

        EndgunTable table = o;
        // No clipping when the view covers (almost) the whole circle or (almost) nothing
        double diff = angle2 - angle1;
        // In this case the caller gets o itself rather than a copy, so changes made to the result
        // reach the input table. Otherwise a copy with clipped arrays is returned.
        if ((Math.abs(diff) >= 359.0) ||
                (Math.abs(diff) <= 1.0))
        {
            return o;
        }

        ArrayList<Double> starts = new ArrayList<Double>();
        ArrayList<Double> stops = new ArrayList<Double>();


        for(int i = 0; i < o.starts.length; i++) {
            double temp_start = o.starts[i];
            double temp_stop = o.stops[i];


            boolean start_is_in_view = false;
            if (angle2 < angle1)
            {
                if (temp_start >= angle1 || temp_start <= angle2)
                    start_is_in_view = true;
            }
            else if (temp_start >= angle1 && temp_start <= angle2)
                start_is_in_view = true;


            boolean stop_is_in_view = false;
            if (angle2 < angle1)
            {
                if (temp_stop >= angle1 || temp_stop <= angle2)
                    stop_is_in_view = true;
            }
            else if (temp_stop >= angle1 && temp_stop <= angle2)
                stop_is_in_view = true;


            // Completely in range
            if (start_is_in_view == true && stop_is_in_view == true) {
                // No overlap!
                if ((temp_start <= angle2 && temp_stop <= angle2) || (temp_start >= angle1 && temp_stop >= angle1) || (angle2 < angle1 && temp_start >= angle1 && temp_stop <= angle2)) {
                    starts.add(temp_start);
                    stops.add(temp_stop);
                }
                // An Overlap!
                else {
                    // Break it in two ranges

                    starts.add(temp_start);
                    stops.add(angle2);

                    starts.add(angle1);
                    stops.add(temp_stop);
                }
            }
            // Partially in range
            else if (start_is_in_view == true && stop_is_in_view == false) {
                starts.add(temp_start);
                stops.add(angle2);
            }
            else if (start_is_in_view == false && stop_is_in_view == true) {
                starts.add(angle1);
                stops.add(temp_stop);
            }
            // Not in view at all
            else if ((temp_start > angle2 && temp_stop > angle2) || (temp_start < angle1 && temp_stop < angle1)) {
            }
            // Have to assume they jumped the whole region
            else {
                starts.add(angle1);
                stops.add(angle2);
            }
        }


        table = o.copy();
        double[] temp_new_starts = new double[starts.size()];
        double[] temp_new_stops = new double[starts.size()];
        for(int i = 0; i < starts.size(); i++) {
            temp_new_starts[i] = starts.get(i);
            temp_new_stops[i] = stops.get(i);
        }
        table.starts = temp_new_starts;
        table.stops = temp_new_stops;

        return table;
    }

    
    public VFDTable getVFDTableForDisplay(final VFDTable o, final double angle1, final double angle2) {

        // Lets make the zones into a nice neat collection of arrays
        // first lets build a temp set of the vfd table entries,
        // filling the gaps between them with the maximum frequency
        
        ArrayList<Double> starts = new ArrayList<>();
        ArrayList<Double> stops = new ArrayList<>();
        ArrayList<Double> frequencies = new ArrayList<>();
        
        // Gaps are filled at vfdFrequencyMax. Example: entries 30..90 at 40 and 120..200 at 50
        // give 0..30 max, 30..90 at 40, 90..120 max, 120..200 at 50, and 200..360 max.
        for(int i = 0; i < o.numEntries; i++) {
            double start = o.starts[i];
            double stop = o.stops[i];
            double frequency = o.frequencies[i];

            // Only add them to the array if they have values
            // stop marks the end of the list, or potentially
            // the end of a table... this can happen from time
            // to time since the end of the table is not left
            // empty, but instead reverts to a different set
            // of starts and stops, so we cannot rely totally
            // on the end
            if(start == 0.0 && stop == 0.0) {
                // Since we are leaving the empty space behind, it must be in full vfd
                if (i > 0) {
                    // The tail from the previous stop to 360 runs at vfdFrequencyMax. With no
                    // entries at all, the whole circle 0..360 does.
                    starts.add(o.stops[i - 1]);
                    stops.add(360.0);
                    frequencies.add(o.vfdFrequencyMax);
                } else {
                    starts.add(stop);
                    stops.add(360.0);
                    frequencies.add(o.vfdFrequencyMax);
                }
                break;
            }
            else {
                // A first entry starting above 0 gets a leading gap from 0 at maximum frequency.
                if (i == 0 && start > 0.0) {
                    starts.add(0.0);
                    stops.add(start);
                    frequencies.add(o.vfdFrequencyMax);
                }
                starts.add(start);
                stops.add(stop);
                frequencies.add(frequency);

                if (i < o.numEntries - 1) {
                    // When the next entry is all zero its start is 0, so no gap is added here and
                    // that zero entry adds the tail instead.
                    double new_start = o.starts[i + 1];

                    if (new_start > stop) {
                        starts.add(stop);
                        stops.add(new_start);
                        frequencies.add(o.vfdFrequencyMax);
                    }
                } else if (stop < 360.0) {
                    // A stop of 0 on the last entry means it runs to the end of the circle.
                    if (stop == 0.0) {
                        // The entry just added runs to the end of the circle
                        stops.set(stops.size() - 1, 360.0);
                    }
                    else {
                        starts.add(stop);
                        stops.add(360.0);
                        frequencies.add(o.vfdFrequencyMax);
                    }
                }
            }
        }

        // Now that we have all of the entries where we want them, lets break them down into the view
        // this area uses starts, stops and frequencies

        ArrayList<Double> temp_starts = new ArrayList<Double>();
        ArrayList<Double> temp_stops = new ArrayList<Double>();
        ArrayList<Double> temp_frequencies = new ArrayList<Double>();

        // Unlike speed tables, VFD entries are always clipped to the view.
        for(int i = 0; i < starts.size(); i++) {
            double temp_start = starts.get(i).doubleValue();
            double temp_stop = stops.get(i).doubleValue();
            double temp_frequency = frequencies.get(i).doubleValue();

            boolean start_is_in_view = false;
            if (angle2 < angle1) {
                if (temp_start >= angle1 || temp_start <= angle2)
                    start_is_in_view = true;
            }
            else if (temp_start >= angle1 && temp_start <= angle2)
                start_is_in_view = true;


            boolean stop_is_in_view = false;
            if (angle2 < angle1) {
                if (temp_stop >= angle1 || temp_stop <= angle2)
                    stop_is_in_view = true;
            }
            else if (temp_stop >= angle1 && temp_stop <= angle2)
                stop_is_in_view = true;



            // Completely in range
            if (start_is_in_view == true && stop_is_in_view == true) {
                // No overlap!
                if ((temp_start <= angle2 && temp_stop <= angle2) || (temp_start >= angle1 && temp_stop >= angle1)) {
                    temp_starts.add(temp_start);
                    temp_stops.add(temp_stop);
                    temp_frequencies.add(temp_frequency);
                }
                // An Overlap!
                else {
                    // Break it in two ranges

                    temp_starts.add(temp_start);
                    temp_stops.add(angle2);
                    temp_frequencies.add(temp_frequency);

                    temp_starts.add(angle1);
                    temp_stops.add(temp_stop);
                    temp_frequencies.add(temp_frequency);
                }
            }
            // Partially in range
            else if (start_is_in_view == true && stop_is_in_view == false) {
                temp_starts.add(temp_start);
                temp_stops.add(angle2);
                temp_frequencies.add(temp_frequency);
            }
            else if (start_is_in_view == false && stop_is_in_view == true) {
                temp_starts.add(angle1);
                temp_stops.add(temp_stop);
                temp_frequencies.add(temp_frequency);
            }
            // Not in view at all
            else if ((temp_start > angle2 && temp_stop > angle2) || (temp_start < angle1 && temp_stop < angle1)) {
            }
            // Have to assume they jumped the whole region
            else {
                temp_starts.add(angle1);
                temp_stops.add(angle2);
                temp_frequencies.add(temp_frequency);
            }
        }

        starts = temp_starts;
        stops = temp_stops;
        frequencies = temp_frequencies;

        // Now we can convert their values back to arrays
        VFDTable table = o.copy();
        
        double[] new_starts = new double[starts.size()];
        double[] new_stops = new double[starts.size()];
        double[] new_frequencies = new double[starts.size()];
        
        for(int i = 0; i < starts.size(); i++) {
            new_starts[i] = starts.get(i);
            new_stops[i] = stops.get(i);
            new_frequencies[i] = frequencies.get(i);
        }
    
        table.starts = new_starts;
        table.stops = new_stops;
        table.frequencies = new_frequencies;
        
        return table;
    }
    
    /**
     * Returns the keys "statusColor" and "irrigatedColor". assignStatus runs first so that status
     * and behind reflect the current data.
     */
    public HashMap<String, Integer> getStatusColor(boolean withAlpha) {
    	assignStatus();
    	
        ColorManager cm = new ColorManager(context);
        HashMap<String, Integer> colors = new HashMap<String, Integer>();
        
        int color = 0;
        int color2 = 0;
        int alpha = 0x99;
        
        // Missing data or a unit that is behind overrides the run status with the comm color.
        if (dataIsAvailable == true && behind == false) {
        	// Set the pivot color
            switch (this.status) {
              case ON:
              case FWD:
              case REV:
            	  boolean wet = false;
            	  boolean aux1 = false;
            	  // Pump-type units count as wet by pumpState and all others by pressure above 0.
            	  // Only pump units can show the aux1 variants.
            	  boolean pumpUnit = this.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE 
            			  || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE
            			  || this.unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE;
            	  if (pumpUnit) {
            		  if (this.pumpState && behind == false) wet = true;
            	  } else {
            		  if (this.getPressure() > 0 && behind == false) wet = true;
            	  }
            	  
            	  if (pumpUnit && this.relay1.state == true) aux1 = true;
            	  
            	  // color2 is set only when running wet and stays 0 in every other case.
            	  if (wet) {
            		  if (aux1) {
  	            		color = cm.getRunWetAuxPivotColor();
  	            	  	color2 = cm.getRunWetAuxIrrigatedColor();
  	            	} else {
  	            		color = cm.getRunWetPivotColor();
  	            		color2 = cm.getRunWetIrrigatedColor();
  	            	}
            	  } else {
            		  if (aux1) {
            			color = cm.getRunDryAuxPivotColor();
            		  } else {
            			color = cm.getRunDryPivotColor();  
            		  }
            	  }
            	  alpha = 0x80;
                  break;

              case IDLE:
            	color = cm.getIdlePivotColor();
            	alpha = 0x99;
                break;

              case OFF:
              default:
            	  color = cm.getOffPivotColor();
            	  alpha = 0x80;
            	  break;
            }
        } else {
        	color = cm.getCommPivotColor();
        }
        
        // Alpha is 0x80 when running or off and 0x99 when idle or in the comm state. With alpha
        // applied, a color2 of 0 becomes black at that alpha.
        if (withAlpha == true) {
        	color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        	color2 = Color.argb(alpha, Color.red(color2), Color.green(color2), Color.blue(color2));
        }
        
        
        colors.put("statusColor", color);
        colors.put("irrigatedColor", color2);
        
        return colors;
    }
    
    public HashMap<String, Integer> getStatusColor(boolean withAlpha, double zoom) {
    	// Below the transparency zoom the colors keep their own alpha. A zoom of 0 is handled like
    	// a zoom above the threshold.
    	if ((zoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) && (zoom != 0)) {
    		return getStatusColor(false);
    	} else {
    		return getStatusColor(withAlpha);
    	}
    }
    
    /**
     * The gradient runs from y 0 to radius and mirrors beyond it. No data gives flat grey, behind
     * is checked before power, and any power state other than on or idle is red.
     */
    public LinearGradient getStatusShader(float radius) {
    	RenraRenApplication mApplication = (RenraRenApplication)context.getApplicationContext();	
    	
        // we give default circles the status color
        if(dataIsAvailable == false) {
        	LinearGradient test;
        	if (context.getResources().getBoolean(R.bool.isTablet)) {
        		test = new LinearGradient(0, 0, 0, radius, 0xffE2E2E2,0xffE2E2E2, Shader.TileMode.MIRROR);
        	} else {
        		test = new LinearGradient(0, 0, 0, radius, 0xffE2E2E2,0xffE2E2E2, Shader.TileMode.MIRROR);
        	}
        	return test;
        }
        // Force circle to be backlit if it is behind
        else if(behind == true) {
        	return new LinearGradient(0, 0, 0, radius, 0xff262626,0xffA6A6A6, Shader.TileMode.MIRROR);
        }
        // Otherwise we'll just make it the normal color
        else {
	        if(power == RenraRenApplication.powerStatus.POWER_ON) {
	        	return new LinearGradient(0, 0, 0, radius, 0xff00CC00,0xff006600, Shader.TileMode.MIRROR);
	        }
	        else if(power == RenraRenApplication.powerStatus.POWER_IDLE) {
	        	return new LinearGradient(0, 0, 0, radius, 0xffEEEEEE,0xffCCCCCC, Shader.TileMode.MIRROR);
	        }
	        else {
	        	return new LinearGradient(0, 0, 0, radius, 0xffFF0000,0xffCC0000, Shader.TileMode.MIRROR);
	        }
	        
        }
    }
    
    public int getColorForSpeedValue(double current_value, double min_value, double max_value, boolean reverseColors) {
    	 
    	// Lets interpret the color values
        current_value = Math.min(max_value, Math.max(min_value, current_value));
        // Lets just reverse the colors for the tabs
        if (reverseColors) {
            current_value = max_value + min_value - current_value;
        }
        
        double red = 1.0;
        double blue = 0.0;
        double green = 1.0;
        
        // 75% - 100%, transform green from 0.5 to 0
        if (current_value >= (min_value + 3 * (max_value - min_value) * 0.25)) {
    		green = 0.5 * (1 - ((current_value - (min_value + 3 * (max_value - min_value) * 0.25)) / ((max_value) - (min_value + 3 * (max_value - min_value) * 0.25) ) ) ); 
        }
        // 50% - 75%, transform green from 1 to 0.5
        else if (current_value >= (min_value + 2 * (max_value - min_value) * 0.25)) {
        	green = 0.5 + 0.5 * (1 - ((current_value - (min_value + 2 * (max_value - min_value) * 0.25)) / ((min_value + 3 * (max_value - min_value) * 0.25) - (min_value + 2 * (max_value - min_value) * 0.25) ) ));
        }
        // 25% - 50%, transform red from 0 to 1
        else if (current_value >= (min_value + 1 * (max_value - min_value) * 0.25)) {
        	red = (current_value - (min_value + 1 * (max_value - min_value) * 0.25)) / ((min_value + 2 * (max_value - min_value) * 0.25) - (min_value + 1 * (max_value - min_value) * 0.25) );
        }
        // 0% - 25%, blue with green from 0 to 1
        else {
        	red = 0.0;
        	blue = 1.0;
        	green = 0.0 + 1.0 * ((current_value - (min_value + 0 * (max_value - min_value) * 0.25)) / ((min_value + 1 * (max_value - min_value) * 0.25) - (min_value + 0 * (max_value - min_value) * 0.25) ) );
        }
        
        // Alpha is always 127. When min equals max every value falls in the top band, 0/0 gives
        // NaN, and the cast turns it into green 0, so the result is red.
        return Color.argb(127, (int)(red * 255), (int)(green * 255), (int)(blue * 255));
    }
    
    

    public int getColorForEndgunType(RenraRenApplication.pivotTableType table_type, double zoom) {
    	// Below the transparency zoom the endgun color is fully opaque, otherwise 0x7f. A zoom of
    	// 0 gets 0x7f.
    	if ((zoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) && (zoom != 0)) {
    		return getColorForEndgunType(table_type, 0xff);
    	} else {
    		return getColorForEndgunType(table_type, 0x7f);
    	}
    }
    
	/**
	 * The given alpha replaces the color's own. Unlisted table types fall back to the first endgun
	 * color.
	 */
	public int getColorForEndgunType(RenraRenApplication.pivotTableType table_type, int alpha) {
		ColorManager cm = new ColorManager(context);
		switch (table_type) {
		case PIVOT_TABLE_ENDGUN: {
			int color = cm.getEg1PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_ENDGUN_2: {
			int color = cm.getEg2PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_ENDGUN_3: {
			int color = cm.getEg3PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_ENDGUN_4: {
			int color = cm.getEg4PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_AUX_RELAY_1: {
			int color = cm.getAux1PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		case PIVOT_TABLE_AUX_RELAY_2: {
			int color = cm.getAux2PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		default: {
			int color = cm.getEg1PivotColor();
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		}
	}
	
	public double calculateTimeBetweenAngles(double startAngle, double endAngle) {
		
		// While idle, the last direction of travel is used so that a time can still be estimated.
		RenraRenApplication.directionStatus tempDir = dir;
		if(dir == RenraRenApplication.directionStatus.DIRECTION_IDLE) {
			tempDir = lastDir;
		}
		
		return calculateTimeBetweenAngles(startAngle, endAngle, tempDir);
	}
	
}
