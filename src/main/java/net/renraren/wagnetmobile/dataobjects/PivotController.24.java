package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import com.torvotor.valley365.utilities.ColorManager;
import com.torvotor.valley365.utilities.Utils;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ImageManager;

public abstract class PivotController extends Unit {
    public String[] resolvedPanelSyncItems;
    public double panelFlowRate;
    public double flowRate;
    public double pivotLength;
    public double endgunLength;
    public double endgunFlowRate;
    public double currDistance;
    public double minAppDepth;
    public double travelDistance;
    public int fullHr;
    public int fullMin;
    public int linearFullHr;
    public int linearFullMin;
    public int towerNum;
    public int yearlyAllotment;
    public boolean pumpState;
    public boolean hasVRIis;
    public boolean hasVRIisGrid;
    public RenraRenApplication.FaultCategoryType faultCategory;
    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;

    /**
     * Returns a drawable resource ID as a string: okay, detailed fault or detailed warning.
     */
    private String getStatusImage(ArrayList<String> faultRows, RenraRenApplication.FaultCategoryType faultCategoryType) {
        // Manage the fault and warning status images here.
        String image = String.valueOf(R.drawable.status_okay);
        // A fault of the requested category takes precedence over any warning rows. For
        // WATER_APPLICATION, low and high pressure faults also count as a match.
        if (isMDFault(faultCategoryType)) {
            image = String.valueOf(R.drawable.status_fault_detailed);
        } else if ((faultRows != null) && (!faultRows.isEmpty()) && (faultRows.size() > 0)) {
            image = String.valueOf(R.drawable.status_warning_detailed);
        }

        return image;
    }

    /**
     * Tower numbers 31, 32 and 33 map to the corner, endgun and panel labels. Any other positive
     * number is shown as a numbered tower, and zero or negative numbers give an empty string.
     */
    public String getFaultLocation() {
        if (towerNum == 31) {
            return context.getResources().getString(R.string.corner_title);
        } else if (towerNum == 32) {
            return context.getResources().getString(R.string.endgun_title);
        } else if (towerNum == 33) {
            return context.getResources().getString(R.string.panel_title);
        } else if (towerNum > 0) {
            return (context.getResources().getString(R.string.tower_title) + " " + towerNum);
        }
        else {
            return "";
        }
    }

    private boolean isMDFault(RenraRenApplication.FaultCategoryType type) {
        if ((faultCategory == type) || ((type == RenraRenApplication.FaultCategoryType.WATER_APPLICATION) && ((faultCategory == RenraRenApplication.FaultCategoryType.LOW_PRESSURE) || (faultCategory == RenraRenApplication.FaultCategoryType.HIGH_PRESSURE)))) {
            return true;
        }

        return false;
    }

    public Bitmap getMapColorPin() {

        // Status is refreshed first so that the pin matches the latest data.
        assignStatus();

        int imageResourceID;
        boolean pressure;

        ImageManager im = new ImageManager(context);
        // When data is missing or behind, the communication pin is shown whatever the pivot status
        // is.
        if (dataIsAvailable && !behind) {
            switch (status) {
                case FWD:
                case REV:
                case ON:
                    // These unit types report water through the pump state, while the others use a
                    // positive pressure reading. Only these unit types can show the aux variant,
                    // when relay 1 is on.
                    boolean hasRelayAux = (((unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE) || (unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) || (unitType == RenraRenApplication.unitTypeNumber.PIVO_TRAC_UNIT_TYPE)));
                    if (hasRelayAux) {
                        pressure = this.pumpState && !behind;
                    } else {
                        pressure = getPressure() > 0.0 && !behind;
                    }
                    boolean isAux = (hasRelayAux && relay1.state);

                    if (pressure) {
                        if (isAux) {
                            imageResourceID = im.getRunWetAuxPinIcon();

                        } else {
                            imageResourceID = im.getRunWetPinIcon();
                        }
                    } else {
                        if (isAux) {
                            imageResourceID = im.getRunDryAuxPinIcon();
                        } else {
                            imageResourceID = im.getRunDryPinIcon();
                        }
                    }

                    break;

                case IDLE:
                    imageResourceID = im.getIdlePinIcon();
                    break;

                default:
                    imageResourceID = im.getOffPinIcon();
            }
        } else {
            imageResourceID = im.getCommPinIcon();
        }

        // Compute height in pixels for requested dp.
        final float heightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_COLOR_PIN_DEFAULT_HEIGHT, context.getResources().getDisplayMetrics());

