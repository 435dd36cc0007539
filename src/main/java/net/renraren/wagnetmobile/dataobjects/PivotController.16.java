package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.torvotor.valley365.utilities.ColorManager;

public abstract class PivotController extends Unit
{
	public RenraRenApplication.lateralType lateral = RenraRenApplication.lateralType.CIRCLE;

    public class DashedLineConfig {
		public double angle;
		public int color;
		public float strokeWidth;
		public float[] dashPattern;
		public float radius;
		public float scaleFactor;
		public boolean canShowDiamond;
	
		public DashedLineConfig(double angle, int color, float strokeWidth, float[] dashPattern,
								float radius, float scaleFactor, boolean canShowDiamond) {
			this.angle = angle;
			this.color = color;
			this.strokeWidth = strokeWidth;
			this.dashPattern = dashPattern;
			this.radius = radius;
			this.scaleFactor = scaleFactor;
			this.canShowDiamond = canShowDiamond;
		}
	}



	public static double GLANCE_ENDGUN_STROKE_WIDTH = 0.0625;

	public boolean stopAngleEnabled;
	public double  stopAtAngle;

	public double pivotAngle = -1;


	public Bitmap drawSISOverlayBitmap() {

		boolean is_6ValleyDeviceTheme = false;
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = ((RenraRenApplication)context.getApplicationContext()).deviceStatusTheme;

		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			is_6ValleyDeviceTheme = true;
		}

