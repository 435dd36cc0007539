/*
 * Draws a ring chart behind an inflated percentage label: a full background ring, then a
 * foreground arc from the top whose sweep is proportional to percent. setPercent updates the label
 * and invalidates, so onDraw redraws the arc with the new value.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.renraren.wagnetmobile.R;

public class DonutChartView extends LinearLayout
{
	public int percent = 0;
	public TextView percentLabel;

	public DonutChartView(Context context)
	{
		super(context);
		initView(context);
	}

	public DonutChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public DonutChartView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		drawDonut(canvas);
	}

	private void initView(Context context)
	{
		// A LinearLayout, being a ViewGroup, skips onDraw by default, and the ring would not
		// appear without this call.
		setWillNotDraw(false);
		inflate(context, R.layout.view_donut_chart, this);
		percentLabel = findViewById(R.id.percentLabel);
		percentLabel.setText(String.valueOf(percent) + "%");
	}

	private void drawDonut(Canvas canvas)
	{
		// With a canvas 200 high the radius is 100, the thickness 30 and the arc path sits at 85,
		// so the stroke spans 70 to 100 and its outer edge meets the radius.
		float centerX = canvas.getWidth() / 2;
		float centerY = canvas.getHeight() / 2;
		float radius = (float) (canvas.getHeight() / 2);
		float thickness = (float) (.3 * radius);
		float weight = (float) (radius - (thickness / 2.0));
		// Values above 100 are capped, so 25 gives a 90 degree sweep and 150 gives the full 360.
		float sweep = (float) ((float) Math.min(percent, 100) / 100.0 * 360.0);
		RectF rect = new RectF();
		rect.set(centerX - weight, centerY - weight, centerX + weight, centerY + weight);
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.donut_chart_color));
		paint.setStrokeWidth(thickness);
		canvas.drawArc(rect, 0, 360, false, paint);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.donut_fill_color));
		// Starting at -90 puts the arc's start at the top, sweeping clockwise.
		canvas.drawArc(rect, -90, sweep, false, paint);
	}

	public void setPercent(int percent)
	{
		this.percent = percent;
		percentLabel.setText(String.valueOf(this.percent) + "%");
		invalidate();
	}
}
