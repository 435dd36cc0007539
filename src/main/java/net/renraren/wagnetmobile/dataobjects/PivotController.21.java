package net.renraren.wagnetmobile.dataobjects;

import com.torvotor.valley365.dataobjects.ProgramSteps;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared table bookkeeping for pivot units. The table arrays are matched by each table's own index
 * field, not by array position.
 */
public abstract class PivotController extends Unit {

	
	public int activeSpeedTable;
	
	public double flowRate;
	public double endgunFlowRate;
	public double endgunLength;

	public double minRate;
	public double maxRate;
	
	public int fullHr;
	public int fullMin;
	public double travelDistance;

	
	public SpeedTable[] speedTables;
	public EndgunTable[] endgunTables;
	public EndgunTable[] endgun2Tables;
	public EndgunTable[] endgun3Tables;
	public EndgunTable[] endgun4Tables;
	public Program[] programs;
	
	public boolean hasZoneVRI;
	public boolean hasVRIis;
	public boolean hasVRIisGrid;
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
	
	/**
	 * Result of the last getNonEmptyTablesCount or getNonEmptyTablesZoneVRICount call. Key 0 holds
	 * regular table indexes and key 1 holds zone VRI indexes. getTableIndexs returns this same
	 * map, so the next call overwrites it.
	 */
	private HashMap<Integer, ArrayList<Integer>> values = new HashMap<Integer, ArrayList<Integer>>();
	
	/**
	 * Returns the map size, not a table count: 2 when tableInfos is non-null, 0 when it is null
	 * (the map has just been cleared).
	 */
	private int getNonEmptyTablesCount(Object[] tableInfos) {
		if (values.size() > 0)
			values.clear();		
		ArrayList<Integer> listTypes = new ArrayList<Integer>();
		ArrayList<Integer> listZoneVRITypes = new ArrayList<Integer>();
		if (tableInfos != null) {
			for (int i = 0; i < tableInfos.length; ++i) {
				PivotTable table = (PivotTable) tableInfos[i];
				RenraRenApplication.pivotTableType tableInfo = table.type;
				if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) ||
						tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2)) {
					// An endgun or aux relay table at index 4 or 5 ends the whole scan, so tables
					// after it in the array are never examined.
					if (table.index == 4 || table.index == 5)
						break;
				}
				
				double[] starts = table.starts;
				double[] stops = table.stops;
				boolean table1Modified = false;
				boolean table2Modified = false;
				boolean table3Modified = false;
				if (starts != null) {
					for (double start : starts) {
						if (start != 0) {
							table1Modified = true;
							break;
						}
					}
				}
				
				if (stops != null) {
					for (double end : stops) {
						if (end != 0) {
							table2Modified = true;
							break;
						}
					}
				}
				
				if (table.programStepsList != null) {
					int programsSize = table.programStepsList.size();
					for (int j = 0; j < programsSize; ++j) {
						ProgramSteps programStep = table.programStepsList.get(j);
						if (programStep != null && programStep.conditional != 0) {
							table3Modified = true;
							break;
						}
					}
				}
				
