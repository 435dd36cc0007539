package net.renraren.wagnetmobile.dataobjects;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import androidx.preference.PreferenceManager;
import com.torvotor.valley365.utilities.ColorManager;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

/**
 * Base for pivot units that render field overlays into 1024 x 1024 transparent bitmaps centred on
 * 512, 512. It draws either a circle slice between the graphical min and max angles or, for
 * laterals, a quadrilateral from cornerCoords.
 */
public abstract class PivotController extends Unit {

    public boolean OTEnabled;

    /**
     * The order NW, NE, SE, SW is the order the lateral outline path visits the corners.
     * Reordering the array would draw a crossed shape.
     */
    public Location[] cornerCoords = new Location[] {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};

    /**
     * Keyed by angle text with one decimal (e.g. "30.0"), valued by the rate text shown in RATE
     * mode.
     */
    public LinkedHashMap<String, String> mappedSpeedRatesWithAngle = new LinkedHashMap<>();


    // Field shape: circle or lateral.
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    public boolean lateralInverseFlag;  // works in conjunction with lateral, used to invert the drawing direction of a lateral.


    // Selects what the angle indicators show, e.g. rates.
    public RenraRenApplication.pivotIndicatorSelectionType indicatorSelectionType = RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_NONE;


    public void drawAngleIndicators(final Canvas c) {

        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme currentTheme = app.deviceStatusTheme;
        ColorManager colorManager = new ColorManager(context);
        final Paint.Cap lineCapStyle = colorManager.getLineCapStyle();

        // Only circles get angle indicators. Laterals return before anything is drawn.
        if(lateral != RenraRenApplication.lateralType.CIRCLE) { return; }

        // Half of the 512 px radius the overlay bitmaps use, drawn around the same centre at 512,
        // 512.
        final float circleRadius = 256;

        double gMin = getGraphicalMin();
        double gMax = getGraphicalMax();

        // If min and max are the same, draw the indicators around the whole circle.
        if(gMin == gMax) {
            gMin = 0;
            gMax = 360;
        }


        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        paint.setStrokeCap(lineCapStyle);


        Paint textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);


