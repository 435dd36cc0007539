package net.renraren.wagnetmobile.dataobjects;

import java.util.HashMap;

/**
 * This is the base for pivot units that hold speed, endgun, program, VFD and aux tables, and it
 * resolves which table is currently active. Selections are kept as table index values and matched
 * against each table's index field, not its array position.
 */
public abstract class PivotController extends Unit {
    public SpeedTable[] speedTables;
    public EndgunTable[] endgunTables;
    public Program[] programs;
    public EndgunTable[] endgun2Tables;
    public EndgunTable[] endgun3Tables;
    public EndgunTable[] endgun4Tables;

    // speed table control
    public boolean hasSpeedControl;

    // endgun table control
    public boolean hasEndgunControl;

    // endgun2 table control
    public boolean hasEndgun2Control;
    // endgun3 table control
    public boolean hasEndgun3Control;
    // endgun4 table control
    public boolean hasEndgun4Control;

    // current table selections
    public int activeSpeedTable;
    /**
     * These hold table index values for when directional speed control is in use.
     * getCurrentSpeedTableForDirection reads them instead of activeSpeedTable.
     */
    public int activeFwdSpeedTable;
    public int activeRevSpeedTable;
    public int activeEndgunTable;
    public int activeProgram;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;

    /**
     * getCurrentVFDTable replaces this array with the tables of whichever crop link was last asked
     * for.
     */
    public VFDTable[] vfdTables;

    // VRI
    public boolean hasVRIis;
    public boolean hasVRIisGrid;
    /**
     * This is read by getCurrentTableOfType when hasDirectionalSpeedControl is set. Idle selects
     * the non-directional table.
     */
    public RenraRenApplication.directionStatus dir = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public boolean hasDirectionalSpeedControl;

