/*
 * Lets the user place a unit on a satellite map, either as one center point under a crosshair or,
 * for a pivot controller whose lateral type is not CIRCLE, as four corners picked in NW, NE, SE,
 * SW order. onCreateView takes the current unit from the application, works on a copy of it, sets
 * up the crosshair and prompt, and requests the map. Once the map is ready, updateMapRegion frames
 * the unit and draws any saved corners, and a camera-idle listener sizes the crosshair radius to
 * the pivot length in screen pixels. Each press of the single confirm menu item either records the
 * center or moves on by one corner, and the last press hands the coordinates back to the hosting
 * activity as intent extras and finishes it.
 */
package net.renraren.wagnetmobile.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.CrossHairView;

public class SetCenterFragment extends Fragment {

    private MapView mapView;
    private GoogleMap setCenterMap;

    /**
     * Mean Earth radius in meters. It is used only to turn the pivot length into a degree offset
     * when sizing the crosshair ring.
     */
    private static final double EARTH_RADIUS = 6378100.0;   //meters
    /**
     * Formats coordinates for marker snippets with at most five decimals and no trailing zeros.
     * For example, 43.1234567 prints as 43.12346.
     */
    private DecimalFormat mLatlonFormater = new DecimalFormat("#.#####");
    /**
     * Marker title for the center point. It stays a single space until onCreateView replaces it
     * with the unit's alias.
     */
    private String mName = " ";


    private CrossHairView crossHairView;



    /**
     * Pivot length in whole meters, used as the ring radius before it is projected to pixels. It
     * is set only for pivot controllers.
     */
    private int mPivotLength;
    /**
     * Zoom level seen at the last camera idle. Starting at 0 makes the first idle with any real
     * zoom compute a radius.
     */
    private float mZoomOld = 0;
    private boolean mConfirm = false;
    private Marker mCenterMarker;

    private TextView instructions;

    /**
     * Prompt texts shown in the instructions bar. They are loaded from resources in onCreateView
     * and swapped as the flow advances.
     */
    private String SELECT_STRING, CONFIRM_STRING, NW_STRING, NE_STRING, SE_STRING, SW_STRING, CONFIRM_CORNERS_STRING;

    /**
     * Corner modes. MODE_NE, MODE_SE and MODE_SW are passed to the crosshair to say which corner
     * comes next.
     */
    static int MODE_NW = 0, MODE_NE = 1, MODE_SE = 2, MODE_SW = 3, MODE_CONFIRM = 4;
    /**
     * Counts confirm presses in corner mode. It is incremented before the switch, so the value 1
     * means the NW corner has just been placed and 5 means all four are being saved.
     */
    int mMode = MODE_NW;//changes depending on what corner point is being set.
    boolean mHasMap = false;

    /**
     * Markers dropped for the corners picked in this session. They are read back when the corners
     * are saved.
     */
    Marker nwMarker, neMarker, seMarker, swMarker;//will hold one of each of these for when we set coords for a pivot corner.

    public Unit thisUnit;
    public PivotController pivotController;
    public Unit tempUnit;
    /**
     * Markers for corners already stored on the unit, drawn by updateMapRegion. The list stays
     * null when the unit has no saved corners.
     */
    public ArrayList<Marker> cornerMarkers;

    RenraRenApplication thisApp;
    public MenuItem confirmIcon;

    public SetCenterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // The prompt strings are read before the view is built, because the crosshair setup
        // further down already needs SELECT_STRING or NW_STRING.
        SELECT_STRING = getActivity().getString(R.string.select_string);
        CONFIRM_STRING = getActivity().getString(R.string.confirm_string_2);
        NW_STRING = getActivity().getString(R.string.nw_string);
        NE_STRING = getActivity().getString(R.string.ne_string);
        SE_STRING = getActivity().getString(R.string.se_string);
        SW_STRING = getActivity().getString(R.string.sw_string);
        CONFIRM_CORNERS_STRING = getActivity().getString(R.string.confirm_corners_string);

        View bindView = inflater.inflate(R.layout.fragment_set_center, container, false);

