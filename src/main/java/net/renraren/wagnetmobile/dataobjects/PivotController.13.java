package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import com.torvotor.valley365.utilities.ColorManager;
import net.renraren.wagnetmobile.utilities.Vector;

/**
 * Draws endgun tables as overlays on 1024x1024 bitmaps. A circular machine draws them as arcs
 * around the centre; a lateral one draws them as strips along one edge of its field.
 */
public abstract class PivotController extends Unit {
    public boolean lateralInverseFlag;
    public boolean showAngleIndicators;
	public double travelDistance; // Travel Distance for Lateral
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;
    /**
     * Code reads the indices in this order: 0 NW, 1 NE, 2 SE, 3 SW.
     */
    public Location[] cornerCoords = new Location[] {
        new Location("NW"),
        new Location("NE"),
        new Location("SE"),
        new Location("SW")
    };

    /**
     * Returns a new 1024x1024 ARGB_8888 bitmap. In icon mode the circle radius and the line width
     * are halved, so a circle occupies only the middle 512 pixels.
     */
    public Bitmap drawEndgunTableOverlayBitmap(EndgunTable table, boolean icon) {

        int overlaySize = 1024;
        float overlayRadius = icon ? 256 : 512;
        int overlayLineWidth = icon ? 32 : 64;

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap overlayBitmap = Bitmap.createBitmap(overlaySize, overlaySize, conf);
        Canvas overlayCanvas = new Canvas(overlayBitmap);

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			double startAng = getGraphicalMin();
			double stopAng = getGraphicalMax();
			
            // equal limits mean the full circle
            if(startAng == stopAng) {
                startAng = 0;
                stopAng = 360;
            }
			
			double diff = (double)(stopAng - startAng); // The extent of the table... make sure it is in the range 0-360
			// Brings the extent into 0-360 when stop is below start, for example start 300, stop
			// 60 gives (-240 + 360) % 360 = 120. A difference of 359 or 360 is forced to 360,
			// because the modulo would turn 360 into 0 and no sector would be drawn.
			if(diff != 359 && diff != 360) {
				diff = diff + 360;
				diff = diff % 360;
			} else {
				diff = 360;
			}
			
            final RectF overlayRect = new RectF();
            if(icon) {
                overlayRect.set(256, 256, 768, 768);
            } else {
                overlayRect.set(0, 0, overlaySize, overlaySize);
            }
            Paint arcPaint = new Paint();
			arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            arcPaint.setStyle(Paint.Style.FILL);
            arcPaint.setColor(Color.argb(128, 230, 230, 230));
			
			// Android measures arc angles clockwise from 3 o'clock, so subtracting 90 puts 0
			// degrees at the top of the image.
			overlayCanvas.drawArc(overlayRect, (float)(startAng - 90), (float)diff, true, arcPaint);
            if (showAngleIndicators) {
                drawAngleIndicators(overlayCanvas);
            }
			
			if(table != null) {
				
				int color = 0;
				if (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_FIELDINFO) {
					color = table.selectedColor;
				} else {
					color = getColorForEndgunType(table.type, 127);
				}
				
				EndgunTable tCopy = getEndgunTableForDisplay(table, startAng, stopAng);

				overlayCanvas.save();
				
				// The stroke is centred on the path, so pulling the radius in by half the line
				// width keeps the outer edge on the overlay radius. For example, 512 - 32 = 480
				// normally and 256 - 16 = 240 for the icon.
				int radiusDraw = (int) (overlayRadius - overlayLineWidth / 2);
				float centerX = 512;
				float centerY = 512;
				drawEndgunTable(overlayCanvas, tCopy, centerX, centerY, radiusDraw, overlayLineWidth, color);
			}

		} else { // Lateral
			
            // Tables with index 4 or 5 are replaced by a new table that keeps only the type. For
            // index 4, the first stop is also set to travelDistance. The other two lateral methods
            // repeat this same substitution.
            if (table.index == 4) {
                EndgunTable t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
                t2.stops[0] = travelDistance;
                t2.type = table.type;
                table = t2;
            } else if (table.index == 5) {
                EndgunTable t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
                t2.type = table.type;
                table = t2;
            }

			if (icon) {
				//  Draw Base rectangle
				double minLat = getMinLatitude();
				double maxLat = getMaxLatitude();
				double minLon = getMinLongitude();
				double maxLon = getMaxLongitude();
				
				// Longitude is converted to metres at the maximum latitude only. Both the base
				// shape and the strip drawing use that single factor.
				double vertMeters = Math.abs((maxLat - minLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				double horzMeters = Math.abs((maxLon - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				
				Location nw = cornerCoords[0];
	        	Location ne = cornerCoords[1];
	        	Location se = cornerCoords[2];
	        	Location sw = cornerCoords[3];
				
	        	float nwx = (float) ((nw.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				// y is measured down from the northernmost latitude and negated, because canvas y
				// grows downward. This keeps north at the top.
				float nwy = (float) (-(nw.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				float nex = (float) ((ne.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				float ney = (float) (-(ne.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				float sex = (float) ((se.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				float sey = (float) (-(se.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				float swx = (float) ((sw.getLongitude() - minLon)*RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
				float swy = (float) (-(sw.getLatitude() - maxLat)*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
				
				// Scaling factor
				double scaleFactor;
				// The larger field dimension is mapped to 512 pixels, half the image. For example,
				// a field 400 m tall and 200 m wide gives 1.28 px/m: 512 px tall and 256 px wide.
				if(vertMeters > horzMeters) {
					scaleFactor = 1024 / 2.0f / vertMeters;
				} else {
					scaleFactor = 1024 / 2.0f / horzMeters;
				}
				
				// NW
	        	nwx = nwx * (float)scaleFactor;
	        	nwy = nwy * (float)scaleFactor;
	        	// NE
	        	nex = nex * (float)scaleFactor;
	        	ney = ney * (float)scaleFactor;
	        	// SE
	        	sex = sex * (float)scaleFactor;
	        	sey = sey * (float)scaleFactor;
	        	// SW
	        	swx = swx * (float)scaleFactor;
	        	swy = swy * (float)scaleFactor;

                Path path = new Path();
                path.moveTo(nwx, nwy);
                path.lineTo(nex, ney);
                path.lineTo(sex, sey);
                path.lineTo(swx, swy);
                path.close();

                RectF lateralRect = new RectF();
                path.computeBounds(lateralRect, true);
                float centerX = 1024 / 2.0f;
                float centerY = 1024 / 2.0f;
                // Moves the centre of the shape's bounding box to the image centre (512, 512).
                float xOffset = centerX - lateralRect.centerX();
                float yOffset = centerY - lateralRect.centerY();

                path.offset(xOffset, yOffset);

				final Paint arcPaint = new Paint();
				arcPaint.setStyle(Paint.Style.FILL);
				arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				arcPaint.setColor(Color.argb(128, 230, 230, 230));
				
				overlayCanvas.drawPath(path, arcPaint);
				drawLateralEndgunTableOverlayBitmap(overlayCanvas, getColorForEndgunType(table.type, 0), table, 0);
			} else {
	        	final Paint fillPaint = new Paint();
	        	fillPaint.setStyle(Paint.Style.FILL);
	        	fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        	fillPaint.setColor(Color.argb(128, 230, 230, 230));

	        	// halfWidth is 512, so this rectangle covers the whole image.
	        	int halfWidth = (int)(1024 * 1.0 / 2.0);
	        	RectF rect = new RectF(512 - halfWidth, 0, 512 + halfWidth, 1024);
	        	overlayCanvas.drawRect(rect, fillPaint);

                // Without a positive travel distance, only the grey base is drawn.
                if(travelDistance <= 0) {
                    return overlayBitmap;
                }

                drawLateralEndgunTableInRect(table, 0, 127, rect, overlayCanvas);
			}
		}

        return overlayBitmap;

	}

  public void  drawLateralEndgunTableOverlayBitmap(Canvas canvas, int color, EndgunTable t, int lane) {
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
		
		Paint.Cap cap = new ColorManager(context).getLineCapStyle();
		
		// Circular machines draw nothing here; they use drawEndgunTable instead.
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			// Do Nothing
		} else {
            EndgunTable t2 = t;
            if (t.index == 4) {
                t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
                t2.stops[0] = travelDistance;
                t2.type = t.type;
            } else if (t.index == 5) {
                t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
                t2.type = t.type;
            }

            Location[] tmp = copyCornerCoords();
            reorderCornerCoords(tmp);
            double minLat = getMinLatitude();
            double maxLat = getMaxLatitude();
            double minLon = getMinLongitude();
            double maxLon = getMaxLongitude();
            double vertMeters = Math.abs((maxLat - minLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double horzMeters = Math.abs((maxLon - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            // tmp is read in the same NW, NE, SE, SW order as cornerCoords.
            Location nw = tmp[0];
            Location ne = tmp[1];
            Location se = tmp[2];
            Location sw = tmp[3];
            float nwx = (float) ((nw.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float nwy = (float) (-(nw.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float nex = (float) ((ne.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float ney = (float) (-(ne.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float sex = (float) ((se.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float sey = (float) (-(se.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float swx = (float) ((sw.getLongitude() - minLon) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float swy = (float) (-(sw.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

            // Scaling factor
            float scaleFactor;
            if (vertMeters > horzMeters) {
                scaleFactor = (float) (1024 / 2.0f / vertMeters);
            } else {
                scaleFactor = (float) (1024 / 2.0f / horzMeters);
            }

            nwx = nwx * scaleFactor;
            nwy = nwy * scaleFactor;
            nex = nex * scaleFactor;
            ney = ney * scaleFactor;
            sex = sex * scaleFactor;
            sey = sey * scaleFactor;
            swx = swx * scaleFactor;
            swy = swy * scaleFactor;

            Path path = new Path();
            path.moveTo(nwx, nwy);
            path.lineTo(nex, ney);
            path.lineTo(sex, sey);
            path.lineTo(swx, swy);
            path.close();

            RectF lateralRect = new RectF();
            path.computeBounds(lateralRect, true);
            float centerX = 1024 / 2.0f;
            float centerY = 1024 / 2.0f;
            float xOffset = centerX - lateralRect.centerX();
            float yOffset = centerY - lateralRect.centerY();

            // Shift that centers the field in the image
            Vector tVec = new Vector(xOffset, yOffset);

            // Picks the field edge the strip runs along, and the direction of travel along it.
            // lateralInverseFlag swaps both which edge side 1 refers to and the direction. For
            // example, north-south uninverted side 1 runs NW to SW, while inverted side 1 runs SE
            // to NE.
            Vector start, stop;
            if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                if (lateralInverseFlag) {
                    if (t2.lateralSide == 1) {
                        start = new Vector(sex, sey);
                        stop = new Vector(nex, ney);
                    } else {
                        start = new Vector(swx, swy);
                        stop = new Vector(nwx, nwy);
                    }
                } else {
                    if (t2.lateralSide == 1) {
                        start = new Vector(nwx, nwy);
                        stop = new Vector(swx, swy);
                    } else {
                        start = new Vector(nex, ney);
                        stop = new Vector(sex, sey);
                    }
                }
            } else {
                if (lateralInverseFlag) {
                    if (t2.lateralSide == 1) {
                        start = new Vector(nex, ney);
                        stop = new Vector(nwx, nwy);
                    } else {
                        start = new Vector(sex, sey);
                        stop = new Vector(swx, swy);
                    }
                } else {
                    if (t2.lateralSide == 1) {
                        start = new Vector(swx, swy);
                        stop = new Vector(sex, sey);
                    } else {
                        start = new Vector(nwx, nwy);
                        stop = new Vector(nex, ney);
                    }
                }
            }


            Vector lateralVec = stop.subtract(start);
            // Get Normal... pick left normal or right normal based on lateralSide
            Vector normal = lateralVec.get2DNormal(t2.lateralSide == 0 ? false : true);
            // Normalize and move the line outward to the middle of its lane
            Vector vOffset = normal.normalize().scale((lane + 0.5) * 25);

            // Paint for lines
            Paint linePaint = new Paint();
            linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(color);
            linePaint.setStrokeWidth(25);
            linePaint.setStrokeCap(cap);

            for (int i = 0; i < t2.starts.length; i++) {
                double tmpStart = t2.starts[i];
                double tmpStop = t2.stops[i];
                // Entries whose start equals their stop are empty and are skipped.
                if (tmpStart != tmpStop) {
                    double lStart = getLateralPositionValue(tmpStart, false);
                    double lStop = getLateralPositionValue(tmpStop, false);

                    // The lateral position is divided by 100 and used as a fraction of the edge
                    // length from start to stop. For example, 50 lands at the midpoint of the
                    // edge.
                    Vector v1 = start.add(lateralVec.scale(lStart / 100.0));
                    v1 = v1.add(vOffset);
                    Vector v2 = start.add(lateralVec.scale(lStop / 100.0));
                    v2 = v2.add(vOffset);

                    // The centering shift is added last, so the strip lines up with the base shape
                    // centred in drawEndgunTableOverlayBitmap.
                    v1 = v1.add(tVec);
                    v2 = v2.add(tVec);

                    canvas.drawLine((float) v1.x, (float) v1.y, (float) v2.x, (float) v2.y, linePaint);
                }
            }
        }
	}
	
	public void drawLateralEndgunTableInRect(EndgunTable t, int lane, int alpha, RectF tabRect, Canvas canvas) {
        
		RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
		
		Paint.Cap cap = new ColorManager(context).getLineCapStyle();

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
		}

        EndgunTable t2 = t;
        if(t.index == 4) {
            t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
            t2.type = t.type;
            t2.stops[0] = travelDistance;
        } else if (t.index == 5) {
            t2 = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
            t2.type = t.type;
        }

        int width = (int)tabRect.width();
        int height = (int)tabRect.height();
        int noLanes = 16;
        // The rectangle width is split into 16 lanes. For a 1024 px rectangle, each lane and each
        // stroke is 64 px.
        int box = width / noLanes;

        int color = getColorForEndgunType(t2.type, alpha);

        // Field info tables use their own selected colour, so the alpha argument has no effect for
        // them.
        if (t2.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_FIELDINFO) {
            color = t2.selectedColor;
        }
        
        // Paint for lines
        Paint linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(box);
        linePaint.setStrokeCap(cap);

        float tmpStart, tmpStop;
        float _y = 0.0f;
        float _x = 0.0f;

        float lineShift = box / 2.0f;

        if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            // Inverted side 0 and uninverted side 1 start from the left edge; the other two cases
            // start from the right. Further lanes step inward by one box each.
            if((lateralInverseFlag && t2.lateralSide == 0) ||
                    (!lateralInverseFlag && t2.lateralSide == 1)) {
                _x = tabRect.left + lineShift + box * lane;
            } else {
                _x = width - lineShift + tabRect.left - box * lane;
            }
            for(int i = 0; i < t2.starts.length; i++) {
                tmpStart = (float)t2.starts[i];
                tmpStop = (float)t2.stops[i];
                if (tmpStart != tmpStop) {
                    double lStart = getLateralPositionValue(tmpStart);
                    double lStop = getLateralPositionValue(tmpStop);
                    double dStart = lStart / 100.0;
                    double dStop = lStop / 100.0;
                    // Both ends are inset by half a box so the line caps stay inside the
                    // rectangle. For example, with height 1024 and box 64, 0 maps to y 32 and 100
                    // maps to y 992.
                    tmpStart = (float)(dStart * (height - lineShift * 2.0));
                    tmpStop = (float)(dStop * (height - lineShift * 2.0));
                    tmpStart += lineShift;
                    tmpStop += lineShift;
                    canvas.drawLine(_x, tmpStart + tabRect.top, _x, tmpStop + tabRect.top, linePaint);
                }
            }
        } else {
            // Same side rule as the north-south case. Here the first case counts lanes up from the
            // bottom and the other down from the top.
            if((lateralInverseFlag && t2.lateralSide == 0) ||
                    (!lateralInverseFlag && t2.lateralSide == 1)) {
                _y = height - lineShift + tabRect.top - box * lane;
            } else {
                _y = tabRect.top + lineShift + box * lane;
            }
            for(int i = 0; i < t2.starts.length; i++) {
                tmpStart = (float)t2.starts[i];
                tmpStop = (float)t2.stops[i];
                if (tmpStart != tmpStop) {
                    double lStart = getLateralPositionValue(tmpStart);
                    double lStop = getLateralPositionValue(tmpStop);
                    double dStart = lStart / 100.0;
                    double dStop = lStop / 100.0;
                    tmpStart = (float)(dStart * (width - lineShift * 2.0));
                    tmpStop = (float)(dStop * (width - lineShift * 2.0));
                    tmpStart += lineShift;
                    tmpStop += lineShift;
                    canvas.drawLine(tmpStart + tabRect.left, _y, tmpStop + tabRect.left, _y, linePaint);
                }
            }
        }

    }

	/**
	 * restore then save returns the canvas to its last saved state before drawing. The canvas must
	 * already hold a save, as drawEndgunTableOverlayBitmap makes, because Android treats a restore
	 * without a matching save as an error.
	 */
	public void drawEndgunLineOverlayBitmap(Canvas canvas, double start, double endAngle, int color) {
		float center = 512;
		canvas.restore();
		canvas.save();
		EndgunTable t = new EndgunTable(context, 1, 1);
		t.starts[0] = start;
		t.stops[0] = endAngle;
        // Tracker angles are shifted by panelZero, wrapping at 360. For example, panelZero 90 and
        // start 300 give 30. Equal angles are left unshifted so the entry stays empty.
        if(this instanceof TrackerSP) {
            TrackerSP ts = (TrackerSP) this;
            if (start != endAngle) {
                t.starts[0] = (ts.panelZero + start) % 360;
                t.stops[0] = (endAngle + ts.panelZero) % 360;
            }
        }
        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
			// Radius 480 with a 64 px line matches the full-size circular overlay.
			drawEndgunTable(canvas, t, center, center, (int) (center - 32), 64, color);
		} else {
			drawLateralEndgunTableOverlayBitmap(canvas, color, t, 0);
			
		}
	}

    public void drawEndgunTable(Canvas overlayCanvas, EndgunTable tCopy, float centerX, float centerY, int radiusDraw, int overlayLineWidth, int color) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;

        Paint.Cap cap = new ColorManager(context).getLineCapStyle();
        
        final RectF oval = new RectF();
        oval.set(centerX - radiusDraw, centerY - radiusDraw, centerX + radiusDraw, centerY + radiusDraw);
        
        Paint arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(color);
        arcPaint.setStrokeWidth(overlayLineWidth);
        arcPaint.setStrokeCap(cap);
        
        for(int i = 0; i < tCopy.starts.length; i++) {
            float tmpStart = (float)tCopy.starts[i];
            float tmpStop = (float)tCopy.stops[i];

            if(tmpStart != tmpStop) {
            	// Clockwise sweep from start to stop, wrapped into 0-360. For example, start 350
            	// and stop 10 give 20. The sweep is truncated to whole degrees. Equal angles are
            	// skipped, so one entry never draws a full ring.
            	double diff = (tmpStop - tmpStart) + 360.0;
				diff = diff % 360.0;
                overlayCanvas.drawArc(oval, tmpStart - 90.0f, (int)diff, false, arcPaint);
            }
        }
    }

    /**
     * Draws only for circular machines; for laterals it draws nothing after resetting the canvas.
     */
    public void drawEndgunAntiClockLineOverlayBitmap(Canvas canvas, double start, double endAngle, int color) {
        float center = 512;
        canvas.restore();
        canvas.save();
        EndgunTable t = new EndgunTable(context, 1, 1);
        t.starts[0] = start;
        t.stops[0] = endAngle;

        if(lateral == RenraRenApplication.lateralType.CIRCLE) {
            drawAntiClockEndgunTable(canvas, t, center, center, (int) (center - 32), 64, color);
        }
    }

    public void drawAntiClockEndgunTable(Canvas overlayCanvas, EndgunTable tCopy, float centerX, float centerY, int radiusDraw, int overlayLineWidth, int color) {

        Paint.Cap cap = new ColorManager(context).getLineCapStyle();

        final RectF oval = new RectF();
        oval.set(centerX - radiusDraw, centerY - radiusDraw, centerX + radiusDraw, centerY + radiusDraw);

        Paint arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(color);
        arcPaint.setStrokeWidth(overlayLineWidth);
        arcPaint.setStrokeCap(cap);

        for(int i = 0; i < tCopy.starts.length; i++) {
            float tmpStart = (float)tCopy.starts[i];
            float tmpStop = (float)tCopy.stops[i];

            if(tmpStart != tmpStop) {
                // Java's % keeps the sign of the dividend, so the sweep stays between -360 and 0.
                // For example, start 10 and stop 350 give -20, while start 350 and stop 10 give
                // -700 % 360 = -340.
                double diff = (tmpStop - tmpStart) - 360.0;
                diff = diff % 360.0;
                overlayCanvas.drawArc(oval, tmpStart - 90.0f, (int)diff, false, arcPaint);
            }
        }
    }
	
	
	public void drawFieldInfoTable(Canvas overlayCanvas, FieldInfoTable tCopy, float centerX, float centerY, int radiusDraw, int overlayLineWidth) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        RenraRenApplication.DeviceStatusTheme theme = app.deviceStatusTheme;
        
        Paint.Cap cap = new ColorManager(context).getLineCapStyle();
        
        final RectF oval = new RectF();
        oval.set(centerX - radiusDraw, centerY - radiusDraw, centerX + radiusDraw, centerY + radiusDraw);
        
        Paint arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(overlayLineWidth);
        arcPaint.setStrokeCap(cap);

        double diff = 0.0;
        int color = 0;

        for(int i = 0; i < tCopy.starts.length; i++) {
            float tmpStart = (float)tCopy.starts[i];
            float tmpStop = (float)tCopy.stops[i];
            
            // When there are fewer colours than entries, later entries reuse the last colour read.
            // With no colours at all, they use 0, which is fully transparent.
            if(i < tCopy.colors.length) {
            	color = tCopy.colors[i];
            }
            
            arcPaint.setColor(color);
                        
            if(tmpStart != tmpStop) {
                diff = (tmpStop - tmpStart) + 360.0;
				diff = diff % 360.0;
                overlayCanvas.drawArc(oval, tmpStart - 90.0f, (int)diff, false, arcPaint);
            }
        }
    }

}
