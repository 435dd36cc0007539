/*
 * Models one kind of serial unit: it sets a fixed number of analog and digital inputs, lists which
 * sensor types each input may take, copies itself, draws its icon and builds its configuration
 * request. initWithDictionary (or the constructors) fill the inherited analogSensors and
 * digitalSensors arrays. sendMainConfig later indexes these arrays through the input-number lists
 * from getAnalogSensorInputNumbersByDeviceType and getDigitalSensorInputNumbersByDeviceType. Each
 * sensor's settings are read from its optionalValuesDictionary and appended to one query string.
 * That string is passed to assignJSONParametersFromRequest.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogOptionType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.flowMeterType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;

import org.json.JSONObject;

/**
 * Declares no fields of its own; every value it sets or copies is inherited from SerialUnit.
 */
public class WeatherTrac extends SerialUnit 
{
	
	
	/**
	 * Hands both arguments to the superclass constructor and does no setup of its own.
	 */
	public WeatherTrac(Context c,JSONObject dictionary) {
		
		super(c,dictionary);
	}

	
	/**
	 * Sets the input counts and the name flag but sets no context and builds no sensor arrays;
	 * copy uses it as a blank target that copyPropertiesToUnit then fills.
	 */
	public 	WeatherTrac()
	{
		numAnalogInputs = RenraRenApplication.WEATHER_TRAC_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.WEATHER_TRAC_DIGITAL_INPUT_SIZE;
			
		hasInputNames = true; // The Weather Trac has programmable input names
	}
	
	@Override
	public void initWithDictionary(JSONObject dictionary)
	{
		// The superclass runs first so that the unit type, flag and counts assigned below win over
		// anything it read from the dictionary.
		super.initWithDictionary(dictionary);
		
		unitType = RenraRenApplication.unitTypeNumber.WEATHER_TRAC_UNIT_TYPE;
		BTFlag = false;
		numAnalogInputs = RenraRenApplication.WEATHER_TRAC_ANALOG_INPUT_SIZE;
		numDigitalInputs = RenraRenApplication.WEATHER_TRAC_DIGITAL_INPUT_SIZE;
		
		// Both arrays are rebuilt with fresh default sensors, replacing whatever they held before;
		// sendMainConfig reads analog slots up to index 5, so the analog size must be at least
		// six.
		analogSensors = new AnalogSensor[numAnalogInputs];

		for(int i = 0; i < numAnalogInputs; i++)
			analogSensors[i] = new AnalogSensor(context,i);
			
		digitalSensors = new DigitalSensor[numDigitalInputs];
		
		for(int i = 0; i < numDigitalInputs; i++)
			digitalSensors[i] = new DigitalSensor(context,i);
			
		
		hasInputNames = true; // The Weather Trac has programmable input names
	}
	
	@Override
	public void drawGlanceGraphic(View view, Canvas canvas)
	{
		// The same height is used for width and height; a view of height zero makes
		// createScaledBitmap throw IllegalArgumentException.
		int height = view.getHeight();
		
		// The drawable is decoded again on every draw call.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_weather);
		
		// Resize it to a square of the view's height
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, height, height, true);
		
