/*
 * Models one kind of serial monitoring unit. It fixes the unit's analog and digital input counts
 * and fills both sensor arrays with blank sensors. It offers hard-coded pick lists of sensors,
 * flow meters, soil probes and sub-options, chosen by input number, board family (lite, pro,
 * enhanced) and board version string. It draws a glance graphic picked from the unit's flags. It
 * builds the main-configuration request string from the current sensor and probe state. Most
 * methods read the shared analogSensors and digitalSensors arrays by input number minus one.
 * initWithDictionary must have filled those arrays before sendMainConfig or
 * updateWaterMarkWeightIndex reads them.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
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

import org.json.JSONObject;

/**
 * The flags, sensor arrays, probes, board version and context used below are not declared in this
 * class, so they come from SerialUnit or its ancestors.
 */
public class AquaTrac extends SerialUnit{
	
	/**
	 * Default constructor, sets the AquaTrac input counts
	 */
	public AquaTrac()
	{
		// The parent constructor runs first, so the input counts and the hasInputNames flag set
		// after it replace whatever the parent assigned.
		super();
		
		//set number of sensors 
		this.numAnalogInputs = RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE;
		
		//set flag
		this.hasInputNames = true;

	}//end of public constructor
	
	/**
	 * Passes both arguments to the parent constructor and sets nothing itself.
	 */
	public AquaTrac(Context aContext, JSONObject aDict)
	{
		super(aContext, aDict);
	}
	
	/**
	 * Same as the constructor above, but without a context argument.
	 */
	public AquaTrac(JSONObject aDict)
	{
		super(aDict);
	}


	/**
	 * The parent parses the dictionary first. The unit type, flags, counts and sensor arrays are
	 * then forced to this unit's values, so any of these that the dictionary supplied are
	 * replaced. Both sensor arrays are rebuilt with blank sensors.
	 */
	public void initWithDictionary(JSONObject aDict)
	{
		//call super
		super.initWithDictionary(aDict);
		
		//set unit type
		this.unitType = RenraRenApplication.unitTypeNumber.AQUA_TRAC_UNIT_TYPE;
		
		//set flags
		this.BTFlag = false;
		// WAFlag is cleared on every load. The weighted-average branch of drawGlanceGraphic can
		// only be reached if something sets it again afterwards.
		this.WAFlag = false;
		
		//set sensor numbers
		this.numAnalogInputs = RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE;
		this.numDigitalInputs = RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE;
		
		//analog
		this.analogSensors = new AnalogSensor[this.numAnalogInputs];
		for(int i=0; i<this.numAnalogInputs; i++)
		{
			//Blank sensor for every input
			this.analogSensors[i] = new AnalogSensor(this.context,i);		
		}
		
		//digital
		this.digitalSensors = new DigitalSensor[this.numDigitalInputs];
		for(int i=0; i<this.numDigitalInputs; i++)
		{
			//Blank sensor for every input
			this.digitalSensors[i] = new DigitalSensor(this.context,i);
		}
	}//end of initWithDictionary
	


	/*
	 *  Draw Glance Graphic
	 */
	public void drawGlanceGraphic(View view, Canvas canvas)
	{	
		// Now draw something
		float viewHeight = view.getHeight(); // graphic is sized as a square of the view height
		
		// With no data, a blank device image is drawn and the method returns early, so none of the
		// flags below are consulted.
		if(!this.dataIsAvailable)
		{
			// The resource is decoded and scaled on every draw call. The image is scaled to a
			// square whose side is the view height and drawn at the top-left corner.
			Bitmap circleButtonBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.device_blank);
			circleButtonBitmap = Bitmap.createScaledBitmap(circleButtonBitmap, (int)viewHeight, (int)viewHeight, true);
			canvas.drawBitmap( circleButtonBitmap, (int)0.0, (int)0.0, null );
			
			return;
		}//end of dataIsAvailable
		