				// A table counts as used when any start or stop is non-zero or any program step
				// has a non-zero conditional.
				if (table1Modified || table2Modified || table3Modified) {
					if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) ||
							tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) ||
							tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE) ||
							tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE)) {
						// Speed-type indexes 4 to 9 fall into neither list. Only field commanders
						// list 0 to 3.
						if (isFieldCommander()) {
							if (table.index <= 3) {
								listTypes.add(table.index);
							} else if (table.index >= 10) {
								listZoneVRITypes.add(table.index);
							}
						} else {
							if (table.index >= 10) {
								listZoneVRITypes.add(table.index);
							}	
						}
					} else if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)) {
						// handle seperatly 
						if (table.index <= 5) {
							listZoneVRITypes.add(table.index);
						}
					} else if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
						if (table.index <= 3) {
							listTypes.add(table.index);
						} else if (table.index >= 10) {
							listZoneVRITypes.add(table.index);
						}							
					} else if (tableInfo.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS)) {
						// Program tables are listed only for field commanders.
						if (isFieldCommander() && table.index <= 3)
							listTypes.add(table.index);
					} else {
						listTypes.add(table.index);
					}
				}
			}
			values.put(0, listTypes);
			values.put(1, listZoneVRITypes);
		} 

		return values.size();
	} 
	
	/**
	 * Only ZoneVRITable entries are read, and their starts and stops must be non-null. List 0 is
	 * always empty here.
	 */
	private int getNonEmptyTablesZoneVRICount(Object[] tableInfos) {
		if (values.size() > 0)
			values.clear();		
		ArrayList<Integer> listTypes = new ArrayList<Integer>();
		ArrayList<Integer> listZoneVRITypes = new ArrayList<Integer>();
		if (tableInfos != null) {
			for (int i = 0; i < tableInfos.length; ++i) {
				Object tableInfo = tableInfos[i];
				if (tableInfo instanceof ZoneVRITable) {
					PivotTable table = (PivotTable) tableInfo;
					RenraRenApplication.pivotTableType type = table.type;
					double[] starts = table.starts;
					double[] stops = table.stops;
					boolean table1Modified = false;
					boolean table2Modified = false;
					
					for (double start : starts) {
						if (start != 0) {
							table1Modified = true;
							break;
						}
					}
					for (double end : stops) {
						if (end != 0) {
							table2Modified = true;
							break;
						}
					}
					
					// Grid and VRIis units list every zone index in range (up to 9 or up to 5)
					// whether or not the table holds data. Other units list only zone VRI tables
					// that have a non-zero start or stop.
					if (this.hasVRIisGrid) {
						if (table.index <= 9) {
							listZoneVRITypes.add(table.index);
						}
					} else {
						if (this.hasVRIis) {
							if (table.index <= 5) {
								listZoneVRITypes.add(table.index);
							}
						} else if (table1Modified || table2Modified){
							if (type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)) {
								if (table.index <= 5) {
									listZoneVRITypes.add(table.index);
								}
							}
						}						
					}
				}

			}
			values.put(0, listTypes);
			values.put(1, listZoneVRITypes);
		} 

		return values.size();
	} 
	
	public HashMap<Integer, ArrayList<Integer>> getTableIndexs() {
		return values;
		
	}
	
	private HashMap<Integer, ArrayList<PivotTable>> valuesEmptyTables = new HashMap<Integer, ArrayList<PivotTable>>();
	
	/**
	 * Inverse of getNonEmptyTablesCount: collects tables whose starts and stops are all zero,
	 * using the same index rules. Returns null for null input. The map is not cleared here and a
	 * key is written only when its list is non-empty, so a key from an earlier call stays until it
	 * is overwritten.
	 */
	public HashMap<Integer, ArrayList<PivotTable>> getEmptyTablesValue(Object[] tables) {
		ArrayList<PivotTable> listTypes = new ArrayList<PivotTable>();
		ArrayList<PivotTable> listZoneVRITypes = new ArrayList<PivotTable>();
		if (tables != null) {
			for (int i = 0; i < tables.length; ++i) {
				PivotTable table = (PivotTable) tables[i];
				if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1) ||
						table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2)) {
					// As above, this ends the scan rather than skipping the table.
					if (table.index == 4 || table.index == 5)
						break;
				}
				double[] starts = table.starts;
				double[] stops = table.stops;
					
				boolean table1Modified = false;
				boolean table2Modified = false;
				for (double start : starts) {
					if (start != 0) {
						table1Modified = true;
						break;
					}
				}
				for (double end : stops) {
					if (end != 0) {
						table2Modified = true;
						break;
					}
				}
					
				if (!table1Modified && !table2Modified) {
					if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED) ||
							table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) || 
								table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE) ||
									table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE)) {
						if (isFieldCommander()) {
							if (table.index <= 3) {
								listTypes.add(table);
							} else if (table.index >= 10) {
								listZoneVRITypes.add(table);
							}
						} else {
							if (table.index >= 10) {
								listZoneVRITypes.add(table);
							}	
						}
					} else if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)) {
						// handle seperatly 
						if (table.index <= 5) {
							listZoneVRITypes.add(table);
						}
					} else if (table.type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
						if (table.index <= 3) {
							listTypes.add(table);
						} else if (table.index >= 10) {
							listZoneVRITypes.add(table);
						}							
					} else {
						listTypes.add(table);
					}
						
				}
			}
			if (listTypes.size() > 0)
				valuesEmptyTables.put(0, listTypes);
			if (listZoneVRITypes.size() > 0)
				valuesEmptyTables.put(1, listZoneVRITypes);
			return valuesEmptyTables;
		}
		return null;
	}
	
	
	/**
	 * Tracker SP wins over the requested type. deviceId is passed on only for VFD tables.
	 */
	public int getNumVRITables(String deviceId, RenraRenApplication.pivotTableType type) {
      if (this.isTrackerSP()) {
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, "");
      } else if (type.equals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD)) {
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD, deviceId);
      }
      else if (hasZoneVRI || hasVRIis) {
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI, "");
      }
      else if (hasVRIisGrid)
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI, "");
      else
      	return getNumTablesOfType(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, "");
	}	
	
	public boolean isFlatRateSelected() {
		boolean flat1Rates = false;
		boolean flat2Rates = false;
		boolean flat3Rates = false;
		boolean flat4Rates = false;
		
		// 6/8 and 7/9 select the first two flat-rate settings, and 11/13 and 12/14 the last two.
		if (activeSpeedTable == 6 || activeSpeedTable == 8)
			flat1Rates = true;
		
		if (activeSpeedTable == 7 || activeSpeedTable == 9)
			flat2Rates = true;
		
		if (activeSpeedTable == 11 || activeSpeedTable == 13)
			flat3Rates = true;
		
		if (activeSpeedTable == 12 || activeSpeedTable == 14)
			flat4Rates = true;
			
		// On grid units only the last two flat-rate settings count.
		if (hasVRIisGrid) {
			return flat3Rates || flat4Rates;
		} else
			return flat1Rates || flat2Rates || flat3Rates || flat4Rates;
	}
	
	public int getSpeedTableSize() {
		if (isPivotPoint())
			return RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE;
		else if (isFieldCommander())
			return RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
		else if (isPrecisionLink())
			return RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE;
		else if (isTrackerSP())
			return RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE;
		else if (isCommanderVP())
			return RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
		else if (isIconLink())
			return RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
		else
			return RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;

	}

	public int getEndgunTableSize() {
		if (isPivotPoint())
			return RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
		else if (isFieldCommander())
			return RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
		else if (isPrecisionLink())
			return RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
		else if (isTrackerSP())
			return 0;
		else if (isCommanderVP())
			return RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
		else if (isIconLink())
			return RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
		else
			return RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
	}
	
	public int getProgramsSize() {
		if(isFieldCommander())
			return RenraRenApplication.FIELD_COMMANDER_PROGRAM_STEPS_SIZE;
		else
			return 0;
	}
	
	
	public void updateSpeedTableArray(SpeedTable table) {
		if (this.isFieldCommander()) {
			// For field commanders, an index of 10 or more first grows the array to 15 slots.
			// Slots 6 to 14 are always replaced with new speed tables built with (i-5)*10, which
			// is 10 for slot 6 up to 90 for slot 14. Any existing entries there are discarded.
			if (table.index >= 10 && speedTables.length < 15) {
				SpeedTable[] speedTablesNew = new SpeedTable[15];
				for (int i = 0; i < speedTables.length; i++) {
					speedTablesNew[i] = speedTables[i];
				}
				
				for (int i = 6; i < 15; i++) {
					SpeedTable speedTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE, (i-5)*10);
					speedTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
					speedTablesNew[i] = speedTable;
				}
				this.speedTables = speedTablesNew;
			}
		
		}
		// Every slot whose index matches is replaced. A table with no matching index is not stored
		// at all.
		for (int i = 0; i < speedTables.length; i++) {
			if (table.index == speedTables[i].index) {
				speedTables[i] = table;
			}
		}
	}
	
	/**
	 * Same rule as the speed tables: matched by index, and unmatched tables are dropped.
	 */
	public void updateEndgunTableArray(EndgunTable table) {
		for (int i = 0; i < endgunTables.length; i++) {
			if (table.index == endgunTables[i].index) {
				endgunTables[i] = table;
			}
		}
	}
	
	public void updateEndgun2TableArray(EndgunTable table) {
		for (int i = 0; i < endgun2Tables.length; i++) {
			if (table.index == endgun2Tables[i].index) {
				endgun2Tables[i] = table;
			}
		}
	}
	
	public void updateEndgun3TableArray(EndgunTable table) {
		for (int i = 0; i < endgun3Tables.length; i++) {
			if (table.index == endgun3Tables[i].index) {
				endgun3Tables[i] = table;
			}
		}
	}
	
	public void updateEndgun4TableArray(EndgunTable table) {
		for (int i = 0; i < endgun4Tables.length; i++) {
			if (table.index == endgun4Tables[i].index) {
				endgun4Tables[i] = table;
			}
		}
	}
	
	
	private void updateProgramsArray(Program program) {
		for (int i = 0; i < programs.length; i++) {
			if (program.index == programs[i].index) {
				programs[i] = program;
			}
		}		
	}
	
	public void updateVFDTableArray(VFDTable[] vfdTables, VFDTable table) {
		for (int i = 0; i < vfdTables.length; i++) {
			if (table.index == vfdTables[i].index) {
				vfdTables[i] = table;
			}
		}
	}


	public void incrementTableByValue(SpeedTable table, double percent) {

		// Clamped to ±100 and turned into a factor. For example, 10 becomes 0.1, so a rate of 2.0
		// becomes 2.2.
		percent = Math.min(100, Math.max(-100, percent));
		percent /= 100.0;  // convert back into % decimal
		
		if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE || table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
			
			// make sure we are not going below the pivot's minimum speed or
			// above the pivot's maximum speed
			if (isFieldCommander() || isPivotPoint() || isCommanderVP() || isIconLink()) {
				// Limits are computed lazily, only when unset or non-positive. Other unit types
				// keep whatever min/max they already hold.
				if (minRate <= 0 || maxRate <= 0) {
					calculateMinandMaxRates();
				}
			}
			for (int i = 0; i < table.numEntries; i++) {

				// Rows with both start and stop at zero are unused and left untouched.
				if (table.starts[i] == 0 && table.stops[i] == 0)
					continue;
				
				double newRate = table.rates[i] * (1 + percent);
				// but rate can't be faster or slower than max/min rate
				newRate = Math.max(minRate, newRate);
				newRate = Math.min(maxRate, newRate);
				
				if (isPrecisionLink())
					newRate = ((PrecisionLink) this).getRoundedRate(newRate);
				
				// The speed comes from the clamped, rounded rate, so speed and rate stay
				// consistent.
				double newSpeed = getSpeedForRate(newRate);
				if (table.hasFractionalSpeeds)
					table.speeds[i] = SpeedTable.getRoundedFractionalSpeed(newSpeed);
				else
					table.speeds[i] = Math.round(newSpeed);
				
				table.rates[i] = newRate;
				if (table.hasBaseRate) {
					double newBase = getBaseChangeForRate(table, newRate);
					table.bases[i] = newBase;
				}
			}
		} else {
			for (int i = 0; i < table.numEntries; i++) {

				// Bounds checks allow starts or stops shorter than numEntries. A row is skipped
				// only when both are zero or absent.
				if (i >= table.starts.length || table.starts[i] == 0) {
					if (i >= table.stops.length || table.stops[i] == 0)
						continue;
				}
	
				double newSpeed = table.speeds[i] * (1 + percent);
				// Speed stays within ±100 after scaling. For example, 80 at +50% gives 120, which
				// becomes 100.
				newSpeed = Math.min(100, Math.max(-100, newSpeed));
				if (table.hasFractionalSpeeds)
					table.speeds[i] = SpeedTable.getRoundedFractionalSpeed(newSpeed);
				else
					table.speeds[i] = Math.round(newSpeed);
				
				// The rate is derived from the rounded speed, not the unrounded one.
				double newRate = getRateForSpeed(table.speeds[i]);
				table.rates[i] = newRate;
				if (table.hasBaseRate) {
					double newBase = getBaseChangeForRate(table, newRate);
					table.bases[i] = newBase;
				}
			}
		}
	}

	public void updateBaseRateForTable(SpeedTable table, double rate) {

		// A zero rate leaves the table unchanged, including currentBaseRate.
		if (rate == 0)
			return;
		
		// need to enforce min/max pivot rates here.
		// but note that this table has an average base rate for the table's
		// rate, so this new average rate may not match the rates we will get
		// on the angle table.
		rate = Math.max(minRate, rate);
		rate = Math.min(maxRate, rate);
		
		for (int j = 0; j < table.numEntries; j++) {

			if (table.starts[j] == 0 && table.stops[j] == 0)
				continue;
			
			// Bases are percentages of the table rate. For example, base 80 at rate 1.5 gives 1.2.
			double newRate = (table.bases[j] / 100.0) * rate;
			if (isPrecisionLink())
				newRate = ((PrecisionLink) this).getRoundedRate(newRate);
			double newSpeed = getSpeedForRate(newRate);
			if (table.hasFractionalSpeeds)
				newSpeed = SpeedTable.getRoundedFractionalSpeed(newSpeed);
			else
				newSpeed = Math.round(newSpeed);
			table.speeds[j] = newSpeed;
			table.rates[j] = newRate;
		}
		table.currentBaseRate = rate;
	}
	
	public boolean validateTable(PivotTable table) {
		boolean valid = true;
		
		// Circle units check angles. Other units require every start and stop to lie within 0 to
		// travelDistance.
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			valid = table.checkAngles();
		} else {
			valid = true;
			for (int n = 0; n < table.numEntries; n++) {
				double start = table.starts[n];
				double end = table.stops[n];
				if (start < 0 || start > travelDistance)
					valid = false;
				if (end < 0 || end > travelDistance)
					valid = false;
			}
		}
		
		
		if (table instanceof SpeedTable) {
			SpeedTable speedTable = (SpeedTable) table;
			if (speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY && 
					speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE &&
						 speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
				// Speeds are checked only while the table is still valid, so an earlier failure is
				// kept.
				if (valid) {
					valid = ((SpeedTable)table).checkSpeeds();
				} else
					valid = false;
			}
		}

		if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
			// A VFD type is assumed to always be a VFDTable instance.
			VFDTable vfdTable = (VFDTable) table;
			if (valid) {
				valid = vfdTable.checkFrequencies();
				
			} else 
				valid = false;
		}

		// Auxiliary tables return before any gap removal or reordering.
		if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
			return valid;
		}
		
		// a valid table gets its gaps removed or its rows reordered by start angle
		if (valid) {
			if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE && table instanceof SpeedTable) {
				table.removeGapsInAngles(true);
			} else if (unitType == RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE && table.numEntries > RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE) {
				table.removeGapsInAngles(false);
			} else {
				table.reorderRowsByStartAngle();
			}
		}
		
		return valid;
	}
	
	public void calculateMinandMaxRates() {
		
		// These unit types keep their existing minRate and maxRate.
		if (isPrecisionLink() || isTrackerSP() || isCommanderVP() || isIconLink())
			return;
		
		// Total time in minutes. For example, 20 h 30 min gives 1230.
		double time = fullHr*60.0 + fullMin;
		double wateredArea = getWateredArea();
		double flow = this.flowRate;
		// Endgun flow is added only when both endgun flow and length are positive.
		if (endgunFlowRate > 0.0 && endgunLength > 0.0)
			flow += endgunFlowRate;
		
		double gpm = flow * time;
		double inches = 27120 * wateredArea;
		minRate = gpm / (1 * inches);  // applied at 100%
		// Because of the 100% and 1% divisors, maxRate is always 100 times minRate.
		maxRate = gpm / (inches * 0.01); // applied at 1%
	}

};
