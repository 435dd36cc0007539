package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import net.renraren.wagnetmobile.R;

public abstract class PivotController extends Unit {

    /**
     * Multiplied by the pivot margin to give the stroke width passed to getPivotGraphicRadius.
     */
    public static double GLANCE_ENDGUN_STROKE_WIDTH = 0.0625;

    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    public double travelDistance;
    public boolean lateralInverseFlag;
    /**
     * drawLateralSpeedTableOverlayBitmap reads these corners by index in this order: NW, NE, SE,
     * SW.
     */
    public Location[] cornerCoords = new Location[]{new Location("NW"),
            new Location("NE"), new Location("SE"), new Location("SW")};
    public boolean showAngleIndicators;

    /**
     * draws the icon for a pivot on a canvas
     * @param canvas the canvas on which the icon will be drawn
     * @param drawX the x coordinate of the center of the icon
     * @param drawY the y coordinate of the center of the icon
     * @param drawWidth the reference size; the icon is scaled to 60% of it
     */
    public void drawPivotWfpImage(Canvas canvas, float drawX, float drawY, float drawWidth) {
        // The icon is 60% of drawWidth and is centred on (drawX, drawY).
        Bitmap image = getScaledBitmap(R.drawable.icon_pivot_wfp, drawWidth * 0.6F);
        float height = image.getHeight();
        canvas.drawBitmap(image, drawX - image.getWidth()/2f, drawY - height/2, null);
    }

    /**
     * gets the google maps marker icon for the specified zoom level and title
     * @param mapZoom the current zoom level of the map
     * @param pinTitle the title to show on the icon
     * @return the google maps marker icon
     */
    @Override
    public BitmapDescriptor getMarkerIcon(double mapZoom, String pinTitle) {
        // At zoom levels where the marker should not be shown, the default red pin is returned at
        // the default height, with no title.
        if(!shouldShowMarkerForZoomLevel(mapZoom)) {
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, context.getResources().getDisplayMetrics());
            Bitmap imageResult = getScaledBitmap(R.drawable.default_map_marker_red, height);
            return BitmapDescriptorFactory.fromBitmap(imageResult);
        }

