/*
 * Shows a device's readings as a scrollable table inside the device screen, with a button to
 * request a new reading. Construction registers two local broadcast receivers and then starts a
 * background fetch for the current unit's serial. The success receiver either shows a no-readings
 * message or hands the list given at construction to a single-thread executor running
 * ProcessReadingsTask. That task builds the fixed first column and one column per remaining header
 * off the main thread, posting every view insertion to the main looper so cells appear in order.
 * Receivers are dropped on detach and registered again on reattach.
 */
package com.torvotor.valley365.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvotor.embrace.utilities.EmbraceManager;
import com.torvotor.valley365.activities.DeviceActivity;
import com.torvotor.valley365.dataobjects.getreadings.ReadingsResponse;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;

public class ReadingsView extends LinearLayout
{

	Unit thisUnit;
	DeviceActivity thisActivity;
	RelativeLayout loadingLayout;
	DualScrollView dualScrollView;

	private TextView requestReading;

	private TextView lastRequest;
	private TextView loadingText;
	public RelativeLayout requestReadingLayout;
	private int screenWidth;
	public Context mContext;
	/**
	 * A single thread, so successive ProcessReadingsTask runs queue one after another instead of
	 * overlapping; shutdownExecutorService stops it.
	 */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private final List<TextView> textViewPool = new ArrayList<>();
	/**
	 * Set only on detach, so onAttachedToWindow registers the receivers again only after they were
	 * really removed, not on the first attach after construction, which already registered them.
	 */
	private boolean receiversRemoved;
	
	private ArrayList<ReadingsResponse> readings;

	public ReadingsView(Activity context, ArrayList<ReadingsResponse> readingsResponse)
	{
		super(context);
		this.readings = readingsResponse;
		initView(context);
	}

