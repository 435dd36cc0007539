/*
 * Lists three sensor reading kinds: soil moisture, temperature, conductivity.
 */
package com.torvotor.valley365.dataobjects

enum class SensorDataType {
    SOIL_MOISTURE,
    TEMPERATURE,
    ELECTRICAL_CONDUCTIVITY
}