    // control table getters
    public SpeedTable getCurrentSpeedTable () {
        // if this is a pivot point, then we can have multiple speed tables, but only one can be active
        int i;
        SpeedTable st;
        SpeedTable returnValue = null;

        if(hasSpeedControl && speedTables != null)
        {
            for(i = 0; i < speedTables.length; i++)
            {
                st = speedTables[i];
                // The loop matches on each table's own index field, never on its position in the
                // array. Auxiliary tables are skipped even when their index equals the selection.
                // Because the checks below run for each element in turn, an index-6 table placed
                // before an index-7 table is returned for a selection of 7 before the exact match
                // is reached.
                if ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && st.index == activeSpeedTable) {
                    returnValue = st;
                    break;
                }
                else
                {
                    // if no VRIgrid or VRIis, check for max flat rate numbers as the actual
                    // table index from the cployee will vary from what the index of the table
                    // in the array of tables is, ie. Forward flat rate max number is 6 and
                    // Reverse flat rate max number is 8 while their array index when pushed into
                    // the list above may be off as their max index is dependant on the number
                    // of tables you have in the controller, some may just have 2 or 3 tables.
                    if(!hasVRIis && !hasVRIisGrid && ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && st.index == 6 && activeSpeedTable == 7))
                    {
                        returnValue = st;
                        break;
                    }
                    if(!hasVRIis && !hasVRIisGrid && ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && st.index == 8 && activeSpeedTable == 9))
                    {
                        returnValue = st;
                        break;
                    }
                }
            }

            if (returnValue == null) {
                // If nothing matches, the first array slot is the default. An empty speedTables
                // throws ArrayIndexOutOfBoundsException here.
                returnValue = speedTables[0];

            }
        }
        else
        {
            // Each call builds a new table that is not stored in speedTables, so changes made to
            // it are not kept on this unit.
            returnValue = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public SpeedTable getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus direction) {
        // if this is a pivot point, then we can have multiple speed tables, but only one can be active
        int i;
        SpeedTable st;
        SpeedTable returnValue = null;

        if(hasSpeedControl && speedTables != null)
        {
            // With a VRI grid and no flat rate selected, the direction is ignored and
            // activeSpeedTable decides the table.
            if(hasVRIisGrid && !isFlatRateSelected())
            {
                returnValue = this.getCurrentSpeedTable();
            }
            else
            {
                if (direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    for(i = 0; i < speedTables.length; i++) {
                        st = speedTables[i];
                        // Forward accepts every non-auxiliary table not tagged reverse, so tables
                        // without a direction qualify as well. Matching is on activeFwdSpeedTable.
                        if ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && ((st.direction != RenraRenApplication.directionStatus.DIRECTION_REVERSE))) {
                            if (st.index == activeFwdSpeedTable) {
                                returnValue = st;
                                break;
                            } else {
                                // check for max flat rate numbers as the actual
                                // table index from the cployee will vary from what the index of the table
                                // in the array of tables is, ie. Forward flat rate max number is 6 and
                                // Reverse flat rate max number is 8 while their array index when pushed into
                                // the list above may be off as their max index is dependant on the number
                                // of tables you have in the controller, some may just have 2 or 3 tables.
                                if (st.index == 6 && activeFwdSpeedTable == 7) {
                                    returnValue = st;
                                    break;
                                }
                            }
                        }
                    }

                    if (returnValue == null) {
                        // no matching table found, so use the current active (this may fail though if currently idle)
                        // TODO: is this the best thing to do if the table lookup fails?
                        returnValue = this.getCurrentSpeedTable();
                    }
                }
                else if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    for(i = 0; i < speedTables.length; i++) {
                        st = speedTables[i];
                        // Reverse accepts every non-auxiliary table not tagged forward. Matching
                        // is on activeRevSpeedTable, and a selection of 9 aliases the table
                        // indexed 8.
                        if ((st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && ((st.direction != RenraRenApplication.directionStatus.DIRECTION_FORWARD))) {
                            if (st.index == activeRevSpeedTable) {
                                returnValue = st;
                                break;
                            } else {
                                // check for max flat rate numbers as the actual
                                // table index from the cployee will vary from what the index of the table
                                // in the array of tables is, ie. Forward flat rate max number is 6 and
                                // Reverse flat rate max number is 8 while their array index when pushed into
                                // the list above may be off as their max index is dependant on the number
                                // of tables you have in the controller, some may just have 2 or 3 tables.
                                if (st.index == 8 && activeRevSpeedTable == 9) {
                                    returnValue = st;
                                    break;
                                }
                            }
                        }
                    }

                    if (returnValue == null) {
                        // no matching table found, so use the current active (this may fail though if currently idle)
                        // TODO: is this the best thing to do if the table lookup fails?
                        returnValue = this.getCurrentSpeedTable();
                    }
                }
                else {
                    returnValue = this.getCurrentSpeedTable();  // no direction (e.g. idle), use the current active table
                }
            }
        }
        else
        {
            returnValue = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public EndgunTable getCurrentEndgunTable () {
        int i;
        EndgunTable endgunTable;
        EndgunTable returnValue = null;

        if(hasEndgunControl && endgunTables != null)
        {
            for(i = 0; i < endgunTables.length; i++)
            {
                endgunTable = endgunTables[i];
                if (endgunTable.index == activeEndgunTable) {
                    returnValue = endgunTable;
                    break;
                }
            }

            if (returnValue == null) {
                // As with the speed tables, the first slot is the default on a miss, and an empty
                // array throws here.
                returnValue = endgunTables[0];
            }
        }
        else
        {
            // Each call builds a new table that is not stored in endgunTables, so changes made to
            // it are not kept on this unit.
            returnValue = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public Program getCurrentProgram () {
        int i;
        Program program;
        Program returnValue = null;

        if (programs != null) {
            for(i = 0; i < programs.length; i++)
            {
                program = programs[i];

                // Unlike the other getters, a miss here has no fallback. With a non-null programs
                // array and no index equal to activeProgram, the result is null. No has-control
                // flag is checked either.
                if (program.index == activeProgram) {
                    returnValue = program;
                    break;
                }
            }
        } else {
            // this isn't a Fieldcommander - for compliance
            returnValue = new Program(context, RenraRenApplication.FIELD_COMMANDER_PROGRAM_STEPS_SIZE, 1);
        }

        return returnValue;
    }


    public EndgunTable getCurrentEndgun2Table() {
        int i;
        EndgunTable endgun2Table;
        EndgunTable returnValue = null;

        if(hasEndgun2Control && endgun2Tables != null)
        {
            for(i = 0; i < endgun2Tables.length; i++)
            {
                endgun2Table = endgun2Tables[i];
                if (endgun2Table.index == activeEndgun2Table) {
                    returnValue = endgun2Table;
                    break;
                }
            }

            if (returnValue == null) {
                returnValue = endgun2Tables[0];
            }
        }
        else
        {
            returnValue = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public EndgunTable getCurrentEndgun3Table () {
        int i;
        EndgunTable endgunTable;
        EndgunTable returnValue = null;

        if(hasEndgun3Control && endgun3Tables != null)
        {
            for(i = 0; i < endgun3Tables.length; i++)
            {
                endgunTable = endgun3Tables[i];
                if (endgunTable.index == activeEndgun3Table) {
                    returnValue = endgunTable;
                    break;
                }
            }

            if (returnValue == null) {
                returnValue = endgun3Tables[0];
            }
        }
        else
        {
            // Endgun 3 and 4 placeholders use the Commander VP table size, while endgun 1 and 2
            // use the Field Commander size.
            returnValue = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public EndgunTable getCurrentEndgun4Table () {
        int i;
        EndgunTable endgunTable;
        EndgunTable returnValue = null;

        if(hasEndgun4Control && endgun4Tables != null)
        {
            for(i = 0; i < endgun4Tables.length; i++)
            {
                endgunTable = endgun4Tables[i];
                if (endgunTable.index == activeEndgun4Table) {
                    returnValue = endgunTable;
                    break;
                }
            }

            if (returnValue == null) {
                returnValue = endgun4Tables[0];
            }
        }
        else
        {
            returnValue = new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
            // TODO: we have a flaw if onboard table handling isn't available, we will return a bad table
        }

        return returnValue;
    }

    public VFDTable getCurrentVFDTable (String serial) {
        VFDTable currentVfd = null;

        int currentVFDTableIndex = 1; // set to default in current VFD table
        if(linkedCLs != null)
        {
            if(linkedCLs.containsKey(serial))
            {
                HashMap cropLinkDict = (HashMap)linkedCLs.get(serial);
                if(cropLinkDict.containsKey("vfd"))
                {
                    HashMap vfdDict = (HashMap)cropLinkDict.get("vfd");
                    if(vfdDict.containsKey("activeVFDTable"))
                    {
                        // The stored value must be an Integer. Any other type throws
                        // ClassCastException, and a null value throws NullPointerException on
                        // unboxing. If the key is absent, the table with index 1 is looked for.
                        currentVFDTableIndex = (Integer)vfdDict.get("activeVFDTable");
                    }

                    if(vfdDict.containsKey("vfdTables"))
                    {
                        // This has a side effect: it overwrites this.vfdTables with the array held
                        // for the given crop link. If any key is missing, the method returns null
                        // and vfdTables is left as it was.
                        vfdTables = (VFDTable[])vfdDict.get("vfdTables");
                    }
                    else
                    {
                        return currentVfd;
                    }
                }
                else
                {
                    return currentVfd;
                }
            }
            else
            {
                return currentVfd;
            }
        }
        else
        {
            return currentVfd;
        }

        int i;
        VFDTable vfdTable;
        // There is no break, so if several tables share the index, the last one wins. If none
        // match, the result is null.
        for(i = 0; i < vfdTables.length; i++)
        {
            vfdTable = vfdTables[i];
            if (vfdTable.index == currentVFDTableIndex) {
                currentVfd = vfdTable;
            }
        }

        return currentVfd;
    }

    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType tableType) {
        // This passes a null serial, so VFD lookups through this overload only succeed if the
        // crop-link map holds an entry under null.
        return this.getCurrentTableOfType(tableType, null);
    }

    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType tableType, String serial) {
        PivotTable pivotTable;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
                // The directional lookup is driven by the dir field, so dir must be updated before
                // asking for the current table. By default it is idle, which falls through to
                // activeSpeedTable.
                if(hasDirectionalSpeedControl == true) {
                    pivotTable = this.getCurrentSpeedTableForDirection(this.dir);
                }
                else
                {
                    pivotTable = this.getCurrentSpeedTable();
                }
                break;
            case PIVOT_TABLE_ENDGUN:
                pivotTable = this.getCurrentEndgunTable();
                break;
            case PIVOT_TABLE_ENDGUN_2:
                pivotTable = this.getCurrentEndgun2Table();
                break;
            case PIVOT_TABLE_ENDGUN_3:
                pivotTable = this.getCurrentEndgun3Table();
                break;
            case PIVOT_TABLE_ENDGUN_4:
                pivotTable = this.getCurrentEndgun4Table();
                break;
            case PIVOT_TABLE_AUXILIARY:
                // TODO: this may need to change for vri grid
                if(this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                    // This relies on every unit typed PRECISION_LINK being a PrecisionLink
                    // instance. Otherwise the cast throws ClassCastException.
                    PrecisionLink pl = (PrecisionLink) this;
                    pivotTable = pl.getCurrentAuxiliaryTable();
                }
                else
                {
                    pivotTable = null;
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                if(this.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    // Both the COMMANDER_VP and ICON_LINK unit types are cast to CommanderVP, so
                    // an IconLink unit has to be a CommanderVP instance.
                    CommanderVP vp = (CommanderVP) this;
                    pivotTable = vp.getCurrentAuxRelay1Table();
                }
                else
                {
                    pivotTable = null;
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                if(this.unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    CommanderVP vp = (CommanderVP) this;
                    pivotTable = vp.getCurrentAuxRelay2Table();
                }
                else
                {
                    pivotTable = null;
                }
                break;
            case PIVOT_TABLE_VFD:
                // the serial for vfd tables is CropLink
                pivotTable = this.getCurrentVFDTable(serial);
                break;
            case PIVOT_TABLE_PROGRAMS:
                pivotTable = this.getCurrentProgram();
                break;
            default:
                pivotTable = null;
                break;
        }
        return pivotTable;
    }

    public PivotTable getTableOfTypeByName(RenraRenApplication.pivotTableType tableType, String name) {
        return this.getTableOfTypeByName(tableType, name, null);
    }
    /*
    CropLink needs to be passed in to use correct cropLinkTables for VFD Tables
     */
    public PivotTable getTableOfTypeByName(RenraRenApplication.pivotTableType tableType, String name, String cropLinkSerial) {
        PivotTable ec;
        PivotTable returnEC = null;
        int i;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
            // Auxiliary tables are kept in speedTables and told apart by their type, so they are
            // searched here together with the speed tables.
            case PIVOT_TABLE_AUXILIARY:
                if(speedTables != null) {
                    for(i = 0; i < speedTables.length; i++)
                    {
                        ec = speedTables[i];
                        // There is no break, so the last table with this name wins. A table whose
                        // name is null throws NullPointerException, while a null name argument
                        // matches nothing.
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN:
                // Unlike the speed case, this branch has no null check. endgunTables (and likewise
                // the endgun2–4 and aux relay arrays below) must be non-null whenever this type is
                // requested.
                for(i = 0; i < endgunTables.length; i++)
                {
                    ec = endgunTables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_2:
                for(i = 0; i < endgun2Tables.length; i++)
                {
                    ec = endgun2Tables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                for(i = 0; i < endgun3Tables.length; i++)
                {
                    ec = endgun3Tables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                for(i = 0; i < endgun4Tables.length; i++)
                {
                    ec = endgun4Tables[i];
                    if (ec.name.equals(name)) {
                        returnEC = ec;
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    for(i = 0; i < vp.auxRelay1Tables.length; i++)
                    {
                        ec = vp.auxRelay1Tables[i];
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    for(i = 0; i < vp.auxRelay2Tables.length; i++)
                    {
                        ec = vp.auxRelay2Tables[i];
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_VFD:
                // TODO: CropLink is a member of VFD tables for serial number and must be in tables to be created properly.
                VFDTable[] vfdTablesForCropLink = this.getVFDTablesForCropLink(cropLinkSerial);
                if (vfdTablesForCropLink != null) {
                    for (i = 0; i < vfdTablesForCropLink.length; i++)
                    {
                        ec = vfdTablesForCropLink[i];
                        if (ec.name.equals(name)) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            default:
                returnEC = null;
        }

        return returnEC;
    }

    public PivotTable getTableOfTypeByIndex(RenraRenApplication.pivotTableType tableType, int index) {
        return this.getTableOfTypeByIndex(tableType, index, null);
    }

    /*
    CropLink needs to be passed in to use correct cropLinkTables for VFD Table
     */
    public PivotTable getTableOfTypeByIndex(RenraRenApplication.pivotTableType tableType, int index, String cropLinkSerial) {
        PivotTable ec;
        PivotTable returnEC = null;
        int i;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
            case PIVOT_TABLE_AUXILIARY:
                if(speedTables != null) {
                    for(i = 0; i < speedTables.length; i++)
                    {
                        ec = speedTables[i];
                        if (ec.index == index) {
                            // Speed lookups stop at the first index match, while every other type
                            // below keeps scanning and returns the last match.
                            returnEC = ec;
                            break;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN:
                if(endgunTables != null)
                {
                    for(i = 0; i < endgunTables.length; i++)
                    {
                        ec = endgunTables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_2:
                if(endgun2Tables != null)
                {
                    for(i = 0; i < endgun2Tables.length; i++)
                    {
                        ec = endgun2Tables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                if(endgun3Tables != null)
                {
                    for(i = 0; i < endgun3Tables.length; i++)
                    {
                        ec = endgun3Tables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                if(endgun4Tables != null)
                {
                    for(i = 0; i < endgun4Tables.length; i++)
                    {
                        ec = endgun4Tables[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    if (vp.auxRelay1Tables != null) {
                        for(i = 0; i < vp.auxRelay1Tables.length; i++)
                        {
                            ec = vp.auxRelay1Tables[i];
                            if (ec.index == index) {
                                returnEC = ec;
                            }
                        }
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                // is this a Commander VP?
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    if (vp.auxRelay2Tables != null) {
                        for(i = 0; i < vp.auxRelay2Tables.length; i++)
                        {
                            ec = vp.auxRelay2Tables[i];
                            if (ec.index == index) {
                                returnEC = ec;
                            }
                        }
                    }
                }
                break;
            case PIVOT_TABLE_VFD:
                // TODO: CropLink Table is a a member of VFD tables for serial number and must be in tables to be created properly.
                VFDTable[] vfdTablesForCropLink = this.getVFDTablesForCropLink(cropLinkSerial);
                if (vfdTablesForCropLink != null) {
                    for (i = 0; i < vfdTablesForCropLink.length; i++) {
                        VFDTable vfdTable = vfdTablesForCropLink[i];
                        if (vfdTable.index == index) {
                            // Finding the table also changes it. Every table matching the index is
                            // stamped with this serial and marked as having fractional angles, so
                            // a null serial is written through as well.
                            vfdTable.cropLinkSerial = cropLinkSerial;
                            vfdTable.hasFractionalAngles = true;
                            returnEC = vfdTable;
                        }
                    }
                }
                break;
            case PIVOT_TABLE_PROGRAMS:
                if (programs != null) {
                    for(i = 0; i < programs.length; i++)
                    {
                        ec = programs[i];
                        if (ec.index == index) {
                            returnEC = ec;
                        }
                    }
                }
                break;
            default:
                returnEC = null;
        }

        return returnEC;
    }

    public SpeedTable getForwardFlatRateTable () {
        PivotTable flatRateTable;

        if(hasVRIisGrid) {
            // Flat-rate table indexes move with the VRI grid: with a grid they are 11 forward and
            // 13 reverse, without one they are 6 and 8. The result is null when no table has that
            // index.
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 11);
        }
        else
        {
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 6);
        }

        return (SpeedTable)flatRateTable;
    }

    public SpeedTable getReverseFlatRateTable () {
        PivotTable flatRateTable;

        if(hasVRIisGrid)
        {
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 13);
        }
        else
        {
            flatRateTable = this.getTableOfTypeByIndex(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, 8);
        }

        return (SpeedTable)flatRateTable;
    }

    public VFDTable[] getVFDTablesForCropLink (String cropLink) {
        VFDTable[] returnTables = null;

        if(linkedCLs != null)
        {
            if(linkedCLs.containsKey(cropLink))
            {
                HashMap cropLinkDict = (HashMap)linkedCLs.get(cropLink);
                if(cropLinkDict.containsKey("vfd"))
                {
                    HashMap vfdDict = (HashMap)cropLinkDict.get("vfd");

                    if(vfdDict.containsKey("vfdTables"))
                    {
                        returnTables = (VFDTable[])vfdDict.get("vfdTables");
                    }
                }
            }
        }

        return returnTables;
    }

    public void setVFDTablesForCropLink (VFDTable[] tables, String cropLink) {
        if(linkedCLs != null)
        {
            if(linkedCLs.containsKey(cropLink))
            {
                HashMap cropLinkDict = (HashMap)linkedCLs.get(cropLink);
                if(cropLinkDict.containsKey("vfd"))
                {
                    HashMap vfdDict = (HashMap)cropLinkDict.get("vfd");
                    // This only replaces tables under an existing crop link entry that already has
                    // a "vfd" map. It never creates either one, so for an unknown serial the call
                    // does nothing.
                    vfdDict.put("vfdTables", tables);
                }
            }
        }
    }

    /**
     *
     * @param tableType     - Speed, endgun, vfd, etc
     * @param cropLinkSerial - Only used when tableType is VFD, as there are possibly multiple
     *                       Speed tables for each CropLink.
     * @return the number of non-empty tables of the given type
     */
    public int getNumTablesOfType(RenraRenApplication.pivotTableType tableType, String cropLinkSerial) {
        int returnValue = 0;

        switch(tableType) {
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
                if(this.isPivotPoint() || this.isFieldCommander() || this.isCommanderVP() || this.isPrecisionLink() || this.isIconLink()) {
                    returnValue = getNonEmptyTablesCount(speedTables);
                }
                break;
            case PIVOT_TABLE_ZONE_VRI:
                // Zone VRI tables are counted for every unit type with a separate counter, unlike
                // the plain speed types above.
                returnValue = getNonEmptyTablesZoneVRICount(speedTables);
                break;
            case PIVOT_TABLE_ENDGUN:
                if(this.isTrackerSP() == false) {
                    returnValue = getNonEmptyTablesCount(endgunTables);
                }
                break;
            case PIVOT_TABLE_ENDGUN_2:
                if(this.isFieldCommander() || this.isCommanderVP() || this.isIconLink() || this.isPrecisionLink()) {
                    returnValue = getNonEmptyTablesCount(endgun2Tables);
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                if(this.isCommanderVP() || this.isIconLink()) {
                    returnValue = getNonEmptyTablesCount(endgun3Tables);
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                if(this.isCommanderVP() || this.isIconLink()) {
                    returnValue = getNonEmptyTablesCount(endgun4Tables);
                }
                break;
            case PIVOT_TABLE_AUXILIARY:
                if(this.isPrecisionLink()) {
                    // For a PrecisionLink this is always 2, without looking at any array.
                    returnValue = 2;
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    returnValue = getNonEmptyTablesCount(vp.auxRelay1Tables);
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                if(this.isCommanderVP() || this.isIconLink()) {
                    CommanderVP vp = (CommanderVP) this;
                    returnValue = getNonEmptyTablesCount(vp.auxRelay2Tables);
                }
                break;
            case PIVOT_TABLE_VFD:
                // VFD tables are counted for any unit type, taken from the given crop link's
                // entry.
                VFDTable[] vfdTables = this.getVFDTablesForCropLink(cropLinkSerial);
                returnValue = getNonEmptyTablesCount(vfdTables);
                break;
            case PIVOT_TABLE_PROGRAMS:
                if(this.isFieldCommander()) {
                    returnValue = getNonEmptyTablesCount(programs);
                }
                break;
            default:
                returnValue = 0;
        }

        return returnValue;
    }

}
