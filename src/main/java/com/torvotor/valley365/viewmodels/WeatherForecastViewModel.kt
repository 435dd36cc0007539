package com.torvotor.valley365.viewmodels

import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitSystemSettings

/**
 * Class to create a WeatherForecastViewModel object with date, temperature, humidity, wind,
 * radiation and rainfall properties.
 */
class WeatherForecastViewModel(val date: String, val temperature: Double, val maxTemperature: Double,
                               val minTemperature: Double, val radiation: Double,
                               val humidity : Double, val rainfall: Double, val wind: Double){
  /**
   * Return the temperature in the passed unit system, converted from metric if
   * the unit system is not metric.
   * @param unitSystem unit system either metric of imperial.
   */
  fun getTemperature(unitSystem: unitSystemSettings): Double {
    // Any setting other than METRIC takes the converted branch. The stored fields are never
    // changed, and each call converts afresh from them.
    return if (unitSystem == unitSystemSettings.METRIC) {
      temperature
    }
    else {
      // Stored temperatures are taken to be in Celsius, the scale CELSIUS2FAHRENHEIT converts
      // from. Max and min follow the same rule.
      RenraRenApplication.CELSIUS2FAHRENHEIT(temperature)
    }
  }
  /**
   * Return the max temperature in the passed unit system, converted from metric if
   * the unit system is not metric.
   * @param unitSystem unit system either metric of imperial.
   */
  fun getMaxTemperature(unitSystem: unitSystemSettings): Double {
    return if (unitSystem == unitSystemSettings.METRIC) {
      maxTemperature
    }
    else {
      RenraRenApplication.CELSIUS2FAHRENHEIT(maxTemperature)
    }
  }
  /**
   * Return the min temperature in the passed unit system, converted from metric if
   * the unit system is not metric.
   * @param unitSystem unit system either metric of imperial.
   */
  fun getMinTemperature(unitSystem: unitSystemSettings): Double {
    return if (unitSystem == unitSystemSettings.METRIC) {
      minTemperature
    }
    else {
      RenraRenApplication.CELSIUS2FAHRENHEIT(minTemperature)
    }
  }
  /**
   * Return the rainfall in the passed unit system, converted from metric if
   * the unit system is not metric.
   * @param unitSystem unit system either metric of imperial.
   */
  fun getRainfall(unitSystem: unitSystemSettings): Double {
    return if (unitSystem == unitSystemSettings.METRIC) {
      rainfall
    }
    else {
      // Stored rainfall is taken to be in millimetres, the unit MILLIMETER2INCH converts from. For
      // example, 10 mm becomes 10 × MILLIMETER2INCH.
      rainfall *  RenraRenApplication.MILLIMETER2INCH
    }
  }
  /**
   * Return the wind speed in the passed unit system, converted from metric if
   * the unit system is not metric.
   * @param unitSystem unit system either metric of imperial.
   */
  fun getWindSpeed(unitSystem: unitSystemSettings): Double {
    return if (unitSystem == unitSystemSettings.METRIC) {
      wind
    }
    else {
      // Stored wind is taken to be in metres per second, the unit MPS2MPH converts from.
      wind * RenraRenApplication.MPS2MPH
    }
  }
}
