package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import com.google.maps.android.clustering.ClusterItem;
import java.util.Iterator;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for map-clusterable units. context must be set before assignAnalogValues runs, because
 * every JSON key name is resolved through it.
 */
public abstract class Unit implements ClusterItem {
    public Context context;

    /**
     * Updates each configured analog sensor from statusJSON, whose keys are input numbers and
     * whose values are per-input status objects. Each sensor type writes its own fixed layout into
     * currentValues and, for some types, optionalValues.
     */
    public void assignAnalogValues(JSONObject statusJSON)
    {
        Iterator<String> iterator = statusJSON.keys();
        // Cleared before the loop so tankFlag reflects only this status. Any tank-type sensor
        // found below sets it back to true.
        if(this instanceof SerialUnit) {
            ((SerialUnit)this).tankFlag = false;
        }
        while(iterator.hasNext())
        {
            // A key that is not an integer leaves input at 0 and is looked up as input 0.
            int input = 0;
            String stringInput = iterator.next();
            try {
                input = Integer.parseInt(stringInput);
            } catch (NumberFormatException e) {

            }
            // Keys with no matching analog sensor are skipped. Sensors whose input does not appear
            // in statusJSON keep their previous values.
            AnalogSensor analogSensor = this.getAnalogSensorForInput(input);
            if(analogSensor != null)
            {
                // Only entries whose value is a JSON object are parsed. Other entries are skipped.
                JSONObject analogJSON = ParseTool.parseJSONObject(statusJSON, stringInput);
                if(analogJSON != null)
                {
                    if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D || analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
                    {
                        // This sets the flag for this unit that indicates that it has at least one tank.
                        if(this instanceof SerialUnit)
                            ((SerialUnit)this).tankFlag = true;
                        // The readings sit in a nested sensor-value object. If that object is
                        // absent, the sensor's values are left untouched.
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if (sensorValue != null) {

                            // Slot layout of currentValues for tank sensors: tank monitor and R3D
                            // hold [gallons, percent, height], and a 4-20 mA tank puts [milliamps,
                            // scaled input] in front of those. With TankTrac support, full
                            // capacity is appended to the 4-20 mA tank (6 slots) and the tank
                            // monitor (4 slots). The R3D stays at 3 slots.
                            int array_size = 3;
                            if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
                                array_size = 5;
                            if(this.hasTankTracSupport()) {
                                if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
                                    array_size = 6;
                                } else if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR) {
                                    array_size = 4;
                                }
                            }
                            analogSensor.currentValues = new double[array_size];
                            // Tank values start after the milliamp and scaled input values of a 4-20 mA tank.
                            int valueIndex = 0;
                            if (analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK) {
                                double milliAmp = ParseTool.parseDouble(sensorValue, context.getString(R.string.kMilliamps));
                                // -99999.0 is stored wherever a reading is the string "N/A" or
                                // JSON null, so readers of currentValues can tell a missing
                                // reading from a real zero.
                                if (ParseTool.parseString(sensorValue, context.getString(R.string.kMilliamps)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kMilliamps))) {
                                    milliAmp = -99999.0;
                                }
                                double scaledInput = ParseTool.parseDouble(sensorValue, context.getString(R.string.kScaledInput));
                                if (ParseTool.parseString(sensorValue, context.getString(R.string.kScaledInput)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kScaledInput))) {
                                    scaledInput = -99999.0;
                                }
                                String SIUnits = ParseTool.parseString(sensorValue, context.getString(R.string.kSIUnits));

                                analogSensor.currentValues[0] = milliAmp;
                                analogSensor.currentValues[1] = scaledInput;

                                // The tank fields start at index 2 here and at 0 otherwise. For a
                                // 4-20 mA tank with TankTrac the array is [mA, scaled, gallons,
                                // percent, height, capacity], so capacity lands at valueIndex + 3
                                // = 5.
                                valueIndex = 2;
                                // A tank-monitor sensor keeps its existing optionalValues and only
                                // has the units written into slot 3, and only when that slot
                                // exists. Any other sensor gets its optionalValues replaced by a
                                // single-entry array of units.
                                if (analogSensor.isTankMonitor()) {
                                    if (analogSensor.optionalValues != null && analogSensor.optionalValues.length > 3)
                                        analogSensor.optionalValues[3] = SIUnits;
                                } else {
                                    analogSensor.optionalValues = new Object[1];
                                    analogSensor.optionalValues[0] = SIUnits;
                                }
                            }
                            double gallons = ParseTool.parseDouble(sensorValue, context.getString(R.string.kGal));
                            // Gallons are read from the kGal key first and then from the kGallon
                            // key. The value is -99999.0 only when both keys are N/A or null.
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kGal)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kGal))) {
                                gallons = ParseTool.parseDouble(sensorValue, context.getString(R.string.kGallon));
                                if (ParseTool.parseString(sensorValue, context.getString(R.string.kGallon)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kGallon))) {
                                    gallons = -99999.0;
                                }
                            }

                            double percentCmdAb = ParseTool.parseDouble(sensorValue, context.getString(R.string.kPercentCmdAbility));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kPercentCmdAbility)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kPercentCmdAbility))) {
                                percentCmdAb = -99999.0;
                            }

                            double liquidHeight = ParseTool.parseDouble(sensorValue, context.getString(R.string.kLiquidHeight));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kLiquidHeight)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kLiquidHeight))) {
                                liquidHeight = -99999.0;
                            }

                            double fullCapacity = ParseTool.parseDouble(sensorValue, context.getString(R.string.kTotalCapacity));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kTotalCapacity)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kTotalCapacity))) {
                                fullCapacity = -99999.0;
                            }

                            analogSensor.currentValues[valueIndex] = gallons;
                            analogSensor.currentValues[valueIndex + 1] = percentCmdAb;
                            analogSensor.currentValues[valueIndex + 2] = liquidHeight;
                            if (this.hasTankTracSupport() && analogSensor.isTankSensor()) {
                                analogSensor.currentValues[valueIndex + 3] = fullCapacity;
                            }

                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_CT_AMPS)
                    {
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if(sensorValue != null)
                        {
                            double batteryVoltage = ParseTool.parseDouble(sensorValue, context.getString(R.string.kBatteryVoltage));
                            if(ParseTool.parseString(sensorValue, context.getString(R.string.kBatteryVoltage)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kBatteryVoltage)))
                            {
                                batteryVoltage = -99999.0;
                            }

                            double amps = ParseTool.parseDouble(sensorValue, context.getString(R.string.kAmps));
                            if(ParseTool.parseString(sensorValue, context.getString(R.string.kAmps)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kAmps)))
                            {
                                amps = -99999.0;
                            }

                            // CT sensors store [battery voltage, amps].
                            analogSensor.currentValues = new double[2];
                            analogSensor.currentValues[0] = batteryVoltage;
                            analogSensor.currentValues[1] = amps;
                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_SCALED_INPUT)
                    {
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if (sensorValue != null) {
                            double batteryVoltage = ParseTool.parseDouble(sensorValue, context.getString(R.string.kBatteryVoltage));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kBatteryVoltage)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kBatteryVoltage))) {
                                batteryVoltage = -99999.0;
                            }

                            double scaledInput = ParseTool.parseDouble(sensorValue, context.getString(R.string.kScaledInput));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kScaledInput)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kScaledInput))) {
                                scaledInput = -99999.0;
                            }

                            String siUnits = ParseTool.parseString(sensorValue, context.getString(R.string.kSIUnits));

                            analogSensor.currentValues = new double[3];
                            analogSensor.currentValues[0] = batteryVoltage;
                            analogSensor.currentValues[1] = scaledInput;

                            analogSensor.optionalValues = new Object[1];
                            analogSensor.optionalValues[0] = siUnits;
                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
                    {
                        JSONObject sensorValue = ParseTool.parseJSONObject(analogJSON, context.getString(R.string.kSensorValue));
                        if (sensorValue != null) {
                            double milliAmp = ParseTool.parseDouble(sensorValue, context.getString(R.string.kMilliamps));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kMilliamps)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kMilliamps))) {
                                milliAmp = -99999.0;
                            }

                            double scaledInput = ParseTool.parseDouble(sensorValue, context.getString(R.string.kScaledInput));
                            if (ParseTool.parseString(sensorValue, context.getString(R.string.kScaledInput)).equals("N/A") || sensorValue.isNull(context.getString(R.string.kScaledInput))) {
                                scaledInput = -99999.0;
                            }

                            String siUnits = ParseTool.parseString(sensorValue, context.getString(R.string.kSIUnits));

                            if(analogSensor.isTankMonitor())
                            {
                                // This sets the flag for this unit that indicates that it has at least one tank.
                                if(this instanceof SerialUnit)
                                    ((SerialUnit)this).tankFlag = true;
                                // A 4-20 mA input flagged as a tank monitor stores [milliamps,
                                // scaled input, display percentage].
                                analogSensor.currentValues = new double[3];
                                analogSensor.currentValues[0] = milliAmp;
                                analogSensor.currentValues[1] = scaledInput;
                                double displayPercentage = 0.0;
                                // If the range is missing or the scaled input was N/A, slot 2 gets
                                // -99999.0 instead of a percentage.
                                if(analogSensor.optionalValues != null && analogSensor.optionalValues.length > 2 && scaledInput != -99999.0)
                                {
                                    // optionalValues[1] and [2] must already hold boxed doubles
                                    // for the lower and upper range, or these casts throw.
                                    double lowerRange = (double) analogSensor.optionalValues[1];
                                    double upperRange = (double) analogSensor.optionalValues[2];
                                    // Clamps the scaled input into [lowerRange, upperRange] before
                                    // scaling it to a percentage. With range 0..200, a reading of
                                    // 50 gives 25.0 and a reading of 250 gives 100.0.
                                    double minValue = Math.min(upperRange, Math.max(lowerRange, scaledInput));
                                    displayPercentage = ((minValue - lowerRange) * 100.0) / (upperRange - lowerRange);
                                    analogSensor.currentValues[2] = displayPercentage;
                                }
                                else
                                {
                                    analogSensor.currentValues[2] = -99999.0;
                                }
                                if(analogSensor.optionalValues != null && analogSensor.optionalValues.length > 3)
                                    analogSensor.optionalValues[3] = siUnits;
                            }
                            else
                            {
                                // A plain 4-20 mA input stores [milliamps, scaled input], with the
                                // units as the only optional value.
                                analogSensor.currentValues = new double[2];
                                analogSensor.currentValues[0] = milliAmp;
                                analogSensor.currentValues[1] = scaledInput;

                                analogSensor.optionalValues = new Object[1];
                                analogSensor.optionalValues[0] = siUnits;
                            }
                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE)
                    {
                        JSONArray values = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kValues));
                        try {
                            // The array is allocated before get(0) is called. If the values array
                            // is empty, get(0) throws, and the catch leaves slot 0 at 0.0 and
                            // optionalValues unchanged.
                            analogSensor.currentValues = new double[1];
                            if (values != null && values.get(0) != null) {
                                Double barometricPressure = ((Number) values.get(0)).doubleValue();
                                analogSensor.currentValues[0] = barometricPressure;
                            } else {
                                analogSensor.currentValues[0] = -99999.0;
                            }
                            analogSensor.optionalValues = new Object[1];
                            JSONArray jsonArray = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kUnits));
                            String tempUnits = "N/A";
                            if (jsonArray != null && jsonArray.get(0) != null) {
                                tempUnits = (String) jsonArray.get(0);
                            }
                            analogSensor.optionalValues[0] = tempUnits;

                        } catch (JSONException je) {

                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR)
                    {
                        JSONArray values = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kValues));
                        try {
                            // The full layout [amperage, voltage, resistance, temperature] is used
                            // only when at least four values are present. The first two entries
                            // are JSON numbers, and the last two are strings parsed as doubles.
                            if(values != null && values.length() > 3) {
                                analogSensor.currentValues = new double[4];
                                if (values != null && !values.isNull(0)) {
                                    Double amperage = ((Number) values.get(0)).doubleValue();
                                    analogSensor.currentValues[0] = amperage;
                                } else {
                                    analogSensor.currentValues[0] = -99999.0;
                                }

                                if (values != null && !values.isNull(1)) {
                                    Double voltage = ((Number) values.get(1)).doubleValue();
                                    analogSensor.currentValues[1] = voltage;
                                } else {
                                    analogSensor.currentValues[1] = -99999.0;
                                }

                                if (values != null && !values.isNull(2)) {
                                    Double resistance = Double.parseDouble((String) values.get(2));
                                    analogSensor.currentValues[2] = resistance;
                                } else {
                                    analogSensor.currentValues[2] = -99999.0;
                                }

                                if (values != null && !values.isNull(3)) {
                                    Double temperature = Double.parseDouble((String) values.get(3));
                                    analogSensor.currentValues[3] = temperature;
                                } else {
                                    analogSensor.currentValues[3] = -99999.0;
                                }
                            }
                            else
                            {
                                analogSensor.currentValues[0] = ParseTool.parseDouble(analogJSON, context.getString(R.string.kSensorValue));
                                if (ParseTool.parseString(analogJSON, context.getString(R.string.kSensorValue)).equals("N/A") || analogJSON.isNull(context.getString(R.string.kSensorValue)) ) {
                                    analogSensor.currentValues[0] = -99999.0;
                                }
                            }
                        } catch (JSONException je)
                        {

                        }
                    }
                    else if(analogSensor.type == RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC)
                    {
                        JSONArray values = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kValues));
                        try {
                            analogSensor.currentValues = new double[1];
                            Number value = 0;
                            if (values != null && values.get(0) != null) {
                                // A first entry whose text contains "null" is stored as 0, not
                                // -99999.0. The -99999.0 marker is used only when the values array
                                // itself is missing.
                                if (values.get(0).toString().contains("null")) {
                                    value = 0;
                                } else {
                                    value = (Number) values.get(0);
                                }

                                analogSensor.currentValues[0] = value.doubleValue();
                            } else {
                                analogSensor.currentValues[0] = -99999.0;
                            }
                            // Slot 0 holds the units, defaulting to "N/A" when absent, and slot 1
                            // holds the water color string.
                            analogSensor.optionalValues = new Object[2];
                            JSONArray jsonArray = ParseTool.parseJSONArray(analogJSON, context.getString(R.string.kUnits));
                            String tempUnits = "N/A";
                            if (jsonArray != null && jsonArray.get(0) != null) {
                                tempUnits = (String) jsonArray.get(0);
                            }
                            analogSensor.optionalValues[0] = tempUnits;

                            String waterColor = ParseTool.parseString(analogJSON, context.getString(R.string.kWaterColor));
                            analogSensor.optionalValues[1] = waterColor;
                        } catch (JSONException je) {

                        }
                    }
                    else
                    {
                        analogSensor.currentValues[0] = ParseTool.parseDouble(analogJSON, context.getString(R.string.kSensorValue));
                        if (ParseTool.parseString(analogJSON, context.getString(R.string.kSensorValue)).equals("N/A") || analogJSON.isNull(context.getString(R.string.kSensorValue))) {
                            analogSensor.currentValues[0] = -99999.0;
                        }
                    }
                }
            }
        }

    }

}
