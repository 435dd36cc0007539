package net.renraren.wagnetmobile.dataobjects

import android.content.Context
import java.io.Serializable
import java.util.HashMap
import net.renraren.wagnetmobile.R

/**
* Program object used in the app
*/
class Program(_context: Context?, size: Int, idx: Int) : PivotTable(_context, size, idx), Serializable {

    /**
     Makes a copy of this object.
     Every field is copied; the new program shares this program's context.
     @return a deep copy of the original object
     */
    override fun copy(): Program {
        // The constructor reruns init, which resets name, stepsCount and programStepsList. The
        // assignments below then restore this program's values.
        val newProgram = Program(context, numEntries, index)
        newProgram.type = type
        newProgram.direction = direction
        newProgram.name = name
        newProgram.index = index
        newProgram.isEditable = isEditable
        newProgram.numEntries = numEntries
        newProgram.hasFractionalAngles = hasFractionalAngles
        newProgram.selectedColor = selectedColor
        newProgram.isPersistentProgram = isPersistentProgram
        newProgram.stepsCount = stepsCount
        newProgram.lateralSide = lateralSide
        // Steps come from copyProgramSteps, so the copy does not share this program's step map.
        newProgram.programStepsList = copyProgramSteps()
        return newProgram
    }

    /**
     Determines if this program's direction can be edited.
     @return true if the direction can be edited, else false
     */
    override fun canEditDirection(): Boolean {
        return this.isEditable
    }

    /**
     * Convenience mapper method to get the position integer for a condition step label
     * @param context the calling activity's context
     * @param resKey the label of a condition step
     * @return the value that was inserted in the condition array upon creation

     If the resKey does not exist in the map, this will return null.
     */
    fun getNumberByConditionLabel(context: Context, resKey: String): Int? {
        // The map is rebuilt from string resources on every call, so labels match the current
        // locale. A label not in the map returns null.
        val labelMap = mutableMapOf<String, Int>()
        labelMap[context.getString(R.string.forward_until_angle_title)] = 1
        labelMap[context.getString(R.string.reverse_until_angle_title)] = 2
        labelMap[context.getString(R.string.forward_until_direction_change_title)] = 3
        labelMap[context.getString(R.string.reverse_until_direction_change_title)] = 4
        labelMap[context.getString(R.string.condition_delay_title)] = 5
        labelMap[context.getString(R.string.condition_stop_title)] = 6
        return labelMap[resKey]
    }

    var lateralSide: Int = 0

    /**
      Program constructor that creates a program based on a given context, # of entries, and the program #.
      @param _context is the UI context of the activity that instantiates a program.
      @param size # of rows for this program.
      @param idx the program number.
     */
    init {
        // init runs after the PivotTable constructor, so these values override any it set. For
        // example, idx 3 gives the program_title text followed by " 3".
        this.numEntries = size
        this.isEditable = true
        this.index = idx
        this.name = context.resources.getString(R.string.program_title) + " " + idx
        this.isPersistentProgram = false
        this.stepsCount = 0
        this.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_PROGRAMS
        // New programs start with an empty step map, consistent with stepsCount 0.
        this.programStepsList = HashMap()
    }

}