        return getScaledBitmap(imageResourceID, heightInPixels);
    }

    public String getLinearTimeToSISStringFormat(RenraRenApplication.directionStatus direction) {
        double hours = getLinearRuntimes(direction);
        return getTimeToSISString(hours);
    }

    public double getLinearRuntimes(RenraRenApplication.directionStatus direction) {
        double minutes = (fullHr * 60) + fullMin;
        // Distance covered per minute at the current speed percentage. At 50% speed the full run
        // takes twice the full run time. For example, 1,000 over 600 minutes at 50 gives about
        // 0.833 per minute. A zero speed or a zero full run time gives a non-finite rate.
        double minuteRate = travelDistance / (minutes * (100.0 / pivotSpeed));
        double otherStopAtAngle;
        double otherCurrAngle;

        // In reverse the two endpoints swap, so the difference measures travel from the current
        // position toward the stop in the direction of motion.
        if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            otherStopAtAngle = currDistance;
            otherCurrAngle = stopAtAngle;
        } else {
            otherStopAtAngle = stopAtAngle;
            otherCurrAngle = currDistance;
        }

        double degreeMoveToEndOfTrack = otherStopAtAngle - otherCurrAngle;
        double timeForCalc = degreeMoveToEndOfTrack / minuteRate;
        double runTimeMin = timeForCalc * 60.0;

        return runTimeMin;
    }

    /**
     * Nothing is drawn when direction angles are disabled. A negative position skips only that
     * line.
     */
    private void drawLateralLineAtDistanceForAutoReverse(RenraRenApplication.directionAngleFrequency directionAngleFrequency, double arStopAtAngle, double arStart, Canvas canvas, ColorManager colorManager, RenraRenApplication.lateralType lateralType) {
        if (directionAngleFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
            if (arStopAtAngle >= 0) {
                drawLateralLineAtDistance(canvas, arStopAtAngle, colorManager.getArPivotColor(), lateralType);
            }
            if (arStart >= 0) {
                drawLateralLineAtDistance(canvas, arStart, colorManager.getArPivotColor(), lateralType);
            }
        }
    }

    /**
     * The lines are drawn vertically, with the percentage position along x. A 0 to 100 value spans
     * 1.9 * rectSize, which is the full 2 * mRadius. For example, with rectSize 100 and cX 200, a
     * value of 50% lands at x = 200.
     */
    private void drawEWLateralLineAtDistanceForAutoReverse(RenraRenApplication.directionAngleFrequency directionAngleFrequency, double arStopAtAngle, double arStart, Paint paint,
                                                           float rectSize, float cX, float cY, RenraRenApplication.DeviceStatusTheme theme, Canvas canvas, ColorManager colorManager,
                                                           Paint.Cap cap, float bodyStrokeWidth, float outlineStrokeWidth) {
        if (directionAngleFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
            float mRadius = 0.95f * rectSize;

            // StopAtAngle indicator
            int arStopAtAnglePosition = (int) (cX - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStopAtAngle) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(arStopAtAnglePosition, cY - mRadius, arStopAtAnglePosition, cY + mRadius, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(arStopAtAnglePosition, cY - mRadius, arStopAtAnglePosition, cY + mRadius, paint);


            // Start indicator
            int arStartPosition = (int) (cX - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStart) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(arStartPosition, cY - mRadius, arStartPosition, cY + mRadius, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(arStartPosition, cY - mRadius, arStartPosition, cY + mRadius, paint);
        }
    }

    /**
     * This is the horizontal counterpart: the lines run across x and the position is placed along
     * y, from cY - mRadius to cY + mRadius.
     */
    private void drawLateralLineAtDistanceForAutoReverse(RenraRenApplication.directionAngleFrequency directionAngleFrequency, double arStopAtAngle, double arStart, Paint paint,
                                                         float rectSize, float cX, float cY, RenraRenApplication.DeviceStatusTheme theme, Canvas canvas, ColorManager colorManager,
                                                         Paint.Cap cap, float bodyStrokeWidth, float outlineStrokeWidth) {
        if (directionAngleFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
            float mRadius = 0.95f * rectSize;

            // StopAtAngle indicator
            int arStopAtAnglePosition = (int) (cY - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStopAtAngle) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(cX - mRadius, arStopAtAnglePosition, cX + mRadius, arStopAtAnglePosition, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(cX - mRadius, arStopAtAnglePosition, cX + mRadius, arStopAtAnglePosition, paint);


            // Start indicator
            int arStartPosition = (int) (cY - mRadius + ((1.9f * rectSize) * (getLateralPositionValue(arStart) / 100.0)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // Add outline if Status Theme
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(outlineStrokeWidth);
                paint.setStrokeCap(cap);
                canvas.drawLine(cX - mRadius, arStartPosition, cX + mRadius, arStartPosition, paint);
            }
            paint.setColor(colorManager.getArPivotColor());
            paint.setStrokeWidth(bodyStrokeWidth);
            paint.setStrokeCap(cap);
            canvas.drawLine(cX - mRadius, arStartPosition, cX + mRadius, arStartPosition, paint);
        }
    }

    @Override
    public String getSISUnitLabel() {
        // Non-circle pivots report distance in meters or feet. Circles report degrees.
        if (getPivotType() != RenraRenApplication.lateralType.CIRCLE) {
            if (shouldDisplayMetricUnits()) {
                return RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(context);
            } else {
                return RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(context);
            }
        }
        return "\u00b0";
    }

    public boolean isPanelMismatch() {

        if ((lateral == RenraRenApplication.lateralType.CIRCLE)
                && (isPanelMismatch == false)
                && (!unavailableFlag || !ownerLockedFlag)
                ) {
            return true;

        } else {
            return false;
        }

    }

    public boolean isFlowRateMismatch() {
        DecimalFormat df = new DecimalFormat("#,##0.0");
        String formattedNum = df.format(flowRate);
        Number num = null;
        try {
            // The value is rounded to one decimal before it is compared with the panel value. Both
            // formatting and parsing use the default locale, so the grouping and decimal
            // separators round-trip. A parse failure is reported as no mismatch.
            num = NumberFormat.getInstance().parse(formattedNum);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        boolean isFRDifferent = ((num != null) && (num.doubleValue() != panelFlowRate));
        // Resolve panel sync status MAD
        boolean isFRResolved = (resolvedPanelSyncItems != null && Arrays.asList(resolvedPanelSyncItems).contains("MAD"));
        return (isPanelMismatch() && isFRDifferent && !isFRResolved);
    }

    public boolean isFullRunTimeMismatch() {

        boolean isOutdated = false;

        int panelRuntimeMinutes = (this.fullHr * 60) + this.fullMin;

        if ((isPanelMismatch() == true)) {
            // Only CommanderVP and ICON Link units are compared. For every other unit type,
            // isOutdated stays false.
            if (this.isCommanderVP() || this.isIconLink()) {
                double currentRunTime = ((CommanderVP) this).getMinRevTimeInMinutes();

                // Runtimes that differ by less than 6 minutes count as matching, which absorbs
                // rounding between the panel and the computed runtime.
                if ((Math.abs(currentRunTime - (double) panelRuntimeMinutes) < 6)) {
                    isOutdated = false;
                } else {
                    isOutdated = ((double) panelRuntimeMinutes != currentRunTime);
                }
            }

        } else {
            isOutdated = false;
        }

        // Resolve panel sync status FRT
        boolean isFRTResolved = (resolvedPanelSyncItems != null && Arrays.asList(resolvedPanelSyncItems).contains("FRT"));
        return (isOutdated && !isFRTResolved);
    }

    public boolean isMinAppDepthMismatch() {
        boolean convertedTableDepthIsDifferent = false;

        DecimalFormat df = new DecimalFormat("#,##0.000");
        String formattedNum = df.format(minAppDepth);
        // Depth is rounded to three decimals before it is compared, so finer differences from unit
        // conversion are ignored.
        double num = Utils.toDouble(formattedNum);

        convertedTableDepthIsDifferent = num != minRate;
        // Resolve panel sync status MAD
        boolean isResolved = (resolvedPanelSyncItems != null && Arrays.asList(resolvedPanelSyncItems).contains("MAD"));
        return (isPanelMismatch() && convertedTableDepthIsDifferent && !isResolved);
    }

    public double panelPivotLength;

    /**
     * Get pivot panel's pivot length using SIS measurement settings.
     *
     * @return pivot panel's pivot length.
     */
    public double getPanelPivotLength() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(panelPivotLength,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } else {
            return panelPivotLength;
        }
    }

    /**
     * Set minimum application depth using SIS measurement settings.
     *
     * @param depth in selected distance unit.
     */
    public void setMinAppDepth(double depth) {
        if (shouldDisplayMetricUnits()) {
            this.minAppDepth = RenraRenApplication.convertValue(depth,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.minAppDepth = depth;
        }
    }

    /**
     * Gets minimum application depth using SIS measurement settings.
     *
     * @return minimum application depth.
     */
    public double getMinAppDepth() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(minAppDepth,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return minAppDepth;
        }
    }

    /**
     * Recalculates minimum application depth using current values of full pivot time, pivot length and endgun length.
     *
     * @return minimum application depth.
     */
    public double calculateMinAppDepth() {
        double length = pivotLength;
        double dl = endgunLength;
        double minutes = (fullHr * 60) + fullMin,
                gpm = (int) (flowRate + endgunFlowRate);
        // Area is that of a full circle whose radius is pivot plus endgun length, in square feet,
        // divided by 43,560 square feet per acre. The flow is cast to int, so any fractional
        // gallons per minute are dropped.
        double acres = ((length + dl) * Math.PI * (length + dl) / 43560.0);

        // Gallons applied (gpm times minutes), divided by 27,154 gallons per acre-inch, spread
        // over the acres, gives inches. For example, 1,000 ft with no endgun is about 72.12 acres,
        // and 800 gpm over 1,440 minutes gives about 0.588 in. A zero total length gives a zero
        // area and a non-finite result.
        return gpm * minutes / 27154.0 / acres;
    }

    /**
     * Recalculates flow rate using current values of full pivot time, pivot length and endgun length.
     *
     * @return flow rate.
     */
    public double calculateFlowRate() {
        double length = this.pivotLength;
        double dl = this.endgunLength;
        double minutes = (fullHr * 60.0) + fullMin,
                acres = ((length + dl) * Math.PI * (length + dl) / 43560.0),
                inchesAcre = minAppDepth * 27154.0 * acres;

        // This is the inverse of calculateMinAppDepth. For example, 0.588 in over 72.12 acres in
        // 1,440 minutes needs about 800 gpm in total, and the endgun share is taken off that. A
        // zero full run time gives a non-finite result.
        return (inchesAcre / minutes) - endgunFlowRate;
    }

    public void setFullRunTime(int hr, int mins) {
        this.fullHr = hr;
        this.fullMin = mins;
        setPivotRunTime();
    }


    public double getFullRunTime() {
        return (this.fullHr * 60) + this.fullMin;
    }

    /**
     * @param depth minimum application depth in SIS measurement unit.
     * @return depth in inches.
     */
    public double minApplicationDepth(double depth) {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(depth, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            return depth;
        }

    }

    public void setHours(int hours) {
        this.fullHr = hours;
        setPivotRunTime();
    }

    public void setMins(int mins) {
        this.fullMin = mins;
        setPivotRunTime();
    }

    public void setLinearHours(int hours) {
        this.linearFullHr = hours;
        setLinearRunTime();
    }

    public void setLinearMins(int mins) {
        this.linearFullMin = mins;
        setLinearRunTime();
    }

    public void setPivotRunTime() {
        int rt = (this.fullHr * 60) + this.fullMin;

        if (rt < 0) {
            rt = 0;
        }

        // The total is clamped to the range 0 to 14,400 minutes and then split again, so fullMin
        // always ends up between 0 and 59. For example, 2 h 75 min is stored as 3 h 15 min.
        if (rt > 14400) {
            rt = 14400;
        }

        this.fullHr = rt / 60;
        this.fullMin = rt - (this.fullHr * 60);
    }

    public void setLinearRunTime() {
        int rt = (this.linearFullHr * 60) + this.linearFullMin;

        if (rt < 0) {
            rt = 0;
        }

        // This uses the same 0 to 14,400 minute clamp and normalisation as setPivotRunTime,
        // applied to the linear run time.
        if (rt > 14400) {
            rt = 14400;
        }

        this.linearFullHr = rt / 60;
        this.linearFullMin = rt - (this.linearFullHr * 60);
    }

    @Override
    public boolean isSwingUniversal() {
        return ((isIconLink()) && isSwingAroundUniversalAuto());
    }

    @Override
    public boolean isSwingAroundUniversalAuto() {
        return (lateral == RenraRenApplication.lateralType.SWING_AROUND_LINEAR || lateral == RenraRenApplication.lateralType.UNIVERSAL_AUTO_LINEAR);
    }

    @Override
    public boolean hasVRI() {
        // An empty or null VRI field ID hides VRI, even when either VRI flag is set.
        return ((hasVRIis || hasVRIisGrid) && (vriFieldId != null) && (!vriFieldId.isEmpty()));
    }

    @Override
    public boolean isSwingUniversalLinear() {
        return (isIconLink() && isLinear() || isSwingUniversal());
    }

    public boolean hasPivotZ() {
        return false;
    }

    public void initSpeedTables() {
        // Do nothing
    }

    public double calculateYearAllotment() {
        // area = (pi * (length + dl)^2) / 43560

        int yearAllot = this.yearlyAllotment;

        // Both divisions are integer divisions, so remainders are dropped. For example, 10,000
        // gives 22 and then 0, so passTimes is 0.
        int recurTime = yearAllot / 453;
        int inches = recurTime / 60;
        double passTimes = inches / getAcres();
        return passTimes;
    }

    public double getAcres() {

        double length = this.pivotLength;
        double dl = this.endgunLength;

        double graphicalMin = getGraphicalMin();
        double graphicalMax = getGraphicalMax();

        // Rotation is in degrees. When min is below max the span counts both end degrees, so 10 to
        // 100 gives 91. Otherwise the span wraps past 360, so 300 to 60 gives 120, and equal min
        // and max count as a full 360.
        double rotation = graphicalMin < graphicalMax ? (graphicalMax - graphicalMin) + 1.0 : (360.0 - graphicalMin) + graphicalMax;

        // This is the full-circle area scaled by the fraction of the circle that the rotation
        // covers.
        return ((length + dl) * Math.PI * (length + dl) / 43560) * (rotation / 360.0);
    }

    public String appendOTPCommands(ArrayList<String> metaCommands, String command) {
        // Locale.US keeps the decimal separator as '.', whatever the device locale is.
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        // OTP parameters are appended only when the unit lists the OTP key among its meta
        // commands. When OTP is disabled, only the enabled=0 flag is sent.
        if (metaCommands.contains(context.getString(R.string.kOTPEnabled))) {
            if (OTEnabled == false) {
                command = command + "&" + context.getString(R.string.kOTPEnabled) + "=0";
            } else {
                command = command + "&" + context.getString(R.string.kOTPEnabled) + "=1";
                command = command + "&" + context.getString(R.string.kOTPAngle) + "=" + df.format(OTPosition);
                command = command + "&" + context.getString(R.string.kOTPOffset) + "=" + OTOffset.toInt();
            }
        }
        return command;
    }

    public boolean isAngleInconsistent(double angle) {
        DecimalFormat df = new DecimalFormat("#,##0.0");
        String formattedNum = df.format(angle);
        double num = Utils.toDouble(formattedNum);
        return (OTPosition != angle);
    }

    public boolean isOffsetInconsistent(RenraRenApplication.OTOffSet angle) {
        return false;
    }

    public boolean isDescriptionInconsistent(String description) {
        // Handles a null description: two nulls count as consistent.
        return (OTDescription == null ? description != null : !OTDescription.equals(description));
    }

    public boolean between(double value, double firstImage, double lastImage) {
        // Both bounds are inclusive.
        return (value >= firstImage && value <= lastImage);
    }

    /*************************** Properties **************************************/

    public double pivotSpeed = -1;
    public double stopAtAngle;

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    public boolean isPanelMismatch = true;

    public RenraRenApplication.OTOffSet OTOffset = RenraRenApplication.OTOffSet.AT_ANGLE;
    public double OTPosition;
    public boolean OTEnabled;
    public String OTDescription = "";

    public double minRate;

    public class DashedLineConfig {
        public double angle;
        public int color;
        public float strokeWidth;
        public float[] dashPattern;
        public float radius;
        public float scaleFactor;
        public boolean canShowDiamond;

        public DashedLineConfig(double angle, int color, float strokeWidth, float[] dashPattern, float radius, float scaleFactor, boolean canShowDiamond) {
            this.angle = angle;
            this.color = color;
            this.strokeWidth = strokeWidth;
            this.dashPattern = dashPattern;
            this.radius = radius;
            this.scaleFactor = scaleFactor;
            this.canShowDiamond = canShowDiamond;
        }
    }

    public boolean canDisplaySISLine() {
        return false;
    }

    public float getPivotGraphicRadius(float masterRadius, int layerNum) {
        // Each layer moves 3 px inward. For example, layer 2 on a radius of 100 gives 94.
        return (masterRadius - (layerNum * 3));
    }

    public Bitmap drawDualSISOverlayBitmap() {
        // No Support
        return null;
    }

    public Bitmap drawDirectionTableOverlayBitmap() {
        //  No support
        return null;
    }

    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int option) {
        // Sub-class should implement
        return null;
    }

    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int option) {
        // Sub-class should implement
        return null;
    }

    @Override
    public int getDefaultNavigationItem(boolean dropDownView) {
        return R.string.kControlsSection;
    }

    public void sendImmediateTimedCommand(TimedCommand tc) {
        // override in sub-class
    }
}
