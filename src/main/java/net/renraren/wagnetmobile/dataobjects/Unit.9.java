package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.util.TypedValue;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.clustering.ClusterItem;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataLineType;

/**
 * Abstract base for a map unit; as a ClusterItem it can be grouped by the maps clustering library.
 * Every drawing and formatting method reads resources through context, so context must be set
 * first.
 */
public abstract class Unit implements ClusterItem{

	public Context context;

	public String alias;


	public double latitude, longitude;

	public boolean underLoadControl, underOverride,pendingOverride;

	/**
	 * Indexed by input number minus one, so input 1 is element 0. It starts empty, so any lookup
	 * fails until it is filled.
	 */
	public AnalogSensor[] analogSensors = {};

	public double getMinLatitude(){
		return this.latitude;
	}

	public double getMinLongitude(){
		return this.longitude;
	}

	public Location getPinLocation(){
		Location currentLocation = new Location(this.alias);

		currentLocation.setLatitude(this.latitude);
		currentLocation.setLongitude(this.longitude);

		return currentLocation;
	}

	public Location getOverlayLocation(){
		return getPinLocation();
	}

	public Location getAccessoryLocation(RenraRenApplication.cardinalDirection direction){
		return getOverlayLocation();
	}

	/**
	 * Distances are in meters, in the same order as unitGroup.units. A group containing this unit
	 * gets 0 at its position, and an empty group gives an empty list.
	 */
	public ArrayList<Double> distanceToGroupMembers(UnitGroup unitGroup){

		ArrayList<Unit> arrayList = unitGroup.units;
		ArrayList<Double> groupDistances = new ArrayList<Double>();
		Location unitLocation;
		Double distanceBetween;
		Unit groupMember;

		Location currentLocation = new Location("");
		currentLocation.setLatitude(this.latitude);
		currentLocation.setLongitude(this.longitude);

		for (int i = 0; i < arrayList.size(); i++){
			groupMember = arrayList.get(i);
			unitLocation = new Location("");
			unitLocation.setLatitude(groupMember.latitude);
			unitLocation.setLongitude(groupMember.longitude);
			distanceBetween = new Double(currentLocation.distanceTo(unitLocation));
			groupDistances.add(distanceBetween);
		}

		return groupDistances;

	}

	/**
	 * Override or pending override wins over load control. The icon is 60% of the marker height
	 * and is centered on the given point.
	 */
	public void drawLoadControlImage(Canvas canvas, float leftPosition, float topPosition, float markerHeight){

		float multiplier = .6f;
		int drawable = 0;

		if (underOverride || pendingOverride){
			drawable = R.drawable.lc_override;
		}
		else if (underLoadControl){
			drawable = R.drawable.lc_under;
		}
		else{
			drawable = R.drawable.lc_approaching;
		}
		Bitmap bitmap = getScaledBitmap(drawable, markerHeight * multiplier);
		float yPos = bitmap.getHeight();
		float xPos = bitmap.getWidth();

		canvas.drawBitmap(bitmap, leftPosition - (xPos / 2), topPosition - (yPos / 2), null);

	}

	public void drawFaultImage(Canvas canvas, float leftPosition, float topPosition, float markerHeight){
		float multiplier = .6f;
		int drawable = R.drawable.status_fault;
		Bitmap bitmap = getScaledBitmap(drawable, markerHeight * multiplier);
		float yPos = bitmap.getHeight();
		float xPos = bitmap.getWidth();

		canvas.drawBitmap(bitmap, leftPosition - (xPos / 2), topPosition - (yPos / 2), null);

	}

	public BitmapDescriptor getMarkerIcon(double zoomLevel, String levelDescription) {
		return this.getMarkerIcon(levelDescription);
	}