        return getMarkerIcon(pinTitle);
    }

    /**
     * draws the google maps marker icon for the specified title
     * @param pinTitle the title to show on the icon
     * @return the google maps marker icon
     */
    @Override
    public BitmapDescriptor getMarkerIcon(String pinTitle) {
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
        double height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.getResources().getDisplayMetrics());
        // The title band is one third of the pin height. The result bitmap is taller than the pin
        // by that amount.
        double topHeight = pinTitle != null ?  height / 3.0: 0.0;
        Bitmap pinBitmap = getScaledBitmap(R.drawable.custom_pin, height);
        Bitmap resultBitmap = Bitmap.createBitmap((int)pinBitmap.getWidth(), (int)(pinBitmap.getHeight() + topHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        if(pinTitle != null) {
            Paint solidPainter = new Paint();
            solidPainter.setStyle(Paint.Style.FILL);
            solidPainter.setFlags(Paint.ANTI_ALIAS_FLAG);

            solidPainter.setColor(ContextCompat.getColor(context, R.color.primary_color));
            canvas.drawRect(0, 0, (int)pinBitmap.getWidth(), (int)topHeight, solidPainter);

            Paint textPainter = new Paint();
            textPainter.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPainter.setStyle(Paint.Style.FILL);
            textPainter.setColor(Color.WHITE);
            textPainter.setTextAlign(Paint.Align.CENTER);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.getResources().getDisplayMetrics());
            textPainter.setTextSize((int)textSize);
            Rect textBounds = new Rect();
            textPainter.getTextBounds(pinTitle, 0, pinTitle.length(), textBounds);
            // Baseline at (textHeight + bandHeight) / 2 centres the text vertically in the band.
            // For example, a band of 30 px and text of 10 px give a baseline of 20.
            canvas.drawText(pinTitle, (float)pinBitmap.getWidth() / 2, (float)((textBounds.height() + topHeight) / 2.0), textPainter);
        }

        // The pin is drawn below the title band.
        canvas.drawBitmap(pinBitmap, 0, (int)topHeight, null);

        // the overlay area is 90% of the pin width, inset by 5% of the pin width
        float drawWidth = (float)(pinBitmap.getWidth() * (double) 0.9f);
        // For example, a pin width of 100 gives drawWidth 90 and a margin of 5.
        double margin = pinBitmap.getWidth() * (double) 0.05f;
        float drawX = (float) margin;
        float drawY = (float)(margin + topHeight);

        if(app.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL) {
            // In the monitor-control module, resultBitmap is replaced outright, so the title and
            // pin drawn above are not returned.
            resultBitmap = getMapColorPin();
        } else if(app.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) {
            // If the table is neither type handled below, this blank bitmap is what gets scaled
            // and drawn.
            Bitmap image = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            SpeedTable table = this.getCurrentSpeedTable();

            if(table instanceof ZoneVRITable) {
                image = drawZoneVRITableOverlayBitmap(((ZoneVRITable)(table)), false);
            } else if(table instanceof SpeedTable) {
                image = drawSpeedTableOverlayBitmap(table, false, false, -1, false);
            }

            // Zero-size bitmaps are skipped, since createScaledBitmap cannot build a zero-size
            // image.
            if (image != null && image.getWidth() != 0 && image.getHeight() != 0) {
                // The overlay is 90% of drawWidth. With a pin width of 100 it is 81 px, drawn at x
                // = 5 + (int)4.5 = 9.
                float imageSize = drawWidth * .9f;
                image = Bitmap.createScaledBitmap(image, (int)(imageSize), (int)(imageSize), true);
                canvas.drawBitmap(image, drawX + (int)(drawWidth * 0.05f), drawY + (int)(drawWidth * 0.05f), null);
            }
        }

        return BitmapDescriptorFactory.fromBitmap(resultBitmap);
    }

    /**
     * Draws a colored overlay based on the provided speed table data in the same perspecitve
     * of the center pivot.
     * @param table the speed table to draw
     * @param removePivotArc for circles, draws within the middle half of the bitmap; for laterals,
     *                       draws the field shape from its corner coordinates
     * @param isForGallery for laterals with removePivotArc, if true the field background is drawn
     * @param fillColor for laterals with removePivotArc, the color for every section, or -1 to color by speed
     * @return the bitmap containing the pivot overlay drawing drawn as the center pivot would look
     */
    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable table, boolean removePivotArc, boolean isForGallery, int fillColor) {
        return this.drawSpeedTableOverlayBitmap(table, removePivotArc, isForGallery, fillColor, false);

    }

    /**
     * Draws a colored overlay based on the provided speed table data in the same perspecitve
     * of the center pivot.
     * @param table the speed table to draw
     * @param removePivotArc for circles, draws within the middle half of the bitmap; for laterals,
     *                       draws the field shape from its corner coordinates
     * @param isForGallery for laterals with removePivotArc, if true the field background is drawn
     * @param fillColor for laterals with removePivotArc, the color for every section, or -1 to color by speed
     * @param forLegend if true the drawing is sized to the pivot graphic radius for legend display
     * @return the bitmap containing the pivot overlay drawing drawn as the center pivot would look
     */
    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable table, boolean removePivotArc, boolean isForGallery,  int fillColor, boolean forLegend) {

        int width = context.getResources().getInteger(R.integer.width_bitmap);
        int height = context.getResources().getInteger(R.integer.height_bitmap);

        // Laterals use a fixed 1024 × 1024 bitmap, which matches the size hard-coded in
        // drawLateralSpeedTableOverlayBitmap.
        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            width = 1024;
            height = 1024;
        }
        int centerX = width/2;
        int centerY = height/2;


        Bitmap overlayImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayImage);

        // A null table yields false here. Only the circle branch checks table for null before use.
        boolean isBaseRateTable = table != null && table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;

        double pivotMinHorizontalMargin = (Math.min(centerY, centerX));
        // The stroke width is a fraction of the margin. For example, a margin of 512 gives
        // (int)(0.0625 * 512) = 32.
        double scale = getPivotGraphicRadius((float) pivotMinHorizontalMargin, (int)(GLANCE_ENDGUN_STROKE_WIDTH*pivotMinHorizontalMargin));

        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            if(removePivotArc) {
                drawLateralSpeedTableOverlayBitmap(canvas, fillColor, table, isForGallery);
            } else {
        if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                Paint painter = new Paint();
                painter.setStyle(Paint.Style.FILL);
                painter.setFlags(Paint.ANTI_ALIAS_FLAG);
                painter.setColor(Color.argb(128, 230, 230, 230));

                // draw a wide rect to represent the field
                if (forLegend) {
                    // The legend size changes the width and height, but centerX and centerY stay
                    // at the original bitmap centre.
                    width = (int) scale;
                    height = width;
                }
                int span = (int)((double)width/2.0);
                RectF rect = new RectF(centerX - span, 0, centerX + span, height);

                canvas.drawRect(rect, painter);

                // A non-positive travelDistance returns the bare field, which avoids dividing by
                // zero when placing passes.
                if(this.travelDistance <= 0.0) {
                    return overlayImage;
                }

                canvas.save();

                for(int i = 0; i < table.starts.length; i++) {
                    float start = (float)table.starts[i];
                    float stop = (float)table.stops[i];
                    final double speed = table.speeds[i];

                    // Each pass starts from the state saved before the loop.
                    canvas.restore();
                    canvas.save();

                    if (start != stop) {
                        if(lateralInverseFlag) {
                            // Inverse positions are measured up from the bottom. For example, with
                            // height 1024, travelDistance 400 and start 100, the edge is at 1024 -
                            // 256 = 768 instead of 256.
                            rect = new RectF(centerX - span, height - (int)((start/travelDistance) * height), centerX + span, height - (int)((stop/travelDistance) * height));

                        } else {
                            rect = new RectF(centerX - span, (int)((start/travelDistance) * height), centerX + span, (int)((stop/travelDistance) * height));

                        }

                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), isBaseRateTable));

                        canvas.drawRect(rect, painter);
                    }
                }
                } else {
                    Paint painter = new Paint();
                    painter.setStyle(Paint.Style.FILL);
                    painter.setFlags(Paint.ANTI_ALIAS_FLAG);
                    painter.setColor(Color.argb(136, 255, 0, 0));

                    // draw a wide rect to represent the field
                    if (forLegend) {
                        width = (int) scale;
                        height = width;
                    }
                    // The span is half the height, so without the legend size the band covers the
                    // full bitmap height.
                    int span = (int)((double)height/2.0);
                    RectF rect = new RectF(0, centerY - span, width, centerY + span);

                    canvas.drawRect(rect, painter);

                    if(this.travelDistance <= 0.0) {
                        return overlayImage;
                    }

                    canvas.save();

                    for(int i = 0; i < table.starts.length; i++) {
                        float start = (float)table.starts[i];
                        float stop = (float)table.stops[i];
                        final double speed = table.speeds[i];

                        canvas.restore();
                        canvas.save();

                        if (start != stop) {
                            if(lateralInverseFlag) {
                                // Inverse positions are measured leftward from the right edge.
                                rect = new RectF(width - (int)((start/travelDistance) * width), centerY - span, width - (int)((stop/travelDistance) * width), centerY + span);

                            } else {
                                rect = new RectF((int)((start/travelDistance) * width), centerY - span, (int)((stop/travelDistance) * width), centerY + span);

                            }

                            painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), isBaseRateTable));

                            canvas.drawRect(rect, painter);
                        }
                    }
                }
        }

        } else {
            double graphicalMin = getGraphicalMin();
            double graphicalMax = getGraphicalMax();

            // An empty graphical range is drawn as a full circle.
            if(graphicalMin == graphicalMax) {
                graphicalMin = 0;
                graphicalMax = 360;
            }

            // by default draw a full circle for borders
            double sweepAngle = 360.0;

            if (forLegend) {
                width = (int) scale;
                height = width;
            }
            RectF rect = new RectF();
            if (removePivotArc) {
                // Draws within the middle half. For example, a width of 1024 gives a range of 256
                // to 768.
                rect.set(width / 4, height / 4, width * 3 / 4, height * 3 / 4);

            } else {
                rect.set(0, 0, width, height);
            }

            // android arc start degrees are relative to 3 o'clock and moves clockwise, and we want to start at 12:00 clockwise
            // so we subtract out the 90 degrees to get 12:00
            final double startAngle = graphicalMin - 90;
            // For example, a graphicalMin of 0 gives a startAngle of -90, which is 12 o'clock.
            final double graphicalSweep = graphicalMax - graphicalMin;

            // add 360 to the sweep to ensure it is positive
            // also, if sweeps is 359 or 360 round it up to 360
            if(graphicalSweep == 359 || graphicalSweep == 360){
                // A sweep of 359 is treated as a full circle.
                sweepAngle = 360;
            }
            else {
                // Adding 360 before the modulo maps a range that wraps past 0 to a positive sweep.
                // For example, min 300 and max 60 give -240, which becomes 120.
                sweepAngle = (float) ((graphicalSweep + 360) % 360);
            }

            Paint painter = new Paint();
            painter.setFlags(Paint.ANTI_ALIAS_FLAG);
            painter.setStyle(Paint.Style.FILL);
            painter.setColor(Color.argb(128, 230, 230, 230));

            // first, draw the grey background for the table
            canvas.drawArc(rect, (float) startAngle, (float)sweepAngle, true, painter);

            // With a null table, only the grey background and the optional angle indicators are
            // drawn.
            if (table != null) {
                // draw the passes
                // If the table is an auxiliary table, it should already be virtual.
                SpeedTable processedTable = table;
                // Non-auxiliary tables are converted for the current graphical range before
                // drawing.
                if (table.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                    processedTable = this.getSpeedTableForDisplay(table, graphicalMin, graphicalMax);
                }

                canvas.save();

                for(int i = 0; i < processedTable.starts.length; i++) {
                    // Indexes beyond the stops or speeds arrays are skipped, so arrays of unequal
                    // length do not throw.
                    if(i >= processedTable.stops.length || i >= processedTable.speeds.length){
                        continue;
                    }

                    float start = (float)(processedTable.starts[i] - 90);
                    float stop = (float)(processedTable.stops[i] - 90);
                    double speed = processedTable.speeds[i];

                    // When present, the base rate replaces the speed as the value to color.
                    if(processedTable.hasBaseRate && i < processedTable.bases.length){
                        speed = processedTable.bases[i];
                    }

                    canvas.restore();
                    canvas.save();

                    if (start != stop) {
                        // The color range comes from the passed table, not from processedTable.
                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), isBaseRateTable));
                        // The modulo handles passes that cross 0°. For example, start 350 and stop
                        // 10 give (10 - 350 + 360) % 360 = 20.
                        canvas.drawArc(rect, start, (float)(((stop - start) + 360) % 360), true, painter);
                    }
                }
            }

            if(showAngleIndicators) {
                drawAngleIndicators(canvas);
            }

        }
        return overlayImage;
    }

    /**
     * Draws a lateral field outline and its speed tiles in a fixed 1024 × 1024 space, whatever the
     * canvas size. It does nothing for circles, and table must be non-null. A fillColor of -1
     * colors each tile by speed.
     */
    public void drawLateralSpeedTableOverlayBitmap(Canvas canvas, int fillColor, SpeedTable table, boolean drawBackground) {
        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
        }

        // Base-rate coloring applies only to base-rate tables.
        boolean includeBaseRates = table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;

        Path boundsPath = new Path();

        // Longitude is converted to metres at the max latitude, for both the extent here and every
        // corner below.
        double realWorldHeight = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        double realWorldWidth = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

        // Relies on the cornerCoords order NW, NE, SE, SW. Y values are negated metres south of
        // the max latitude, so the northernmost point maps to y = 0 and y grows downward, as on
        // the canvas.
        Location nwLoc = cornerCoords[0];
        Location neLoc = cornerCoords[1];
        Location seLoc = cornerCoords[2];
        Location swLoc = cornerCoords[3];

        /*
         * Bitmap size will be 1024 x 1024 pixels,
         *  but lat long degrees are non-square and actual meters per degree varies as well,
         *  so the corner coordinates are converted to meters before scaling to keep the bitmap square.
         */
        float realNWy = (float)-((nwLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realNWx = (float)((nwLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
        float realNEy = (float)-((neLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realNEx = (float)((neLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
        float realSEy = (float)-((seLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realSEx = (float)((seLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
        float realSWy = (float)-((swLoc.getLatitude() - getMaxLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        float realSWx = (float)((swLoc.getLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

        // scale by the larger real-world extent so the field fits into half the bitmap size
        // on that axis without distortion on the other axis.
        float yScale;
        // Both axes use one scale. For example, a field 800 m tall and 400 m wide gives 512 / 800
        // = 0.64 px/m, so it spans 512 × 256 px.
        if(realWorldHeight > realWorldWidth) {
            // height is larger -- use the height relative to the bitmap height:
            yScale = (float)(1024 / 2f / realWorldHeight);
        } else {
            // width is larger --- use the width relative to the bitmap width:
            yScale = (float)(1024 / 2f / realWorldWidth);
        }

        float realNWxp = realNWx * yScale;
        float realNWyp = realNWy * yScale;
        float realNExp = realNEx * yScale;
        float realNEyp = realNEy * yScale;

        float realSWxp = realSWx * yScale;
        float realSWyp = realSWy * yScale;
        float realSExp = realSEx * yScale;
        float realSEyp = realSEy * yScale;

        boundsPath.moveTo(realNWxp, realNWyp);
        boundsPath.lineTo(realNExp, realNEyp);
        boundsPath.lineTo(realSExp, realSEyp);
        boundsPath.lineTo(realSWxp, realSWyp);
        boundsPath.close();

        RectF boundsRect = new RectF();
        boundsPath.computeBounds(boundsRect, true);

        // Centers the field's bounding box in the 1024 × 1024 bitmap. Tile paths reuse this
        // offset.
        boundsPath.offset(1024 / 2f - boundsRect.centerX(), 1024 / 2f - boundsRect.centerY());

        Paint painter = new Paint();
        painter.setStyle(Paint.Style.FILL);
        painter.setFlags(Paint.ANTI_ALIAS_FLAG);
        painter.setColor(Color.argb(128, 230, 230, 230));

        if (drawBackground) {
            canvas.drawPath(boundsPath, painter);
        }

        // The clip is set after the background is drawn, so every tile below is trimmed to the
        // field outline.
        canvas.clipPath(boundsPath);

        // north-south lateral: tiles span from the left side to the right side,
        // with their edges parallel to the top side
        if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            float leftBoundStartX = realNWxp;
            float leftBoundStartY = realNWyp;

            float leftBoundEndX = realSWxp;
            float leftBoundEndY = realSWyp;

            float rightBoundStartX = realNExp;
            float rightBoundStartY = realNEyp;

            float rightBoundEndX = realSExp;
            float rightBoundEndY = realSEyp;


            float topBoundsMidpointX = (leftBoundStartX + rightBoundStartX) / 2;
            float topBoundsMidpointY = (leftBoundStartY + rightBoundStartY) / 2;

            float bottomBoundsMidpointX = (leftBoundEndX + rightBoundEndX) / 2;
            float bottomBoundsMidpointY = (leftBoundEndY + rightBoundEndY) / 2;

            // Slopes are float divisions. A vertical side divides by zero and yields an infinite
            // value before eliminateInfinities is applied.
            float leftBoundSlope = RenraRenApplication.eliminateInfinities((float) (leftBoundEndY - leftBoundStartY) / (float) (leftBoundEndX - leftBoundStartX));
            float rightBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundEndY - rightBoundStartY) / (float) (rightBoundEndX - rightBoundStartX));
            float topBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundStartY - leftBoundStartY) / (float) (rightBoundStartX - leftBoundStartX));

            canvas.save();

            for (int i = 0; i < table.starts.length; i++) {
                float start = (float) table.starts[i];
                float stop = (float) table.stops[i];
                final double speed = table.speeds[i];

                if (start != stop) {

                    // getLateralPositionValue is read as a percentage. For example, 25 becomes
                    // 0.25, which places the point a quarter of the way down the midline.
                    float fraction = (float)(getLateralPositionValue(start) / 100);

                    // Despite the names, lineEquationNumeratorX holds the y coordinate and
                    // lineEquationNumeratorY holds the x coordinate. Together they give the point
                    // a fraction of the way from the top midpoint to the bottom midpoint.
                    float lineEquationNumeratorX = topBoundsMidpointY + (fraction * (bottomBoundsMidpointY - topBoundsMidpointY));
                    float lineEquationNumeratorY = topBoundsMidpointX + (fraction * (bottomBoundsMidpointX - topBoundsMidpointX));

                    // Solves for point A, where the left side meets a line through the position
                    // point with the top side's slope. From y = mL(x - x0) + y0 and y = mT(x - px)
                    // + py we get x = (py - mT*px + mL*x0 - y0) / (mL - mT). If the left side is
                    // parallel to the top side, this factor is infinite.
                    float lineEquationDenominatorM = ((float) 1 / (leftBoundSlope - topBoundSlope));

                    // A: intersection of the left side with the line through the position parallel to the top side
                    float lineXA = lineEquationDenominatorM * (lineEquationNumeratorX - (topBoundSlope * lineEquationNumeratorY) + (leftBoundSlope * leftBoundStartX) - leftBoundStartY);
                    float lineYA = (leftBoundSlope * (lineXA - leftBoundStartX)) + leftBoundStartY;

                    // This is the slope from A to the position point, so it matches topBoundSlope
                    // up to rounding. If the position point lies on the left side, this is 0/0 and
                    // gives NaN.
                    float lineSlopeA = (lineEquationNumeratorX - lineYA) / (lineEquationNumeratorY - lineXA);

                    // B: intersection of that line with the right side
                    float rightBoundOffset = rightBoundSlope * rightBoundStartX - rightBoundStartY;
                    // The right side is y = mR(x - rx) + ry, so offset = mR*rx - ry. Intersecting
                    // it with the line through A gives x = (offset - mA*xA + yA) / (mR - mA).
                    float lineXB = ((float) 1 / (rightBoundSlope - lineSlopeA)) * (rightBoundOffset - lineSlopeA * lineXA + lineYA);
                    float lineYB = lineYA + (lineSlopeA * (lineXB - lineXA));

                    fraction = (float)(getLateralPositionValue(stop) / 100);
                    lineEquationNumeratorX = topBoundsMidpointY + (fraction * (bottomBoundsMidpointY - topBoundsMidpointY));
                    lineEquationNumeratorY = topBoundsMidpointX + (fraction * (bottomBoundsMidpointX - topBoundsMidpointX));

                    float lineXD = lineEquationDenominatorM * (lineEquationNumeratorX - (topBoundSlope * lineEquationNumeratorY) + (leftBoundSlope * leftBoundStartX) - leftBoundStartY);
                    float lineYD = (leftBoundSlope * (lineXD - leftBoundStartX)) + leftBoundStartY;

                    float lineSlopeC = (lineEquationNumeratorX - lineYD) / (lineEquationNumeratorY - lineXD);

                    float lineXC = ((float) 1 / (rightBoundSlope - lineSlopeC)) * (rightBoundOffset - lineSlopeC * lineXD + lineYD);
                    float lineYC = lineYD + (lineSlopeC * (lineXC - lineXD));

                    if(fillColor != -1) {
                        painter.setColor(fillColor);
                    } else {
                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), includeBaseRates));
                    }

                    Path speedTilePath = new Path();

                    speedTilePath.moveTo(lineXA, lineYA);
                    speedTilePath.lineTo(lineXB, lineYB);
                    speedTilePath.lineTo(lineXC, lineYC);
                    speedTilePath.lineTo(lineXD, lineYD);
                    speedTilePath.close();

                    // Tiles are computed in the same unshifted space as boundsPath and must be
                    // shifted by the same offset. Otherwise they would not line up with the clip
                    // region.
                    speedTilePath.offset(1024 / 2f - boundsRect.centerX(), 1024 / 2f - boundsRect.centerY());

                    canvas.drawPath(speedTilePath, painter);

                }
            }
        }
        // east-west lateral: tiles span from the bottom side to the top side,
        // with their edges parallel to the left side
        else {

            float leftBoundStartX = realNWxp;
            float leftBoundStartY = realNWyp;

            float leftBoundEndX = realSWxp;
            float leftBoundEndY = realSWyp;

            float rightBoundStartX = realNExp;
            float rightBoundStartY = realNEyp;

            float rightBoundEndX = realSExp;
            float rightBoundEndY = realSEyp;


            float leftBoundsMidpointX = (leftBoundStartX + leftBoundEndX) / 2;
            float leftBoundsMidpointY = (leftBoundStartY + leftBoundEndY) / 2;

            float rightBoundsMidpointX = (rightBoundStartX + rightBoundEndX) / 2;
            float rightBoundsMidpointY = (rightBoundStartY + rightBoundEndY) / 2;

            float bottomBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundEndY - leftBoundEndY) / (float) (rightBoundEndX - leftBoundEndX));
            float topBoundSlope = RenraRenApplication.eliminateInfinities((float) (rightBoundStartY - leftBoundStartY) / (float) (rightBoundStartX - leftBoundStartX));
            float negativeLeftBoundSlope = RenraRenApplication.eliminateInfinities(-(leftBoundEndY - leftBoundStartY) / (leftBoundEndX - leftBoundStartX));

            canvas.save();

            for (int i = 0; i < table.starts.length; i++) {
                float start = (float) table.starts[i];
                float stop = (float) table.stops[i];
                final double speed = table.speeds[i];

                if (start != stop) {

                    float fraction = (float)(getLateralPositionValue(start) / 100);

                    float lineEquationNumeratorX = leftBoundsMidpointY + (fraction * (rightBoundsMidpointY - leftBoundsMidpointY));
                    float lineEquationNumeratorY = leftBoundsMidpointX + (fraction * (rightBoundsMidpointX - leftBoundsMidpointX));

                    // The denominator is bottomSlope - leftSlope. The formula for A below mirrors
                    // the north-south case, with the bottom side playing the role of the left side
                    // and the negated left slope in place of the top slope.
                    float lineEquationDenominatorM = ((float) 1 / (bottomBoundSlope + negativeLeftBoundSlope));

                    // A: intersection of the bottom side with the line through the position parallel to the left side
                    float lineXA = lineEquationDenominatorM * (lineEquationNumeratorX + (negativeLeftBoundSlope * lineEquationNumeratorY) + (bottomBoundSlope * leftBoundEndX) - leftBoundEndY);
                    // Point A lies on the bottom side, the line through SW and SE.
                    float lineYA = (bottomBoundSlope * (lineXA - leftBoundEndX)) + leftBoundEndY;

                    float lineSlopeA = (lineEquationNumeratorX - lineYA) / (lineEquationNumeratorY - lineXA);

                    // B: intersection of that line with the top side
                    float topBoundOffset = topBoundSlope * leftBoundStartX - leftBoundStartY;
                    // The top side runs through NW and NE. Point B is where the line through A
                    // meets it.
                    float lineXB = ((float) 1 / (topBoundSlope - lineSlopeA)) * (topBoundOffset - lineSlopeA * lineXA + lineYA);
                    float lineYB = lineYA + (lineSlopeA * (lineXB - lineXA));

                    fraction = (float)(getLateralPositionValue(stop) / 100);
                    lineEquationNumeratorX = leftBoundsMidpointY + (fraction * (rightBoundsMidpointY - leftBoundsMidpointY));
                    lineEquationNumeratorY = leftBoundsMidpointX + (fraction * (rightBoundsMidpointX - leftBoundsMidpointX));

                    float lineXD = lineEquationDenominatorM * (lineEquationNumeratorX + (negativeLeftBoundSlope * lineEquationNumeratorY) + (bottomBoundSlope * leftBoundEndX) - leftBoundEndY);
                    float lineYD = (bottomBoundSlope * (lineXD - leftBoundEndX)) + leftBoundEndY;

                    float lineSlopeC = (lineEquationNumeratorX - lineYD) / (lineEquationNumeratorY - lineXD);

                    float lineXC = ((float) 1 / (topBoundSlope - lineSlopeC)) * (topBoundOffset - lineSlopeC * lineXD + lineYD);
                    float lineYC = lineYD + (lineSlopeC * (lineXC - lineXD));

                    if(fillColor != -1) {
                        painter.setColor(fillColor);
                    } else {
                        painter.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), includeBaseRates));
                    }

                    Path speedTilePath = new Path();

                    speedTilePath.moveTo(lineXA, lineYA);
                    speedTilePath.lineTo(lineXB, lineYB);
                    speedTilePath.lineTo(lineXC, lineYC);
                    speedTilePath.lineTo(lineXD, lineYD);
                    speedTilePath.close();

                    speedTilePath.offset(1024 / 2f - boundsRect.centerX(), 1024 / 2f - boundsRect.centerY());

                    canvas.drawPath(speedTilePath, painter);

                }
            }
        }
    }

}