		// The icon is drawn at the canvas's top-left corner.
		float x = (int) (0);
		float y = (int) (0);
		canvas.drawBitmap(scaled, x, y, null);
	}
	
	
	@Override
	public WeatherTrac copyPropertiesToUnit(Unit unit)
	{
		Unit superUnit = super.copyPropertiesToUnit(unit);
		
		// The cast only works when the superclass hands back a WeatherTrac; copy meets this by
		// passing one made with the no-argument constructor.
		WeatherTrac weatherTrac = (WeatherTrac) superUnit;
		
		// These flags and settings are copied on top of whatever the superclass copy already set.
		weatherTrac.SMFlag = SMFlag;
		weatherTrac.analogProbeFlag = analogProbeFlag;
		weatherTrac.WMFlag = WMFlag;
		weatherTrac.BTFlag = BTFlag;
		weatherTrac.tankFlag = tankFlag;
		weatherTrac.tankOrientation = tankOrientation;
		weatherTrac.soilProbe = soilProbe;
		weatherTrac.grainBin = grainBin;
		
		return weatherTrac;
	}
	
	
	@Override
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum)
	{
		// Clamp inputNum to the valid analog input range
		inputNum = Math.max(1, inputNum);
		// After clamping, input 0 becomes 1, so out-of-range requests get the options of the
		// nearest edge input instead of failing.
		inputNum = Math.min(RenraRenApplication.WEATHER_TRAC_ANALOG_INPUT_SIZE, inputNum);
	
		// Results by input: 1 gives none and thermistor, 2 gives only thermistor, 6 gives
		// barometric pressure, and any other input, such as 5, gives an empty list.
		ArrayList<AnalogSensor> options = new ArrayList<AnalogSensor>();
	
	
		// Each option is a new sensor carrying the clamped input number and only a type; the
		// caller gets objects it can keep without sharing them with this unit.
		AnalogSensor none = new AnalogSensor(context,inputNum);
		none.type = analogSensorType.ANALOG_NONE;
	
		AnalogSensor thermistor = new AnalogSensor(context,inputNum);
		thermistor.type = analogSensorType.ANALOG_THERMISTOR;
		
		AnalogSensor barometricPressure = new AnalogSensor(context,inputNum);
		barometricPressure.type = analogSensorType.ANALOG_BAROMETRIC_PRESSURE;
		
		
		// Input 1 options
		if (inputNum == 1)
		{
			options.add(none);
		}
		
		if (inputNum <= 2) // inputs 1 and 2
		{
			options.add(thermistor);
		}
		
		if(inputNum == 6) // input 6
		{
			options.add(barometricPressure);
		}
		
		
		return options;
	}
	
	@Override
	public List<Integer> getAnalogSensorInputNumbersByDeviceType()
	{
		// Analog input numbers that can be used by this device
		List<Integer> analogSensorInputNumbers = new ArrayList<Integer>();
		// The order and values here drive sendMainConfig: inputs 1, 2, 5 and 6 map to array slots
		// 0, 1, 4 and 5.
		analogSensorInputNumbers.add(Integer.valueOf(1)); // 1
		analogSensorInputNumbers.add(Integer.valueOf(2)); // 2
		analogSensorInputNumbers.add(Integer.valueOf(5)); // 5	
		analogSensorInputNumbers.add(Integer.valueOf(6)); // 6
		return analogSensorInputNumbers;
	}
	
	@Override
	public List<Integer> getDigitalSensorInputNumbersByDeviceType()
	{
		// Digital input numbers that can be used by this device
		List<Integer> digitalSensorInputNumbers = new ArrayList<Integer>();
		// With the list [1, 2], position i + 1 equals the input number, which sendMainConfig
		// relies on when it names digital parameters.
		digitalSensorInputNumbers.add(Integer.valueOf(1)); // input 1
		digitalSensorInputNumbers.add(Integer.valueOf(2)); // input 2
		
		return digitalSensorInputNumbers;
		
	}
	
	@Override
	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNum)
	{
		// Clamp inputNum to the valid digital input range
		inputNum = Math.max(1, inputNum);
		// Clamping sends input 0 to 1 and larger numbers to the digital size; a clamped number
		// other than 1 or 2 gives an empty list.
		inputNum = Math.min(RenraRenApplication.WEATHER_TRAC_DIGITAL_INPUT_SIZE, inputNum);
	
		ArrayList<DigitalSensor> options = new ArrayList<DigitalSensor>();
	
	
		DigitalSensor none = new DigitalSensor(context,inputNum);
		none.type = digitalSensorType.DIGITAL_NONE;
	
		// This option is a FlowMeter with only its flow type set, unlike the others, which set
		// only a sensor type.
		FlowMeter flow = new FlowMeter(context,inputNum);
		flow.flowType = flowMeterType.FLOW_NETAFIM;
		
		DigitalSensor tippingBucket = new DigitalSensor(context,inputNum);
		tippingBucket.type = digitalSensorType.DIGITAL_TIPPING_BUCKET;
		
		DigitalSensor ETGage = new DigitalSensor(context,inputNum);
		ETGage.type = digitalSensorType.DIGITAL_ET_GAGE;
		
		
		// Input 1 options
		if (inputNum == 1)
		{
			// Input 1 offers none, tipping bucket and ET gage; input 2 swaps the tipping bucket
			// for the flow meter.
			options.add(none);
			options.add(tippingBucket);
			options.add(ETGage);
		}
		else if (inputNum == 2) // input 2
		{
			options.add(none);
			options.add(flow);
			options.add(ETGage);
		}
		
			
		return options;
	}
	
	
	@Override
	public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int inputNum)
	{
		// Clamp inputNum to the valid digital input range
		inputNum = Math.max(1, inputNum);
		// The clamped number only ends up stored in each option; every input receives the same
		// sixteen flow meter types.
		inputNum = Math.min(RenraRenApplication.WEATHER_TRAC_DIGITAL_INPUT_SIZE, inputNum);
	
		ArrayList<FlowMeter> options = new ArrayList<FlowMeter>();
	
		FlowMeter netafimNAN = new FlowMeter(context,inputNum);
		netafimNAN.setFlowMeterType(flowMeterType.FLOW_NETAFIM);
		
		FlowMeter netafimNANOctave = new FlowMeter(context,inputNum);
		netafimNANOctave.setFlowMeterType(flowMeterType.FLOW_NETAFIM_OCTAVE);
		
		FlowMeter GFSignetDirect = new FlowMeter(context,inputNum);
		GFSignetDirect.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_DIRECT);
		
		FlowMeter GFSignet8550 = new FlowMeter(context,inputNum);
		GFSignet8550.setFlowMeterType(flowMeterType.FLOW_GF_SIGNET_8550);
		
		FlowMeter McCrometerEA631 = new FlowMeter(context,inputNum);
		McCrometerEA631.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_EA_631);
			
		FlowMeter McCrometerFC10001 = new FlowMeter(context,inputNum);
		McCrometerFC10001.setFlowMeterType(flowMeterType.FLOW_MCCROMETER_FC_100_01);
		
		FlowMeter McCrometerMCMAG3000 = new FlowMeter(context,inputNum);
		McCrometerMCMAG3000.setFlowMeterType(flowMeterType.FLOW_MCMAG_3000);
			
		FlowMeter seaMetricsAG2000HF = new FlowMeter(context,inputNum);
		seaMetricsAG2000HF.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000HF);
			
		FlowMeter seaMetricsAG2000LF = new FlowMeter(context,inputNum);
		seaMetricsAG2000LF.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_AG2000LF);
		
		FlowMeter seaMetricsPE102 = new FlowMeter(context,inputNum);
		seaMetricsPE102.setFlowMeterType(flowMeterType.FLOW_SEAMETRICS_PE102);
			
		FlowMeter endressHauser = new FlowMeter(context,inputNum);
		endressHauser.setFlowMeterType(flowMeterType.FLOW_ENDRESS_HAUSER);
			
		FlowMeter siemensMag5000 = new FlowMeter(context,inputNum);
		siemensMag5000.setFlowMeterType(flowMeterType.FLOW_SIEMENS_MAG5000);
			
		FlowMeter banjo = new FlowMeter(context,inputNum);
		banjo.setFlowMeterType(flowMeterType.FLOW_BANJO);
		
		FlowMeter sparlingTigerMag = new FlowMeter(context,inputNum);
		sparlingTigerMag.setFlowMeterType(flowMeterType.FLOW_SPARLING_TIGERMAG);
		
		// Generic flow meter
		FlowMeter generic = new FlowMeter(context,inputNum);
		generic.setFlowMeterType(flowMeterType.FLOW_GENERIC);
		

		// Valley seametrics AG3000
		FlowMeter valleySeaMetricsAG3000 = new FlowMeter(context,inputNum);
		valleySeaMetricsAG3000.setFlowMeterType(flowMeterType.FLOW_VALLEY_SEAMETRICS_AG3000);
		
		// The list comes back in exactly this order, with the generic and last type at the end.
		options.add(netafimNAN);
		options.add(netafimNANOctave);
		options.add(GFSignetDirect);
		options.add(GFSignet8550);
		options.add(McCrometerEA631);
		options.add(McCrometerFC10001);
		options.add(McCrometerMCMAG3000);
		options.add(seaMetricsAG2000HF);
		options.add(seaMetricsAG2000LF);
		options.add(seaMetricsPE102);
		options.add(endressHauser);
		options.add(siemensMag5000);
		options.add(banjo);
		options.add(sparlingTigerMag);
		options.add(generic);
		options.add(valleySeaMetricsAG3000);
		return options;
	}
	
	
	// Only barometric pressure sensors have sub options (their units)
	@Override
	public ArrayList<String> getSubOptionsForAnalogOption(Context app, analogSensorType sensorType, analogOptionType optionType)
	{
		// optionType is ignored; only a barometric sensor gets choices, three unit titles in this
		// order, and every other type gets an empty list.
		ArrayList<String> options = new ArrayList<String>();
	
	
		if (sensorType == analogSensorType.ANALOG_BAROMETRIC_PRESSURE)
		{
			options.add(metricUnitType.METRIC_MILLI_BAR.toTitle(app));
			options.add(englishUnitType.ENGLISH_UNIT_INCHES_OF_MERCURY.toTitle(app));
			options.add(metricUnitType.METRIC_UNIT_KPA.toTitle(app));
		}
		
		return options;
	}
	
	
	
	@Override
	public WeatherTrac copy()
	{
		// Builds a new blank unit and lets copyPropertiesToUnit fill it, so copying follows the
		// same field list as copyPropertiesToUnit.
		WeatherTrac newWeatherTrac = (WeatherTrac) copyPropertiesToUnit(new WeatherTrac());
		
		return newWeatherTrac;
	}
	
	
	// Builds the main configuration request for this unit and sends it to the server
	@Override
	public void sendMainConfig()
	{
		// US symbols keep a dot as the decimal separator on any device locale, so 72.46 is
		// formatted as 72.5 and 5 as 5.0.
		DecimalFormat f1 = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));

		RenraRenApplication appDelegate = (RenraRenApplication) context.getApplicationContext();

		String configString = "";
		
		// The base path ends with the serial; every later value is appended as an
		// ampersand-prefixed key=value pair.
		configString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIMainConfigURL) + this.serial;
		
		// User name and alias go through Uri.encode, while latitude and longitude are appended as
		// their plain string forms.
		configString = configString + "&username=" + Uri.encode(appDelegate.name());
		
		configString = configString + "&" + context.getString(R.string.kCenterLat) + "=" + this.latitude;
		configString = configString + "&" + context.getString(R.string.kCenterLng) + "=" + this.longitude;

		configString = configString + "&" + context.getString(R.string.kAlias) + "=" + Uri.encode(this.alias);
		
		// The dealer-control flag is always sent, as 1 or 0.
		if (this.allowsDealerControl == true)
		{
			configString = configString + "&" + context.getString(R.string.kDealerControl) + "=1";
		}
		else
		{
			configString = configString + "&" + context.getString(R.string.kDealerControl) + "=0";
		}
		
		if (this.irrigationLinks.size() > 0)
		{
			for (int i = 0; i < irrigationLinks.size(); i++)
			{
				// The key suffix is the position in the whole list, so unchecked links leave gaps:
				// checked, unchecked, checked yields suffixes 0 and 2.
				if (irrigationLinks.get(i).isChecked())
					configString = configString + "&" + context.getString(R.string.kFCLink) + i + "=" + irrigationLinks.get(i).getSerialNumber();
			}
		}

		// The analog type flag and all analog parameters are sent only when the unit reports at
		// least one analog sensor.
		if (this.getNumAnalogSensors() > 0)
		{
			configString = configString + "&" + appDelegate.getString(R.string.kWTAnalogType) + "=1";

			for (int i = 0; i < this.getAnalogSensorInputNumbersByDeviceType().size(); i++)
			{
				// Input numbers are one-based, so input 6 reads analogSensors[5].
				AnalogSensor sensor = this.analogSensors[this.getAnalogSensorInputNumbersByDeviceType().get(i) - 1];

				// The wire value is the enum ordinal, so reordering analogSensorType constants
				// changes what is sent.
				configString = configString + "&an" + sensor.inputNum + context.getString(R.string.kSel) + "=" + sensor.type.ordinal() ;

				// A sensor of type none sends only its selection value and no alias or options.
				if (sensor.type != analogSensorType.ANALOG_NONE)
				{
					configString = configString + "&an" + sensor.inputNum + "alias=" + Uri.encode(sensor.alias);

					// Trigger values are sent with one decimal for thermistors on inputs other
					// than 2.
					if (sensor.type == analogSensorType.ANALOG_THERMISTOR && sensor.inputNum != 2)
					{
						String lowStringFormat = "&an" + sensor.inputNum + "trlo=";
						String highStringFormat = "&an" +sensor.inputNum + "trhi=";

						double trigLow = sensor.lowTrigger;
						double trigHigh = sensor.highTrigger;
						configString = configString + lowStringFormat + f1.format(trigLow);
						configString = configString + highStringFormat + f1.format(trigHigh);
					}

					if (sensor.type == analogSensorType.ANALOG_THERMISTOR)
					{
						SimpleDateFormat df = new SimpleDateFormat("MM/dd", Locale.getDefault());
						df.setTimeZone(timezone);
						Date selectedDate;
						// A stored kGddsd value must be a Date, or the cast throws
						// ClassCastException.
						if (sensor.optionalValuesDictionary.containsKey(context.getString(R.string.kGddsd)))
						{
							selectedDate =  (Date) sensor.optionalValuesDictionary.get(context.getString(R.string.kGddsd));
						}
						else	
						{
							// Without a stored date, day one of the current year is used, with the
							// time fields cleared.
							Calendar deflt = Calendar.getInstance();
							deflt.set(Calendar.DAY_OF_YEAR,1);
							deflt.set(Calendar.HOUR,0);
							deflt.set(Calendar.MINUTE,0);
							deflt.set(Calendar.SECOND,0);
							deflt.set(Calendar.MILLISECOND,0);
							selectedDate = deflt.getTime();
						}
						
						// Month and day are sent as separate parameters
						String[] splitted = df.format(selectedDate).split("/");
						configString = configString + "&an" + sensor.inputNum + context.getString(R.string.kGddsdm) + "=" + splitted[0];
						configString = configString + "&an" + sensor.inputNum + context.getString(R.string.kGddsdd) + "=" + splitted[1];
					}

					
					if (sensor.type == analogSensorType.ANALOG_BAROMETRIC_PRESSURE)
					{
						// Both values are concatenated directly, so a missing key is appended as
						// the text null.
						configString = configString + "&an" + sensor.inputNum + context.getString(R.string.kUnits) + "=" +   sensor.optionalValuesDictionary.get(context.getString(R.string.kUnits));
						configString = configString + "&an" + sensor.inputNum + context.getString(R.string.kOffset) + "=" + sensor.optionalValuesDictionary.get(context.getString(R.string.kOffset));
					}

					if (sensor.type == analogSensorType.ANALOG_UV_SENSOR)
					{
						// The UV value is read from the kOpt entry but sent under the kEnDis key.
						configString = configString + "&an" + sensor.inputNum + context.getString(R.string.kEnDis) + "=" + sensor.optionalValuesDictionary.get(context.getString(R.string.kOpt));
					}
				}
			}
		}										

		if (this.getNumDigitalSensors() > 0)
		{
			configString = configString + "&" + appDelegate.getString(R.string.kWTDigitalType) + "=1";

			List<Integer> digitalInputNumbers = this.getDigitalSensorInputNumbersByDeviceType();

			for (int i = 0; i < digitalInputNumbers.size(); i++)
			{
				// Digital slots are also one-based: input 2 reads digitalSensors[1].
				DigitalSensor sensor = this.digitalSensors[digitalInputNumbers.get(i) - 1];
				HashMap<String, Object> sensorDictionary = sensor.optionalValuesDictionary;
			
				if (sensor.type != digitalSensorType.DIGITAL_NONE)
				{

					// Used when the sensor's dictionary holds no kAlias entry.
					String name = "Digital"; // Default alias

					if (sensorDictionary.containsKey(context.getString(R.string.kAlias)))
					{
						name = String.valueOf(sensorDictionary.get(context.getString(R.string.kAlias)));
					}

					configString = configString + "&dig" + (i + 1) + "alias=" + Uri.encode(name);
					// Digital types are converted with digitalSensorType.toInt rather than the
					// enum ordinal.
					configString = configString + "&dig" + (i + 1) + "sel=" + digitalSensorType.toInt(sensor.type);


					if (sensor.type == digitalSensorType.DIGITAL_TIPPING_BUCKET || sensor.type == digitalSensorType.DIGITAL_ET_GAGE)
					{
						int debounceOn = 0;
						int debounceOff = 0;
						// Stored debounce values must be Integer objects; either value missing
						// sends 0.
						if (sensorDictionary.containsKey(context.getString(R.string.kDebounceOn)))
						{
							debounceOn = (Integer) sensorDictionary.get(context.getString(R.string.kDebounceOn));
						}
						if (sensorDictionary.containsKey(context.getString(R.string.kDebounceOff)))
						{
							debounceOff = (Integer) sensorDictionary.get(context.getString(R.string.kDebounceOff));
						}
						configString = configString + "&dig" + (i + 1) + "dbon=" + debounceOn;
						configString = configString + "&dig" + (i + 1) + "dboff=" + debounceOff;
					}

					if (sensor.type == digitalSensorType.DIGITAL_FLOW_METER)
					{
						// The cast needs the stored sensor object to be a FlowMeter; a plain
						// DigitalSensor with the flow type would throw ClassCastException.
						FlowMeter flowMeter = (FlowMeter)sensor;
						HashMap<String, Object> options = ((FlowMeter) sensor).optionalValuesDictionary;
						// Defaults when keys are absent: kInnerd 1, sent as flow_type;
						// kYearAllotment 0, sent as opt0; kYearStart the first day of the year,
						// sent as opt1.
						int opt0 = 1;
						
						if (options.containsKey(context.getString(R.string.kInnerd)))
						{
							opt0 =  (Integer) options.get(context.getString(R.string.kInnerd));
						}

						int opt1 = 0;

						if (options.containsKey(context.getString(R.string.kYearAllotment)))
						{
							opt1 = (Integer) options.get(context.getString(R.string.kYearAllotment));
						}

						SimpleDateFormat df = new SimpleDateFormat("MM/dd", Locale.getDefault());
						df.setTimeZone(timezone);
						Date startDate;
						if (options.containsKey(context.getString(R.string.kYearStart)))
						{
							startDate = (Date) options.get(context.getString(R.string.kYearStart));
						}
						else
						{
							Calendar deflt = Calendar.getInstance();
							deflt.set(Calendar.DAY_OF_YEAR,1);
							deflt.set(Calendar.HOUR,0);
							deflt.set(Calendar.MINUTE,0);
							deflt.set(Calendar.SECOND,0);
							deflt.set(Calendar.MILLISECOND,0);
							startDate = deflt.getTime();
						}

						configString = configString + "&dig" + (i + 1) + "flow_type=" + opt0;
						configString = configString + "&dig" + (i + 1) + "opt0=" + opt1;
						// Uri.encode turns the slash into %2F, so 03/05 is sent as 03%2F05.
						configString = configString + "&dig" + (i + 1) + "opt1=" + Uri.encode(df.format(startDate));

						// This type sends only the three common flow parameters above.
						if (flowMeter.flowType == flowMeterType.FLOW_DRIPGARD)
						{
							// Dripgard meters send no further options
						}
						else if (flowMeter.flowType == flowMeterType.FLOW_MCCROMETER_EA_631)
						{
							// Defaults for this type are pdi 3, hid 1, kfactor 0.167 and galperrev
							// 0.167.
							int opcode = 3;
							
							if (options.containsKey(context.getString(R.string.kPdi)))
							{
								opcode =  (Integer) options.get(context.getString(R.string.kPdi));
							}
							
							int hid = 1;

							if (options.containsKey(context.getString(R.string.kHid)))
							{
								hid = (Integer) options.get(context.getString(R.string.kHid));
							}
							
							Double kfactor = 0.167;

							if (options.containsKey(context.getString(R.string.kKFactor)))
							{
								// Parsing via toString accepts a stored Double or String; text
								// that isn't a number throws NumberFormatException.
								kfactor = Double.parseDouble(options.get(context.getString(R.string.kKFactor)).toString());
							}

							String galPerRev = "0.167";

							if (options.containsKey(context.getString(R.string.kKFactorRevolution)))
							{
								// A stored value must be a String; it is reparsed below, so
								// "0.167" is sent as 0.167.
								galPerRev = (String) options.get(context.getString(R.string.kKFactorRevolution));
							}

							configString = configString + "&dig" + (i + 1) + "pdi=" + opcode;
							configString = configString + "&dig" + (i + 1) + "hid=" + hid;

							if (kfactor != null)
								configString = configString + "&dig" + (i + 1) + "kfactor=" + kfactor;

							if (galPerRev != null)
								configString = configString + "&dig" + (i + 1) + "galperrev=" + Double.parseDouble(galPerRev);

						}
						else if (flowMeter.flowType == flowMeterType.FLOW_GENERIC)
						{

							// The generic type defaults all four values to zero; here a stored
							// kKFactor must be a Double, not a String.
							Double kfactor = 0.0;
							if (options.containsKey(context.getString(R.string.kKFactor)))
							{
								kfactor = (Double) options.get(context.getString(R.string.kKFactor));
							}

							int counterType = 0;
							int counterSize = 0;
							int multiplier = 0;

							if (options.containsKey(context.getString(R.string.kOpt2)))
							{
								counterType = (Integer) options.get(context.getString(R.string.kOpt2));
							}
							if (options.containsKey(context.getString(R.string.kOpt3)))
							{
								counterSize = (Integer) options.get(context.getString(R.string.kOpt3));
							}
							if (options.containsKey(context.getString(R.string.kOpt4)))
							{
								multiplier = (Integer) options.get(context.getString(R.string.kOpt4));
							}


							configString = configString + "&dig" + (i + 1) + "kfactor=" + kfactor;
							configString = configString + "&dig" + (i + 1) + "opt2=" + counterType;
							configString = configString + "&dig" + (i + 1) + "opt3=" + counterSize;
							configString = configString +  "&dig" + (i + 1) + "opt4=" + multiplier;
						}
						else if (flowMeter.flowType == flowMeterType.FLOW_SEAMETRICS_AG2000HF)
						{
							// This type's own default factor is used only when no kKFactor is
							// stored.
							Double kfactor = 0.061117;
							if (options.containsKey(context.getString(R.string.kKFactor)))
							{
								kfactor = (Double) options.get(context.getString(R.string.kKFactor));
							}
							configString = configString + "&dig" + (i + 1) + "kfactor=" + kfactor;
						}
						else
						{
							// Every remaining flow type sends only a k-factor, defaulting to 0.0.
							Double kfactor = 0.0;
							if (options.containsKey(context.getString(R.string.kKFactor)))
							{
								kfactor = (Double) options.get(context.getString(R.string.kKFactor));
							}
							configString = configString + "&dig" + (i + 1) + "kfactor=" + kfactor;
						}
					}
				}
				else
				{
					// A disabled digital input sends only sel=0, with no alias or options.
					configString = configString + "&dig" + (i+1) + "sel=0";
				}
			}
		}

		// v and callback are sent with empty values.
		configString = configString + "&os=droid&v=";

		String token = appDelegate.token();

		configString = configString + "&token=" + token; 

		configString = configString + "&callback=";

		// The session token is masked in the log
		Log.i("configString",configString.replace("&token=" + token, "&token=***"));

		// The URL handed on still holds the real token; only the logged copy is masked.
		assignJSONParametersFromRequest(configString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
	}

	
	
	@Override
	public boolean allowsControl()
	{
		// Returns false whatever the unit's flags or links are.
		return false;
	}
}