        ImageView currentLocationButton = bindView.findViewById(R.id.current_location_label);
        // Centers the map on the device's last known location. It does nothing if neither location
        // permission is granted or the map is not ready yet.
        currentLocationButton.setOnClickListener(view -> {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(requireActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (setCenterMap == null) {
                return;
            }
            // Shows the location dot but hides the map's own location button, because this image
            // acts as that button.
            setCenterMap.setMyLocationEnabled(true);
            setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);

            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
            // getLastLocation may report null. Moving the camera also fires the camera-idle
            // listener, which resizes the ring for the new zoom. The zoom of 150 is limited by the
            // map to the closest level it supports.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(requireActivity(), location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            setCenterMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 150));
                        }
                    });

        });

        // Without a current unit, the view is returned bare: no map is created, mapView stays
        // null, and the lifecycle forwards below skip it.
        thisApp = (RenraRenApplication) getActivity().getApplicationContext();
        if (thisApp.getCurrentUnit() == null) {
            return bindView;
        }
        thisUnit = thisApp.getCurrentUnit();
        //copy it over to a temp unit.
        if (thisApp.tempUnit != null) {
            // Edits here go to a copy, preferring an existing temp unit in the application over
            // the current unit. thisUnit itself is not written to in this fragment.
            tempUnit = thisApp.tempUnit.copy();
        } else {
            tempUnit = thisUnit.copy();
        }
        if (thisUnit.isPivotController()) {
            // The cast is decided by thisUnit, but it is applied to the copy, so the copy must
            // keep the PivotController type.
            pivotController = (PivotController) tempUnit;
            // The stored length is multiplied by FEET2METERS and truncated to whole meters. A
            // length of 0 falls back to 1300 converted the same way.
            mPivotLength = (int) (pivotController.pivotLength * RenraRenApplication.FEET2METERS);
            if (mPivotLength == 0) {
                mPivotLength = (int) (1300.0 * RenraRenApplication.FEET2METERS);
            }
        }

        mName = tempUnit.alias;

        mapView = (MapView) bindView.findViewById(R.id.set_center_map);
        // MapView needs its onCreate called with the saved state before getMapAsync. Its later
        // lifecycle calls are forwarded by the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                setCenterMap = googleMap;
                if (setCenterMap != null) {
                    setCenterMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // Turning all gestures off and then switching zoom and scroll back on leaves
                    // only pan and pinch-zoom. The map therefore stays north-up and flat, which
                    // the crosshair and the corner picks rely on.
                    setCenterMap.getUiSettings().setAllGesturesEnabled(false);
                    setCenterMap.getUiSettings().setCompassEnabled(false);
                    setCenterMap.getUiSettings().setZoomControlsEnabled(false);
                    setCenterMap.getUiSettings().setZoomGesturesEnabled(true);
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(true);
                    // Both calls need setCenterMap to be set, so they run only inside this
                    // callback.
                    enableLocationOnMap(true);
                    updateMapRegion();
                    setCenterMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {@Override
                                                                     public void onCameraIdle() {
                                                                         // This runs once the camera has stopped moving, after
                                                                         // gestures and after camera moves made by the code
                                                                         // itself, such as moveCamera.
                                                                             CameraPosition position = setCenterMap.getCameraPosition();
                                                                             // The radius is recomputed only when the zoom
                                                                             // differs from the last one seen. The position read
                                                                             // here is the one after the move has ended, so the
                                                                             // ring matches the current zoom.
                                                                             if (mZoomOld != position.zoom) {
                                                                                 mZoomOld = position.zoom;
                                                                                 //lat and Lon used for getting relative screen size position (radian)
                                                                                 double latR = mPivotLength / EARTH_RADIUS;
                                                                                 // Example: with 400 m and the target at latitude 60
                                                                                 // degrees, latR is about 6.27e-5 rad (0.00359
                                                                                 // degrees). Because cos(60) is 0.5, lonR is twice
                                                                                 // that, about 0.00719 degrees. Dividing by the
                                                                                 // cosine makes the eastward offset cover the same
                                                                                 // ground distance at any latitude.
                                                                                 double lonR = mPivotLength / (EARTH_RADIUS * Math.cos(position.target.latitude * Math.PI / 180));
                                                                                 double latOut = position.target.latitude + latR * 180 / Math.PI;
                                                                                 double lonOut = position.target.longitude +  lonR * 180 / Math.PI;

                                                                                 Point p0 = setCenterMap.getProjection().toScreenLocation(new LatLng(position.target.latitude, position.target.longitude));
                                                                                 Point p1 = setCenterMap.getProjection().toScreenLocation(new LatLng(latOut, lonOut));
                                                                                 // Only the horizontal pixel gap is used, so the
                                                                                 // radius comes from the eastward offset alone. The
                                                                                 // northward part of p1 does not change it.
                                                                                 int radius = Math.abs(p0.x - p1.x);
                                                                                 crossHairView.setRadius(radius);
                                                                             }
                                                                     }
                                                                 }
                    );
                }
            }
        });
        // These views are looked up after getMapAsync. The map callback only reaches crossHairView
        // from the camera-idle listener, once the map has moved.
        crossHairView = bindView.findViewById(R.id.sc_crosshairs);
        instructions = bindView.findViewById(R.id.sc_texthelp);

        // Non-pivot units and CIRCLE pivots pick one center with a round crosshair. Other laterals
        // start corner picking with a square crosshair and the NW prompt.
        if (thisUnit.isPivotController()) {
            pivotController = (PivotController) tempUnit;
            if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
                crossHairView.circleCrossHair(true);
                instructions.setText(SELECT_STRING);
            } else {
                crossHairView.circleCrossHair(false);
                instructions.setText(NW_STRING);
            }
        } else {
            crossHairView.circleCrossHair(true);
            instructions.setText(SELECT_STRING);
        }

        // Without this call, onCreateOptionsMenu is never invoked and the confirm item never
        // appears.
        this.setHasOptionsMenu(true);
        return bindView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The confirm item comes from a shared menu resource. For single-step cases its icon is
        // switched to save at once. In corner mode it keeps the inflated icon until the SW corner
        // is placed.
        inflater.inflate(R.menu.activity_license_agreement, menu);
        confirmIcon = menu.findItem(R.id.menu_group_license_agree_item);

        //change icon if it's not a circle.
        if (thisUnit.isPivotController()) {
            pivotController = (PivotController) tempUnit;
            if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
                confirmIcon.setIcon(R.drawable.ic_menu_save);
            }
        } else {
            confirmIcon.setIcon(R.drawable.ic_menu_save);//not a pivot controller so user is just setting coords.
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This one item drives every step: the center confirm, each corner pick and the final
        // save.
        if (item.getItemId() == R.id.menu_group_license_agree_item) {

            if (thisUnit.isPivotController()) {
                pivotController = (PivotController) tempUnit;

                if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {//so mode is always confirm

                    // The map is frozen before the marker is placed, so the camera target read
                    // below cannot move.
                    crossHairView.setVisibility(View.INVISIBLE);
                    confirmIcon.setIcon(R.drawable.ic_menu_save);
                    setCenterMap.getUiSettings().setZoomGesturesEnabled(false);
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(false);
                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);

                    mCenterMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target).title(mName)
                            .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00B0 "
                                    + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00B0"));
                    mCenterMarker.showInfoWindow();

                    instructions.setText(CONFIRM_STRING);
                    instructions.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary_color));
                    // The center is taken from the camera target, which sits under the crosshair.
                    // The caller gets it through the didChangeCoords, Latitude and Longitude
                    // extras, and then the activity closes.
                    tempUnit.latitude = setCenterMap.getCameraPosition().target.latitude;
                    tempUnit.longitude = setCenterMap.getCameraPosition().target.longitude;
                    Intent mapResult = new Intent();
                    mapResult.putExtra("didChangeCoords", true);
                    mapResult.putExtra("Latitude", tempUnit.latitude);
                    mapResult.putExtra("Longitude", tempUnit.longitude);
                    getActivity().setResult(Activity.RESULT_OK, mapResult);
                    getActivity().finish();
                } else {//is not circle
                    mMode++;
                    switch(mMode) {
                        case 1:
                            // The first pick hides any saved corner markers, so only the corners
                            // being placed now are visible.
                            hideCornerMarkers();
                            nwMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target)
                                    .title(getActivity().getString(R.string.northwest_abbreviation))
                                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00B0 "
                                            + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00B0"));
                            //update user instructions
                            instructions.setText(NE_STRING);
                            //update crosshairs
                            crossHairView.squareCrossHair(MODE_NE);
                            break;
                        case 2:
                            // Each case drops a marker at the camera target for the corner just
                            // confirmed, then points the prompt and the crosshair at the next
                            // corner.
                            neMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target)
                                    .title(getActivity().getString(R.string.northeast_abbreviation))
                                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00B0 "
                                            + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00B0"));
                            instructions.setText(SE_STRING);
                            crossHairView.squareCrossHair(MODE_SE);

                            break;
                        case 3:
                            seMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target)
                                    .title(getActivity().getString(R.string.southeast_abbreviation))
                                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00B0 "
                                            + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00B0"));
                            instructions.setText(SW_STRING);
                            crossHairView.squareCrossHair(MODE_SW);
                            break;
                        case 4:
                            swMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target)
                                    .title(getActivity().getString(R.string.southwest_abbreviation))
                                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00B0 "
                                            + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00B0"));
                            // After the SW pick the map shows all four markers. The camera is then
                            // fitted to the bounds from the SW and NE picks with 150 px padding,
                            // and LatLngBounds needs the SW latitude to be no greater than the NE
                            // latitude.
                            instructions.setText(CONFIRM_CORNERS_STRING);
                            crossHairView.setVisibility(View.INVISIBLE);
                            confirmIcon.setIcon(R.drawable.ic_menu_save);
                            setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);
                            instructions.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black));
                            //now move the camera so I can see all the markers.

                            setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(swMarker.getPosition(),neMarker.getPosition()),150));

                            break;
                        case 5:
                            // The cast is repeated here so pivotController refers to the copy
                            // before the corner array on it is replaced.
                            if (thisUnit.isPivotController()) {
                                pivotController = (PivotController) tempUnit;
                            }

                            //put the location objects into the pivot controller corner coords.
                            pivotController.cornerCoords = new Location[4];

                            // Each Location takes the corner abbreviation as its provider name.
                            // Only its latitude and longitude are set from the marker.
                            Location nw = new Location(getActivity().getString(R.string.northwest_abbreviation));
                            nw.setLatitude(nwMarker.getPosition().latitude);
                            nw.setLongitude(nwMarker.getPosition().longitude);
                            Location ne = new Location(getActivity().getString(R.string.northeast_abbreviation));
                            ne.setLatitude(neMarker.getPosition().latitude);
                            ne.setLongitude(neMarker.getPosition().longitude);
                            Location se = new Location(getActivity().getString(R.string.southeast_abbreviation));
                            se.setLatitude(seMarker.getPosition().latitude);
                            se.setLongitude(seMarker.getPosition().longitude);
                            Location sw = new Location(getActivity().getString(R.string.southwest_abbreviation));
                            sw.setLatitude(swMarker.getPosition().latitude);
                            sw.setLongitude(swMarker.getPosition().longitude);

                            // The corners are stored in the order NW, NE, SE, SW at indices 0 to
                            // 3. updateMapRegion reads them back in that same order.
                            pivotController.cornerCoords[0] = nw;
                            pivotController.cornerCoords[1] = ne;
                            pivotController.cornerCoords[2] = se;
                            pivotController.cornerCoords[3] = sw;

                            Intent mapResult = new Intent();
                            mapResult.putExtra("didChangeCoords", true);
                            // Only the NW corner goes back through the extras. The full set is
                            // kept in cornerCoords on the copied unit.
                            mapResult.putExtra("Latitude", pivotController.cornerCoords[0].getLatitude());
                            mapResult.putExtra("Longitude", pivotController.cornerCoords[0].getLongitude());
                            getActivity().setResult(Activity.RESULT_OK, mapResult);
                            getActivity().finish();
                            break;
                    }
                }
            } else {//is not pivot controller, but still need to set location.

                // This branch does the same as the CIRCLE branch above: freeze the map, mark the
                // camera target, write it to tempUnit and return it.
                crossHairView.setVisibility(View.INVISIBLE);
                confirmIcon.setIcon(R.drawable.ic_menu_save);
                setCenterMap.getUiSettings().setZoomGesturesEnabled(false);
                setCenterMap.getUiSettings().setScrollGesturesEnabled(false);
                setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);

                mCenterMarker = setCenterMap.addMarker(new MarkerOptions().position(setCenterMap.getCameraPosition().target).title(mName)
                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude) + "\u00B0 "
                                + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00B0"));
                mCenterMarker.showInfoWindow();

                instructions.setText(CONFIRM_STRING);
                instructions.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary_color));
                tempUnit.latitude = setCenterMap.getCameraPosition().target.latitude;
                tempUnit.longitude = setCenterMap.getCameraPosition().target.longitude;
                Intent mapResult = new Intent();
                mapResult.putExtra("didChangeCoords", true);
                mapResult.putExtra("Latitude", tempUnit.latitude);
                mapResult.putExtra("Longitude", tempUnit.longitude);
                getActivity().setResult(Activity.RESULT_OK, mapResult);
                getActivity().finish();
            }

        } else {
            // Any other menu item is left to the superclass. This branch is the only one that does
            // not return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each lifecycle forward checks for null, because mapView is never created when no current
        // unit exists.
        if (mapView != null) mapView.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    /**
     * Frames the map on tempUnit, wrapped in a one-unit group, and then draws its saved corners.
     * It returns early when the fragment is detached.
     */
    public void updateMapRegion() {
        if (getActivity() == null) return;
        UnitGroup thisGroup = new UnitGroup(tempUnit.context, 0);
        thisGroup.insertUnit(tempUnit);


        if (setCenterMap != null) {
            MapsInitializer.initialize(this.getActivity());

            try {
                //Because without this it gets upset:
                //java.lang.IllegalStateException: Map size should not be 0. Most likely, layout has not yet occured for the map view.  Either wait until layout has occurred or use GoogleMap.setMapType (which v
                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(thisGroup.getMapRegion(), 150));
            } catch (IllegalStateException e) {
                // First retry: wait for the next layout pass. If that still fails, wait for the
                // map to finish loading.
                if (mapView.getViewTreeObserver().isAlive()) {
                    final UnitGroup newGroup = thisGroup;//create it here so it's not changed later
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so the camera move runs only on
                            // the first layout pass after registration.
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            try {
                                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
                            } catch (IllegalStateException e) {
                                setCenterMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newGroup.getMapRegion(), 150));
                                    }
                                });
                            }

                        }
                    });
                }
            }
                            //add markers (if they exist).
                            if (thisUnit.isPivotController()) {
                                pivotController = (PivotController) tempUnit;
                            }
                            if (thisUnit.isPivotController() && pivotController.lateral != RenraRenApplication.lateralType.CIRCLE) {//create all the markers.
                                // Saved corners are drawn only for non-CIRCLE pivot controllers
                                // that have corner coordinates. Their markers go into
                                // cornerMarkers so the first new pick can hide them.
                                if (pivotController.hasCornerCoordsDefined()) {
                                    cornerMarkers = new ArrayList<Marker>();

                                    Marker nwCornerMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(pivotController.cornerCoords[0].getLatitude(), pivotController.cornerCoords[0].getLongitude()))
                                            .title(getActivity().getString(R.string.northwest_abbreviation))
                                            .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[0].getLatitude())
                                                    + "\u00B0 " + getActivity().getString(R.string.longitude) + ": "
                                                    + mLatlonFormater.format(pivotController.cornerCoords[0].getLongitude()) + "\u00B0"));

                                    Marker neCornerMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(pivotController.cornerCoords[1].getLatitude(), pivotController.cornerCoords[1].getLongitude()))
                                            .title(getActivity().getString(R.string.northeast_abbreviation))
                                            .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[1].getLatitude())
                                                    + "\u00B0 " + getActivity().getString(R.string.longitude) + ": "
                                                    + mLatlonFormater.format(pivotController.cornerCoords[1].getLongitude()) + "\u00B0"));

                                    Marker seCornerMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(pivotController.cornerCoords[2].getLatitude(), pivotController.cornerCoords[2].getLongitude()))
                                            .title(getActivity().getString(R.string.southeast_abbreviation))
                                            .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[2].getLatitude())
                                                    + "\u00B0 " + getActivity().getString(R.string.longitude) + ": "
                                                    + mLatlonFormater.format(pivotController.cornerCoords[2].getLongitude()) + "\u00B0"));

                                    Marker swCornerMarker = setCenterMap.addMarker(new MarkerOptions().position(new LatLng(pivotController.cornerCoords[3].getLatitude(), pivotController.cornerCoords[3].getLongitude()))
                                            .title(getActivity().getString(R.string.southwest_abbreviation))
                                            .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[3].getLatitude())
                                                    + "\u00B0 " + getActivity().getString(R.string.longitude) + ": "
                                                    + mLatlonFormater.format(pivotController.cornerCoords[3].getLongitude()) + "\u00B0"));

                                    cornerMarkers.add(nwCornerMarker);
                                    cornerMarkers.add(neCornerMarker);
                                    cornerMarkers.add(seCornerMarker);
                                    cornerMarkers.add(swCornerMarker);
                                    //and don't hide them yet, because you want to see them.
                                }
                            }
        }
    }

    /**
     * Shows every saved-corner marker. It does nothing when no saved corners were drawn.
     */
    public void showCornerMarkers() {
        if (cornerMarkers != null) {
            for (int i = 0; i < cornerMarkers.size(); i++) {
                cornerMarkers.get(i).setVisible(true);
            }
        }
    }

    /**
     * Hides saved-corner markers without removing them from the map. It does nothing when
     * cornerMarkers is null.
     */
    public void hideCornerMarkers() {
        if (cornerMarkers != null) {
            for (int i = 0; i < cornerMarkers.size(); i++) {
                cornerMarkers.get(i).setVisible(false);
            }
        }
    }

    /**
     * Turns on the location layer only when both fine and coarse permissions are granted, and
     * turns it off otherwise. setCenterMap must already be set.
     */
    public void enableLocationOnMap(boolean isEnabled) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setCenterMap.setMyLocationEnabled(isEnabled);
        } else {
            setCenterMap.setMyLocationEnabled(false);
        }
    }
}
