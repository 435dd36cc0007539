/*
 * Shows the user's unit groups either as a list (a RecyclerView fed by UnitArrayAdapter) or as a
 * hybrid map of unit markers, pivot ground overlays, crash-zone polygons and rain accessory
 * markers, and loadViewForItem switches between the two. When the host is a
 * TabbedNavigationActivity, it supplies the groups and filter, and its mapViewProperties map
 * carries the section, camera, zoom and group selection from onPause to the next onResume. While
 * the fragment is resumed, local broadcasts refresh one row or the whole list. On the map,
 * drawMapOverlays rebuilds every item from the selected groups, and the calloutUnit and
 * hasCalloutDisplayed pair reopens one unit's info window and label across redraws, zoom buttons
 * and group changes.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.renraren.wagnetmobile.R;
import com.torvotor.valley365.activities.TabbedNavigationActivity;
import net.renraren.wagnetmobile.adapters.UnitArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.GlanceGraphicView;
import net.renraren.wagnetmobile.views.GrainBinView;
import net.renraren.wagnetmobile.views.ListButtonView;
import net.renraren.wagnetmobile.views.MapUnitLabelView;

/**
 * Serves as its own map listener, info window adapter and list click listener, so map taps, marker
 * taps and list taps all update the same callout and current-unit state.
 */
