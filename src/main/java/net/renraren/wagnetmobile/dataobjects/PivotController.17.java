package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import com.torvotor.valley365.utilities.ColorManager;

public abstract class PivotController extends Unit {
	public double currDistance;
	public double startAngle;

	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

	public Location[] cornerCoords = {
			new Location("NW"),
			new Location("NE"),
			new Location("SE"),
			new Location("SW")
	};
	public boolean lateralInverseFlag; // when set, negative east/west line angles are turned by 180 degrees

	/**
	 * Draws one lateral position line across the four-corner field polygon into a 1024x1024 bitmap
	 * frame. Corners are read by index as NW, NE, SE, SW, so cornerCoords must keep that order.
	 */
	public void drawLateralLineAtDistance(Canvas canvas, double lateralPos, int color, RenraRenApplication.lateralType lateral) {
		RenraRenApplication appData = (RenraRenApplication) context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = appData.deviceStatusTheme;


		ColorManager cm = new ColorManager(context);
		double lineDelta = 25000;
		int ssmc = cm.getOuterStrokePivotColor();
		Paint.Cap cap = cm.getLineCapStyle();
		double maxLat = getMaxLatitude();
		double minLong = getMinLongitude();
		// xMax is the north-south extent in metres and yMax the east-west extent, both at the
		// box's maximum latitude.
		double xMax = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
		double yMax = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

		int width = 1024;
		int height = 1024;

		Location nLoc = cornerCoords[0];
		Location eLoc = cornerCoords[1];
		Location sLoc = cornerCoords[2];
		Location wLoc = cornerCoords[3];
		// Projection puts the origin at the bounding box's NW corner, with x in metres east and y
		// in metres south, so y grows downward as on a Canvas.
		Float nx = (float) ((nLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ny = (float) (-(nLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float ex = (float) ((eLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ey = (float) (-(eLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float sx = (float) ((sLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float sy = (float) (-(sLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float wx = (float) ((wLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float wy = (float) (-(wLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		if (nx == 0 && wx == 0) { // avoid an infinite slope on the west edge by pushing it to the east slightly
			wx = (float) 0.1;
		}


		float scale;
		// The larger extent maps to half the bitmap width. Example: an 800 m extent gives a scale
		// of 512/800 = 0.64 px per metre.
		if (xMax > yMax) {
			scale = (float) (width / 2f / xMax);

		} else {
			scale = (float) (height / 2f / yMax);
		}

		nx *= (float) scale;
		ny *= (float) scale;
		ex *= (float) scale;
		ey *= (float) scale;
		sx *= (float) scale;
		sy *= (float) scale;
		wx *= (float) scale;
		wy *= (float) scale;


		// create polygon
		Path p = new Path();

		p.moveTo(nx, ny);
		p.lineTo(ex, ey);
		p.lineTo(sx, sy);
		p.lineTo(wx, wy);
		p.close();


		// center the polygon in the bitmap
		RectF bounds = new RectF();
		p.computeBounds(bounds, true);
		p.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// The stroke width shrinks as the field grows. Example: xMax 500 m gives ns 50 px and an
		// inner width of 36 px. The Valley theme fixes both at 10 px.
		double ns = (double) lineDelta / (double) xMax;
		double innerns = ns * 0.72d;
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			ns = 10f;
			innerns = ns;
		}

		// determine position of line
		float rot = (float) (getLateralPositionValue(lateralPos) / 100d);
		if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
			float topY = (ny + ey) / 2f;
			float topX = (nx + ex) / 2f;

			float edyWY = RenraRenApplication.eliminateInfinities((wy - ny) / (wx - nx));
			float edyEY = RenraRenApplication.eliminateInfinities((sy - ey) / (sx - ex));
			float edyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));

			float px1;
			float py1;

			// keep the line inside the bitmap
			rot = Math.min((float) (1024 - ns / 2) / (float) 1024, Math.max((float) (ns / 2) / (float) 1024, rot));


			// determine pivot point
			px1 = topY + rot * (((sy + wy) / 2f) - topY);
			py1 = topX + rot * (((sx + wx) / 2f) - topX);

			// determine end points
			float nsx = 1 / (edyWY - edyNE) * (px1 - edyNE * py1 + edyWY * nx - ny);
			float nsy = edyWY * (nsx - nx) + ny;

			// This is where the line from the west intersection through the pivot meets the east
			// edge.
			float esx = 1 / (edyEY - ((px1 - nsy) / (py1 - nsx))) * (edyEY * ex - ey - ((px1 - nsy) / (py1 - nsx)) * nsx + nsy);
			float esy = ((px1 - nsy) / (py1 - nsx)) * (esx - nsx) + nsy;

			// compute length;
			float dnsx = esx - nsx;
			float dnsy = esy - nsy - (nsy - nsy);
			float length = (float) Math.sqrt(dnsx * dnsx + dnsy * dnsy);

			// rotate to intersection
			float angle = (float) ((float) Math.atan2(dnsy, dnsx) * (180d / Math.PI));

			Matrix mat = new Matrix();
			mat.postRotate(angle, 0, 0);
			Path path = new Path();
			// The segment is built around the origin so the rotation turns it about its middle
			// before it is moved.
			path.moveTo(-length / 2, 0);
			path.lineTo(length / 2, 0);
			path.transform(mat);

			// center the polygon in the bitmap
			path.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());

			// move to pivot point (px1 holds the y coordinate here)
			path.offset(py1, px1);


			// The wide outline must be drawn before the narrower coloured stroke, which then
			// covers all but its edges.
			if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
				paint.setShader(null);
				paint.setColor(ssmc);
				paint.setStrokeWidth((float) ns);
				paint.setStrokeCap(cap);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}

			// render line with normal color
			paint.setColor(color);
			paint.setStrokeWidth((float) innerns);
			paint.setStrokeCap(cap);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

		} else if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
			float leftX = (nx + wx) / 2f;
			float leftY = (ny + wy) / 2f;

			float wdySW = RenraRenApplication.eliminateInfinities((sy - wy) / (sx - wx));
			float wdyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));
			float wdyNW = RenraRenApplication.eliminateInfinities(-(wy - ny) / (wx - nx));

			float px1;
			float py1;

			// determine pivot points
			px1 = leftX + rot * (((ex + sx) / 2f) - leftX);
			py1 = leftY + rot * (((ey + sy) / 2f) - leftY);

			// determine end points
			float nwx = 1 / (wdySW + wdyNW) * (wdyNW * px1 + py1 + wdySW * wx - wy);
			float nwy = wdySW * (nwx - wx) + wy;
			float slope = (py1 - nwy) / (px1 - nwx);

			// compute length;
			float dnsx = 1 / (wdyNE - slope) * (wdyNE * nx - ny - slope * nwx + nwy) - nwx;
			float dnsy = slope * dnsx + nwy - nwy;
			float length = (float) Math.sqrt(dnsx * dnsx + dnsy * dnsy);

			// rotate to intersection
			float angle = (float) ((float) Math.atan2(-dnsx, dnsy) * (180d / Math.PI));
			if (lateralInverseFlag) {
				if (angle < 0) {
					angle += 180f;
				}
			}
			// rotate the shape
			Matrix mat = new Matrix();
			mat.postRotate(angle, 0, 0);


			Path path = new Path();
			path.moveTo(0, -length / 2);
			path.lineTo(0, length / 2);

			path.transform(mat);

			// center the polygon in the bitmap
			path.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());

			path.offset(px1, py1);


			if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
				paint.setShader(null);
				paint.setColor(ssmc);
				paint.setStrokeWidth((float) ns);
				paint.setStrokeCap(cap);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}

			// render line with normal color
			paint.setColor(color);
			paint.setStrokeWidth((float) innerns);
			paint.setStrokeCap(cap);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

		}

	}

	/**
	 * Fills the band of the field between the start position (startAngle) and the current position
	 * (currDistance). Uses getPivotType() rather than the lateral field to pick the branch. For
	 * any other type the path stays empty and nothing is drawn.
	 */
	public void drawIrrigatedArea(Canvas canvas, int color) {
		RenraRenApplication appData = (RenraRenApplication) context.getApplicationContext();
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = appData.deviceStatusTheme;


		ColorManager cm = new ColorManager(context);
		double lineDelta = 25000;
		cm.getOuterStrokePivotColor();
		Paint.Cap cap = cm.getLineCapStyle();
		double maxLat = getMaxLatitude();
		double minLong = getMinLongitude();
		double xMax = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
		double yMax = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

		int width = 1024;
		int height = 1024;

		Location nLoc = cornerCoords[0];
		Location eLoc = cornerCoords[1];
		Location sLoc = cornerCoords[2];
		Location wLoc = cornerCoords[3];
		Float nx = (float) ((nLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ny = (float) (-(nLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float ex = (float) ((eLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float ey = (float) (-(eLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float sx = (float) ((sLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float sy = (float) (-(sLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		Float wx = (float) ((wLoc.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		Float wy = (float) (-(wLoc.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

		if (nx == 0 && wx == 0) { // avoid an infinite slope on the west edge by pushing it to the east slightly
			wx = (float) 0.1;
		}


		float scale;
		if (xMax > yMax) {
			scale = (float) (width / 2f / xMax);

		} else {
			scale = (float) (height / 2f / yMax);
		}

		nx *= (float) scale;
		ny *= (float) scale;
		ex *= (float) scale;
		ey *= (float) scale;
		sx *= (float) scale;
		sy *= (float) scale;
		wx *= (float) scale;
		wy *= (float) scale;


		// create polygon
		Path p = new Path();

		p.moveTo(nx, ny);
		p.lineTo(ex, ey);
		p.lineTo(sx, sy);
		p.lineTo(wx, wy);
		p.close();


		// center the polygon in the bitmap
		RectF bounds = new RectF();
		p.computeBounds(bounds, true);
		p.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		double ns = (double) lineDelta / (double) xMax;
		double innerns = ns * 0.72d;
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			ns = 10f;
			innerns = ns;
		}

		// Both positions become 0..1 fractions along the field, like rot in
		// drawLateralLineAtDistance.
		float rotsta = (float) (getLateralPositionValue(startAngle) / 100d);
		float rotcurr = (float) (getLateralPositionValue(currDistance) / 100d);


		float px1 = 0, py1 = 0;

		Path clippedIrrigatedPath = new Path();
		float nwx, nwy, sex, sey;

		RenraRenApplication.lateralType pt = getPivotType();
		if (pt == RenraRenApplication.lateralType.LATERAL_NS) {

			float topY = (ny + ey) / 2f;
			float topX = (nx + ex) / 2f;
			float edyWY = RenraRenApplication.eliminateInfinities((wy - ny) / (wx - nx));
			float edyEY = RenraRenApplication.eliminateInfinities((sy - ey) / (sx - ex));
			float edyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));
			// determine pivot, kept inside the bitmap

			float testns = (float) ns / 2;
			float limna = testns / (float) width;
			float limnb = (float) (width - ns / 2) / (float) width;
			float startrot = Math.min(limnb, Math.max(limna, rotsta));

			px1 = topY + startrot * (((sy + wy) / 2f) - topY);
			py1 = topX + startrot * (((sx + wx) / 2f) - topX);

			// determine end points 
			nwx = 1 / (edyWY - edyNE) * (px1 - edyNE * py1 + edyWY * nx - ny);
			nwy = edyWY * (nwx - nx) + ny;

			sex = 1 / (edyEY - ((px1 - nwy) / (py1 - nwx))) * (edyEY * ex - ey - ((px1 - nwy) / (py1 - nwx)) * nwx + nwy);
			sey = ((px1 - nwy) / (py1 - nwx)) * (sex - nwx) + nwy;

			float testnf = (float) ns / 2;
			float limnf = testnf / (float) width;
			float limnfb = (float) (width - ns / 2) / (float) width;
			float endrot = Math.min(limnfb, Math.max(limnf, rotcurr));

			float nfp1y = topY + endrot * (((sy + wy) / 2f) - topY);
			float nfp1x = topX + endrot * (((sx + wx) / 2f) - topX);


			float nfpnwx = 1 / (edyWY - edyNE) * (nfp1y - edyNE * nfp1x + edyWY * nx - ny);
			float nfpnwy = edyWY * (nfpnwx - nx) + ny;

			float nfpsex = 1 / (edyEY - ((nfp1y - nfpnwy) / (nfp1x - nfpnwx))) * (edyEY * ex - ey - ((nfp1y - nfpnwy) / (nfp1x - nfpnwx)) * nfpnwx + nfpnwy);
			float nfpsey = ((nfp1y - nfpnwy) / (nfp1x - nfpnwx)) * (nfpsex - nfpnwx) + nfpnwy;

			// The corners are start-west, start-east, current-east and current-west, giving a
			// quadrilateral that does not cross itself.
			clippedIrrigatedPath.moveTo(nwx, nwy);
			clippedIrrigatedPath.lineTo(sex, sey);
			clippedIrrigatedPath.lineTo(nfpsex, nfpsey);
			clippedIrrigatedPath.lineTo(nfpnwx, nfpnwy);

			clippedIrrigatedPath.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		} else if (pt == RenraRenApplication.lateralType.LATERAL_EW) {
			float leftY = (ny + wy) / 2f;
			float leftX = (nx + wx) / 2f;
			// In this branch px1 and nfp1y hold y values and py1 and nfp1x hold x values, and the
			// end-point formulas are written for that order.
			px1 = leftY + rotsta * (((ey + sy) / 2f) - leftY);
			py1 = leftX + rotsta * (((ex + sx) / 2f) - leftX);

			float wdySW = RenraRenApplication.eliminateInfinities((sy - wy) / (sx - wx));
			float wdyNE = RenraRenApplication.eliminateInfinities((ey - ny) / (ex - nx));
			float wdyNW = RenraRenApplication.eliminateInfinities(-(wy - ny) / (wx - nx));

			// determine pivot
			nwx = 1 / (wdySW + wdyNW) * (px1 + wdyNW * py1 + wdySW * wx - wy);
			nwy = wdySW * (nwx - wx) + wy;
			float startSlope = (px1 - nwy) / (py1 - nwx);
			sex = 1 / (wdyNE - startSlope) * (wdyNE * nx - ny - startSlope * nwx + nwy);
			sey = startSlope * (sex - nwx) + nwy;

			float nfp1y = leftY + rotcurr * (((ey + sy) / 2f) - leftY);
			float nfp1x = leftX + rotcurr * (((ex + sx) / 2f) - leftX);

			// determine end points
			float nfpnwx = 1 / (wdySW + wdyNW) * (wdyNW * nfp1x + nfp1y + wdySW * wx - wy);
			float nfpnwy = wdySW * (nfpnwx - wx) + wy;
			float endSlope = (nfp1y - nfpnwy) / (nfp1x - nfpnwx);
			float nfpsex = 1 / (wdyNE - endSlope) * (wdyNE * nx - ny - endSlope * nfpnwx + nfpnwy);
			float nfpsey = endSlope * (nfpsex - nfpnwx) + nfpnwy;

			clippedIrrigatedPath.moveTo(nwx, nwy);
			clippedIrrigatedPath.lineTo(sex, sey);
			clippedIrrigatedPath.lineTo(nfpsex, nfpsey);
			clippedIrrigatedPath.lineTo(nfpnwx, nfpnwy);
			clippedIrrigatedPath.offset(width / 2f - bounds.centerX(), height / 2f - bounds.centerY());
		}


		// Only the Valley theme applies the given colour. Otherwise the paint keeps its default
		// colour with FILL style.
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			paint.setColor(color);
			paint.setStrokeWidth((float) innerns);
			paint.setStrokeCap(cap);
			paint.setStyle(Paint.Style.FILL);
		}
		clippedIrrigatedPath.close();
		canvas.drawPath(clippedIrrigatedPath, paint);

	}

	public void drawPivotSectionOverlayBitmap(Canvas canvas, double startAngle, double stopAngle, int color) {
		// Pops the caller's saved state and pushes a fresh one, so repeated overlay calls do not
		// stack transforms or clips. A matching save() must already exist.
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			RectF arcOval = new RectF();
			arcOval.set(0, 0, 1024, 1024);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);

			// Turns a panel-relative range into an absolute one by adding panelZero, wrapping at
			// 360.
			if (this instanceof TrackerSP) {
				if (startAngle != stopAngle) {
					startAngle = (startAngle + ((TrackerSP) this).panelZero) % 360;
					stopAngle = (stopAngle + ((TrackerSP) this).panelZero) % 360;
				}
			}
			// Compass angles have 0 at north, while drawArc has 0 at three o'clock, hence the -90.
			float startArc = (float) (startAngle - 90f);
			float stopArc = (float) (stopAngle - 90f);
			// Equal angles draw nothing; they never draw a full circle. The sweep wraps clockwise.
			// Example: start 350, stop 10 gives (20 + 360) % 360 = 20 degrees.
			if (startArc != stopArc) {
				canvas.drawArc(arcOval, startArc, (stopArc - startArc + 360f) % 360f, true, paint);
			}
		} else {
			// Lateral machines reuse a one-entry SpeedTable, so the start and stop values are
			// treated as lateral positions.
			SpeedTable st = new SpeedTable(context, 1, 1);
			st.starts[0] = startAngle;
			st.stops[0] = stopAngle;

			drawLateralSpeedTableOverlayBitmap(canvas, color, st, false);
		}

	}

	public void drawPivotSectionAntiClockOverlayBitmap(Canvas canvas, double startAngle, double stopAngle, int color) {
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			RectF arcOval = new RectF();
			arcOval.set(0, 0, 1024, 1024);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);

			if (this instanceof TrackerSP) {
				if (startAngle != stopAngle) {
					startAngle = (startAngle + ((TrackerSP) this).panelZero) % 360;
					stopAngle = (stopAngle + ((TrackerSP) this).panelZero) % 360;
				}
			}
			float startArc = (float) (startAngle - 90f);
			float stopArc = (float) (stopAngle - 90f);
			if (startArc != stopArc) {
				// Java's % keeps the dividend's sign, so the sweep is zero or negative and drawArc
				// runs counterclockwise. Example: start 10, stop 350 gives (340 - 360) % 360 =
				// -20.
				canvas.drawArc(arcOval, startArc, (stopArc - startArc - 360f) % 360f, true, paint);

			}
		} else {
			SpeedTable st = new SpeedTable(context, 1, 1);
			st.starts[0] = startAngle;
			st.stops[0] = stopAngle;

			drawLateralSpeedTableOverlayBitmap(canvas, color, st, false);
		}
	}

	/**
	 * Draws crossing diagonal stripes clipped to boundingBoxPath. The save/restore pair keeps the
	 * clip from reaching later drawing.
	 */
	public void drawProgramRunningGraphic(Canvas canvas, RectF boundingBox, Path boundingBoxPath, float lineWidth, int alpha, boolean invert) {
		canvas.save();

		ColorManager cm = new ColorManager(context);

		float xPos = boundingBox.left;
		float yPos = boundingBox.top;
		// boxWidth holds the box height and boxHeight its width. The stripe maths uses them as
		// named.
		float boxWidth = boundingBox.height();
		float boxHeight = boundingBox.width();

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		int c = cm.getProgramPivotColor();
		// The alpha argument replaces whatever alpha the program colour had.
		paint.setColor(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)));

		canvas.clipPath(boundingBoxPath);

		int stripeCount = 6;
		// invert doubles the stripes from 6 to 12. Example: a 120 px box side with 6 stripes gives
		// 20 px spacing.
		if (invert) {
			stripeCount = 12;
		}
		float verticalSpacing = boxWidth / stripeCount;
		float horizontalSpacing = boxHeight / stripeCount;

		for (int i = 1; i <= stripeCount; i++) {
			float stripeYPos = yPos + 0;
			float stripeXPos = xPos + horizontalSpacing * i;

			float endPosY = yPos + boxWidth;
			float endPosX = yPos + (boxWidth - verticalSpacing * i);
			canvas.drawLine(stripeXPos, stripeYPos, xPos + boxHeight, endPosX, paint);
			canvas.drawLine(stripeXPos, endPosY, xPos, endPosX, paint);

			stripeXPos = xPos + (boxHeight - horizontalSpacing * i);
			stripeYPos = yPos + 0;

			canvas.drawLine(stripeXPos, stripeYPos, xPos, endPosX, paint);
			canvas.drawLine(stripeXPos, endPosY, xPos + boxHeight, endPosX, paint);

		}

		canvas.restore();
	}

}
