package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import com.google.maps.android.clustering.ClusterItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract base for a unit placed on a map as a ClusterItem. It holds its sensors, data groups and
 * state flags, and it needs context set before most methods are used.
 */
public abstract class Unit implements ClusterItem
{
  // Data structures to build up the unit locally.
  public RenraRenApplication.serviceType service;
  
  /**
   * Empty arrays by default, so the length checks on sensor numbers work before any sensors are
   * loaded.
   */
  public DigitalSensor[] digitalSensors = new DigitalSensor[0];  
  public AnalogSensor[] analogSensors = new AnalogSensor[0];
  
  /**
   * Data groups of the unit. 
   * getDefaultDataGroup adds a basic sensor group when this is empty.
   */
  public ArrayList<DataGroup> data = new ArrayList<DataGroup>();
  
  /**
   * May be null; getCurrentLoadControlOverride treats null as no override.
   */
  public ArrayList<LoadControlOverride> overrideArray;
  
  public double latitude;
  public double longitude;
  
  // State flags:
  /**
   * Flag to indicate if the station is reporting 'unavailable' errors
   */
  public boolean unavailableFlag;
  
  public boolean hasNewReading;
  public boolean ownerLockedFlag;
  
  public Context context;
  
  public RenraRenApplication.dataPlotType currentSoilPlotType = RenraRenApplication.dataPlotType.DATAPLOT_LINE;
  
  /**
   * Returns a pointer to the data group with the given title, if it exists in the station.
   * Returns null if the datagroup is not found.
   */
  public DataGroup getDataGroupByTitle(String title)
  {
    DataGroup ret = null;
    for (int k = 0; k < data.size(); k++)
    {
      DataGroup dg = data.get(k);
      if (dg.title.equals(title))
      {
        ret = dg;
        break;
      }
    }
    return ret;
  }
  
  /**
   * Determines the default group to refresh and show.
   */
  public DataGroup getDefaultDataGroup()
  {
    DataGroup ret;
    
    // A null or empty list is replaced by a new list holding one sensor group, so later calls find
    // that group.
    if (data == null || data.size() == 0)
    {
      ret = new DataGroup(context, RenraRenApplication.dataGroupType.DATAGROUP_SENSORS);
      data = new ArrayList<DataGroup>();
      data.add(ret);
      return ret;
    }
    
    ret = data.get(0);
    
    boolean didFindDataLines = false;
    
    int maxSelected = 0;
    for (int i = 0; i < data.size(); i++)
    {
      DataGroup dg = data.get(i);
      if (dg.defaultSelectedLines != null)
      {
        int selected = 0;
        for (int k = 0; k < dg.defaultSelectedLines.size(); k++)
        {
          // Compares by reference, so only entries that are the Boolean.TRUE instance count, which
          // is what autoboxing a true value produces.
          if (dg.defaultSelectedLines.get(k) == Boolean.TRUE)
          {
            selected++;
          }
        }
        // Using >= means a later group wins a tie. For example, with counts 2, 0, 2 the third
        // group is returned. A group with zero selected lines still beats earlier groups while the
        // maximum is 0.
        if (selected >= maxSelected)
        {
          maxSelected = selected;
          ret = dg;
        }
        // Groups whose defaultSelectedLines is null are never candidates here, but one group with
        // a non-null list is enough to skip the type fallback below.
        didFindDataLines = true;
      }
    }
    
    if (didFindDataLines)
    {
      return ret;
    }
    
    //if no data lines for each data group
    //choose the first data group,
    // preferring soil over bins.
    int soilIndex = -1;
    int binIndex = -1;
    // Walking backwards leaves each index at the lowest position of its type, so the first soil
    // group, or else the first bin group, is chosen.
    for (int i = data.size() - 1; i >= 0; i--)
    {
      DataGroup dg = data.get(i);
      if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS)
      {
        soilIndex = i;
      }
      else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
      {
        binIndex = i;
      }
    }
    
    if (soilIndex != -1)
    {
      ret = data.get(soilIndex);
    }
    else if (binIndex != -1)
    {
      ret = data.get(binIndex);
    }
    else
    {
      ret = data.get(0);
    }
    
