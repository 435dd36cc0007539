/*
 * Draws a centered aiming reticle in one of two modes. In circle mode it is sized by the radius
 * given through setRadius. In square mode it is sized from the view width and adds a translucent
 * box in the quadrant chosen by whichBox. The setters only store state and call postInvalidate, so
 * onDraw repaints from the fields. The width and height come from onSizeChanged and are 1 until
 * the first layout.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CrossHairView extends View {

    /**
     * Starts as false, so the view draws the square reticle until circleCrossHair(true) is called.
     */
    boolean mode; //true=circle, false=square
    int width = 1;
    int height = 1;
    /**
     * Stays 1 until setRadius is called, and setRadius raises it to at least 75.
     */
    int radius = 1;
    Paint paint = new Paint();
    /**
     * Values 0 to 3 pick a quadrant. Any other value draws no box, but the rest of the square
     * reticle is still drawn.
     */
    int whichBox = 0;

    public CrossHairView(Context context) {
        super(context);
    }

    public CrossHairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossHairView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void circleCrossHair(boolean circle)
    {
        mode = circle;
        postInvalidate();

    }

    /**
     * Changes only the box. The box shows only while mode is false.
     */
    public void squareCrossHair(int boxNum)
    {
        whichBox = boxNum;
        postInvalidate();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // One Paint is reused for every shape, so each section sets its own color and style before
        // drawing.
        if (mode) {//circle
            //middle dot
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(4);
            canvas.drawCircle(width / 2, height / 2, 2, paint);

            //translucent filled circle
            paint.setColor(0x3000FF00); //transparent green
            canvas.drawCircle(width / 2, height / 2, radius, paint);

            //red outer circle
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(width / 2, height / 2, radius, paint);

            //circle that is 10% of radius
            canvas.drawCircle(width / 2, height / 2, radius / 10f, paint);

            //top line
            canvas.drawLine(width / 2, (height / 2) - (radius / 10f * 2f), width / 2, (height / 2) - (radius / 10f * 12f), paint);

            //bottom line
            canvas.drawLine(width / 2,
                    (height / 2) + (radius / 10f * 2f),
                    width / 2,
                    (height / 2) + (radius / 10f * 12f),
                    paint);

            //left line
            canvas.drawLine((width / 2) - (radius / 10f * 2f), height / 2, (width / 2) - (radius / 10f * 12f), height / 2, paint);

            //right line
            canvas.drawLine((width / 2) + (radius / 10f * 2f), height / 2, (width / 2) + (radius / 10f * 12f), height / 2, paint);

        }
        else{//square

            //translucent inner square
            paint.setColor(0x44FFFFFF); //transparent white
            paint.setStyle(Paint.Style.FILL);
            switch (whichBox) {

                case 0: //bottom right quadrant
                    // The box side is (width / 40) * 11 in integer math, and it uses the width for
                    // both sides so the box stays square. With a width of 1080: 1080 / 40 = 27,
                    // times 11 gives 297 px.
                    canvas.drawRect(width / 2, height / 2,
                            (width / 2) + ((width / 40) * 11),
                            (height / 2) + ((width / 40) * 11), paint);
                    break;
                case 1: //bottom left quadrant
                    canvas.drawRect((width / 2) - ((width / 40) * 11),
                            height / 2,
                            width / 2,
                            (height / 2) + ((width / 40) * 11), paint);
                    break;
                case 2: //top left quadrant
                    canvas.drawRect((width / 2) - ((width / 40) * 11),
                            (height / 2) - ((width / 40) * 11),
                            width / 2,
                            height / 2, paint);
                    break;
                case 3: //top right quadrant
                    canvas.drawRect(width / 2,
                            (height / 2) - ((width / 40) * 11),
                            (width / 2) + ((width / 40) * 11),
                            height / 2, paint);
                    break;

                default:
                    break;
            };

            //outer square outline
            paint.setColor(0xFF000000); //black
            paint.setStyle(Paint.Style.STROKE);
            // This 5 px stroke applies only to the outline. It is reset to 4 before the reticle
            // below is drawn.
            paint.setStrokeWidth(5);

            switch (whichBox) {
                case 0: //bottom right quadrant
                    canvas.drawRect(width / 2, height / 2,
                            (width / 2) + ((width / 40) * 11),
                            (height / 2) + ((width / 40) * 11), paint);
                    break;
                case 1: //bottom left quadrant
                    canvas.drawRect((width / 2) - ((width / 40) * 11),
                            height / 2,
                            width / 2,
                            (height / 2) + ((width / 40) * 11), paint);
                    break;
                case 2: //top left quadrant
                    canvas.drawRect((width / 2) - ((width / 40) * 11),
                            (height / 2) - ((width / 40) * 11),
                            width / 2,
                            height / 2, paint);
                    break;
                case 3: //top right quadrant
                    canvas.drawRect(width / 2,
                            (height / 2) - ((width / 40) * 11),
                            (width / 2) + ((width / 40) * 11),
                            height / 2, paint);
                    break;
                default:
                    break;
            };

            //middle dot
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(4);
            canvas.drawCircle(width / 2, height / 2, 2, paint);

            //translucent filled circle
            paint.setColor(0x3000FF00); //transparent green
            // Sized from the width, not from radius, so setRadius has no effect in square mode.
            // With a width of 1080 the circle is 108 px and the inner circle is 36 px.
            canvas.drawCircle(width / 2, height / 2, width / 10, paint);

            //red outer circle
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(width / 2, height / 2, width / 10, paint);

            //circle that is 1/3 of radius
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(width / 2, height / 2, (width / 10) / 3, paint);


            //top line
            canvas.drawLine((width / 2 ),
                    (height / 2) - ((width / 50) * 4),
                    (width / 2 ),
                    (height / 2) - ((width / 40) * 5),
                    paint);

            //bottom line
            canvas.drawLine((width / 2),
                    (height / 2) + ((width / 50) * 4),
                    (width / 2),
                    (height / 2) + ((width / 40) * 5),
                    paint);

            //left line
            canvas.drawLine((width / 2) - ((width / 50) * 4),
                    (height / 2),
                    (width / 2) - ((width / 40) * 5),
                    (height / 2),
                    paint);

            //right line
            canvas.drawLine((width / 2 ) + ((width / 50) * 4),
                    (height / 2),
                    (width / 2 ) + ((width / 40) * 5),
                    (height / 2),
                    paint);

        }
    }
    public void setRadius(int radius2)
    {
        // Acts as a lower bound: setRadius(40) gives 75, and setRadius(200) gives 200.
        radius = Math.max(radius2, 75);
        postInvalidate();
    }

}
