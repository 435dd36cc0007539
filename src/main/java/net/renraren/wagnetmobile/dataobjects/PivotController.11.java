package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import com.torvotor.valley365.utilities.ColorManager;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;

/**
 * Overlay drawing shared by circular pivots and laterals. drawOverlayBitmap casts this to
 * CommanderVP, FieldCommander or IconLink after the matching is...() check, so those checks must
 * only be true for instances of those classes.
 */
public abstract class PivotController extends Unit {
    public int activeEndgunTable, activeEndgun2Table, activeEndgun3Table, activeEndgun4Table;
    public boolean hasEndgunControl, hasEndgun2Control, hasEndgun3Control, hasEndgun4Control;
    public boolean pumpState;
    public boolean roadAngleEnabled;
    public double pivotAngle = -1;

    public double startAngle, stopAtAngle;

    public boolean stopAngleEnabled;

    public boolean OTEnabled;
    public boolean wfpFlag;

    public boolean programFlag; // program running flag

    public boolean lateralInverseFlag;

    public double currDistance;

    /**
     * Read by index in drawOverlayBitmap as 0 NW, 1 NE, 2 SE, 3 SW, so the order of this array
     * must not change.
     */
    public Location[] cornerCoords = {new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW")};

    /**
     * Builds a new bitmap for the map. Circles are drawn as arcs about the bitmap centre; other
     * types are drawn as the cornerCoords quadrilateral, scaled to fit and centred. Later draws
     * cover earlier ones, so the order of steps is the layering.
     */
    public Bitmap drawOverlayBitmap(double currentMapZoom, boolean isSharingFragment) {
        RenraRenApplication.DeviceStatusTheme dst = ((RenraRenApplication) context.getApplicationContext()).deviceStatusTheme;

        ColorManager manager = new ColorManager(context);
        Paint.Cap cap = manager.getLineCapStyle();

        HashMap<String, Integer> colorMap = getStatusColor(false, currentMapZoom);

        // getStatusColor must return both keys; a missing key unboxes null and throws
        // NullPointerException.
        int overlayColor = colorMap.get("statusColor").intValue();
        int irrigatedColor = colorMap.get("irrigatedColor").intValue();
        int bitmapWidth = context.getResources().getInteger(R.integer.width_bitmap);
        int bitmapHeight = context.getResources().getInteger(R.integer.height_bitmap);

        RenraRenApplication.lateralType type = getPivotType();

        // Non-circle types always use 1024 x 1024, whatever the resources say.
        if (type != RenraRenApplication.lateralType.CIRCLE) {
            bitmapWidth = 1024;
            bitmapHeight = 1024;
        }

        // Example: 1024 px gives endGunSize 51, auxTableSize 32, halfWidth 512.
        int endGunSize = bitmapWidth / 20;
        int auxTableSize = bitmapWidth / 32;
        int halfWidth = bitmapWidth / 2;
        float centerX = halfWidth;

        // leave room outside the pivot for every extra endgun ring
        float radiusOffset;
        // The flags are tested from the highest endgun down, so endgun 4 alone still reserves
        // three rings. Example at 1024 px with endgun 4: 512 - 51*3 = 359, and ring 4's outer edge
        // reaches 359 + 3*51 = 512, the bitmap edge.
        if (hasEndgun4Control) {
            radiusOffset = halfWidth - endGunSize * 3;
        } else if (hasEndgun3Control) {
            radiusOffset = halfWidth - endGunSize * 2;
        } else if (hasEndgun2Control) {
            radiusOffset = halfWidth - endGunSize * 1;
        } else {
            radiusOffset = centerX;
        }
        int halfHeight = bitmapHeight / 2;

        // 1 forward, -1 reverse, 0 stopped
        boolean isMoving;
        double rotateArrow;
        if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            rotateArrow = 1.0;
            isMoving = true;
        } else if (getDirectionForDisplay() != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            rotateArrow = 0.0;
            isMoving = false;
        } else {
            rotateArrow = -1.0;
            isMoving = true;
        }

        // Only laterals flip the arrow for the inverse flag; circles keep it.
        if (type != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag) {
            rotateArrow = -rotateArrow;
        }

        //bitmap overlay
        Bitmap midPoints = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasMidPoints = new Canvas(midPoints);

        if (type == RenraRenApplication.lateralType.CIRCLE) {
            double graphicalMin = getGraphicalMin();
            double graphicalMax = getGraphicalMax();
            // Equal limits mean a full circle.
            if (graphicalMin == graphicalMax) {
                graphicalMin = 0.0;
                graphicalMax = 360.0;
            }
            double span = graphicalMax - graphicalMin;
            // Sweep in degrees, clockwise from graphicalMin. Example: min 300, max 60 gives span
            // -240 and sweep (120 % 360) = 120. A span of 359 or 360 is drawn as a full circle.
            // Adding 360 before % keeps the result non-negative for any span above -360, because
            // Java's % keeps the sign of the left operand.
            double sweep = span != 359.0 && span != 360.0 ? (span + 360.0) % 360.0 : 360.0;

            RectF mainRect = new RectF();
            float centerY = halfHeight;
            mainRect.set(centerX - radiusOffset, centerY - radiusOffset, centerX + radiusOffset, centerY + radiusOffset);

            Paint paintMidPoints = new Paint();
            // Flag 1 is Paint.ANTI_ALIAS_FLAG; setFlags replaces every other flag.
            paintMidPoints.setFlags(1);
            paintMidPoints.setColor(overlayColor);
            // Canvas arcs start at 3 o'clock and sweep clockwise; subtracting 90 puts 0 degrees at
            // 12 o'clock.
            float arcStart = (float) (graphicalMin - 90.0);
            float arcSweep = (float) sweep;
            canvasMidPoints.drawArc(mainRect, arcStart, arcSweep, true, paintMidPoints);

            double currentAngle = getPivotAngle();
            // An angle outside the graphical range snaps to min when moving forward and to max
            // otherwise, including when stopped.
            if (!between(currentAngle, graphicalMin, graphicalMax)) {
                currentAngle = rotateArrow == 1.0 ? graphicalMin : graphicalMax;
            }
            double currentStartAngle = getStartAngle();
            if (!between(currentStartAngle, graphicalMin, graphicalMax)) {
                currentStartAngle = rotateArrow == 1.0 ? graphicalMin : graphicalMax;
            }

            // irrigated part, swept in the direction of travel
            paintMidPoints.setFlags(1);
            paintMidPoints.setColor(irrigatedColor);
            double irrigatedSweep = currentAngle - currentStartAngle;
            // Forward or stopped adds 360 and reverse subtracts it, so the arc runs clockwise or
            // counter-clockwise from the start angle. Example: start 10, current 100, forward
            // gives (90+360)%360 = 90; start 100, current 10, reverse gives (-90-360)%360 = -90.
            // Equal angles draw nothing.
            canvasMidPoints.drawArc(mainRect, (float) (currentStartAngle - 90.0),
                    (float) ((rotateArrow == -1.0 ? irrigatedSweep - 360.0 : irrigatedSweep + 360.0) % 360.0),
                    true, paintMidPoints);

            // Valley theme only. Alpha is 255 below the transparency zoom and 128 otherwise, and a
            // zoom of 0 counts as not below it.
            if (programFlag && dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path programPath = new Path();
                programPath.addArc(mainRect, arcStart, arcSweep);
                programPath.lineTo(centerX, centerY);
                programPath.close();
                drawProgramRunningGraphic(canvasMidPoints, mainRect, programPath, (float) (endGunSize / 2.0),
                        currentMapZoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentMapZoom != 0.0 ? 255 : 128,
                        false);
            }

            // Most types count the pump as running from pressure; the listed types use the
            // reported pumpState. behind always counts as not running.
            boolean pumpRunning = !isTrackerSP() && !isCommanderVP() && !isIconLink() && !isPrecisionLink() && !isPivoTrac()
                    ? pressure() > 0.0 && !behind
                    : pumpState && !behind;

            // Valley theme skips these rings; it draws the water flow image at the end instead.
            if ((pumpRunning || wfpFlag) && dst != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                RectF pumpRect = new RectF();
                // Example: radiusOffset 512 gives a pump circle of 204 px, or 102 for the listed
                // types when they report zero pressure.
                int pumpRadius = (int) (radiusOffset * 0.4);
                if ((isPrecisionLink() || isTrackerSP() || isCommanderVP() || isIconLink()) && pressure() == 0.0) {
                    pumpRadius /= 2;
                }
                pumpRect.set(halfWidth - pumpRadius, halfHeight - pumpRadius, halfWidth + pumpRadius, halfHeight + pumpRadius);

                int wfpPivotColor = manager.getWfpPivotColor();
                int pumpPivotColor = manager.getPumpPivotColor();

                if (wfpFlag) {
                    canvasMidPoints.save();

                    // rings alternating between the water flow and pump colors
                    float ringWidth = pumpRadius / 5.0F;
                    paintMidPoints.setStyle(Paint.Style.STROKE);
                    paintMidPoints.setStrokeWidth(ringWidth);
                    for (int i = 0; i < 5; i++) {
                        if (i % 2 == 0 && i != 0) {
                            paintMidPoints.setColor(Color.argb(128, Color.red(wfpPivotColor), Color.green(wfpPivotColor), Color.blue(wfpPivotColor)));
                        } else {
                            paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                        }
                        float ringRadius = i * ringWidth;
                        canvasMidPoints.drawArc(new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, ringRadius + centerY),
                                arcStart, arcSweep, false, paintMidPoints);
                    }
                    canvasMidPoints.restore();
                } else {
                    Paint p1 = new Paint();
                    p1.setFlags(1);
                    p1.setStyle(Paint.Style.FILL);
                    p1.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                    canvasMidPoints.drawArc(pumpRect, arcStart, arcSweep, true, p1);
                }
            }

            //Draw end-gun tables:
            EndgunTable endgunTable = getCurrentEndgunTable();
            // A table is drawn only when its index matches the active index for that slot.
            if (endgunTable != null && endgunTable.index == activeEndgunTable) {
                // Endgun 1 is centred half a ring inside radiusOffset; rings 2 to 4 sit outside
                // it. At 1024 px with all four: radii 334, 384, 435 and 486, using integer
                // division (51*3/2 = 76, 51*5/2 = 127).
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgunTable, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (radiusOffset - endGunSize / 2), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, currentMapZoom));
            }
            EndgunTable endgun2Table = getCurrentEndgun2Table();
            if (endgun2Table != null && endgun2Table.index == activeEndgun2Table) {
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgun2Table, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (endGunSize / 2 + radiusOffset), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, currentMapZoom));
            }
            EndgunTable endgun3Table = getCurrentEndgun3Table();
            if (endgun3Table != null && endgun3Table.index == activeEndgun3Table) {
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgun3Table, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (endGunSize * 3 / 2 + radiusOffset), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3, currentMapZoom));
            }
            EndgunTable endgun4Table = getCurrentEndgun4Table();
            if (endgun4Table != null && endgun4Table.index == activeEndgun4Table) {
                drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(endgun4Table, graphicalMin, graphicalMax), centerX, centerY,
                        (int) (endGunSize * 5 / 2 + radiusOffset), endGunSize,
                        getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4, currentMapZoom));
            }

            // Both checks cast this to CommanderVP, so an IconLink must also be a CommanderVP, or
            // this throws ClassCastException.
            if (isCommanderVP() || isIconLink()) {
                CommanderVP commanderVP = (CommanderVP) this;
                EndgunTable auxRelay1Table = commanderVP.getCurrentAuxRelay1Table();
                if (auxRelay1Table != null && auxRelay1Table.index == commanderVP.activeAuxRelay1Table) {
                    // Aux rings sit inside the pivot. With field info present they move in half a
                    // ring to clear the field info ring at radiusOffset - 1.5*auxTableSize.
                    // Example, aux 32: relay 1 at r-96, relay 2 at r-64 without field info; r-112
                    // and r-80 with it.
                    drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(auxRelay1Table, graphicalMin, graphicalMax), centerX, centerY,
                            fieldinformation.isEmpty() ? (int) (radiusOffset - auxTableSize * 3) : (int) (radiusOffset - auxTableSize * 3.5),
                            auxTableSize,
                            getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, currentMapZoom));
                }
                EndgunTable auxRelay2Table = commanderVP.getCurrentAuxRelay2Table();
                if (auxRelay2Table != null && auxRelay2Table.index == commanderVP.activeAuxRelay2Table) {
                    drawEndgunTable(canvasMidPoints, getEndgunTableForDisplay(auxRelay2Table, graphicalMin, graphicalMax), centerX, centerY,
                            fieldinformation.isEmpty() ? (int) (radiusOffset - auxTableSize * 2) : (int) (radiusOffset - auxTableSize * 2.5),
                            auxTableSize,
                            getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2, currentMapZoom));
                }
            }

            if (!fieldinformation.isEmpty()) {
                drawFieldInfoTable(canvasMidPoints,
                        (FieldInfoTable) getEndgunTableForDisplay(new FieldInfoTable(context, fieldinformation, 0), graphicalMin, graphicalMax),
                        centerX, centerY, (int) (radiusOffset - auxTableSize * 1.5), auxTableSize);
            }

            Paint roadPaint = new Paint();
            roadPaint.setFlags(1);
            if (roadAngleEnabled) {
                float roadWidth = 0.1F * radiusOffset;
                roadPaint.setFlags(1);
                roadPaint.setStyle(Paint.Style.STROKE);
                roadPaint.setStrokeCap(cap);
                roadPaint.setAntiAlias(true);
                roadPaint.setDither(true);
                roadPaint.setStrokeWidth(roadWidth);
                roadPaint.setPathEffect(new DashPathEffect(new float[]{radiusOffset / 11.0F, 0.13636364F * radiusOffset}, 0.0F));
                roadPaint.setColor(manager.getRoadPivotColor());
                double roadLength = radiusOffset - roadWidth / 2.0F;
                // Endpoint is centre + (sin a, -cos a) * length, so a road angle of 0 points up
                // and 90 points right. length is shortened by half the stroke so the cap stays
                // inside the circle. Example: radiusOffset 512 gives a width of 51.2, dashes 46.5
                // on and 69.8 off, and a length of 486.4.
                canvasMidPoints.drawLine(centerX, centerY,
                        (float) (halfWidth - Math.cos(Math.toRadians(getRoadAngle() + 90.0)) * roadLength),
                        (float) (halfHeight - roadLength * Math.sin(Math.toRadians(getRoadAngle() + 90.0))), roadPaint);
            }

            // Direction lines appear for FieldCommander only on the PRO service, and for any
            // IconLink. A negative angle is skipped.
            if (isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (fieldCommander.fwdAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, fieldCommander.fwdAngle, centerX, centerY, radiusOffset, 1.0, manager.getArPivotColor());
                    }
                    if (fieldCommander.revAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, fieldCommander.revAngle, centerX, centerY, radiusOffset, -1.0, manager.getArPivotColor());
                    }
                }
            } else if (isIconLink()) {
                IconLink iconLink = (IconLink) this;
                if (iconLink.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (iconLink.fwdAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, iconLink.getFwdAngle(), centerX, centerY, radiusOffset, 1.0, manager.getArPivotColor());
                    }
                    if (iconLink.revAngle >= 0.0) {
                        drawPivotLineAtAngle(canvasMidPoints, iconLink.getRevAngle(), centerX, centerY, radiusOffset, -1.0, manager.getArPivotColor());
                    }
                }
            }

            if (stopAngleEnabled) {
                //If this for IC/IL/Pt, consider display SIS
                if (isSwingUniversalLinear()) {
                    // Casts this to IconLink, so a swing universal linear must be an IconLink.
                    if (((IconLink) this).canDisplaySIS) {
                        drawPivotLineAtAngle(canvasMidPoints, getStopAtAngle(), centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                    }
                } else {
                    drawPivotLineAtAngle(canvasMidPoints, getStopAtAngle(), centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                }
            }

            if (isFieldCommander()) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.dualSISEnabled) {
                    drawPivotLineAtAngle(canvasMidPoints, fieldCommander.dualSISAngle, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                    drawPivotLineAtAngle(canvasMidPoints, fieldCommander.dualSISAngle2, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                }
            } else if (isIconLink()) {
                IconLink iconLink = (IconLink) this;
                if (iconLink.dualSISEnabled) {
                    double dualSISAngle = iconLink.dualSISAngle;
                    double dualSISAngle2 = iconLink.dualSISAngle2;
                    // partial circles report the angles relative to the panel zero
                    if (((int) graphicalMax - (int) graphicalMin + 360) % 360 < 359) {
                        dualSISAngle = Double.sum(dualSISAngle, iconLink.panelZero);
                        dualSISAngle2 = Double.sum(dualSISAngle2, iconLink.panelZero);
                    }
                    drawPivotLineAtAngle(canvasMidPoints, dualSISAngle, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                    drawPivotLineAtAngle(canvasMidPoints, dualSISAngle2, centerX, centerY, radiusOffset, 0.0, manager.getSisPivotColor());
                }
            }

            if (hasValidPivotAngle()) {
                drawPivotLineAtAngle(canvasMidPoints, getPivotAngle(), centerX, centerY, radiusOffset, rotateArrow, manager.getAnglePivotColor());
            }

            // The load control image takes precedence over the fault image.
            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                drawLoadControlImage(canvasMidPoints, centerX, centerY, radiusOffset);
            } else if (isFault()) {
                drawFaultImage(canvasMidPoints, centerX, centerY, radiusOffset);
            }

            if (OTEnabled) {
                drawDiamondOnEdge(canvasMidPoints, radiusOffset, centerX, centerY);
            }
        } else {
            getMinLatitude();
            double maxLatitude = getMaxLatitude();
            double minLongitude = getMinLongitude();
            getMaxLongitude();
            double heightMeters = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double widthMeters = Math.abs((getMaxLongitude() - getMinLongitude())
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

            Location[] corners = this.cornerCoords;
            Location nw = corners[0];
            Location ne = corners[1];
            Location se = corners[2];
            Location sw = corners[3];

            // corner positions in meters, measured from the north-west of the bounding box
            float nwMetersX = (float) ((nw.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            // Negated so the north edge is 0 and y grows southward, matching canvas y.
            float nwMetersY = (float) (-(nw.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float neMetersX = (float) ((ne.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float neMetersY = (float) (-(ne.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float seMetersX = (float) ((se.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float seMetersY = (float) (-(se.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float swMetersX = (float) ((sw.getLongitude() - minLongitude)
                    * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float swMetersY = (float) (-(sw.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            // When the west side lies exactly on the min longitude, SW is nudged 0.1 m so swX -
            // nwX, the denominator of the west slope below, is not zero.
            if (nwMetersX == 0.0F && swMetersX == 0.0F) {
                swMetersX = 0.1F;
            }

            double scale;
            // Fits the larger dimension into half the bitmap. Example: 1024 px, a field 400 m high
            // and 200 m wide gives 512/400 = 1.28 px per metre. A zero-size box divides by zero
            // and gives an infinite scale.
            if (heightMeters > widthMeters) {
                scale = bitmapHeight / 2.0F / heightMeters;
            } else {
                scale = bitmapWidth / 2.0F / widthMeters;
            }
            float pixelsPerMeter = (float) scale;
            float nwX = pixelsPerMeter * nwMetersX;
            float nwY = nwMetersY * pixelsPerMeter;
            float neX = neMetersX * pixelsPerMeter;
            float neY = neMetersY * pixelsPerMeter;
            float seX = seMetersX * pixelsPerMeter;
            float seY = seMetersY * pixelsPerMeter;
            float swX = swMetersX * pixelsPerMeter;
            float swY = pixelsPerMeter * swMetersY;

            Path mainPath = new Path();
            mainPath.moveTo(nwX, nwY);
            mainPath.lineTo(neX, neY);
            mainPath.lineTo(seX, seY);
            mainPath.lineTo(swX, swY);
            mainPath.close();
            RectF mainRect = new RectF();
            mainPath.computeBounds(mainRect, true);

            float width = bitmapWidth;
            float midX = width / 2.0F;
            float height = bitmapHeight;
            float midY = height / 2.0F;
            // Centres the shape in the bitmap. The bar and arrows are built in the unshifted
            // coordinates and get this same offset before barCenter is added.
            mainPath.offset(midX - mainRect.centerX(), midY - mainRect.centerY());

            Paint paintMidPoints = new Paint();
            paintMidPoints.setStyle(Paint.Style.FILL);
            paintMidPoints.setFlags(1);
            getStatusColor(false);
            if (isSharingFragment) {
                getStatusColor(true, currentMapZoom);
            }
            paintMidPoints.setColor(overlayColor);
            canvasMidPoints.drawPath(mainPath, paintMidPoints);
            drawIrrigatedArea(canvasMidPoints, irrigatedColor);

            // Stroke is 1% of the larger of the shape's width and height taken from the min
            // corners.
            if (programFlag && dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                float minLeft = Math.min(nwX, swX);
                float minRight = Math.min(neX, seX);
                float minTop = Math.min(nwY, neY);
                float minBottom = Math.min(swY, seY);
                float extent = Math.max(Math.abs(minRight - minLeft), Math.abs(minBottom - minTop));
                drawProgramRunningGraphic(canvasMidPoints, new RectF(0.0F, 0.0F, width, height), mainPath, 0.01F * extent,
                        currentMapZoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && currentMapZoom != 0.0 ? 255 : 128,
                        true);
            }

            // Same rule as the circle branch, except PrecisionLink is not in the pumpState list
            // here and is judged by pressure.
            boolean pumpRunning = !isTrackerSP() && !isCommanderVP() && !isIconLink() && !isPivoTrac()
                    ? pressure() > 0.0 && !behind
                    : pumpState && !behind;

            // Percentage turned into a 0..1 fraction along the travel direction, clamped below.
            float fraction = (float) (getLateralPositionValue(currDistance) / 100.0);

            //Draw end-gun tables:
            EndgunTable endgunTable;
            int endgunLateralSide1;
            int endgunLateralSide2;
            // Endgun 1 is always drawn with 0; its lateralSide only decides the value endgun 2
            // receives.
            if (hasEndgunControl && (endgunTable = getCurrentEndgunTable()) != null) {
                if (endgunTable.lateralSide == 0) {
                    endgunLateralSide1 = 1;
                    endgunLateralSide2 = 0;
                } else {
                    endgunLateralSide1 = 0;
                    endgunLateralSide2 = 1;
                }
                drawLateralEndgunTableOverlayBitmap(canvasMidPoints, getColorForEndgunType(endgunTable.type, currentMapZoom), endgunTable, 0);
            } else {
                endgunLateralSide1 = 0;
                endgunLateralSide2 = 0;
            }

            if (hasEndgun2Control) {
                EndgunTable endgun2Table = getCurrentEndgun2Table();
                if (endgun2Table != null) {
                    // Endgun 2 gets 1 when both tables have lateralSide 0 or both nonzero, and 0
                    // otherwise. It is always 0 when endgun 1 is absent or has no table.
                    int tempLateralSide = (endgun2Table.lateralSide == 0) ? endgunLateralSide1 : endgunLateralSide2;
                    drawLateralEndgunTableOverlayBitmap(canvasMidPoints, getColorForEndgunType(endgun2Table.type, currentMapZoom), endgun2Table, tempLateralSide);
                }
            }

            // LATERAL_NS draws a west-to-east bar that moves from the north edge to the south
            // edge; the other branch draws a north-to-south bar that moves from west to east.
            if (type == RenraRenApplication.lateralType.LATERAL_NS) {
                if ((pumpRunning || wfpFlag) && dst != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                    // The pump area spans the middle half (25% to 75%) of the north and south
                    // edges.
                    double topDx = neX - nwX;
                    double topDy = neY - nwY;
                    float left_top = (float) (nwX + topDx * 0.25);
                    float left_top_y = (float) (nwY + topDy * 0.25);
                    float right_top = (float) (nwX + topDx * 0.75);
                    float right_top_y = (float) (nwY + topDy * 0.75);
                    double bottomDx = seX - swX;
                    double bottomDy = seY - swY;
                    float left_bottom_y = (float) (swY + 0.25 * bottomDy);
                    float right_bottom = (float) (swX + bottomDx * 0.75);
                    float right_bottom_y = (float) (swY + bottomDy * 0.75);

                    Path path1 = new Path();
                    path1.moveTo(left_top, left_top_y);
                    path1.lineTo(right_top, right_top_y);
                    path1.lineTo(right_bottom, right_bottom_y);
                    float left_bottom = (float) (swX + bottomDx * 0.25);
                    path1.lineTo(left_bottom, left_bottom_y);
                    path1.close();
                    RectF rect1 = new RectF();
                    path1.computeBounds(rect1, true);
                    path1.offset(midX - rect1.centerX(), midY - rect1.centerY());

                    int wfpPivotColor = manager.getWfpPivotColor();
                    int pumpPivotColor = manager.getPumpPivotColor();

                    if (wfpFlag) {
                        canvasMidPoints.save();

                        // 7 stripes alternating between the water flow and pump colors
                        double mXStepLeft = (right_top - left_top) / 7.0;
                        double mYStepLeft = (right_top_y - left_top_y) / 7.0;
                        double mXStepRight = (right_bottom - left_bottom) / 7.0;
                        double mYStepRight = (right_bottom_y - left_bottom_y) / 7.0;
                        for (int i = 0; i < 7; i++) {
                            Path stripe = new Path();
                            paintMidPoints = new Paint();

                            if (i % 2 == 0) {
                                paintMidPoints.setColor(Color.argb(128, Color.red(wfpPivotColor), Color.green(wfpPivotColor), Color.blue(wfpPivotColor)));
                            } else {
                                paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                            }

                            float left_y1 = (float) (left_top_y + (i + 1) * mYStepLeft);
                            float right_x0 = (float) (left_bottom + i * mXStepRight);
                            float right_y0 = (float) (left_bottom_y + i * mYStepRight);
                            float right_x1 = (float) (left_bottom + (i + 1) * mXStepRight);
                            float right_y1 = (float) (left_bottom_y + (i + 1) * mYStepRight);

                            stripe.moveTo((float) (left_top + i * mXStepLeft), (float) (left_top_y + i * mYStepLeft));
                            stripe.lineTo((float) (left_top + (i + 1) * mXStepLeft), left_y1);
                            stripe.lineTo(right_x1, right_y1);
                            stripe.lineTo(right_x0, right_y0);
                            stripe.close();
                            RectF stripeRect = new RectF();
                            stripe.computeBounds(stripeRect, true);
                            stripe.offset(midX - rect1.centerX(), midY - stripeRect.centerY());

                            paintMidPoints.setStyle(Paint.Style.FILL);
                            paintMidPoints.setFlags(1);
                            paintMidPoints.setShader(null);
                            canvasMidPoints.drawPath(stripe, paintMidPoints);
                        }
                        canvasMidPoints.restore();
                    } else {
                        paintMidPoints = new Paint();
                        paintMidPoints.setStyle(Paint.Style.FILL);
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setShader(null);
                        paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                        canvasMidPoints.drawPath(path1, paintMidPoints);
                    }
                }

                // For sharing, the dash scales inversely with field size (500 m gives 50, width
                // 36). Otherwise it follows the bitmap: 1024 px gives length 89.6, width 64.5 and
                // offset 12.5.
                double dashLength = 25000.0 / heightMeters;
                double dashWidth = 0.72 * dashLength;
                double offset = (dashLength - dashWidth) * 0.707;
                if (!isSharingFragment) {
                    double size = bitmapWidth;
                    dashLength = 0.125 * size * 0.7;
                    dashWidth = size * 0.09 * 0.7;
                    offset = (dashLength - dashWidth) * 0.5;
                }
                // The Valley theme always uses a 10 px bar; other themes use the dash width.
                double lineWidth = dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME ? 10.0 : dashWidth;

                // keep the whole bar inside the bitmap
                double dashHalf = dashLength / 2.0;
                // Keeps the bar centre at least half a dash from either end. Example: 1024 px and
                // dashLength 89.6 limit fraction to 0.04375..0.95625.
                float clampedFraction = Math.min((float) (bitmapHeight - dashHalf) / height, Math.max((float) dashHalf / height, fraction));

                float startMidY = (nwY + neY) / 2.0F;
                float startMidX = (nwX + neX) / 2.0F;
                // Bar centre interpolates between the midpoints of the north and south edges by
                // the clamped fraction.
                float barCenterY = startMidY + ((swY + seY) / 2.0F - startMidY) * clampedFraction;
                float barCenterX = startMidX + clampedFraction * ((swX + seX) / 2.0F - startMidX);

                // A vertical edge divides by zero in float and gives an infinite or NaN slope,
                // which is passed through eliminateInfinities before use.
                float westSlope = RenraRenApplication.eliminateInfinities((swY - nwY) / (swX - nwX));
                float eastSlope = RenraRenApplication.eliminateInfinities((seY - neY) / (seX - neX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));

                // bar end on the west side, then its extent to the east side
                float crossX = 1.0F / (westSlope - northSlope) * (barCenterY - northSlope * barCenterX + westSlope * nwX - nwY);
                float crossY = westSlope * (crossX - nwX) + nwY;
                float barSlope = (barCenterY - crossY) / (barCenterX - crossX);
                // Same method against the east edge: the x where the bar line meets the east side,
                // minus crossX, so distance is the bar's length from the west side to the east
                // side.
                float barDx = 1.0F / (eastSlope - barSlope) * (eastSlope * neX - neY - barSlope * crossX + crossY) - crossX;
                float barDy = barSlope * barDx + crossY - crossY;
                float distance = (float) Math.sqrt(barDx * barDx + barDy * barDy);
                float angle = (float) Math.atan2(barDy, barDx);

                Matrix m = new Matrix();
                // 57.2957... is degrees per radian; Matrix.postRotate takes degrees.
                m.postRotate((float) (angle * 57.29577951308232), 0.0F, 0.0F);

                if (stopAngleEnabled) {
                    //If this for IC/IL/Pt, consider display SIS
                    if (isSwingUniversalLinear()) {
                        if (((IconLink) this).canDisplaySIS) {
                            drawLateralLineAtDistance(canvasMidPoints, stopAtAngle, manager.getSisPivotColor(), type);
                        }
                    } else {
                        drawLateralLineAtDistance(canvasMidPoints, stopAtAngle, manager.getSisPivotColor(), type);
                    }
                }

                if (isFieldCommander() || isIconLink()) {
                    boolean canDisplayDualSIS;
                    double dualSISAngle2;
                    double dualSISAngle;
                    if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        canDisplayDualSIS = fieldCommander.dualSISEnabled;
                        dualSISAngle = fieldCommander.dualSISAngle;
                        dualSISAngle2 = fieldCommander.dualSISAngle2;
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        canDisplayDualSIS = iconLink.dualSISEnabled;
                        dualSISAngle = iconLink.dualSISAngle;
                        dualSISAngle2 = iconLink.dualSISAngle2;
                    } else {
                        dualSISAngle = 0.0;
                        dualSISAngle2 = 0.0;
                        canDisplayDualSIS = false;
                    }
                    if (canDisplayDualSIS) {
                        if (dualSISAngle >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle, manager.getSisPivotColor(), type);
                        }
                        if (dualSISAngle2 >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle2, manager.getSisPivotColor(), type);
                        }
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        drawLateralLineAtDistanceForAutoReverse(iconLink.directionFrequency, iconLink.fwdAngle, iconLink.revAngle,
                                canvasMidPoints, manager, type);
                    } else if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        drawLateralLineAtDistanceForAutoReverse(fieldCommander.directionFrequency, fieldCommander.fwdAngle,
                                fieldCommander.revAngle, canvasMidPoints, manager, type);
                    }
                }

                paintMidPoints.setShader(null);
                Path barPath = new Path();
                barPath.moveTo(-distance / 2.0F, 0.0F);
                barPath.lineTo(distance / 2.0F, 0.0F);
                barPath.transform(m);
                barPath.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                barPath.offset(barCenterX, barCenterY);

                // Wider outline drawn before the bar, so the bar drawn later leaves a rim of
                // (dashLength - lineWidth)/2 on each side, 12.5 px at 1024.
                if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                    paintMidPoints.setStrokeWidth((float) dashLength);
                    paintMidPoints.setStrokeCap(cap);
                    paintMidPoints.setStyle(Paint.Style.STROKE);
                    canvasMidPoints.drawPath(barPath, paintMidPoints);
                }

                // an arrow that would leave the bitmap is drawn on the other side of the bar
                float arrowOffset = (float) (barCenterY + (lineWidth * 1.6f + offset) * rotateArrow);
                boolean arrowBeyondEdge;
                if (isMoving) {
                    // halfHeight - midY is 0 and halfHeight + midY is the bitmap height, so this
                    // tests the whole bitmap.
                    arrowBeyondEdge = arrowOffset < halfHeight - midY || arrowOffset > halfHeight + midY;
                } else {
                    arrowBeyondEdge = false;
                }

                // Drawn before the bar so the bar covers the arrow's base. A stopped unit has
                // rotateArrow 0 and gets no arrow.
                if (isMoving && !arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(baseFlip, 0.0F);
                        comps.lineTo((float) (lineWidth * 1.5 + offset), 0.0F);
                        comps.lineTo(0.0F, (float) (rotateArrow * 1.6f * lineWidth + offset));
                        comps.lineTo(baseFlip, 0.0F);
                        comps.close();
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                        paintMidPoints.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, paintMidPoints);
                    } else {
                        // Open chevron stroked at half the line width. Example, lineWidth 10: base
                        // corners at 20 px from the bar and 15 px either side, tip at 35.
                        float arrowWidth = (float) lineWidth;
                        float arrowBase = arrowWidth * 2.0F;
                        float baseY = (float) (arrowBase * rotateArrow);
                        Path path = new Path();
                        path.moveTo(arrowWidth * -1.5F, baseY);
                        path.lineTo(0.0F, (float) ((arrowWidth * 3.0F / 2.0F + arrowBase) * rotateArrow));
                        path.lineTo(arrowWidth * 1.5F, baseY);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setStrokeWidth(arrowWidth / 2.0F);
                        paintMidPoints.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, paintMidPoints);
                    }
                }

                paintMidPoints.setColor(manager.getAnglePivotColor());
                float lineWidthF = (float) lineWidth;
                paintMidPoints.setStrokeWidth(lineWidthF);
                paintMidPoints.setStrokeCap(cap);
                paintMidPoints.setStyle(Paint.Style.STROKE);
                canvasMidPoints.drawPath(barPath, paintMidPoints);

                // Drawn after the bar on the opposite side, still pointing in the direction of
                // travel.
                if (arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(baseFlip, 0.0F);
                        comps.lineTo((float) (lineWidth * 1.5 + offset), 0.0F);
                        comps.lineTo(0.0F, (float) (rotateArrow * 1.6f * lineWidth));
                        comps.lineTo(baseFlip, 0.0F);
                        comps.close();
                        // Shifts the triangle 2.3 line widths against the direction of travel,
                        // onto the other side of the bar.
                        comps.offset(0.0F, (float) (-rotateArrow * 2.3f * lineWidth));
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        Paint p2 = new Paint();
                        p2.setFlags(1);
                        p2.setStyle(Paint.Style.STROKE);
                        p2.setColor(manager.getOuterStrokePivotColor());
                        p2.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, p2);
                    } else {
                        float arrowBase = 4.0F * lineWidthF;
                        double backwards = -rotateArrow;
                        float baseY = (float) (arrowBase * backwards);
                        Path path = new Path();
                        path.moveTo(lineWidthF * -1.5F, baseY);
                        // Base at 4*lineWidth and tip at 2.5*lineWidth on the far side, so the tip
                        // faces the bar. Example, lineWidth 10: base -40, tip -25 for forward.
                        path.lineTo(0.0F, (float) (backwards * (-(lineWidthF * 3.0F) / 2.0F + arrowBase)));
                        path.lineTo(1.5F * lineWidthF, baseY);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        Paint p1 = new Paint();
                        p1.setFlags(1);
                        p1.setStyle(Paint.Style.STROKE);
                        p1.setStrokeWidth(lineWidthF / 2.0F);
                        p1.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, p1);
                    }
                }
            } else {
                if ((pumpRunning || wfpFlag) && dst != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                    // The pump area spans the middle half (25% to 75%) of the west and east edges.
                    double westDx = swX - nwX;
                    double westDy = swY - nwY;
                    float left_top = (float) (nwX + westDx * 0.25);
                    float left_top_y = (float) (nwY + westDy * 0.25);
                    double eastDx = seX - neX;
                    double eastDy = seY - neY;
                    float right_top = (float) (neX + eastDx * 0.25);
                    float right_top_y = (float) (neY + 0.25 * eastDy);
                    float right_bottom = (float) (neX + eastDx * 0.75);
                    float right_bottom_y = (float) (neY + eastDy * 0.75);

                    Path path1 = new Path();
                    path1.moveTo(left_top, left_top_y);
                    path1.lineTo(right_top, right_top_y);
                    path1.lineTo(right_bottom, right_bottom_y);
                    float left_bottom = (float) (nwX + westDx * 0.75);
                    float left_bottom_y = (float) (nwY + westDy * 0.75);
                    path1.lineTo(left_bottom, left_bottom_y);
                    path1.close();
                    RectF rect1 = new RectF();
                    path1.computeBounds(rect1, true);
                    path1.offset(midX - rect1.centerX(), midY - rect1.centerY());

                    int wfpPivotColor = manager.getWfpPivotColor();
                    int pumpPivotColor = manager.getPumpPivotColor();

                    if (wfpFlag) {
                        canvasMidPoints.save();

                        // 7 stripes alternating between the water flow and pump colors
                        double mXStepLeft = (left_bottom - left_top) / 7.0;
                        double mYStepLeft = (left_bottom_y - left_top_y) / 7.0;
                        double mXStepRight = (right_bottom - right_top) / 7.0;
                        double mYStepRight = (right_bottom_y - right_top_y) / 7.0;
                        for (int i = 0; i < 7; i++) {
                            Path stripe = new Path();
                            paintMidPoints = new Paint();

                            if (i % 2 == 0) {
                                paintMidPoints.setColor(Color.argb(128, Color.red(wfpPivotColor), Color.green(wfpPivotColor), Color.blue(wfpPivotColor)));
                            } else {
                                paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                            }

                            float right_x0 = (float) (right_top + i * mXStepRight);
                            float right_y0 = (float) (i * mYStepRight + right_top_y);
                            float right_x1 = (float) (right_top + (i + 1) * mXStepRight);
                            float right_y1 = (float) (right_top_y + (i + 1) * mYStepRight);

                            stripe.moveTo((float) (left_top + i * mXStepLeft), (float) (left_top_y + i * mYStepLeft));
                            stripe.lineTo(right_x0, right_y0);
                            stripe.lineTo(right_x1, right_y1);
                            stripe.lineTo((float) (left_top + (i + 1) * mXStepLeft), (float) (left_top_y + (i + 1) * mYStepLeft));
                            stripe.close();
                            RectF stripeRect = new RectF();
                            stripe.computeBounds(stripeRect, true);
                            stripe.offset(midX - stripeRect.centerX(), midY - rect1.centerY());

                            paintMidPoints.setStyle(Paint.Style.FILL);
                            paintMidPoints.setFlags(1);
                            paintMidPoints.setShader(null);
                            canvasMidPoints.drawPath(stripe, paintMidPoints);
                        }
                        canvasMidPoints.restore();
                    } else {
                        paintMidPoints = new Paint();
                        paintMidPoints.setStyle(Paint.Style.FILL);
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setShader(null);
                        paintMidPoints.setColor(Color.argb(128, Color.red(pumpPivotColor), Color.green(pumpPivotColor), Color.blue(pumpPivotColor)));
                        canvasMidPoints.drawPath(path1, paintMidPoints);
                    }
                }

                double dashLength = 25000.0 / widthMeters;
                double dashWidth = 0.72 * dashLength;
                double offset = (dashLength - dashWidth) * 0.707;
                if (!isSharingFragment) {
                    double size = bitmapWidth;
                    dashLength = 0.125 * size * 0.7;
                    dashWidth = size * 0.09 * 0.7;
                    offset = (dashLength - dashWidth) * 0.5;
                }
                double lineWidth = dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME ? 10.0 : dashWidth;

                // keep the whole bar inside the bitmap
                double dashHalf = dashLength / 2.0;
                float clampedFraction = Math.min((float) (bitmapWidth - dashHalf) / width, Math.max((float) dashHalf / width, fraction));

                float startMidY = (nwY + swY) / 2.0F;
                float startMidX = (nwX + swX) / 2.0F;
                float barCenterY = startMidY + ((neY + seY) / 2.0F - startMidY) * clampedFraction;
                float barCenterX = startMidX + clampedFraction * ((neX + seX) / 2.0F - startMidX);

                float southSlope = RenraRenApplication.eliminateInfinities((seY - swY) / (seX - swX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));
                float negWestSlope = RenraRenApplication.eliminateInfinities(-(swY - nwY) / (swX - nwX));

                // bar end on the south side, then its extent to the north side
                float crossX = 1.0F / (southSlope + negWestSlope) * (negWestSlope * barCenterX + barCenterY + southSlope * swX - swY);
                float crossY = southSlope * (crossX - swX) + swY;
                float barSlope = (barCenterY - crossY) / (barCenterX - crossX);
                // x where the bar line meets the north edge, minus crossX, giving the bar's run
                // from the south side to the north side.
                float barDx = 1.0F / (northSlope - barSlope) * (northSlope * nwX - nwY - barSlope * crossX + crossY) - crossX;
                float barDy = barSlope * barDx + crossY - crossY;
                float distance = (float) Math.sqrt(barDx * barDx + barDy * barDy);
                // atan2(-dx, dy) measures the bar from the vertical axis because the bar path
                // below is built along y; 57.2957... converts radians to degrees.
                float angle = (float) ((float) Math.atan2(-barDx, barDy) * 57.29577951308232);
                // For an inverse lateral, a negative angle is turned half a turn so the bar's
                // local axis, and the arrow built on it, faces the other way.
                float rotation = angle < 0.0F && lateralInverseFlag ? angle + 180.0F : angle;

                Matrix m = new Matrix();
                m.postRotate(rotation, 0.0F, 0.0F);

                if (stopAngleEnabled) {
                    drawLateralLineAtDistance(canvasMidPoints, stopAtAngle, manager.getSisPivotColor(), type);
                }

                if (isFieldCommander() || isIconLink()) {
                    boolean canDisplayDualSIS;
                    double dualSISAngle2;
                    double dualSISAngle;
                    if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        canDisplayDualSIS = fieldCommander.dualSISEnabled;
                        dualSISAngle = fieldCommander.dualSISAngle;
                        dualSISAngle2 = fieldCommander.dualSISAngle2;
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        canDisplayDualSIS = iconLink.dualSISEnabled;
                        dualSISAngle = iconLink.dualSISAngle;
                        dualSISAngle2 = iconLink.dualSISAngle2;
                    } else {
                        dualSISAngle = 0.0;
                        dualSISAngle2 = 0.0;
                        canDisplayDualSIS = false;
                    }
                    if (canDisplayDualSIS) {
                        if (dualSISAngle >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle, manager.getSisPivotColor(), type);
                        }
                        if (dualSISAngle2 >= 0.0) {
                            drawLateralLineAtDistance(canvasMidPoints, dualSISAngle2, manager.getSisPivotColor(), type);
                        }
                    } else if (isIconLink()) {
                        IconLink iconLink = (IconLink) this;
                        drawLateralLineAtDistanceForAutoReverse(iconLink.directionFrequency, iconLink.fwdAngle, iconLink.revAngle,
                                canvasMidPoints, manager, type);
                    } else if (isFieldCommander()) {
                        FieldCommander fieldCommander = (FieldCommander) this;
                        drawLateralLineAtDistanceForAutoReverse(fieldCommander.directionFrequency, fieldCommander.fwdAngle,
                                fieldCommander.revAngle, canvasMidPoints, manager, type);
                    }
                }

                paintMidPoints.setShader(null);
                Path barPath = new Path();
                barPath.moveTo(0.0F, -distance / 2.0F);
                barPath.lineTo(0.0F, distance / 2.0F);
                barPath.transform(m);
                barPath.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                barPath.offset(barCenterX, barCenterY);

                if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                    paintMidPoints.setStrokeWidth((float) dashLength);
                    paintMidPoints.setStrokeCap(cap);
                    paintMidPoints.setStyle(Paint.Style.STROKE);
                    canvasMidPoints.drawPath(barPath, paintMidPoints);
                }

                //check for end of field
                float arrowOffset = (float) (barCenterX + (lineWidth * 1.6f + offset) * rotateArrow);
                // centerX - midX is 0 and centerX + midX is the bitmap width, so the arrow must
                // stay within 0..width.
                boolean arrowBeyondEdge = isMoving && (arrowOffset < centerX - midX || arrowOffset > centerX + midX);

                if (isMoving && !arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(0.0F, baseFlip);
                        comps.lineTo(0.0F, (float) (lineWidth * 1.5 + offset));
                        comps.lineTo((float) -(rotateArrow * 1.6f * lineWidth), 0.0F);
                        comps.lineTo(0.0F, baseFlip);
                        comps.close();
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setColor(manager.getOuterStrokePivotColor());
                        paintMidPoints.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, paintMidPoints);
                    } else {
                        float arrowWidth = (float) lineWidth;
                        float arrowBase = arrowWidth * 2.0F;
                        double backwards = -rotateArrow;
                        float baseX = (float) (arrowBase * backwards);
                        Path path = new Path();
                        path.moveTo(baseX, arrowWidth * -1.5F);
                        path.lineTo((float) (backwards * (arrowWidth * 3.0F / 2.0F + arrowBase)), 0.0F);
                        path.lineTo(baseX, arrowWidth * 1.5F);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        paintMidPoints = new Paint();
                        paintMidPoints.setFlags(1);
                        paintMidPoints.setStyle(Paint.Style.STROKE);
                        paintMidPoints.setStrokeWidth(arrowWidth / 2.0F);
                        paintMidPoints.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, paintMidPoints);
                    }
                }

                paintMidPoints.setColor(manager.getAnglePivotColor());
                float lineWidthF = (float) lineWidth;
                paintMidPoints.setStrokeWidth(lineWidthF);
                paintMidPoints.setStrokeCap(cap);
                paintMidPoints.setStyle(Paint.Style.STROKE);
                canvasMidPoints.drawPath(barPath, paintMidPoints);

                if (arrowBeyondEdge) {
                    if (dst == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        float baseFlip = (float) (lineWidth * -1.5 - offset);
                        Path comps = new Path();
                        comps.setFillType(Path.FillType.EVEN_ODD);
                        comps.moveTo(0.0F, baseFlip);
                        comps.lineTo(0.0F, (float) (lineWidth * 1.5 + offset));
                        comps.lineTo((float) (-rotateArrow * 1.6f * lineWidth), 0.0F);
                        comps.lineTo(0.0F, baseFlip);
                        comps.close();
                        comps.offset((float) (2.3f * rotateArrow * lineWidth), 0.0F);
                        comps.transform(m);
                        comps.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        comps.offset(barCenterX, barCenterY);

                        Paint p = new Paint();
                        p.setFlags(1);
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(comps, p);

                        Paint p2 = new Paint();
                        p2.setFlags(1);
                        p2.setStyle(Paint.Style.STROKE);
                        p2.setColor(manager.getAnglePivotColor());
                        p2.setStrokeWidth((float) ((dashLength - lineWidth) * 0.5));
                        canvasMidPoints.drawPath(comps, p2);
                    } else {
                        float arrowBase = 4.0F * lineWidthF;
                        float baseX = (float) (arrowBase * rotateArrow);
                        Path path = new Path();
                        path.moveTo(baseX, lineWidthF * -1.5F);
                        path.lineTo((float) ((-(lineWidthF * 3.0F) / 2.0F + arrowBase) * rotateArrow), 0.0F);
                        path.lineTo(baseX, 1.5F * lineWidthF);
                        path.transform(m);
                        path.offset(midX - mainRect.centerX(), midY - mainRect.centerY());
                        path.offset(barCenterX, barCenterY);

                        Paint p1 = new Paint();
                        p1.setFlags(1);
                        p1.setStyle(Paint.Style.STROKE);
                        p1.setStrokeWidth(lineWidthF / 2.0F);
                        p1.setColor(manager.getAnglePivotColor());
                        canvasMidPoints.drawPath(path, p1);
                    }
                }
            }

            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                drawLoadControlImage(canvasMidPoints, centerX, halfHeight, radiusOffset / 2.0F);
            } else if (isFault()) {
                drawFaultImage(canvasMidPoints, centerX, halfHeight, radiusOffset);
            }
        }

        // Valley theme shows water flow as an image drawn last, over both shapes.
        if ((isFieldCommander() || isIconLink() || isCommanderVP()) && wfpFlag && dst == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
            drawPivotWfpImage(canvasMidPoints, centerX, halfHeight, radiusOffset);
        }

        // A new bitmap on every call, owned by the caller.
        return midPoints;
    }
}