public class UnitListFragment extends Fragment implements GoogleMap.OnCameraMoveStartedListener,
																												GoogleMap.OnMapClickListener,
																												GoogleMap.OnMarkerClickListener,
																												GoogleMap.InfoWindowAdapter,
																												UnitArrayAdapter.UnitSelectionListener {
	
	private static String TAG = "UnitListFragment";
	public net.renraren.wagnetmobile.adapters.UnitArrayAdapter unitAdapter;
	/**
	 * All groups in source order; selectedGroups is indexed by position in this list, not by the
	 * group index field.
	 */
	public ArrayList<UnitGroup> userGroups;
	//selected groups
	public boolean[] selectedGroups;
	/**
	 * Groups the list shows, possibly filtered by the activity; getGroupsOnMap matches them back
	 * to userGroups through the group index field.
	 */
	public ArrayList<UnitGroup> displayedUserGroups;
	/**
	 * Holds a string resource id, kListViewSection or kGroupMapSection, rather than a position;
	 * updateMapRegion does nothing unless it equals kGroupMapSection.
	 */
	public int currentSegment;
	/**
	 * Padding in pixels around the bounds given to newLatLngBounds, set to 100dp in onCreateView.
	 */
	public int mapMargin;
	/**
	 * True while a marker's info window and the label view are open; redraws and the zoom buttons
	 * reopen the window only when it is set.
	 */
	public boolean hasCalloutDisplayed = false;
	/**
	 * Wall-clock milliseconds at the last view creation.
	 */
	public long updateTime;
	/**
	 * Target of the context menu commands; onUnitLongClick sets it before a menu item can be
	 * chosen.
	 */
	public Unit longClickedUnit;
	//Map stuff
	private MapView mapView;
	/**
	 * Null until getMapAsync delivers the map.
	 */
	private GoogleMap groupMap;
	private ArrayList<GroundOverlay> overlays = new ArrayList<GroundOverlay>();
	private ArrayList<Polygon> polygons = new ArrayList<Polygon>();
	/**
	 * Holds both unit markers and rain accessory markers; accessory markers carry an empty
	 * snippet.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Zoom seen at the last check; onCameraMoveStarted compares the new zoom against it to detect
	 * crossings that need a redraw.
	 */
	private double currentZoomLevel;
	/**
	 * Camera to restore once: updateMapRegion applies it and then sets it to null, so later calls
	 * fit the selected groups instead.
	 */
	public CameraPosition cameraPosition;
	public MapUnitLabelView mapUnitLabelView;
	/**
	 * Unit the callout belongs to; it may stay set while hasCalloutDisplayed is false, so the
	 * label can come back on a later redraw.
	 */
	public Unit calloutUnit;
	public Marker selectedMarker;
	/**
	 * Distance in meters below which another unit counts as a neighbour that blocks a rain
	 * accessory direction.
	 */
	private static double kMinRainLayerDistance = 1000.0;
	public boolean isFullScreen = false;
	/**
	 * When false, drawMapOverlays passes a zoom of -1 to getMarkerIcon instead of the camera zoom.
	 */
	public boolean canShowPins = true;
	/**
	 * Values of 3 or less make drawMapOverlays ask units for rain accessory text; larger values
	 * give no accessory text. Replaced from preferences (default 1) when the map section loads.
	 */
	public int rainLayerSelection = 4;
	public RecyclerView unitList;
	public Button filterListButton;
	/**
	 * Copied into the adapter by onCreateView and updateList; taken from the host when it is a
	 * TabbedNavigationActivity.
	 */
	public RenraRenApplication.FilterOption selectedFilter;
	//Listener
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	// A broadcast can arrive when no activity is attached; without one the action strings
	    	// cannot be resolved, so the broadcast is dropped.
	    	if (UnitListFragment.this.getActivity() == null) {
	    		return;
	    	}
	    	
	      if (intent.getAction().equals(UnitListFragment.this.getActivity().getString(R.string.kFastReadingBroadcast))) {
	    	  Log.d("test1","receiver::userGroups.size() = "+String.valueOf(unitAdapter.userGroups.size()));
	    	  // A fast reading concerns one unit, so only its row is refreshed; a missing extra
	    	  // yields identifier 0.
	    	  int identifier = intent.getIntExtra("identifier", 0);
	    	  updateItem(identifier);
	    	  
	      } else if (intent.getAction().equals(UnitListFragment.this.getActivity().getString(R.string.kRefreshDataBroadcast))) {
	        //On refresh, reload the view.
	        updateList();
	      }
	    }
	  };
	  
	  private BroadcastReceiver commandResponseReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	         // Any command broadcast, whatever its contents, reloads the whole list.
	         updateList();
	      }
	  };
	
	public UnitListFragment() {
		//Required empty constructor
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
																		Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View unitListView = inflater.inflate(R.layout.fragment_unit_list, container, false);
		listButtonView = (ListButtonView) unitListView.findViewById(R.id.list_button_view);
		
		unitList = (RecyclerView) unitListView.findViewById(R.id.unitList);
		
		final TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity) getActivity();
		
		// The adapter lives in a field of the fragment, so it survives view recreation; either way
		// it is rebound to the new RecyclerView with tablet headers on and the current filter.
		if (unitAdapter == null) {
			unitAdapter = new UnitArrayAdapter(getActivity(), unitList, this);
			unitAdapter.shouldUseTabletHeaders = true;
			unitAdapter.selectedFilter = selectedFilter;
			unitList.setAdapter(unitAdapter);
		}
		else {
			unitAdapter.shouldUseTabletHeaders = true;
			unitAdapter.selectedFilter = selectedFilter;
			unitList.setAdapter(unitAdapter);
		}
		
		//Update the list view layout for tablets
		if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
			DisplayMetrics metrics = new DisplayMetrics();
			glanceActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Screen width in dp, rounded up. Example: 1280 pixels at density 1.0 gives 1280dp, so
			// 1280 / 216 = 5 columns, each 1280 / 5 = 256dp wide.
			int dpWidth = (int) Math.ceil(metrics.widthPixels / metrics.density);
			//Each tablet column is 216dp wide
			final int numColumnsTablet = dpWidth / 216;
			int cellWidthDP = dpWidth / numColumnsTablet;
			unitAdapter.cellWidthDP = cellWidthDP;
			GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), numColumnsTablet);
			mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Unit cells take one column; every other view type spans all numColumnsTablet
					// columns, so it gets a row to itself.
					return unitAdapter.isUnitViewHolder(position) ? 1 : numColumnsTablet;
				}
			});
			
			unitList.setLayoutManager(mGridLayoutManager);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) unitList.getLayoutParams();
			// 8dp margins on both sides of the list, converted to pixels.
			lp.leftMargin = ((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, getResources().getDisplayMetrics())));
			lp.rightMargin = ((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, getResources().getDisplayMetrics())));
			
			RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					// Offsets here are raw pixel values, unlike the dp margins set above.
					outRect.left = 8;
					outRect.right = 8;
					outRect.bottom = 8;
					
					// Add top margin only for the first item to avoid double space between items
					if(parent.getChildLayoutPosition(view) == 0) {
						outRect.top = 16;
					} else {
						outRect.top = 8;
					}
				}
			};
			
			unitList.addItemDecoration(itemDecoration);
		} else {
			LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
			unitList.setLayoutManager(mLinearLayoutManager);
			RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					// A 1-pixel gap below each row on phones, where rows stack in a single column.
					outRect.bottom = 1;
				}
			};
			
			unitList.addItemDecoration(itemDecoration);
		}
		
		RenraRenApplication application = (RenraRenApplication) getActivity().getApplication();
		
		filterListButton = (Button) unitListView.findViewById(R.id.filter_button);
		
		// With a TabbedNavigationActivity, the list shows the activity's filtered groups and offers the
		// filter button. Otherwise it shows every application group, unfiltered.
		if (glanceActivity instanceof TabbedNavigationActivity) {
			// Assignment shares the activity's list objects rather than copying them, so changes
			// the activity makes to them show on the next updateList.
			userGroups = glanceActivity.userGroups;
			displayedUserGroups = glanceActivity.displayedUserGroups;
			filterListButton.setVisibility(View.VISIBLE);
			selectedFilter = glanceActivity.selectedFilter;
			filterListButton.setText(selectedFilter.toString(glanceActivity));
			filterListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					glanceActivity.presentFilterOptionsActivity();
				}
			});
		} else {
			userGroups = application.userGroups;
			displayedUserGroups = application.userGroups;
			filterListButton.setVisibility(View.GONE);
		}

		//Register for context menus
		registerForContextMenu(unitList);
		// Loads the groups chosen above into the adapter, so it has to come after their
		// assignment.
		updateList();
		
		//Used for zooming to regions
		mapMargin = ((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100, getResources().getDisplayMetrics())));
		
		//Map stuffs
		mapView = (MapView) unitListView.findViewById(R.id.group_map);
    // MapView needs its lifecycle forwarded by hand; onResume, onPause, onDestroyView,
    // onSaveInstanceState and onLowMemory each pass the matching call on.
    mapView.onCreate(savedInstanceState);
    // The map arrives later through this callback; until then groupMap stays null and
    // updateMapRegion skips all its map work.
    mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {
		  groupMap = googleMap;
      	if (groupMap != null) {
      		groupMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      		// Every gesture is switched off first, then only zoom and scroll are switched back on,
      		// so rotation and tilt stay disabled.
      		groupMap.getUiSettings().setAllGesturesEnabled(false);
      		groupMap.getUiSettings().setCompassEnabled(false);
      		groupMap.getUiSettings().setZoomControlsEnabled(false);
      		groupMap.getUiSettings().setZoomGesturesEnabled(true);
      		groupMap.getUiSettings().setScrollGesturesEnabled(true);
      		groupMap.getUiSettings().setMapToolbarEnabled(false);
      		groupMap.setOnCameraMoveStartedListener(UnitListFragment.this);
      		groupMap.setOnMapClickListener(UnitListFragment.this);
      		groupMap.setOnMarkerClickListener(UnitListFragment.this);
      		groupMap.setInfoWindowAdapter(UnitListFragment.this);
		  groupMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			  @Override
			  public void onInfoWindowClick(Marker marker) {
				  //  Turn the marker into a Unit, then execute the unit requests
				  selectedMarker = marker;
				  RenraRenApplication aApplication = (RenraRenApplication) getActivity().getApplication();
				  // A unit marker's snippet carries the unit identifier as text, which the
				  // application maps back to the unit; the selected unit then becomes current, as
				  // a list tap does in onUnitClick.
				  Unit unit = aApplication.getUnitWithMarkerId(marker.getSnippet());
				  aApplication.setCurrentUnit(unit.identifier);
				  aApplication.currentTable = null;
				  aApplication.tempUnit = null;
				  TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity) getActivity();
				  glanceActivity.executeUnitRequests();
			  }
		  });
      	}
      }
    });
		
		mapUnitLabelView = (MapUnitLabelView) unitListView.findViewById(R.id.map_unit_label_view);
		// Hidden until a marker is tapped or a zoom button shows it.
		mapUnitLabelView.setVisibility(View.INVISIBLE);
		
		groupButton = (ImageButton) unitListView.findViewById(R.id.group_button);
		groupButton.setOnClickListener(view -> {
			glanceActivity.presentMapSettingsActivity();
		});
		
		deviceZoomButton = (ImageButton) unitListView.findViewById(R.id.device_zoom_button);
		deviceZoomButton.setOnClickListener(view -> {
			zoomToUnit();
		});
		
		groupZoomButton = (ImageButton) unitListView.findViewById(R.id.group_zoom_button);
		groupZoomButton.setOnClickListener(view -> {
			zoomToGroup();
		});
		
		//Buttons
		setSegmentButtons();
		
		//tracking
		updateTime = System.currentTimeMillis();
		
		return unitListView;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// The adapter exists once onCreateView has run.
		if (unitAdapter != null) {
		   //reset the quick command statuses
		   unitAdapter.resetQuickCommandStatuses();
		}
		if (getActivity() != null && getActivity() instanceof TabbedNavigationActivity) {
			TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity)getActivity();
			
			//Restore map view properties
			
			//current segment
			try {
				// A missing key gives null, and unboxing it into an int throws
				// NullPointerException, which falls back to the list section; a null
				// mapViewProperties would end up here too.
				currentSegment = (int)glanceActivity.mapViewProperties.get("currentSegment");
			} catch (NullPointerException e) {
				//use list view as default
				currentSegment = R.string.kListViewSection;
			}
			//camera position
			try {
				// A missing key leaves null without throwing, and either way this overwrites any
				// position onDestroyView kept, so updateMapRegion then fits the groups instead.
				cameraPosition = (CameraPosition)glanceActivity.mapViewProperties.get("cameraPosition");
			} catch (NullPointerException e) {
				
			}
			//current zoom level
			try {
				// Unboxing a missing zoom throws, leaving the previous currentZoomLevel in place.
				currentZoomLevel = (Double)glanceActivity.mapViewProperties.get("currentZoomLevel");
			} catch (NullPointerException e) {
				
			}
			//selected groups
			try {
				// A missing array leaves selectedGroups null; for the map section loadViewForItem
				// then rebuilds it from preferences.
				selectedGroups = (boolean[])glanceActivity.mapViewProperties.get("selectedGroups");
			} catch (NullPointerException e) {
				
			}
			
		} else {
			currentSegment = R.string.kListViewSection;
		}
		// Shows the restored section; for the map this runs updateMapRegion, which consumes the
		// restored camera position.
		loadViewForItem(currentSegment);
		filterListButton.setText(selectedFilter.toString(getActivity()));
		
		updateList();
		//Map stuff
		if (mapView != null) {
      mapView.onResume();
    }
    // Registered only while resumed and removed in onPause. The same receiver is registered under
    // two filters, and one unregister call removes both.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(getActivity().getString(R.string.kFastReadingBroadcast)));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(getActivity().getString(R.string.kRefreshDataBroadcast)));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandResponseReceiver, new IntentFilter(getString(R.string.kCommandBroadcast)));
  }

	@Override
	public final void onPause() {
		Log.d(TAG, "onPause");
	  super.onPause();
	  if (getActivity() != null && getActivity() instanceof TabbedNavigationActivity) {
			//save map view properties
			TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity) getActivity();
			// Cleared first so keys from an older save do not linger, such as a cameraPosition
			// when the map is still null now.
			glanceActivity.mapViewProperties.clear();
			
			//Save whether displayed in list view or map view
			glanceActivity.mapViewProperties.put("currentSegment", currentSegment);
			
			//camera position
			if (groupMap != null && groupMap.getCameraPosition() != null) {
				//get camera data
				CameraPosition cameraPosition = groupMap.getCameraPosition();
				
				//save data
				glanceActivity.mapViewProperties.put("cameraPosition", cameraPosition);
	    }
			
			//current zoom level
			glanceActivity.mapViewProperties.put("currentZoomLevel", currentZoomLevel);
			
			//selected groups
			glanceActivity.mapViewProperties.put("selectedGroups", selectedGroups);
			
		}
	  if (mapView != null) {
      mapView.onPause();
    }
	  // Pairs with the registrations in onResume.
	  LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandResponseReceiver);
  }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getActivity() != null && getActivity() instanceof TabbedNavigationActivity) {
			TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity)getActivity();
			// Gives the host activity a reference back to this fragment; only set for a
			// TabbedNavigationActivity host.
			glanceActivity.unitListFragment = this;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (groupMap != null && groupMap.getCameraPosition() != null) {
			// Kept in the field so the next updateMapRegion after the view is recreated can
			// restore this camera.
			cameraPosition = groupMap.getCameraPosition();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  if (mapView != null) {
      // Lets the MapView save its own state into the fragment's bundle; mapView.onCreate reads it
      // back in onCreateView.
      mapView.onSaveInstanceState(outState);
    }
  }

  @Override
  public final void onLowMemory() {
    super.onLowMemory();
    if (mapView != null) {
      mapView.onLowMemory();
    }
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
  	final Activity thisActivity = getActivity();
  	// Builds a confirmation dialog; commands go out only if the user presses send.
  	AlertDialog.Builder sendCommandAlert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
  	final ArrayList<String>commandsToSend = new ArrayList<String>();
  	String message = "";
    // Each menu item maps to a command list: start alone, start followed by a forward or reverse
    // direction, or stop. Any other id leaves the list empty and the message blank, and the dialog
    // still shows.
    if (item.getItemId() == R.id.menu_overview_quick_commands_start) {
    	commandsToSend.add(thisActivity.getString(R.string.kPCStart));
    	message = thisActivity.getString(R.string.send_command_long_title,
					thisActivity.getString(R.string.start),
					longClickedUnit.alias);
    }
    else if (item.getItemId() == R.id.menu_overview_quick_commands_start_fwd) {
    	commandsToSend.add(thisActivity.getString(R.string.kPCStart));
    	commandsToSend.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD.toString());
			message = thisActivity.getString(R.string.send_command_long_title,
          thisActivity.getString(R.string.start_fwd_title),
					longClickedUnit.alias);
    }
    else if (item.getItemId() == R.id.menu_overview_quick_commands_start_rev) {
    	commandsToSend.add(thisActivity.getString(R.string.kPCStart));
    	commandsToSend.add(RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE.toString());
			message = thisActivity.getString(R.string.send_command_long_title,
					thisActivity.getString(R.string.start_rev_title),
					longClickedUnit.alias);
    }
    else if (item.getItemId() == R.id.menu_overview_quick_commands_stop) {
			commandsToSend.add(thisActivity.getString(R.string.kPCStop));
			message = thisActivity.getString(R.string.send_command_long_title,
					thisActivity.getString(R.string.stop),
					longClickedUnit.alias);
    }
    sendCommandAlert.setPositiveButton(thisActivity.getResources().getString(R.string.send), (dialog, which) -> {
		//Flag the unit to check for a new reading
			longClickedUnit.checkForNewReading = true;
			RenraRenApplication.SendPendingCommandsTask pendingCommandsTask = new RenraRenApplication.SendPendingCommandsTask(longClickedUnit, commandsToSend);
			// The send runs on its own thread, off the main thread that runs this dialog callback.
			new Thread(pendingCommandsTask).start();
			// Redraws every row after the unit is flagged.
			unitAdapter.notifyDataSetChanged();
		});
		sendCommandAlert.setNegativeButton(thisActivity.getResources().getString(R.string.dont_send), (dialog, which) -> {
    	});
		final AlertDialog sendCommandAlertDialog = sendCommandAlert.create();
		sendCommandAlertDialog.setTitle(thisActivity.getString(R.string.send_command_title));
		sendCommandAlertDialog.setMessage(message);
		sendCommandAlertDialog.show();
    return true;
  }
	
	//Map stuff
	public void updateMapRegion() {
		
		// Fits the camera to the saved position or to the selected groups, redraws every map item,
		// then decides which unit the callout belongs to.
		if (this.currentSegment != R.string.kGroupMapSection) {
			return;
		}
		
		if (getActivity() == null) {
			//this fragment is not active yet
  		return;
  	}
	
		if ((userGroups == null) || (userGroups.size() == 0)) {
      return;
    }
    if (selectedGroups == null) {
	    // Fallback when no selection was restored: only the first group is ticked, so three groups
	    // give [true, false, false].
	    selectedGroups = new boolean[userGroups.size()];
	    //select the first group by default
	    selectedGroups[0] = true;
	    for (int i = 1; i < userGroups.size(); i++) {
	      selectedGroups[i] = false;
      }
    }
    if (groupMap != null) {
      MapsInitializer.initialize(getActivity());
	    try {
		    // A restored camera wins once; clearing it makes later calls fit the groups.
		    if (cameraPosition != null) {
			    groupMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			    cameraPosition = null;
		    } else {
			    // newLatLngBounds throws IllegalStateException while the map has no size yet,
			    // which leads to the retries below.
			    groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));
		    }
	    } catch (IllegalStateException ex) {
		    // layout not yet initialized
		    if (mapView.getViewTreeObserver().isAlive()) {
			    // The first retry waits for the next layout pass and removes itself, so it runs
			    // only once.
			    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				    @Override
				    public void onGlobalLayout() {
					    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					    try {
						    if (cameraPosition != null) {
							    groupMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
							    cameraPosition = null;
						    } else {
							    groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));
						    }
					    } catch (IllegalStateException ex) {
						    // If layout still did not size the map, the last retry waits until the
						    // map finishes loading.
						    groupMap.setOnMapLoadedCallback(() -> {
						    	if (cameraPosition != null) {
								    groupMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
								    cameraPosition = null;
							    } else {
								    groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));
							    }
						    });
					    }
				    }
			    });
		    }
	    }
	    // Recorded before the redraw so onCameraMoveStarted compares later zooms against this one.
	    currentZoomLevel = groupMap.getCameraPosition().zoom;
      drawMapOverlays();
      //Try to find the callout anchor
      boolean selectUnitsFirstVisibleGroup = true;
      RenraRenApplication aApplication = (RenraRenApplication)(getActivity().getApplication());
      boolean markerStillOnScreen = false;
      Marker annotationView = null;
      // Looks for the callout unit's marker among the markers just drawn, skipping any the
      // application maps to no unit.
      if (calloutUnit != null) {
	      for (int i = 0; i < markers.size(); i++) {
	        annotationView = markers.get(i);
	        Unit thisUnit = aApplication.getUnitWithMarkerId(annotationView.getSnippet());
	        if (thisUnit == null) {
		        continue;
	        }
	        if (calloutUnit.identifier == thisUnit.identifier) {
	          //we have found the unit to display
	          markerStillOnScreen = true;
	          break;
	        }
	      }
	      if (!markerStillOnScreen) {
		      // The unit is no longer drawn, for example because its group was unticked, so the
		      // label goes away.
		      mapUnitLabelView.setVisibility(View.GONE);
	      }
	      else {
		      if (hasCalloutDisplayed && annotationView != null) {
			      //display the callout again
			      annotationView.showInfoWindow();
			      mapUnitLabelView.setVisibility(View.VISIBLE);
		      }
		      // The existing callout unit is kept only while its marker is still drawn.
		      selectUnitsFirstVisibleGroup = false;
	      }
      }
      if (selectUnitsFirstVisibleGroup) {
	      //use the first unit of the first selected group, or of the first group if none is selected
				int i = 0;
				// Finds the first ticked group. Example: [false, true, false] stops at 1, so the
				// callout unit becomes the first unit of the second group; an all-false array
				// falls back to group 0.
				for (; i < selectedGroups.length; i++) {
					if (selectedGroups[i] == true) {
						break;
					}
				}
				if (i >= selectedGroups.length) {
					i = 0;
				}
				ArrayList<Unit> units = userGroups.get(i).units;
				calloutUnit = units.get(0);
      }
    }
	}
	
	/**
	 * Rebuilds every map item from scratch. It merges the units of the groups getGroupsOnMap
	 * returns and removes all earlier overlays, polygons and markers. It then adds a marker for
	 * each located unit, possibly a rain accessory marker, and, for pivot-type units, a ground
	 * overlay and crash-zone polygons. groupMap is used without a null check, so the map must
	 * already be delivered.
	 */
	public void drawMapOverlays() {
    if (getActivity() == null) {
      //this fragment is not active yet
      return;
    }
    if ((userGroups == null) || (userGroups.size() == 0)) {
    	return;
    }
		// Units from all selected groups go into one temporary group, which is also what
		// determineRainLayerLocationForUnit checks for neighbours.
		ArrayList<UnitGroup> validGroups = getGroupsOnMap();
		UnitGroup newGroup = new UnitGroup();
		for (int i = 0; i < validGroups.size(); i++) {
			UnitGroup group = validGroups.get(i);
			newGroup.units.addAll(group.units);
		}
		UnitGroup group = newGroup;
		//Go through and remove all overlays for each group
		for (int i = 0; i < overlays.size(); i++) {
			GroundOverlay overlay = overlays.get(i);
			overlay.remove();
		}
		overlays.clear();
		//Go through and remove all polygons for each group
		for (int i = 0; i < polygons.size(); i++) {
			Polygon polygon = polygons.get(i);
			polygon.remove();
		}
		polygons.clear();
		//Go through and remove all annotations for each group
		for (int i = 0; i < markers.size(); i++) {
			Marker annotation = markers.get(i);
			annotation.remove();
		}
		markers.clear();
		//Add an annotation for each unit
		for (int i = 0; i < group.units.size(); i++) {
			Unit unit = group.units.get(i);
			
			Location pinLoc = unit.getPinLocation();
			
			// A zero latitude or a zero longitude counts as no location, and such a unit gets no
			// marker, overlay or polygons.
			if ((pinLoc.getLatitude() != 0.0) && (pinLoc.getLongitude() != 0.0)) {
				//Add this annotation to the map
				Marker annotationView = groupMap.addMarker(new MarkerOptions()
						.position(new LatLng(pinLoc.getLatitude(), pinLoc.getLongitude()))
						.title(unit.alias)
						.snippet("" + unit.identifier));
				//Add icon
				String rainAccessoryText = null;
				// Accessory text is requested only for layer selections of 3 or less; the false
				// flag here asks for the pin's text, the true flag below for the zoomed-out
				// accessory.
				if (rainLayerSelection <= 3)
				{
					rainAccessoryText = unit.getRainAccessoryText(rainLayerSelection, false);
				}
				double zoomLevel;
	    	// With pins turned off, the icon gets zoom -1 instead of the camera zoom.
	    	if (canShowPins) {
		      zoomLevel = groupMap.getCameraPosition().zoom;
	      } else {
		      zoomLevel = -1;
	      }
				BitmapDescriptor markerIcon = unit.getMarkerIcon(zoomLevel, rainAccessoryText);
				if (markerIcon != null)
				{
					annotationView.setIcon(markerIcon);
					// The bottom centre of the icon sits on the unit position, and the info window
					// anchors at the same point.
					annotationView.setAnchor(0.5f,1f);
				}
				annotationView.setInfoWindowAnchor(0.5f,1f);
				//Add rain bucket for zoomed out
				if (!unit.shouldShowMarkerForZoomLevel(groupMap.getCameraPosition().zoom))
				{
					System.err.println("Checking whether to draw an accessory marker for "+unit.alias);
					if (rainLayerSelection <= 3) {
						// Asks again with the true flag; a null result means no accessory marker
						// is drawn.
						rainAccessoryText = unit.getRainAccessoryText(rainLayerSelection, true);
					}
					if (rainAccessoryText != null)
					{
						//Place the annotation relative to the other annotations
						RenraRenApplication.cardinalDirection index = determineRainLayerLocationForUnit(unit, group);
						Location accessoryLocation = unit.getAccessoryLocation(index);
						// The empty snippet marks this as an accessory marker, so onMarkerClick
						// ignores taps on it.
						Marker accessoryView = groupMap.addMarker(new MarkerOptions()
								.position(new LatLng(accessoryLocation.getLatitude(),accessoryLocation.getLongitude()))
								.title(unit.alias)
								.snippet(""));
						// The anchor is the icon edge facing the unit, so the icon extends in the
						// chosen direction: for east the left-middle point (0, 0.5) sits on the
						// accessory location, for north the bottom centre. NONE centres the icon.
						switch (index) {
							case CARDINAL_DIRECTION_EAST:
								accessoryView.setAnchor(0f,0.5f);
								break;
							case CARDINAL_DIRECTION_NORTH:
								accessoryView.setAnchor(0.5f,1f);
								break;
							case CARDINAL_DIRECTION_SOUTH:
								accessoryView.setAnchor(0.5f,0f);
								break;
							case CARDINAL_DIRECTION_WEST:
								accessoryView.setAnchor(1f,0.5f);
								break;
							default:
								accessoryView.setAnchor(0.5f,0.5f);
								break;
						}
						System.err.println("Drawing an accessory marker for "+unit.alias+" that says "+rainAccessoryText);
						markers.add(accessoryView);
					}
				}
				// Only these pivot-style unit types get overlays, and each is cast to
				// PivotController.
				switch (unit.unitType)
				{
					case PIVOT_POINT_UNIT_TYPE:
					case FIELD_COMMANDER_UNIT_TYPE:
					case PRECISION_LINK_UNIT_TYPE:
					case TRACKER_SP_UNIT_TYPE:
					case COMMANDER_VP_UNIT_TYPE:
					case ICON_LINK_UNIT_TYPE:
					{
						//Add overlays
						PivotController pivot = (PivotController)unit;
						
						double overlaySize;
						// Circle: the length in feet is converted with FEET2METERS, or 1300 feet
						// when the length is zero, and only the highest endgun flag scales it.
						// Example: pivotLength 1000 with hasEndgun3Control gives 1000 ×
						// FEET2METERS × 1.25, and the overlay is drawn twice that wide.
						if (pivot.lateral == RenraRenApplication.lateralType.CIRCLE)
						{
							overlaySize = (1300.0)*RenraRenApplication.FEET2METERS;
							if (pivot.pivotLength != 0.0)
							{
								overlaySize = pivot.pivotLength*RenraRenApplication.FEET2METERS;
							}
							if (pivot.hasEndgun4Control)
							{
								overlaySize *= 1.375;
							}
							else if (pivot.hasEndgun3Control)
							{
								overlaySize *= 1.25;
							}
							else if (pivot.hasEndgun2Control)
							{
								overlaySize *= 1.125;
							}
						}
						else
						{
							//Calculate longest line in region
							double rightSide = Math.abs((unit.getMaxLatitude() - unit.getMinLatitude())*RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
							double topSide = Math.abs((unit.getMaxLongitude() - unit.getMinLongitude())*(RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(unit.getMaxLatitude())));
							overlaySize = Math.max(rightSide,topSide);
							overlaySize*=2.0;
							overlaySize/=2.0;
						}
						
						// Moves from the pin location to the overlay location for centring the
						// image.
						pinLoc = unit.getOverlayLocation();
						
						// The width argument is in meters, so the image spans 2 × overlaySize; its
						// bitmap is drawn for the current zoom.
						GroundOverlay overlayView = groupMap.addGroundOverlay(new GroundOverlayOptions()
								.image(BitmapDescriptorFactory.fromBitmap(pivot.drawOverlayBitmap(groupMap.getCameraPosition().zoom)))
								.position(new LatLng(pinLoc.getLatitude(), pinLoc.getLongitude()), (float)overlaySize*2));
						
						//If there are any crash regions to display, display them here
						if (pivot.hasCrashZones)
						{
							// Each crash zone is four corner points, drawn as a quadrilateral with
							// a fully transparent stroke and a half-transparent red fill (alpha
							// 127 of 255).
							for (int q = 0; q < pivot.crashZoneArray.size(); q++)
							{
								Location[] points = pivot.crashZoneArray.get(q);
								Polygon polygonView = groupMap.addPolygon(new PolygonOptions()
										.add(
												new LatLng (points[0].getLatitude(),points[0].getLongitude()),
												new LatLng (points[1].getLatitude(),points[1].getLongitude()),
												new LatLng (points[2].getLatitude(),points[2].getLongitude()),
												new LatLng (points[3].getLatitude(),points[3].getLongitude())
										)
										.strokeColor(Color.argb(0,0,0,0))
										.fillColor(Color.argb(127,255,0,0)));
								polygons.add(polygonView);
							}
						}
						overlays.add(overlayView);
						zoomLevel = groupMap.getCameraPosition().zoom;
						pivot.shouldShowMarkerForZoomLevel(zoomLevel);
						break;
					}
				}
				//Add the annotation
				markers.add(annotationView);
				// Reopens the callout on the redrawn marker; the old markers were removed above,
				// taking their windows with them.
				if ((calloutUnit != null) && (unit.identifier == calloutUnit.identifier) && (hasCalloutDisplayed)) {
					annotationView.showInfoWindow();
					mapUnitLabelView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	//Get the region of all displayed groups
	public LatLngBounds getSuperGroupRegion() {
		// Bounds covering every unit in the groups on the map; getGroupsOnMap returns null when
		// userGroups is empty.
		UnitGroup superGroup = new UnitGroup();
		ArrayList<UnitGroup> validGroups = getGroupsOnMap();
		for (int i = 0; i < validGroups.size(); i++) {
			UnitGroup group = validGroups.get(i);
			superGroup.units.addAll(group.units);
		}
		return superGroup.getMapRegion();
	}
	
	public void showGroupsDialog() {
		Context context = getActivity();
		// Lets the user tick the groups shown on the map. The dialog writes ticks straight into
		// selectedGroups, the array it is given.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.agsense_alert_dialog_style);
		builder.setTitle(getActivity().getString(R.string.select_groups_title));
		
		CharSequence[] groupNames = new CharSequence[userGroups.size()];
		for (int i = 0; i < userGroups.size(); i++) {
			groupNames[i] = userGroups.get(i).name;
		}
		// Copy taken before any tick, so cancel can restore it.
		final boolean[] selectedGroupsDupe = selectedGroups.clone();
		// After each tap the ticks are counted; if that tap unticked the last one, the tick goes
		// back into both the array and the list view, so at least one group always stays selected.
		builder.setMultiChoiceItems(groupNames, selectedGroups, (dialog, which, isChecked) -> {
			
			int count = 0;
			for (int i = 0; i < selectedGroups.length; i++) {
				if (selectedGroups[i] == true) {
						count++;
				}
			}
			if ((isChecked == false) && (count == 0)) {
				//Force to reselect this
					selectedGroups[which] = true;
					((AlertDialog) dialog).getListView().setItemChecked(which, true);
			}
		});
		builder.setPositiveButton(getActivity().getString(R.string.ok), (dialog, which) -> {
			
			//If the callout unit is not in a selected group, hide the callout
			boolean foundCallout = false;
			// With no open callout, foundCallout stays false and the label is hidden as well.
			if ((calloutUnit != null) && (hasCalloutDisplayed)) {
				for (int i = 0; i < selectedGroups.length; i++) {
					if (selectedGroups[i] == true) {
						UnitGroup group = userGroups.get(i);
						for (int j = 0; j < group.units.size(); j++) {
							 Unit unit = group.units.get(j);
							 if (calloutUnit.identifier == unit.identifier) {
								 foundCallout = true;
							 }
						}
					}
				}
			}
			if (!foundCallout) {
				hasCalloutDisplayed = false;
				mapUnitLabelView.setVisibility(View.GONE);
			}
			// Redraws with the new selection and picks a new callout unit if the old one is gone.
			updateMapRegion();
		});
		builder.setNegativeButton(getActivity().getString(R.string.cancel), (dialog, which) -> {
			// Copying into the existing array restores the earlier ticks and keeps any reference
			// to selectedGroups, such as the one stored in mapViewProperties, pointing at the
			// restored values.
			System.arraycopy(selectedGroupsDupe, 0, selectedGroups, 0, selectedGroups.length);
		});
		builder.create().show();
	}
	
	/**
	 * Fits the camera to one unit by wrapping it in a one-unit group; the label shows even if the
	 * callout was closed, but the info window reopens only when hasCalloutDisplayed is set.
	 */
	public void zoomToUnit() {
		if (calloutUnit != null) {
			UnitGroup unitGroup = new UnitGroup();
			unitGroup.units.add(calloutUnit);
			groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(unitGroup.getMapRegion(), mapMargin));
			mapUnitLabelView.setUnit(calloutUnit);
			mapUnitLabelView.setVisibility(View.VISIBLE);
			if (hasCalloutDisplayed) {
				RenraRenApplication aApplication = (RenraRenApplication)(getActivity().getApplication());
				//Find the marker assosiated with this unit
				for (int i = 0; i < markers.size(); i++) {
					Marker annotationView = markers.get(i);
					Unit thisUnit = aApplication.getUnitWithMarkerId(annotationView.getSnippet());
					if (thisUnit == null) {
						continue;
					}
					if (calloutUnit.identifier == thisUnit.identifier) {
						annotationView.showInfoWindow();
						break;
					}
				}
			}
		}
	}

	/**
	 * Fits all selected groups. If the callout's marker is drawn, its info window reopens and the
	 * method returns; otherwise the label is hidden.
	 */
	public void zoomToGroup() {
		groupMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getSuperGroupRegion(), mapMargin));
		if ((calloutUnit != null) && (hasCalloutDisplayed)) {
			//Find the marker assosiated with this unit
			RenraRenApplication aApplication = (RenraRenApplication)(getActivity().getApplication());
			for (int i = 0; i < markers.size(); i++) {
				Marker annotationView = markers.get(i);
				Unit thisUnit = aApplication.getUnitWithMarkerId(annotationView.getSnippet());
				if (thisUnit == null) {
					continue;
				}
				if (calloutUnit.identifier == thisUnit.identifier) {
					//we have found the unit to display
					annotationView.showInfoWindow();
					return;
				}
			}
		}
		mapUnitLabelView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Flips canShowPins and redraws so icons get the new zoom argument; turning pins off also
	 * closes the callout.
	 */
	public void toggleMapPins() {
		canShowPins = !canShowPins;
		if (!canShowPins) {
			hasCalloutDisplayed = false;
			mapUnitLabelView.setVisibility(View.GONE);
		}
		drawMapOverlays();
	}
  
  public void animateToFullScreen()
	{
		// Hides the status bar through the decor view and records the state in isFullScreen.
		TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity)getActivity();
		View decorView = glanceActivity.getWindow().getDecorView();
		// Hide the status bar
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		isFullScreen = true;
	}
	
	public void animateFromFullScreen()
	{
		// Brings back the status bar, the action bar and the list and map buttons.
		TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity)getActivity();
		View decorView = glanceActivity.getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
		decorView.setSystemUiVisibility(uiOptions);
		glanceActivity.getSupportActionBar().show();
		listButtonView.setVisibility(View.VISIBLE);
		isFullScreen = false;
	}
	
	/**
	 * Picks where a unit's rain accessory goes: every neighbour closer than kMinRainLayerDistance
	 * knocks out the directions it lies in, and the first direction left wins.
	 */
	public RenraRenApplication.cardinalDirection determineRainLayerLocationForUnit(Unit unit, UnitGroup group) {
		//Find all the units closer than kMinRainLayerDistance meters
		ArrayList<Double> distances = unit.distanceToGroupMembers(group);
		ArrayList<Unit> highlightedUnits = new ArrayList<Unit>();
		for (int j = 0; j < distances.size(); j++) {
			// Each entry in distances lines up with group.units by index; the unit itself is
			// skipped by identifier.
			if ((distances.get(j) < kMinRainLayerDistance) && (group.units.get(j).identifier != unit.identifier)) {
	      highlightedUnits.add(group.units.get(j));
      }
    }
		
		ArrayList<RenraRenApplication.cardinalDirection> directions = new ArrayList<RenraRenApplication.cardinalDirection>();
		// The order sets the preference: east, south, west, north. NONE is never removed, so the
		// list is never empty.
		directions.add(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_EAST);
		directions.add(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_SOUTH);
		directions.add(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_WEST);
		directions.add(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NORTH);
		directions.add(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NONE);
		
		Location loc1 = new Location("");
		loc1.setLatitude(unit.latitude);
		loc1.setLongitude(unit.longitude);
		//Knock out any compass points blocked by nearby units
		for (int i = 0; i < highlightedUnits.size(); i++) {
			Unit unit2 = highlightedUnits.get(i);
			
			Location loc2 = new Location("");
			loc2.setLatitude(unit2.latitude);
			// loc2 differs from the unit only in latitude and loc3 only in longitude, so x is the
			// north-south distance and y the east-west distance to the neighbour.
			loc2.setLongitude(unit.longitude);
			
			Location loc3 = new Location("");
			loc3.setLatitude(unit.latitude);
			loc3.setLongitude(unit2.longitude);
			
			double x = loc1.distanceTo(loc2);
			double y = loc1.distanceTo(loc3);
			double dy = unit.latitude - unit2.latitude;
			double dx = unit.longitude - unit2.longitude;
			
			// The angle of the neighbour above the east-west line, scaled by DEG2RAD to compare
			// with 30 and 60. Example: a neighbour 300 m north and 100 m east gives about 71.6,
			// which only knocks out north; equal offsets give 45, which knocks out one horizontal
			// and one vertical direction.
			double z = (Math.atan2(x, y))/RenraRenApplication.DEG2RAD;
			//Check east or west
			if (z < 60.0) {
				// dx of zero or more means the unit lies at or east of the neighbour, so the
				// neighbour blocks west.
				if (dx >= 0.0) {
					directions.remove(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_WEST);
				}
				else {
					directions.remove(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_EAST);
				}
			}
			//Check north or south
			if (z > 30.0) {
				// dy of zero or more means the neighbour lies at or south of the unit, so it
				// blocks south.
				if (dy >= 0.0) {
					directions.remove(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_SOUTH);
				}
				else {
					directions.remove(RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NORTH);
				}
			}
		}
		//Take the first direction that is still available
		return directions.get(0);
	}
	
	/**
	 * Linear search of the displayed groups by index field; null when none matches.
	 */
	public UnitGroup getGroupWithIndex(int index) {
		for (int i = 0; i < displayedUserGroups.size(); i++) {
			UnitGroup group = displayedUserGroups.get(i);
			if (group.index == index) {
			  return group;
      }
    }
		return null;
	}
	
	/**
	 * For each displayed group, finds the userGroups entry with the same index and keeps the
	 * displayed group if that position is ticked. Example: displayed [B(7)], userGroups [A(3),
	 * B(7)], selectedGroups [false, true] gives [B]. The order follows displayedUserGroups;
	 * selectedGroups must be as long as userGroups.
	 */
	public ArrayList<UnitGroup> getGroupsOnMap() {
		if ((userGroups == null) || (userGroups.size() == 0)) {
			return null;
		}
		ArrayList<UnitGroup> groups = new ArrayList<UnitGroup>();
		for (int i = 0; i < displayedUserGroups.size(); i++) {
			UnitGroup group = displayedUserGroups.get(i);
			for (int j = 0; j < userGroups.size(); j++)
			{
				UnitGroup originalGroup = userGroups.get(j);
				if (originalGroup.index == group.index) {
					if (selectedGroups[j]) {
					  groups.add(group);
          }
				}
			}
		}
		return groups;
	}
	
	//Button listeners
	@Override
	public void onMapClick(LatLng latLng) {
		// Closes the callout and makes every marker visible again, since getInfoWindow hides the
		// tapped marker.
		mapUnitLabelView.setVisibility(View.INVISIBLE);
		hasCalloutDisplayed = false;
		for (int i = 0; i < markers.size(); i++) {
			Marker annotation = markers.get(i);
			annotation.setVisible(true);
		}
	}
	
	@Override
	public void onCameraMoveStarted(int reason) {
		if (getActivity() == null) {
      return;
    }
		GoogleMap map = groupMap;
		CameraPosition cameraPosition = map.getCameraPosition();
		// An unchanged zoom means a pan, so there is nothing to redraw.
		if (cameraPosition.zoom == currentZoomLevel) {
			return;
		}
		else {
			RenraRenApplication aApplication = (RenraRenApplication) getActivity().getApplication();
			// Only the application's current unit is tested; with none set, the method returns
			// before currentZoomLevel is updated.
			Unit specificUnit = aApplication.getCurrentUnit();
			if (specificUnit == null) {
			  return;
			}
			// The two negations cancel, so this redraws when the unit's marker visibility differs
			// between the old and new zoom.
			if (!specificUnit.shouldShowMarkerForZoomLevel(cameraPosition.zoom) != !specificUnit.shouldShowMarkerForZoomLevel(currentZoomLevel)) {
	      //Redraw everything, as one of the units has gone or come into zoomed out mode
	      drawMapOverlays();
      }
			
			else if ((cameraPosition.zoom > RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) && (currentZoomLevel <= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM))
			{
				// Zoom crossed MAP_GRAPHIC_TRANSPARENCY_ZOOM upward.
				drawMapOverlays();
			}
			else if ((cameraPosition.zoom <= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) && (currentZoomLevel > RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM))
			{
				// Zoom crossed MAP_GRAPHIC_TRANSPARENCY_ZOOM downward.
				drawMapOverlays();
			}
			// Stored only after a zoom change, whether or not a redraw happened.
			currentZoomLevel = cameraPosition.zoom;
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Accessory markers have an empty snippet; returning true swallows the tap.
		if (marker.getSnippet().equals("")) {
			//this is a rain accessory marker, we do not want it tapped
      return true;
    }
		
		RenraRenApplication aApplication = (RenraRenApplication)(getActivity().getApplication());
		calloutUnit = aApplication.getUnitWithMarkerId(marker.getSnippet());
		mapUnitLabelView.setUnit(calloutUnit);
		mapUnitLabelView.setVisibility(View.VISIBLE);
		marker.showInfoWindow();
		hasCalloutDisplayed = true;
		// Returning true suppresses the map's default marker handling, so this method opens the
		// info window itself.
		return true;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// Makes every marker visible, then hides the tapped one, so only the custom window shows
		// at its position.
		for (int i = 0; i < markers.size(); i++) {
			Marker annotation = markers.get(i);
			annotation.setVisible(true);
		}
		marker.setVisible(false);
    RenraRenApplication aApplication = (RenraRenApplication) getActivity().getApplicationContext();
    Unit unit = aApplication.getUnitWithMarkerId(marker.getSnippet());
    // The grain-bin layout is used only for a SerialUnit with BTFlag set; every other unit gets
    // the simple layout.
    if (unit instanceof SerialUnit) {
      SerialUnit theSerialUnit = (SerialUnit) unit;
      if (theSerialUnit.BTFlag) {
        View infoWindow = LayoutInflater.from(getActivity()).inflate(R.layout.view_grain_bin_info_window, null);
        TextView unitAlias = (TextView) infoWindow.findViewById(R.id.alias_label);
        GrainBinView grainBinView = (GrainBinView) infoWindow.findViewById(R.id.grainBinView1);
        unitAlias.setText(unit.alias);
        grainBinView.setUnit(theSerialUnit);
        grainBinView.canTouchGradientView = false;
        grainBinView.initLayout(theSerialUnit.context);
	      grainBinView.showGradientView();
        grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
        grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);
        return infoWindow;
      }
    }
    View infoWindow = LayoutInflater.from(getActivity()).inflate(R.layout.view_simple_info_window, null);
    TextView unitAlias = (TextView) infoWindow.findViewById(R.id.alias_label);
    GlanceGraphicView glanceGraphicView = (GlanceGraphicView) infoWindow.findViewById(R.id.glanceGraphicView);
    unitAlias.setText(unit.alias);
    glanceGraphicView.thisUnit = unit;
    glanceGraphicView.hideStatusLabel = true;
    return infoWindow;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// The map asks for contents only when getInfoWindow returns null, which getInfoWindow here
		// never does.
		return null;
	}

	@Override
	public void onUnitClick(Unit unit) {
		Log.d("UnitListFragment", "Inside onGlanceViewClick");
		RenraRenApplication aApplication = (RenraRenApplication) getActivity().getApplication();
		TabbedNavigationActivity glanceActivity = (TabbedNavigationActivity) getActivity();
		// The first matching flag wins: unavailable, owner-locked, then no data, which does
		// nothing; only a unit passing all three is opened.
		if (unit.unavailableFlag)
		{
			glanceActivity.showUnitUnavailableAlert();
		}
		else if (unit.ownerLockedFlag)
		{
			glanceActivity.showOwnerLockedAlert();
		}
		else if (!unit.dataIsAvailable) {
			//Nothing to show without data
		}
		else {
			aApplication.setCurrentUnit(unit.identifier);
			
			//Reset the current table and the temp unit
			aApplication.currentTable = null;
			aApplication.tempUnit = null;
			
			// The opened device view starts at its first position.
			glanceActivity.deviceViewVisiblePosition = 0;
			
			glanceActivity.loadingBarView.dismissImmediately();
			glanceActivity.executeUnitRequests();
		}
	}

	@Override
	public void onUnitLongClick(Unit unit) {
		// Recorded for onContextItemSelected, which runs after the long click.
		this.longClickedUnit = unit;
	}
	
	public void updateList() {
		// Pushes the current filter and displayed groups into the adapter, then redraws every row.
		unitAdapter.selectedFilter = selectedFilter;
		unitAdapter.setUserGroups(displayedUserGroups);
		unitAdapter.notifyDataSetChanged();
		restoreUnitListScrollPosition();
	}
	
	public void updateItem(int identifier) {
		System.err.println("The time for updating item "+identifier+" is here!");
		// Looks up the row position for the identifier and redraws only that row.
		int pos = unitAdapter.getPositionForIdentifier(identifier);
		Log.d("test1","posForId = "+String.valueOf(pos));
		unitAdapter.notifyItemChanged(pos);
	}

	public void loadViewForItem(int item) {
		// currentSegment is set before updateMapRegion runs, because that method returns early
		// unless it already equals the map section.
		listButtonView.highlightButtonAtIndex(item);
		currentSegment = item;
		Log.d(TAG, "loadViewForItem");
		TabbedNavigationActivity activity = (TabbedNavigationActivity) getActivity();
		if (item == R.string.kGroupMapSection)
		{
			//Retrieve saved configured values
			SharedPreferences saved_values = activity.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE);
			
			//selected groups
			
			if (userGroups != null && userGroups.size() > 0) {
				// The default set holds only the first group's name, so with nothing saved only
				// the first group is ticked.
				ArrayList<String> savedVals = new ArrayList<>();
				savedVals.add(userGroups.get(0).name);
				Set<String> selectedGroupsPrefsSet = saved_values.getStringSet("selectedGroups", new HashSet<String>(savedVals));
				ArrayList<String> selectedGroupsPrefs = new ArrayList<String>(selectedGroupsPrefsSet);
				selectedGroups = new boolean[userGroups.size()];
				boolean foundOne = false;
				for (int i = 0; i < userGroups.size(); i++) {
					// Groups are matched by name. Example: saved {North, South} with userGroups
					// [North, East, South] gives [true, false, true].
					if (selectedGroupsPrefs.contains(userGroups.get(i).name)) {
						selectedGroups[i] = true;
						foundOne = true;
					}
					else
					{
						selectedGroups[i] = false;
					}
				}
				
				// No saved name matches a current group, so the first group is ticked.
				if (!foundOne) {
					//No group saved exists
					selectedGroups[0] = true;
				}
				//Save all this in the map prefs
				activity.mapViewProperties.put("selectedGroups", selectedGroups);
			}
			
			//rain layer selection
			rainLayerSelection = saved_values.getInt("rainLayerSelection", 1);
			
			//pins should zoom away?
			canShowPins = saved_values.getBoolean("canShowPins", true);
			
			// The map is made visible before updateMapRegion fits the camera to it.
			mapView.setVisibility(View.VISIBLE);
			updateMapRegion();
			unitList.setVisibility(View.GONE);
		}
		else if (item == R.string.kListViewSection)
		{
			mapView.setVisibility(View.GONE);
			unitList.setVisibility(View.VISIBLE);
		}
	}
	
	public void setSegmentButtons() {
		// The list and map buttons each switch sections through loadViewForItem.
		listButtonView.listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadViewForItem(R.string.kListViewSection);
			}
		});
		listButtonView.mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadViewForItem(R.string.kGroupMapSection);
			}
		});
	}
	
	public void scrollToUnit(Unit theUnit) {
		for (int j = 0; j < unitAdapter.userGroups.size(); j++) {
			UnitGroup group = unitAdapter.userGroups.get(j);
			for (int k = 0; k < group.units.size(); k++) {
				Unit thisUnit = group.units.get(k);
				if (thisUnit.identifier == theUnit.identifier) {
					break;
				}
			}
		}
	}
	
	public void restoreUnitListScrollPosition() {
		final TabbedNavigationActivity activity = (TabbedNavigationActivity) getActivity();
	}
	
	/**
	 * Stores the first visible position and that row's pixel offset below the list padding.
	 * Example: a child top of -30 with paddingTop 0 gives -30; an empty list gives 0.
	 */
	public void saveUnitListScrollPosition(int position) {
		TabbedNavigationActivity activity = (TabbedNavigationActivity) getActivity();
		activity.listViewVisiblePosition = position;
		
		//Save the scroll value
		View view = unitList.getChildAt(0);
		int top = (view == null) ? 0 : (view.getTop() - unitList.getPaddingTop());
		
		// Save the scroll view options
		activity.listViewTop = top;
	}
	
	public ImageButton groupButton;
	public ImageButton deviceZoomButton;
	public ImageButton pinToggleButton;
	public ImageButton groupZoomButton;
	/**
	 * Found in onCreateView; it highlights the current section and is shown again when leaving
	 * full screen.
	 */
	public ListButtonView listButtonView;

}
