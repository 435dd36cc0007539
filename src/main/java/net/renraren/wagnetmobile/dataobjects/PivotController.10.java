package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import com.torvotor.valley365.utilities.ColorManager;
import java.util.ArrayList;

public abstract class PivotController extends Unit {
    // used for drawing pivot location on lateral
    public double currDistance;
    public double startAngle;
    // faults
    public ArrayList<Fault> faults;

    @Override
    public void drawGlanceGraphic(View graphicView, Canvas graphicCanvas) {
        this.drawGlanceGraphic(graphicCanvas, graphicView.getWidth(), graphicView.getHeight(), 0, 0);
    }

    public Bitmap drawOverlayBitmap() {
        return drawOverlayBitmap(0, true);
    }

    public Bitmap drawOverlayBitmap(double unitAngle) { return drawOverlayBitmap(unitAngle, true); }

    /**
     * Both branches build the same overlay at unitAngle; includeTravelCircle only decides whether
     * a white border ring is added on top of it, and only for pivot controllers.
     */
    public Bitmap drawCircleOnBitmapOverlay(double unitAngle, boolean includeTravelCircle) {
        Bitmap bitmap;

        if (includeTravelCircle) {
            bitmap = drawOverlayBitmap(unitAngle, true);

            if (this.isPivotController()) {
                Canvas canvas = new Canvas(bitmap);

                String shape = this.alias;
                float radius = bitmap.getWidth() / 2f;
                int cx = bitmap.getWidth() / 2;
                int cy = bitmap.getHeight() / 2;
                ColorManager colorManager = new ColorManager(this.context);
                Paint.Cap cap = colorManager.getLineCapStyle();
                int borderColor = Color.WHITE;
                Paint borderPaint = new Paint();
                borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(5);
                borderPaint.setStrokeCap(cap);
                borderPaint.setColor(borderColor);

                // The ring is inset 2 px from the bitmap's half width, so most of the 5 px stroke,
                // which straddles the path, stays inside the bitmap edge.
                canvas.drawCircle(cx, cy, radius - 2, borderPaint);
            }
        } else {
            bitmap = drawOverlayBitmap(unitAngle, true);
        }

        return bitmap;
    }

    private void drawDiamondOnEdge(Canvas canvas, float centerPointX, float centerPointY, float radius) {
        float adjustedTopOffset = (float)getOTPosition();
        float diamondRadius = 18.0f;
        float angleOffset = 90.0f;

        // position modifier to center diamond on pivot-point rather then from corner
        float adjustment = radius * .05f/2;
        double a2 = radius - adjustment;

        // The 90 degree offset puts an OT position of 0 at the top centre; with screen y pointing
        // down, 90 lands at the right edge, so positions run clockwise.
        float x = (float)(centerPointX - a2 * Math.cos(Math.toRadians(angleOffset + adjustedTopOffset)));
        float y = (float)(centerPointY - a2 * Math.sin(Math.toRadians(angleOffset + adjustedTopOffset)));

        ColorManager colorManager = new ColorManager(this.context);
        int colorOn = colorManager.getOtpPivotColor();

        drawDiamondAtAngle(canvas, colorOn, x, y, adjustedTopOffset, diamondRadius);
    }

    private void drawIrrigatedArea(Canvas canvas, int centerX, int centerY, float radius, int irrigatedAreaColor) {
        // draw irrigation area
        Paint paint = new Paint();
        // Only this theme sets fill and colour; under other themes the area is drawn with a
        // default Paint.
        if(((RenraRenApplication) context.getApplicationContext()).deviceStatusTheme == RenraRenApplication.DeviceStatusTheme.VALLEY_DEVICE_STATUS_THEME){
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(irrigatedAreaColor);
        }
        float leftIndex;
        float rightIndex;
        float topIndex;
        float bottomIndex;
        Path pivotPath = new Path();
        RenraRenApplication.lateralType pivotType = this.getPivotType();
        if (pivotType == RenraRenApplication.lateralType.LATERAL_NS) {
            // The area spans 95% of the radius, and the lateral position values are read as a
            // percentage of that full width. Example: radius 100 becomes 95, and a value of 50
            // places the edge 95 px below the top.
            radius = radius * 0.95f;
            leftIndex = centerX - radius;
            rightIndex = centerX + radius;
            topIndex = centerY - radius;
            int startY = (int) (topIndex + ((radius * 2) * (getLateralPositionValue(this.startAngle) / 100)));
            int endY = (int) (topIndex + ((radius * 2) * (getLateralPositionValue(this.currDistance) / 100)));
            pivotPath.moveTo(leftIndex, startY);
            pivotPath.lineTo(rightIndex, startY);
            pivotPath.lineTo(rightIndex, endY);
            pivotPath.lineTo(leftIndex, endY);
        } else if (pivotType == RenraRenApplication.lateralType.LATERAL_EW) {
            radius = radius * 0.95f;
            leftIndex = centerX - radius;
            topIndex = centerY - radius;
            bottomIndex = centerY + radius;
            int startX = (int) (leftIndex + ((radius * 2) * (getLateralPositionValue(this.startAngle) / 100)));
            int endX = (int) (leftIndex + ((radius * 2) * (getLateralPositionValue(this.currDistance) / 100)));
            pivotPath.moveTo(startX, topIndex);
            pivotPath.lineTo(startX, bottomIndex);
            pivotPath.lineTo(endX, bottomIndex);
            pivotPath.lineTo(endX, topIndex);
        }
        // For any other pivot type the path stays empty, so nothing is drawn.
        pivotPath.close();
        canvas.drawPath(pivotPath, paint);
    }

    private boolean isFault(){
        boolean result = false;
        // A null fault list yields false. Faults in the SIS and COMMAND categories are ignored,
        // and the rest only count for IconLink or CommanderVP units.
        if(this.faults != null) {
            ArrayList<Fault> categoryType = new ArrayList<Fault>();
            for (int i = 0; i < this.faults.size(); i++) {
                Fault fault = this.faults.get(i);
                RenraRenApplication.FaultCategoryType type = RenraRenApplication.FaultCategoryType.setType(fault.faultNum);
                if (((type != RenraRenApplication.FaultCategoryType.SIS) &&
                        (type != RenraRenApplication.FaultCategoryType.COMMAND))) {
                    categoryType.add(fault);
                }
            }
            if ((categoryType.size() > 0) && (isIconLink() || isCommanderVP())) {
                result = true;
            }
        }
        return result;
    }
}
