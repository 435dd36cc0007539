/*
 * Shows one device, the application's current unit, on the device detail screen. It builds a
 * bottom bar of section buttons, a dropdown that serves either module selection or overflow
 * section selection, a legend with tabs, and a container whose child view is replaced for each
 * section. onCreateView builds the UI and then calls updateUnit, setActionBarTitle and updateView.
 * updateView builds supportedViews through getDeviceViewTypes, wires the buttons and loads the
 * default section through loadViewForItem. Local broadcasts drive data refreshes, command results,
 * editor launches and widget updates. onResume and updateView register them, and onPause
 * unregisters them. View models fetch SIS favorites, scheduling feature details and the one-time
 * position config. State shared across all of this includes thisUnit, currentSegment,
 * supportedViews and the two selection flags.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.torvotor.embrace.utilities.EmbraceManager;
import com.torvotor.sisfavorite.data.repository.SISNetworkCallRepository;
import com.torvotor.sisfavorite.viewmodel.GetSISFavoriteViewModel;
import com.torvotor.sisfavorite.viewmodel.GetSISFavoriteViewModelFactory;
import com.torvotor.valley365.activities.DeviceActivity;
import com.torvotor.valley365.adapters.LegendsCommonAdapter;
import com.torvotor.valley365.connectors.ValleyAPI.Valley365APIBuilder;
import com.torvotor.valley365.dataobjects.Solar;
import com.torvotor.valley365.dataobjects.getreadings.ReadingsResponse;
import com.torvotor.valley365.utilities.OnAlertDlgClickListner;
import com.torvotor.valley365.utilities.Utilities;
import com.torvotor.valley365.utilities.Utils;
import com.torvotor.valley365.views.ButtonBarView;
import com.torvotor.valley365.views.DropdownSelectionView;
import com.torvotor.valley365.views.NewGrainBinView;
import com.torvotor.valley365.views.ReadingsView;
import com.torvotor.valley365.views.widget_views.DeviceStatusWidgetView;
import com.torvotor.valley365.views.widget_views.OneTimePositionWidgetView;
import com.torvotor.valley365.views.widget_views.SensorsGlanceWidgetView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.EditorActivity;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.activities.TableListActivity;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.adapters.UnitArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.LoadControlOverride;
import net.renraren.wagnetmobile.dataobjects.NewsDataManager;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SISFavorite;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.FirebaseAnalyticsManager;
import net.renraren.wagnetmobile.utilities.PanelMismatchAnalyticsManager;
import net.renraren.wagnetmobile.views.DeviceInfoView;
import net.renraren.wagnetmobile.views.DeviceView;
import net.renraren.wagnetmobile.views.GrainBinContainerView;
import net.renraren.wagnetmobile.views.GraphContainerView;
import net.renraren.wagnetmobile.views.SerialDeviceView;
import net.renraren.wagnetmobile.views.SoilProbeView;
import net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.ForwardReversePositionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.RemoteRelayWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WFPWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WidgetView;
import net.renraren.wagnetmobile.views.widget_views.YearlyAllotmentWidgetView;

import org.torvotor.alerts.data.api.AlertAPIBuilder;
import org.torvotor.alerts.data.api.AlertRepository;
import org.torvotor.alerts.data.model.SaveOneTimePositionConfigRequest;
import org.torvotor.alerts.ui.activities.OTPositionEditorActivity;
import org.torvotor.alerts.ui.viewmodels.AlertContactViewModel;
import org.torvotor.alerts.ui.viewmodels.AlertViewModelFactory;
import org.torvotor.schedulingcvr.data.model.GetFeaturesDetailsModel;
import org.torvotor.schedulingcvr.data.repository.NetworkCallRepository;
import org.torvotor.schedulingcvr.viewmodel.GetFeaturesDetailsViewModel;
import org.torvotor.schedulingcvr.viewmodel.GetFeaturesViewModelFactory;

/**
 * Serves as listener for unit list clicks, for dropdown selection and dismissal, and for dialog
 * callbacks. The dialog callback, sendSelectedDataItem, resets the module to monitor-control.
 */
public class DeviceFragment extends Fragment implements UnitArrayAdapter.UnitSelectionListener, DropdownSelectionView.EventListener, OnAlertDlgClickListner {

    /**
     * updatePanelMismatchError compares the system font scale with this value. Any scale above 1.0
     * switches the banner to the short single-line message.
     */
    private final static float DEFAULT_FONT_SCALE = 1.0f;
    /**
     * Used as the log tag for the rotation-state lines written when the graphs section loads.
     */
    private static String TAG = "UnitListFragment";
	
	/**
	 * The list is static, so every instance of this fragment shares it. Each ReadingsView built
	 * here receives this same list. Nothing in this class adds to it; the views show whatever it
	 * holds when they are built.
	 */
	public static ArrayList<ReadingsResponse> readingsResponses = new ArrayList<>();

	/**
	 * Holds a string resource id such as R.string.kGraphsSection, not a button index.
	 * setCurrentSegment maps it to an index by looking it up in supportedViews.
	 */
	public int currentSegment;
	
	/**
	 * setBackgroundColor tints this view per section. It is white for controls and graphs, and
	 * light gray or white for the other sections depending on tablet layout.
	 */
	public View backgroundView;
	public DropdownSelectionView dropdownSelectionView;
    /**
     * Translucent overlay shown behind the dropdown. A tap on it clears both selection modes and
     * hides the dropdown.
     */
    public Button blockingButton;

    public ButtonBarView listButtonView;
	public LinearLayout containerLayout;

	public MapView mapView;
	public GoogleMap pivotMap;
	public GroundOverlay pivotOverlay;
	/**
	 * updateList refreshes this adapter only when both it and deviceListView are non-null.
	 * onContextItemSelected notifies it after sending quick commands.
	 */
	public UnitArrayAdapter deviceListAdapter;
	public RecyclerView deviceListView;
	/**
	 * Local copy of the application's current unit, refreshed by updateUnit. Nearly every method
	 * here reads it, so updateUnit must run before any code that depends on the current device.
	 */
	public Unit thisUnit;
	/**
	 * Set by onUnitLongClick. It is the target that the quick start, stop and direction commands
	 * in onContextItemSelected are sent to.
	 */
	public Unit longClickedUnit;
	public ArrayList<UnitGroup> displayedUserGroups;
	/**
	 * Kept so that updateDeviceStatusWidget can pass the saved state to the MapView it creates
	 * later, when the controls section loads.
	 */
	public Bundle lastInstanceState;
    /**
     * Created in initAlertViewModel and used only by callSaveConfigAPI to save the one-time
     * position config.
     */
    public AlertContactViewModel alertContactViewModel;

	/**
	 * Created in onViewCreated because its observers need the view lifecycle owner. The SIS fetch,
	 * save and failure handling all go through it.
	 */
	public GetSISFavoriteViewModel getSISFavoriteViewModel;
    public GetFeaturesDetailsViewModel getFeatureDetailsViewModel;

	public DeviceView deviceView;
	public SerialDeviceView serialDeviceView;

	public DeviceInfoView deviceInfoView;
	public GraphContainerView graphContainerView;
	public NewGrainBinView grainBinView;

    /**
     * None of these widget fields is assigned in this class. The broadcast receivers refresh
     * whichever of them are non-null, and callSaveConfigAPI and updateOTPWidget read the one-time
     * position widget.
     */
    public SISWidgetView sisWidgetView;
    public DualSISWidgetView dualSISWidgetView;
	public AutoReverseWidgetView autoReverseWidgetView;
	public SoilProbeView soilProbeView;
	public OneTimePositionWidgetView oneTimePositionWidgetView;
	public WFPWidgetView wfpWidgetView;
	public RemoteRelayWidgetView remoteRelayWidgetView;
	public YearlyAllotmentWidgetView yearlyAllotmentWidgetView;
	public SensorsGlanceWidgetView sensorsGlanceWidgetView;
	public ForwardReversePositionWidgetView forwardReversePositionWidgetView;
	public DeviceStatusWidgetView deviceStatusWidgetView;

    /**
     * These three layouts are copied from each new DeviceView when the controls section is built.
     * setupTopLayouts then shows or hides the load control and override banners inside them.
     */
    public FrameLayout checkingDataLayout;
	public LinearLayout loadControlLayout;
	public LinearLayout overrideLayout;
	public ArrayList<WidgetView> sensorWidgets;
	/**
	 * Holds the DeviceView's pending command adapter once a saved adapter has been restored.
	 * Before an editor or table list opens, the receivers store it in the application, and
	 * loadViewForItem later clones its commands back in. commandResponseReceiver also searches it
	 * for a one-time position command.
	 */
	public PendingCommandAdapter pendingCommandAdapter;

	/**
	 * Throttle timestamp for fast reading broadcasts. The list is refreshed only when more than
	 * 1500 ms have passed since the last refresh.
	 */
	public long updateTime;
    /**
     * Set to this in onCreateView and passed to Utils dialogs, so that their OK button calls
     * sendSelectedDataItem.
     */
    private OnAlertDlgClickListner onAlertDlgClickListener;
    
    public Boolean moduleSelectionIsActive;
    /**
     * The chained assignment sets both flags to false. moduleSelectionIsActive is a boxed Boolean,
     * so the negation in the module button handler needs this non-null start value. Opening either
     * mode always clears the other, so at most one is true.
     */
    public Boolean overflowSelectionIsActive = moduleSelectionIsActive = false;
    /**
     * Ordered list of section ids in which the list position is the button index. updateView
     * rebuilds it, and the click handlers, setCurrentSegment and the overflow dropdown all read
     * it.
     */
    public ArrayList<Integer> supportedViews = new ArrayList<Integer>();

	/**
	 * Set to true after a command is reported as sent. It goes back to false whenever a new
	 * DeviceView is built.
	 */
	public boolean checkingForNewData = false;
	/**
	 * Intent consumed once by the next graphs load, which passes it to the graph container and
	 * then sets this field back to null.
	 */
	public Intent data = null;
	public boolean showPendingCommandView = false;

	public static final int MAIN_CONFIG = 10;
	public boolean forTablet = false;

    /**
     * onResume passes this value to updateView and then resets it to true. Setting it false
     * therefore skips the default-section reload for exactly one resume.
     */
    public boolean shouldLoadDefaultSegment = true;
	/**
	 * These two flags keep repeated broadcasts from launching TableListActivity or EditorActivity
	 * more than once. onCreateView, onResume and onPause clear them so the next launch can go
	 * through.
	 */
	boolean isLaunchedTableListActivity = false;
	boolean isLaunchedEditorActivity = false;

	private LegendsCommonAdapter legendsCommonAdapter = null;
	private RelativeLayout legenedLayout;
	private LinearLayout tabBarLayout;
	private TabLayout tabLayout = null;
    private AppCompatTextView panelMismatchTv;

	/**
	 * Cleared on resume, on default section button taps and at the start of every
	 * broadcastReceiver call.
	 */
	public boolean isAlreadyOnLayoutCalled=false;

	/**
	 * Device counts by state, keyed by names such as "running" or "idleOther".
	 * getDevicesCountFromUserGroups rebuilds it and hands it to the legend adapter.
	 */
	private ConcurrentHashMap<String, Integer> thisDefaultDict = new ConcurrentHashMap<String, Integer>();

    /**
     * Makes the SIS favorites fetch or the scheduling feature fetch happen at most once per view,
     * triggered by the first matching fast reading. onDestroyView resets it.
     */
    public boolean isAPICalled = false;

    /**
     * Captured in onResume and read by updatePanelMismatchError to choose the banner variant.
     */
    private float currentFontScale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated without attaching to the container, because the fragment manager
		// attaches the returned root view itself.
		View rootView = inflater.inflate(R.layout.fragment_device, container, false);
		backgroundView = rootView.findViewById(R.id.background_view);
        onAlertDlgClickListener = this;
		lastInstanceState = savedInstanceState;
		
		// A newly created view must be able to launch the editors again, so both launch guards
		// start cleared.
		isLaunchedTableListActivity = false;
		isLaunchedEditorActivity = false;

		// The isTablet boolean resource differs by device configuration. It decides the tablet
		// behavior: how many buttons are shown, the background colors and the orientation.
		if(getActivity().getResources().getBoolean(R.bool.isTablet)){
			forTablet = true;
		}
		
		listButtonView = (ButtonBarView) rootView.findViewById(R.id.list_button_view);
		containerLayout = (LinearLayout) rootView.findViewById(R.id.container_layout);
        panelMismatchTv = (AppCompatTextView) rootView.findViewById(R.id.panel_mismatch_msg_tv);

		// The application object holds the current unit, the selected module, the user groups and
		// the dropdown models that this method reads.
		RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
		legenedLayout = rootView.findViewById(R.id.legend_layout);

		tabBarLayout = rootView.findViewById(R.id.tab_bar_layout);
		ViewPager vpPager = rootView.findViewById(R.id.viewPager);

		// Tapping the legend toggles the tab bar
		legenedLayout.setOnClickListener(view -> {
			if (tabBarLayout.getVisibility() == View.GONE) {
				tabBarLayout.setVisibility(View.VISIBLE);
			} else {
				tabBarLayout.setVisibility(View.GONE);
			}
		});
		// Find the tab layout that shows the tabs
		tabLayout = rootView.findViewById(R.id.tab_layout);

