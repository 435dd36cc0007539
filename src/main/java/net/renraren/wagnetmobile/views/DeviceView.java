/*
 * Hosts the device screen: it inflates a layout with a status widget, an expandable device list
 * and a pending-command panel that is shown or stowed by changing its frame's bottom margin. Each
 * constructor sets deviceFragment before initView, which reads it throughout. The list's scroll
 * position is kept on the DeviceActivity: saveDeviceScrollPosition writes it as the list scrolls,
 * and restoreDeviceScrollPosition reapplies it whenever setupAdapter attaches the adapter. The
 * first onLayout per fragment pads the list top by the status widget's height so that rows start
 * below it.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torvotor.valley365.activities.DeviceActivity;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.DeviceAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.DeviceFragment;

public class DeviceView extends RelativeLayout
{
	public Context mContext;
	public DeviceFragment deviceFragment;
	public PendingCommandView pendingCommandView;
	public DeviceAdapter deviceAdapter;
	public LinearLayout loadControlLayout;
	public LinearLayout overrideLayout;
	public FrameLayout checkingDataLayout;
	public Button animateButton;
	public ExpandableListView deviceList;

	/**
	 * Static, so every instance shares it and each initView overwrites it; it holds -205dp in
	 * pixels, for example -410 at a density of 2.0.
	 */
	public static int STOWED_BOTTOM_MARGIN;
	public static int DISPLAYED_BOTTOM_MARGIN;

	public DeviceView(Context context)
	{
		super(context);
		// The cast requires the context to be a DeviceActivity; the fragment must be set here
		// because initView dereferences it.
		this.deviceFragment = ((DeviceActivity) context).getDeviceFragment();
		initView(context);
	}

	public DeviceView(Context context, DeviceFragment deviceFragment)
	{
		super(context);
		this.deviceFragment = deviceFragment;
		initView(context);
	}

	public DeviceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.deviceFragment = ((DeviceActivity) context).getDeviceFragment();
		initView(context);
	}

	public void initView(Context context)
	{
		mContext = context;
		// Converts dp to pixels for the current display; 0dp stays 0 at any density.
		DISPLAYED_BOTTOM_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
		STOWED_BOTTOM_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -205, getResources().getDisplayMetrics());
		inflate(context, R.layout.view_device, this);

		checkingDataLayout = this.findViewById(R.id.checking_data_layout);
		loadControlLayout = this.findViewById(R.id.load_control_layout);
		overrideLayout = this.findViewById(R.id.override_layout);

		// Stored on the fragment so that onLayout can measure the widget's top layout when it
		// sizes the list padding.
		deviceFragment.deviceStatusWidgetView = null;
		deviceFragment.deviceStatusWidgetView = this.findViewById(R.id.device_status_widget_view);
		pendingCommandView = this.findViewById(R.id.pending_command_view);
		pendingCommandView.thisActivity = deviceFragment.getActivity();
		// The pending command panel starts stowed below the screen
		FrameLayout frameLayout = findViewById(R.id.frame_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		layoutParams.bottomMargin = STOWED_BOTTOM_MARGIN;
		frameLayout.setLayoutParams(layoutParams);
		animateButton = this.findViewById(R.id.animate_button);
		// Each tap toggles the panel between its stowed and displayed margins.
		animateButton.setOnClickListener(view -> {
			animatePendingCommandView();
		});
		deviceList = this.findViewById(R.id.device_list);
		deviceList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		deviceList.setDividerHeight(0);
		deviceList.setGroupIndicator(null);
		// Returning true consumes group clicks, so the groups that initView expands cannot be
		// collapsed by tapping them.
		deviceList.setOnGroupClickListener((expandableListView, view, i, i1) -> {
			return true;
		});
		deviceList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				DeviceActivity deviceActivity = (DeviceActivity) deviceFragment.getActivity();
				if (deviceActivity != null) {
					// A report of position 0 is saved only when the stored position is 1, so
					// moving from row 1 back to the top is recorded, while a top position reported
					// when a deeper position is stored does not overwrite it.
					if ((firstVisibleItem != 0) || (deviceActivity.getDeviceViewVisiblePosition() == 1)) {
						saveDeviceScrollPosition(firstVisibleItem);
					}
				}
			}
		});
		// Must run after pendingCommandView and deviceList are found, since setupAdapter uses
		// both.
		setupAdapter();
		for (int i = 0; i < deviceAdapter.getGroupCount(); i++) {
			deviceList.expandGroup(i);
		}
	}

	public void setupAdapter()
	{
		Unit currentUnit = ((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();
		// The adapter is created only once; later calls reattach the same adapter, and the
		// pending-command panel is initialised only on that first call, with the adapter's units,
		// sharing its command adapter with the fragment.
		if (deviceAdapter == null) {
			deviceAdapter = new DeviceAdapter((Activity) mContext, deviceFragment);
			pendingCommandView.initView(mContext, deviceAdapter.thisUnit, deviceAdapter.tempUnit);
			deviceFragment.pendingCommandAdapter = pendingCommandView.pendingCommandAdapter;
			deviceList.setAdapter(deviceAdapter);
		} else {
			deviceList.setAdapter(deviceAdapter);
		}
		// The panel shows only when the current unit allows control and the fragment's unit is not
		// a solar device.
		pendingCommandView.setVisibility(currentUnit.allowsControl() && !deviceFragment.thisUnit.isSolarDevice() ? VISIBLE : GONE);
		deviceAdapter.notifyDataSetChanged();
		restoreDeviceScrollPosition();
	}

	public void stowPendingCommandView()
	{
		// Stows only when the panel is displayed, reusing the toggle so that the arrow image stays
		// in step.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		if (frameParams.bottomMargin != STOWED_BOTTOM_MARGIN) {
			animatePendingCommandView();
		}
	}

	public void animatePendingCommandView()
	{
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		// The state is read from the margin itself: the stowed value switches to displayed, and
		// any other value switches to stowed.
		if (layoutParams.bottomMargin == STOWED_BOTTOM_MARGIN) {
			layoutParams.bottomMargin = DISPLAYED_BOTTOM_MARGIN;
			pendingCommandView.arrowImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.command_list_arrow_dwn));
		} else {
			layoutParams.bottomMargin = STOWED_BOTTOM_MARGIN;
			pendingCommandView.arrowImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.command_list_arrow));
		}
		frameLayout.setLayoutParams(layoutParams);
	}

	public void restoreDeviceScrollPosition()
	{
		DeviceActivity deviceActivity = (DeviceActivity) mContext;
		// At position 0 the row is offset by the list's top padding so that it sits below the
		// status card; a saved deeper position is placed flush at offset 0.
		deviceList.setSelectionFromTop(deviceActivity.getDeviceViewVisiblePosition(), (deviceActivity.getDeviceViewVisiblePosition() == 0) ? deviceList.getPaddingTop() : 0);
	}

	public void saveDeviceScrollPosition(int firstVisibleItem)
	{
		DeviceActivity deviceActivity = (DeviceActivity) mContext;
		deviceActivity.setDeviceViewVisiblePosition(firstVisibleItem);
		View view = deviceList.getChildAt(0);
		// At position 0 the padding is subtracted, so with a top padding of 300 and a child top of
		// 280 the saved top is -20.
		int topOfView = (deviceActivity.getDeviceViewVisiblePosition() == 0) ? deviceList.getPaddingTop() : 0;
		if (view != null) {
			deviceActivity.setDeviceViewTop(view.getTop() - topOfView);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The flag lives on the fragment, so padding is applied once per fragment, not once per
		// view or per layout pass.
		if (!deviceFragment.isAlreadyOnLayoutCalled) {
			deviceFragment.isAlreadyOnLayoutCalled = true;
			int paddingHeight;
			LinearLayout topLayout = deviceFragment.deviceStatusWidgetView.findViewById(R.id.top_layout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deviceFragment.deviceStatusWidgetView.getLayoutParams();
			// For example, a top layout 240 high with margins of 16 and 8 gives a padding of 264.
			paddingHeight = topLayout.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
			// A zero height means the widget has not been measured yet, so no padding is set.
			if (paddingHeight > 0) {
				deviceList.setPadding(deviceList.getPaddingLeft(), paddingHeight, deviceList.getPaddingRight(), deviceList.getPaddingBottom());
				// Rows laid out before this padding stay under the card: at the top of the list, the first row is put back
				// below the card once the list has been measured with the padding.
				if (deviceList.getFirstVisiblePosition() == 0) {
					deviceList.post(() -> deviceList.setSelectionFromTop(0, 0));
				}
			}
		}
	}
}
