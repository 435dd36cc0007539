/*
 * Holds plottable data lines that share one time axis (times) and an optional bar-graph axis
 * (barTimes), plus a Boolean list selectedLines whose i-th entry marks lines.get(i) as selected.
 * insertDataLine keeps lines ordered by gid. The selection methods rewrite selectedLines and the
 * lines' isPkSensorSelected flags, and getSelectedDataLines, getTimeLine and
 * getDefaultDataPlotType read that selection back. mergeDataFromGroup joins another group's series
 * into this one, sorts rows by date, drops repeated dates, and renumbers gids and xids.
 * selectedLines must never be longer than lines, since entries are read by the same index.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataGroupType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataLineType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataPlotType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dateRangeType;

public class DataGroup
{
	/**
	 * The constructor sets this only for sensor and soil-sensor groups, so for other types it must
	 * be assigned before containsGrainBinCableData runs.
	 */
	public String title;
	public ArrayList<DataLine> lines = new ArrayList<DataLine>();
	public int index;
	/**
	 * Its values are Date objects; every line's values array is indexed in step with this array,
	 * or with barTimes for bar-graph lines.
	 */
	public DataLine times;
	public DataLine barTimes;
	public dataGroupType type;
	public boolean hasMetricData = false;
	public ArrayList<Boolean> selectedLines = new ArrayList<Boolean>();
	/**
	 * When non-empty, getDefaultSelectedDataLines copies this into selectedLines instead of
	 * choosing lines by type.
	 */
	public ArrayList<Boolean> defaultSelectedLines = new ArrayList<Boolean>();
	public dateRangeType defaultDateRange = RenraRenApplication.dateRangeType.DATE_RANGE_MONTH;
	public Context mContext;
		
	public DataGroup(Context context, dataGroupType type)
	{
		this.mContext = context;
		this.type = type;
		switch (type)
		{
		case DATAGROUP_SENSORS:
			this.title = mContext.getString(R.string.analog_digital_shortened_title);
			break;
		case DATAGROUP_SOIL_SENSORS:
			this.title = mContext.getString(R.string.soil_sensors_title);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Battery and signal lines are appended regardless of gid; any other line goes before the
	 * first line with a larger gid. With gids 1 and 3 present, gid 2 lands at index 1 and a second
	 * gid 3 goes after the existing one. selectedLines is not touched here.
	 */
	public void insertDataLine(DataLine line)
	{
		// Put battery and signal on the end, all others in GID order
		if (line.type == dataLineType.DATALINE_BATTERY || line.type == dataLineType.DATALINE_SIGNAL)
		{
			this.lines.add(line);
			return;
		}
		
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine l = this.lines.get(i);
			
			if (l.gid > line.gid)
			{
				this.lines.add(i, line);
				return;
			}
		}
		
		this.lines.add(line);
	}
	
	public ArrayList<DataLine> getDefaultSelectedDataLines()
	{
		int i;
		
		if (defaultSelectedLines != null && defaultSelectedLines.size() > 0)
		{
			// Rewrites defaultSelectedLines first so an analog sensor and its matching PK trigger
			// line become the defaults before they are copied.
			updatePKSensorLinesAsDefault();
			// A new list keeps later toggles of selectedLines from altering the stored defaults.
			selectedLines = new ArrayList<Boolean>();
			for (i = 0; i < defaultSelectedLines.size(); i++)
			{
				selectedLines.add(defaultSelectedLines.get(i));
			}
		}
		else
		{
			// Without stored defaults, the first line type present in a fixed priority order is
			// selected: for sensors and grain bins it is other, battery, then signal; for all
			// other group types it is soil sensor, sum, battery, signal, weighted average, then
			// threshold.
			switch (type)
			{
				case DATAGROUP_SENSORS:
				case DATAGROUP_GRAIN_BIN:
					if (numLinesOfType(dataLineType.DATALINE_OTHER) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_OTHER);
					}
					else if (numLinesOfType(dataLineType.DATALINE_BATTERY) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_BATTERY);
					}
					else if (numLinesOfType(dataLineType.DATALINE_SIGNAL) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_SIGNAL);
					}
					else if (selectedLines.size() > 0)
					{
						// This fallback only marks an existing entry, so when selectedLines is
						// empty nothing is selected and an empty list is returned.
						selectedLines.set(0, true);
					}
					break;
				default:
					if (numLinesOfType(dataLineType.DATALINE_SOIL_SENSOR) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_SOIL_SENSOR);
					}
					else if (numLinesOfType(dataLineType.DATALINE_SUM) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_SUM);
					}
					else if (numLinesOfType(dataLineType.DATALINE_BATTERY) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_BATTERY);
					}
					else if (numLinesOfType(dataLineType.DATALINE_SIGNAL) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_SIGNAL);
					}
					else if (numLinesOfType(dataLineType.DATALINE_WEIGHTED_AVERAGE) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_WEIGHTED_AVERAGE);
					}
					else if (numLinesOfType(dataLineType.DATALINE_THRESHOLD) > 0)
					{
						setSelectedLinesOfType(dataLineType.DATALINE_THRESHOLD);
					}
					else if (selectedLines.size() > 0)
					{
						selectedLines.set(0, true);
					}
					break;
			}
		}
		
		return getSelectedDataLines();
	}
	
	/**
	 * Walks selectedLines, not lines, so any line beyond the end of selectedLines counts as
	 * unselected.
	 */
	public ArrayList<DataLine> getSelectedDataLines()
	{
		ArrayList<DataLine> ret = new ArrayList<DataLine>();
		
		for (int i = 0; i < selectedLines.size(); i++)
		{
			DataLine line = this.lines.get(i);

			if (selectedLines.get(i))
			{
				ret.add(line);
			}
		}
		return ret;
	}
	
	/**
	 * Lines are matched by reference, and index always equals i. A normal line has its entry
	 * toggled after the PK trigger lines are cleared, and plotted-alone lines are then removed if
	 * more than one line is selected. A plotted-alone line replaces the whole selection.
	 */
	public void updateForLineSelection(DataLine line)
	{
		int i;
		int index = 0;
		
		ArrayList<DataLine> selectedDataLines = getSelectedDataLines();
		if (selectedDataLines.size() == 1 && line == selectedDataLines.get(0))
		{
			// The only selected line stays selected
			return;
		}
		
		for (i = 0; i < this.lines.size(); i++)
		{
			DataLine l = this.lines.get(i);
			
			if (line == l)
			{
				// A line that needs plotting alone replaces the selection with all lines of its type
				if (!l.needsPlottedAlone())
				{										
					// When we manually select a line, we need to make sure to deselect the pk_sensor lines
					deselectPKSensorLines();
					
					// A line whose index has no selection entry leaves the loop without any
					// toggle.
					if (index >= selectedLines.size())
						break;
					
					if (selectedLines.get(index))
					{
						selectedLines.set(index, false);
					}
					else
					{
						selectedLines.set(index, true);						
					}
					
					deselectLinesThatNeedPlottedAlone();
				}
				else
				{
					setSelectedLinesOfType(line.type);
				}
				return;
			}
			
			// Update all of the index(es) for line indices	
			index++;
		}
	}
	
	/**
	 * Acts on the first analog sensor line only, because of the break. For lines [analog1, pk1,
	 * battery], analog1 is at i=0, so defaults become [true, false, false]; pk1 is then marked and
	 * set, giving [true, true, false].
	 */
	public void updatePKSensorLinesAsDefault()
	{
		// Force the PK trigger lines to match their defaults
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			
			if (line.type == dataLineType.DATA_LINE_ANALOG_SENSOR1 || line.type == dataLineType.DATA_LINE_ANALOG_SENSOR2)
			{
				// First deselect all lines in defaultSelectedLines
				for (int j = 0; j < defaultSelectedLines.size(); j++)
				{
					// Select the analog sensor as default
					if (i == j)
					{
						defaultSelectedLines.set(j, true);
					}
					else
					{
						defaultSelectedLines.set(j, false);						
					}
				}

				// Then select the PK sensor as well as default (we may have analog 1 and PK sensor 1, or PK sensor 2 and
				// analog 2)
				for (int j = 0; j < this.lines.size(); j++)
				{
					DataLine l = this.lines.get(j);
					
					if (line.type == dataLineType.DATA_LINE_ANALOG_SENSOR1 && l.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1)
					{
						l.isPkSensorSelected = true;
						defaultSelectedLines.set(j, true);
					}
					else if (line.type == dataLineType.DATA_LINE_ANALOG_SENSOR2 && l.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2)
					{
						l.isPkSensorSelected = true;
						defaultSelectedLines.set(j, true);
					}
				}

				break;
			}
		}
	}
	
	/**
	 * Only PK trigger lines whose isPkSensorSelected flag is set are deselected; unflagged trigger
	 * lines keep their selection entry.
	 */
	public void deselectPKSensorLines()
	{
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			
			if ((line.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1 && line.isPkSensorSelected) || 
					(line.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2 && line.isPkSensorSelected))
			{
				line.isPkSensorSelected = false;
				selectedLines.set(i, false);
			}
		}
	}
	
	public int numLinesOfType(dataLineType type)
	{
		int numLines = 0;
		
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			
			if (line.type == type)
			{
				numLines++;
			}
		}
		
		return numLines;
	}
	
	/**
	 * Rebuilds selectedLines from scratch, marking lines of the given type true and all others
	 * false. An analog sensor match discards that list and selects exactly the analog line and its
	 * same-numbered PK trigger line. A plotted-alone match stops at that line and pads the rest
	 * with false, so only the first such line is selected: for [other, soil, soil] it gives
	 * [false, true, false]. With no match, every entry is false.
	 */
	public void setSelectedLinesOfType(dataLineType type)
	{
		selectedLines = new ArrayList<Boolean>();
		boolean needsPlottingAlone = false;
		
		// Select this type
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			
			if (line.type == type)
			{
				selectedLines.add(true);
				
				if (line.type == dataLineType.DATA_LINE_ANALOG_SENSOR1) 
				{
					selectedLines.clear();
					for (int j = 0; j < this.lines.size(); j++)
					{
						DataLine l = this.lines.get(j);
						
						if (l.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1 || l.type == dataLineType.DATA_LINE_ANALOG_SENSOR1)
						{
							// The flag is set only on the trigger line and cleared on the analog
							// line, so deselectPKSensorLines later removes just the trigger line.
							l.isPkSensorSelected = l.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1;
							selectedLines.add(true);
						}
						else
						{
							selectedLines.add(false);
						}
					}									

					return;
				} 
				else if (line.type == dataLineType.DATA_LINE_ANALOG_SENSOR2)
				{
					selectedLines.clear();
					for (int j = 0; j < this.lines.size(); j++)
					{
						DataLine l = this.lines.get(j);
						
						if (l.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2 || l.type == dataLineType.DATA_LINE_ANALOG_SENSOR2)
						{
							l.isPkSensorSelected = l.type == dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2;
							selectedLines.add(true);
						}
						else
						{
							selectedLines.add(false);
						}
					}									

					return;
				}
				else if (line.needsPlottedAlone())
				{
					needsPlottingAlone = true;
					break;
				}
			}
			else
			{
				selectedLines.add(false);
			}
		}
		
		// If we need plotting alone then going forward all data gets skipped
		if (needsPlottingAlone)
		{
			for (int i = selectedLines.size(); i < this.lines.size(); i++)
			{
				selectedLines.add(false);
			}
		}
	}
	
	/**
	 * Returns the first line of the type in list order, or null when there is none.
	 */
	public DataLine getSingleLineOfType(dataLineType type)
	{
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			
			if (line.type == type)
			{
				return line;
			}
		}
		
		return null;
	}
	
	/**
	 * The selected count is recomputed on each pass, so clearing stops once one line remains. With
	 * plotted-alone line A and normal line B both selected, A is cleared. With two plotted-alone
	 * lines selected, the first is cleared and the second is kept.
	 */
	public void deselectLinesThatNeedPlottedAlone()
	{
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			
			if (i >= selectedLines.size())
				break;
			
			if (this.getSelectedDataLines().size() > 1 && line.needsPlottedAlone())
			{
				selectedLines.set(i, false);
			}
		}
	}
	
	/**
	 * The flag starts true, so an empty selection also yields vertical dispersion. A lone
	 * previous-day ET line gives a bar plot, which the soil check can never override because that
	 * line is not a soil sensor.
	 */
	public dataPlotType getDefaultDataPlotType()
	{
		dataPlotType ret = dataPlotType.DATAPLOT_LINE;
		boolean onlySoilSensorData = true;
		ArrayList<DataLine> selectedLines = this.getSelectedDataLines();
		
		for (int i = 0; i < selectedLines.size(); i++)
		{
			if (selectedLines.get(i).type != dataLineType.DATALINE_SOIL_SENSOR)
			{
				onlySoilSensorData = false;
			}
		}
		
		if (selectedLines.size() == 1 && this.getSelectedDataLines().get(0).type == dataLineType.DATALINE_PREV_DAY_ET)
		{
			ret = dataPlotType.DATAPLOT_BAR;
		}

		if (onlySoilSensorData)
		{
			ret = dataPlotType.DATAPLOT_VERTICAL_DISPERSION;
		}
		
		return ret;
	}
	
	/**
	 * Compares with title.equals, so every line must have a non-null title; the first match in
	 * list order wins.
	 */
	public DataLine getDataLineByTitle(String title)
	{
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			
			if (line.title.equals(title))
			{
				return line;
			}
		}
		
		return null;
	}
	
	public DataLine getTimeLine()	
	{
		// Decide which timeline we should use. For a single line of bar graph data, we should use barTimes
		ArrayList<DataLine> selectedLines = this.getSelectedDataLines();
		boolean useBarTimes = false;
		if (selectedLines.size() == 1 && selectedLines.get(0).type == dataLineType.DATALINE_PREV_DAY_ET)
		{
			useBarTimes = true;
		}
		
		if (useBarTimes)
		{
			return barTimes;
		}
		else
		{
			return times;
		}
	}
	
	/**
	 * Candidates are tried in list order, and each one can match either by a non-empty equal sen
	 * or by an equal title. An earlier title match therefore beats a later sen match. An empty sen
	 * always falls through to the title comparison.
	 */
	public DataLine getMatchingLine(DataLine line)
	{
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine l = this.lines.get(i);
			
			if (!line.sen.equals("") && line.sen.equals(l.sen))
			{
				return l;
			}
			else if (line.title.equals(l.title))
			{
				return l;
			}
		}
		
		return null;
	}
	
	/**
	 * Uses a four-hour limit, 4*60*60*1000 = 14,400,000 ms. The first time after startDate must
	 * fall within that limit, every later consecutive gap must be under it, and a time past
	 * endDate ends the check with true. For example, start 00:00 with times 01:00, 03:00 and 06:00
	 * and end 05:00 gives gaps of 1h, 2h and 3h, and 06:00 is past the end, so the result is true.
	 * times.values must not be empty.
	 */
	public boolean containsDataForRange(Date startDate, Date endDate)
	{
		if (this.times == null)
		{
			return false;
		}
		
		Date prevDate;
		Date currDate;

		int startIndex = 0;
		// First ensure that our start date has data
		for (int i = 0; i < this.times.values.length; i++)
		{
			prevDate = (Date)this.times.values[i];
			if (prevDate.after(startDate))
			{
				if (prevDate.getTime() - startDate.getTime() < 4 * 60 * 60 * 1000)
				{
					startIndex = i;
					break;					
				}
				else
					return false;
			}
		}

		// If no time follows startDate, startIndex stays 0 and the gap check covers the whole
		// series.
		for (int i = startIndex + 1; i < this.times.values.length; i++)
		{
			prevDate = (Date)this.times.values[i - 1];
			currDate = (Date)this.times.values[i];

			if (currDate.getTime() - prevDate.getTime() < 4 * 60 * 60 * 1000)
			{
				if (currDate.after(endDate))
				{
					return true;
				}
			}
			else
				return false;
		}
		
		// Reached only when no time past endDate was found, so the last sample must lie within
		// four hours of the end.
		prevDate = (Date)this.times.values[this.times.values.length - 1];
		if (endDate.getTime() - prevDate.getTime() < 4 * 60 * 60 * 1000)
		{
			return true;
		}

		return false;
	}
	
	public void mergeDataFromGroup(DataGroup group)
	{
		// Both groups need a time line; otherwise neither group is changed.
		if (this.times == null)
			return;
		if (group.times == null)
			return;
		
		// In the first phase, every own line grows to the combined length, taking the matching
		// incoming line's values or -99999 fill. Matched incoming lines are removed from the other
		// group so the second phase sees only unmatched ones.
		for (int i = 0; i < this.lines.size(); i++)
		{
			DataLine line = this.lines.get(i);
			DataLine l = group.getMatchingLine(line);
			// Sized for both axes together; for example, 10 own times and 6 incoming times give 16
			// slots. Bar-graph lines use the two barTimes lengths instead.
			int startTime = group.times.values.length + times.values.length;
			int barIndex = 0; 
			
			if (line.containsBarGraphData())
			{
				startTime = group.barTimes.values.length + barTimes.values.length;
			}

			Object[] ret =  new Object[startTime];
			
			for (int j = 0; j < line.values.length; j++)
			{
				ret[j] = line.values[j];
			}
			
			if (l != null)
			{
				for (int j = 0; j < l.values.length; j++, barIndex++)
				{
					ret[j + line.values.length] = l.values[j];
				}
				
				line.values = ret;
				group.lines.remove(l);
			}
			else
			{
				barIndex = group.times.values.length;
				if (line.containsBarGraphData())
				{
					barIndex = group.barTimes.values.length;
				}
				
				for (int k = 0; k < barIndex; k++)
				{
					ret[line.values.length + k] = (double)-99999;
				}

				line.values = ret;
			}
		}
		
		// In the second phase, each remaining incoming line is front-filled with -99999 for this
		// group's old length and then gets its own values. this.times still has its pre-merge
		// length here, because it is only rewritten further down.
		for (int i = 0; i < group.lines.size(); i++)
		{
			DataLine line = group.lines.get(i);
			int oldLength = this.times.values.length;
			
			if (line.containsBarGraphData())
			{
				oldLength = this.barTimes.values.length;
			}
			
			DataLine l2 = getMatchingLine(line);
			int startIndex = group.times.values.length + this.times.values.length;
			
			if (line.containsBarGraphData())
			{
				startIndex = group.barTimes.values.length + this.barTimes.values.length;
			}

			Object[] ret =  new Object[startIndex];
			
			if (l2 != null)
			{
				for (int j = 0; j < l2.values.length; j++)
				{
					ret[j] = l2.values[j];
				}				
			}
			else
			{
				for (int j = 0; j < oldLength; j++)
				{
					ret[j] = (double)-99999;
				}
			}
			
			for (int j = 0; j < line.values.length; j++)
			{
				ret[j + oldLength] = line.values[j];
			}
			
			line.values = ret;
			this.lines.add(line);
		}
		
		// gid becomes each line's list position, and the bar and non-bar counts size the two
		// tables.
		int gid = 0, numBarLines = 0, numLines = 0;
		
		for (gid = 0; gid < this.lines.size(); gid++)
		{
			DataLine l = this.lines.get(gid);
			l.gid = gid;
			if (l.containsBarGraphData())
			{
				numBarLines++;
			}
			else
			{
				numLines++;
			}
		}
		
		// Now adjust the times and ids for all of the lines
		Object[][] table = new Object[this.times.values.length + group.times.values.length][numLines + 1];
		// A missing barTimes on either side counts as length 0.
		Object[][] barTable = new Object[(barTimes != null ? barTimes.values.length : 0) + (group.barTimes != null ? group.barTimes.values.length : 0)][numBarLines + 1];
		Object[] timeValues = new Object[this.times.values.length + group.times.values.length];
		Object[] barTimeValues = new Object[barTable.length];
		
		int index = 0;
		for (int i = 0; i < this.times.values.length; i++, index++)
		{
			timeValues[index] = this.times.values[i];
		}
		
		for (int i = 0; i < group.times.values.length; i++, index++)
		{
			timeValues[index] = group.times.values[i];
		}

		index = 0;
		if (barTimeValues.length > 0)
		{
			if (barTimes != null)
			{
				for (int i = 0; i < barTimes.values.length; i++, index++)
				{
					barTimeValues[index] = barTimes.values[i];
				}
			}
			
			if (group.barTimes != null)
			{
				for (int i = 0; i < group.barTimes.values.length; i++, index++)
				{
					barTimeValues[index] = group.barTimes.values[i];
				}
			}
		}
		
		for (int i = 0; i < timeValues.length; i++)
		{
			table[i][0] = timeValues[i];
			
			int xRow = 0;
			for (int j = 0; j < this.lines.size(); j++)
			{
				DataLine l = this.lines.get(j);
				
				if (!l.containsBarGraphData())
				{
					xRow++;
					table[i][xRow] = l.values[i];
				}
			}
		}
		
		for (int i = 0; i < barTimeValues.length; i++)
		{
			barTable[i][0] = barTimeValues[i]; 
			
			int xRow = 0;
			for (int j = 0; j < this.lines.size(); j++)
			{
				DataLine l = this.lines.get(j);
				
				if (l.containsBarGraphData())
				{
					xRow++;
					barTable[i][xRow] = l.values[i];
				}
			}
		}
		
		
		// Sorting whole rows by their column-0 date keeps every value next to its timestamp.
		// Arrays.sort on objects is stable, so among equal dates this group's row stays ahead of
		// the incoming one.
		Comparator<Object[]> comparator = new Comparator<Object[]>()
		{
			public int compare(Object[] o1, Object[] o2)
			{
				Date s1 = (Date) o1[0];
				Date s2 = (Date) o2[0];
				if (s1.before(s2))
				{
					return -1;
				}
				if (s1.after(s2))
				{
					return 1;
				}
				return 0;					
			}
		};
		
		Arrays.sort(table, comparator);
		Arrays.sort(barTable, comparator);
		
		// Drop rows with duplicate dates
		ArrayList<Object[]> useTable = new ArrayList<Object[]>();
		ArrayList<Object[]> useBarTable = new ArrayList<Object[]>();
		
		if (table.length > 0)
		{
			useTable.add(table[0]);
			
			Date lastDate = (Date)table[0][0];
			for (int i = 1; i < table.length; i++)
			{
				Object[] row = table[i];
				Date currDate = (Date) row[0];
				if (!currDate.equals(lastDate))
				{
					useTable.add(row);
					lastDate = currDate;
				}
			}
		}
		
		if (barTable.length > 0)
		{
			useBarTable.add(barTable[0]);
			
			Date lastDate = (Date)barTable[0][0];
			for (int i = 1; i < barTable.length; i++)
			{
				Object[] row = barTable[i];
				Date currDate = (Date) row[0];
				if (!currDate.equals(lastDate))
				{
					useBarTable.add(row);
					lastDate = currDate;
				}
			}
		}

		// xids become plain positions 0 to n-1 in the row table with repeated dates removed.
		int[] timeXids = new int[useTable.size()];
		for (int i = 0; i < useTable.size(); i++)
		{
			timeXids[i] = i;
		}
		
		int[] barTimeXids = new int[useBarTable.size()];
		for (int i = 0; i < useBarTable.size(); i++)
		{
			barTimeXids[i] = i;
		}
		
		Object[] newTimes = new Object[useTable.size()];
		for (int i = 0; i < useTable.size(); i++)
		{
			newTimes[i] = useTable.get(i)[0];
		}
		
		this.times.values = newTimes;
		this.times.xids = timeXids;
		
		// The bar axis is rewritten only when this group already had a barTimes line.
		if (this.barTimes != null)
		{
			Object[] newBarTimes = new Object[useBarTable.size()];
			for (int i = 0; i < useBarTable.size(); i++)
			{
				newBarTimes[i] = useBarTable.get(i)[0];
			}
			
			this.barTimes.values = newBarTimes;
			this.barTimes.xids = barTimeXids;
		}

		// Columns are read back in the same lines order used to fill the tables, so the running
		// counters map line i to its column; reordering lines between the two passes would
		// misalign the values.
		int xRow = 0, xBarRow = 0; 
		for (int i = 0; i < this.lines.size(); i++)
		{
			ArrayList<Object[]> table1 = useTable;
			DataLine line = this.lines.get(i);
			Object[] newTab;
			int column;
			
			if (line.containsBarGraphData())
			{
				table1 = useBarTable;
				xBarRow++;
				column = xBarRow;
			}
			else
			{
				xRow++;
				column = xRow;
			}
			
			newTab = new Object[table1.size()];
			for (int j = 0; j < table1.size(); j++)
			{
				newTab[j] = table1.get(j)[column];
			}
			
			line.values = newTab;
			// Every line shares the same xids array as times or barTimes.
			line.xids = line.containsBarGraphData() ? barTimeXids : timeXids;
		}
	}
	
	/**
	 * True when the title begins with the string resource R.string.cable.
	 */
	public boolean containsGrainBinCableData()
	{
		return this.title.startsWith(mContext.getResources().getString(R.string.cable));
	}
}