		// Two tabs are created, and their count becomes the page count given to the legend
		// adapter.
		tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.graph_irrigation)));
		tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.other_title)));

		// Set the adapter onto the view pager
		legendsCommonAdapter = new LegendsCommonAdapter(getActivity()
				, getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), getDevicesCountFromUserGroups());
		vpPager.setAdapter(legendsCommonAdapter);
		// The pager moves the tab indicator through this listener, and the tab listener below
		// moves the pager. Together they keep both in step in either direction.
		vpPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// Keep the view pager in sync with the selected tab
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				vpPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		
		
		// The legend and its tab bar appear only while the monitor-control module is selected.
		if(application.selectedModule == RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL){
			legenedLayout.setVisibility(View.VISIBLE);
		} else {
			legenedLayout.setVisibility(View.GONE);
		}
		
		dropdownSelectionView = rootView.findViewById(com.torvotor.valleythreesixfive.R.id.dropdown_selection_view);
		// The dropdown starts with the application's module list. The overflow mode later swaps in
		// section rows, and the module button swaps them back.
		dropdownSelectionView.setDropdownSelections(application.getDropdownSelectionViewModels());
		dropdownSelectionView.setDropdownEventListener(this);
		
		moduleButtonView = (ButtonBarView) rootView.findViewById(com.torvotor.valleythreesixfive.R.id.module_button_view);
		// The module bar has a single button at index 0, which every later select and deselect
		// call targets.
		moduleButtonView.setButtons(1);
		updateModuleButtonImages();
		ImageButton moduleSelectButton = moduleButtonView.getButtonAtIndex(0);
		moduleSelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Flips module mode. Opening it clears the overflow mode and reloads the module
				// rows, because the overflow mode may have replaced them with section rows. It
				// then highlights the module button, re-highlights the current section and shows
				// the dropdown.
				moduleSelectionIsActive = !moduleSelectionIsActive;
				if (moduleSelectionIsActive) {
					overflowSelectionIsActive = false;
					RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
					dropdownSelectionView.setDropdownSelections(application.getDropdownSelectionViewModels());
					moduleButtonView.selectButtonAtIndex(0);
					// Re-selecting the current segment moves the bottom bar highlight back from
					// More, which the overflow mode may have left selected.
					setCurrentSegment(currentSegment);
					showDropdownMenu();
				} else {
					moduleButtonView.deselectButtonAtIndex(0);
					hideDropdownMenu();
				}
			}
			
		});
		
		blockingButton = (Button) rootView.findViewById(R.id.blocking_button);
		blockingButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// A tap outside the dropdown ends both modes, whichever one was open.
				moduleSelectionIsActive = overflowSelectionIsActive = false;
				hideDropdownMenu();
			}
			
		});
		
		// updateUnit must run first, because setActionBarTitle and updateView both read thisUnit.
		updateUnit();
		setActionBarTitle();
		updateView();

		// The alert view model is only needed later, when a one-time position command succeeds and
		// callSaveConfigAPI saves its config.
		initAlertViewModel();

		return rootView;
	}

    /**
     * Scoped to this fragment, so the same AlertContactViewModel instance survives configuration
     * changes for the fragment's lifetime.
     */
    private void initAlertViewModel() {
        alertContactViewModel = new ViewModelProvider(this,
                new AlertViewModelFactory(new AlertRepository())).get(AlertContactViewModel.class);
    }

    /**
     * Starts a background thread that requests the last reading for thisUnit. Unless the controls
     * section is showing, it also posts a ReadingsView rebuild to the main looper. The posted
     * rebuild does not wait for the thread. It uses readingsResponses as the list stands when the
     * runnable runs.
     */
    public void requestGetReadings()
	{

		RenraRenApplication.LastReadingRequestTask task =  new RenraRenApplication.LastReadingRequestTask(thisUnit);
        new Thread(task).start();

        // isAdded and the activity are checked only when posting. The runnable itself does not
        // check them again before touching the container.
        if(currentSegment != R.string.kControlsSection && isAdded() && getActivity() != null) {

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> {

                ReadingsView readings_view = new ReadingsView(getActivity(), readingsResponses);
                containerLayout.removeAllViews();
                containerLayout.addView(readings_view);
                currentSegment = R.string.kReadingsSection;
                setCurrentSegment(R.string.kReadingsSection);
            });
        }
	}
	
	public void updateView() {
		updateView(true);
	}
	
	/**
	 * Returns early when the application has no current unit, and in that case no receivers are
	 * registered. Otherwise it registers the fast reading, table list and editor receivers. When
	 * loadSegment is true, it rebuilds the button bar and loads the unit's default section.
	 */
	public void updateView(boolean loadSegment)
	{
		RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
		Unit unit = application.getCurrentUnit();
		if (unit == null) {
			return;
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
		lbm.registerReceiver(broadcastReceiver, new IntentFilter(getActivity().getString(R.string.kFastReadingBroadcast)));
		lbm.registerReceiver(tableListReceiver, new IntentFilter(getActivity().getString(R.string.kTableListBroadcast)));
		lbm.registerReceiver(editorReceiver, new IntentFilter(getString(R.string.kEditorBroadcast)));
		if (loadSegment) {
			// A Handler with no looper argument binds to the calling thread's looper. The button
			// setup therefore runs after the current message has finished, not inline.
			Handler listSetupHandler = new Handler();
			listSetupHandler.post(() -> {
                supportedViews = getDeviceViewTypes();
                ArrayList<Integer> defaultButtonImages = getListButtonImages(supportedViews);
                ArrayList<Integer> selectedButtonImages = getListButtonSelectedImages(supportedViews);
                int numViews = supportedViews.size();

                if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
                    // Phones show at most 4 buttons. For example, the list [Controls, Graphs,
                    // Readings, More, Info, Config] shows Controls, Graphs, Readings and More.
                    // Info and Config are then reached through the overflow dropdown.
                    numViews = Math.min(supportedViews.size(), 4);
                }
                listButtonView.setButtons(numViews);
                listButtonView.setButtonImages(defaultButtonImages, selectedButtonImages);
                setListButtonActions();
                // The unit decides which section opens first. setCurrentSegment highlights its
                // button, and loadViewForItem builds its view.
                setCurrentSegment(thisUnit.getDefaultNavigationItem(true));
                loadViewForItem(currentSegment);
            });
		}
	}
	
	/**
	 * Builds the ordered section list. Controls and Graphs always come first. Serial units add
	 * Readings only for the listed unit kinds, and add Info and Config only when the unit is not
	 * solar, with Config also requiring a config command. A grain bin adds its section at index 1,
	 * right after Controls. Non-serial units always add Readings and Info, and add Config when a
	 * config command exists.
	 */
	public ArrayList<Integer> getDeviceViewTypes()
	{
		RenraRenApplication application = ((RenraRenApplication)getActivity().getApplication());
		ArrayList<Integer> result = new ArrayList<>();
		result.add(R.string.kControlsSection);
		result.add(R.string.kGraphsSection);
		if (thisUnit.isSerialUnit()) {
			if (thisUnit.isValleyPumpController() || thisUnit.isCropLink() || thisUnit.isAquaTrac() || thisUnit.isWeatherTrac()) {
                result.add(R.string.kReadingsSection);
			}
			if (!thisUnit.isSolarDevice()) {
				result.add(R.string.kUnitInfoSection);
			}
			SerialUnit sUnit = (SerialUnit)thisUnit;
			if (sUnit.BTFlag) {
                if(sUnit.grainBin != null) {
                    result.add(1, R.string.kGrainBinSection);
                }

			}
			boolean hasConfig = thisUnit.hasCommandForKey(getString(R.string.kConfig), null);
			if (!thisUnit.isSolarDevice() && hasConfig) {
                result.add(R.string.kMainConfigSection);
			}
		} else {
            result.add(R.string.kReadingsSection);
            result.add(R.string.kUnitInfoSection);
			boolean hasConfig = thisUnit.hasCommandForKey(getString(R.string.kConfig), null);
			if (hasConfig)
			{
                // Config is left out only when the logged-in name equals the demo username and the
                // serial also contains "80401". Every other user with a config command gets it.
                if (!application.name().equalsIgnoreCase(getActivity().getResources().getString(R.string.demo_username_v365))) {
                    result.add(R.string.kMainConfigSection);
                } else if (!thisUnit.serial.contains("80401")) {
                    result.add(R.string.kMainConfigSection);
                }

			}
		}

        // A phone with 5 or more sections gets More inserted at index 3. For example, [Controls,
        // Graphs, Readings, Info, Config] becomes [Controls, Graphs, Readings, More, Info,
        // Config].
        if (!getActivity().getResources().getBoolean(R.bool.isTablet) && result.size() > 4) {
            result.add(3, R.string.kMoreSection);
        }
		return result;
	}
	
	/**
	 * Maps each section id to its unselected icon, keeping the input order. A section with no case
	 * here stays at 0 and is skipped, so the result can be shorter than viewTypes.
	 */
	public ArrayList<Integer> getListButtonImages(ArrayList<Integer> viewTypes)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < viewTypes.size(); i++) {
			int id = 0;
			switch (viewTypes.get(i)) {
			case R.string.kControlsSection:
				id = R.drawable.dv_controls;
				break;
			case R.string.kGraphsSection:
				id = R.drawable.dv_graphs;
				break;
			case R.string.kMainConfigSection:
				id = R.drawable.dv_config;
				break;
			case R.string.kMoreSection:
				id = R.drawable.device_more;
				break;
			case R.string.kReadingsSection:
				id = R.drawable.dv_readings;
				break;
			case R.string.kGrainBinSection:
				id = R.drawable.dv_bin;
				break;
			case R.string.kUnitInfoSection:
				id = R.drawable.dv_info;
				break;
			}
			if (id > 0) {
				result.add(id);
			}
		}
		return result;
	}
	
	/**
	 * Same mapping as getListButtonImages but with the white selected icons. It uses the same case
	 * set, so the two lists line up index for index.
	 */
	public ArrayList<Integer> getListButtonSelectedImages(ArrayList<Integer> viewTypes)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < viewTypes.size(); i++) {
			int id = 0;
			switch (viewTypes.get(i)) {
			case R.string.kControlsSection:
				id = R.drawable.dv_controls_white;
				break;
			case R.string.kGraphsSection:
				id = R.drawable.dv_graphs_white;
				break;
			case R.string.kMainConfigSection:
				id = R.drawable.dv_config_white;
				break;
			case R.string.kMoreSection:
				id = R.drawable.dv_more_white;
				break;
			case R.string.kReadingsSection:
				id = R.drawable.dv_readings_white;
				break;
			case R.string.kGrainBinSection:
				id = R.drawable.dv_bin_white;
				break;
			case R.string.kUnitInfoSection:
				id = R.drawable.dv_info_white;
				break;
			}
			if (id > 0) {
				result.add(id);
			}
		}
		return result;
	}
	
	/**
	 * Assigned in onCreateView. hideDropdownMenu, the More handler and updateModuleButtonImages
	 * also use it.
	 */
	public ButtonBarView moduleButtonView;
	
	/**
	 * Gives each visible button a click handler chosen by its section. Buttons at or beyond
	 * supportedViews.size() are left untouched. Every handler ignores taps while the application
	 * is waiting for batch operations.
	 */
	public void setListButtonActions()
	{
		for (int i = 0; i < listButtonView.getNumButtons(); i++) {
			if (i < supportedViews.size()) {
				ImageButton button = listButtonView.getButtonAtIndex(i);
				final int index = i;
				final int section = supportedViews.get(i);
				// The default case serves every section without its own case, which covers
				// Controls, Graphs, Grain Bin and Info. Each of these closes an open dropdown,
				// selects its button and loads its view.
				switch (section) {
				default:
					button.setOnClickListener(view -> {
						if (((RenraRenApplication)requireActivity().getApplication()).waitingForBatchOperations)
							return;
						// Before the controls view loads, its scheduling feature details are
						// requested. This applies to a unit whose isAquaTrac() is true with SMFlag
						// set, or to any unit whose isWeatherTrac() is true.
						if (section == R.string.kControlsSection) {
							if (thisUnit.isAquaTrac()) {
								if (((SerialUnit) thisUnit).SMFlag) {
                                    schedulingCVRGetFeatureDetails();
								}
							} else if (thisUnit.isWeatherTrac()) {
                                    schedulingCVRGetFeatureDetails();
                            }
						}
						if (overflowSelectionIsActive || moduleSelectionIsActive) {
							overflowSelectionIsActive = moduleSelectionIsActive = false;
							hideDropdownMenu();
						}
						listButtonView.selectButtonAtIndex(index);
						loadViewForItem(section);
						// Cleared after the load, so the next layout pass starts fresh.
						isAlreadyOnLayoutCalled = false;
					});
					break;
				// Config does not replace the container. It selects the button and asks the
				// activity to open the main configuration screen.
				case R.string.kMainConfigSection:
					button.setOnClickListener(view -> {
						if (((RenraRenApplication)requireActivity().getApplication()).waitingForBatchOperations)
							return;
						if (overflowSelectionIsActive || moduleSelectionIsActive) {
							overflowSelectionIsActive = moduleSelectionIsActive = false;
							hideDropdownMenu();
						}
						listButtonView.selectButtonAtIndex(index);
						navigateToConfigurationScreen();
                    });
					break;
				case R.string.kMoreSection:
					// Opens the overflow mode with one dropdown row per supported section. While
					// the overflow is already open, a tap does nothing more; only a selection or
					// the blocking button closes it.
					button.setOnClickListener(view -> {
						if (((RenraRenApplication)requireActivity().getApplication()).waitingForBatchOperations)
							return;
						moduleSelectionIsActive = false;
						moduleButtonView.deselectButtonAtIndex(0);
						if (!overflowSelectionIsActive) {
							overflowSelectionIsActive = true;
							listButtonView.selectButtonAtIndex(index);
							dropdownSelectionView.setDropdownSelections(getViewTypeViewModels());
							showDropdownMenu();
						}
                    });
				break;
					
				case R.string.kReadingsSection:
					button.setOnClickListener(view -> {
						// Tracking starts before the batch-operation check, so it also starts for
						// taps that are then ignored.
						EmbraceManager.startEmbraceTracking("Readings");
						if (((RenraRenApplication) requireActivity().getApplication()).waitingForBatchOperations)
							return;
						DeviceActivity device_activity = (DeviceActivity) getActivity();
						// The readings view is rebuilt only while the activity's loading bar is
						// inactive. The background color changes in either case.
						if (device_activity != null && !device_activity.loadingBarView.isActive) {
							ReadingsView readings_view = new ReadingsView(getActivity(), readingsResponses);
							containerLayout.removeAllViews();
							containerLayout.addView(readings_view);
							currentSegment = R.string.kReadingsSection;
							setCurrentSegment(R.string.kReadingsSection);
						}
						if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
							backgroundView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
						} else {
							backgroundView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
						}
                    });
					break;
				}
			}
		}
	}
	
	/**
	 * The application returns two image lists for the module: index 0 holds the default images and
	 * index 1 the selected ones.
	 */
	public void updateModuleButtonImages()
	{
		RenraRenApplication application = (RenraRenApplication)requireActivity().getApplication();
		ArrayList<ArrayList<Integer>> images = application.getButtonImagesForModule(application.selectedModule);
		ArrayList<Integer> defaults = images.get(0);
		ArrayList<Integer> selected = images.get(1);
		moduleButtonView.setButtonImages(defaults, selected);
	}
	
	/**
	 * Builds one dropdown row per supported section, each a map with icon, title, an empty
	 * detailText and isSelected. More has no case, so it gets no row, and row indices can differ
	 * from supportedViews indices. For example, [Controls, Graphs, Readings, More, Info, Config]
	 * yields rows [Controls, Graphs, Readings, Info, Config]. onDropdownSelection therefore
	 * matches a selection by title.
	 */
	public ArrayList<Map<String, Object>> getViewTypeViewModels()
	{
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < supportedViews.size(); i++) {
			int section = supportedViews.get(i);
			Drawable icon = null;
			String title = "";
			String detail = "";
			boolean isSelected = false;
			Map<String, Object> viewModel = new HashMap<String, Object>();

			switch (section) {
			case R.string.kControlsSection:
				// getDrawable is called with a null theme, so the icon resolves without theme
				// attributes.
				icon = getResources().getDrawable(R.drawable.dv_controls_color, null);
				title = getActivity().getString(R.string.kControlsSection);
				// Marks the row for the section currently shown, so the dropdown can highlight it.
				isSelected = currentSegment == section;
				
				viewModel.put("icon", icon);
				viewModel.put("title", title);
				viewModel.put("detailText", detail);
				viewModel.put("isSelected", isSelected);
				result.add(viewModel);
				
				break;
			case R.string.kGraphsSection:
				icon = getResources().getDrawable(R.drawable.dv_graphs_color, null);
				title = getActivity().getString(R.string.kGraphsSection);
				isSelected = currentSegment == section;
				
				viewModel.put("icon", icon);
				viewModel.put("title", title);
				viewModel.put("detailText", detail);
				viewModel.put("isSelected", isSelected);
				result.add(viewModel);
				
				break;
			case R.string.kMainConfigSection:
				icon = getResources().getDrawable(R.drawable.dv_config_color, null);
				title = getActivity().getString(R.string.kMainConfigSection);
				isSelected = currentSegment == section;
				
				viewModel.put("icon", icon);
				viewModel.put("title", title);
				viewModel.put("detailText", detail);
				viewModel.put("isSelected", isSelected);
				result.add(viewModel);
				
				break;
	
			case R.string.kReadingsSection:
				icon = getResources().getDrawable(R.drawable.dv_readings_color, null);
				title = getActivity().getString(R.string.kReadingsSection);
				isSelected = currentSegment == section;
				
				viewModel.put("icon", icon);
				viewModel.put("title", title);
				viewModel.put("detailText", detail);
				viewModel.put("isSelected", isSelected);
				result.add(viewModel);
				
				break;

				case R.string.kGrainBinSection:
					icon = getResources().getDrawable(R.drawable.dv_bin_color, null);
					title = getActivity().getString(R.string.kGrainBinSection);
					isSelected = currentSegment == section;

					viewModel.put("icon", icon);
					viewModel.put("title", title);
					viewModel.put("detailText", detail);
					viewModel.put("isSelected", isSelected);
					result.add(viewModel);

					break;

			case R.string.kUnitInfoSection:
				icon = getResources().getDrawable(R.drawable.dv_info_color, null);
				title = getActivity().getString(R.string.kUnitInfoSection);
				isSelected = currentSegment == section;
				
				viewModel.put("icon", icon);
				viewModel.put("title", title);
				viewModel.put("detailText", detail);
				viewModel.put("isSelected", isSelected);
				result.add(viewModel);
				
				break;
			}
	        
		}
		return result;
	}
	
	/**
	 * The overlay fades in to 0.6 only when it is fully transparent. A second show while it is
	 * visible does not restart the animation.
	 */
	public void showDropdownMenu() {
		dropdownSelectionView.show(R.anim.show_dropdown_selection);
		if (blockingButton.getAlpha() == 0) {
			blockingButton.setAlpha(0);
			blockingButton.setVisibility(View.VISIBLE);
			blockingButton.animate().alpha(0.6f).setDuration(150);
		}
	}
	
	/**
	 * Dismisses the dropdown, clears the module highlight and re-selects the current section's
	 * button in place of More. It then fades the overlay out. The overlay becomes GONE only in
	 * onDropdownDidDismiss.
	 */
	public void hideDropdownMenu() {
		dropdownSelectionView.dismiss(0, R.anim.hide_dropdown_selection);
		moduleButtonView.deselectButtonAtIndex(0);
		setCurrentSegment(currentSegment);
		blockingButton.animate().alpha(0).setDuration(150).setStartDelay(0);
	}

	/**
	 * mapView is created only by the controls loads in loadViewForItem and onDropdownSelection. On
	 * a first creation it is still null, so this forward is skipped.
	 */
	@Override
	public final void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		if (mapView != null) {
			mapView.onCreate(instanceState);
		}
	}

	/**
	 * Registers the reverse-position broadcast and starts scheduling feature observation.
	 * schedulingCVRFeature needs thisUnit to be set by this point.
	 */
	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kPendingCommandARASBroadcast)));
		schedulingCVRFeature();
	}

	/**
	 * The SIS view model and its observers are set up here because they use getViewLifecycleOwner,
	 * which needs an existing view.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getSISFavoriteViewModel = new ViewModelProvider(this,
				new GetSISFavoriteViewModelFactory(new SISNetworkCallRepository())).get(GetSISFavoriteViewModel.class);
		observeSISFavoriteResponse();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
        // Read before any section loads, because updatePanelMismatchError compares it with
        // DEFAULT_FONT_SCALE.
        currentFontScale = getResources().getConfiguration().fontScale;
	   // Every resume resets the selected module to monitor-control, whatever was picked in the
	   // dropdown before.
	   updateModuleMonitorControl();

		isAlreadyOnLayoutCalled = false;
		isLaunchedTableListActivity = false;
		isLaunchedEditorActivity = false;
		try {
			// The map only follows the fragment lifecycle once a controls view has created it. A
			// null pointer thrown here is ignored.
			if(this.mapView != null)
				this.mapView.onResume();
		}

		catch (NullPointerException e) {

		}

		// thisUnit is reloaded here only when it is missing. updateView reads the current unit
		// itself and loads its default section.
		if(thisUnit == null)
		updateUnit();

		// The registrations made before this resume are dropped; updateView and the calls below
		// add them again.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableListReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(editorReceiver);


			// Here, and not just in onCreateView, the section is rebuilt on each resume so data
			// changed on other screens appears.
			updateView(shouldLoadDefaultSegment);
			shouldLoadDefaultSegment = true;



		// Rebuilds the widget list so that pivot data widgets reflect state changed while the
		// fragment was paused.
		if (this.currentSegment == R.string.kPivotDataSection && deviceView != null)
		{
			deviceView.deviceAdapter.createWidgetArray();
			deviceView.deviceAdapter.notifyDataSetChanged();
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pendingCommandsReceiver,
				new IntentFilter(getString(R.string.kPendingCommandsClearedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandResponseReceiver,
				new IntentFilter(getString(R.string.kCommandBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(invalidTokenReceiver,
				new IntentFilter(getString(R.string.kInvalidTokenBroadcast)));
		// The same receiver handles both the data refresh and the graph data refresh actions. It
		// tells them apart by action inside onReceive.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataRefreshedReceiver,
				new IntentFilter(getString(R.string.kDataRefreshedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataRefreshedReceiver,
				new IntentFilter(getString(R.string.kGraphDataRefreshedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kPendingCommandsStartBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kPendingCommandsDirBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kPendingCommandSISBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kPendingCommandDualSISBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kPendingCommandsSpeedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kEditorSISBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kEditorDualSISBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kEditorAutoReverseBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kUnitSelectedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kGraphSettingsSentBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kWaterAllotmentDownloadedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kWaterReportDownloadedBroadcast)));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
				new IntentFilter(getActivity().getString(R.string.kPendingCommandARASBroadcast)));
	}

	/**
	 * Forces the monitor-control module and refreshes the module button images to match. It runs
	 * on every resume and whenever a Utils dialog reports its selection.
	 */
	private void updateModuleMonitorControl(){
		RenraRenApplication mRenraRenApplication = (RenraRenApplication) requireActivity().getApplication();
		mRenraRenApplication.selectedModule = RenraRenApplication.moduleType.MODULE_MONITOR_CONTROL;
		updateModuleButtonImages();
	}
	
	/**
	 * Mirrors onResume. It unregisters every receiver, stops new-reading checks for the unit and
	 * posts null into both SIS live data. Because LiveData redelivers its last value to active
	 * observers, the null keeps a stale response from replaying when the view resumes. The
	 * observer ignores null.
	 */
	@Override
	public final void onPause()
	{
		super.onPause();
		isLaunchedTableListActivity = false;
		isLaunchedEditorActivity = false;
		try {
			if(this.mapView != null)
				this.mapView.onPause();
		}
		
		catch (NullPointerException e) {

		}
		
        // On phones this brings back portrait orientation, undoing the sensor orientation the
        // graphs section may have requested.
        updateOrientation();
		if (graphContainerView != null) {
			graphContainerView.removeObservers();
		}
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pendingCommandsReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandResponseReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tableListReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(editorReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(invalidTokenReceiver);
		if (thisUnit != null) {
			thisUnit.checkForNewReading = false;
		}

		if (getSISFavoriteViewModel != null) {
			getSISFavoriteViewModel.getSisResponseModelLiveData().postValue(null);
			getSISFavoriteViewModel.getSisFavoriteLiveData().postValue(null);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if(this.mapView != null) 
				this.mapView.onSaveInstanceState(outState);
		}		
		
		catch (NullPointerException e) {
			
		}

		// The shown section is saved under the "currentSegment" key, next to the map's own state.
		outState.putInt("currentSegment", currentSegment);

	}

	@Override
	public final void onLowMemory()
	{
		super.onLowMemory();
		
		try {
			if(this.mapView != null)
				this.mapView.onLowMemory();
		}
		
		catch (NullPointerException e) {
			
		}
	}
	
	@Override
	public final void onDetach()
	{
		super.onDetach();
	}
	
	@Override
	public void onUnitClick(Unit unit)
	{
	}
	
	@Override
	public void onUnitLongClick(Unit unit)
	{
		// Only remembers the unit. The actual command is chosen and sent in onContextItemSelected.
		longClickedUnit = unit;
	}

	/**
	 * Turns a quick-command menu item into a pending command list. Start, start forward and start
	 * reverse each begin with the start key, and the last two add a direction command; stop sends
	 * only the stop key. Any other item leaves the list and the message empty, but the dialog
	 * still opens. Send runs a SendPendingCommandsTask on a new thread for longClickedUnit.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.agsense_alert_dialog_style);
		String alertMessage = "";
		final ArrayList<String> pendingCommands = new ArrayList<String>();
		
		if (item.getItemId() == R.id.menu_overview_quick_commands_start) {
			pendingCommands.add(activity.getString(R.string.kPCStart));
			alertMessage = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start), this.longClickedUnit.alias);
		} else if (item.getItemId() == R.id.menu_overview_quick_commands_start_fwd) {
			pendingCommands.add(activity.getString(R.string.kPCStart));
			pendingCommands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString());
			alertMessage = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start_fwd_title), this.longClickedUnit.alias);
		} else if (item.getItemId() == R.id.menu_overview_quick_commands_start_rev) {
			pendingCommands.add(activity.getString(R.string.kPCStart));
			pendingCommands.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString());
			alertMessage = activity.getString(R.string.send_command_long_title, activity.getString(R.string.start_rev_title), this.longClickedUnit.alias);
		} else if (item.getItemId() == R.id.menu_overview_quick_commands_stop) {
			pendingCommands.add(activity.getString(R.string.kPCStop));
			alertMessage = activity.getString(R.string.send_command_long_title, activity.getString(R.string.stop), this.longClickedUnit.alias);
		}
		
		
		builder.setPositiveButton(activity.getResources().getString(R.string.send), (dialog, which) -> {
			FirebaseAnalyticsManager.logEvent("button_click",
					Utilities.getCommandTrayOpenOrCloseParams("Send",pendingCommands.size(),longClickedUnit.unitType.toString(),"device_detail_View", thisUnit.getLateralType()));
			// Set before sending, so that the unit looks for a new reading after the command.
			longClickedUnit.checkForNewReading = true;
			RenraRenApplication.SendPendingCommandsTask task = new RenraRenApplication.SendPendingCommandsTask(longClickedUnit, pendingCommands);
			Thread commandsThread = new Thread(task);
			commandsThread.start();
			deviceListAdapter.notifyDataSetChanged();
		});
		builder.setNegativeButton(activity.getResources().getString(R.string.dont_send), (dialog, which) -> {

        });
		
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(activity.getString(R.string.send_command_title));
		alertDialog.setMessage(alertMessage);
		alertDialog.show();
		return true;
	}
	
	/**
	 * Rebuilds the shown section when device data has been refreshed. It ignores calls while
	 * detached, and ignores intents that name a different unitIdentifier; an intent without that
	 * extra applies to any unit. Graph refreshes only update the graphs section, and data
	 * refreshes update the other sections.
	 */
	private BroadcastReceiver dataRefreshedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (getActivity() == null) {
				return;
			}
			if (intent.hasExtra("unitIdentifier")) {
				int unit_identifier = intent.getIntExtra("unitIdentifier", -1);
				if (unit_identifier != thisUnit.identifier) {
					return;
				}
			}

			RenraRenApplication application = ((RenraRenApplication)getActivity().getApplicationContext());
			Unit unit = application.getCurrentUnit();
			setActionBarTitle();
			switch (currentSegment) {
			    case R.string.kControlsSection:
        			// Controls are rebuilt only for the plain data refresh, and only when the unit
        			// has a new reading or no refresh is still pending. This keeps the list from
        			// reloading while a refresh is still underway.
        			if (!intent.getAction().equals(getActivity().getString(R.string.kGraphDataRefreshedBroadcast)) && (unit.hasNewReading || !application.refreshManager.hasPendingRefresh(unit))) {
        				application.tempUnit = null;
        				// Scroll position and loading bar state are captured first, because
        				// loadViewForItem replaces deviceView with a new one. They are then
        				// applied to that new view.
        				int viewIndex = deviceView.deviceList.getFirstVisiblePosition();
        				View currentView = deviceView.deviceList.getChildAt(0);
        				int top = (currentView == null) ? 0 : currentView.getTop();
        				HashMap<String, Object> viewModel = deviceView.pendingCommandView.loadingBarView.getViewModelDictionary();
        	
        				loadViewForItem(currentSegment);
        	
        				// Restore scroll position
        				deviceView.deviceList.setSelectionFromTop(viewIndex, top);
        				deviceView.pendingCommandView.loadingBarView.setViewModelDictionary(viewModel);
                    }
					break;
				case R.string.kSensorSection:
					if (!intent.getAction().equals(getActivity().getString(R.string.kGraphDataRefreshedBroadcast)) && (unit.hasNewReading || !application.refreshManager.hasPendingRefresh(unit))) {
						application.tempUnit = null;
						int viewIndex = deviceView.deviceList.getFirstVisiblePosition();
						View currentView = deviceView.deviceList.getChildAt(0);
						int top = (currentView == null) ? 0 : currentView.getTop();
						HashMap<String, Object> viewModel = deviceView.pendingCommandView.loadingBarView.getViewModelDictionary();

						loadViewForItem(currentSegment);

						// Restore scroll position
						deviceView.deviceList.setSelectionFromTop(viewIndex, top);
						deviceView.pendingCommandView.loadingBarView.setViewModelDictionary(viewModel);
					}
					break;
				case R.string.kReadingsSection:
					loadViewForItem(currentSegment);
					break;
				case R.string.kGraphsSection:
					// Graphs react only to the graph data refresh. The refreshed unit is given to
					// the container and graph view before the reload, and observers are added
					// again afterwards, because loadViewForItem removes them.
					if (intent.getAction().equals(getActivity().getString(R.string.kGraphDataRefreshedBroadcast))) {
						graphContainerView.thisUnit = unit;
						graphContainerView.graphView.thisUnit = unit;
						graphContainerView.graphView.setDateRangeForType(graphContainerView.graphView.dateRange);
						graphContainerView.graphView.graphAxesView.invalidate();
						unit.checkForNewReading = false;
						loadViewForItem(currentSegment);
						graphContainerView.addObservers();
					}
					break;
				default:
					// For the remaining sections, new-reading checks stop and the temporary unit
					// copy is dropped before the reload.
					unit.checkForNewReading = false;
					application.tempUnit = null;

					loadViewForItem(currentSegment);
					break;
			}
		}
	};

	private BroadcastReceiver invalidTokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showInvalidTokenAlert();
		}
	};
	
	/**
	 * Shows the invalid token alert. Its only button logs the user out.
	 */
	public void showInvalidTokenAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
		builder.setIcon(R.drawable.yellow_alert);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
			
		});
		AlertDialog alertDialog = builder.create();
		String title = getString(R.string.invalid_token_title);
		String message = getString(R.string.invalid_token_message);
		
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.show();
	}

	/**
	 * Signs the user out and returns to the login screen. Unless "stayLoggedIn" is set, the saved
	 * user and password are removed and automatic login is turned off; otherwise automatic login
	 * is requested. The application's groups, current unit, data group, tables and news manager
	 * are then reset, and the login activity is started with FLAG_ACTIVITY_CLEAR_TOP before this
	 * activity finishes.
	 */
	public void logout()
	{
		RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
		application.isImpersonated = false;
		SharedPreferences sp = getActivity().getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		boolean stayLoggedIn = sp.getBoolean("stayLoggedIn", false);
		if (!stayLoggedIn) {
			// Passing null to putString removes the key, so the stored credentials are deleted,
			// not set to a value.
			spe.putString("user", null);
			spe.putString("pass", null);
			application.hasRequestedAutomaticLogin = false;
		} else {
			application.hasRequestedAutomaticLogin	= true;
		}
		// commit writes synchronously, so the cleared credentials are on disk before the login
		// screen starts.
		spe.commit();
		application.userGroups = new ArrayList<UnitGroup>();
		application.setCurrentUnit(0);
		application.currentDataGroup = null;
		application.currentTable = null;
		application.editedTable = null;
		application.newsDataManager = new NewsDataManager(application);

		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * After pending commands are cleared, the adapter of whichever device view is showing is
	 * re-initialised. That is DeviceView for controls, or SerialDeviceView for the sensor section
	 * of a serial unit.
	 */
	private BroadcastReceiver pendingCommandsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(getActivity().getString(R.string.kPendingCommandsClearedBroadcast))) {
				if (currentSegment == R.string.kControlsSection) {
					if (deviceView != null)
					{
						deviceView.deviceAdapter.initView();
						deviceView.deviceAdapter.notifyDataSetChanged();
					}
				}
				else if (thisUnit instanceof SerialUnit) { // Serial device specific logic
					if (currentSegment == R.string.kSensorSection) {
						if (serialDeviceView != null) {
							serialDeviceView.deviceAdapter.initView();
							serialDeviceView.deviceAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

	};

	/**
	 * Shows the result of a sent command. The "good" extra defaults to false, so an intent without
	 * it counts as a failure. The branch is chosen by the current section: controls, the serial
	 * sensor section, pumps or info, or otherwise a reading-request action.
	 */
	private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean success = intent.getBooleanExtra("good", false);

			if (currentSegment == R.string.kControlsSection && deviceView != null) {

					// The adapter stops waiting for a reply whatever the outcome, before the
					// result is shown.
					deviceView.pendingCommandView.pendingCommandAdapter.waitingForCommandResponse = false;

					String title = "";
					if (success) {

						com.torvotor.embrace.utilities.EmbraceManager.stopEmbraceTracking("Send Command");
						title = getActivity().getString(R.string.command_sent_title);
						if(pendingCommandAdapter != null) {
							HashMap<String, Object> query_map = new HashMap<String, Object>();
							query_map.put("commandType", RenraRenApplication.pendingCommandType.PC_OT_POSITION);
							// When the sent list included a one-time position command, its
							// configuration is saved too, through callSaveConfigAPI.
							boolean is_pc_exists_at_index = pendingCommandAdapter.cmdExists(query_map);
							if (is_pc_exists_at_index) {
								callSaveConfigAPI();
							}
						}
						// On success the tray is emptied, the checking flag is set and the load
						// control banners are refreshed from the unit.
						deviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray = new ArrayList<>();
						checkingForNewData = true;
						setupTopLayouts();
					} else {
						// Alert dialog
						title = getActivity().getString(R.string.command_not_sent_title);
		        		
		        		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.agsense_alert_dialog_style);
		        		builder.setIcon(R.drawable.yellow_alert);
		        		builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            if (intent != null) {
                            String error = intent.getStringExtra("error");
                            // The error text is compared with the localized invalid token title.
                            // Only on a match does the OK button log the user out.
                            if (error != null && error.equals(getActivity().getString(R.string.invalid_token_title))) {
                                logout();
                            }
                        }
                    });
		
		        		AlertDialog alertDialog = builder.create();
		        		String title2 = getString(R.string.command_not_sent_title);

		        		String error2 = intent.getStringExtra("error");
                        String modifiedError2 = "";
                        // A missing or empty error falls back to the generic "command not sent"
                        // message.
                        if (error2 == null || error2.equals("")) {
                            modifiedError2 = getString(R.string.command_not_sent_message);
                        }

                        else {
                            modifiedError2 = error2;
                        }
		        		alertDialog.setTitle(title2);
		        		alertDialog.setMessage(modifiedError2);
		        		alertDialog.show();
                    }
					// The tray title and its stowing apply to both success and failure.
					deviceView.pendingCommandView.pendingCommandAdapter.updateTitleLabel(title);
					deviceView.stowPendingCommandView();
			}
			else if (thisUnit instanceof SerialUnit && currentSegment == R.string.kSensorSection && serialDeviceView != null) { // Serial device specific logic

						serialDeviceView.pendingCommandView.pendingCommandAdapter.waitingForCommandResponse = false;

						String title = "";
						if (success) {
							title = getActivity().getString(R.string.command_sent_title);
							serialDeviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray = new ArrayList<>();
							checkingForNewData = true;
							setupTopLayouts();
						} else {
							// Alert dialog
							title = getActivity().getString(R.string.command_not_sent_title);

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.agsense_alert_dialog_style);
							builder.setIcon(R.drawable.yellow_alert);
							builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                            });
                            AlertDialog alertDialog = builder.create();
                            String title3 = getString(R.string.command_not_sent_title);

                            String message3 = getString(R.string.command_not_sent_message);
                            alertDialog.setTitle(title3);
                            alertDialog.setMessage(message3);
                            alertDialog.show();
                        }
						serialDeviceView.pendingCommandView.pendingCommandAdapter.updateTitleLabel(title);
						serialDeviceView.stowPendingCommandView();
                } else if (currentSegment == R.string.kPumpsSection || (currentSegment == R.string.kUnitInfoSection && deviceInfoView != null)) {
                    boolean success_response = intent.getBooleanExtra("good", false);
                    String title = "";
                    String message = "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.agsense_alert_dialog_style);
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                    });
                    if (success_response) {
                        title = getString(R.string.command_sent_title);
                        message = getString(R.string.command_sent_message);
                        if (currentSegment == R.string.kUnitInfoSection)
                            deviceInfoView.resetAlarms();
                    } else {
                        builder.setIcon(R.drawable.yellow_alert);
                        title = getString(R.string.command_not_sent_title);
                        message = getString(R.string.command_not_sent_message);
                    }
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    alertDialog.show();
                } else if (intent.getAction().equals(getActivity().getString(R.string.kReadingRequestBroadcast))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.agsense_alert_dialog_style);
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                    });
                    String title = "";
                    String message = "";
                    if (success) {
                        title = getString(R.string.command_sent_title);
                        message = getString(R.string.command_sent_message);
                    } else {
                        builder.setIcon(R.drawable.yellow_alert);
                        title = getString(R.string.command_not_sent_title);
                        message = getString(R.string.command_not_sent_message);
                    }

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    alertDialog.show();
                }
        }
	};
	
	/**
	 * One receiver serves many actions and dispatches on the action string. Only the actions
	 * registered in onResume, onStart and updateView reach it.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
		public void onReceive(Context context, Intent intent) {

			// Returns early only when both the activity and the unit are null.
			if(getActivity() == null && thisUnit == null)
			{
				return;
			}

			isAlreadyOnLayoutCalled = false;
			
			if (intent.getAction().equals(getActivity().getString(R.string.kFastReadingBroadcast))) {
				// updateTime starts at 0, so the first broadcast always refreshes. After that, a
				// refresh at 10000 ms means a broadcast at 11200 ms is skipped (a 1200 ms gap) and
				// one at 11600 ms runs (a 1600 ms gap).
				if (System.currentTimeMillis() - updateTime > 1500) {
					updateList();
					updateTime = System.currentTimeMillis();
				}

				com.torvotor.embrace.utilities.EmbraceManager.stopEmbraceTracking("Device Detail");
				if(getActivity() != null) {
					DeviceActivity mDeviceActivity = (DeviceActivity) getActivity();
					// Readings for a unit other than the one shown are ignored after the list
					// refresh.
					if (!mDeviceActivity.unitsMatch(intent, thisUnit)) {
						return;
					}
					// Only one branch runs per reading. For a pivot, the first reading fetches SIS
					// favorites once. For a unit whose isCropLink() is true, a configured flow
					// starts one water report, and the flag is cleared so it does not repeat.
					// Units with the scheduling prompt fetch feature details once. Otherwise an
					// active loading bar shows completion and closes after 1000 ms.
					if (thisUnit.isPivotController() && !isAPICalled) {
						callGetSISAPI();
						isAPICalled = true;
					} else if (thisUnit.isCropLink() && thisUnit.isFlowConfigured) {
						thisUnit.isFlowConfigured = false;
						CropLink zUnit = (CropLink) thisUnit;
						RenraRenApplication.WaterReportRequestTask waterReportRequestTask = new RenraRenApplication.WaterReportRequestTask(zUnit);
						Thread commandsThread = new Thread(waterReportRequestTask);
						commandsThread.start();
					} else if (thisUnit.isShowSchedulingCVRPrompt()) {
						if (!isAPICalled) {
							schedulingCVRGetFeatureDetails();
							isAPICalled = true;
						}
					} else if (mDeviceActivity.loadingBarView.isActive) {
						String dataDownload = requireContext().getString(R.string.download_complete);
						mDeviceActivity.loadingBarView.setViewModel(dataDownload, false, true, true, R.drawable.success, R.color.valley_gray_color);
						mDeviceActivity.loadingBarView.show();
						mDeviceActivity.loadingBarView.dismiss(1000);
					}
				}
			} else if(intent.getAction().equals(getActivity().getString(R.string.kRefreshDataBroadcast))) {
				updateList();
			} else if (intent.getAction().equals(getActivity().getString(R.string.kPendingCommandsStartBroadcast))) {
				// Tells the WFP widget whether start was just selected. The extra defaults to
				// false.
				boolean justSelected = intent.getBooleanExtra("startSelected", false);
				if (wfpWidgetView != null) {
					wfpWidgetView.startCommandAdded(justSelected);
				}

			}else if (intent.getAction().equals(getActivity().getString(R.string.kPendingCommandsDirBroadcast))) {
				// Direction changes re-run setup on each SIS and auto-reverse widget that exists,
				// so they show the new pending direction.
				if (sisWidgetView != null) {
					sisWidgetView.setupView();
				}
				if (dualSISWidgetView != null) {
					dualSISWidgetView.setupView();
				}
				if (autoReverseWidgetView != null) {
					autoReverseWidgetView.setupView();
				}
			}else if (intent.getAction().equals(getActivity().getString(R.string.kPendingCommandARASBroadcast))) {
				// The "ARAS_BTN_CLICK" extra defaults to 0. Click types 1 and 5 rebuild the widget
				// list before the forward and reverse widget is told. Every other type goes
				// straight to the widget.
				int btnClickType = intent.getIntExtra("ARAS_BTN_CLICK",0);
				if (forwardReversePositionWidgetView != null) {
					if(btnClickType ==  1 || btnClickType ==  5)
					{
						deviceView.deviceAdapter.createWidgetArray();
						deviceView.deviceAdapter.notifyDataSetChanged();
						forwardReversePositionWidgetView.ForwardReversePositionEnabled(btnClickType);
					}
					else
					{
						forwardReversePositionWidgetView.ForwardReversePositionEnabled(btnClickType);
					}


				}
			}else if (intent.getAction().equals(getActivity().getString(R.string.kPendingCommandsSpeedBroadcast))) {
				if (sisWidgetView != null) {
					sisWidgetView.setupView();
				}
				if (dualSISWidgetView != null) {
					dualSISWidgetView.setupView();
				}
				if (autoReverseWidgetView != null) {
					autoReverseWidgetView.setupView();
				}
			} else if (intent.getAction().equals(getActivity().getString(R.string.kWaterAllotmentDownloadedBroadcast))) {
				if (yearlyAllotmentWidgetView != null) {
					yearlyAllotmentWidgetView.setupView();
				}
			} else if (intent.getAction().equals(getActivity().getString(R.string.kWaterReportDownloadedBroadcast))) {
				com.torvotor.embrace.utilities.EmbraceManager.stopEmbraceTracking("CropLink Detail");
				if(getActivity() != null) {
					DeviceActivity mDeviceActivity = (DeviceActivity) getActivity();
					if (!mDeviceActivity.unitsMatch(intent, thisUnit)) {
						return;
					}
					// Refreshes the sensors-at-a-glance widget from the "miscSensors" array, and
					// only when that array and every view on the path exist.
					if (sensorsGlanceWidgetView != null && deviceView != null && deviceView.deviceAdapter != null && deviceView.deviceAdapter.getSensorArrays().get("miscSensors") != null) {
						sensorsGlanceWidgetView.setDisplayData(deviceView.deviceAdapter.getSensorDisplayArray((ArrayList) deviceView.deviceAdapter.getSensorArrays().get("miscSensors")));
						deviceView.deviceAdapter.notifyDataSetChanged();
					}

					if (mDeviceActivity.loadingBarView.isActive) {
						String dataDownload = getContext().getString(R.string.download_complete);
						mDeviceActivity.loadingBarView.setViewModel(dataDownload, false, true, true, R.drawable.success, R.color.valley_gray_color);
						mDeviceActivity.loadingBarView.show();
						mDeviceActivity.loadingBarView.dismiss(1000);
					}
				}
			} else if(intent.getAction().equals(getActivity().getString(R.string.kLinkedRelayActivitySegueRequestBroadcast))) {
				if (remoteRelayWidgetView != null) {
					remoteRelayWidgetView.setupView();
				}
			} else if (intent.getAction().equals(getActivity().getString(R.string.kUnitSelectedBroadcast))) {
				// Switching unit repeats the same sequence as onCreateView: reload the unit, then
				// the title, then the sections.
				updateUnit();
				setActionBarTitle();
				updateView();
			} else if (intent.getAction().equals(getActivity().getString(R.string.kGraphSettingsSentBroadcast))) {
				intent.getBooleanExtra("good", false);
			} else if (intent.getAction().equals(getActivity().getString(R.string.kOTPShowAlert))) {
				// The dialog reports back through onAlertDlgClickListener, which calls
				// sendSelectedDataItem.
				Utils.showAlertDlg(requireActivity(), requireActivity().getString(R.string.one_time_position_alert_title)
						, requireActivity().getString(R.string.ok)
						, requireActivity().getString(R.string.otp_dialog_message), onAlertDlgClickListener);
			}
		}
	};

	/**
	 * Opens the editor or table list that a widget asks for through a broadcast. The current
	 * pending command adapter is stored in the application first, so that loadViewForItem can
	 * restore the commands when this screen returns.
	 */
	private BroadcastReceiver tableListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (getActivity() == null) {
				return;
			}
			((RenraRenApplication)getActivity().getApplicationContext()).currentPendingCmdAdapter = pendingCommandAdapter;
			RenraRenApplication.pivotTableType type = (RenraRenApplication.pivotTableType)intent.getSerializableExtra("tableType");
			// Auxiliary tables go straight to the editor as a speed table command, with the table
			// type and direction. This path does not use the launch guard.
			if (type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
				RenraRenApplication.directionStatus dir = (RenraRenApplication.directionStatus)intent.getSerializableExtra("direction");

			    Intent launch = new Intent(getActivity(), EditorActivity.class);
				launch.putExtra("commandType", RenraRenApplication.pendingCommandType.PC_SPEED_TABLE);
				launch.putExtra("tableType", type);
				launch.putExtra("direction", dir);
				startActivity(launch);
			} else if(type == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
				if (!isLaunchedTableListActivity) {
					isLaunchedTableListActivity = true;
					Intent launch = new Intent(getActivity(), TableListActivity.class);
					launch.putExtra("tableType",type);
					launch.putExtra("cropLinkSerial", intent.getStringExtra("cropLinkSerial"));
					launch.putExtra("cropLinkAlias", intent.getStringExtra("cropLinkAlias"));
					startActivity(launch);
				}
			} else {
				if (!isLaunchedTableListActivity) {
					isLaunchedTableListActivity = true;
					Intent launch = new Intent(getActivity(), TableListActivity.class);
					launch.putExtra("tableType",type);
					startActivity(launch);
				}
			}
		}
		
	};

	/**
	 * Stores the pending command adapter in the application, as tableListReceiver does, and then
	 * opens the editor for the requested command type.
	 */
	private BroadcastReceiver editorReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (getActivity() == null) {
				return;
			}
			((RenraRenApplication)getActivity().getApplicationContext()).currentPendingCmdAdapter = pendingCommandAdapter;
			RenraRenApplication.pendingCommandType type = (RenraRenApplication.pendingCommandType)intent.getSerializableExtra("commandType");
			presentEditorActivity(type);
			
		}
		
	};
	
	/**
	 * Guarded by isLaunchedEditorActivity, so repeated requests open only one editor. One-time
	 * position commands use the activity's result launcher for their own editor. Every other
	 * command opens EditorActivity with "commandType".
	 */
	public void presentEditorActivity(RenraRenApplication.pendingCommandType command) {
		if (!isLaunchedEditorActivity) {
			isLaunchedEditorActivity = true;

			if (command == RenraRenApplication.pendingCommandType.PC_OT_POSITION) {
				navigateToOTPEditorScreen();
				return;
			}

			Intent launch = new Intent(getActivity(), EditorActivity.class);
			launch.putExtra("commandType", command);
			startActivity(launch);
		}
	}

	private void navigateToOTPEditorScreen() {
		DeviceActivity mDeviceActivity = (DeviceActivity) requireActivity();
		Intent intent = new Intent(getActivity(), OTPositionEditorActivity.class);
		mDeviceActivity.otpEditorLauncher.launch(intent);
	}

	/**
	 * Central section loader. It refreshes thisUnit and the orientation, and falls back to the
	 * unit's default item when the unit does not offer the requested one. It records the segment,
	 * updates the mismatch banner and removes graph observers. It then builds the view for the
	 * section and puts it in the container.
	 */
	public void loadViewForItem(int navigationItem) {

		if (getActivity() != null) {
			updateUnit();
            updateOrientation();
        }

		if (thisUnit != null) {
			ArrayList<Integer> items = thisUnit.getNavigationItems(true);
			// For example, requesting the grain bin section for a unit whose navigation items lack
			// it loads the unit's default section instead.
			if (!items.contains(navigationItem)) {
				navigationItem = thisUnit.getDefaultNavigationItem(true);
			}
		}
		
		setCurrentSegment(navigationItem);
		updatePanelMismatchError();
		if (graphContainerView != null) {
			graphContainerView.removeObservers();
		}
		
		LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
	   		    LinearLayout.LayoutParams.MATCH_PARENT,
	   		    LinearLayout.LayoutParams.MATCH_PARENT);
		
		DeviceActivity activity = (DeviceActivity)getActivity();
		switch (navigationItem) {
		    case R.string.kControlsSection:
		    case R.string.kSoilDataSection:
		    case R.string.kSensorSection:
				RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
				if (activity != null) {
					// While the activity holds a command and the user is not returning from an
					// editor, the existing controls view is kept. The segment was already recorded
					// above.
					if (activity.isCommandExist() && !application.isFromEditorScreen) {
						return;
					}
				}

				deviceView = new DeviceView(getActivity(), this);
				checkingForNewData = false;
				// The old map is paused and destroyed before a new one is made.
				// updateDeviceStatusWidget then places the new map in the status widget.
				if (mapView != null) {
					mapView.onPause();
					mapView.onDestroy();
				}
				mapView = new MapView(getActivity());

				updateDeviceStatusWidget();
				checkingDataLayout = deviceView.checkingDataLayout;
				loadControlLayout = deviceView.loadControlLayout;
				overrideLayout = deviceView.overrideLayout;
				setupTopLayouts();
				// The saved commands are cloned into the new tray, so the new adapter owns its own
				// list. The saved adapter is then dropped so it is restored only once.
				if (application.currentPendingCmdAdapter != null) {

					deviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray = (ArrayList)application.currentPendingCmdAdapter.pendingCmdArray.clone();
					pendingCommandAdapter = deviceView.pendingCommandView.pendingCommandAdapter;
					deviceView.pendingCommandView.pendingCommandAdapter.notifyDataSetChanged();
					application.currentPendingCmdAdapter = null;
				}

				deviceView.deviceAdapter.createWidgetArray();
				deviceView.deviceAdapter.notifyDataSetChanged();


				containerLayout.removeAllViews();
				containerLayout.addView(deviceView, container_param);
				setBackgroundColor(Color.WHITE);
				break;
				
		    case R.string.kGrainBinSection:
				GrainBinContainerView grain_container_view = new GrainBinContainerView(getActivity());
				grainBinView = grain_container_view.grainBinView;
				containerLayout.removeAllViews();
				containerLayout.addView(grain_container_view, container_param);
				setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
				break;
			case R.string.kGraphsSection:
				com.torvotor.embrace.utilities.EmbraceManager.startEmbraceTracking("Graph");
				trackGraphsTabClickEvent();
				graphContainerView = new GraphContainerView(getActivity());
				if (data != null) {
					graphContainerView.initWithIntent(data);
					
					Bundle bundle = data.getExtras();
					
					if (bundle != null) {
						String groupTitle = bundle.getString("newDataGroupTitle", "");
						
						if (!groupTitle.isEmpty()) {
							sendDataGroupSelectedBroadcast(groupTitle);
						} else {
							graphContainerView.executeDataRequests();
						}
					}
					
					data = null;
				} else {
					graphContainerView.updateUnit();
                    graphContainerView.executeDataRequests();
                }

                containerLayout.removeAllViews();
                containerLayout.addView(graphContainerView, container_param);
                // The rotation setting defaults to 0 when it is absent. With auto-rotate off on a
                // phone, graphs stay portrait; otherwise the sensor decides the orientation.
                int rotationState = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);

                Log.d(TAG, "rotationState = " + rotationState);

                if(rotationState == 0 && !activity.getResources().getBoolean(R.bool.isTablet) ) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                setBackgroundColor(Color.WHITE);
                break;
			case R.string.kReadingsSection:
                // During batch operations this returns before the background is changed, so the
                // previous section's color stays.
                if (((RenraRenApplication) requireActivity().getApplication()).waitingForBatchOperations)
                    return;
                DeviceActivity device_activity = (DeviceActivity) getActivity();
                if (!device_activity.loadingBarView.isActive) {
					ReadingsView readings_view = new ReadingsView(getActivity(), readingsResponses);
					containerLayout.removeAllViews();
					containerLayout.addView(readings_view, container_param);
					currentSegment = R.string.kReadingsSection;
					setCurrentSegment(R.string.kReadingsSection);
                }
				if(activity.getResources().getBoolean(R.bool.isTablet)) {
					setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

				}
				else {
					setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
				}
				break;

			case R.string.kUnitInfoSection:
				deviceInfoView = new DeviceInfoView(getActivity());
				containerLayout.removeAllViews();
				containerLayout.addView(deviceInfoView, container_param);
				if (requireActivity().getResources().getBoolean(R.bool.isTablet)) {
					setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white));
				} else {
					setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_gray_background));
				}
				break;
		default:
			break;
		}
		getActivity();
	}

    /**
     * Phones are held in portrait and tablets follow the sensor. It does nothing when the fragment
     * is detached.
     */
    private void updateOrientation() {
        DeviceActivity activity = (DeviceActivity)getActivity();
        if (activity != null) {
            if (!activity.getResources().getBoolean(R.bool.isTablet)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }
	
	private void setBackgroundColor(int color) {
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(color);
		}
	}
	
	/**
	 * Sends the newly selected data group title as "selectedGroup". The graphs load calls this in
	 * place of executeDataRequests when a group title is present.
	 */
	private void sendDataGroupSelectedBroadcast(String title) {
		Intent broadcast = new Intent(getString(R.string.kDataGroupSelectedBroadcast));
		broadcast.putExtra("selectedGroup", title);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
	}
	
	//updating the title bar on load device page
	public void setActionBarTitle() {
		DeviceActivity activity = (DeviceActivity)getActivity();

		ActionBar actionBar = activity.getSupportActionBar();
		if (thisUnit != null) {
			if (thisUnit.alias != null) {
				actionBar.setTitle(thisUnit.alias);
			}

			if (thisUnit.getSerialForDisplay() != null) {
				actionBar.setSubtitle(HtmlCompat.fromHtml("<font color=\"#ffffff\">"+thisUnit.getSerialForDisplay()+"</font>", 0));
			}
		}
	}

	/**
	 * Shows at most one banner. The load control banner needs monitoring on, pending or active
	 * load control, and no override. The override banner needs monitoring on and a pending or
	 * active override. Both layouts come from the current DeviceView, so a controls view must have
	 * been built first.
	 */
	public void setupTopLayouts() {
		if ((thisUnit != null)  && thisUnit.loadControlMonitorEnabled && (thisUnit.pendingLoadControl || thisUnit.underLoadControl) && !thisUnit.pendingOverride && !thisUnit.underOverride) {
			setupLoadControlLayout();
			loadControlLayout.setVisibility(View.VISIBLE);
		} else {
			loadControlLayout.setVisibility(View.GONE);
		}
		
		if ((thisUnit != null) && thisUnit.loadControlMonitorEnabled && (thisUnit.pendingOverride || thisUnit.underOverride)) {
			setupOverrideLayout();
			overrideLayout.setVisibility(View.VISIBLE);
		} else {
			overrideLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The label uses the start date of the first queued load control event. A unit already under
	 * load control shows the "under" title and icon. The banner is tappable only when the unit has
	 * the load control command ability.
	 */
	public void setupLoadControlLayout() {
        TextView loadControlLabel = (TextView) loadControlLayout.findViewById(R.id.load_control_title_label);
        ImageView load_control_icon = (ImageView) loadControlLayout.findViewById(R.id.load_control_icon);

        LoadControlEvent event = null;
		if (thisUnit.loadControlArray != null && thisUnit.loadControlArray.size() > 0) {
			event = thisUnit.loadControlArray.get(0);
		}
		
		if (thisUnit.underLoadControl) {
			loadControlLabel.setText(getActivity().getString(R.string.under_load_control_title));
			load_control_icon.setImageResource(R.drawable.lc_under);
		} else {
			if (event != null && event.startDate != null) {
				loadControlLabel.setText(getActivity().getString(R.string.approaching_load_control_message, getStrForDate(event.startDate)));
			} else {
				loadControlLabel.setText(getActivity().getString(R.string.approaching_load_control_title));
			}
			load_control_icon.setImageResource(R.drawable.lc_approaching);
		}


		if (thisUnit.hasCommandForKey(getString(R.string.kLoadControlCmdAbility), null)) {
			loadControlLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					((DeviceActivity)getActivity()).presentLoadControlActivity();
				}

			});
		} else {
			loadControlLayout.setOnClickListener(null);
		}
	}

	public void setupOverrideLayout() {

        TextView overrideTitleLabel = (TextView) overrideLayout.findViewById(R.id.override_title_label);

        // The override start date comes from the unit's current override. Without a date, the
        // generic override title is shown.
        LoadControlOverride override = thisUnit.getCurrentLoadControlOverride();
		if (override != null && override.startDate != null) {
			overrideTitleLabel.setText(getActivity().getString(R.string.overriding_load_control_message, getStrForDate(override.startDate)));
		} else {
			overrideTitleLabel.setText(getActivity().getString(R.string.load_control_override_title));
		}
		
		if (thisUnit.hasCommandForKey(getString(R.string.kLoadControlCmdAbility), null)) {
			overrideLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					((DeviceActivity)getActivity()).presentLoadControlActivity();
				}

			});
		} else {
			overrideLayout.setOnClickListener(null);
		}
	}

	/**
	 * Formats the date and the time in the unit's own time zone. The date part comes from
	 * getSemanticStringForDate, and the short time is appended after a space.
	 */
	public String getStrForDate(Date date)
	{
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		dateFormat.setTimeZone(thisUnit.timezone);
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		timeFormat.setTimeZone(thisUnit.timezone);
		
		return RenraRenApplication.getSemanticStringForDate(getActivity(), date, dateFormat) + " " + timeFormat.format(date);
	}
	
	/**
	 * Pushes displayedUserGroups into the list adapter. It does nothing unless both the list and
	 * its adapter exist.
	 */
	public void updateList() {
		if (deviceListView != null && deviceListAdapter != null) {
			deviceListAdapter.setUserGroups(displayedUserGroups);
			deviceListAdapter.notifyDataSetChanged();
		}
	}
	
	public void updateUnit() {
		RenraRenApplication application = (RenraRenApplication) getActivity().getApplicationContext();
		thisUnit = application.getCurrentUnit();
	}
	
	/**
	 * Gives the status widget the unit, a copy of it and the pending command adapter. For pivots,
	 * it swaps the widget's placeholder map for mapView, using the same layout parameters, and
	 * brings the callouts to the front so the new map does not cover them. It then drives the map
	 * lifecycle by hand and sets up a static hybrid map.
	 */
	public void updateDeviceStatusWidget() {
		if (thisUnit == null) {
			return;
		}
		deviceStatusWidgetView.mContext = thisUnit.context;
		deviceStatusWidgetView.thisActivity = getActivity();
		this.deviceStatusWidgetView.setUnitandTempUnit(thisUnit, thisUnit.copy(),pendingCommandAdapter);

		if (thisUnit.isPivotController()) {
			PivotController zUnit = (PivotController) thisUnit;
			MapView temp_map = deviceStatusWidgetView.getDeviceMap();
			if (temp_map != null) {
				RelativeLayout parent = (RelativeLayout)temp_map.getParent();
				if (parent != null) {
					parent.removeView(temp_map);
				}


				if (mapView != null)
				{

					// The placeholder's layout parameters are reused, so mapView takes exactly the
					// placeholder's place.
					RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)temp_map.getLayoutParams();

					if (parent != null) {
						parent.addView(mapView, rp);
					}
				}

			}
			this.deviceStatusWidgetView.getMapCalloutLayout().bringToFront();
			this.deviceStatusWidgetView.getMapCalloutValueLayout().bringToFront();

			try {
				if (this.mapView != null) {
					// mapView is added in code rather than through the fragment lifecycle, so its
					// onCreate and onResume must be called here before getMapAsync.
					this.mapView.onCreate(lastInstanceState);
					this.mapView.onResume();
					this.mapView.getMapAsync(new OnMapReadyCallback() {

						@Override
						public void onMapReady(GoogleMap map) {
							pivotMap = map;
							if (pivotMap != null) {
								pivotMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
								// All gestures and controls are turned off, so the map acts as a
								// fixed picture of the field.
								pivotMap.getUiSettings().setAllGesturesEnabled(false);
								pivotMap.getUiSettings().setCompassEnabled(false);
								pivotMap.getUiSettings().setZoomControlsEnabled(false);
								pivotMap.getUiSettings().setZoomGesturesEnabled(false);
								pivotMap.getUiSettings().setScrollGesturesEnabled(false);
								updateMapRegion();
							}
						}
					});
					System.err.println("The mapView was created");
				}
			
			}
			
			catch (NullPointerException e) {
				System.err.println("The mapView wasn't created");
			}
		}
		
		
	}
	
	/**
	 * Lists the soil probe's sensor types and preselects the one currently shown. OK reads the
	 * checked row from the dialog's list and relabels the probe view.
	 */
	public void showSensorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.agsense_alert_dialog_style);
		builder.setTitle(getActivity().getString(R.string.sensor_type_title));
		ArrayList sensorTypes = soilProbeView.thisUnit.soilProbe.getSensorTypeArray();
        CharSequence[] sensorLabels = new CharSequence[sensorTypes.size()];
        int initialSelection = -1;
		for (int i = 0; i < sensorTypes.size(); i++) {
			sensorLabels[i] = ((RenraRenApplication.soilProbeMeasurementType) sensorTypes.get(i)).toString(getActivity());
			if (sensorTypes.get(i) == soilProbeView.sensorType) {
				initialSelection = i;
			}
		}
		
		builder.setSingleChoiceItems(sensorLabels, initialSelection, (dialog, which) -> {

        });
		builder.setPositiveButton(getActivity().getString(R.string.ok), (dialog, which) -> {
            AlertDialog alert = (AlertDialog)dialog;
            int position = alert.getListView().getCheckedItemPosition();
            soilProbeView.sensorType = (RenraRenApplication.soilProbeMeasurementType) sensorTypes.get(position);
            soilProbeView.assignSensorLabels();
            soilProbeView.mMeasurementLabel.startAnimation(soilProbeView.mMeasurementRotate);
        });
		builder.setNegativeButton(getActivity().getString(R.string.cancel), (dialog, which) -> {

        });
		builder.create().show();
	}

	/**
	 * Records the section and finds its last position in supportedViews, or -1 when it is absent.
	 * It selects that button when the position is below the button count, and invalidates the
	 * options menu so the activity rebuilds it. For example, with 4 phone buttons over [Controls,
	 * Graphs, Readings, More, Info, Config], Graphs selects button 1, while Info at position 4
	 * leaves the bar unchanged.
	 */
	public void setCurrentSegment(int item) {
        currentSegment = item;
        int seg = -1;
        for (int i = 0; i < supportedViews.size(); i++) {
            if (currentSegment == supportedViews.get(i)) {
                seg = i;
            }
        }

        if (seg < listButtonView.getNumButtons()) {
            listButtonView.selectButtonAtIndex(seg);
        }

        ((DeviceActivity)getActivity()).supportInvalidateOptionsMenu();
	}

	/**
	 * Points the pivot map at the unit and redraws its overlay. A group holding only this unit
	 * supplies the camera bounds. The old overlay is removed before the new one is added.
	 */
	public void updateMapRegion()
	{
		if (getActivity() == null)
		{
			return;
		}
		UnitGroup tmpGroup = new UnitGroup(thisUnit.context, 0);
		tmpGroup.insertUnit(thisUnit);
		
		PivotController zUnit = (PivotController) thisUnit;
		
		if (pivotMap != null) {
			MapsInitializer.initialize(getActivity());

			final int MAP_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_MAP_MARGIN, getResources().getDisplayMetrics());

			try	{
				// Bounds need a laid-out map. If this throws IllegalStateException, it is retried
				// once after the next global layout, and then again after the map has loaded.
				pivotMap.animateCamera(CameraUpdateFactory.newLatLngBounds(tmpGroup.getMapRegion(), MAP_MARGIN));
			}
			catch(IllegalStateException e) 	{
				// Map not laid out yet: retry after layout, then after load
				if(mapView.getViewTreeObserver().isAlive())	{
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 	{
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() 	{

							mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							try {
								pivotMap.animateCamera(CameraUpdateFactory.newLatLngBounds(tmpGroup.getMapRegion(), MAP_MARGIN));
							}
							catch (IllegalStateException e) 	{

								pivotMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() 	{
									@Override
									public void onMapLoaded() 	{
										pivotMap.animateCamera(CameraUpdateFactory.newLatLngBounds(tmpGroup.getMapRegion(), MAP_MARGIN));
									}
								});
							}
						}
					});
				}
			}
			
			if (pivotOverlay != null) {
				pivotOverlay.remove();
				pivotOverlay = null;
			}
			
			
			double radius = 0.0;
			// Circle pivots use 1300 × FEET2METERS, or pivotLength × FEET2METERS when a length is
			// set. That is multiplied by 1.375, 1.25 or 1.125 for the highest end gun control
			// present. For example, a length of 1000 with end gun 3 gives 1000 × FEET2METERS ×
			// 1.25.
			if (zUnit.getPivotType() == RenraRenApplication.lateralType.CIRCLE) {
				radius = 1300 * RenraRenApplication.FEET2METERS;
				if (zUnit.pivotLength != 0) {
					radius = zUnit.pivotLength * RenraRenApplication.FEET2METERS;
				}
				if (zUnit.hasEndgun4Control) {
					radius *= 1.375;
				} else if (zUnit.hasEndgun3Control) {
					radius *= 1.25;
				} else if (zUnit.hasEndgun2Control) {
					radius *= 1.125;
				}
			} else {
				// Other pivots take half the larger of the latitude and longitude spans in meters,
				// then double it, which gives the larger span itself. For example, spans of 400 m
				// and 300 m give a radius of 400 m and an overlay 800 m wide.
				double radiusLat = Math.abs(thisUnit.getMaxLatitude() - thisUnit.getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
				double radiusLongAtMaxLat = Math.abs(thisUnit.getMaxLongitude() - thisUnit.getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(thisUnit.getMaxLatitude());
				radius = Math.max(radiusLat, radiusLongAtMaxLat) / 2.0;
				
				radius *= 2.0;
			}
			
			Location overlayLocation = thisUnit.getOverlayLocation();
			// The overlay width is twice the radius and is centred on the unit's overlay location.
			pivotOverlay = pivotMap.addGroundOverlay(new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(zUnit.drawOverlayBitmap()))
					.position(new LatLng(overlayLocation.getLatitude(), overlayLocation.getLongitude()), (float)(radius * 2.0)));
		}
	}
	
	/**
	 * Handles a dropdown row tap in whichever mode is open, and ignores it during batch
	 * operations. Module mode picks the module at that index. Overflow mode finds the section by
	 * row title and builds it. Both paths then close the dropdown and update the mismatch banner.
	 */
	@Override
	public void onDropdownSelection(int buttonIndex) {
		
		RenraRenApplication application = (RenraRenApplication)requireActivity().getApplication();
		if (application.waitingForBatchOperations) {
			return;
		}

		if (moduleSelectionIsActive){
		application.selectedModule = (RenraRenApplication.moduleType) application.getAvailableModules().get(buttonIndex);
		dropdownSelectionView.setDropdownSelections(application.getDropdownSelectionViewModels());
		updateModuleButtonImages();
		// VRI opens the speed table list when the unit has VRI. Otherwise an alert is shown, whose
		// callback resets the module to monitor-control.
		if (application.selectedModule == RenraRenApplication.moduleType.MODULE_VRI) {
			if (thisUnit != null && thisUnit.hasVRI()) {
				presentTableListActivity();
			} else {
				Utils.showSuccessAlert(requireActivity(), requireActivity().getString(R.string.module_management_title)
						, requireActivity().getString(R.string.module_management_desc), onAlertDlgClickListener);
			}
	        }
        } else if (overflowSelectionIsActive){
                String selectedViewLabel = getActivity().getString(R.string.kControlsSection);
                ArrayList<Map<String, Object>> options = getViewTypeViewModels();
                // An index beyond the rows keeps the Controls title, so Controls is loaded.
                if (buttonIndex < options.size()) {
                    selectedViewLabel = (String)options.get(buttonIndex).get("title");
                }
				if (selectedViewLabel.equals(getActivity().getString(R.string.kControlsSection))) { // Controls
	
					// Builds the controls view as loadViewForItem does. This path does not check
					// whether the activity holds a command.
					deviceView = new DeviceView(getActivity(), this);
					checkingForNewData = false;
					LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
				   		    LinearLayout.LayoutParams.MATCH_PARENT,
				   		    LinearLayout.LayoutParams.MATCH_PARENT);
                    if (mapView != null) {
                        mapView.onPause();
                        mapView.onDestroy();
                    }
                    mapView = new MapView(getActivity());

                    updateDeviceStatusWidget();
                    checkingDataLayout = deviceView.checkingDataLayout;
                    loadControlLayout = deviceView.loadControlLayout;
                    overrideLayout = deviceView.overrideLayout;
                    setupTopLayouts();
                    if (application.currentPendingCmdAdapter != null) {
                        ArrayList cloneCommand = (ArrayList) application.currentPendingCmdAdapter.pendingCmdArray.clone();
                        deviceView.pendingCommandView.pendingCommandAdapter.pendingCmdArray = cloneCommand;
                        pendingCommandAdapter = deviceView.pendingCommandView.pendingCommandAdapter;
                        deviceView.pendingCommandView.pendingCommandAdapter.notifyDataSetChanged();
						application.currentPendingCmdAdapter = null;
					}

                    deviceView.deviceAdapter.createWidgetArray();
                    deviceView.deviceAdapter.notifyDataSetChanged();

                    containerLayout.removeAllViews();
                    containerLayout.addView(deviceView, container_param);

					currentSegment = R.string.kControlsSection;
					setCurrentSegment(R.string.kControlsSection);

					if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
						setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					} else {
						setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
					}

                } else if (selectedViewLabel.equals(getActivity().getString(R.string.kGraphsSection))) { // Graphs
					com.torvotor.embrace.utilities.EmbraceManager.startEmbraceTracking("Graph");
					trackGraphsTabClickEvent();
					graphContainerView = new GraphContainerView(getActivity());
					LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
				   		    LinearLayout.LayoutParams.MATCH_PARENT,
				   		    LinearLayout.LayoutParams.MATCH_PARENT);
					
					if (data != null) {
						
						graphContainerView.initWithIntent(data);
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String groupTitle = bundle.getString("newDataGroupTitle", "");
							if (!groupTitle.isEmpty()) {
								sendDataGroupSelectedBroadcast(groupTitle);
							} else {
								graphContainerView.executeDataRequests();
							}
						}
						data = null;
					} else {
						graphContainerView.updateUnit();
                        graphContainerView.executeDataRequests();
                    }
                    
                    containerLayout.removeAllViews();
                    containerLayout.addView(graphContainerView, container_param);
                    int rotationState = Settings.System.getInt(getActivity().getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);

                    Log.d(TAG, "rotationState = " + rotationState);

                    if (rotationState == 0 &&  !getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    else
                    {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }

					currentSegment = R.string.kGraphsSection;
					setCurrentSegment(R.string.kGraphsSection);
					if(getActivity().getResources().getBoolean(R.bool.isTablet)) {
						setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					}
					else {
						setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
					}
				} else if (selectedViewLabel.equals(getActivity().getString(R.string.kGrainBinSection))) { // Grain Bin
					LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					GrainBinContainerView grain_container_view = new GrainBinContainerView(getActivity());
					grainBinView = grain_container_view.grainBinView;
					containerLayout.removeAllViews();
					containerLayout.addView(grain_container_view, container_param);
					currentSegment = R.string.kGrainBinSection;
					setCurrentSegment(R.string.kGrainBinSection);
				} else if (selectedViewLabel.equals(getActivity().getString(R.string.kMainConfigSection))) { // Configuration
					// Configuration opens the activity's config screen and leaves the container as
					// it is.
					navigateToConfigurationScreen();
	            } else if (selectedViewLabel.equals(getActivity().getString(R.string.kUnitInfoSection))) { // Unit Info
					com.torvotor.embrace.utilities.EmbraceManager.startEmbraceTracking("Info");
					FirebaseAnalyticsManager.logEvent("button_click",
							FirebaseAnalyticsManager.getDeviceInfoParams(thisUnit.serial,thisUnit.unitType.toString(),"Info Tab","device_detail_View", thisUnit.getLateralType()));
					DeviceActivity activity = (DeviceActivity)getActivity();
					updateOrientation();
                    LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    deviceInfoView = new DeviceInfoView(getActivity());
                    containerLayout.removeAllViews();
                    containerLayout.addView(deviceInfoView, container_param);
                    currentSegment = R.string.kUnitInfoSection;
                    setCurrentSegment(R.string.kUnitInfoSection);

                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					} else {
						setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
					}
				} else if (selectedViewLabel.equals(getActivity().getString(R.string.kReadingsSection))) { // Readings
					com.torvotor.embrace.utilities.EmbraceManager.startEmbraceTracking("Readings");
					DeviceActivity activity = (DeviceActivity)getActivity();
					updateOrientation();
				    LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
				   		    LinearLayout.LayoutParams.MATCH_PARENT,
				   		    LinearLayout.LayoutParams.MATCH_PARENT);

					if (!activity.loadingBarView.isActive) {
                        ReadingsView readings_view = new ReadingsView(getActivity(), readingsResponses);
                        containerLayout.removeAllViews();
                        containerLayout.addView(readings_view, container_param);
                        currentSegment = R.string.kReadingsSection;
                        setCurrentSegment(R.string.kReadingsSection);
					}
                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
					} else {
						setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray_background));
					}
				}
			}
		// The flags are cleared after every selection, so the dropdown closes whichever mode was
		// open.
		moduleSelectionIsActive = overflowSelectionIsActive = false;
		hideDropdownMenu();
		updatePanelMismatchError();
	}
	
	/**
	 * Opens the table list on the speed table type. This is reached when VRI is chosen for a unit
	 * that supports it.
	 */
	private void presentTableListActivity()
	{
		Intent launch = new Intent(getActivity(), TableListActivity.class);
		launch.putExtra("tableType",RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED);
		startActivity(launch);
	}

	/**
	 * Runs after the dismiss animation. The overlay stays visible until this point and only then
	 * stops catching taps.
	 */
	@Override
	public void onDropdownDidDismiss() {
		blockingButton.setVisibility(View.GONE);
	}

	/**
	 * Counts all units in all user groups by state. Each put stores the running total, so a key
	 * ends at its full count, and keys that never match stay 0. One unit can add to several keys.
	 * For example, a CommanderVP pivot that is moving, in FWD status, communicating, with its pump
	 * on and relay1 on, adds one to both "running" and "runningWetAux".
	 */
	private ConcurrentHashMap<String, Integer>  getDevicesCountFromUserGroups() {

		thisDefaultDict = new ConcurrentHashMap<String, Integer>();
		thisDefaultDict.put("running", 0);
		thisDefaultDict.put("idleIrrigation", 0);
		thisDefaultDict.put("powerOn", 0);
		thisDefaultDict.put("runningWet", 0);
		thisDefaultDict.put("idleOther", 0);
		thisDefaultDict.put("otherpowerOff", 0);
		thisDefaultDict.put("irrigationPowerOff", 0);
		thisDefaultDict.put("otherNoCommunication", 0);
		thisDefaultDict.put("irrigationNoCommunication", 0);
		thisDefaultDict.put("runningWetAux", 0);
		thisDefaultDict.put("runningDryAux", 0);
		thisDefaultDict.put("runningDry", 0);
		thisDefaultDict.put("runningWetOther", 0);


		int irrigationRunningCount=0;
		int irrigationRunningWetCount=0;
		int irrigationIdleCount=0;
		int commanderPowerOnCount=0;
		int otherIdleCount=0;
		int wfProbePowerOffCount=0;
		int commanderPowerOffCount=0;
		int wfProbeNoCommCount=0;
		int commanderNoCommCount=0;
		int wetAuxrunningCount=0;
		int dryAuxrunningCount=0;
		int onlyrunningCount=0;
		int waterRunningCount=0;

		RenraRenApplication application = (RenraRenApplication)getActivity().getApplicationContext();
		ArrayList<UnitGroup> allGroups = application.userGroups;
		for (int j = 0; j < allGroups.size(); j++) {
			ArrayList<Unit> units = allGroups.get(j).units;
			for (int i = 0; i < units.size(); i++) {
				Unit unit = units.get(i);
                if (unit.isPivotController()) {
                    PivotController zUnit = (PivotController)unit;


                    if (zUnit.isMoving()) {
                        irrigationRunningCount++;
                        thisDefaultDict.put("running", irrigationRunningCount);
                    }

                    //Wet Dry
                    if ((zUnit.status == RenraRenApplication.pivotStatus.FWD || zUnit.status == RenraRenApplication.pivotStatus.REV || zUnit.status == RenraRenApplication.pivotStatus.ON) && !zUnit.behind) {
                        boolean isCommanderVP = false;
                        isCommanderVP = zUnit.isCommanderVP() || zUnit.isIconLink();

                        //Water Running
                        boolean isPumpOn = isCommanderVP?((CommanderVP)zUnit).pumpState && !zUnit.behind:zUnit.getPressure() > 0 && !zUnit.behind;
                        boolean isAUXRelayOn = isCommanderVP?zUnit.relay1.state:false;

                        if (isPumpOn) {
                            if (isAUXRelayOn) {
                                wetAuxrunningCount++;
                                thisDefaultDict.put("runningWetAux", wetAuxrunningCount);
                            } else {
                                irrigationRunningWetCount++;
                                thisDefaultDict.put("runningWet", irrigationRunningWetCount);
                            }
                        }
                        else {
                            if (isAUXRelayOn) {
                                dryAuxrunningCount++;
                                thisDefaultDict.put("runningDryAux", dryAuxrunningCount);
                            }
                            else {
                                onlyrunningCount++;
                                thisDefaultDict.put("runningDry", onlyrunningCount);
                            }
                        }
                    }


                    if ((zUnit.status == RenraRenApplication.pivotStatus.IDLE) && !zUnit.behind) {
                        irrigationIdleCount++;
                        thisDefaultDict.put("idleIrrigation", irrigationIdleCount);
                    }
                }
                else if(unit.isSerialUnit()) {
                    SerialUnit serialUnit = (SerialUnit)unit;
                    if(serialUnit.getWetState()) {
                        waterRunningCount++;
                        thisDefaultDict.put("runningWetOther", waterRunningCount);
                    }

                }
                //Power ON
                if (unit.power == RenraRenApplication.powerStatus.POWER_ON) {
                    if(unit.isSerialUnit()) {
                        commanderPowerOnCount++;
                        thisDefaultDict.put("powerOn", commanderPowerOnCount);
                    }
                }

                //Idle State
                if (unit.power == RenraRenApplication.powerStatus.POWER_IDLE && !unit.behind) {
                    if(unit.isSerialUnit()) {
                        otherIdleCount++;
                        thisDefaultDict.put("idleOther", otherIdleCount);
                    }
                }

                //Power OFF
                if (unit.power == RenraRenApplication.powerStatus.POWER_OFF && !unit.behind) {
                    if(unit.isSerialUnit()) {
                        commanderPowerOffCount++;
                        thisDefaultDict.put("otherpowerOff", commanderPowerOffCount);
                    }
                    else if(unit.isPivotController()) {
                        wfProbePowerOffCount++;
                        thisDefaultDict.put("irrigationPowerOff", wfProbePowerOffCount);
                    }
                }

                // Units that are behind are counted as not communicating, split by serial or pivot
                // type.
                if (unit.behind) {
                    if(unit.isSerialUnit()) {
                        wfProbeNoCommCount++;
                        thisDefaultDict.put("otherNoCommunication", wfProbeNoCommCount);
                    }
                    else if(unit.isPivotController()) {
                        commanderNoCommCount++;
                        thisDefaultDict.put("irrigationNoCommunication", commanderNoCommCount);
                    }
                }
			}
		}
		return thisDefaultDict;
	}

	/**
	 * Only units flagged for the scheduling prompt get the feature view model and its observer.
	 * For all other units, getFeatureDetailsViewModel stays null and the request in
	 * schedulingCVRGetFeatureDetails is skipped.
	 */
	public void schedulingCVRFeature() {
        if (thisUnit != null && thisUnit.isShowSchedulingCVRPrompt()) {
            initViewModel();
            observeSchedulingCVRFeaturesResponse();
        }
    }
	private void initViewModel() {
		getFeatureDetailsViewModel = new ViewModelProvider(this, new GetFeaturesViewModelFactory(new NetworkCallRepository())).get(GetFeaturesDetailsViewModel.class);
	}

	/**
	 * Shows the loading bar, and after 100 ms builds the API client and requests feature details.
	 * The request is made only when the view model exists and the user id, name and token are all
	 * non-null.
	 */
	private void schedulingCVRGetFeatureDetails() {
		showLoadingBar(requireActivity().getString(R.string.downloading_data_title), R.color.white);
		new Handler().postDelayed(() -> {
			RenraRenApplication application = (RenraRenApplication) requireActivity().getApplication();
			Valley365APIBuilder.createSchedulingCvrAPI(application);
			if (getFeatureDetailsViewModel != null && application.userID() != null && application.name() != null && application.token() != null) {
				getFeatureDetailsViewModel.getFeatureDetails(getFeatureDetailsViewModel.getRequestParams(application.userID(), Utils.getEncodedUserName(application.name()), application.token()));
			}
		}, 100);
	}

	/**
	 * onStart can run many times, so a second observer is not added when one is already attached.
	 */
	private void observeSchedulingCVRFeaturesResponse() {
		if (getFeatureDetailsViewModel.getGetFeatureDetailsResponseModelLiveData().hasObservers()) {
			return;
		}
		getFeatureDetailsViewModel.getGetFeatureDetailsResponseModelLiveData().observe(getViewLifecycleOwner(), getFeatureDetailsResponseModelResource -> {
			// When the response lists features, the subscription flag is set on the activity. If
			// the user is not subscribed, units whose isAquaTrac() or isWeatherTrac() is true
			// reload controls, and the features are stored for later use. The loading bar is
			// closed for every response.
			if (getActivity() != null && getFeatureDetailsResponseModelResource != null && Objects.requireNonNull(getFeatureDetailsResponseModelResource.getAvailableFeatures()).size() > 0) {
				DeviceActivity mDeviceActivity = (DeviceActivity) getActivity();
				mDeviceActivity.isCurrentlySubscribed = isForecastAndPlanSubscribed(getFeatureDetailsResponseModelResource.getAvailableFeatures());
				if (!mDeviceActivity.isCurrentlySubscribed) {
					if (thisUnit.isAquaTrac() || thisUnit.isWeatherTrac()) {
						loadViewForItem(R.string.kControlsSection);
					}
					getFeatureDetailsViewModel.setForecastPlanSubscribedData(getFeatureDetailsResponseModelResource.getAvailableFeatures());
				}
			}
			String dataDownload = getActivity().getString(R.string.download_complete);
			dismissLoadingBar(dataDownload, R.drawable.success, R.color.valley_gray_color);
		});
	}

	/**
	 * Shows the bar on the UI thread only when it is not already active and the activity's
	 * signalRLoadingView flag is false, so it does not override another loading display.
	 */
	private void showLoadingBar(String message, int bgColorRes) {
		DeviceActivity mDeviceActivity = (DeviceActivity) getActivity();

		requireActivity().runOnUiThread(() -> {
			if (!Objects.requireNonNull(mDeviceActivity).loadingBarView.isActive && !Objects.requireNonNull(mDeviceActivity).signalRLoadingView) {
				mDeviceActivity.loadingBarView.setViewModel(message, false, true, false, -1, bgColorRes);
				mDeviceActivity.loadingBarView.show();
			}
		});
	}

	/**
	 * Changes the bar to the given message and icon, then dismisses it after 1000 ms. This happens
	 * only when the bar is active and signalRLoadingView is false.
	 */
	public void dismissLoadingBar(String message, int iconSuccessRes, int colorRes) {
		requireActivity().runOnUiThread(() -> {
			DeviceActivity mDeviceActivity = (DeviceActivity) getActivity();
			if (Objects.requireNonNull(mDeviceActivity).loadingBarView.isActive && !Objects.requireNonNull(mDeviceActivity).signalRLoadingView) {
				Objects.requireNonNull(mDeviceActivity).loadingBarView.setViewModel(message, false, false, true, iconSuccessRes, colorRes);
				mDeviceActivity.loadingBarView.dismiss(1000);
			}
		});
	}

	/**
	 * Returns the subscription state of the first feature whose id is 1. When no such feature
	 * exists it returns true, so the user counts as subscribed and no forced reload happens.
	 */
	private Boolean isForecastAndPlanSubscribed(ArrayList<GetFeaturesDetailsModel> getFeaturesDetailsModels) {
		for (GetFeaturesDetailsModel getFeaturesDetailsModel : getFeaturesDetailsModels) {
			if (getFeaturesDetailsModel.getFeatureId() != null && getFeaturesDetailsModel.getFeatureId() == 1) {
				return getFeaturesDetailsModel.isCurrentlySubscribed();
			}
		}
		return true;
	}

	/**
	 * Sends the scheduling status upsert only once feature details data has loaded, building the
	 * body from that data.
	 */
	public void callUpsertSchedulingAPI() {
		if (getFeatureDetailsViewModel != null && getFeatureDetailsViewModel.getFeatureDetailsModelData().getValue() != null) {
			RenraRenApplication application = (RenraRenApplication)requireActivity().getApplication();
			HashMap<String, String> requestParam = getFeatureDetailsViewModel.getRequestParams(application.userID(), Utils.getEncodedUserName(application.name()), application.token());
			getFeatureDetailsViewModel.upsertSchedulingStatus(requestParam, getFeatureDetailsViewModel.getRequestBody((GetFeaturesDetailsModel) getFeatureDetailsViewModel.getFeatureDetailsModelData().getValue()));
		}
	}


	/**
	 * Resets the activity's subscription flag and isAPICalled, so the next view fetches again, and
	 * detaches all view model observers tied to this view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((DeviceActivity) getActivity()).isCurrentlySubscribed = true;
		isAPICalled = false;
		if (getFeatureDetailsViewModel != null) {
			getFeatureDetailsViewModel.getGetFeatureDetailsResponseModelLiveData().removeObservers(getViewLifecycleOwner());
			getFeatureDetailsViewModel.getFailureResponseLiveData().removeObservers(getViewLifecycleOwner());
			getFeatureDetailsViewModel.getFeatureDetailsModelData().removeObservers(getViewLifecycleOwner());
		}
		if (getSISFavoriteViewModel != null) {
			getSISFavoriteViewModel.getSisResponseModelLiveData().removeObservers(getViewLifecycleOwner());
			getSISFavoriteViewModel.getSisFavoriteLiveData().removeObservers(getViewLifecycleOwner());
			getSISFavoriteViewModel.getFailureResponseLiveData().removeObservers(getViewLifecycleOwner());
		}
	}

	/**
	 * Solar units report their solar device id to analytics; every other unit reports its serial.
	 */
	private void trackGraphsTabClickEvent() {
		String productId = thisUnit.serial;
		if (thisUnit.unitType == RenraRenApplication.unitTypeNumber.SOLAR_UNIT_TYPE) {
			Solar solar_unit = (Solar)thisUnit;
			productId = solar_unit.getSolarDeviceId();
		}
		FirebaseAnalyticsManager.logEvent("button_click",
				FirebaseAnalyticsManager.getDeviceGraphParams(productId,thisUnit.unitType.toString(),"Graphs Tab","device_detail_View", thisUnit.getLateralType()));
	}

	/**
	 * After 100 ms, builds the SIS API client and requests favorites for this unit's serial. The
	 * result arrives through the observer set in observeSISFavoriteResponse.
	 */
	public void callGetSISAPI() {
		showLoadingBar(requireActivity().getString(R.string.downloading_data_title),R.color.white);
		new Handler().postDelayed(() -> {
			RenraRenApplication application = (RenraRenApplication) requireActivity().getApplicationContext();
			Valley365APIBuilder.createSISFavoriteAPI(application);
			getSISFavoriteViewModel.getSISFavorite(getSISFavoriteViewModel.getQueryMap(application, thisUnit.serial));
		}, 100);
	}

	/**
	 * Replaces the application's SIS favorites with the response, in order. The second constructor
	 * argument is true only for the first entry, because the list is empty only then. It also sets
	 * maxSisCount, refreshes the SIS widget's tray and closes the loading bar. Failures are
	 * observed separately.
	 */
	private void observeSISFavoriteResponse() {
		getSISFavoriteViewModel.getSisResponseModelLiveData().observe(getViewLifecycleOwner(), getSISFavoriteResponseModelResource -> {
			if (getSISFavoriteResponseModelResource != null && getSISFavoriteResponseModelResource.getGetSIS() != null && isAdded() && getActivity() != null) {
				RenraRenApplication application = (RenraRenApplication) requireActivity().getApplication();
				application.sisFavorites.clear();
				application.maxSisCount = getSISFavoriteResponseModelResource.getMaxSisCount();
				for (int i = 0; i < getSISFavoriteResponseModelResource.getGetSIS().size(); i++) {

					application.sisFavorites.add(new SISFavorite(((Double) getSISFavoriteResponseModelResource.getGetSIS().get(i)).doubleValue(), application.sisFavorites.isEmpty()));
				}
				if (sisWidgetView != null) {
					sisWidgetView.updateCommandTray();
				}
				dismissLoadingBar(requireActivity().getString(R.string.download_complete),R.drawable.success, R.color.valley_gray_color);
			}
		});
		handleFailureResponse();
	}

	/**
	 * Saves a favorite value and then fetches the list again. Three maps are built: the save
	 * query, the request body and the fetch query. The refreshed list comes through the same
	 * response observer.
	 */
	public void saveAndFetchSISFavorite(String sisValue) {
		showLoadingBar(requireActivity().getString(R.string.processing),R.color.white);
		new Handler().postDelayed(() -> {
			RenraRenApplication application = (RenraRenApplication) requireActivity().getApplicationContext();
			Valley365APIBuilder.createSISFavoriteAPI(application);
			HashMap<String, String> saveSISQueryMap = getSISFavoriteViewModel.sisFavoriteQueryMap(application);
			HashMap<String, String> requestBodyMap = getSISFavoriteViewModel.getRequestBody(thisUnit.serial, sisValue);
			HashMap<String, String> getSISQueryMap = getSISFavoriteViewModel.getQueryMap(application, thisUnit.serial);
			getSISFavoriteViewModel.saveAndFetchSISFavorite(saveSISQueryMap, requestBodyMap, getSISQueryMap);
		}, 100);
	}

	/**
	 * Any failure from the SIS view model turns the loading bar into a red error message.
	 */
	private void handleFailureResponse() {
		getSISFavoriteViewModel.getFailureResponseLiveData().observe(getViewLifecycleOwner(), failureResponse -> handleErrorResponse());
	}

	private void handleErrorResponse()
	{
		if (isAdded() && getActivity() != null) {
			dismissLoadingBar(getString(R.string.error), R.drawable.error,R.color.agsense_light_red);
		}
	}
    /**
     * The banner appears only on the controls section, and only for a unit whose
     * isMismatchBannerShown() is true. A font scale above 1.0, or a short device while
     * impersonating, switches it to the plain message at 12sp on a single line; otherwise the
     * detailed message is used.
     */
    private void updatePanelMismatchError() {
        if (thisUnit == null || !thisUnit.isMismatchBannerShown() || currentSegment != R.string.kControlsSection) {
            panelMismatchTv.setVisibility(View.GONE);
        } else {
            RenraRenApplication application = (RenraRenApplication) requireActivity().getApplicationContext();
            if (currentFontScale > DEFAULT_FONT_SCALE || (Utilities.isDeviceHeightLessThanSixPointOneInches(requireActivity()) && application.isImpersonated)) {
                panelMismatchTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                panelMismatchTv.setMaxLines(1);
                panelMismatchTv.setSingleLine(true);
                showPanelMismatchErrorView(requireActivity().getString(R.string.panel_mismatch_dv_plain_message));
            } else {
                showPanelMismatchErrorView(requireActivity().getString(R.string.panel_mismatch_dv_detail_message));
            }
        }
    }

    /**
     * Finds the first occurrence of the configuration title in the message, colors it and makes it
     * bold. A clickable span over the same start logs analytics and opens the config screen. The
     * spans assume the keyword is present. The clickable span ends one character earlier: a
     * 13-character keyword at index 20 is colored over 20..33 and clickable over 20..32.
     */
    private void showPanelMismatchErrorView(String fontSizeWiseMessage) {
        SpannableString spannableString = new SpannableString(fontSizeWiseMessage);
        String panelMismatchConfigKeyword = requireActivity().getString(R.string.configuration_title);
        int startFindIndex = fontSizeWiseMessage.indexOf(panelMismatchConfigKeyword);
        int endFindIndex = startFindIndex + panelMismatchConfigKeyword.length();
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.error)), startFindIndex, endFindIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startFindIndex, endFindIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PanelMismatchAnalyticsManager.logEvent("button_click",
                        PanelMismatchAnalyticsManager.getConfigurationClickParams(
                                thisUnit.serial,
                                thisUnit.unitType.toString()));
                navigateToConfigurationScreen();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(requireActivity(), R.color.error));
            }
        };
        spannableString.setSpan(clickableSpan, startFindIndex, endFindIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        panelMismatchTv.setText(spannableString);
        panelMismatchTv.setVisibility(View.VISIBLE);
        // Clickable spans receive taps only when the text view uses LinkMovementMethod.
        panelMismatchTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

	/**
	 * Asks the activity to open the main configuration screen. It does nothing when the fragment
	 * is detached.
	 */
	private void navigateToConfigurationScreen() {
		DeviceActivity mDeviceActivity = (DeviceActivity) getActivity();
		if (mDeviceActivity != null) {
			mDeviceActivity.presentMainConfigActivity();
		}
	}

    @Override
    public void sendSelectedDataItem() {
        updateModuleMonitorControl();
    }

    /**
     * Saves the one-time position config from the widget's temporary unit. The position is
     * formatted with one decimal and parsed back, so 123.46 is sent as 123.5. The offset, serial,
     * description (empty when null) and recipients go into the request. Any exception is printed
     * and swallowed.
     */
    private void callSaveConfigAPI() {
        try {
            RenraRenApplication application = (RenraRenApplication) requireActivity().getApplicationContext();
            PivotController tempUnit = null;
            if (oneTimePositionWidgetView.tempUnit != null ) {
                tempUnit = oneTimePositionWidgetView.tempUnit;

                AlertAPIBuilder.createNetworkAPI(application);
                HashMap<String, String> queryMap = alertContactViewModel.getQueryMap(application);
                String userId = application.userID();
                int offset = tempUnit.OTOffset.toInt();
                String serialUnit = tempUnit.serial;

                String desc = "";
                if (tempUnit.OTDescription != null) {
                    desc = tempUnit.OTDescription;
                }
                String tempPosition = new DecimalFormat("#,##0.0").format(tempUnit.OTPosition);
                double position = Utils.toDouble(tempPosition);
                SaveOneTimePositionConfigRequest saveOneTimePositionConfigRequest = alertContactViewModel.getRequestBody(userId, serialUnit, position, offset, desc, tempUnit.OTRecipientsArray);
                alertContactViewModel.saveOneTimePositionConfig(queryMap, saveOneTimePositionConfigRequest);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the application's temporary unit to the one-time position widget and rebuilds the
     * controls adapter so the widget redraws. It does nothing without a DeviceView and its
     * adapter.
     */
    public void updateOTPWidget() {
        if (deviceView == null || deviceView.deviceAdapter == null) {
            return;
        }
        RenraRenApplication application = (RenraRenApplication) requireActivity().getApplicationContext();
        oneTimePositionWidgetView.tempUnit = (PivotController) application.tempUnit;
        deviceView.deviceAdapter.initView();
        deviceView.deviceAdapter.notifyDataSetChanged();

    }


}
