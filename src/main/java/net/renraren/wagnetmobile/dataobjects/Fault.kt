package net.renraren.wagnetmobile.dataobjects

class Fault {
    @JvmField
    var faultName = ""
    @JvmField
    var faultNum = 0
	/**
	 * creates a copy of this Fault object
	 */
	fun copy(): Fault {
		// Both fields hold immutable values, so field-by-field assignment gives an independent
		// copy.
		val copy = Fault()
		copy.faultName = faultName
		copy.faultNum = faultNum
		return copy
	}
}