		ColorManager colorManager = new ColorManager(context);
		Paint.Cap lineCapStyle = colorManager.getLineCapStyle();
		// For the 1024 bitmap these are 112 and 84 px. In the Valley theme both become (int)(512 *
		// 0.0625) = 32, so no border shows.
		float outerStatusStrokeWidth = 0.875F * 512 / 4.0F;
		float innerStatusStrokeWidth = 0.65625F * 512 / 4.0F;
		if (is_6ValleyDeviceTheme == true) {
			outerStatusStrokeWidth = (((int)(512 * GLANCE_ENDGUN_STROKE_WIDTH)));
			innerStatusStrokeWidth = outerStatusStrokeWidth;
		}

		Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (lateral != RenraRenApplication.lateralType.CIRCLE) {
			float width = 512 * 0.95F;
			RectF rect = new RectF();
			rect.set(0, 0, 1024, 1024);
			if (stopAngleEnabled == true) {
				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.argb(128, 230, 230, 230));
				canvas.drawRect(rect, paint);
				if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
					// width = 486.4, so the line spans 49.92 to 974.08 (924.16 px). The position
					// value is used as a percentage: 0 puts the line at 49.92 and 50 at the
					// centre, 512.
					int startY = (int) ((512 - 0.95F * width) + 1.9F * width * (getLateralPositionValue(stopAtAngle) / 100));
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					paint.setColor(colorManager.getOuterStrokePivotColor());
					paint.setStrokeWidth(outerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					// The inner line is drawn over the wider outer one, leaving a border of the
					// outer colour. Keep this order.
					canvas.drawLine(512 - 0.95F * width, startY, 512 + 0.95F * width, startY, paint);
					paint.setColor(colorManager.getSisPivotColor());
					paint.setStrokeWidth(innerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					canvas.drawLine(512 - 0.95F * width, startY, 512 + 0.95F * width, startY, paint);
				} else {
					int startX = (int) ((512 - 0.95F * width) + 1.9F * width * (getLateralPositionValue(stopAtAngle) / 100));
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					paint.setColor(colorManager.getOuterStrokePivotColor());
					paint.setStrokeWidth(outerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					canvas.drawLine(startX, 512 - 0.95F * width, startX, 512 + 0.95F * width, paint);
					paint.setColor(colorManager.getSisPivotColor());
					paint.setStrokeWidth(innerStatusStrokeWidth);
					paint.setStrokeCap(lineCapStyle);
					canvas.drawLine(startX, 512 - 0.95F * width, startX, 512 + 0.95F * width, paint);
				}
			}
		}
		else {
			double angleMin = getGraphicalMin();
			double angleMax = getGraphicalMax();
			float angleSpan;

			// Equal limits are taken as no limit, and the whole circle is shaded.
			if (angleMin == angleMax) {
				angleMin = 0;
				angleMax = 360;
			}

			RectF oval = new RectF();
			oval.set(0, 0, 1024, 1024);

			double actualSpan = angleMax - angleMin;
			// A span of 359 or 360 counts as a full circle. Otherwise adding 360 handles ranges
			// that wrap past zero: min 300 and max 60 give (-240 + 360) % 360 = 120.
			if ((actualSpan == 359.0) || (actualSpan == 360.0))
				angleSpan = 360;
			else
				angleSpan = (float) ((actualSpan + 360.0) % 360);

			// Draw the circle area map on the unit
			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(128, 230, 230, 230));
			// Android arcs start at 3 o'clock, so 90 is subtracted to start from straight up like
			// the rest of the drawing.
			canvas.drawArc(oval, (float) (angleMin-90.0), angleSpan, true, paint);

			float startAngle = (float) getStopAtAngle();
			if (stopAngleEnabled == true)
				drawPivotLineAtAngle(canvas, startAngle, 512, 512, 512, 0, Color.RED);

		}
		return bitmap;
	}

	public void drawPivotLineOverlayBitmap(Canvas canvas, double direction, int status_color, int arrowDirection) {

		float center = 512;

		// Drops the state saved on the previous call and saves a fresh one, so every call starts
		// from the same canvas state. The canvas must already hold a save when this is called.
		canvas.restore();
		canvas.save();
		if (lateral == RenraRenApplication.lateralType.CIRCLE) {
			double angle = direction;
			if (this instanceof TrackerSP) {
				angle = ((TrackerSP)this).panelZero + angle;
				// Java % keeps the sign, so a negative sum stays negative. The trigonometry below
				// still places it correctly.
				angle = angle % 360;
			}
			drawPivotLineAtAngle(canvas, angle, center, center, center, arrowDirection, status_color);
		}
		else
			drawLateralLineAtDistance(canvas, direction, status_color, lateral);
	}

	public void drawPivotDashedLineOverlayBitmap(Canvas canvas, double direction, int color) {
		// Dashes of 64 px on and about 23.3 px off.
		float[] dashes = new float[] { 512 / 8.0F, 0.045454547F * 512 };

		DashedLineConfig config = new DashedLineConfig(
				direction,
				color,
				512 * 0.05F,
				dashes,
				512,
				0.0F,
				false
		);
		drawDashedLine(canvas, config);
		// Exact double comparison. The black pivot line is skipped only when the dashed line is at
		// exactly the stored pivotAngle.
		if (direction != pivotAngle) {
			if (hasValidPivotAngle()) {
				float center = 512;
				drawPivotLineAtAngle(canvas, getPivotAngle(), center, center, center, 0, Color.BLACK);
			}
		}
	}

	public void drawDashedLine(Canvas canvas) {

		// 12.8 px thick, with dashes of 16 on and about 11.6 off.
		float lineThickness = 512 * 0.025F;
		float dashOnInt = 512 / 32.0F;
		float dashOffInt = 0.022727273F * 512;
		float gap_between_dashes = 32.0F;
		float[] dashPattern = new float[] { dashOnInt, dashOffInt };

		drawDashedLine(canvas, lineThickness, dashPattern, 512, gap_between_dashes);
	}

	public void drawDashedLine(Canvas canvas, DashedLineConfig config) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeWidth(config.strokeWidth);
		paint.setPathEffect(new DashPathEffect(config.dashPattern, 0));
		paint.setColor(config.color);

		// Calculate the end point of the dashed line
		float centerX = 512;
		float centerY = 512;
		// The end point is pulled in by half the stroke width and by scaleFactor so the line's end
		// and any diamond there stay inside the 512 radius. For the pivot dashed overlay that is
		// 512 - 12.8 - 0 = 499.2.
		float endX = (float) (centerX - ((config.radius - config.strokeWidth / 2) - config.scaleFactor) * Math.cos(Math.toRadians(config.angle + 90)));
		float endY = (float) (centerY - ((config.radius - config.strokeWidth / 2) - config.scaleFactor) * Math.sin(Math.toRadians(config.angle + 90)));

		canvas.drawLine(centerX, centerY, endX, endY, paint);
		canvas.save();
		// The diamond is drawn at the dashed line's end, and scaleFactor is its half-diagonal.
		if (config.canShowDiamond){
			drawDiamondAtAngle(canvas, config.color, endX, endY, config.angle, config.scaleFactor);
		}
		canvas.restore();
	}

	private void drawDiamondAtAngle(Canvas canvas, int color, float x, float y, double angle, float size) {
		// Create a Paint object for the fill
		Paint gradientPaint = new Paint();
		gradientPaint.setColor(color);
		gradientPaint.setStyle(Paint.Style.FILL);

		// Create a Paint object for the white border
		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3); // Set the width of the border

		// Save the canvas state
		canvas.save();

		// Rotate the canvas
		canvas.rotate((float) angle, x, y);

		// Create a path for the diamond shape
		Path path = new Path();
		path.moveTo(x, y - size);
		path.lineTo(x + size, y);
		path.lineTo(x, y + size);
		path.lineTo(x - size, y);
		path.close();

		// Draw the filled path
		canvas.drawPath(path, gradientPaint);

		// Draw the path with the white border
		canvas.drawPath(path, borderPaint);

		// Restore the canvas state to its original state
		canvas.restore();
	}


	/**
	 * Angles run clockwise from straight up. x = cx - r*cos(d+90) works out to cx + r*sin(d), so
	 * 90 points right. An arrowDirection of 1 or -1 picks the side the arrowhead sits on; any
	 * other value draws no arrowhead.
	 */
	public void drawPivotLineAtAngle(Canvas canvas, double direction, float centerX, float centerY, float R, double arrowDirection, int outerStrokeColor)
	{
		RenraRenApplication.DeviceStatusTheme deviceStatusTheme = ((RenraRenApplication)context.getApplicationContext()).deviceStatusTheme;

		ColorManager colorManager = new ColorManager(context);
		int fillPivotColor =  colorManager.getOuterStrokePivotColor();
		Paint.Cap lineCapStyle = colorManager.getLineCapStyle();
		float outerStatusStrokeWidth = 0.875F * R / 4.0F;
		float innerStatusStrokeWidth = 0.65625F * R / 4.0F;

		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME) {
			innerStatusStrokeWidth = (((int)(R * GLANCE_ENDGUN_STROKE_WIDTH)));
			outerStatusStrokeWidth = innerStatusStrokeWidth;
		}
		// Half the gap between outer and inner widths. With R = 512 in the AgSense theme that is
		// (112 - 84) / 2 = 14.
		float lineThickness = (outerStatusStrokeWidth - innerStatusStrokeWidth) * 0.5f;

		//draw an arrow head if Forward or Reverse.  Otherwise, don't draw the arrow head.
		boolean showArrowHead = arrowDirection == 1 || arrowDirection == -1;

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		float endpointX;
		float endpointY;
		double lineRadius = R;

		// Find the end point of the circle path with the radius
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
			// Pulling in by half the outer width keeps the cap of the wide outer stroke inside the
			// circle.
			lineRadius = R - outerStatusStrokeWidth / 2;
			endpointX = (float) (centerX - ((lineRadius) * Math.cos(Math.toRadians(direction+90))));
			endpointY = (float) (centerY - ((lineRadius) * Math.sin(Math.toRadians(direction+90))));
		}
		else {
			endpointX = (float)(centerX - ((lineRadius)*Math.cos(Math.toRadians(direction+90))));
			endpointY = (float)(centerY - ((lineRadius)*Math.sin(Math.toRadians(direction+90))));
		}
		// Draw the circle line with the outer color
		if (deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {
			paint.setColor(fillPivotColor);
			paint.setStrokeWidth(outerStatusStrokeWidth);
			paint.setStrokeCap(lineCapStyle);
			canvas.drawLine(centerX, centerY, endpointX, endpointY, paint);
		}

		// Draw the arrow Outline
		if (showArrowHead) {
			if (deviceStatusTheme != RenraRenApplication.DeviceStatusTheme.AGSENSE_DEVICE_STATUS_THEME) {

				float ArrowBox_BottomY;
				float ArrowBox_TopY;

				// The triangle sits beside the line, offset sideways by arrowTipHeight toward the
				// arrowDirection side. It spans tipWidth along the line, ending at
				// ArrowBox_BottomY. In the Valley theme at R = 512: inner 32, tipWidth 96, bottom
				// 419.2, sideways offset 64.
				ArrowBox_BottomY = R*0.85f - 0.5F * innerStatusStrokeWidth;
				float tipWidth = 3.0F * innerStatusStrokeWidth;
				ArrowBox_TopY = ArrowBox_BottomY - tipWidth;


				float halfTipWidth = tipWidth / 2.0F;

				float arrowTipHeight = R * 2.0F * (float) GLANCE_ENDGUN_STROKE_WIDTH;

				// Draw arrow on the end of the circle line
				// segments are for identification
				float ArrowTipX;
				float ArrowTipY;
				float ArrowRightX;
				float ArrowRightY;
				float ArrowCornerX;
				float ArrowCornerY;

				//Arrow Tip
				ArrowTipX = (float) (centerX - (arrowDirection * -1.0 * arrowTipHeight * Math.cos(Math.toRadians(direction)) - (ArrowBox_BottomY) * Math.sin(Math.toRadians(direction))));
				ArrowTipY = (float) (centerY - (arrowDirection * -1.0 * arrowTipHeight * Math.sin(Math.toRadians(direction)) + (ArrowBox_BottomY) * Math.cos(Math.toRadians(direction))));

				// Arrow right side
				ArrowRightX = (float) (centerX - (arrowDirection * -1.0 * (halfTipWidth + arrowTipHeight) * Math.cos(Math.toRadians(direction)) - (ArrowBox_BottomY - halfTipWidth) * Math.sin(Math.toRadians(direction))));
				ArrowRightY = (float) (centerY - ((arrowDirection * -1.0 * (halfTipWidth + arrowTipHeight) * Math.sin(Math.toRadians(direction))) + ((ArrowBox_BottomY - halfTipWidth) * Math.cos(Math.toRadians(direction)))));

				// Arrow left side
				ArrowCornerX = (float) (centerX - (arrowDirection * -1.0 * arrowTipHeight * Math.cos(Math.toRadians(direction)) - (ArrowBox_TopY) * Math.sin(Math.toRadians(direction))));
				ArrowCornerY = (float) (centerY - ((arrowDirection * -1.0 * arrowTipHeight * Math.sin(Math.toRadians(direction))) + ((ArrowBox_TopY) * Math.cos(Math.toRadians(direction)))));

				Path arrowTriangle = new Path();
				arrowTriangle.moveTo(ArrowTipX, ArrowTipY);
				arrowTriangle.lineTo(ArrowRightX, ArrowRightY);
				arrowTriangle.lineTo(ArrowCornerX, ArrowCornerY);
				arrowTriangle.close();

				paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(outerStrokeColor);
				paint.setStrokeWidth(innerStatusStrokeWidth / 2.0F);
				canvas.drawPath(arrowTriangle, paint);
			}
			else { // AgSense device status theme

				float ArrowBox_BottomY;
				float ArrowTipRadius;

				// At R = 512 with widths 112/84: bottom 433.2, tip radius 475.2, base radius
				// 223.2, and the side corner 134.4 sideways at radius 349.2. The sign of
				// arrowDirection flips the side, the same way as in the other theme.
				ArrowBox_BottomY = (R - outerStatusStrokeWidth / 2.0F) * 0.95F;
				ArrowTipRadius = 0.5F * innerStatusStrokeWidth + ArrowBox_BottomY;
				double arrowBaseRadius = ArrowTipRadius - 3.0F * innerStatusStrokeWidth;
				// sideways offset of the third corner, signed by the rotation direction
				double arrowSideOffset = (float) -(1.6F * arrowDirection * innerStatusStrokeWidth);
				double arrowSideRadius = ArrowBox_BottomY - innerStatusStrokeWidth;

				// Draw arrow on the end of the circle line
				// segments are for identification
				float ArrowTipX;
				float ArrowTipY;
				float ArrowRightX;
				float ArrowRightY;
				float ArrowCornerX;
				float ArrowCornerY;

				//Arrow Tip, on the line
				ArrowTipX = (float)(centerX - Math.cos(Math.toRadians(direction + 90)) * ArrowTipRadius);
				ArrowTipY = (float)(centerY - ArrowTipRadius * Math.sin(Math.toRadians(direction + 90)));

				// Arrow base, on the line
				ArrowRightX = (float)(centerX - Math.cos(Math.toRadians(direction + 90)) * arrowBaseRadius);
				ArrowRightY = (float)(centerY - arrowBaseRadius * Math.sin(Math.toRadians(direction + 90)));
				// Arrow side corner, off the line
				ArrowCornerX = (float)(centerX - (Math.cos(Math.toRadians(direction)) * arrowSideOffset - Math.sin(Math.toRadians(direction)) * arrowSideRadius));
				ArrowCornerY = (float)(centerY - (arrowSideOffset * Math.sin(Math.toRadians(direction)) + arrowSideRadius * Math.cos(Math.toRadians(direction))));

				Path arrowTriangle = new Path();
				arrowTriangle.setFillType(Path.FillType.EVEN_ODD);
				arrowTriangle.moveTo(ArrowTipX, ArrowTipY);
				arrowTriangle.lineTo(ArrowRightX, ArrowRightY);
				arrowTriangle.lineTo(ArrowCornerX, ArrowCornerY);
				arrowTriangle.lineTo(ArrowTipX, ArrowTipY);
				arrowTriangle.close();

				Paint fillArrowPaint = new Paint();
				fillArrowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				fillArrowPaint.setStyle(Paint.Style.FILL);
				fillArrowPaint.setColor(outerStrokeColor);

				canvas.drawPath(arrowTriangle, fillArrowPaint);
				// Outline the arrow triangle with a thin border

				paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(fillPivotColor);
				paint.setStrokeWidth(lineThickness);
				canvas.drawPath(arrowTriangle, paint);
			}
		}

		// Draw the inner stroke line
		paint.setColor(outerStrokeColor);
		paint.setStrokeWidth(innerStatusStrokeWidth);
		paint.setStrokeCap(lineCapStyle);
		canvas.drawLine(centerX, centerY, endpointX, endpointY, paint);

	}

}