		// The checks are ordered, so the first true flag wins. If SMFlag and tankFlag are both
		// set, only the probe graphic is drawn.
		if(this.SMFlag)
		{
			//Draw probe graphic
			this.drawProbeGraphic(view, canvas);
		}
		else if(this.tankFlag)
		{
			//Fetch tank value
			double percent = 0;
			// The loop does not stop at the first match. If two sensors share tankNum, the later
			// one overwrites percent. If nothing matches, percent stays 0 and an empty tank is
			// drawn.
			for(AnalogSensor sensor : this.analogSensors)
			{
				if(sensor != null && sensor.type != null && sensor.inputNum == this.tankNum)
				{
					// Which entry of currentValues holds the tank percentage depends on the sensor
					// type: index 1 for the first two types here, index 3 for ANALOG_420_MA_TANK,
					// and index 2 for ANALOG_420_MA when isTankMonitor reports true.
					if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR || sensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D)
					{
						//Make sure there is a value
						if(sensor.currentValues.length > 1)
						{
							percent = sensor.currentValues[1];
						}//end of only do this if there is a value at this index
					}//end of if ANALOG_TANK_MONITOR
					else if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK)
					{
						//Make sure there is a value
						if(sensor.currentValues.length > 3)
						{
							percent = sensor.currentValues[3];
						}//end of only do this if there is a value at this index
					}//end of if ANALOG_420_MA_TANK
					else if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
					{
						if(sensor.isTankMonitor())
						{
							//Make sure there is a value
							if(sensor.currentValues.length > 2)
							{
								percent = sensor.currentValues[2];
							}//end of only do this if there is a value at this index
						}//end of if isTankMonitor
					}//end of ANALOG_420_MA

				}//end of find tank with matching tank number
			}//end of search for tank
			
			// The percentage is passed on even when no matching sensor supplied one, in which case
			// it is 0.
			this.drawTankGraphic(view, canvas, percent);
		}//end of tankFlag
		else if(this.WAFlag)
		{ 
			//If weighted average alert condition then use red graphic, otherwise draw green graphic
			if(this.weightedAverage > this.analogSoilProbe.anHighthreshold)
			{
				this.drawWeightedAvgGraphicCircle(view, canvas, R.drawable.weighted_avg_red);
			}
			else
			{
				this.drawWeightedAvgGraphicCircle(view, canvas, R.drawable.weighted_avg_green);
			}
		}//end of WA flag
		else
		{
			//No graphic available - blank unit
			Bitmap circleButtonBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.device_blank);
			circleButtonBitmap = Bitmap.createScaledBitmap(circleButtonBitmap, (int)viewHeight, (int)viewHeight, true);
			canvas.drawBitmap( circleButtonBitmap, (int)0.0, (int)0.0, null );
		}//end of no graphic available
	}

	/**
	 * The parent copies the shared properties first. The cast requires that the unit it returns is
	 * an AquaTrac, which copy() arranges by passing in a fresh AquaTrac.
	 */
	public AquaTrac copyPropertiesToUnit(Unit origUnit)
	{
		//Copy parent properties first
		AquaTrac copyUnit = (AquaTrac)(super.copyPropertiesToUnit(origUnit));
		
		//Aqua trac properties
		copyUnit.SMFlag = this.SMFlag;
		copyUnit.analogProbeFlag = this.analogProbeFlag;
		copyUnit.WAFlag = this.WAFlag;
		copyUnit.WMFlag = this.WMFlag;
		copyUnit.BTFlag = this.BTFlag;
		copyUnit.tankFlag = this.tankFlag;
		copyUnit.tankOrientation = this.tankOrientation;
		// The two soil probes are duplicated through copy(), so edits to the copy's probes do not
		// reach this unit's probes. The other fields are assigned directly.
		copyUnit.soilProbe = this.soilProbe != null ? this.soilProbe.copy() : null;
		copyUnit.analogSoilProbe = this.analogSoilProbe != null ? this.analogSoilProbe.copy() : null;
		copyUnit.grainBin = this.grainBin;
		copyUnit.tempComp = this.tempComp;
		copyUnit.analogFuelGuage = this.analogFuelGuage;
		copyUnit.weightedAverage = this.weightedAverage;
		copyUnit.weightIndex = this.weightIndex;
		
		return copyUnit;
	}//end of copyPropertiesToUnit
	
	/**
	 * Aqua trac hard coded config. Analog input numbers available for the board
	 * 
	 * @return list of input numbers
	 */
	public List<Integer> getAnalogSensorInputNumbersByDeviceType()
	{
		// Returns the one-based analog input numbers wired on this board. Any other combination of
		// family and version yields an empty list, and then sendMainConfig sends no per-input
		// analog parameters.
		List<Integer> sensorPos = new ArrayList<Integer>();

		//Pro and Enhanced boards
		if ((this.isEnhanced() || this.isPro()) && (this.boardVersion.equals("2")|| this.boardVersion.equals("4") || this.boardVersion.equals("32")))
		{
			//Pro analog inputs 
			sensorPos.add(1);
			sensorPos.add(2);
			sensorPos.add(3);
			sensorPos.add(4);
			sensorPos.add(5);
		}//end of PRO and ENHANCED
		else if(this.isLite() && ((this.boardVersion.equals("7")|| this.boardVersion.equals("11") || this.boardVersion.equals("13"))))
		{
			//Lite analog inputs for all lites 
			sensorPos.add(5);
		}//end of lite

		return sensorPos;
	}//end of getAnalogSensorInputNumbersByDeviceType


	/**
	 * Options for aqua trac found in hard coded list
	 * 
	 * @param inputNum
	 * @return list of sensor options
	 */
	public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum)
	{
		//Ensure input num not exceeding its bounds
		inputNum = Math.max(1, inputNum);
		// Clamps the input number into 1..AQUA_TRAC_ANALOG_INPUT_SIZE, so 0 or -3 becomes 1 and
		// anything above the size becomes the size.
		inputNum = Math.min(RenraRenApplication.AQUA_TRAC_ANALOG_INPUT_SIZE, inputNum);
		
		//Create array of analog sensors and return
		ArrayList<AnalogSensor> items = new ArrayList<AnalogSensor>();
	
		//Create all possible sensors first
		AnalogSensor none = new AnalogSensor(this.context, inputNum);
		// Every candidate is built up front as a new sensor bound to the clamped input, even the
		// ones the branches below do not add.
		none.type = RenraRenApplication.analogSensorType.ANALOG_NONE;
		
		AnalogSensor transducer200 = new AnalogSensor(this.context, inputNum);
		transducer200.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
		
		AnalogSensor presureSwitch = new AnalogSensor(this.context, inputNum);
		presureSwitch.type = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
		
		AnalogSensor waterMark200SSVAHeavySoil = new AnalogSensor(this.context, inputNum);
		waterMark200SSVAHeavySoil.type = RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SSVA;
		
		AnalogSensor waterMark200SSLightSoil = new AnalogSensor(this.context, inputNum);
		waterMark200SSLightSoil.type = RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SS;
		
		AnalogSensor tankMonitorSensor = new AnalogSensor(this.context, inputNum);
		tankMonitorSensor.type = RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR;
		
		AnalogSensor decagon10hs = new AnalogSensor(this.context, inputNum);
		decagon10hs.type = RenraRenApplication.analogSensorType.ANALOG_DECAGON_10HS;

		AnalogSensor decagonGS1 = new AnalogSensor(this.context, inputNum);
		decagonGS1.type = RenraRenApplication.analogSensorType.ANALOG_DECAGON_GS1;

		AnalogSensor roch = new AnalogSensor(this.context, inputNum);
		roch.type = RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D;
		
		AnalogSensor spec = new AnalogSensor(this.context, inputNum);
		spec.type = RenraRenApplication.analogSensorType.ANALOG_SPECTRUM_SM100;

		AnalogSensor eTape = new AnalogSensor(this.context, inputNum);
		eTape.type = RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS;
		
		AnalogSensor thermistor = new AnalogSensor(this.context, inputNum);
		thermistor.type = RenraRenApplication.analogSensorType.ANALOG_THERMISTOR;
		
		AnalogSensor transducer30psi = new AnalogSensor(this.context, inputNum);
		transducer30psi.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_30;
		
		AnalogSensor rht = new AnalogSensor(this.context, inputNum);
		rht.type = RenraRenApplication.analogSensorType.ANALOG_RHT_HUMIDITY;
		
		AnalogSensor decagonLeafWetness = new AnalogSensor(this.context, inputNum);
		decagonLeafWetness.type = RenraRenApplication.analogSensorType.ANALOG_DECAGON_LEAF_WETNESS;
		
		AnalogSensor a2x200Sensor = new AnalogSensor(this.context, inputNum);
		a2x200Sensor.type = RenraRenApplication.analogSensorType.ANALOG_A2X200;
		
		AnalogSensor transducer100Sensor = new AnalogSensor(this.context, inputNum);
		transducer100Sensor.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_100;
		
		AnalogSensor transducer250Sensor = new AnalogSensor(this.context, inputNum);
		transducer250Sensor.type = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_250;
		
		AnalogSensor irrometer200Sensor = new AnalogSensor(this.context, inputNum);
		irrometer200Sensor.type = RenraRenApplication.analogSensorType.ANALOG_IRROMETER_200;
		
		AnalogSensor voltageInput = new AnalogSensor(this.context, inputNum);
		voltageInput.type = RenraRenApplication.analogSensorType.ANALOG_VOLTAGE_INPUT;
		
		AnalogSensor ctAmpsInput = new AnalogSensor(this.context, inputNum);
		ctAmpsInput.type = RenraRenApplication.analogSensorType.ANALOG_CT_AMPS;
		
		AnalogSensor sureFireSensor = new AnalogSensor(this.context, inputNum);
		sureFireSensor.type = RenraRenApplication.analogSensorType.ANALOG_SURE_FIRE_400_PSI;

		AnalogSensor scaledInput = new AnalogSensor(this.context, inputNum);
		scaledInput.type = RenraRenApplication.analogSensorType.ANALOG_SCALED_INPUT;

		AnalogSensor barometricPressure = new AnalogSensor(this.context, inputNum);
		barometricPressure.type = RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE;
		
		AnalogSensor input420MA = new AnalogSensor(this.context, inputNum);
		input420MA.type = RenraRenApplication.analogSensorType.ANALOG_420_MA;

		AnalogSensor input420Tank = new AnalogSensor(this.context, inputNum);
		input420Tank.type = RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK;
		
		
		//Add none to all items for every input
		items.add(none);
		
		//Add what is available for the input
		if(inputNum <= 4)
		{
			//Pro and enhanced 
			items.add(transducer200);
			items.add(presureSwitch);
			items.add(waterMark200SSVAHeavySoil);
			items.add(waterMark200SSLightSoil);
			items.add(tankMonitorSensor);
			items.add(decagon10hs);
			items.add(decagonGS1);
			items.add(roch);
			items.add(spec);
			items.add(eTape);
		}//end of inputs 1-4

		else if(inputNum == 5)
		{
			// Only a lite board whose version is exactly "13" gets the long list for input 5.
			// Every other board gets none plus the thermistor.
			if(this.isLite() && this.boardVersion.equals("13"))
			{
				//Lite board version 13
				items.add(transducer200);
				items.add(transducer30psi);
				items.add(presureSwitch);
				items.add(tankMonitorSensor);
				items.add(rht);
				items.add(decagonLeafWetness);
				items.add(a2x200Sensor);
				items.add(transducer100Sensor);
				items.add(transducer250Sensor);
				items.add(irrometer200Sensor);
				items.add(roch);
				items.add(voltageInput);
				items.add(ctAmpsInput);
				items.add(sureFireSensor);
				items.add(scaledInput);
				items.add(barometricPressure);
				items.add(thermistor);
				items.add(eTape);
				items.add(input420MA);
				items.add(input420Tank);
				items.add(decagon10hs);
				items.add(decagonGS1);
				items.add(spec);
			}//end of Lite 13
			else
			{
				//All other boards
				items.add(thermistor);
			}
		}//end of input 5

		return items;
	}//end of getAnalogSensorOptionsForInput

	
	/**
	 * Fetch all possible sub options
	 * 
	 * @param context
	 * @param sensorType
	 * @param optionType
	 * @return subOptionValues
	 */
	public ArrayList<String> getSubOptionsForAnalogOption(Context context, RenraRenApplication.analogSensorType sensorType, RenraRenApplication.analogOptionType optionType)
	{
		// The values are display strings built per call. Sensor types or option types not handled
		// below return an empty list.
		ArrayList<String> subOptionValues = new ArrayList<String>();

		//Analog type select model
		if(sensorType == RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS)
		{
			if(optionType == RenraRenApplication.analogOptionType.MODEL)
			{
				//ET Models
				subOptionValues.add("12");
				subOptionValues.add("24");
				subOptionValues.add("36");
			}//end of model
			else if(optionType == RenraRenApplication.analogOptionType.CALIBRATION_ADJUSTMENT)
			{
				//ET Offset
				subOptionValues.add("0");
				subOptionValues.add("+4");
				subOptionValues.add("+3");
				subOptionValues.add("+2");
				subOptionValues.add("+1");
				subOptionValues.add("+0.75");
				subOptionValues.add("+0.5");
				subOptionValues.add("+0.25");
				subOptionValues.add("-0.25");
				subOptionValues.add("-0.5");
				subOptionValues.add("-0.75");
				subOptionValues.add("-1");
				subOptionValues.add("-2");
				subOptionValues.add("-3");
				subOptionValues.add("-4");
			}//end of calib adjust
		}
		else if(sensorType == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR)
		{
			//Add volume and height as only options
			subOptionValues.add(RenraRenApplication.ListViewDisplay.VOLUME.toString(context));
			subOptionValues.add(RenraRenApplication.ListViewDisplay.HEIGHT.toString(context));
		
		}
		else if(sensorType == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE)
		{
			//Options: millibars, inches of mercury, kPa
			subOptionValues.add(RenraRenApplication.metricUnitType.METRIC_MILLI_BAR.toTitle(context));
			subOptionValues.add(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCHES_OF_MERCURY.toTitle(context));
			subOptionValues.add(RenraRenApplication.metricUnitType.METRIC_UNIT_KPA.toTitle(context));
		}
		else if(sensorType == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK || sensorType == RenraRenApplication.analogSensorType.ANALOG_420_MA)
		{
			//Add available modes
			subOptionValues.add(context.getResources().getString(R.string.generic_title));
			subOptionValues.add(context.getResources().getString(R.string.vertical_tank_title));
		}

		return subOptionValues;
	}//end of getSubOptionsForAnalogOption

	/**
	 * Digital sensor hard coded for aqua trac 
	 * 
	 * @return list of input numbers
	 */
	public List<Integer> getDigitalSensorInputNumbersByDeviceType()
	{
	   	// Returns the one-based digital input numbers present on this board. Unmatched boards give
	   	// an empty list, so no dig parameters follow the digital type flag in sendMainConfig.
	   	List<Integer> sensorPos = new ArrayList<Integer>();
	   	 
	   	// Comparisons here trim boardVersion first, so " 7" also matches.
	   	if (this.isLite() && this.boardVersion.trim().equals("7")) 
	   	{
	   		//Lite board 
	   		sensorPos.add(1);
	   	
	   	}
	   	else if(this.isLite() && (this.boardVersion.trim().equals("11") || this.boardVersion.trim().equals("13")))
	   	{
	   		sensorPos.add(1);
	   		sensorPos.add(2);
	   	}
	   	//Pro and enhanced board version
	   	else if((this.isEnhanced() || this.isPro()) && (this.boardVersion.trim().equals("2")|| this.boardVersion.trim().equals("4")))
	   	{
	   		//One pro digital input 
	   		sensorPos.add(1);
	   	}
	   	else if((this.isEnhanced() || this.isPro()) && this.boardVersion.trim().equals("32"))
	   	{
	   		sensorPos.add(1);
	   		sensorPos.add(2);
	   	}
	   	
	   	
		return sensorPos;
	}//end of getDigitalSensorInputNumbersByDeviceType


	public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int aInputNum)
	{	
		//Ensure input num not exceeding its bounds
		aInputNum = Math.max(1, aInputNum);
		// Clamps to 1..AQUA_TRAC_DIGITAL_INPUT_SIZE in the same way as the analog options.
		aInputNum = Math.min(RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE, aInputNum);
		
		ArrayList<DigitalSensor> dSensorList = new ArrayList<DigitalSensor>();
		
		DigitalSensor none = new DigitalSensor(this.context, aInputNum);
		none.type = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
		
		// A FlowMeter is placed in a DigitalSensor list, so FlowMeter is a DigitalSensor subtype.
		// Here its flowType field is assigned directly, whereas getFlowMeterOptionsForInput goes
		// through setFlowMeterType.
		FlowMeter netafim = new FlowMeter(this.context, aInputNum);
		netafim.flowType = RenraRenApplication.flowMeterType.FLOW_NETAFIM;
		
		DigitalSensor dTippingBucket = new DigitalSensor(this.context, aInputNum);
		dTippingBucket.type = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
		
		DigitalSensor dET_gage = new DigitalSensor(this.context, aInputNum);
		dET_gage.type = RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE;
		
		//Lite board version 13 only
		DigitalSensor dSwitchClosure = new DigitalSensor(this.context, aInputNum);
		dSwitchClosure.type = RenraRenApplication.digitalSensorType.DIGITAL_SWITCH_CLOSURE;
		
		// The first four entries are the same for every input and board, with none first.
		dSensorList.add(none);
		dSensorList.add(netafim);
		dSensorList.add(dTippingBucket);
		dSensorList.add(dET_gage);
		
		if(this.isLite() && this.boardVersion.trim().equals("13"))
		{
			//Lite board version 13
			dSensorList.add(dSwitchClosure);
		}
		
		return dSensorList;
	}

    
	public ArrayList<FlowMeter> getFlowMeterOptionsForInput(int aInputNum)
	{
		//Ensure input num not exceeding its bounds
		aInputNum = Math.max(1, aInputNum);
		aInputNum = Math.min(RenraRenApplication.AQUA_TRAC_DIGITAL_INPUT_SIZE, aInputNum);
		
		// The flow meter list has no none entry and does not depend on the board or the input,
		// apart from clamping the input number.
		ArrayList<FlowMeter> flowMeters = new ArrayList<FlowMeter>();

		
		// Each meter's type is set through setFlowMeterType, not by writing flowType directly.
		FlowMeter netafim = new FlowMeter(this.context, aInputNum);
		netafim.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_NETAFIM);
		
		FlowMeter octave = new FlowMeter(this.context,aInputNum);
		octave.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_NETAFIM_OCTAVE);
		
		FlowMeter signetDirect = new FlowMeter(this.context,aInputNum);
		signetDirect.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_DIRECT);
		
		FlowMeter signet8550 = new FlowMeter(this.context,aInputNum);
		signet8550.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GF_SIGNET_8550);
		
		FlowMeter EA631 = new FlowMeter(this.context,aInputNum);
		EA631.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631);
		
		FlowMeter FC100 = new FlowMeter(this.context,aInputNum);
		FC100.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCCROMETER_FC_100_01);
		
		FlowMeter MCMAG3000 = new FlowMeter(this.context,aInputNum);
		MCMAG3000.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_MCMAG_3000);
		
		FlowMeter AG2000HF = new FlowMeter(this.context,aInputNum);
		AG2000HF.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF);
		
		FlowMeter AG2000LF = new FlowMeter(this.context,aInputNum);
		AG2000LF.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000LF);
		
		FlowMeter PE102 = new FlowMeter(this.context,aInputNum);
		PE102.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_PE102);
		
		FlowMeter endress = new FlowMeter(this.context,aInputNum);
		endress.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_ENDRESS_HAUSER);
		
		FlowMeter MAG5000 = new FlowMeter(this.context,aInputNum);
		MAG5000.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SIEMENS_MAG5000);
		
		FlowMeter banjo = new FlowMeter(this.context,aInputNum);
		banjo.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_BANJO);
		
		FlowMeter tigermag = new FlowMeter(this.context,aInputNum);
		tigermag.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_SPARLING_TIGERMAG);
		
		FlowMeter generic = new FlowMeter(this.context,aInputNum);
		generic.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_GENERIC);
		
		FlowMeter valley = new FlowMeter(this.context,aInputNum);
		valley.setFlowMeterType(RenraRenApplication.flowMeterType.FLOW_VALLEY_SEAMETRICS_AG3000);

		// The list order here fixes the order the options are shown in. It does not follow the
		// order the meters were created.
		flowMeters.add(netafim);
		flowMeters.add(octave);
		flowMeters.add(signetDirect);
		flowMeters.add(signet8550);
		flowMeters.add(EA631);
		flowMeters.add(FC100);
		flowMeters.add(MCMAG3000);
		flowMeters.add(AG2000HF);
		flowMeters.add(AG2000LF);
		flowMeters.add(PE102);
		flowMeters.add(endress);
		flowMeters.add(MAG5000);
		flowMeters.add(banjo);
		flowMeters.add(tigermag);
		flowMeters.add(generic);			
		flowMeters.add(valley);

		return flowMeters;
	}
	

	/**
	 * Override for aqua trac specifics
	 */
	public ArrayList<SoilProbe> getSoilProbeInputTypes() 
	{
		// Each option is a new SoilProbe holding only its smType. None comes first and the other
		// types follow in a fixed order.
		ArrayList<SoilProbe> soilProbes = new ArrayList<SoilProbe>(); 
		
		//Default none
		SoilProbe soilProbeNone = new SoilProbe();	
		soilProbeNone.smType = RenraRenApplication.soilProbeType.SOIL_PROBE_NONE;
		//Acclima
		SoilProbe soilProbeAcclima = new SoilProbe();	
		soilProbeAcclima.smType = RenraRenApplication.soilProbeType.SOIL_PROBE_ACCLIMA;
		//Aqua Check
		SoilProbe soilProbeAqua = new SoilProbe();	
		soilProbeAqua.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_AQUACHECK;
		//Sentek
		SoilProbe soilProbeSentek_inc7Depths = new SoilProbe();	
		soilProbeSentek_inc7Depths.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK;
		//Sentek Tri-Scan
		SoilProbe soilProbeSentek_Triscan = new SoilProbe();	
		soilProbeSentek_Triscan.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_TRISCAN;
		//Sentek 7Sensor
		SoilProbe soilProbeSentek_7Sensor = new SoilProbe();	
		soilProbeSentek_7Sensor.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_7SENSOR;
		//Decagon 5TE
		SoilProbe soilProbeDecagon_5TE = new SoilProbe();	
		soilProbeDecagon_5TE.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_DECAGON_5TE;
		//Decagon MPS2
		SoilProbe soilProbeDecagon_MPS2 = new SoilProbe();	
		soilProbeDecagon_MPS2.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_DECAGON_MPS2;

		//Decagon 5TM
		SoilProbe soilProbeDecagon_TM = new SoilProbe();	
		soilProbeDecagon_TM.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_DECAGON_5TM;
		//Hydrascout
		SoilProbe soilProbeScoutStandard = new SoilProbe();	
		soilProbeScoutStandard.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_HYDRASCOUT;
		//CS65X
		SoilProbe soilProbeCS65X = new SoilProbe();	
		soilProbeCS65X.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_CS65X;
		//Sentek DrainageDown
		SoilProbe soilProbeSentek_DrainageDown = new SoilProbe();	
		soilProbeSentek_DrainageDown.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_DD;
		
		//Decagon GS3
		SoilProbe soilProbeGS3 = new SoilProbe();
		soilProbeGS3.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_DECAGON_GS3;
		
		//Acclima TDR 315L
		SoilProbe soilProbeAcclimaTDR = new SoilProbe();
		soilProbeAcclimaTDR.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_ACCLIMA_TDR_315L;
		
		//Greenshield
		SoilProbe soilProbeGreenshield = new SoilProbe();
		soilProbeGreenshield.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_GREENSHIELD;
		
		//Enviro Pro
		SoilProbe soilProbeEnviroPro = new SoilProbe();
		soilProbeEnviroPro.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_ENVIROPRO;
		
		//WizeOne Sensor
		SoilProbe soilProbeWizeOne = new SoilProbe();
		soilProbeWizeOne.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_WIZEONE;
		
		//Generic SDI12 and Teros 12
		SoilProbe soilProbeGenericSDI12 = new SoilProbe();
		soilProbeGenericSDI12.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_GENERIC_SDI12;		
		SoilProbe soilProbeTeros12 = new SoilProbe();
		soilProbeTeros12.smType =  RenraRenApplication.soilProbeType.SOIL_PROBE_TEROS_12;
		
		
		// The order of these add calls is the order callers receive.
		soilProbes.add(soilProbeNone);
		soilProbes.add(soilProbeAcclima);
		soilProbes.add(soilProbeAqua);
		soilProbes.add(soilProbeSentek_inc7Depths);
		soilProbes.add(soilProbeSentek_Triscan);
		soilProbes.add(soilProbeSentek_7Sensor);
		soilProbes.add(soilProbeDecagon_5TE);
		soilProbes.add(soilProbeDecagon_MPS2);
		soilProbes.add(soilProbeDecagon_TM);
		soilProbes.add(soilProbeScoutStandard);
		soilProbes.add(soilProbeCS65X);
		soilProbes.add(soilProbeSentek_DrainageDown);
		soilProbes.add(soilProbeGS3);		
		soilProbes.add(soilProbeAcclimaTDR);
		soilProbes.add(soilProbeGreenshield);	
		soilProbes.add(soilProbeEnviroPro);
		soilProbes.add(soilProbeWizeOne);	
		soilProbes.add(soilProbeGenericSDI12);	
		soilProbes.add(soilProbeTeros12);			
		
		
		return soilProbes;
	}
	

	/**
	 * This is request builder for aqua trac main config.
	 */
	public void sendMainConfig() 
	{
		// Builds one query string from the unit's state and submits it through
		// assignJSONParametersFromRequest. Keys come from string resources, and only the user
		// name, aliases and year-start date pass through Uri.encode; every other value is appended
		// as its toString form.
		RenraRenApplication currApp = ((RenraRenApplication)this.context.getApplicationContext());
		
		// Fixing the US locale keeps a dot as the decimal separator whatever the device locale.
		// With the "0.0" pattern a low trigger of 2.26 is sent as "2.3", not "2,3".
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		DecimalFormat decFormat = new DecimalFormat("0.0",dfs);
	
		// The serial is appended straight after the endpoint string, so every parameter that
		// follows starts with "&".
		String configString = this.context.getString(R.string.apiPath)
				+ this.context.getString(R.string.sendNewAPIMainConfigURL)
				+ this.serial;

		//Username
		configString +=  "&username=" + Uri.encode(currApp.name());			
				
		//Alias
		configString +=  "&" + this.context.getString(R.string.kAlias) + "=" + Uri.encode(this.alias);
		
		//Dealer control
		if(this.allowsDealerControl){	
			configString +=  "&" + this.context.getString(R.string.kDealerControl) + "=1";
		}else{				
			configString +=  "&" + this.context.getString(R.string.kDealerControl) + "=0";
		}

		//Analogs
		if(this.getNumAnalogSensors() > 0)
		{
			// The analog type flag is sent whenever getNumAnalogSensors is positive, even if this
			// board's input list turns out empty.
			configString += "&" + currApp.getString(R.string.kATAnalogType) + "=1";

			// Iterates the board's input numbers, not the whole array. On a lite board the list is
			// [5], so only analogSensors[4] is sent.
			for (int i = 0; i < this.getAnalogSensorInputNumbersByDeviceType().size(); i++)
			{
				AnalogSensor sensor = this.analogSensors[this.getAnalogSensorInputNumbersByDeviceType().get(i) - 1];
				
				// The selection value is the enum ordinal, so reordering the analog sensor enum
				// changes the numbers the server receives.
				configString += "&an" + sensor.inputNum + this.context.getString(R.string.kSel) + "=" + sensor.type.ordinal();

				// A sensor set to none sends only its selection value, with no alias or options.
				if(sensor.type != RenraRenApplication.analogSensorType.ANALOG_NONE)
				{
					configString += "&an" + sensor.inputNum + "alias=" + Uri.encode(sensor.alias);

					//Trigger values
		        	if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_30
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_100
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_250
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_A2X200
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_CT_AMPS
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_DECAGON_LEAF_WETNESS
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_RHT_HUMIDITY
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_IRROMETER_200
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_SURE_FIRE_400_PSI
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_VOLTAGE_INPUT
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_SPECTRUM_SM100
		        			||sensor.type == RenraRenApplication.analogSensorType.ANALOG_DECAGON_GS1)
		        	{
		        		final String lowVal = "&an" + sensor.inputNum + "trlo=";
		        		final String highVal = "&an" + sensor.inputNum + "trhi=";
						double limitLow = sensor.lowTrigger;
						double limitHigh = sensor.highTrigger;
						configString += lowVal + decFormat.format(limitLow);
						configString += highVal + decFormat.format(limitHigh);
		        	}
					

					//Tanks
					if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR
							|| sensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK || 
							sensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
					{
						//Only set tank UOM if a tank
						if(this.isOwned && sensor.isTankSensor())
						{
							//Fetch default based off unit selection
							int uom = sensor.tank.tankUOMEnglishUnit_2.toInt();
							
							if(this.shouldDisplayMetricUnits())
								uom = sensor.tank.tankUOMMetricUnit_2.toInt();
							
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kTankUOM) + "=" + uom;
						}//end of only send if owned and it is a tank sensor
						
						// Scaled min, max and SI units come from optionalValuesDictionary. A
						// missing key concatenates as the text "null", because string
						// concatenation renders a null reference that way.
						if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK || sensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
						{
							//Scaled min
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kScaledMin) + "=" + sensor.optionalValuesDictionary.get(this.context.getString(R.string.kScaledMin));
							
							//Scaled max
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kScaledMax) + "=" + sensor.optionalValuesDictionary.get(this.context.getString(R.string.kScaledMax));
							
							//si_units
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kSIUnits) + "=" + sensor.optionalValuesDictionary.get(this.context.getString(R.string.kSIUnits));
							
							// Plain ANALOG_420_MA takes its LV unit from the dictionary. The tank
							// monitor and ANALOG_420_MA_TANK send tank.lvUnit in the next block
							// instead, so each type sends the LV unit once.
							if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA)
							{
								//LV Unit
								configString += "&an" + sensor.inputNum + this.context.getString(R.string.kLVUnit) + "=" + sensor.optionalValuesDictionary.get(this.context.getString(R.string.kLVUnit));
							}
						}//end of ANALOG_420_MA_TANK or MA
						
						
						// Specific gravity, dimensions and LV unit from the sensor's tank object
						// go out for the tank monitor and ANALOG_420_MA_TANK, but not for plain
						// ANALOG_420_MA.
						if(sensor.type != RenraRenApplication.analogSensorType.ANALOG_420_MA)
						{
							//Specific gravity
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kSpecificGravityFluid) + "=" + sensor.tank.specificGravity;
							
							//Dimensions
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kTankDiameterFt) + "=" + sensor.tank.tankDiameterFt;
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kTankDiameterIn) + "=" + sensor.tank.tankDiameterIn;
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kTankHeightFt) + "=" + sensor.tank.tankHeightFt;
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kTankHeightIn) + "=" + sensor.tank.tankHeightIn;
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kSensorDistanceFt) + "=" + sensor.tank.sensorDistanceFt;
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kSensorDistanceIn) + "=" + sensor.tank.sensorDistanceIn;
							
							//LV unit
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kLVUnit) + "=" + sensor.tank.lvUnit;
						}//end of not ANALOG_420_MA
					}//end of only do this if one of these sensors

					//Thermistor growing degree day start date
					if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR)
					{
						// The start date is formatted as MM/dd in the unit's time zone and split
						// on "/". For example, 7 March gives "03/07", so the month parameter is
						// "03" and the day parameter is "07".
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd",Locale.getDefault());
						sdf.setTimeZone(this.timezone);
						
						Date gddDate;
						// A stored start date must be a Date, because of the cast. When no date is
						// stored, the first day of the current year is used.
						if(sensor.optionalValuesDictionary.containsKey(this.context.getString(R.string.kGddsd)))
							gddDate = (Date)(sensor.optionalValuesDictionary.get(this.context.getString(R.string.kGddsd)));
						else 
						{
							//Default to the first day of the current year
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.DAY_OF_YEAR, 1);
							calendar.set(Calendar.HOUR, 0);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							gddDate = calendar.getTime();
						}//end of no start date set
						
						String[] dateParts = sdf.format(gddDate).split("/");
				        configString += "&an" + sensor.inputNum + this.context.getString(R.string.kGddsdm) + "=" + dateParts[0];
				        configString += "&an" + sensor.inputNum + this.context.getString(R.string.kGddsdd) + "=" + dateParts[1];
					}//end of set thermistor input start date
						
		        	//Roch tank capacity
		        	if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D)
		        		configString += "&an" + sensor.inputNum + this.context.getString(R.string.kTankCapacity) + "=" + sensor.tank.tankCapacity;					
					
					//CT amps builddata opt
					if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_CT_AMPS)
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kOpt) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kOpt));
					
					//Scaled input
					if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_SCALED_INPUT)
					{
						// A scaled input sends its voltage range and the scaled range it maps to,
						// plus SI units, all taken from the dictionary.
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kVoltsMin) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kVoltsMin));
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kVoltsMax) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kVoltsMax));
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kScaledMin) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kScaledMin));
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kScaledMax) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kScaledMax));
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kSIUnits) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kSIUnits));
					}//end of scaled input
					
					//Barometric press
					if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE)
					{
			        	// Barometric pressure sends the chosen units and an offset from the
			        	// dictionary.
			        	configString += "&an" + sensor.inputNum + this.context.getString(R.string.kUnits) + "=" + 
			        			sensor.optionalValuesDictionary.get(this.context.getString(R.string.kUnits));
			        	configString += "&an" + sensor.inputNum + this.context.getString(R.string.kOffset) + "=" + 
			        			sensor.optionalValuesDictionary.get(this.context.getString(R.string.kOffset));
					}//end of baro press
							
					//E tape
					if(sensor.type == RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS) 
					{		
						// Model and calibration are the sub-option strings chosen from
						// getSubOptionsForAnalogOption and stored in the dictionary.
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kModel) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kModel));
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kCalib) + "=" + 
								sensor.optionalValuesDictionary.get(this.context.getString(R.string.kCalib));
						
					}//end of etape
					
										
					//Water wire specifics 
					if(sensor.isWaterMarkWireSensor()	|| sensor.type == RenraRenApplication.analogSensorType.ANALOG_DECAGON_10HS)
					{
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kSoilDepth) + "=" 
								+ sensor.optionalValuesDictionary.get(this.context.getString(R.string.kSoilDepth));
						
						if(sensor.type != RenraRenApplication.analogSensorType.ANALOG_DECAGON_10HS)		
						configString += "&an" + sensor.inputNum + this.context.getString(R.string.kRange) + "=" 
								+ sensor.optionalValuesDictionary.get(this.context.getString(R.string.kRange));		

						if(this.isWeightedAverage() && sensor.isWaterMarkWireSensor())
							configString += "&an" + sensor.inputNum + this.context.getString(R.string.kWeight) + "=" 
									+ sensor.weight;					
					}//end of is a water wire sensor only
				}//end of only set other values if not sensor none
			}//end of active analog sensors
		}//end of there are analog sensors set
		
		//Analog probe
		if(this.analogSoilProbe != null)
		{
			//If WA then first set high threshold
			if(this.isWeightedAverage())
				configString += "&" + this.context.getString(R.string.kAnHighthreshold) + "=" + this.analogSoilProbe.anHighthreshold;
		
			configString += "&" + this.context.getString(R.string.kAnalogSoilType) + "=" + this.analogSoilProbe.anaSoilType.ordinal();
			configString += "&" + this.context.getString(R.string.kAnalogFullLine) + "=" + this.analogSoilProbe.full;
		    configString += "&" + this.context.getString(R.string.kAnalogRefillLine) + "=" + this.analogSoilProbe.refill;			
		    configString += "&" + this.context.getString(R.string.kAnalogStressLine) + "=" + this.analogSoilProbe.stress;
		}//end of set analog probe
		
		// These two parameters are appended on every call. The fuel gauge value comes from toInt,
		// and temperature compensation is sent as 1 or 0.
		configString += "&" + this.context.getString(R.string.kAnalogFuelguage) + "=" + this.analogFuelGuage.toInt();
		configString += "&" + this.context.getString(R.string.kTemperatureCompensation) + "=" + (this.tempComp ? 1 : 0);
			
		
		//Digitals
		if(this.digitalSensors.length > 0)
		{
			configString += "&" + currApp.getString(R.string.kATDigitalType) + "=1";
			
			List<Integer> positions = this.getDigitalSensorInputNumbersByDeviceType();
			
			for (int i = 0; i < positions.size(); i += 1)
			{
				// The sensor is read at slot (input number - 1), but the dig parameter number
				// comes from the loop position i + 1. For a version "32" pro board the positions
				// [1, 2] become dig1 and dig2.
				DigitalSensor sensor = this.digitalSensors[positions.get(i) - 1];
				HashMap optionalValues = sensor.optionalValuesDictionary;
				// When no alias is stored, the name sent is "Digital".
				String aName = "Digital";
				
				if (sensor.type != RenraRenApplication.digitalSensorType.DIGITAL_NONE)
				{
					if (optionalValues.containsKey(this.context.getString(R.string.kAlias)))
					{
						aName = String.valueOf(optionalValues.get(this.context.getString(R.string.kAlias)));
					}
					configString += "&dig" + (i + 1) + "alias=" + Uri.encode(aName);
					// The digital selection uses the enum's toInt mapping, not its ordinal as the
					// analog selection does.
					configString += "&dig" + (i + 1) + "sel=" + RenraRenApplication.digitalSensorType.toInt(sensor.type);
					
					//Debounce values for wind speed, tipping bucket and ET gage
					if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED 
						|| sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET 
						|| sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE)
					{
						// Debounce values default to 0 when absent. Stored values must be Integer
						// objects because of the casts.
						int deOn = optionalValues.containsKey(this.context.getString(R.string.kDebounceOn)) ? 
								(Integer)optionalValues.get(this.context.getString(R.string.kDebounceOn)) : 0;
						configString += "&dig" + (i + 1) + "dbon=" + deOn;
								
						int deOff = optionalValues.containsKey(this.context.getString(R.string.kDebounceOff)) ? 
								(Integer)optionalValues.get(this.context.getString(R.string.kDebounceOff)) : 0;
						configString += "&dig" + (i + 1) + "dboff=" + deOff;
					}//end of set debounce values

					//Only flow meter has full build data
					if (sensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER)
					{
						//Inner d
						FlowMeter meter = (FlowMeter) sensor;
						optionalValues = meter.optionalValuesDictionary;
				        // The stored inner value is sent under the flow_type key and defaults to
				        // 1.
				        int inner = optionalValues.containsKey(this.context.getString(R.string.kInnerd)) ? 
				        		(Integer)optionalValues.get(this.context.getString(R.string.kInnerd)) : 1;
				        configString += "&dig" + (i + 1) + "flow_type=" + inner;
						
				        //Year allotment
				        int yearAllotment = optionalValues.containsKey(this.context.getString(R.string.kYearAllotment)) ? 
				        		(Integer)optionalValues.get(this.context.getString(R.string.kYearAllotment)) : 0;
						configString += "&dig" + (i + 1) + "opt0=" + yearAllotment;
						
						//Year start
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd",Locale.getDefault());
						sdf.setTimeZone(this.timezone);
						
						Date yearStart;
						if(optionalValues.containsKey(this.context.getString(R.string.kYearStart)))
							yearStart = (Date)(optionalValues.get(this.context.getString(R.string.kYearStart)));
						else 
						{
							//Default to the first day of the current year
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.DAY_OF_YEAR, 1);
							calendar.set(Calendar.HOUR, 0);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							
							yearStart = calendar.getTime();
						}//end of no start date set
				        
						configString += "&dig" + (i + 1) + "opt1=" + Uri.encode(sdf.format(yearStart));
						
						// The first branch adds nothing after the year start. Each remaining
						// branch appends its own k-factor parameters.
						if(meter.flowType == RenraRenApplication.flowMeterType.FLOW_DRIPGARD)
						{
							//Dripgard only sends year start
						}
						else if(meter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER_EA_631)
						{
							//pdi
							int pdiNumbers = optionalValues.containsKey(this.context.getString(R.string.kPdi)) ? 
									(Integer)optionalValues.get(this.context.getString(R.string.kPdi)) : 3;
							configString += "&dig" + (i + 1) + "pdi=" + pdiNumbers;
									
							//hid
							int hidNumbers = optionalValues.containsKey(this.context.getString(R.string.kHid)) ? 
									(Integer)optionalValues.get(this.context.getString(R.string.kHid)) : 1;
							configString += "&dig" + (i + 1) + "hid=" + hidNumbers;

							//McCrometer has k factor and gallons per revolution
							Double kFactor = optionalValues.containsKey(this.context.getString(R.string.kKFactor)) ? 
									Double.parseDouble(optionalValues.get(this.context.getString(R.string.kKFactor)).toString()) : 0.167;
						
							String kFactorRev = optionalValues.containsKey(this.context.getString(R.string.kKFactorRevolution)) ? 
									(String)optionalValues.get(this.context.getString(R.string.kKFactorRevolution)) : "0.167";

							if (kFactor != null) 
							{
								configString += "&dig" + (i + 1) + "kfactor=" + kFactor;
							}
							if (kFactorRev != null) 
							{
								 configString += "&dig" + (i + 1) + "galperrev=" + Double.parseDouble(kFactorRev);
							}
						}//end of EA631
						else if(meter.flowType == RenraRenApplication.flowMeterType.FLOW_GENERIC)
						{
							
							// The generic type requires its k factor to be stored as a Double; it
							// defaults to 0.0 and is sent as "0.0". Options 2 to 4 must be
							// Integers and default to 0.
							Double kFactor = (Double)(optionalValues.containsKey(this.context.getString(R.string.kKFactor)) ? 
									optionalValues.get(this.context.getString(R.string.kKFactor)) : Double.valueOf(0.0));
							int k2 = optionalValues.containsKey(this.context.getString(R.string.kOpt2)) ? 
									(Integer)optionalValues.get(this.context.getString(R.string.kOpt2)) : 0;
							int k3 = optionalValues.containsKey(this.context.getString(R.string.kOpt3)) ? 
									(Integer)optionalValues.get(this.context.getString(R.string.kOpt3)) : 0;
							int k4 = optionalValues.containsKey(this.context.getString(R.string.kOpt4)) ? 
									(Integer)optionalValues.get(this.context.getString(R.string.kOpt4)) : 0;
							configString += "&dig" + (i + 1) + "kfactor=" + kFactor;
							configString += "&dig" + (i + 1) + "opt2=" + k2;
							configString += "&dig" + (i + 1) + "opt3=" + k3;
							configString += "&dig" + (i + 1) + "opt4=" + k4;	
							
						}//end of Generic
						else if(meter.flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS_AG2000HF)
						{
							//Seametrics AG2000HF k factor
							Double kFactor = (Double)(optionalValues.containsKey(this.context.getString(R.string.kKFactor)) ? 
									optionalValues.get(this.context.getString(R.string.kKFactor)) : Double.valueOf(0.061117));
							configString += "&dig" + (i+1) + "kfactor=" + kFactor;										
						}//end of Seametrics AG2000HF
						else
						{
							//Default k factor
							Double kFactor = (Double)(optionalValues.containsKey(this.context.getString(R.string.kKFactor)) ? 
									optionalValues.get(this.context.getString(R.string.kKFactor)) : Double.valueOf(0.0));
							configString += "&dig" + (i+1) + "kfactor=" + kFactor;								
						}//end of all other types
			        }//end of flow meter
				}//end of not a none sensor
				else
				{
					// A digital input set to none sends only sel=0, with no alias.
					configString += "&dig" + (i + 1) + "sel=0";
				}//end of create a none sensor
			}//end of cycle through all possible digitals and create a build data string for every digital input on the server
		}//end of some digs

		//Soil probes 
		if(this.soilProbe != null)
		{
			// The probe type is always sent when a soil probe exists. The remaining probe fields
			// go out only when the type is not none.
			configString += "&" + this.context.getResources().getString(R.string.kATSmType) + "=" + RenraRenApplication.soilProbeType.toInt(this.soilProbe.smType);
					
			if(this.soilProbe.smType != RenraRenApplication.soilProbeType.SOIL_PROBE_NONE)
			{
		
				configString += "&" + this.context.getString(R.string.kProbeId) + "=" + this.soilProbe.probeID;	
				// The soil type is sent by turning the probe's localized display string back into
				// a soil type through getSoilType.
				configString += "&" + this.context.getString(R.string.kSmSoilType) + "=" + RenraRenApplication.soilType.getSoilType(context,this.soilProbe.getDisplaySoilTypeString(this.context));
				configString += "&" + this.context.getString(R.string.kSmCalibration) + "=" + this.soilProbe.smCalibration;
				
				//Depth array values, numbered from 1
				for(int i =0; i < this.soilProbe.smDepths.length; i++)
					configString += "&" + this.context.getString(R.string.kPsd) + (i+1) + "=" + this.soilProbe.smDepths[i];
				
				configString += "&" + this.context.getString(R.string.kSmFullLine) + "=" + this.soilProbe.full;
			    configString += "&" + this.context.getString(R.string.kSmRefillLine) + "=" + this.soilProbe.refill;			
			    configString += "&" + this.context.getString(R.string.kSmStressLine) + "=" + this.soilProbe.stress;
			    
			    //Fuel gauge flag is 0 when display type is 1, otherwise 1
			    int fuelGuage = this.soilProbe.displayType == 1 ? 0:1;
			    configString += "&" + this.context.getString(R.string.kSmFuelGauge) + "=" +fuelGuage;

			}//end of smtype exists
			    
		}//end of soil probe exists
		
		//Log on params
		configString += "&os=droid&v=";
		configString += "&token=" + currApp.token();
		configString += "&callback=";
		
		//Send the request
		this.assignJSONParametersFromRequest(configString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);		
	}


	/**
	 * Returns a copy of this unit
	 */
	public AquaTrac copy() 
	{
		// Copies this unit's properties onto a fresh AquaTrac, which satisfies the cast in
		// copyPropertiesToUnit.
		return this.copyPropertiesToUnit(new AquaTrac());
	}

	/**
	 * Returns array of soil type sub options
	 * @param context - used for localization
	 */
	public ArrayList<String> getSoilTypeSubOptions(Context context)
	{
		// soilProbe must be non-null. The list always has ten entries. An AQUACHECK probe gets the
		// second generic option at index 1 and no clay entry. Every other probe type gets clay as
		// the last entry instead.
		ArrayList<String> soilTypes = new ArrayList<String>();
		soilTypes.add(context.getResources().getString(R.string.generic_title));
		if(soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_AQUACHECK)
			soilTypes.add(context.getResources().getString(R.string.generic2_title));
		soilTypes.add(context.getResources().getString(R.string.fine_sand_title));
		soilTypes.add(context.getResources().getString(R.string.coarse_sand_title));
		soilTypes.add(context.getResources().getString(R.string.loamy_sand_title));
		soilTypes.add(context.getResources().getString(R.string.loam_title));
		soilTypes.add(context.getResources().getString(R.string.sandy_laom_coarse_land_title));
		soilTypes.add(context.getResources().getString(R.string.sandy_loam_fine_sand_title));
		soilTypes.add(context.getResources().getString(R.string.sandy_clay_loam_title));		
		soilTypes.add(context.getResources().getString(R.string.silty_clay_loam_title));
		if(soilProbe.smType != RenraRenApplication.soilProbeType.SOIL_PROBE_AQUACHECK)
			soilTypes.add(context.getResources().getString(R.string.clay_title));

		return soilTypes;
	}
	
	/**
	 * Create a list of probe fullRefillGaugeSubOptions 
	 * @param context
	 */
	public ArrayList<String> getFullRefillGaugeSubOptions(Context context)
	{
		// Returns the same two localized labels, in the same order, on every board.
		ArrayList<String> fillOps = new ArrayList<String>();
		fillOps.add(context.getResources().getString(R.string.avg_title));
		fillOps.add(context.getResources().getString(R.string.sm_title));
		
		return fillOps;
	}
	
	
	/**
	 * Create a list of possible refill options for AT
	 * @param context
	 */
	public ArrayList<String> getFullRefillGaugeAnalogSubOptions(Context context)
	{
		ArrayList<String> fillOps = new ArrayList<String>();
		fillOps.add(context.getResources().getString(R.string.avg_title));
		fillOps.add(context.getResources().getString(R.string.sm_title));
		
		// Only pro boards get the weighted-average option, as the third entry after the two shared
		// ones.
		if(this.isPro())
			fillOps.add(context.getResources().getString(R.string.wa_title));
		
		return fillOps;
	}

	
	public ArrayList<String> getProbeCalibrationSubOptions(Context context)
	{
		ArrayList<String> calibOps = new ArrayList<String>();
		
		//Determine normal or sentek
		if(this.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK || this.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_TRISCAN || this.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_7SENSOR || this.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_SENTEK_DD)
		{
			calibOps.add(context.getResources().getString(R.string.iaw_abbr_title));
			calibOps.add(context.getResources().getString(R.string.vwc_abbr_title));

		}//end of sentek
		else if(this.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_AQUACHECK)
		{
			calibOps.add(context.getResources().getString(R.string.generic_title));
			calibOps.add(context.getResources().getString(R.string.generic2_title));
			calibOps.add(context.getResources().getString(R.string.none_raw_values_title));
			
		}
		else if(this.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_HYDRASCOUT)
		{
			calibOps.add(context.getResources().getString(R.string.none_title));
			calibOps.add(context.getResources().getString(R.string.generic_vwc_title));
		}//end of Hydrascout
		else
		{
			//Doesn't have second Aqua check option
			calibOps.add(context.getResources().getString(R.string.generic_title));
		}//end of no second Aquacheck
			
		
		return calibOps;
	}//end of getProbeCalibrationSubOptions
	
	
	/**
	 * Analog soil type input particular to aqua trac
	 * @param context
	 * @return An array of the input options
	 */
	public ArrayList<String> getAnalogSoilTypeInputOptions(Context context)
	{
		// Nine localized labels, with none first. The order is fixed by the add calls.
		ArrayList<String> inputs = new ArrayList<String>();
		inputs.add(context.getResources().getString(R.string.none_title));
		inputs.add(context.getResources().getString(R.string.silty_clay_loam_top_soil_title));
		inputs.add(context.getResources().getString(R.string.silt_loam_topsoil_title));
		inputs.add(context.getResources().getString(R.string.upland_silt_loam_topsoil_title));
		inputs.add(context.getResources().getString(R.string.bottomlnd_silt_loam_title));
		inputs.add(context.getResources().getString(R.string.fine_sandy_loam_title));
		inputs.add(context.getResources().getString(R.string.sandy_loam_title));
		inputs.add(context.getResources().getString(R.string.loamy_sand_o_neill_title));
		inputs.add(context.getResources().getString(R.string.fine_sand_valentine_title));
	
		return inputs;
	}
	
	/**
	 * Runs only in weighted-average mode. It sums the weights of the watermark wire sensors on
	 * this board's inputs. weightIndex becomes the position in the input list of the last such
	 * sensor, or -1 when the weights total exactly 100.
	 */
	public void updateWaterMarkWeightIndex()
	{		
		//Only need to handle this if weighted average
		if(this.isWeightedAverage())
		{
			
			//Get current active numb
			List<Integer> positions = this.getAnalogSensorInputNumbersByDeviceType();
			int totalWeight = 0;
			
			//Cycle through and sum up weight, also grab last position
			for (int i=0; i< positions.size(); i++)
			{
				// Positions map to array slots as input number minus one. On a pro board, position
				// i = 3 is input 4 and slot 3.
				AnalogSensor sensor = analogSensors[positions.get(i) - 1];
				
				//Only do if water
				if(sensor.isWaterMarkWireSensor())
				{
					totalWeight += sensor.weight;

					//This will take the last one as last entered
					this.weightIndex = i;
				}//end of is water mark
				
			}//end of cycle through positions	
			
			
			//If total weight is 100 do not show editable weight input
			if(this.hasTotalWeight(totalWeight))
			{
				// Weights of 40 and 60 give 100, so weightIndex becomes -1 and weightedAverageEdit
				// then reports false.
				this.weightIndex = -1;
			}//end of has total weight
		}//end of only do this if weighted average
	}//end of updateWaterMarkWeightIndex
	
	
	public boolean isWeightedAverage()
	{
		// Weighted-average mode is decided only by the analog fuel gauge setting, not by WAFlag.
		return (this.analogFuelGuage == RenraRenApplication.analogFillRefillGuage.WEIGHTED_AVERAGE);
	}
	
	/**
	 * Whether weighted average is active and a weight is still editable
	 */
	public boolean weightedAverageEdit()
	{
		// Returns true only when weighted average is active and updateWaterMarkWeightIndex (or a
		// copy) left a weightIndex other than -1.
		if(this.isWeightedAverage() && this.weightIndex != -1)
			return true;
		else 
			return false;
	}
	
	/**
	 * Aqua trac's not controllable
	 */
	public boolean allowsControl()
	{
		// Always reports that this unit cannot be controlled, whatever its state.
		return false;
	}
	
	
	public boolean hasTotalWeight(int totalWeight)
	{
		// Requires an exact total, so 99 and 101 both count as incomplete and leave a weight
		// editable.
		return (totalWeight == 100);
	}
}//end of AquaTrac