	/**
	 * Maps must be initialized before BitmapDescriptorFactory is used, so that call comes first.
	 * levelDescription does not affect the pin drawn here.
	 */
	public BitmapDescriptor getMarkerIcon(String levelDescription) {

		MapsInitializer.initialize(context);
		int drawable = R.drawable.custom_pin;
		double markerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.getResources().getDisplayMetrics());
		Bitmap bitmap = getScaledBitmap(drawable, markerHeight);
		return BitmapDescriptorFactory.fromBitmap(bitmap);

	}

	public BitmapDescriptor getMarkerIcon() {
		return this.getMarkerIcon(null);
	}

	/**
	 * The bitmap is the scaled image width, plus three margins, plus the text width and 10 px of
	 * padding. Its height is the accessory marker height.
	 */
	public BitmapDescriptor getAliasMarkerBitmap(double zoom, String label){

		double markerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_ACCESSORY, context.getResources().getDisplayMetrics());
		double leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		int drawable = R.drawable.map_battery_black;
		double bitmapMargin = leftMargin * 3;


		Bitmap bitmap = getScaledBitmap(drawable, markerHeight);

		int yPos = bitmap.getHeight();
		double xPos = bitmap.getWidth();

		Paint textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);




		// text shrinks as the zoom level grows
		float textSize = (float) (28 - zoom * 1.2);


		// For example, zoom 15 gives 28 - 18 = 10 dp and zoom 20 gives 4 dp, so the size keeps
		// falling as zoom rises.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics()));

		Rect textBounds = new Rect();
		textPaint.getTextBounds(label, 0, label.length(), textBounds);

		int textWidth = textBounds.width() + 10;
		int textHeight = textBounds.height();
		
		Bitmap overlayBitmap = Bitmap.createBitmap(((int) (xPos + bitmapMargin + textWidth )), ((int) markerHeight), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlayBitmap);


		// A baseline at half the marker height plus half the text height centers the text
		// vertically.
		double areaHeightCenter = (textHeight + markerHeight)/2;
		double areaWidthCenter = (xPos + bitmapMargin)/2;

		canvas.drawText(label, (float) (areaWidthCenter), (float) areaHeightCenter, textPaint);

		return BitmapDescriptorFactory.fromBitmap(overlayBitmap);

	}

	/**
	 * Lays out a margin, then the image at two margins in, then a one-margin gap, then the text.
	 * With 8 px margins and a 40 px image, the image spans 16 to 56 and the text starts at 64.
	 */
	public BitmapDescriptor getMarkerAccessory(String level, RenraRenApplication.overlayType whichType, boolean isPressureAdapter) {

		double markerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_ACCESSORY, context.getResources().getDisplayMetrics());
		double leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		int drawable = whichType.getImageResource(isPressureAdapter);


		Bitmap bitmap = getScaledBitmap(drawable, markerHeight);

		double yPos = bitmap.getHeight();
		double xPos = bitmap.getWidth();

		int textWidth;
		int textHeight;

		Paint textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		if (isPressureAdapter){
			textPaint.setColor(Color.BLACK);
		}
		else{
			textPaint.setColor(Color.WHITE);
		}
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The text size is in pixels, 4 px below the marker height.
		textPaint.setTextSize((float) markerHeight - 4);

		Rect textBounds = new Rect();
		textPaint.getTextBounds(level, 0, level.length(), textBounds);
		textWidth = textBounds.width();
		textHeight = textBounds.height();

		// the text starts after the image and three margins
		double imageWidth = xPos + 3 * leftMargin;

		Bitmap overlayBitmap = Bitmap.createBitmap((int) (textWidth + imageWidth), ((int) markerHeight), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlayBitmap);

		// Centers the image vertically within the marker height.
		canvas.drawBitmap(bitmap, (float) (leftMargin * 2), (float) ((markerHeight - yPos) / 2), null);

		double textHeightCenter = (textHeight + markerHeight)/2;


		canvas.drawText(level, (float) imageWidth, (float) textHeightCenter, textPaint);

		return BitmapDescriptorFactory.fromBitmap(overlayBitmap);
	}

	/**
	 * Scales so the longer side equals targetHeight and keeps the aspect ratio. A 200x100 image
	 * with target 50 becomes 50x25, and a square image takes the else branch. Returns null if the
	 * resource cannot be decoded.
	 */
	public Bitmap getScaledBitmap(int drawable, double targetHeight){
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		double height = 0;
		double width = 0;
		double newHeight = 0;
		double newWidth = 0;

		Bitmap originalBitmap = null;
		Bitmap scaledBitmap = null;

		try{
			originalBitmap = BitmapFactory.decodeResource(context.getResources(), drawable, bitmapOptions);
		}
		catch(Exception e){
			return null;
		}

		// handle the possibility that the resource can't be decoded
		if (originalBitmap == null){
			return null;
		}

		height = originalBitmap.getHeight();
		width = originalBitmap.getWidth();

		if (height > width){
			newHeight = targetHeight;
			newWidth = (width/height) * targetHeight;

		}
		else{
			newHeight = (height/width) * targetHeight;
			newWidth = targetHeight;
		}	

		// Each side is kept at least 1 px, because createScaledBitmap rejects a zero width or
		// height.
		newHeight = Math.max(newHeight, 1);
		newWidth = Math.max(newWidth, 1);

		scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) newWidth, (int) newHeight, true);

		// createScaledBitmap may return the same instance when the size is unchanged, and
		// recycling it then would invalidate the result.
		if (originalBitmap != scaledBitmap) {
			if (!originalBitmap.isRecycled()){
				originalBitmap.recycle();
			}       
		}	

		return scaledBitmap; 
	}

	/**
	 * Negative zoom always hides the marker. Otherwise the marker shows only while 1300 ft spans
	 * at most 15 pixels. For example, at 20 m per pixel, a limit of 450 m spans 22.5 pixels and
	 * the marker is hidden.
	 */
	public boolean shouldShowMarkerForZoomLevel(double zoomLevel) {
		if (zoomLevel < 0){
			return false;
		}
		double meterPerPixel = RenraRenApplication.getMetersPerPixelAtLatitude(this.latitude, zoomLevel);

		double limit = 1300.0 * RenraRenApplication.FEET2METERS;

		double pixelWidth = limit / meterPerPixel;

		if (pixelWidth > 15.0){
			return (false);
		}

		return (true);

	}

	public ArrayList<Integer> getNavigationItems(boolean addHyperlink){
		ArrayList<Integer> navigationItems = new ArrayList<Integer>();

		return navigationItems;
	}

	/**
	 * The offset is shifted by four hours in milliseconds, so 0 becomes -14,400,000. Without DST a
	 * fixed-offset zone is returned. With DST the named US zones are tried in this order, then the
	 * first DST-using zone with that offset, then a fixed zone.
	 */
	public TimeZone getTimeZoneFromOffset(int offset){
		long unixTimeNow = System.currentTimeMillis() / 1000L;

		int adjustedOffset = offset - (4 * 3600 * 1000);

		System.err.println("The offset for " + this.alias + " is " + offset);

		if (!((RenraRenApplication) (this.context.getApplicationContext())).observeDST){
			System.err.println("The account doesn't observe DST");
			return new SimpleTimeZone(adjustedOffset, "offset timezone");
		}

		TimeZone timeZone = TimeZone.getTimeZone("America/New_York");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/New_York");
		}

		timeZone  = TimeZone.getTimeZone("America/Chicago");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/Chicago");
		}

		timeZone = TimeZone.getTimeZone("America/Denver");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/Denver");
		}

		timeZone  = TimeZone.getTimeZone("America/Los_Angeles");

		if (adjustedOffset == timeZone.getOffset(unixTimeNow)){
			return TimeZone.getTimeZone("America/Los_Angeles");
		}

		String[] availableIds = TimeZone.getAvailableIDs(adjustedOffset);

		for (String id : availableIds){
			timeZone = TimeZone.getTimeZone(id);
			if (timeZone.useDaylightTime()){
				return timeZone;
			}
		}

		return new SimpleTimeZone(adjustedOffset, "");
	}

	/**
	 * Only the exact spellings YES/Yes and NO/No count. Anything else, including lowercase, stays
	 * pending. A null string throws.
	 */
	public RenraRenApplication.commandStatus getCommandStatus(String responseString){
		if (responseString.equals("YES") || responseString.equals("Yes")){
			return RenraRenApplication.commandStatus.COMMAND_ACKNOWLEDGED;
		}
		else if (responseString.equals("NO") || responseString.equals("No")){
			return RenraRenApplication.commandStatus.COMMAND_NOT_ACKNOWLEDGED;
		}
		return RenraRenApplication.commandStatus.COMMAND_PENDING;
	}

	/**
	 * Whole values print without decimals, so 1234 becomes "1,234"; others get one decimal, so
	 * 1234.5 stays "1,234.5". Metric display always uses one decimal and the bar label. The unit
	 * is appended with no space.
	 */
	public String getPressureString(double pressureValue){

		DecimalFormat oneDigitFormat = new DecimalFormat("#,##0");
		DecimalFormat twoDigitFormat = new DecimalFormat("#,##0.0");
					String pressureString = oneDigitFormat.format(pressureValue);

			if (Math.round(pressureValue) != pressureValue){
				pressureString = twoDigitFormat.format(pressureValue);
			}
			String units =  RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(context);
			
			if (shouldDisplayMetricUnits()){
				pressureString = twoDigitFormat.format(pressureValue);
				units = RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(context);
			}
			
			pressureString = pressureString + units;
			
			return pressureString;
	}

	/**
	 * The argument must be an Integer or the cast throws. Codes outside 0 to 30 give ANALOG_NONE.
	 */
	public RenraRenApplication.analogSensorType assignAnalogSensorType(Object analogSensorString){
		RenraRenApplication.analogSensorType returnedType = RenraRenApplication.analogSensorType.ANALOG_NONE;
		int integerType = ((Integer) analogSensorString).intValue();

		switch(integerType){
		case 0:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_NONE;
			break;
		case 1:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_100;
			break;
		case 2:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_GEMS_TEMP;
			break;
		case 3:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_RHT_HUMIDITY;
			break;
		case 4:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_200;
			break;
		case 5:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_250;
			break;
		case 6:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION;
			break;
		case 7:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_THERMISTOR;
			break;			
		case 8:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SSVA;
			break;	
		case 9:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH;
			break;
		case 10:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_IRROMETER_200;
			break;
		case 11:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR;
			break;	
		case 12:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DECAGON_10HS;
			break;
		case 13:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_WATERMARK_200SS;
			break;
		case 14:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_A2X200;
			break;
		case 15:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D;
			break;
		case 16:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DECAGON_LEAF_WETNESS;
			break;
		case 17:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SOLAR_RADIATION;
			break;
		case 18:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SPECTRUM_SM100;
			break;
		case 19:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_TRANSDUCER_30;
			break;			
		case 20:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_VOLTAGE_INPUT;
			break;	
		case 21:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_DECAGON_GS1;
			break;
		case 22:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_CT_AMPS;
			break;
		case 23:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS;
			break;
		case 24:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SURE_FIRE_400_PSI;
			break;
		case 25:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_SCALED_INPUT;
			break;
		case 26:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_420_MA;
			break;
		case 27:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_BAROMETRIC_PRESSURE;
			break;
		case 28:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK;
			break;
		case 29:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_UV_SENSOR;
			break;
		case 30:
			returnedType = RenraRenApplication.analogSensorType.ANALOG_PK_ULTRASONIC;
			break;					
		}

		return returnedType;
	}

	/**
	 * Codes outside 0 to 7 give DIGITAL_NONE.
	 */
	public RenraRenApplication.digitalSensorType assignDigitalSensorType(int digitalSensorInt){

		RenraRenApplication.digitalSensorType returnedType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;

		switch(digitalSensorInt){
		case 0:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_NONE;
			break;
		case 1:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER;
			break;
		case 2:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_DAVIS_WIND_SPEED;
			break;
		case 3:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET;
			break;
		case 4:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_ET_GAGE;
			break;
		case 5:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_PPC_MONITOR;
			break;			
		case 6:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR;
			break;	
		case 7:
			returnedType = RenraRenApplication.digitalSensorType.DIGITAL_SWITCH_CLOSURE;
			break;
		}
		return returnedType;
	}

	/**
	 * The first matching test wins, so order matters. "wavg" is checked before "avg" so a weighted
	 * average is not classed as a plain average, and "smtemp" before "sm" so soil temperature is
	 * not classed as a soil sensor. Substring tests ignore case, but the prefix tests for smtemp,
	 * SS, sm and an are case-sensitive. A null sen gives DATALINE_OTHER.
	 */
	public dataLineType assignDataLineType(DataLine dataLine){
		dataLineType returnedLineType = dataLineType.DATALINE_OTHER;
		if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("batt")){
			returnedLineType=  dataLineType.DATALINE_BATTERY;
		}	
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("sig")){
			returnedLineType= dataLineType.DATALINE_SIGNAL;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("wavg")){
			returnedLineType= dataLineType.DATALINE_WEIGHTED_AVERAGE;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("threshold")){
			returnedLineType= dataLineType.DATALINE_THRESHOLD;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("avg") || (dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("average")){
			returnedLineType= dataLineType.DATALINE_AVERAGE;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("full")){
			returnedLineType= dataLineType.DATALINE_FULL;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("refill")){
			returnedLineType= dataLineType.DATALINE_REFILL;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("sum")){
			returnedLineType= dataLineType.DATALINE_SUM;
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("stress")){
			returnedLineType= dataLineType.DATALINE_STRESS;
		}
		else if ((dataLine.sen != null) && (dataLine.sen.startsWith("smtemp"))){
			returnedLineType= dataLineType.DATALINE_SOIL_SENSOR_TEMP;
		}
		else if ((dataLine.sen != null) && ((dataLine.sen.startsWith("SS")) || (dataLine.sen.startsWith("sm")))){
			returnedLineType= dataLineType.DATALINE_SOIL_SENSOR;
		}
		else if ((dataLine.sen != null) && (dataLine.sen.startsWith("an")) && !((dataLine.sen.equals("angle")))){
			// "an<N>" refers to the analog sensor on input N
			try{
				// "an3" splits into "" and "3", which selects analogSensors[2]. "an0" gives index
				// -1 and falls into the catch.
				String sensorInputString = dataLine.sen.split("an")[1];
				int sensorInputNumber = Integer.parseInt(sensorInputString);
				AnalogSensor dLineAnalogSensor = analogSensors[sensorInputNumber - 1];

				// A sensor that is not a soil moisture type leaves DATALINE_OTHER.
				if (dLineAnalogSensor.type.isSoilMoistureSensor()){
					returnedLineType= dataLineType.DATALINE_SOIL_SENSOR;	
				}
			}
			catch(Exception e){
				// a malformed or unknown input leaves the line type unchanged
			}
		}
		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("etb")){
			returnedLineType= dataLineType.DATALINE_PREV_DAY_ET;
		}

		else if ((dataLine.sen != null) && (dataLine.sen.toLowerCase(Locale.US).contains("pktrlo1") || dataLine.sen.toLowerCase(Locale.US).contains("pktrhi1"))){
			returnedLineType= dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_1;
		}
		else if ((dataLine.sen != null) && (dataLine.sen.toLowerCase(Locale.US).contains("pktrlo2") || dataLine.sen.toLowerCase(Locale.US).contains("pktrhi2"))){
			returnedLineType= dataLineType.DATA_LINE_PK_TRIGGER_SENSOR_2;
		}

		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("rk1")){
			returnedLineType= dataLineType.DATA_LINE_ANALOG_SENSOR1;
		}

		else if ((dataLine.sen != null) && dataLine.sen.toLowerCase(Locale.US).contains("rk2")){
			returnedLineType= dataLineType.DATA_LINE_ANALOG_SENSOR2;
		}
		return returnedLineType;
	}

}
