/*
 * Mutable axis settings, whose range defaults to 0 through 10.
 */
package com.torvotor.valley365.dataobjects

class YAxis {
    var Ymin = 0.0
    var Ymax = 10.0
    var index = 0
    var useCustomScale = false
    var labelSide = 0

}