        // Draw tick marks at 10 degree intervals on inside of circle.
        for(int angle = 0; angle < 360; angle += 10) {
            // check slice angles and draw if appropriate.
            // need to consider 2 cases, slice start is < slice end, and > slice end.

            boolean drawIndicatorAtThisAngle = false;
            // When gMax is less than gMin the slice wraps through north, so an angle belongs to it
            // if it lies at or past gMin or at or before gMax. For example, gMin 200 and gMax 10
            // select 200 to 350 and 0 to 10.
            if(gMax < gMin) {
                // graphical max slice position method (i.e. 200 to 10)
                if(angle >= gMin || angle <= gMax) {
                    drawIndicatorAtThisAngle = true;
                }

            } else {
                // normal method (i.e. 10 to 200)
                if (angle >= gMin && angle <= gMax) {
                    drawIndicatorAtThisAngle = true;
                }
            }

            if(drawIndicatorAtThisAngle) {


                // Ticks at 0, 90, 180 and 270 start closer to the centre, so they are longer. With
                // radius 256 they run from 179.2 px to 250.88 px from the centre, while the other
                // ticks start at 217.6 px.
                double tickMarkLineLength = circleRadius * (angle == 0 || angle == 90 || angle == 180 || angle == 270 ? 0.70 : 0.85);

                // Rotate so zero is up instead of to the left.
                double rotatedAngle = (angle + 90);

                // Because the line is drawn from the selected angles center of the circle, the start X and Y coordinantes
                // are simply the polar coordinantes reversed.  The end X and Y coordinates are the polar coordinantes with the original origin of the parent system.
                // The polar coordinantes for a circle at origin (0,0) and a specific angle and distance would be:
                // x = radius * cos(angle) and y = radius * sin(angle)

                double lineStartX = 512 - tickMarkLineLength * Math.cos(Math.toRadians(rotatedAngle));
                // Adding 90 degrees and subtracting from the centre makes angles run clockwise
                // from the top. For example, angle 0 gives cos 0 and sin 1, so y = 512 - length
                // (top), and angle 90 gives cos -1, so x = 512 + length (right).
                double lineStartY = 512 - tickMarkLineLength * Math.sin(Math.toRadians(rotatedAngle));

                double lineEndX = 512 - circleRadius * 0.98 * Math.cos(Math.toRadians(rotatedAngle));
                double lineEndY = 512 - circleRadius * 0.98 * Math.sin(Math.toRadians(rotatedAngle));


                c.drawLine((float)lineStartX, (float)lineStartY, (float)lineEndX, (float)lineEndY, paint);


                // Add indicator text if multiple of 30 degrees.
                if(angle % 30 == 0) {

                    // Labels are drawn only every 30 degrees, so they appear on every third tick.
                    int panelZeroAdjustedAngle = (int)(angle);

                    // If pivot is a tracker unit, count from panelZero, which is where the panel starts.
                    if(this instanceof TrackerSP) {
                        // Adding 360 before the modulo keeps the label from going negative when
                        // panelZero is larger than the tick angle. For example, angle 30 with
                        // panelZero 90 gives (30 - 90 + 360) % 360 = 300.
                        panelZeroAdjustedAngle = ( (int)(panelZeroAdjustedAngle - ((TrackerSP)this).panelZero + 360) ) % 360;
                    }

                    String labelText = panelZeroAdjustedAngle + "\u00B0";
                    if(indicatorSelectionType == RenraRenApplication.pivotIndicatorSelectionType.PIVOT_INDICATOR_SELECTION_TYPE_RATE) {

                        String mappedRate;

                        if(panelZeroAdjustedAngle == 0) {
                            mappedRate = mappedSpeedRatesWithAngle.get("0.0");
                        } else {
                            String dFormat = "0.0";
                            DecimalFormat decimalFormat = new DecimalFormat(dFormat);
                            // Keys are looked up as the angle formatted with one decimal, so 30
                            // becomes "30.0". Entries in mappedSpeedRatesWithAngle must be stored
                            // in that same format or the lookup returns null.
                            mappedRate = mappedSpeedRatesWithAngle.get(decimalFormat.format(panelZeroAdjustedAngle));
                        }


                        boolean shouldDisplayMetricValues = false;
                        // PrecisionLink units decide metric display themselves. Other units read
                        // the usesMetricUnits preference, which defaults to false.
                        if(isPrecisionLink()) {
                            PrecisionLink pl = (PrecisionLink)this;
                            shouldDisplayMetricValues = pl.shouldDisplayMetricUnits();
                        } else {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            shouldDisplayMetricValues = prefs.getBoolean("usesMetricUnits", false);
                        }


                        // Imperial labels show the raw mapped text with an inch mark.
                        String unitValue = "\"";
                        labelText = mappedRate + unitValue;
                        if(shouldDisplayMetricValues) {
                            // Rates are stored in inches; show them in millimeters.
                            double rateMillimeter = Double.valueOf(mappedRate);
                            double convertedRate = RenraRenApplication.convertValue(rateMillimeter, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);

                            String dFormat = "0.0";
                            DecimalFormat decimalFormat = new DecimalFormat(dFormat);

                            // Metric labels are rounded to one decimal and followed by the
                            // millimeter unit name.
                            labelText = decimalFormat.format(convertedRate) + " " + RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
                        }
                    }


                    Rect bounds = new Rect();
                    textPaint.getTextBounds(labelText, 0, labelText.length(), bounds);

                    int height = bounds.height();
                    int width = bounds.width();

                    float lineLabelX;
                    float lineLabelY;


                    if(angle == 0|| angle == 180) {
                        // Draw horizontally centered text at 0, or 180 degrees angle.
                        lineLabelX = (512 - width * 0.5f);
                        // Labels sit at 1.1 times the radius, 281.6 px from the centre. At 0 the
                        // label is centred above the circle and nudged up a further 12.8 px, and
                        // at 180 it is centred below and nudged down.
                        lineLabelY = (float)(512 + circleRadius * 1.1f * Math.sin( RenraRenApplication.DEG2RAD * (angle - 90) ) - height * 0.5f);

                        float rateOffsetSign = (angle == 180) ? 0.05f : -0.05f;

                        lineLabelY += rateOffsetSign * circleRadius;
                    } else if(angle < 180) {  // Quadrant I
                        double relativeAngle = angle - 90; // angle, but relative to zero instead of north.
                        // Right-half labels are left-aligned at the anchor point and pulled 12.8
                        // px back toward the circle.
                        lineLabelX = (float)(512 + circleRadius * 1.1f * Math.cos( RenraRenApplication.DEG2RAD * relativeAngle ) - 0.05f * circleRadius);
                        lineLabelY = (float)(512 + circleRadius * 1.1f * Math.sin( RenraRenApplication.DEG2RAD * relativeAngle ));

                        // Shifting up by half the height centres the label vertically on the
                        // anchor point.
                        lineLabelY = (float)( lineLabelY - height * 0.5f);

                    } else { // Quadrant II

                        double relativeAngle = angle - 90; // angle, but relative to zero instead of north.

                        // Left-half labels subtract their width so the text ends at the anchor
                        // point and extends away from the circle.
                        lineLabelX = (float)(512 + circleRadius * 1.1f * Math.cos( RenraRenApplication.DEG2RAD * relativeAngle ) + 0.05f * circleRadius - width);
                        lineLabelY = (float) ( 512 + circleRadius * 1.1f * Math.sin( RenraRenApplication.DEG2RAD * relativeAngle ) );

                        lineLabelY = (float)( lineLabelY - height * 0.5f);

                    }

                    // drawText positions by baseline, so adding the text height puts the top of
                    // the text at lineLabelY.
                    c.drawText(labelText, lineLabelX, lineLabelY + height, textPaint);
                }
            }


        }

    }


    /***
     * Method to draw graphical representation of pivot angle editing data over a transparent bitmap, or a rectangle for laterals.
     * @return the overlay bitmap
     */
    public Bitmap drawAngleEditorOverlayBitmap() {

        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme deviceStatusTheme = app.deviceStatusTheme;

        final float h = 512;
        final float k = 512;

        // Forward maps to 1, reverse to -1, and any other status to 0.
        double direction = getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD ? 1 : getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE ? -1 : 0;

        // For an inverted lateral, the displayed direction is inverted.
        if(lateral != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag) {
            // Inverting a lateral flips the sign passed to the pivot line drawing.
            direction*=-1;
        }


        // Transparent bitmap to draw the angle related data on.
        Bitmap bm = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            double gMin = getGraphicalMin();
            double gMax = getGraphicalMax();

            // If min and max are the same, draw the whole circle.
            if(gMin == gMax) {
                gMin = 0;
                gMax = 360;
            }

            double degRange = (gMax - gMin);

            // A span of 359 or 360 is drawn as a full circle. Any other span is wrapped into
            // 0..360, so gMin 200 and gMax 10 give -190, which becomes a 170 degree sweep.
            if( (degRange != 359.0) && (degRange != 360.0) ) {
                degRange = (degRange + 360) % 360;
            } else {
                degRange = 360;
            }


            RectF oval = new RectF();
            float midsize = (1024/2);
            float ninesize = (512);
            oval.set(midsize - ninesize, midsize - ninesize, midsize + ninesize, midsize + ninesize);

            // Start angle in Android graphics is reported with zero being the right, which means top is actually -90 degrees, hence the circleGraphicMinAngle + -90 value.
            float startAngle = (float)(gMin + -90.0f);  // Just rotate the angle 90 degrees so top is zero instead of right.


            // 153 is 60 percent of the 255 alpha range.
            int alphaChannelFor60PctShading = 153; // Color.alpha(Color.WHITE) * 0.6;
            Paint pThermal = new Paint();
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setColor(Color.argb(alphaChannelFor60PctShading, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawArc(oval, startAngle, (float)(degRange), true, pThermal);


            // The pivot line is only drawn over the circle overlay, and only when the angle is
            // valid.
            if(hasValidPivotAngle()) {
                // Draw the line showing the pivot position.
                drawPivotLineAtAngle(c, getPivotAngle(), h, k, h, direction, Color.BLACK);
            }


        } else {
            // We are a lateral.

            double iblat = getMaxLatitude();
            double iblon = getMinLongitude();

            double latDist = Math.abs( (getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );
            double lonDist = Math.abs( (getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );


            Location c0 = this.cornerCoords[0]; // NW
            Location c1 = this.cornerCoords[1]; // NE
            Location c2 = this.cornerCoords[2]; // SE
            Location c3 = this.cornerCoords[3]; // SW

            // Every corner uses the meters-per-degree longitude at the maximum latitude, so all x
            // values share one scale.
            float c0x = (float)( (c0.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            // Coordinates are relative to the NW corner of the bounding box (max latitude, min
            // longitude). Latitude is negated because canvas y grows downward.
            float c0y = (float)( -(c0.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c1x = (float)( (c1.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c1y = (float)( -(c1.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c2x = (float)( (c2.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c2y = (float)( -(c2.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c3x = (float)( (c3.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c3y = (float)( -(c3.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );


            // Null island workaround: nudge the SW corner when both west corners sit at x = 0.
            if(c0x == 0 && c3x == 0) {
                // The nudge is applied before scaling, so it grows with scaleFactor.
                c3x = 0.1f;
            }


            float scaleFactor;
            // The longer side of the field maps to 512 px, half the bitmap width. For example, a
            // 400 m side gives 1.28 px per meter.
            if(latDist > lonDist) {
                scaleFactor = (float)( (1024 / 2.0f) / latDist);
            } else {
                scaleFactor = (float)( (1024 / 2.0f) / lonDist);
            }

            c0x *= scaleFactor;
            c0y *= scaleFactor;

            c1x *= scaleFactor;
            c1y *= scaleFactor;

            c2x *= scaleFactor;
            c2y *= scaleFactor;

            c3x *= scaleFactor;
            c3y *= scaleFactor;


            Path p = new Path();
            p.moveTo(c0x, c0y);
            p.lineTo(c1x, c1y);
            p.lineTo(c2x, c2y);
            p.lineTo(c3x, c3y);
            p.close();

            RectF oval = new RectF();
            p.computeBounds(oval, true);
            float midsize = (1024/2.0f);

            // Center the shape in the bitmap.
            p.offset(midsize - oval.centerX(), midsize - oval.centerY());

            // Create fill portion of rectangle graphic.
            Paint pThermal = new Paint();
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawPath(p, pThermal);

        }

        return bm;
    }




    /***
     * Method to draw the OT position overlay over a transparent bitmap.
     * @return the overlay bitmap
     */
    public Bitmap drawOTPositionOverlayBitmap() {

        final float h = 512;

        float outerRadius = h;


        // Transparent bitmap to draw the OT data on.
        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(bitmap);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {


            // The OT overlay always shades the slice, and the dashed OT line is added only when
            // OTEnabled is set.
            drawCircleGraphic(overlayCanvas, 512, 512, outerRadius, Color.argb(128, 230, 230, 230));


            if(OTEnabled) {

                // With outerRadius 512, the stroke is 25.6 px wide and the dashes are 102.4 px on
                // and about 23.3 px off.
                final float xOTDist = 0.05f;

                // Draw the OT position line.
                drawDashedLine(overlayCanvas, outerRadius * xOTDist, new float[] {outerRadius / 5, outerRadius / 22}, outerRadius, 70);


            }

        }


        return bitmap;
    }

    /**
     * Method used to draw OT pivot angle on screen
     *
     * @param canvas The canvas on which the line will be drawn.
     * @param strokeWidth Width of line
     * @param intervals Pattern of lines drawn. Lines are drawn [ on off ] The first value indicates the length of a drawn line (on), the second indicates the length of the gap following that line (off).
     * @param radius Radius passed on to the line config
     * @param scaleFactor Scale factor passed on to the line config
     */
    private void drawDashedLine(Canvas canvas, float strokeWidth, float[] intervals, float radius, float scaleFactor){

        ColorManager colorManager = new ColorManager(context);
        int color = colorManager.getOtpPivotColor();

        // The dashed line follows the OT position, not the current pivot angle.
        float angle = (float) getOTPosition();

        // This path always allows the diamond marker.
        DashedLineConfig config = new DashedLineConfig(
                angle,
                color,
                strokeWidth,
                intervals,
                radius,
                scaleFactor,
                true
        );
        drawDashedLine(canvas, config);
    }

    public Bitmap drawOTPositionEditorOverlayBitmap() {

        final float h = 512;

        // Transparent bitmap to draw the OT editor data on.
        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(bitmap);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            ColorManager colorManager = new ColorManager(context);
            int fieldColor = colorManager.getMapFieldAreaColor();
            int alphaChannel = 153;// 60%

            // Keeps the field area colour's RGB but replaces its alpha with 153 (60 percent).
            drawCircleGraphic(overlayCanvas, 512, 512, h, Color.argb(alphaChannel, Color.red(fieldColor), Color.green(fieldColor), Color.blue(fieldColor)));
        }


        return bitmap;
    }

    /**
     * Fills the slice between the graphical min and max angles. Equal min and max fill the whole
     * circle.
     */
    private void drawCircleGraphic(Canvas overlayCanvas, int hOffset, int vOffset, float circleRadius, int fillColor) {

        double graphicalOTCircleMinAngle = getGraphicalMin();
        double graphicalOTCircleMaxAngle = getGraphicalMax();

        // If min and max are the same, draw the whole circle.
        if(graphicalOTCircleMinAngle == graphicalOTCircleMaxAngle) {
            graphicalOTCircleMinAngle = 0;
            graphicalOTCircleMaxAngle = 360;
        }

        double circleGraphicAngleRange = (graphicalOTCircleMaxAngle - graphicalOTCircleMinAngle);

        if( (circleGraphicAngleRange != 359.0) && (circleGraphicAngleRange != 360.0) ) {
            circleGraphicAngleRange = (circleGraphicAngleRange + 360) % 360;
        } else {
            circleGraphicAngleRange = 360;
        }

        // Start angle in Android graphics is reported with zero being the right, so rotate by -90 to make zero the top of the circle.
        graphicalOTCircleMinAngle = graphicalOTCircleMinAngle - 90;


        RectF oval = new RectF();

        oval.set(hOffset - circleRadius, vOffset - circleRadius, hOffset + circleRadius, vOffset + circleRadius);


        float otGraphicalAngleMinStartAndrdr = (float)(graphicalOTCircleMinAngle);


        Paint pThermal = new Paint();
        pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
        pThermal.setStyle(Paint.Style.FILL);
        pThermal.setColor(fillColor);
        overlayCanvas.drawArc(oval, otGraphicalAngleMinStartAndrdr, (float)(circleGraphicAngleRange), true, pThermal);

    }


    /**
     * Same shape logic as drawAngleEditorOverlayBitmap, but without the pivot line or direction
     * handling.
     */
    public Bitmap drawEditorOverlayBitmap() {

        // Transparent bitmap to draw the field shape on.
        Bitmap bm = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            double gMin = getGraphicalMin();
            double gMax = getGraphicalMax();

            // If min and max are the same, draw the whole circle.
            if(gMin == gMax) {
                gMin = 0;
                gMax = 360;
            }

            double degRange = (gMax - gMin);

            if( (degRange != 359.0) && (degRange != 360.0) ) {
                degRange = (degRange + 360) % 360;
            } else {
                degRange = 360;
            }


            RectF oval = new RectF();
            float midsize = (1024/2);
            float ninesize = (512);
            oval.set(midsize - ninesize, midsize - ninesize, midsize + ninesize, midsize + ninesize);

            // Start angle in Android graphics is reported with zero being the right, which means top is actually -90 degrees, hence the circleGraphicMinAngle + -90 value.
            float startAngle = (float)(gMin + -90.0f);  // Just rotate the angle 90 degrees so top is zero instead of right.


            int alphaChannelFor60PctShading = 153;
            Paint pThermal = new Paint();
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setColor(Color.argb(alphaChannelFor60PctShading, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawArc(oval, startAngle, (float)(degRange), true, pThermal);

        } else {
            // We are a rectangular.

            double iblat = getMaxLatitude();
            double iblon = getMinLongitude();

            double latDist = Math.abs( (getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );
            double lonDist = Math.abs( (getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );



            Location c0 = this.cornerCoords[0]; // NW
            Location c1 = this.cornerCoords[1]; // NE
            Location c2 = this.cornerCoords[2]; // SE
            Location c3 = this.cornerCoords[3]; // SW

            float c0x = (float)( (c0.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c0y = (float)( -(c0.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c1x = (float)( (c1.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c1y = (float)( -(c1.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c2x = (float)( (c2.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c2y = (float)( -(c2.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );

            float c3x = (float)( (c3.getLongitude()-iblon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) );
            float c3y = (float)( -(c3.getLatitude()-iblat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE );


            // Null island workaround: nudge the SW corner when both west corners sit at x = 0.
            if(c0x == 0 && c3x == 0) {
                c3x = 0.1f;
            }


            float scaleFactor;
            if(latDist > lonDist) {
                scaleFactor = (float)( (1024 / 2.0f) / latDist);
            } else {
                scaleFactor = (float)( (1024 / 2.0f) / lonDist);
            }

            c0x *= scaleFactor;
            c0y *= scaleFactor;

            c1x *= scaleFactor;
            c1y *= scaleFactor;

            c2x *= scaleFactor;
            c2y *= scaleFactor;

            c3x *= scaleFactor;
            c3y *= scaleFactor;


            Path p = new Path();
            p.moveTo(c0x, c0y);
            p.lineTo(c1x, c1y);
            p.lineTo(c2x, c2y);
            p.lineTo(c3x, c3y);
            p.close();

            RectF oval = new RectF();
            p.computeBounds(oval, true);
            float midsize = (1024/2.0f);

            // Center the shape in the bitmap.
            p.offset(midsize - oval.centerX(), midsize - oval.centerY());

            // Create fill portion of rectangle graphic.
            Paint pThermal = new Paint();
            pThermal.setStyle(Paint.Style.FILL);
            pThermal.setFlags(Paint.ANTI_ALIAS_FLAG);
            pThermal.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
            c.drawPath(p, pThermal);

        }

        return bm;
    }


    /**
     * Inner (non-static) class, so each instance is tied to a PivotController. The dash pattern
     * array is stored as passed in, not copied.
     */
    public class DashedLineConfig
    {
        public double angle;
        public int color;

        public float strokeWidth;
        public float[] dashPattern;

        public float radius;
        public float scaleFactor;

        public boolean canShowDiamond;

        public DashedLineConfig(double angle, int color, float strokeWidth, float[] dashPattern, float radius, float scaleFactor, boolean canShowDiamond )
        {
            this.angle = angle;
            this.color = color;

            this.strokeWidth = strokeWidth;
            this.dashPattern = dashPattern;

            this.radius = radius;
            this.scaleFactor = scaleFactor;

            this.canShowDiamond = canShowDiamond;
        }
    }


}
