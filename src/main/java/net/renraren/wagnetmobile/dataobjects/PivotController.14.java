package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;

import net.renraren.wagnetmobile.R;

/**
 * Base for pivot units that render VFD and zone VRI tables into bitmaps. Both circular pivots and
 * straight laterals are drawn, chosen by the lateral field.
 */
public abstract class PivotController extends Unit{
    public double pivotLength;
    public boolean showAngleIndicators;
    public double travelDistance;
    public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    /**
     * Order matters: index 0..3 are taken as corner1..corner4 (NW, NE, SE, SW), and the background
     * path is traced in that order. Reordering them twists the outline and swaps which edges the
     * lateral math treats as front and back.
     */
    public Location[] cornerCoords = new Location[]{
            new Location("NW"),
            new Location("NE"),
            new Location("SE"),
            new Location("SW"),
    };

    /**
     * Draws onto a fixed 1024x1024 bitmap. A CIRCLE pivot gets arcs by angle. A lateral gets a
     * corner-shaped field when isVRI is set and plain bands otherwise. The CIRCLE branch skips the
     * table when dataSet is null, but the lateral branches read it without a check.
     */
    public Bitmap drawVFDTableOverlayBitmap(VFDTable dataSet, boolean isVRI) {
        Bitmap overlay = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            if (isVRI) {
                // Draw a background for the lateral table.
                double minLatitude = getMinLatitude();
                double maxLatitude = getMaxLatitude();
                double minLongitude = getMinLongitude();
                double maxLongitude = getMaxLongitude();

                double heightMapMeters = Math.abs((maxLatitude - minLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                double widthMapMeters = Math.abs((maxLongitude - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));

                Location corner1 = cornerCoords[0];
                Location corner2 = cornerCoords[1];
                Location corner3 = cornerCoords[2];
                Location corner4 = cornerCoords[3];

                // Offset each of the corner coordinates from the north-west corner of the map, in meters.
                float corner1X = (float)((corner1.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner1Y = (float)(- (corner1.getLatitude() - maxLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                float corner2X = (float)((corner2.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner2Y = (float)(- (corner2.getLatitude() - maxLatitude)
                    * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                float corner3X = (float)((corner3.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner3Y = (float)(- (corner3.getLatitude() - maxLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                float corner4X = (float)((corner4.getLongitude() - minLongitude)
                        * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude));
                float corner4Y = (float)(- (corner4.getLatitude() - maxLatitude)
                        * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                // The longer side of the field maps to 512 px, half the bitmap. Example: 200 m
                // tall and 100 m wide gives 2.56 px/m, so the field spans 512 x 256 px.
                float scalingFactor;
                if (heightMapMeters > widthMapMeters) scalingFactor = (float)(1024 / 2.f
                        / heightMapMeters);
                else scalingFactor = (float)(1024 / 2.f / widthMapMeters);

                corner1X *= scalingFactor;
                corner1Y *= scalingFactor;
                corner2X *= scalingFactor;
                corner2Y *= scalingFactor;
                corner3X *= scalingFactor;
                corner3Y *= scalingFactor;
                corner4X *= scalingFactor;
                corner4Y *= scalingFactor;

                int background_color = Color.argb(128, 230, 230, 230);
                Path backgroundPath = new Path();
                backgroundPath.moveTo(corner1X, corner1Y);
                backgroundPath.lineTo(corner2X, corner2Y);
                backgroundPath.lineTo(corner3X, corner3Y);
                backgroundPath.lineTo(corner4X, corner4Y);
                backgroundPath.close();

                RectF bounds = new RectF();
                backgroundPath.computeBounds(bounds, true);
                // Centres the field on the bitmap. Each sector path below is shifted by the same
                // offset so it stays aligned with this outline.
                backgroundPath.offset(1024 / 2.f - bounds.centerX(), 1024 / 2.f - bounds.centerY());

                Paint backgroundPaint = new Paint();
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(background_color);
                canvas.drawPath(backgroundPath, backgroundPaint);

                // Sector quads are built from extended edge lines and can reach past the field, so
                // drawing is clipped to its outline.
                canvas.clipPath(backgroundPath);

                // North-south lateral: the centreline runs from the midpoint of the north edge
                // (corner1-corner2) to the midpoint of the south edge (corner4-corner3).
                if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                    float front1Y = (corner1Y + corner2Y) / 2.f;
                    float front1X = (corner1X + corner2X) / 2.f;
                    float back1Y = (corner4Y + corner3Y) / 2.f;
                    float back1X = (corner4X + corner3X) / 2.f;
                    // Slopes of the west edge, east edge and north edge. A vertical edge divides
                    // by zero, which gives an infinite float, so each slope goes through
                    // eliminateInfinities before use.
                    float lineAm = RenraRenApplication.eliminateInfinities((corner4Y - corner1Y) / (corner4X - corner1X));
                    float front2LineAm = RenraRenApplication.eliminateInfinities((corner3Y - corner2Y) / (corner3X - corner2X));
                    float frontFrontAm = RenraRenApplication.eliminateInfinities((corner2Y - corner1Y) / (corner2X - corner1X));

                    canvas.save();

                    for (int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float) dataSet.starts[i];
                        float finishDistance = (float) dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        if (beginDistance == finishDistance) continue;

                        // The lateral position is treated as a percentage of the way along the
                        // centreline. For example, 25 puts the cut a quarter of the way from front
                        // to back.
                        float perc = (float) (getLateralPositionValue(beginDistance) / 100.0);
                        // Where the west edge meets a line through the centreline point that runs
                        // parallel to the north edge.
                        float currentAupX = 1.f / (lineAm - frontFrontAm) * (front1Y + perc * (back1Y - front1Y) - frontFrontAm * (front1X + perc * (back1X - front1X)) + (lineAm * corner1X) - corner1Y);
                        float currentAupY = ((currentAupX - corner1X) * lineAm) + corner1Y;
                        float cntrAm = (front1Y + perc * (back1Y - front1Y) - currentAupY) / ((front1X + perc * (back1X - front1X)) - currentAupX);
                        // The same cross line carried over to the east edge. Together, the begin
                        // and finish cuts bound the sector quad.
                        float currentAlowX = 1.f / (front2LineAm - cntrAm) * (front2LineAm * corner2X - corner2Y - cntrAm * currentAupX + currentAupY);
                        perc = (float) (getLateralPositionValue(finishDistance) / 100.0);
                        float currentBupX = (front1Y + perc * (back1Y - front1Y) - frontFrontAm * (front1X + perc * (back1X - front1X)) + (lineAm * corner1X) - corner1Y) * (1.f / (lineAm - frontFrontAm));
                        float currentBupY = ((currentBupX - corner1X) * lineAm) + corner1Y;
                        float cntrBm = (front1Y + perc * (back1Y - front1Y) - currentBupY) / ((front1X + perc * (back1X - front1X)) - currentBupX);
                        float currentBlowX = 1.f / (front2LineAm - cntrBm) * (front2LineAm * corner2X - corner2Y - cntrBm * currentBupX + currentBupY);

                        backgroundPaint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(), dataSet.getMaxFrequency(), false));

                        Path speedsSector = new Path();
                        speedsSector.moveTo(currentAupX, currentAupY);
                        speedsSector.lineTo(currentAlowX, (currentAlowX - currentAupX) * cntrAm + currentAupY);
                        speedsSector.lineTo(currentBlowX, (currentBlowX - currentBupX) * cntrBm + currentBupY);
                        speedsSector.lineTo(currentBupX, currentBupY);
                        speedsSector.close();
                        speedsSector.offset(1024 / 2.f - bounds.centerX(), 1024 / 2.f - bounds.centerY());
                        canvas.drawPath(speedsSector, backgroundPaint);
                    }
                } else {                // any other lateral type
                    // Other laterals: the centreline runs from the west-edge midpoint
                    // (corner1-corner4) to the east-edge midpoint (corner2-corner3).
                    float front1Y = (corner1Y + corner4Y) / 2.f;
                    float front1X = (corner1X + corner4X) / 2.f;
                    float back1Y = (corner2Y + corner3Y) / 2.f;
                    float back1X = (corner2X + corner3X) / 2.f;
                    float lineAm = RenraRenApplication.eliminateInfinities((corner3Y - corner4Y) / (corner3X - corner4X));
                    float front2LineAm = RenraRenApplication.eliminateInfinities((corner2Y - corner1Y) / (corner2X - corner1X));
                    // Stored negated, so the cross line below has slope -front3Am. That keeps it
                    // parallel to the west edge.
                    float front3Am = RenraRenApplication.eliminateInfinities(-(corner4Y - corner1Y) / (corner4X - corner1X));

                    canvas.save();

                    for (int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float) dataSet.starts[i];
                        float finishDistance = (float) dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        if(beginDistance==finishDistance) continue;

                        float perc = (float)(getLateralPositionValue(beginDistance)/100);
                        // Where the south edge (corner4-corner3) meets the cross line through the
                        // centreline point.
                        float currentAupX = 1.f/(lineAm+front3Am) * (front1Y + perc*(back1Y-front1Y) + front3Am*(front1X + perc*(back1X-front1X)) + (lineAm*corner4X) - corner4Y);
                        float currentAupY = (currentAupX-corner4X)*lineAm + corner4Y;
                        float cntrAm = (front1Y + perc*(back1Y-front1Y) - currentAupY)/((front1X + perc*(back1X-front1X)) - currentAupX);
                        // The cross line carried over to the north edge through corner1.
                        float currentAlowX = 1.f/(front2LineAm - cntrAm) * ((front2LineAm)*corner1X - corner1Y - cntrAm*currentAupX + currentAupY);
                        perc = (float)(getLateralPositionValue(finishDistance)/100);
                        float currentBupX = (front1Y + perc*(back1Y-front1Y) + front3Am*(front1X + perc*(back1X-front1X)) + (lineAm*corner4X) - corner4Y) * (1.f/(lineAm+front3Am));
                        float currentBupY = (currentBupX-corner4X)*lineAm + corner4Y;
                        float cntrBm = (front1Y + perc*(back1Y-front1Y) - currentBupY)/((front1X + perc*(back1X-front1X)) - currentBupX);
                        float currentBlowX = 1.f/(front2LineAm - cntrBm) * ((front2LineAm)*corner1X - corner1Y - cntrBm*currentBupX + currentBupY);

                        backgroundPaint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(), dataSet.getMaxFrequency(), false));

                        Path speedsSector = new Path();
                        speedsSector.moveTo(currentAupX, currentAupY);
                        speedsSector.lineTo(currentAlowX, (currentAlowX-currentAupX)*cntrAm + currentAupY);
                        speedsSector.lineTo(currentBlowX, (currentBlowX-currentBupX)*cntrBm + currentBupY);
                        speedsSector.lineTo(currentBupX, currentBupY);
                        speedsSector.close();
                        speedsSector.offset(1024 / 2.f - bounds.centerX(), 1024 / 2.f - bounds.centerY());
                        canvas.drawPath(speedsSector, backgroundPaint);
                    }
                }
            } else {
                if(lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                    // This is 512, so the band spans the full 0..1024 width.
                    int amount_of_white = (int) (1.0 * 1024 / 2);

                    Paint opaque_paint = new Paint();
                    opaque_paint.setStyle(Paint.Style.FILL);
                    opaque_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    opaque_paint.setColor(Color.argb(136, 255, 0, 0)); // semi transparent red

                    canvas.drawRect(new RectF(1024 / 2 - amount_of_white, 0f,
                            1024 / 2 + amount_of_white, (float) 1024), opaque_paint);

                    // Without a positive travelDistance the bands can't be scaled, so only the red
                    // background is returned.
                    if (travelDistance <= 0) return overlay;

                    canvas.save();
                    for (int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float) dataSet.starts[i];
                        float finishDistance = (float) dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        // The save before the loop pairs with this first restore, so every
                        // iteration starts from the same canvas state.
                        canvas.restore();
                        canvas.save();

                        if (beginDistance == finishDistance)
                            continue;

                        // Distance maps linearly onto the bitmap height. For example, 250 of a
                        // 1000 travelDistance starts at y = 256.
                        RectF position = new RectF(1024 / 2 - amount_of_white,
                                (int) ((beginDistance / travelDistance) * 1024),
                                1024 / 2 + amount_of_white,
                                (int) ((finishDistance / travelDistance) * 1024));
                        opaque_paint.setColor(getColorForSpeedValue
                                (freq, dataSet.getMinFrequency(), dataSet.getMaxFrequency(), false));
                        canvas.drawRect(position, opaque_paint);
                    }
                } else {             // any other lateral type
                    int amount_of_white = (int) (1.0 * 1024 / 2);

                    Paint opaque_paint = new Paint();
                    opaque_paint.setStyle(Paint.Style.FILL);
                    opaque_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    opaque_paint.setColor(Color.argb(136, 255, 0, 0));     // semi transparent red

                    canvas.drawRect(new RectF(0f, 1024 / 2 - amount_of_white,
                            (float) 1024, 1024 / 2 + amount_of_white), opaque_paint);

                    if(travelDistance <= 0) return overlay;

                    canvas.save();
                    for(int i = 0; i < dataSet.starts.length; i++) {
                        float beginDistance = (float)dataSet.starts[i];
                        float finishDistance = (float)dataSet.stops[i];
                        double freq = dataSet.frequencies[i];

                        canvas.restore();
                        canvas.save();

                        if(beginDistance != finishDistance) {
                            // Same scaling as the north-south case, but along X.
                            RectF position = new RectF((int)((beginDistance / travelDistance) * 1024),
                                            1024/2 - amount_of_white, (int) ((finishDistance / travelDistance)
                                    * 1024), 1024 / 2 + amount_of_white);

                            opaque_paint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(),
                                    dataSet.getMaxFrequency(), false));
                            canvas.drawRect(position, opaque_paint);
                        }
                    }
                }
            }
        } else {    // lateral == RenraRenApplication.lateralType.CIRCLE
            double minAngle = getGraphicalMin();
            double maxAngle = getGraphicalMax();
            // Equal limits are taken as a full circle.
            if(minAngle == maxAngle) {
                minAngle = 0;
                maxAngle = 360;
            }

            RectF bounds = new RectF();
            // VRI tables use only the middle half of the bitmap (256..768).
            if (isVRI) bounds.set(1024 / 4.f, 1024 / 4.f,
                    3 * 1024 / 4.f, 3 * 1024 / 4.f);
            else bounds.set(0, 0, 1024, 1024);

            double arcLength = maxAngle - minAngle;
            float sweepAngle;

            // A span of 359 or 360 draws a full disc. Otherwise the span wraps into 0..360: min
            // 300 and max 60 give -240, which becomes a 120-degree sweep.
            if(arcLength == 359 || arcLength == 360) sweepAngle = 360;
            else sweepAngle = (float) ((arcLength + 360) % 360);

            Paint opaque_paint = new Paint();
            opaque_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            opaque_paint.setStyle(Paint.Style.FILL);
            opaque_paint.setColor(Color.argb(128, 230, 230, 230));   // semi transparent
            // Canvas angles start at 3 o'clock and run clockwise, so subtracting 90 puts 0 degrees
            // at the top.
            canvas.drawArc(bounds, (float) (minAngle - 90), sweepAngle, true, opaque_paint);

            if (dataSet != null) {

                VFDTable speedTable = getVFDTableForDisplay(dataSet, minAngle, maxAngle);

                canvas.save();
                for (int i = 0; i < speedTable.starts.length; i++) {
                    float beginDegree = (float) (speedTable.starts[i] - 90);  // offset so that 0 degrees points up
                    float finishDegree = (float) (speedTable.stops[i] - 90);
                    double freq = speedTable.frequencies[i];

                    canvas.restore();
                    canvas.save();

                    if (beginDegree != finishDegree) {
                        opaque_paint.setColor(getColorForSpeedValue(freq, dataSet.getMinFrequency(),
                                dataSet.getMaxFrequency(), false));
                        // The +360 % 360 lets a sector cross 0 degrees. For example, 350 to 10
                        // sweeps 20 degrees.
                        canvas.drawArc(bounds, beginDegree, (finishDegree - beginDegree + 360) % 360, true, opaque_paint);
                    }
                }
            }

            if (showAngleIndicators)
                drawAngleIndicators(canvas);
        }

        return overlay;
    }

    public Bitmap drawZoneVRITableOverlayBitmap(ZoneVRITable dataSet, boolean isVRI) {
        int bitmapWidth = context.getResources().getInteger(R.integer.width_bitmap);
        int bitmapHeight = context.getResources().getInteger(R.integer.height_bitmap);

        int bitmapWidthMin = bitmapWidth / 2;
        int bitmapHeightMin = bitmapHeight / 2;

        // The bitmap created here will hold the shapes drawn for the zone VRI table
        Bitmap overlay = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);

        // The bitmap above is already allocated when null is returned here.
        if(lateral != RenraRenApplication.lateralType.CIRCLE) {
            // Only circular pivots are drawn here
            return null;
        } else {
            double minAngle = getGraphicalMin();
            double maxAngle = getGraphicalMax();
            if (minAngle == maxAngle) {
                minAngle = 0;
                maxAngle = 360;
            }

            // Bounds of the box in which the covered part of the circle is drawn
            RectF bounds = new RectF();
            if (isVRI) {
                bounds.set(bitmapWidth/4, bitmapHeight/4, bitmapWidth*3/4, bitmapHeight*3/4);
            } else {
                bounds.set(0, 0, bitmapWidth, bitmapHeight);
            }
            // Pixel radius of the drawn circle. It equals half of whichever bounds were chosen.
            double lengthOfPivot = bounds.width()/2;

            double arcLength = maxAngle - minAngle;
            float sweepAngle;

            if(arcLength == 359 || arcLength == 360) sweepAngle = 360;
            else sweepAngle = (float) ((arcLength + 360) % 360);

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(128, 230, 230, 230));        // semi transparent
            // First draw an empty background. We'll add color blocks on the next pass
            canvas.drawArc(bounds, (float) (minAngle - 90), sweepAngle, true, paint);

            if (dataSet != null) {

                ZoneVRITable speedTable = (ZoneVRITable) getSpeedTableForDisplay(dataSet, minAngle, maxAngle);
                canvas.save();
                RectF doughnut = new RectF();
                double maxDistance = 0;
                double distanceFromPivot;       // Distance from pivot point. This is used to draw a correct radius (panel width)

                for (int i = 0; i < speedTable.starts.length; i++) {
                    float beginDegree = (float) (speedTable.starts[i] - 90);  // offset so that 0 degrees points up
                    float finishDegree = (float) (speedTable.stops[i] - 90);
                    // startDistances must cover every start, or indexing startDistances,
                    // stopDistances and bases would fail. The loop stops at the first row once
                    // that is not the case.
                    if (speedTable.starts.length > speedTable.startDistances.length) {
                        break;  // prevents the out of bounds error
                    }

                    float beginDist = (float) speedTable.startDistances[i];
                    float finishDist = (float) speedTable.stopDistances[i];
                    double freq = speedTable.bases[i];

                    // Scale the distances so that the farthest stop distance seen so far
                    // matches the pivot length.
                    maxDistance = Math.max(maxDistance, finishDist);
                    float distanceScale = (float) (pivotLength / maxDistance);
                    float convertedBeginDist = beginDist * distanceScale;
                    float convertedFinishDist = distanceScale * finishDist;

                    canvas.restore();
                    canvas.save();

                    if (beginDegree == finishDegree) continue;

                    // Rings that reach past pivotLength after scaling are skipped.
                    if (!(convertedBeginDist <= pivotLength && convertedFinishDist <= pivotLength)) {
                        continue;
                    }

                    paint.setStyle(Paint.Style.STROKE);
                    // Pixels per pivot-length unit, times the ring's radial span. Example:
                    // lengthOfPivot 256 and pivotLength 400 give 0.64 px per unit, so a span of
                    // 100 is a 64 px stroke.
                    double strokeThickness = (1.0D * lengthOfPivot / pivotLength);
                    strokeThickness = Math.abs(convertedFinishDist - convertedBeginDist) * strokeThickness;
                    paint.setStrokeWidth((float) strokeThickness);

                    // convert position into coordinates for an arc or the canvas
                    distanceFromPivot = (convertedBeginDist + convertedFinishDist) / 2.0;
                    // Converts the mid radius to a pixel diameter. Strokes are centred on the arc,
                    // so a ring from 100 to 200 (mid 150) gives a 192 px diameter. With its 64 px
                    // stroke it covers radii 64..128 px.
                    distanceFromPivot = (float) (distanceFromPivot * (lengthOfPivot / pivotLength) * 2.0);

                    // Rings are centred on the bitmap centre, which is also the centre of bounds
                    // in both cases.
                    doughnut.set((float) (bitmapWidthMin - distanceFromPivot / 2),
                            (float) (bitmapHeightMin - distanceFromPivot / 2),
                            (float) (bitmapWidthMin + distanceFromPivot / 2),
                            (float) (bitmapHeightMin + distanceFromPivot / 2));
                    float distanceTraveled = (finishDegree - beginDegree + 360) % 360;

                    // Fall back to a computed color when the table defines none
                    int color = speedTable.colors[i];
                    // The parsed colour is fully transparent black, which is also 0. Either way
                    // the row counts as uncoloured, and the colour is computed from its base on a
                    // 0..100 scale.
                    if (color == 0 || color == Color.parseColor("#00000000")) {
                        paint.setColor(getColorForSpeedValue(freq, 0, 100, true));
                    } else {
                        paint.setColor(color);
                    }
                    canvas.drawArc(doughnut, beginDegree, distanceTraveled, false, paint);
                }
            }

            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }
        }
        return overlay;
    }

}
