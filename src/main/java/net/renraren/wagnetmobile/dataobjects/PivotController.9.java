package net.renraren.wagnetmobile.dataobjects;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.torvotor.valley365.utilities.ColorManager;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the base for pivot and lateral units, and it draws their glance status graphic: a circle
 * sector for circle pivots, or a square for laterals.
 */
public abstract class PivotController extends Unit {
    
    public double pivotAngle = -1;
    public boolean OTEnabled;
    public boolean roadAngleEnabled;
    public boolean stopAngleEnabled;
    public boolean pumpState;
    public boolean wfpFlag = false;
    public boolean programFlag;
    public boolean lateralInverseFlag;
    public boolean hasEndgunControl;
    public boolean hasEndgun2Control;
    public EndgunTable[] endgunTables;
    public EndgunTable[] endgun2Tables;
    public int activeEndgunTable;
    public int activeEndgun2Table;
    public int activeEndgun3Table;
    public int activeEndgun4Table;
    public double currDistance;
    public double startAngle;
    public double stopAtAngle;
    public RenraRenApplication.pivotStatus status = RenraRenApplication.pivotStatus.OFF;
    public static double GLANCE_ENDGUN_STROKE_WIDTH = (1.0 / 16.0);

    /**
     * Draws the glance graphic centred in a width x height area offset by xAdj and yAdj. The
     * layers are drawn in this order: base fill, irrigated area, program, pump and WFP, tables,
     * lines, position marker, then status images. Each later layer covers the earlier ones.
     */
    public void drawGlanceGraphic(Canvas canvas, float width, float height, float xAdj, float yAdj)
    {
        int statusColor = 0, irrigatedColor = 0;
        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();

        RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
        ColorManager colorManager = new ColorManager(context);
        Paint.Cap lineCap = colorManager.getLineCapStyle();
        canvas.save();

        // A missing key leaves the colour at 0, which is fully transparent, so that layer draws
        // nothing visible.
        HashMap<String, Integer> statusColorMap = getStatusColor(false);
        if (statusColorMap.containsKey("statusColor")) {
            statusColor = statusColorMap.get("statusColor");
        }
        if (statusColorMap.containsKey("irrigatedColor")) {
            irrigatedColor = statusColorMap.get("irrigatedColor");
        }

        float minP = Math.min(height / 2, width / 2);
        int xLoc = (int)(xAdj + (width / 2.0));
        int yLoc = (int)(yAdj + (height / 2.0));

        // The base stroke unit is 1/16 of half the smaller side: a 200 x 160 area gives minP 80
        // and weight 5. The value is truncated to int, so a short side under 32 px gives weight 0.
        int weight = (int)(minP * GLANCE_ENDGUN_STROKE_WIDTH);
        int weightForSIS = (int)(minP * GLANCE_ENDGUN_STROKE_WIDTH);
        float radius = getPivotGraphicRadius(minP, weight);
        double direction = 0;
        boolean doDirection = false;
        double dirFactor;

        if (this.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            direction = 1;
            doDirection = true;
        } else if (this.getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            direction = -1;
            doDirection = true;
        }
        RenraRenApplication.lateralType ltType = this.getPivotType();
        dirFactor = direction;
        // Inversion applies only to laterals; a circle always uses the reported direction.
        // dirFactor stays 0 when no direction is known.
        if (ltType != RenraRenApplication.lateralType.CIRCLE) {
            if (lateralInverseFlag) {
                dirFactor = -direction;
            }
        }

        // The default widths scale with the radius. A radius of 64 gives thickness 14,
        // thicknessRatio 10.5 and outlineWidth (14 - 10.5) / 2 = 1.75. The theme tested below sets
        // both widths to weight, so its outlineWidth is 0.
        float thickness = (0.875f * radius) / 4f;
        float thicknessRatio = radius / 4f * 0.65625f;
        if (theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
            thickness = weight;
            thicknessRatio = weight;
        }
        // This is the border left on each side when a bar of thicknessRatio is drawn over a bar of
        // thickness.
        float outlineWidth = (thickness - thicknessRatio) * 0.5f;

        if (ltType == RenraRenApplication.lateralType.CIRCLE) {
            double startAngle;
            double endAngle;
            double tgtAngle;

            startAngle = this.getGraphicalMin();
            endAngle = this.getGraphicalMax();
            // Equal bounds mean no sector is set, so a full circle from 0 to 360 is drawn.
            if (startAngle == endAngle) {
                startAngle = 0; endAngle = 360;
            }

            tgtAngle = endAngle - startAngle;
            if (tgtAngle == 359 || tgtAngle == 360) {
                tgtAngle = 360;
            } else {
                // Adding 360 before the modulo keeps negative spans positive. A graphical min of
                // 300 and max of 60 give 60 - 300 = -240, and (-240 + 360) % 360 = 120 degrees. A
                // span of 359 is treated as a full circle.
                tgtAngle = ((tgtAngle + 360) % 360);
            }

            RectF rect = new RectF();
            rect.set(xLoc - radius, yLoc - radius,
                    xLoc + radius,
                    yLoc + radius);

            Paint irrigatedPaint = new Paint();
            irrigatedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            irrigatedPaint.setColor(statusColor);
            // Android's drawArc measures from the 3 o'clock position clockwise; subtracting 90
            // moves 0 degrees to the top.
            float startAngle_start = (float) (startAngle - 90);
            float sweepAngle_start = (float) (tgtAngle);
            canvas.drawArc (rect, startAngle_start, sweepAngle_start, true, irrigatedPaint);
            double pEnd = this.getPivotAngle();

            // An angle outside the sector is clamped to one edge: the start when dirFactor is 1,
            // otherwise the end. This keeps the irrigated wedge inside the drawn sector.
            if (!between(pEnd, startAngle, endAngle)) {
                pEnd = (dirFactor == 1) ? startAngle : endAngle;
            }
            double pStart = this.getStartAngle();
            if (!between(pStart, startAngle, endAngle)) {
                pStart = (dirFactor == 1) ? startAngle : endAngle;
            }
            irrigatedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            irrigatedPaint.setColor(irrigatedColor);
            double angleDiff = pEnd - pStart;
            // The sweep sign follows the travel direction because Java's % keeps the sign of the
            // dividend, so forward gives 0 to 359 and reverse gives -359 to 0. With pStart 30 and
            // pEnd 100, forward sweeps (70 + 360) % 360 = 70 clockwise, and reverse sweeps (70 -
            // 360) % 360 = -290 counter-clockwise. A dirFactor of 0 takes the forward path, and
            // equal angles sweep 0 either way.
            if (dirFactor == -1) {
                angleDiff -= 360;
            } else {
                angleDiff += 360;
            }
            angleDiff = angleDiff % 360;
            float startAngle_irrigated = (float) (pStart - 90.0f);
            float sweepAngle_irrigated = (float) (angleDiff);
            canvas.drawArc(rect, startAngle_irrigated, sweepAngle_irrigated, true, irrigatedPaint);
            // Without data, only the base shape and the irrigated area are drawn. This return also
            // skips the WFP image at the end of the method.
            if (!dataIsAvailable)
                return;

            // The wedge path is closed through the centre, so the program overlay covers the same
            // sector as the base arc.
            if (programFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path path = new Path();
                path.addArc(rect, startAngle_start, sweepAngle_start);
                path.lineTo(xLoc, yLoc);
                path.close();

                drawProgramRunningGraphic(canvas, rect, path, weight, 255, false);
            }

            boolean pumpRunning = false;
            // These unit types take the pump state from pumpState; the rest infer it from pressure
            // above 0. Either way, nothing is shown while behind is set.
            if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() || this.isPrecisionLink() || this.isPivoTrac()) {
                pumpRunning = pumpState && !behind;
            } else {
                pumpRunning = pressure() > 0 && !behind;
            }

            if ((pumpRunning || wfpFlag) && theme != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                RectF rect2 = new RectF();
                int dR = (int) (0.5f * radius);
                // For these types, a pump reported running at zero pressure draws a half-size
                // wedge: a radius of 64 gives dR 32, reduced to 16.
                if ((this.isPrecisionLink() || this.isTrackerSP() || this.isCommanderVP() || this.isIconLink()) && pressure() == 0)
                    dR = dR / 2;
                rect2.set (xLoc - dR, yLoc - dR, xLoc + dR, yLoc + dR);
                Paint paint2 = new Paint();
                paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint2.setStyle(Paint.Style.FILL);
                int pivotColor = colorManager.getPumpPivotColor();
                // Alpha 128 makes the pump wedge about half transparent, so the irrigated arc
                // stays visible under it.
                pivotColor = Color.argb(128, Color.red(pivotColor), Color.green(pivotColor), Color.blue(pivotColor));
                paint2.setColor(pivotColor);
                canvas.drawArc(rect2, startAngle_start, sweepAngle_start, true, paint2);
                if (wfpFlag) {
                    canvas.save();

                    // WFP is marked by two outline arcs, one at dR and one at 3 * dR / 5. A dR of
                    // 32 gives a stroke of 6.4 and an inner radius of 19.2.
                    float sw = (float) dR / 5f;
                    paint2.setStyle(Paint.Style.STROKE);
                    paint2.setColor(colorManager.getWfpPivotColor());
                    paint2.setStrokeWidth(sw);
                    canvas.drawArc(rect2, startAngle_start, sweepAngle_start, false, paint2);
                    float swAdj = 3f * sw;
                    rect2.set(xLoc - swAdj, yLoc - swAdj, xLoc + swAdj, yLoc + swAdj);
                    canvas.drawArc(rect2, startAngle_start, sweepAngle_start, false, paint2);
                    canvas.restore();
                }
            }

            EndgunTable endgunTable = this.getCurrentEndgunTable();
            // fs and fe hold the sector after equal bounds were widened to 0 through 360.
            double fs = startAngle, fe = endAngle;

            if (endgunTable != null) {
                // Only a table whose index matches the active index is drawn.
                if (endgunTable.index == this.activeEndgunTable) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgunTable, fs, fe);
                    // The endgun bands are stacked outward, one weight apart. weight / 2 is
                    // integer division, so a radius of 64 and weight 5 put the four bands at 62,
                    // 66, 71 and 76.
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius - weight / 2), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, 1));
                }
            }
            EndgunTable endgun2Table = this.getCurrentEndgun2Table();
            if (endgun2Table != null) {
                if (endgun2Table.index == this.activeEndgun2Table) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgun2Table, fs, fe);
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius + weight / 2), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, 1));
                }
            }
            EndgunTable endgun3Table = this.getCurrentEndgun3Table();
            if (endgun3Table != null) {
                if (endgun3Table.index == this.activeEndgun3Table) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgun3Table, fs, fe);
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius + (3 * weight / 2)), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3, 1));
                }
            }
            EndgunTable endgun4Table = this.getCurrentEndgun4Table();
            if (endgun4Table != null) {
                if (endgun4Table.index == this.activeEndgun4Table) {
                    EndgunTable adjTable = this.getEndgunTableForDisplay(endgun4Table, fs, fe);
                    this.drawEndgunTable(canvas, adjTable, xLoc, yLoc, (int) (radius + (5 * weight / 2)), weight, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4, 1));

                }
            }

            // These casts require every unit that passes either check to be of the cast type;
            // otherwise they throw ClassCastException.
            if (this.isCommanderVP() || this.isIconLink()) {

                EndgunTable auxRelay1Table = ((CommanderVP)this).getCurrentAuxRelay1Table();
                if (auxRelay1Table != null) {
                    if (auxRelay1Table.index == ((CommanderVP)this).activeAuxRelay1Table) {
                        EndgunTable adjTable = this.getEndgunTableForDisplay(auxRelay1Table, fs, fe);
                        // The aux relay bands sit inside the rim, with relay 1 one weight further
                        // in than relay 2. Both move in by another half weight when field
                        // information is drawn, which leaves room for its band at radius - 1.4 *
                        // weight.
                        int startLoc = fieldinformation.isEmpty() ? (int) (radius - (3 * weightForSIS)) : (int) (radius - (3.5 * weightForSIS));
                        this.drawEndgunTable(canvas, adjTable,  xLoc, yLoc, startLoc, weightForSIS, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, 1));
                    }
                }
                EndgunTable auxRelay2Table = ((CommanderVP)this).getCurrentAuxRelay2Table();
                if (auxRelay2Table != null) {
                    if (auxRelay2Table.index == ((CommanderVP)this).activeAuxRelay2Table) {
                        EndgunTable adjTable = this.getEndgunTableForDisplay(auxRelay2Table, fs, fe);
                        int startLoc = fieldinformation.isEmpty() ? (int) (radius - (2 * weightForSIS)) : (int) (radius - (2.5 * weightForSIS));
                        this.drawEndgunTable(canvas, adjTable,  xLoc, yLoc, startLoc, weightForSIS, this.getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2, 1));
                    }
                }
            }
            if (!fieldinformation.isEmpty()) {
                // The cast requires getEndgunTableForDisplay to return the same subclass it was
                // given.
                FieldInfoTable adjTable = (FieldInfoTable) this.getEndgunTableForDisplay(new FieldInfoTable(context, fieldinformation, 0), fs, fe);
                this.drawFieldInfoTable(canvas, adjTable, xLoc, yLoc, (int) (radius - (1.4 * weight)), weight);
            }
            Paint aPaint = new Paint();
            aPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            float arrowRad;
            float scaleFactor = 0.1f;
            if (this.roadAngleEnabled == true) {
                arrowRad = scaleFactor * (radius);
                // The line stops half a stroke width short of the rim, so a round or square cap
                // reaches the rim without passing it.
                float linelen = radius - 0.5f * (arrowRad);
                aPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                aPaint.setStyle(Paint.Style.STROKE);
                aPaint.setStrokeCap(lineCap);
                aPaint.setAntiAlias(true);
                aPaint.setDither(true);
                aPaint.setStrokeWidth(arrowRad);
                float dseg = radius / 11.0f;
                // The gap is 1.5 times the dash length. A radius of 66 gives dashes of 6 and gaps
                // of 9.
                float dgap = 0.13636364f * radius;

                aPaint.setPathEffect(new DashPathEffect( new float[] { dseg, dgap }, 0 ) );
                aPaint.setColor(colorManager.getRoadPivotColor());
                // (sx, sy) equals (sin a, -cos a), a unit vector measured clockwise from the top
                // in screen coordinates. An angle of 0 points up and 90 points right, matching the
                // arc convention above.
                double sx = -Math.cos(Math.toRadians(this.getRoadAngle() + 90));
                double sy = -Math.sin(Math.toRadians(this.getRoadAngle() + 90));
                canvas.drawLine(xLoc, yLoc, (float) (xLoc + sx * linelen), (float) (yLoc + sy * linelen), aPaint);
            }
            // Forward and reverse lines are drawn for this type only on the PRO service, but for
            // the next type regardless of service. A negative angle means no line is set.
            if (this.isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                FieldCommander commander = (FieldCommander) this;
                if (commander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (commander.fwdAngle >= 0)
                        drawPivotLineAtAngle(canvas, commander.fwdAngle, xLoc, yLoc, radius, 1.0f, colorManager.getArPivotColor());
                    if (commander.revAngle >= 0)
                        drawPivotLineAtAngle(canvas, commander.revAngle, xLoc, yLoc, radius, -1.0f, colorManager.getArPivotColor());

                }
            } else if (this.isIconLink()) {
                IconLink commander = (IconLink) this;
                if (commander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (commander.fwdAngle >= 0)
                        this.drawPivotLineAtAngle(canvas, commander.getFwdAngle(), xLoc, yLoc, radius, 1.0f, colorManager.getArPivotColor());
                    if (commander.revAngle >= 0)
                        this.drawPivotLineAtAngle(canvas, commander.getRevAngle(), xLoc, yLoc, radius, -1.0f, colorManager.getArPivotColor());

                }
            }
            // Swing-universal-linear units show the stop line only when canDisplaySIS is set, and
            // they must be of the cast type.
            if (this.stopAngleEnabled == true) {
                if (this.isSwingUniversalLinear()) {
                    IconLink tmp = (IconLink) this;
                    if (tmp.canDisplaySIS)
                        this.drawPivotLineAtAngle(canvas, this.getStopAtAngle(), xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                } else {
                    this.drawPivotLineAtAngle(canvas, this.getStopAtAngle(), xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                }
            }

            if (this.isFieldCommander()) {
                if (((FieldCommander) this).dualSISEnabled == true) {
                    double auxAngle1 = ((FieldCommander) this).dualSISAngle;
                    double auxAngle2 = ((FieldCommander) this).dualSISAngle2;
                    this.drawPivotLineAtAngle(canvas, auxAngle1, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                    this.drawPivotLineAtAngle(canvas, auxAngle2, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                }
            } else if (this.isIconLink()) {
                if (((IconLink) this).dualSISEnabled == true) {
                    double auxAngle1 = ((IconLink) this).dualSISAngle;
                    double auxAngle2 = ((IconLink) this).dualSISAngle2;
                    // The extent is the sector size in whole degrees. fs 300 and fe 60 give (60 -
                    // 300 + 360) % 360 = 120, which is below 359, so panelZero is added to both
                    // angles before drawing.
                    int extent = ((int) fe - (int) fs + 360) % 360;
                    if ( extent < 359 ) {
                        auxAngle1 = Double.sum(auxAngle1, ((IconLink) this).panelZero);
                        auxAngle2 = Double.sum(auxAngle2, ((IconLink) this).panelZero);
                    }
                    this.drawPivotLineAtAngle(canvas, auxAngle1, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                    this.drawPivotLineAtAngle(canvas, auxAngle2, xLoc, yLoc, radius, 0.0f, colorManager.getSisPivotColor());
                }
            }

            // The pivot angle line is drawn after the other lines so it lies on top of them.
            if (this.hasValidPivotAngle()) {
                this.drawPivotLineAtAngle(canvas, this.getPivotAngle(), xLoc, yLoc, radius, dirFactor, colorManager.getAnglePivotColor());
            }

            // The load-control image takes precedence; a fault image is drawn only when no
            // load-control state applies.
            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                this.drawLoadControlImage(canvas, xLoc, yLoc, radius);
            } else if (this.isFault()) {
                this.drawFaultImage(canvas, xLoc, yLoc, radius);
            }

            if (this.OTEnabled == true) {
                this.drawDiamondOnEdge(canvas, radius, xLoc, yLoc);
            }
        } else if (ltType == RenraRenApplication.lateralType.LATERAL_NS) {

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(statusColor);

            RectF rect = new RectF(xLoc - radius, yLoc - radius,
                    xLoc + radius, yLoc + radius);
            canvas.drawRect(rect, paint);
            drawIrrigatedArea(canvas, xLoc, yLoc, radius, irrigatedColor);
            if (!dataIsAvailable)
                return;

            if (programFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path path = new Path();
                path.addRect(rect, Path.Direction.CW);

                drawProgramRunningGraphic(canvas, rect, path, weight, 255, false);
            }

            boolean pumpRunning = false;
            // In the lateral branches, isPrecisionLink units fall to the pressure test.
            if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() || this.isPivoTrac()) {
                pumpRunning = pumpState && !behind;
            } else {
                pumpRunning = pressure() > 0 && !behind;
            }

            if ((pumpRunning || wfpFlag) && theme != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                paint.setShader(null);
                paint.setColor(colorManager.getPumpPivotColor());

                // In this branch stripeYWidth is the horizontal extent: a vertical band 7 * weight
                // wide runs the full height, centred on xLoc.
                float stripeYWidth = 7f * weight; // Stripe should represent the width of a lateral track
                float stripeXWidth = 2f * radius; // and the diameter of the pivot bar display

                float xOffset = 0.5f * stripeYWidth;
                float yOffset = 0.5f * stripeXWidth;

                RectF pumpRect = new RectF(xLoc - xOffset, yLoc - yOffset, (xLoc - xOffset)+stripeYWidth, (yLoc - yOffset)+stripeXWidth);
                canvas.drawRect(pumpRect, paint);
                if (wfpFlag) {
                    canvas.save();
                    float totalWidth = stripeYWidth;
                    float divisor = 7f;
                    float wfpWidth = totalWidth / divisor;

                    paint.setColor(colorManager.getWfpPivotColor());
                    // Draw stripes across the pivot arm
                    for (int j = 0; j < 7; j += 2) {
                        float ytoffset = j * wfpWidth;
                        float yboffset = (j + 1) * wfpWidth;
                        RectF wfpRect = new RectF((xLoc - xOffset) + ytoffset, yLoc - yOffset, ((xLoc - xOffset) + yboffset),
                                (yLoc - yOffset) + stripeXWidth);
                        canvas.drawRect(wfpRect, paint);
                    }
                    canvas.restore();
                }
            }

            ArrayList<EndgunTable> topTables = new ArrayList<>();
            ArrayList<EndgunTable> bottomTables = new ArrayList<>();
            if (this.hasEndgunControl == true) {
                // endgunTables is read whenever hasEndgunControl is set, so it must be non-null
                // then.
                for (int j = 0; j < this.endgunTables.length; j++) {
                    EndgunTable tmpTable = this.endgunTables[j];
                    // A lateralSide of 0 goes to the top list; any other value goes to the bottom
                    // list.
                    if (tmpTable.index == this.activeEndgunTable) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            if (this.hasEndgun2Control == true && this.endgun2Tables != null) {
                for (int j = 0; j < this.endgun2Tables.length; j++) {
                    EndgunTable tmpTable = this.endgun2Tables[j];
                    if (tmpTable.index == this.activeEndgun2Table) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            // Each list is drawn in reverse, so the last table added gets slot 0. With a top
            // endgun and a top endgun 2, endgun 2 takes slot 0.
            for (int j = 0; j < topTables.size(); j++) {
                EndgunTable tmpTable = topTables.get(topTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }
            for (int j = 0; j < bottomTables.size(); j++) {
                EndgunTable tmpTable = bottomTables.get(bottomTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }

            if (this.stopAngleEnabled == true && (!this.isSwingUniversalLinear() || this.canDisplaySISLine())) {
                float halfLat = 0.95f * radius;
                double stop = this.getLateralPositionValue(this.stopAtAngle);
                // A position value from 0 to 100 maps onto 95% of the half height either side of
                // the centre. A radius of 64 gives halfLat 60.8, so 0 lands at yLoc - 60.8, 50 at
                // yLoc and 100 at yLoc + 60.8. The int cast truncates to whole pixels.
                float yVector = (int)(yLoc - halfLat + radius * 1.9f * (stop / 100.0));

                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                // The outlined theme draws a wider bar first and the coloured bar over it;
                // reversing the order would hide the colour.
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paint.setColor(colorManager.getOuterStrokePivotColor());
                    paint.setStrokeWidth(thickness);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                }
                paint.setColor(colorManager.getSisPivotColor());
                paint.setStrokeWidth(thicknessRatio);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
            }
            if (this.isFieldCommander() || this.isIconLink()) {

                boolean isDualEnabled = false;
                double auxAngle1 = 0.0f;
                double auxAngle2 = 0.0f;
                if (this.isFieldCommander()) {
                    isDualEnabled = ((FieldCommander) this).dualSISEnabled;
                    auxAngle1 = ((FieldCommander) this).dualSISAngle;
                    auxAngle2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    isDualEnabled = ((IconLink) this).dualSISEnabled;
                    auxAngle1 = ((IconLink) this).dualSISAngle;
                    auxAngle2 = ((IconLink) this).dualSISAngle2;
                }
                if (isDualEnabled == true) {

                    float halfLat = 0.95f * radius;
                    double step1 = radius * 1.9f * (this.getLateralPositionValue(auxAngle1) / 100.0);
                    float yVector = (int)(yLoc - halfLat + step1);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);

                    double step2 = radius * 1.9f * (this.getLateralPositionValue(auxAngle2) / 100.0);
                    yVector = (int)(yLoc - halfLat + step2);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
                } else {
                    if (this.isIconLink()) {
                        IconLink unit = (IconLink)this;
                        this.drawLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                                paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    } else if (this.isFieldCommander()) {
                        FieldCommander unit = (FieldCommander) this;
                       this.drawLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                            paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    }
                }
            }
            // This uses the same mapping as the stop line, applied to the current position.
            float halfLat = 0.95f * radius;
            double stop = this.getLateralPositionValue(this.currDistance);
            float yVector = (int)(yLoc - halfLat + radius * 1.9f * (stop / 100.0));

            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(thickness);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);
            }

            float lRotFactor = outlineWidth;
            float lHeadWidth = 1.6f * thicknessRatio;
            float arrowHeadY;

            boolean dirChanged = false;
            // This predicts where the arrow tip would fall beyond the bar. If the tip would leave
            // the rect, the arrow is drawn on the trailing side instead. The same bound is used
            // for both themes.
            arrowHeadY = (float) (yVector + (lHeadWidth + lRotFactor) * dirFactor);
            if (doDirection == true && (arrowHeadY < rect.top || arrowHeadY > rect.bottom))
                dirChanged = true;

            // Direction arrow
            if (doDirection == true && dirChanged == false) {
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(xLoc - barAngledW - lRotFactor, yVector);
                    triangleStroke.lineTo(xLoc + barAngledW + lRotFactor, yVector);
                    // The triangle's base lies on the bar, and its tip is 1.6 * thicknessRatio
                    // further along the travel direction.
                    triangleStroke.lineTo(xLoc, (float) (yVector + 1.6f * dirFactor * thicknessRatio));
                    triangleStroke.lineTo(xLoc - barAngledW - lRotFactor, yVector);
                    triangleStroke.close();
                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    // Here arrowRad is radius / 8. The chevron's arms start that far from the bar,
                    // and its point lies 1.5 * thicknessRatio beyond. The path is left open and
                    // stroked, so it draws as a chevron, not a filled triangle.
                    float arrowRad = radius * 2.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowOffset = (float) (yVector + arrowRad * dirFactor);
                    float arrowWidth = (float) (yVector + (thicknessRatio * 3f / 2f + arrowRad) * dirFactor);
                    Path pipeFilledPath = new Path();
                    pipeFilledPath.moveTo(xLoc + 1.5f * thicknessRatio, arrowOffset);
                    pipeFilledPath.lineTo(xLoc, arrowWidth);
                    pipeFilledPath.lineTo(xLoc - 1.5f * thicknessRatio, arrowOffset);
                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }
            // Angle marker bar
            paint.setColor(colorManager.getAnglePivotColor());
            paint.setStrokeWidth( thicknessRatio);
            paint.setStrokeCap(lineCap);
            // The bar is drawn after the arrow, so it covers the arrow's base.
            canvas.drawLine(xLoc - halfLat, yVector, xLoc + halfLat, yVector, paint);

            if (dirChanged == true) {
                // Arrow drawn on the other side of the bar when it would fall outside the rect
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;
                    // The flipped arrow sits behind the bar but still points along travel. With
                    // dirFactor 1, the base is 2.3 * thicknessRatio above the bar and the tip lies
                    // below the base, nearer the bar.
                    float baseY = (float) (yVector - 2.3f * dirFactor * thicknessRatio);

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(xLoc - barAngledW - lRotFactor, baseY);
                    triangleStroke.lineTo(xLoc + barAngledW + lRotFactor, baseY);
                    triangleStroke.lineTo(xLoc, (float) (yVector - dirFactor * ((0.5f * thicknessRatio) + 2f * lRotFactor)));
                    triangleStroke.lineTo(xLoc - barAngledW - lRotFactor, baseY);
                    triangleStroke.close();

                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    Paint pipeFillPaint;
                    Path pipeFilledPath;
                    // The flipped chevron starts radius / 4 behind the bar, with its point 1.5 *
                    // thicknessRatio closer to the bar, so it still points along travel.
                    float arrowRad = radius * 4.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowLen = (float) (yVector - arrowRad * dirFactor);
                    float arrowLen2 = (float) (yVector - dirFactor * (arrowRad - (thicknessRatio * 3f) / 2f));
                    pipeFilledPath = new Path();
                    pipeFilledPath.moveTo(xLoc + 1.5f * thicknessRatio, arrowLen);
                    pipeFilledPath.lineTo(xLoc, arrowLen2);
                    pipeFilledPath.lineTo(xLoc - 1.5f * thicknessRatio, arrowLen);
                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }

            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                this.drawLoadControlImage(canvas, xLoc, yLoc, radius);
            } else if (this.isFault()) {
                this.drawFaultImage(canvas, xLoc, yLoc, radius);
            }

        } else   {
            // draw for EW lateral line

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(statusColor);

            RectF rect = new RectF(xLoc - radius, yLoc - radius,
                    xLoc + radius, yLoc + radius);
            canvas.drawRect(rect, paint);
            drawIrrigatedArea(canvas, xLoc, yLoc, radius, irrigatedColor);
            if (!dataIsAvailable)
                return;

            if (programFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                Path path = new Path();
                path.addRect(rect, Path.Direction.CW);

                drawProgramRunningGraphic(canvas, rect, path, weight, 255, false);
            }


            boolean pumpRunning = false;
            if (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() || this.isPivoTrac()) {
                // East-west laterals also require a status other than OFF for the pump to count as
                // running.
                pumpRunning = pumpState && status != RenraRenApplication.pivotStatus.OFF && !behind;
            } else {
                pumpRunning = pressure() > 0 && status != RenraRenApplication.pivotStatus.OFF && !behind;
            }

            if ((pumpRunning || wfpFlag) && theme != RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
                paint.setShader(null);
                paint.setColor(colorManager.getPumpPivotColor());

                float stripeYWidth = 7f * weight; // Stripe should represent the width of a lateral track
                float stripeXWidth = 2f * radius; // and the diameter of the pivot bar display

                // Here the band runs the full width and is 7 * weight tall, centred on yLoc;
                // stripeYWidth is the vertical extent.
                float xOffset = 0.5f * stripeXWidth;
                float yOffset = 0.5f * stripeYWidth;

                RectF pumpRect = new RectF(xLoc - xOffset, yLoc - yOffset, (xLoc - xOffset)+stripeXWidth, (yLoc - yOffset)+stripeYWidth);
                canvas.drawRect(pumpRect, paint);
                if (wfpFlag) {
                    canvas.save();
                    float totalHeight = stripeYWidth;
                    float divisor = 7f;
                    float wfpHeight = totalHeight / divisor;

                    // Draw stripes across the pivot arm
                    paint.setColor(colorManager.getWfpPivotColor());
                    // Horizontal slices 0, 2, 4 and 6 of seven are painted, alternating with the
                    // pump colour.
                    for (int j = 0; j < 7; j += 2) {
                        float ytoffset = (j * wfpHeight);
                        float yboffset = ((j + 1) * wfpHeight);
                        RectF wfpRect = new RectF((xLoc - xOffset), (yLoc - yOffset) + ytoffset, (xLoc - xOffset) + stripeXWidth,
                                (yLoc - yOffset) + yboffset);
                        canvas.drawRect(wfpRect, paint);
                    }
                    canvas.restore();
                }
            }

            ArrayList<EndgunTable> topTables = new ArrayList<>();
            ArrayList<EndgunTable> bottomTables = new ArrayList<>();
            if (this.hasEndgunControl == true) {
                for (EndgunTable tmpTable : this.endgunTables) {
                    if (tmpTable.index == this.activeEndgunTable) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            if (this.hasEndgun2Control == true) {
                // endgun2Tables is iterated without a null test here, so it must be non-null
                // whenever hasEndgun2Control is set.
                for (EndgunTable tmpTable : this.endgun2Tables) {
                    if (tmpTable.index == this.activeEndgun2Table) {
                        if (tmpTable.lateralSide == 0) {
                            topTables.add(tmpTable);
                        } else {
                            bottomTables.add(tmpTable);
                        }
                    }
                }
            }
            for (int j = 0; j < topTables.size(); j++) {
                EndgunTable tmpTable = topTables.get(topTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }
            for (int j = 0; j < bottomTables.size(); j++) {
                EndgunTable tmpTable = bottomTables.get(bottomTables.size() - 1 - j);
                this.drawLateralEndgunTableInRect(tmpTable, j, 255, rect, canvas);
            }

            float half = 0.95f * radius;
            if (this.stopAngleEnabled == true && (!this.isSwingUniversalLinear() || this.canDisplaySISLine())) {
                double stop = this.getLateralPositionValue(this.stopAtAngle);
                // East-west uses the same factors on the x axis: 0 to 100 maps left to right
                // across 95% of the half width.
                int xVector = (int) (xLoc - half + radius * 1.9f * (stop / 100.0));

                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    paint.setColor(colorManager.getOuterStrokePivotColor());
                    paint.setStrokeWidth(thickness);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                }
                paint.setColor(colorManager.getSisPivotColor());
                paint.setStrokeWidth(thicknessRatio);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
            }
            if (this.isFieldCommander() || this.isIconLink()) {
                boolean isDualEnabled = false;
                double auxAngle1 = 0.0f;
                double auxAngle2 = 0.0f;
                if (this.isFieldCommander()) {
                    isDualEnabled = ((FieldCommander) this).dualSISEnabled;
                    auxAngle1 = ((FieldCommander) this).dualSISAngle;
                    auxAngle2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    isDualEnabled = ((IconLink) this).dualSISEnabled;
                    auxAngle1 = ((IconLink) this).dualSISAngle;
                    auxAngle2 = ((IconLink) this).dualSISAngle2;
                }
                if (isDualEnabled == true) {
                    int xVector = (int) (xLoc - half +
                            radius * 1.9f * (this.getLateralPositionValue(auxAngle1) / 100.0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);

                    xVector = (int) (xLoc - half +
                            radius * 1.9f * (this.getLateralPositionValue(auxAngle2) / 100.0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                        paint.setColor(colorManager.getOuterStrokePivotColor());
                        paint.setStrokeWidth(thickness);
                        paint.setStrokeCap(lineCap);
                        canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                    }
                    paint.setColor(colorManager.getSisPivotColor());
                    paint.setStrokeWidth(thicknessRatio);
                    paint.setStrokeCap(lineCap);
                    canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
                } else {
                    if (this.isIconLink()) {
                        IconLink unit = (IconLink)this;
                        this.drawEWLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                                paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    } else if (this.isFieldCommander()) {
                        FieldCommander unit = (FieldCommander) this;
                        this.drawEWLateralLineAtDistanceForAutoReverse(unit.directionFrequency, unit.fwdAngle, unit.revAngle,
                                paint, radius, xLoc, yLoc, theme, canvas, colorManager, lineCap, thicknessRatio, thickness);
                    }
                }
            }

            double stop = this.getLateralPositionValue(this.currDistance);
            int xVector = (int) (xLoc - half + radius * 1.9f * (stop / 100.0));

            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                paint.setColor(colorManager.getOuterStrokePivotColor());
                paint.setStrokeWidth(thickness);
                paint.setStrokeCap(lineCap);
                canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);
            }

            float lRotFactor = outlineWidth;
            float lHeadWidth = 1.6f * thicknessRatio;
            float arrowHeadY;

            boolean dirChanged = false;
            // In this branch arrowHeadY holds an x coordinate. It is the exact tip of the outlined
            // arrow, (1.6 * thicknessRatio + outlineWidth) past the bar.
            arrowHeadY = (float) (xVector + (lHeadWidth + lRotFactor) * dirFactor);
            if (doDirection == true && (arrowHeadY < rect.left || arrowHeadY > rect.right))
                dirChanged = true;

            // Direction arrow
            if (doDirection == true && dirChanged == false) {
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(xVector, yLoc - barAngledW - lRotFactor);
                    triangleStroke.lineTo(xVector, yLoc + barAngledW + lRotFactor);
                    triangleStroke.lineTo(arrowHeadY, yLoc);
                    triangleStroke.lineTo(xVector, yLoc - barAngledW - lRotFactor);
                    triangleStroke.close();
                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    Path pipeFilledPath;
                    Paint pipeFillPaint;
                    float arrowRad = radius * 2.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowLen = (float) (xVector + arrowRad * dirFactor);
                    float arrowWidth = (float) (xVector + (thicknessRatio * 3f / 2f + arrowRad) * dirFactor);
                    pipeFilledPath = new Path();
                    pipeFilledPath.setFillType(Path.FillType.EVEN_ODD);
                    pipeFilledPath.moveTo(arrowLen, yLoc + 1.5f * thicknessRatio);
                    pipeFilledPath.lineTo(arrowWidth, yLoc);
                    pipeFilledPath.lineTo(arrowLen, yLoc - 1.5f * thicknessRatio);
                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }
            // Angle marker bar
            paint.setColor(colorManager.getAnglePivotColor());
            paint.setStrokeWidth(thicknessRatio);
            paint.setStrokeCap(lineCap);
            canvas.drawLine(xVector, yLoc - half, xVector, yLoc + half, paint);

            if (dirChanged == true) {
                // Arrow drawn on the other side of the bar when it would fall outside the rect
                if (theme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
                    float barAngledW = 1.5f * thicknessRatio;
                    float baseX = (float) (xVector - 2.3f * dirFactor * thicknessRatio);

                    Path triangleStroke = new Path();
                    triangleStroke.setFillType(Path.FillType.EVEN_ODD);
                    triangleStroke.moveTo(baseX, yLoc - barAngledW - lRotFactor);
                    triangleStroke.lineTo(baseX, yLoc + barAngledW + lRotFactor);
                    triangleStroke.lineTo((float) (xVector - dirFactor * ((0.5f * thicknessRatio) + 2f * lRotFactor)), yLoc);
                    triangleStroke.lineTo(baseX, yLoc - barAngledW - lRotFactor);
                    triangleStroke.close();

                    Paint pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.FILL);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    canvas.drawPath(triangleStroke, pipeFillPaint);

                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getOuterStrokePivotColor());
                    pipeFillPaint.setStrokeWidth(lRotFactor);
                    canvas.drawPath(triangleStroke, pipeFillPaint);
                } else {
                    Path pipeFilledPath;
                    Paint pipeFillPaint;

                    float arrowRad = radius * 4.0f * (float) GLANCE_ENDGUN_STROKE_WIDTH;
                    float arrowLen = (float) (xVector - arrowRad * dirFactor);
                    float arrowLen2 = (float) (xVector - dirFactor * (arrowRad - (thicknessRatio * 3f) / 2f));
                    pipeFilledPath = new Path();
                    pipeFilledPath.moveTo(arrowLen, yLoc + 1.5f * thicknessRatio);
                    pipeFilledPath.lineTo(arrowLen2, yLoc);
                    pipeFilledPath.lineTo(arrowLen, yLoc - 1.5f * thicknessRatio);
                    pipeFillPaint = new Paint();
                    pipeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    pipeFillPaint.setStyle(Paint.Style.STROKE);
                    pipeFillPaint.setColor(colorManager.getAnglePivotColor());
                    pipeFillPaint.setStrokeWidth(thicknessRatio * 0.5f);
                    canvas.drawPath(pipeFilledPath, pipeFillPaint);
                }
            }

            if (loadControlMonitorEnabled && (underLoadControl || underOverride || pendingLoadControl || pendingOverride)) {
                this.drawLoadControlImage(canvas, xLoc, yLoc, radius);
            } else if (this.isFault()) {
                this.drawFaultImage(canvas, xLoc, yLoc, radius);
            }

        }

        // WFP is drawn as an image only in the weight-based theme, since the other theme marks it
        // inside the shape. This is not reached when data is unavailable.
        if ((this.isFieldCommander() || this.isIconLink() || this.isCommanderVP()) && wfpFlag && theme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
            this.drawPivotWfpImage(canvas, xLoc, yLoc, radius);
        }
    }

}
