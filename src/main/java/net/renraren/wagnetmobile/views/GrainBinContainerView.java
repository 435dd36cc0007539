/*
 * Inflates the container layout and gives its grain bin view the application's current unit at
 * construction time.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torvotor.valley365.views.NewGrainBinView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class GrainBinContainerView extends LinearLayout
{
	public Context mContext;
	public NewGrainBinView grainBinView;

	public GrainBinContainerView(android.content.Context context)
	{
		super(context);
		initView(context);
	}

	public GrainBinContainerView(android.content.Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		this.mContext = context;
		Unit currentUnit;
		View view = View.inflate(context, R.layout.view_grain_bin_container, this);
		grainBinView = view.findViewById(R.id.grain_bin_view);
		currentUnit = ((RenraRenApplication) context.getApplicationContext()).getCurrentUnit();
		// The cast requires the current unit to be a SerialUnit; later changes to the current unit
		// are not picked up by this view.
		grainBinView.setUnit(((SerialUnit) currentUnit));
	}
}
