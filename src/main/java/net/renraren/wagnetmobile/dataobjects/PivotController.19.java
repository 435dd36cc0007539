package net.renraren.wagnetmobile.dataobjects;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;

public abstract class PivotController extends Unit {

	public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF; 
	public double currDistance;
	public double pivotSpeed = -1.0; 
	/**
	 * Read as valid only through hasValidPivotAngle.
	 */
	public double pivotAngle = -1.0; //Will have a value from -1 to 360 (-1 means no-angle).
	public double errorAngle = -1.0; //Error when taking angle -1 means no error
	public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE; //idle, unknown, forward, or reverse
	public RenraRenApplication.directionStatus lastDir = RenraRenApplication.directionStatus.DIRECTION_IDLE; //idle, unknown, forward, or reverse
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE; //lateral type for span or circle pivot
	public boolean stopAngleEnabled; //Determines if a stop angle for SIS was set
	/**
	 * getMinutesUntilSIS treats -1 as "no stop angle" as well.
	 */
	public double stopAtAngle; //Only relevant if stopAngleEnabled is true
	public int fullHr;
	public int fullMin;
	public boolean hasSpeedControl;
	public boolean isCalculatingRate;
	public int activeSpeedTable;
	

    /**
     * Returns 0 unless the pivot is a circle and a stop angle is enabled. Works in 0.1° steps,
     * each worth 1/3600 of the circle.
     */
    private double calculateTimeBetweenAnglesForPrecisionLink(double startAngle, double stopAngle, RenraRenApplication.directionStatus direction, double ipm, double wheelTrack, double maxSpeed) 
    {
    	boolean stopAtAngleActive=stopAngleEnabled;
		double totalTime = 0;
    	boolean VRIActive = hasSpeedControl && (activeSpeedTable != 4);
    	
    	if (lateral == RenraRenApplication.lateralType.CIRCLE)
    	{
            // This is the circumference at the wheel track. A track of 1000 gives about 6283.2, or
            // 75398.2 after the ×12.
            double Length = Math.PI * 2 * wheelTrack;
            double Length_inches = Length * 12;
            // This is the time to cross one 0.1° step at maxSpeed: 75398.2 / maxSpeed / 3600.
            double TimeDegree = Length_inches / maxSpeed / 3600; //Time per angle step
    	
            HashMap<Double, Double> speedList = new HashMap<Double, Double>();
            
            SpeedTable table = getCurrentSpeedTableForDirection(direction);
            
            boolean needToLoadConstantSpeed = !VRIActive; 
            
            if (table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
            	needToLoadConstantSpeed = true;
            
            if (!needToLoadConstantSpeed)  //Need to create a whole table of the speed at each angle
            {
               	if (table != null) //Otherwise we have no info
            	{
                	//Note:  Arrays are from 0 to 359 inclusive!
              		for (double i=0; i<360; i=i+.1)
            		{
            			// Keys are rounded to one decimal because adding 0.1 to a double drifts
            			// (0.1 ten times is not exactly 1.0). The lookups below round the same way
            			// so their keys match.
            			speedList.put(Math.round(i*10)/10.0, 1.0);
            		}
            		
            		for (int i = 0; i < table.numEntries; i++)
            		{
            			double start_angle = table.starts[i];
            			double stop_angle = table.stops[i];
            			double speed_value = table.speeds[i];
            			
            			if (speed_value == 0)
            				continue;
            			
            			start_angle = Math.round(start_angle*10)/10.0;
            			stop_angle = Math.round(stop_angle*10)/10.0;
            			
            			if (stop_angle == 359)
                			stop_angle = 360.0;
            			
            			if (start_angle == 0 && stop_angle == 0)
            				continue;
            			
            			if (speed_value == 0)
            				speed_value = 100;

            			if (start_angle<=stop_angle)
            			{
            				for (double j=start_angle; j<stop_angle; j=j+.1) 
                			{   
                				// A table speed of 50 is stored as 0.5, so that step takes twice
                				// as long.
                				speedList.put(Math.round(j*10)/10.0, speed_value/100);
                			}    
            			}
            			else
            			{
            				for (double j=start_angle; j<360; j=j+.1) 
                			{   
                				speedList.put(Math.round(j*10)/10.0, speed_value/100);
                			}
            				for (double j=0; j<stop_angle; j=j+.1) 
                			{   
                				speedList.put(Math.round(j*10)/10.0, speed_value/100);
                			}
            			}
            		}  

                	if (direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD)
                    {
                		if (stopAtAngleActive)
                		{
                			if (startAngle < stopAngle)
                			{
                    			for (double j=startAngle; j<stopAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;
                    				
                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       // Dividing by the fraction stretches the step time: at 0.5
                                       // each step costs 2 × TimeDegree.
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                			}
                			else
                			{
                    			for (double j=startAngle; Math.round(j*10)/10.0<360; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;
                    				
                        			if (speedList.get(startRounded) != null && speedList.get(startRounded) != 0.0) 
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                    			for (double j=0; Math.round(j*10)/10.0<stopAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;
                    				
                        			if (speedList.get(startRounded) != null && speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}                    				
                    			}
                			}
                		}
                    }
                    else if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
                    {
                		if (stopAtAngleActive)
                		{
                    		if (stopAngle < startAngle)
                    		{
                    			for (double j=stopAngle; j<startAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;

                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                    		}
                    		else
                    		{
                    			for (double j=stopAngle; j<360; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;

                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}

                    			for (double j=0; j<startAngle; j=j+.1) 
                    			{ 
                    				double startRounded = Math.round(j*10)/10.0;

                        			if (speedList.get(startRounded) != 0.0)
                        			{
                                       totalTime += (1/speedList.get(startRounded))*TimeDegree;
                        			}
                    			}
                    		}
                		}
                    }
            	}
            }
            else //Going to assume max speed and figure out distance and angles in between
            {
            	if (stopAtAngleActive)
            	{
            	    double distance = 0;
            	    double angleDif = 0;
            		
            		if (direction==RenraRenApplication.directionStatus.DIRECTION_FORWARD)
            		{
            			// Forward from 350 to 10 is (360-350)+10 = 20°.
            			if (startAngle>=stopAngle)
            				angleDif=(360-startAngle)+stopAngle;
            			else
                			angleDif=stopAngle-startAngle;
            		}
            		else if (direction==RenraRenApplication.directionStatus.DIRECTION_REVERSE)
            		{
            			if (startAngle>=stopAngle)
            				angleDif=startAngle-stopAngle;
            			else
            				angleDif=(360-stopAngle)+startAngle;
            		}

                  // The constant-speed case assumes 100% speed and uses ipm instead of the table.
                  distance = Length_inches*(angleDif/360); //Distance traveled at 100% speed between angles

                  totalTime = (int)Math.round((distance/ipm));
            	}
            }

            // The result is rounded to whole units before it is returned.
            totalTime = (int)Math.round(totalTime);
    	}
    	
        return totalTime;
    }
	
	/* When calculating time between angles, have to consider current speeds and at what angle the speed changes from one setting to another */
	public double calculateTimeBetweenAngles(double start, double stop, RenraRenApplication.directionStatus direction) 
	{
		// The direction argument matters only here. The travel direction used below comes from
		// dir, or from lastDir while idle.
		if (direction == RenraRenApplication.directionStatus.DIRECTION_IDLE && lastDir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			return 0;
		
		RenraRenApplication.directionStatus actualDirection;
		if (dir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			actualDirection = lastDir;
		else
			actualDirection = dir;

		// PrecisionLink computes time from its wheel track and speeds. Its result is multiplied by
		// 60 here.
		if(unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) //Precision link has its own calculation
		{
			PrecisionLink pl = (PrecisionLink)this;
			return calculateTimeBetweenAnglesForPrecisionLink(start, stop, actualDirection, pl.ipm, pl.lastWheelTrack, pl.maxSpeed)*60.0;
		}
		
        HashMap<Double, Double> speedList = new HashMap<Double, Double>();
        
        double startAngle = Math.max(Math.min(start, 360), 0);
        
        double stopAngle = Math.max(Math.min(stop, 360), 0);
 
		if (fullHr == 0 && fullMin == 0)
			return 0;
		
		// With fullHr=2 and fullMin=30 this is 2.5, and each 0.1° step run at 100% speed adds 2.5
		// to the sum below. A slower zone scales that step by 100/speed, so 50% adds 5.0.
		double timeOfRotationInHours = ((fullHr*60*60)+(fullMin*60.0))/60.0/60.0; //Minutes per tenth of a degree at full speed
		
		startAngle = Math.round(startAngle * 10) / 10.0d;
		stopAngle = Math.round(stopAngle * 10) / 10.0d;

		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStop = new ArrayList(); //all angles before the stop, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStart = new ArrayList(); //all angles after the start, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		
		// In reverse the pivot runs from start down to stop, so the span covered is [stop, start).
		// For example, reverse from 10 to 350 covers [350,360) and [0,10), which is 20°.
		if (actualDirection == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
	        // Reverse from 0 to 360 is kept as one full-circle range instead of being split.
	        if (startAngle == 0 && stopAngle == 360)
			{
	        	expandedAnglesStart.add(startAngle);
	        	expandedAnglesStop.add(stopAngle);
			}
			else if (stopAngle >= startAngle)
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(startAngle);
			}
			else
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(startAngle);
			}
		}
		else
		{
			// Going forward, a start at or past the stop wraps through 360. Equal angles count as
			// a full circle: 90 to 90 gives [90,360) and [0,90).
			if (startAngle >= stopAngle)
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(stopAngle);
			}	
			else
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(stopAngle);
			}
		}
		
		SpeedTable table = getCurrentSpeedTableForDirection(actualDirection);
		
		// Speed table 4, no speed control and zone VRI tables all fall back to one constant speed
		// at every angle.
		boolean needToLoadConstantSpeed = !(hasSpeedControl && (activeSpeedTable != 4));
        
        if (table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
        	needToLoadConstantSpeed = true;
        
        if (!needToLoadConstantSpeed) //Need to create a whole table of the speed at each angle
        {
           	if (table != null) //Otherwise we have no info
        	{
            	//Note:  Arrays are from 0 to 359 inclusive!
          		for (double i=0; i<360; i=i+.1)
        		{
        			speedList.put(Math.round(i*10)/10.0, timeOfRotationInHours);
        		}
        		
        		// Later entries overwrite earlier ones wherever their ranges overlap.
        		for (int i = 0; i < table.numEntries; i++)
        		{
        			double start_angle = table.starts[i];
        			double stop_angle = table.stops[i];
        			double speed_value = table.speeds[i];
        			
        			// 359 is read as 360 so the last degree of the circle is filled.
        			if (stop_angle == 359)
            			stop_angle = 360;
        			
        			start_angle = Math.round(start_angle*10.0)/10.0;
        			stop_angle = Math.round(stop_angle*10.0)/10.0;
        			
        			// Zero-speed entries and 0–0 entries leave the default full-speed value in
        			// place.
        			if (speed_value == 0)
        				continue;
        			
        			if (start_angle == 0 && stop_angle == 0)
        				continue;
        			
        			if (stop_angle>start_angle)
        			{
            			for (double j=start_angle; j<360; j=j+.1) //Fills from start_angle up to 360
            			{   
            				double jreduced = Math.round(j*10)/10.0; //Round to one decimal
            				speedList.put(jreduced, timeOfRotationInHours*100/speed_value);
            			}
        			}
        			else
        			{
            			// A table entry whose start is past its stop wraps through 360.
            			for (double j=start_angle; j<360; j=j+.1)
            			{   
            				double jreduced = Math.round(j*10)/10.0; //Round to one decimal
            				speedList.put(jreduced, timeOfRotationInHours*100/speed_value);
            			}
            			for (double j=0; j<stop_angle; j=j+.1)
            			{   
            				double jreduced = Math.round(j*10)/10.0; //Round to one decimal
            				speedList.put(jreduced, timeOfRotationInHours*100/speed_value);
            			}
        			}
        		} 
        	}
        }
        else
        {
        	// A zero or negative speed would divide by zero, so no time is given.
        	if (pivotSpeed <= 0)
        		return 0;
        	
      		for (double i=0; i<360; i=i+.1)
    		{
    			speedList.put(Math.round(i*10)/10.0, timeOfRotationInHours*100/pivotSpeed);
    		}
        }
        
		double secondsBetweenAngles = 0;

		for (int i=0; i<expandedAnglesStart.size(); i++)
		{
			double start_angle = expandedAnglesStart.get(i);
			double stop_angle = expandedAnglesStop.get(i);
			
			// The loop test uses the rounded angle, so drift in j cannot add or drop a step at the
			// end of a range.
			for (double j=start_angle; Math.round(j*10)/10.0<stop_angle; j=j+.1)
			{			
				// Lookups use the same one-decimal rounding as the fill loops, so drifted values
				// of j still find their slot.
				double truncated_angle = (Math.round(j*10)/10.0); //Round to one decimal

    			// Without a table and without constant speed the map stays empty, and the sum
    			// stays 0.
    			if (speedList.get(truncated_angle) != null)
    				secondsBetweenAngles += speedList.get(truncated_angle);
			}	
		}

		return secondsBetweenAngles*60; //Sum is in minutes; return value is in seconds
	}
	
	/**
	 * This is the half-degree variant. It uses 720 slots and returns seconds directly, with no
	 * ×60.
	 */
	public double calculateTimeBetweenAngles1(double start, double stop, RenraRenApplication.directionStatus direction) 
	{
		RenraRenApplication.directionStatus actualDirection;
		if (dir==RenraRenApplication.directionStatus.DIRECTION_IDLE)
			actualDirection = lastDir;
		else
			actualDirection = dir;
        
        double startAngle = Math.max(Math.min(start, 360), 0);
        
		double stopAngle = Math.max(Math.min(stop, 360), 0);
		
		if (fullHr == 0 && fullMin == 0)
			return 0;
		
		double secondsPerRotation = (fullHr*60*60)+(fullMin*60); //The time for the pivot to make the whole rotation
		// A 2 h 30 min rotation is 9000 s, which gives 12.5 s per half degree.
		double secondsPerHalfDegree = secondsPerRotation/720;

		double secondsBetweenAngles = 0;
		
		// Angles snap to the nearest half degree, so 10.3 becomes 10.5 and 10.2 becomes 10.0.
		startAngle = Math.round(startAngle * 2) / 2.0d;
		stopAngle = Math.round(stopAngle * 2) / 2.0d;
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStop = new ArrayList(); //all angles before the stop, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList<Double> expandedAnglesStart = new ArrayList(); //all angles after the start, like 5 to 350 goes from 5 to 360 and then from 0 to 350
		
		if (actualDirection==RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
	        if (startAngle == 0 && stopAngle == 360)
			{
	        	expandedAnglesStart.add(startAngle);
	        	expandedAnglesStop.add(stopAngle);
			}
			else if (stopAngle>=startAngle)
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(startAngle);
			}
			else
			{
				expandedAnglesStart.add(stopAngle);
				expandedAnglesStop.add(startAngle);
			}
		}
		else
		{
			if (startAngle>=stopAngle)
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(360.0);
				expandedAnglesStart.add(0.0);
				expandedAnglesStop.add(stopAngle);
			}
			else
			{
				expandedAnglesStart.add(startAngle);
				expandedAnglesStop.add(stopAngle);
			}
		}
		
		SpeedTable table = getCurrentSpeedTableForDirection(actualDirection);
		
		// Constant speed applies unless speed control is on, the table is not 4, 6 or 7, and the
		// unit is not a PrecisionLink without VRIFlag.
		boolean needToLoadConstantSpeed = 	!(hasSpeedControl && activeSpeedTable != 4 && activeSpeedTable != 6 && activeSpeedTable != 7 && (unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE || ((PrecisionLink)(this)).VRIFlag));

		if (table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
        	needToLoadConstantSpeed = true;
        
        if (needToLoadConstantSpeed)  //Same speed at every angle
        {
        	if (pivotSpeed<=0)
        	{
        		return 0;
        	}
        	for (int i=0; i<expandedAnglesStart.size(); i++)
        	{
    			double start_angle = expandedAnglesStart.get(i);
    			double stop_angle = expandedAnglesStop.get(i);	
    			
    			// 90° at 50% with a 9000 s rotation gives 0.25 × 18000 = 4500 s.
    			secondsBetweenAngles += ((stop_angle-start_angle)/360)*(secondsPerRotation/(pivotSpeed/100));
        	}
        }
        else //Need to create a whole table of the speed at each angle
        {
           	if (table != null) //Otherwise we have no info
        	{
            	ArrayList<Double> speedsForAngle = new ArrayList<Double>();
            	
            	//Note:  Arrays are from 0 to 719 inclusive!
            	for (int j=0; j<720; j++)
            	{
            		speedsForAngle.add(secondsPerHalfDegree);
            	}

        		for (int i = 0; i < table.numEntries; i++)
        		{
        			double start_angle = table.starts[i];
        			double stop_angle = table.stops[i];
        			double speed_value = table.speeds[i];
        			
        			start_angle = Math.round(start_angle * 2) / 2.0d;
        			stop_angle = Math.round(stop_angle * 2) / 2.0d;

        			if (speed_value == 0)
        				continue;
        			
        			if (start_angle == 0 && stop_angle == 0)
        				continue;

        			if (stop_angle>start_angle)
        			{
    					// Slot j covers angles [j/2, j/2 + 0.5), so 10.5° maps to slot 21.
    					for (int j=(int)(2*start_angle); j<(int)(2*stop_angle); j++)
    					{
                			if (j<speedsForAngle.size()) //Keep table entries within the 720 half degrees
                			{
                				// A 50% zone doubles the slot time: 12.5 / 0.5 = 25 s.
                				speedsForAngle.set(j, secondsPerHalfDegree/(speed_value/100));
                			}
    					}
        			}
        			else
        			{
        				for (int j=(int)(2*start_angle); j<720; j++)
        				{
                			if (j<speedsForAngle.size()) //Keep table entries within the 720 half degrees
                			{
                				speedsForAngle.set(j, secondsPerHalfDegree/(speed_value/100));
                			}
        				}
        				
    					for (int j=0; j<(int)(2*stop_angle); j++)
    					{
                			if (j<speedsForAngle.size()) //Keep table entries within the 720 half degrees
                			{
                				speedsForAngle.set(j, secondsPerHalfDegree/(speed_value/100));
                			}
    					}
        			}
        		} 
        		
            	for (int i=0; i<expandedAnglesStart.size(); i++)
    			{
        			double start_angle = expandedAnglesStart.get(i);
        			double stop_angle = expandedAnglesStop.get(i);	
        			
					// A stop of 360 ends at slot 719, so the index stays within the list.
					for (int j=(int)(2*start_angle); j<(int)(2*stop_angle); j++)
					{
            			secondsBetweenAngles += speedsForAngle.get(j);
					} 					
    			}			
        	}
        }

		return secondsBetweenAngles;
	}
	
	public String getTimeBetweenAnglesString(double start, double stop, RenraRenApplication.directionStatus direction)
	{
		return getTimeToSISString(calculateTimeBetweenAngles(start,stop,direction)); //Can input angles within the range, then hours and minutes are calculated
	}
	
	private String getTimeToSISString(double seconds)
	{
   	 	// NaN, zero and negative times all show dashes in place of numbers.
   	 	if(!Double.isNaN(seconds) && seconds>0)
   	 	{
	    	// 5400 s gives 1 h 30 min. Any leftover seconds are dropped, not rounded.
	    	double hours = Math.floor(seconds/60/60);
	    	double minutes = Math.floor((seconds-(hours*60*60))/60);

	    	if (minutes == 60)
	    	{
	    		minutes = 0;
	    		hours = hours+1;
	    	}
	    	
	        // This pattern adds grouping separators for large hour counts, such as 1,234.
	        DecimalFormat formatter = new DecimalFormat("#,##0");
	        
	        return formatter.format(hours)+" "+context.getString(R.string.hour_abbreviation)+" "+formatter.format(minutes)+" "+ context.getString(R.string.minute_abbreviation);
   	 	}
   	 	else
   	 	{
   		 	String naMessage = "-- "+context.getString(R.string.hour_abbreviation)+" -- "+ context.getString(R.string.minute_abbreviation);
   		 	return naMessage;
   	 	}
	}
	
	/**
	 * Returns 0 when no PC_STOP_NOW command is pending. A time already past gives 0 or a negative
	 * count.
	 */
	public int getMinutesUntilNextStopCommand()
	{
		Date nextStopCommandExecution=null;
		
		// Keeps the earliest next run among all stop commands.
		for (int i=0;i<timedCommands.size();i++)
		{
			if (timedCommands.get(i).type == RenraRenApplication.pendingCommandType.PC_STOP_NOW)
			{
				if (nextStopCommandExecution==null)
					nextStopCommandExecution = getNextExecutionTimeForCommand(timedCommands.get(i));
				else if (getNextExecutionTimeForCommand(timedCommands.get(i)).before(nextStopCommandExecution))
					nextStopCommandExecution = getNextExecutionTimeForCommand(timedCommands.get(i));
			}
		}
		
		if (nextStopCommandExecution==null)
			return 0;
		
	    Date d = new Date();

	    long timeRemaining = nextStopCommandExecution.getTime() - (d.getTime());

	    // toMinutes truncates, so 150000 ms gives 2, not 2.5.
	    return (int) TimeUnit.MILLISECONDS.toMinutes(timeRemaining); //Minutes until the next stop command
	}

	public int getMinutesUntilSIS()
	{
		// 0 stands for "no estimate": no stop angle, a stop angle of -1, or no usable current
		// angle.
		if (!stopAngleEnabled || stopAtAngle == -1 || !hasValidPivotAngle()) 
			return 0;
		
		return (int)(calculateTimeBetweenAngles(this.pivotAngle, stopAtAngle)/60); 
	}

	public boolean isMoving()
	{
		// A unit flagged behind is never reported as moving, even if its status is ON, FWD or REV.
		return (((status == RenraRenApplication.pivotStatus.ON) || (status == RenraRenApplication.pivotStatus.FWD) || (status == RenraRenApplication.pivotStatus.REV)) && !behind);
	}

	public RenraRenApplication.directionStatus getDirectionForDisplay()
	{
		// Idle and unknown both fall back to the last known direction, so the display keeps an
		// arrow.
		if (dir != RenraRenApplication.directionStatus.DIRECTION_IDLE && dir != RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
			return dir;
		else
			return lastDir;
	}
	
	@Override
	public String getStatusLabelString()
	{
 		String distanceUnits = "";
 		
 		// Circle pivots show their angle. Other lateral types show distance in whole units.
 		if (lateral == RenraRenApplication.lateralType.CIRCLE)
 		{
 			return getPivotAngleString();
 		}
 		else //Linear
 		{
 			double distance = getCurrDistance();
 			distanceUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(context);
 			DecimalFormat twoPlace = new DecimalFormat("#,##0");
 			
 			// Only the unit label changes to meters. The distance is formatted as returned.
 			if (shouldDisplayMetricUnits())
 			{ 	
 				distanceUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(context); 
 			}

 			return twoPlace.format(distance)+" "+distanceUnits;
 		}
	}
	
	public String getSpeedString()
	{
		DecimalFormat formatter = new DecimalFormat("#,##0");
		String speed = formatter.format(pivotSpeed)+"%";
		
		return speed;
	}
	
	public String getRateString()
	{
		if (isCalculatingRate)
			return context.getString(R.string.calculating_message);
		
		String rateUnits = "\"";
		
		if (shouldDisplayMetricUnits())
		{
			rateUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
		}
		
		DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
		DecimalFormat oneDecimalFormatter = new DecimalFormat("#,##0.0");
		DecimalFormat twoDecimalFormatter = new DecimalFormat("#,##0.00");

		// Precision drops as the value grows: 123.4 shows as "123", 12.34 as "12.3", and 1.234 as
		// "1.23". Negative values get two decimals.
		if (getAcreInches()>=100)
			return wholeNumberFormatter.format(getAcreInches())+rateUnits;
		if (getAcreInches()>=10)
			return oneDecimalFormatter.format(getAcreInches())+rateUnits;
		else
			return twoDecimalFormatter.format(getAcreInches())+rateUnits;
	}
	
	public String getPressureString()
    {
    	return getPressureString(getPressure());
    }
	
	public String getDeviceCardPressureString(double rawPressure)
    {
    	return getPressureString(getDeviceCardPressure(rawPressure));
    }

	@Override
	public String getPressureString(double pressure) {

		DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
		DecimalFormat oneDecimalFormatter = new DecimalFormat("#,##0.0");
		String pressureString = wholeNumberFormatter.format(pressure);
		
    	// Whole numbers show no decimal (40 shows as "40"), and fractional values show one (40.25
    	// shows as "40.3").
    	if (Math.round(pressure)!=pressure)
    	{
    		pressureString =  oneDecimalFormatter.format(pressure);
    	}
    	
 		String pressureUnits = RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(context);
 		
 		// Metric always shows one decimal. The value is formatted as passed, and only the label
 		// changes to bar.
 		if (shouldDisplayMetricUnits())
 		{
 			pressureString = oneDecimalFormatter.format(pressure);
 			pressureUnits = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(context); 
 		}

		return pressureString + pressureUnits;
	}
	
	public String getPivotAngleString()
	{
        DecimalFormat wholeNumberFormatter = new DecimalFormat("#,##0");
		DecimalFormat oneDecimalFormatter = new DecimalFormat("#,##0.0");

		// Any recorded angle error hides the angle, whatever pivotAngle holds.
		if (errorAngle != -1)
    	{
			return "N/A";
		}

	 	switch(unitType)
	 	{
	 	// These unit types report tenths of a degree, so they show one decimal. All others are
	 	// rounded to whole degrees.
	 	case FIELD_COMMANDER_UNIT_TYPE:
	 	case COMMANDER_VP_UNIT_TYPE:
         case ICON_LINK_UNIT_TYPE:
		 	return oneDecimalFormatter.format(pivotAngle)+ " \u00b0";
	 	default:;
	 		return wholeNumberFormatter.format(pivotAngle)+ " \u00b0";
	 	}
	}
	
	public boolean hasValidPivotAngle() {
		
		// -1 marks "no angle". Any negative value or recorded error makes the angle invalid.
		boolean hasPivotAngle = (pivotAngle >= 0 && errorAngle == -1);
		
		// Only circles cap the angle at 360. Other lateral types have no upper bound here.
		if (lateral == RenraRenApplication.lateralType.CIRCLE)
			return hasPivotAngle && (pivotAngle <= 360);
		else
			return hasPivotAngle;
	}
}
