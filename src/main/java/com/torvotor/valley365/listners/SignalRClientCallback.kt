/*
 * Receives command-status and reading responses; only the command status may be null.
 */
package com.torvotor.valley365.listners

interface SignalRClientCallback {
    fun onReceiveCommandStatus(response : Any?)
    fun onReceiveReadings(response : Any)
}