    return ret;
  }
  
  /**
   * Returns a list of the titles of data groups the unit
   * recommends that the user see by default.
   */
  public ArrayList<String> getDataGroupTitles()
  {
    ArrayList<String> ret = new ArrayList<String>();
    
    for (int k = 0; k < data.size(); k++)
    {
      DataGroup dg = data.get(k);
      
      if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS)
      {
        //the sensor group title is always kept first
        if (ret.size() == 0)
        {
          ret.add(dg.title);
        }
        else
        {
          // Only one sensor title is kept at index 0. A later sensor group replaces an earlier one
          // rather than adding a second entry.
          ret.set(0, dg.title);
        }
      }
      
      else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS)
      {
        ret.add(dg.title);
      }
      else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
      {
        //grain bin groups are not listed.
      }
    }
    
    return ret;
  }
  
  public boolean canShowBarGraphForDataGroup(DataGroup dg)
  {
    if (dg == null)
    {
      return false;
    }
    ArrayList<DataLine> selectedDataLines = dg.getSelectedDataLines();
    
    if (selectedDataLines != null)
    {
      //bar graphs cannot be plotted with no selected lines or multiple lines
      if (selectedDataLines.size() != 1)
      {
        return false;
      }
      
      DataLine singleSelectedDataLine = selectedDataLines.get(0);
      if (singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_SUM ||
          singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_AVERAGE ||
          singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_WEIGHTED_AVERAGE)
      {
        return true;
      }
      
      if (singleSelectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_OTHER)
      {
        String currentSensor = singleSelectedDataLine.sen;
        
        // "angle" also starts with "an", so it is excluded before the number is read.
        if (currentSensor != null && currentSensor.startsWith("an") && !currentSensor.equals("angle"))
        {
          String analognumStr = currentSensor.substring(2);
          // The string holds only digits here, so parsing can fail only on a value beyond the int
          // range, which the catch turns into false.
          if (analognumStr.matches("\\d+"))
          {
            try
            {
              int analogNum = Integer.parseInt(analognumStr);
              // Sensor names are 1-based: "an3" refers to analogSensors[2]. Zero or a number past
              // the array length means no bar graph.
              if (analogNum <= 0 || analogNum > analogSensors.length)
              {
                return false;
              }
              else
              {
                return analogSensors[analogNum - 1].canShowBarGraph();
              }
            }
            catch (NumberFormatException e)
            {
              e.printStackTrace();
              return false;
            }
          }
          else
          {
            return false;
          }
        }
        else if (currentSensor != null && currentSensor.startsWith("dig"))
        {
          String digitalnumStr = currentSensor.substring(3);
          // Letters after the number are stripped, so "dig2a" becomes "2".
          digitalnumStr = digitalnumStr.replaceAll("\\p{Alpha}", "");
          int digitalNum = Integer.parseInt(digitalnumStr);
          if (digitalNum <= 0 || digitalNum > digitalSensors.length)
          {
            return false;
          }
          else
          {
            return digitalSensors[digitalNum - 1].canShowBarGraph();
          }
        }
        else if (singleSelectedDataLine.title != null && 
            (singleSelectedDataLine.title.toLowerCase(Locale.US).contains("flow") ||
                singleSelectedDataLine.title.toLowerCase(Locale.US).contains("rain")))
        {
          return true;
        }
        else
        {
          return false;
        }
      }
    }
    return false;
  }
  
  /**
   * This method decides which initial plot type to use when first viewing a group.
   */
  public RenraRenApplication.dataPlotType getDefaultPlotTypeForDataGroup(DataGroup dg)
  {
    if (canShowBarGraphForDataGroup(dg))
    {
      //bar graph-able soil sensors keep the group's default plot type.
      if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SOIL_SENSORS) 
      {
        return dg.getDefaultDataPlotType();
      }
      
      return RenraRenApplication.dataPlotType.DATAPLOT_BAR;
    }
    else
    {
      // if not bargraph able, check to see if the data group defaults
      // to a vertical dispersion, and if so use the current soil plot type.
      if (dg.getDefaultDataPlotType() == RenraRenApplication.dataPlotType.DATAPLOT_VERTICAL_DISPERSION)
      {
        // The plot type stored on the unit replaces the group default for vertical-dispersion
        // groups.
        return currentSoilPlotType;
      }
      else
      { //return the default plot type of the given data group
        return dg.getDefaultDataPlotType();
      }
    }
  }
  
  /**
   * Returns the string for the measurement type and unit of a data group.
   */
  public String getMeasurementStringForDataGroup(DataGroup dg, RenraRenApplication.dataPlotType plotType)
  {
    String ret = "";
    
    boolean usesMetric = shouldDisplayMetricUnits();
    
    // first, determine which measurement type to use
    // second, get the unit as a string
    
    ret = context.getString(R.string.mixed_units_title);
    
    if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS)
    {
      ArrayList<DataLine> selectedDataLines = dg.getSelectedDataLines();
      
      Object unit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
      
      if (usesMetric)
      {
        unit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
      }
      
      RenraRenApplication.measurementType typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_NONE;
      
      // get the type and unit for the first selected data line
      DataLine selectedDataLine = selectedDataLines.get(0);
      String singleSensor = selectedDataLine.sen;
      if (singleSensor != null && singleSensor.startsWith("an") && !singleSensor.equals("angle"))
      {
        String analognumStr = singleSensor.substring(2);
        int sensorNum = 0;
        try
        {
          sensorNum = Integer.parseInt(analognumStr);
        }
        catch (NumberFormatException e)
        {
          sensorNum = 0;
        }
        // A number that is unparsable or out of range leaves the type and unit at NONE.
        if (sensorNum > 0 && sensorNum <= analogSensors.length)
        {
          AnalogSensor as = analogSensors[sensorNum - 1];
          typeForUnit = (RenraRenApplication.measurementType) as.getMeasurementTypeArray().get(0);
          if (usesMetric)
          {
            unit = as.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = as.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (singleSensor != null && singleSensor.startsWith("dig"))
      {
        String digitalNum = singleSensor.substring(3);
        digitalNum = digitalNum.replaceAll("\\p{Alpha}", "");
        
        int dsensorNum = 0;
        try
        {
          dsensorNum = Integer.parseInt(digitalNum);
        }
        catch (NumberFormatException e)
        {
          dsensorNum = 0;
        }
        if (dsensorNum > 0 && dsensorNum <= digitalSensors.length)
        {
          DigitalSensor ds = digitalSensors[dsensorNum - 1];
          typeForUnit = (RenraRenApplication.measurementType) ds.getMeasurementTypeArray().get(0);
          if (usesMetric)
          {
            unit = ds.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = ds.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_OTHER
          || selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_PREV_DAY_ET)
      {
        typeForUnit = selectedDataLine.getMeasurementType();
        if (usesMetric)
        {
          unit = selectedDataLine.getMetricMeasurementUnitType();
        }
        else
        {
          unit = selectedDataLine.getMeasurementUnitType();
        }
      }
      else if (selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_BATTERY)
      {
        typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_VOLTAGE;
        // Only a single battery line returns here. With more lines it falls through, and the unit
        // stays NONE, so no unit string is added.
        if (selectedDataLines.size() == 1)
        {
          return typeForUnit.toString(context) + " ("
              + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context).trim() + ")";
        }
      }
      else if (selectedDataLine.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL)
      {
        typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_SIGNAL_STRENGTH;
        if (selectedDataLines.size() == 1)
        {
          return typeForUnit.toString(context);
        }
      }
      
      // next we check all data lines for commonality with the first data line's
      // measurement type
      boolean sameUnitType = true;
      for (int i = 1; i < selectedDataLines.size(); i++)
      {
        DataLine dl = selectedDataLines.get(i);
        
        String currSen = dl.sen;
        if (currSen != null && currSen.startsWith("an") && !currSen.equals("angle"))
        {
          String csensornumStr = currSen.substring(2);
          int csensorNum = Integer.parseInt(csensornumStr);
          if (csensorNum <= 0 || csensorNum > analogSensors.length)
          {
            continue;
          }
          if (analogSensors[csensorNum - 1].getMeasurementTypeArray().get(0) != typeForUnit)
          {
            sameUnitType = false;
          }
        }
        else if (currSen != null && currSen.startsWith("dig"))
        {
          String cdigitalNumStr = currSen.substring(3).replaceAll("\\p{Alpha}", "");
          int cdsensorNum = Integer.parseInt(cdigitalNumStr);
          if (cdsensorNum <= 0 || cdsensorNum > digitalSensors.length)
          {
            continue;
          }
          if (digitalSensors[cdsensorNum - 1].getMeasurementTypeArray().get(0) != typeForUnit)
          {
            sameUnitType = false;
          }
        }
        else
        {
          boolean didMatch = false;

          if (dl.type == RenraRenApplication.dataLineType.DATALINE_OTHER)
          {
            if (dl.getMeasurementType() == typeForUnit)
            {
              didMatch = true;
            }
          }
          else if (dl.type == RenraRenApplication.dataLineType.DATALINE_BATTERY)
          {
            if (typeForUnit == RenraRenApplication.measurementType.MEASUREMENT_VOLTAGE)
            {
              didMatch = true;
            }
          }
          else if (dl.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL)
          {
            if (typeForUnit == RenraRenApplication.measurementType.MEASUREMENT_SIGNAL_STRENGTH)
            {
              didMatch = true;
            }
          }
          else
          {
            // Line types not listed here are treated as matching the first line's type.
            didMatch = true;
          }
          
          if (!didMatch)
          {
            sameUnitType = false;
          }
        }
      }
      
      if (sameUnitType)
      {
        ret = typeForUnit.toString(context);
        
        String unitString;
        if (usesMetric)
        {
          // unit holds a metricUnitType exactly when usesMetric is true, and an englishUnitType
          // otherwise. The sensors' unit arrays must hold those types or this cast throws.
          unitString = ((RenraRenApplication.metricUnitType)unit).toString(context);
        }
        else
        {
          unitString = ((RenraRenApplication.englishUnitType)unit).toString(context);
        }
        
        // When the unit string is empty, only the measurement type is shown, with no empty
        // parentheses.
        if (!unitString.equals(""))
        {
          ret = ret + " (" + unitString.trim() + ")";
        }
      }
    }
    return ret;
  }
  
  public String getGraphTitleForDataGroup(DataGroup dg, RenraRenApplication.dataPlotType plotType,
      RenraRenApplication.dateRangeType rangeType)
  {
    String ret = "";
    
    if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS)
    {
      ret = context.getResources().getString(R.string.analog_digital_title);
      
      // A single selected line gets its own long title in place of the group title.
      if (dg.getSelectedDataLines().size() == 1)
      {
        ret = getLongTitleForDataLine(dg.getSelectedDataLines().get(0), dg);
      }
    }
    else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
    {
      String typeString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);

      if (shouldDisplayMetricUnits())
      {
        typeString = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
      }
      
      ret = context.getString(R.string.grain_bin_temp_title) + " (" + typeString + ")";

      if (dg.getSelectedDataLines().size() == 1)
      {
        ret = getLongTitleForDataLine(dg.getSelectedDataLines().get(0), dg);
      }
    }
    
    return ret;
  }
  
  
  /**
   * Builds the long title of a data line, including its unit where there is one.
   * @param dl the data line
   * @param dg the data group holding the line
   * @return the title, or an empty string for unknown group types
   */
  public String getLongTitleForDataLine(DataLine dl, DataGroup dg)
  {
    String ret = "";
    
    boolean usesMetric = shouldDisplayMetricUnits();
    
    if (dl.type == RenraRenApplication.dataLineType.DATALINE_BATTERY)
    {
      ret =  context.getResources().getString(R.string.battery_voltage_title) + " ("
          + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(context).trim() + ")"; 
    } else if (dl.type == RenraRenApplication.dataLineType.DATALINE_SIGNAL)
    {
      ret =  context.getString(R.string.signal_strength_title);
    } else if (dl.type == RenraRenApplication.dataLineType.DATALINE_WEIGHTED_AVERAGE)
    {
      ret = context.getString(R.string.wa_title);
    } else if (dl.type == RenraRenApplication.dataLineType.DATALINE_THRESHOLD)
    {
      ret = context.getString(R.string.threshold_title);
    } else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_SENSORS) 
    {
      // for a sensor line, we first look up the measurement unit 
      // before using the line title
      Object unit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_NONE;
      
      if (usesMetric)
      {
        unit = RenraRenApplication.metricUnitType.METRIC_UNIT_NONE;
      }
      
      RenraRenApplication.measurementType typeForUnit = RenraRenApplication.measurementType.MEASUREMENT_NONE;
      
      String sen = dl.sen;
      
      if (sen != null && sen.startsWith("an") && !sen.equals("angle"))
      {
        Integer sensorNum = 0;
        try
        {
          sensorNum = Integer.valueOf(sen.substring(2));
        }
        catch (NumberFormatException e)
        {
          sensorNum = 0;
        }
        if (sensorNum > 0 && sensorNum <= analogSensors.length)
        {
          // Converts the 1-based sensor number to an array index, for example "an1" to 0.
          sensorNum--; 
          
          AnalogSensor as = analogSensors[sensorNum];
          typeForUnit = (RenraRenApplication.measurementType) as.getMeasurementTypeArray().get(0);
          
          if (usesMetric)
          {
            unit = as.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = as.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (sen != null && sen.startsWith("dig"))
      {
        String digitalNum = sen.substring(3);
        digitalNum = digitalNum.replaceAll("\\p{Alpha}", "");
        
        int sensorNum = Integer.parseInt(digitalNum);
        if (sensorNum > 0 && sensorNum <= digitalSensors.length)
        {
          sensorNum--;
          DigitalSensor ds = digitalSensors[sensorNum];
          typeForUnit = (RenraRenApplication.measurementType) ds.getMeasurementTypeArray().get(0);
          if (usesMetric)
          {
            unit = ds.getMetricMeasurementUnitArray().get(0);
          }
          else
          {
            unit = ds.getMeasurementUnitArray().get(0);
          }
        }
      }
      else if (dl.type == RenraRenApplication.dataLineType.DATALINE_OTHER)
      {
        typeForUnit = dl.getMeasurementType();
        if (usesMetric)
        {
          unit = dl.getMetricMeasurementUnitType();
        }
        else
        {
          unit = dl.getMeasurementUnitType();
        }
      }
      
      String unitString;
      if (usesMetric)
      {
        unitString = ((RenraRenApplication.metricUnitType)unit).toString(context);
      }
      else
      {
        unitString = ((RenraRenApplication.englishUnitType)unit).toString(context);
      }

      // only add a unit string when there truly is a unit
      if (!unitString.equals(""))
      {
        unitString = unitString.trim();
        ret = dl.title + " (" + unitString + ")";
      }
      else
      {
        ret = dl.title;
      }
      
    } else if (dg.type == RenraRenApplication.dataGroupType.DATAGROUP_GRAIN_BIN)
    {
      
      String typeString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);
      
      if (usesMetric)
      {
        typeString = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
      }
      // Trimmed so the parentheses hug the unit text.
      typeString = typeString.trim();
      
      ret = dl.title + " (" + typeString + ")";
    }
    
    return ret;
  }
  
  
  /**
   * Returns the simple string name of the Service Level assigned to a station.
   */
  public String getServiceLevelString()
  {
    // service must be set before this is called.
    return service.toString(context);
  }
  
  /**
   * Returns the override with the earliest start date, or null if there is none.
   */
  public LoadControlOverride getCurrentLoadControlOverride()
  {
    LoadControlOverride ret = null;
    
    // A null list is treated the same as an empty one.
    if (overrideArray == null || overrideArray.size() == 0)
    {
      return ret;
    }
    else
    {
      ret = overrideArray.get(0);
      for (int k = 1; k < overrideArray.size(); k++)
      {
        LoadControlOverride o = overrideArray.get(k);
        
        // Strict before() keeps the earlier list entry when start dates are equal.
        if (o.startDate.before(ret.startDate))
        {
          ret = o;
        }
      }
    }
    return ret;
  }
  
  /**
   * Returns a boolean indicating if the object should use metric units for data displays
   */
  public boolean shouldDisplayMetricUnits()
  {
    // Missing preference defaults to false, which means English units.
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("usesMetricUnits", false);
  }
  
  public boolean isBasic()
  {
    boolean serviceLevelIsBasic = false; 
    if (service == RenraRenApplication.serviceType.BASIC)
    {
      serviceLevelIsBasic = true;
    }
    return serviceLevelIsBasic;
  }
  
  
  public boolean isEnhanced()
  {
    boolean serviceLevelIsEnhanced = false; 
    if (service == RenraRenApplication.serviceType.ENHANCED)
    {
      serviceLevelIsEnhanced = true;
    }
    return serviceLevelIsEnhanced;
  }
  
  public boolean isLite()
  {
    boolean serviceLevelIsLite = false; 
    if (service == RenraRenApplication.serviceType.LITE)
    {
      serviceLevelIsLite = true;
    }
    return serviceLevelIsLite;
  }
  
  public boolean isPro()
  {
    boolean serviceLevelIsPro = false; 
    if (service == RenraRenApplication.serviceType.PRO)
    {
      serviceLevelIsPro = true;
    }
    return serviceLevelIsPro;
  }
  
  /**
   * Updates the unit's state flags for the error code of a request.
   * @return true if error was handled, false if error should be handled by calling method
   */
  public boolean handleError(int errorCode)
  {
    // The application context must be a RenraRenApplication or this cast throws.
    RenraRenApplication app = (RenraRenApplication) this.context.getApplicationContext();
    boolean didHandleAnyError = true;
    // 7: invalid token
    if (errorCode == 7 && !app.tokenIsInvalid)
    {
      //explicitly set invalid flag here
      app.tokenIsInvalid = true;
      
      //send invalid token broadcast
      Intent t = new Intent(context.getString(R.string.kInvalidTokenBroadcast));
      LocalBroadcastManager.getInstance(context).sendBroadcast(t);
    }
    // 8: station unavailable
    else if (errorCode == 8)
    {
      unavailableFlag = true;
    }
    // 11: owner locked
    else if (errorCode == 11)
    {
      ownerLockedFlag = true;
    }
    // any other failing code means there is no new reading
    else if (!commandIsOK(errorCode))
    {
      System.err.println("Refresh test: no new reading");
      hasNewReading = false;
    }
    else
    {
      // A successful code clears the unavailable and owner-locked flags and reports the error as
      // unhandled.
      didHandleAnyError = false;
      unavailableFlag = false;
      ownerLockedFlag = false;
    }
    return didHandleAnyError;
  }
  
  /**
   * Parses the xml into a flat map. Each key is the path of parent tag names
   * joined by ':', with the "num" attribute of a tag appended after its name
   * when present; each value is the trimmed text of the tag.
   * @param xmlText the xml to parse
   * @return the map of tag paths to text values
   */
  public HashMap<String, String> parseWithParentTags(String xmlText)
  {
    HashMap<String, String> map = new HashMap<String, String>();

    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      // With namespaces on, getName returns local names without prefixes, so keys hold only local
      // tag names.
      factory.setNamespaceAware(true);

      XmlPullParser xpp = factory.newPullParser();

      xpp.setInput(new StringReader(xmlText));

      int eventType = xpp.getEventType();
      // flatten it to key value.
      String parent = "";
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        if (eventType == XmlPullParser.START_TAG)
        {
          String name = xpp.getName();
          if (parent != null && !parent.equals(""))
          {
            name = parent + ":" + name;
          }
          String namespace = xpp.getNamespace();
          String num = xpp.getAttributeValue(namespace, "num");
          // append the num attribute when present
          if (num != null)
          {
            name = name + ":" + num;
          }
          parent = name;
        }
        else if (eventType == XmlPullParser.TEXT)
        {
          String value = "";
          try
          {
            value = xpp.getText().trim();
          }
          catch (Exception e)
          {
            value = "";
          }
          // Each text event overwrites the key. Repeated tags on the same path without num keep
          // only the last text, and whitespace between child tags stores "" under the parent path.
          map.put(parent, value);
        }
        else if (eventType == XmlPullParser.END_TAG)
        {
          String endName = xpp.getName();
          // drop the closed tag name and everything after it
          String[] pathsArray = parent.split(":");
          String newParent = "";
          for (int i = 0; i < pathsArray.length; i++)
          {
            if (pathsArray[i].equals(endName))
            {
              break;
            }
            if (i == 0)
            {
              newParent = pathsArray[0];
            }
            else
            {
              newParent = newParent + ":" + pathsArray[i];
            }
          }

          parent = newParent;
        }
        eventType = xpp.next();
      }
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return map;
  }

  // Provide a key fragment, search for any value associated with it
  public String getValueForSubstringKey(HashMap<String, String> map, String keyFragment)
  {
    String value = "";
    // HashMap order is unspecified, so when several keys match, which value is returned is not
    // fixed.
    Object[] keys = map.keySet().toArray();
    for (int i = 0; i < keys.length; i++)
    {
      String key = (String) keys[i];
      
      if (key.equals(keyFragment))
      {
        value = map.get(key);
        break;
        
      }
      
      else if (key.endsWith(':' + keyFragment))
      {
        value = map.get(key);
        break;
        // only the first value found is returned
      }
      else if (key.contains(':' + keyFragment + ':'))
      {
        value = map.get(key);
        break;
      }
    }
    return value;
  }
  
  // A unit has a single position, so this is its latitude.
  public double getMaxLatitude() {return latitude;}
  
  // A unit has a single position, so this is its longitude.
  public double getMaxLongitude() {return longitude;}

}