	private void initView(Activity context)
	{

		// The cast requires the hosting activity to be a DeviceActivity, and the next lines
		// require its application to be a RenraRenApplication; anything else throws
		// ClassCastException here.
		thisActivity  = (DeviceActivity) context;
		mContext = thisActivity;

		RenraRenApplication app = (RenraRenApplication) thisActivity.getApplication();
		thisUnit = app.getCurrentUnit();


		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Raw pixel width of the display, used by the row factories to turn a percentage width
		// into pixels.
		screenWidth = displayMetrics.widthPixels;

		inflate(thisActivity, R.layout.view_readings, this);

        // Tablets get a white background on the top layout; phones keep the layout's own.
        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.top_layout);
            topLayout.setBackgroundColor(Color.WHITE);
        }

		requestReadingLayout = (RelativeLayout) findViewById(R.id.request_reading_layout);
		requestReading = (TextView) findViewById(R.id.request_reading_tv);

		lastRequest = (TextView) findViewById(R.id.last_request_tv);
		loadingText = (TextView) findViewById(R.id.loading_text);
		dualScrollView = findViewById(R.id.dualscrollView);
		loadingLayout = findViewById(R.id.loading_layout);


		// Receivers are registered before the request starts, so a response broadcast sent soon
		// after the fetch begins still finds them.
		setupBroadcast();

		getReadingsAPIExecute();

	}

	private void setupBroadcast()
	{
		// Unregistering first means a receiver is not registered twice when this runs again on
		// reattach; LocalBroadcastManager ignores an unregister for a receiver it does not hold.
		removeBroadcast();
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(readingsResponseReceiver, new IntentFilter(thisActivity.getString(R.string.kReadingsResponseBroadcast)));
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(readingsErrorResponseReceiver, new IntentFilter(thisActivity.getString(R.string.kReadingsErrorResponseBroadcast)));
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (receiversRemoved) {
			receiversRemoved = false;
			setupBroadcast();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Dropping the receivers on detach keeps broadcasts from updating views that are off
		// screen; the flag lets onAttachedToWindow restore them.
		removeBroadcast();
		receiversRemoved = true;
		super.onDetachedFromWindow();
	}

	private void removeBroadcast()
	{
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(readingsResponseReceiver);
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(readingsErrorResponseReceiver);

	}

	public void getReadingsAPIExecute()
	{
		// Runs the fetch on a new plain thread for the current unit's serial and returns nothing;
		// this view reacts only to the response and error broadcasts its receivers listen for.
		RenraRenApplication.GetReadingsTask getReadingsTask = new RenraRenApplication.GetReadingsTask(new ReadingsResponse(), getContext(), thisUnit.serial);
		new Thread(getReadingsTask).start();
	}

	private BroadcastReceiver readingsResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String downloadCompleteMessage = getContext().getString(R.string.download_complete);
			// Shows a completion bar with a success icon, which the activity dismisses after 1000
			// ms.
			thisActivity.loadingBarView.setViewModel(downloadCompleteMessage, false , true,  true, R.drawable.success, R.color.valley_gray_color);
			thisActivity.loadingBarView.show();
			thisActivity.dismissCurrentLoadingBarViewWithDelay(1000);


			// The row count comes from the first response's reading list; it is 0 when the list is
			// empty or the count is null, which leads to the no-readings message below.
			int readingsCount = (!readings.isEmpty() &&
					readings.get(0).getReadinglist().getNumreadings() != null) ?
					readings.get(0).getReadinglist().getNumreadings() : 0;


			// The table stays hidden behind the loading layout until the task posts its first
			// content column, which swaps the visibility.
			if (!readings.isEmpty() && readingsCount != 0) {
				loadingLayout.setVisibility(View.VISIBLE);
				dualScrollView.setVisibility(View.GONE);
				executorService.execute(new ProcessReadingsTask(readings,context));
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingText.setText(getContext().getString(R.string.no_readings_for_this_device));
			}


			// Runs on both branches, so the request button and the last-request label are
			// refreshed whenever a response arrives.
			lastRequestTime();
			EmbraceManager.stopEmbraceTracking("Readings");

		}
	};

	private BroadcastReceiver readingsErrorResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String errorMessage = getContext().getString(R.string.download_complete);
			thisActivity.loadingBarView.setViewModel(errorMessage, false , true,  true, R.drawable.success, R.color.valley_gray_color);
			thisActivity.loadingBarView.show();
			thisActivity.dismissCurrentLoadingBarViewWithDelay(1000);

			// On error the table is left alone; the loading layout shows the no-readings text and
			// the request button is hidden.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setText(getContext().getString(R.string.no_readings_for_this_device));
			requestReadingLayout.setVisibility(GONE);

		}
	};

	/**
	 * A non-static inner class, so it can reach the view's scroll view, layouts and row factories;
	 * it holds the context only through a weak reference.
	 */
	public class ProcessReadingsTask implements Runnable {
		private final WeakReference<Context> contextRef;
		private final Handler mainHandler;
		private final List<ReadingsResponse> readings;

		public ProcessReadingsTask(List<ReadingsResponse> readings,Context context) {
			this.readings = readings;
			this.mainHandler = new Handler(Looper.getMainLooper());
			this.contextRef = new WeakReference<>(context);
		}

		@Override
		public void run() {
			Context context = contextRef.get();
			// If the context has already been collected, nothing is cleared or built.
			if (context == null) return;

			// Clearing is posted first, so on the main looper it runs before any cell insertion
			// that the worker thread posts later.
			mainHandler.post(() ->
			{
				dualScrollView.setVisibility(GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				dualScrollView.getContentLayout().removeAllViews();
				dualScrollView.getFixedHeaderHorizontalScrollView().setHorizontalScrollBarEnabled(true);
				dualScrollView.getContentHorizontalScrollView().setHorizontalScrollBarEnabled(true);
			});

			DecimalFormat df = new DecimalFormat("#.##");


			if (!readings.isEmpty() &&
					readings.get(0).getReadinglist().getNumheaders() != null &&
					readings.get(0).getReadinglist().getNumreadings() != null) {
				int numHeaders = readings.get(0).getReadinglist().getNumheaders();
				int numReadings = readings.get(0).getReadinglist().getNumreadings();

				LinearLayout contentHeader = new LinearLayout(context);

				// The work moves to a further thread, so the executor thread returns right after
				// starting it and a queued task can begin while this one is still building.
				Thread bgThread = new Thread(() ->
				{
					// Header 0 goes into the fixed column (30% of screen width, 140 px rows); the
					// loop below starts at header 1.
					fixedColumnHeader(numReadings, 140, 30);

					mainHandler.post(() -> {
						dualScrollView.getFixedHeaderLayout().removeAllViews();
						dualScrollView.getFixedHeaderLayout().addView(contentHeader);
					});


					// Builds one content column per header from index 1; for example, 4 headers
					// and 10 readings give three columns of 10 cells each.
					for (int headerPos = 1; headerPos < numHeaders; headerPos++) {
						// Thread.interrupted clears the interrupt flag and ends the build early,
						// leaving the remaining columns unbuilt.
						if (Thread.interrupted()) return;
						if (!readings.isEmpty()) {
							String header = readings.get(0).getReadinglist().getHeaders().get(headerPos);
							if (header.contains("&nbsp")) {
								header = header.replace("&nbsp;", " ");
							}
							String text = header;


							mainHandler.post(() -> contentHeader.addView(makeTableRowWithText(context, text, 30, 140)));

							LinearLayout contentView = new LinearLayout(context);
							contentView.setOrientation(LinearLayout.VERTICAL);

							for (int rPos = 0; rPos < numReadings; rPos++) {
								if (Thread.interrupted()) return;
								if (!readings.isEmpty()) {

									// Readings are indexed by row and then by header position, so
									// every row list needs at least numHeaders entries.
									String value = readings.get(0).getReadinglist().getReadings().get(rPos).get(headerPos);
									// Empty values, or values containing "null", show "-". A value
									// with a slash under a header containing "Time" goes through
									// formatDate. "Volts" values are rounded to at most two
									// decimals and suffixed, so "12.3456" becomes "12.35 V". A
									// Volts value that is not a number makes Double.valueOf throw,
									// which ends this thread.
									if (value.isEmpty() || value.contains("null")) {
										value = "-";
									} else if (text.contains("Time") && value.contains("/")) {
										value = formatDate(value);
									} else if (text.contains("Volts")) {
										value = df.format(Double.valueOf(value)) + " V";
									}

									String finalValue = value;
									mainHandler.post(() -> contentView.addView(makeContentRowWithText(context, finalValue, 30, 140)));
								}
							}

							// Runs after each column is filled, so the table becomes visible and
							// the loading layout hides as columns arrive one by one.
							mainHandler.post(() -> {
								dualScrollView.getContentLayout().addView(contentView);
								dualScrollView.setVisibility(VISIBLE);
								loadingLayout.setVisibility(GONE);
							});
						}
					}
				});
				bgThread.start();
			}else {
				// Post result back to the UI thread
				mainHandler.post(() -> loadingText.setText(context.getString(R.string.no_readings_for_this_device)));

			}
		}
		/**
		 * Builds the fixed first column: its header cell plus one cell per row from header index
		 * 0. The parameters run (count, height, width), while the row factories take width before
		 * height.
		 */
		private void fixedColumnHeader(int count, int height, int width){
			if (!readings.isEmpty()) {
				String header = readings.get(0).getReadinglist().getHeaders().get(0);
				if (header.contains("&nbsp")) {
					header = header.replace("&nbsp;", " ");
				}
				String text = header;
				mainHandler.post(() -> {
					dualScrollView.getFixedHeaderColumnLayout().removeAllViews();
					dualScrollView.getFixedHeaderColumnLayout().addView(makeTableRowWithText(contextRef.get(), text, width, height));
				});


				LinearLayout column = new LinearLayout(contextRef.get());
				column.setOrientation(LinearLayout.VERTICAL);

				for (int rPos = 0; rPos < count; rPos++) {
					if (Thread.interrupted()) return;
					if (!readings.isEmpty()) {

						// First-column values only get date formatting; unlike the other columns,
						// empty or "null" values are shown as they are.
						String value = readings.get(0).getReadinglist().getReadings().get(rPos).get(0);
						if (text.contains("Time") && value.contains("/")) {
							value = formatDate(value);
						}

						String finalValue = value;
						mainHandler.post(() -> column.addView(makeContentRowWithText(contextRef.get(), finalValue, width, height)));
					}
				}

				mainHandler.post(() -> dualScrollView.getFixedColumnLayout().addView(column));
			}

		}
	}

	/**
	 * Parses "MM/dd/yy HH:mm:ss" and returns the date, a newline, and the 12-hour time with an
	 * upper-case marker. For example, a time of 09:07:09 becomes "9:07:09 AM" on the second line.
	 * Anything that is not three tokens after formatting becomes "-". Unparseable input is
	 * returned unchanged.
	 */
	private String formatDate(String dateToString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		SimpleDateFormat simpleDateFormatOfDate = new SimpleDateFormat("MM/dd/yy h:mm:ss aa");
		try {
			Date date = simpleDateFormat.parse(dateToString);
			String formattedDate = simpleDateFormatOfDate.format(date);
			String[] tokens = formattedDate.split(" ");

			if(tokens.length == 3){
				// The spaces on either side of the newline are kept, so the second line begins
				// with a space, as in "03/05/24 \n 9:07:09 AM".
				formattedDate = tokens[0]+" \n "+tokens[1]+" "+tokens[2];
				formattedDate = formattedDate.toUpperCase();
			}else {
				formattedDate = "-";
			}
			return formattedDate;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateToString;
	}

	public TextView makeTableRowWithText(Context mContext, String text, int widthInPercentageOfScreenWidth, int fixedHeightInPixels) {
		TextView recyclable = new TextView(mContext);
		recyclable.setText(text);
		recyclable.setTextColor(Color.BLACK);
		recyclable.setTextSize(14);
		recyclable.setTypeface(null, Typeface.BOLD);
		recyclable.setGravity(Gravity.CENTER);
		recyclable.setPadding(5,10,5,10);

		// Multiplies before dividing so integer arithmetic keeps the width: with a 1080 px screen
		// and 30, 30*1080/100 gives 324 px, whereas dividing 30/100 first would give 0.
		recyclable.setWidth(widthInPercentageOfScreenWidth * screenWidth / 100);
		recyclable.setHeight(fixedHeightInPixels);
		return recyclable;
	}

	/**
	 * Same sizing as makeTableRowWithText, but not bold and with smaller padding, for data cells.
	 */
	public TextView makeContentRowWithText(Context mContext, String text, int widthInPercentageOfScreenWidth, int fixedHeightInPixels) {
		TextView recyclable = new TextView(mContext);
		recyclable.setText(text);
		recyclable.setTextColor(Color.BLACK);
		recyclable.setTextSize(14);
		recyclable.setGravity(Gravity.CENTER);
		recyclable.setPadding(5,5,5,5);

		recyclable.setWidth(widthInPercentageOfScreenWidth * screenWidth / 100);
		recyclable.setHeight(fixedHeightInPixels);
		return recyclable;
	}

	private void lastRequestTime(){
		//Action for Request reading
		try {
			// There are three outcomes. A unit without the request command hides the button. A
			// unit that has it but cannot use it now shows the button at half opacity with no
			// click handler. Otherwise the button is opaque and clickable. Any exception is
			// printed, and the last-request label below is still set.
			if(thisUnit.hasCommandForKey(thisActivity.getString(R.string.kRequestCmdAbility), null)){

				if (thisUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kRequestCmdAbility), null)) {

					requestReadingLayout.setVisibility(VISIBLE);
					setViewOpacity(requestReadingLayout, 1f);

					//Click listener for request reading feature
					requestReading.setOnClickListener(v ->
					{
						// Clicks are ignored while the activity's loading bar is active. Each
						// accepted click logs an analytics event, broadcasts that a reading
						// started, and then sends the request on a new thread.
						if (!thisActivity.loadingBarView.isActive) {
							FirebaseAnalyticsManager.logEvent("button_click", FirebaseAnalyticsManager.getDeviceReadingsAnalytics( thisUnit.serial, thisUnit.unitType.toString(), "Reading request sent", thisUnit.getLateralType()));
							Intent startedIntent = new Intent(thisActivity.getString(R.string.kReadingStartedBroadcast));
							LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(startedIntent);
							sendCommandToServer();
						}
					});

				} else {
					requestReadingLayout.setVisibility(VISIBLE);
					requestReading.setOnClickListener(null);
					setViewOpacity(requestReadingLayout, 0.5f);
				}
			}else {
				requestReadingLayout.setVisibility(GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Uses the default locale's short date and time formats in the unit's time zone; with no
		// last reading the label shows the title alone.
		DateFormat lastDateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		lastDateFormat.setTimeZone(thisUnit.timezone);

		DateFormat lastTimeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
		lastTimeFormat.setTimeZone(thisUnit.timezone);

		String date = "";
		if (thisUnit.lastReading != null) {
			date = lastDateFormat.format(thisUnit.lastReading) + " " + lastTimeFormat.format(thisUnit.lastReading);
		}
		lastRequest.setText(String.format("%s%s", getContext().getString(R.string.last_request_title), date));

	}
	public void setViewOpacity(View view, float opacity) {
		view.setAlpha(opacity);
	}
	private void sendCommandToServer()
	{
		RenraRenApplication.SendReadingRequestTask task = new RenraRenApplication.SendReadingRequestTask(thisUnit);
		new Thread(task).start();
	}

	// Shuts down the executor used for processing readings
	public void shutdownExecutorService() {
		// shutdown lets queued tasks finish but rejects new ones, so a later success broadcast
		// with readings would make execute throw RejectedExecutionException.
		if (executorService != null && !executorService.isShutdown()) {
			executorService.shutdown();
		}
	}

}
