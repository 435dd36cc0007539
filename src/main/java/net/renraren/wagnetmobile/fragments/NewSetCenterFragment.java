/*
 * Lets the user pick map coordinates for the application's current unit by moving a Google map
 * under a fixed crosshair and pressing the single confirm menu item. Edits go into tempUnit, a
 * copy taken from the application, while thisUnit is read to make that copy and to tell whether
 * the unit is a pivot controller. In corner mode, successive confirms advance mMode to place
 * northwest, northeast, southeast and southwest markers joined by polylines, and a fifth confirm
 * saves them. Otherwise one confirm stores a single point in a field chosen by the application's
 * machineType. A camera-idle listener sizes the crosshair circle and enables the confirm item.
 */
package net.renraren.wagnetmobile.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.CrossHairView;

public class NewSetCenterFragment extends Fragment {
    // region Local Variables
    private String SELECT_STRING,CONFIRM_STRING, CORNER_1_STRING,CORNER_2_STRING,
            CORNER_3_STRING,CORNER_4_STRING,CONFIRM_CORNERS_STRING;
    /** Radius of the Earth in meters */
    private static final double EARTH_RADIUS = 6378100.0;
    /**
     * Null when onCreateView returned before creating it for lack of a current unit, which is why
     * every lifecycle forwarder checks it.
     */
    private MapView mapView;
    /**
     * Assigned only inside onMapReady and null until then, so the current-location click handler
     * checks it before use.
     */
    private GoogleMap setCenterMap;
    /**
     * Pivot length in whole meters, used to size the crosshair circle; it stays 0 for units that
     * are not pivot controllers, which gives a zero radius.
     */
    private int mPivotLength;
    private CrossHairView crossHairView;
    private TextView instructions;
    private Marker mCenterMarker;
    /**
     * Formats marker snippet coordinates with at most five decimals and no trailing zeros; for
     * example 40.1234567 gives "40.12346" and 40.5 gives "40.5".
     */
    private DecimalFormat mLatlonFormater = new DecimalFormat("#.#####");
    /**
     * Title of the single-point confirm marker, replaced by the unit's alias once a unit is
     * loaded.
     */
    private String mName = " ";
    /**
     * Zoom seen at the last camera idle; starting at 0 makes the first idle at any other zoom
     * compute the crosshair radius.
     */
    private float mZoomOld = (float) 0.0;
    private boolean mConfirm = false;
    /**
     * Lines currently drawn between corner markers; clearPolylines removes each one from the map
     * and empties the list before any redraw.
     */
    public ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * Drives the enabled state of the confirm item in onPrepareOptionsMenu; it is set true at the
     * first camera idle whose zoom equals the previous one and is never reset.
     */
    private boolean isRequiredValueExist = false;
    /**
     * tempUnit receives every edit and is what the corner path hands back to the application;
     * thisUnit is only copied and asked isPivotController.
     */
    public Unit tempUnit, thisUnit;
    /**
     * The same object as tempUnit, cast, whenever thisUnit is a pivot controller; it is reassigned
     * from tempUnit before most uses.
     */
    public PivotController pivotController;
    /**
     * The confirm menu item, found in onCreateOptionsMenu; its icon switches to check_white while
     * corners are being placed and to ic_menu_save when the next press saves.
     */
    public MenuItem confirmIcon;
    // endregion

    // region Code for Setting Corners
    public ArrayList<Marker> cornerMarkers;
    /**
     * Corners placed by the user in this session, separate from the same-named locals in
     * addSavedCornerMarkers; each is non-null only after its confirm, and getBoundsForCoords and
     * the saving step need all four.
     */
    Marker swMarker,seMarker,neMarker,nwMarker;
    /**
     * Count of corner confirms: 0 before any, 1 to 4 after placing NW, NE, SE and SW in turn, and
     * 5 on the press that saves.
     */
    int mMode = 0;
    /**
     * Lets the first camera idle after the fourth corner, which comes from the camera move to the
     * corners' bounds, pass without clearing; the idle after that clears the map and restarts at
     * mode 0.
     */
    boolean shouldClearMap = false;
    // endregion

    String centerType;

    /**
     * Loads the strings and wires the current-location button, then, only if the application has a
     * current unit, prepares tempUnit and the pivot length, starts the map and chooses the
     * crosshair and first instruction. With no current unit it returns the bare view, so the map,
     * crosshair and options menu are never set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.SELECT_STRING = getActivity().getString(R.string.select_string);
        this.CONFIRM_STRING = getActivity().getString(R.string.confirm_string_2);
        this.CORNER_1_STRING = getActivity().getString(R.string.corner_1_message);
        this.CORNER_2_STRING = getActivity().getString(R.string.corner_2_message);
        this.CORNER_3_STRING = getActivity().getString(R.string.corner_3_message);
        this.CORNER_4_STRING = getActivity().getString(R.string.corner_4_message);
        this.CONFIRM_CORNERS_STRING = getActivity().getString(R.string.confirm_corners_string);
        View view = inflater.inflate(R.layout.fragment_set_center, container, false);

        ImageView currentLocationLabel = view.findViewById(R.id.current_location_label);
        currentLocationLabel.setOnClickListener((View v) -> {
            // Centering on the device is skipped unless fine or coarse location is granted and the
            // map is ready; when the last known location is null the camera stays where it is.
            if (ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (setCenterMap == null) return;
            setCenterMap.setMyLocationEnabled(true);
            setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);
            // getLastLocation reports the cached fix rather than requesting a new one.
            LocationServices.getFusedLocationProviderClient(requireActivity()).getLastLocation()
                    .addOnSuccessListener(requireActivity(), location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            setCenterMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 150.0f));
                        }
                    });
        });

        // The application object holds the current unit, any earlier copy in tempUnit, and
        // machineType, which picks the kind of coordinate being set.
        final RenraRenApplication DEVICE = (RenraRenApplication)getActivity().getApplicationContext();
        if(DEVICE.getCurrentUnit() == null) {
            return view;
        }

        this.thisUnit = DEVICE.getCurrentUnit();
        // A tempUnit already on the application takes precedence over the current unit; either way
        // this fragment works on the result of copy().
        if(DEVICE.tempUnit != null){
            this.tempUnit = DEVICE.tempUnit.copy();
        }else{
            this.tempUnit = this.thisUnit.copy();
        }

        //Initialize pivot length
        //Prefetch pivotlength from pivot unit, if not valid use the 1300 feet default
        if(this.thisUnit.isPivotController()) {
            // The cast relies on tempUnit being a PivotController whenever thisUnit is one.
            this.pivotController = (PivotController)this.tempUnit;
            // Feet are converted to meters and truncated to an int; a stored length of 0 falls
            // back to 1300 feet.
            mPivotLength = (int)(pivotController.pivotLength *RenraRenApplication.FEET2METERS );
            if (mPivotLength ==0) {
                mPivotLength = (int) (1300.0 * RenraRenApplication.FEET2METERS);
            }
        }

        mName = this.tempUnit.alias;



        mapView =  (MapView)view.findViewById( R.id.set_center_map );
        // The MapView needs the fragment lifecycle forwarded: onCreate here, and onResume,
        // onPause, onDestroy, onSaveInstanceState and onLowMemory below.
        mapView.onCreate(savedInstanceState);
        // The map starts with every gesture off and then re-enables only zoom and scroll, so the
        // user moves the map under the fixed crosshair instead of placing points by tapping.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                setCenterMap = googleMap;
                // Check if we were successful in obtaining the map.
                if (setCenterMap != null) {
                    setCenterMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    setCenterMap.getUiSettings().setAllGesturesEnabled(false);
                    setCenterMap.getUiSettings().setCompassEnabled(false);
                    setCenterMap.getUiSettings().setZoomControlsEnabled(false);
                    setCenterMap.getUiSettings().setZoomGesturesEnabled(true);
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(true);
                    // Called inside the null check because enableLocationOnMap uses setCenterMap
                    // without checking it.
                    enableLocationOnMap(true);
                    // Frames the unit's region and draws any saved corners; updateMapRegion
                    // retries when the map has not been laid out yet.
                    updateMapRegion();
                    // Each time the camera settles, a zoom change resizes the crosshair, an
                    // unchanged zoom such as after a pan enables the confirm item, and in corner
                    // mode the idle after the fourth corner is used to restart placement.
                    setCenterMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                    CameraPosition cp = setCenterMap.getCameraPosition();
                    if (mZoomOld != cp.zoom) { //zoom changed
                        // After storing the zoom, the pivot length becomes angular offsets: north
                        // by length/R and east by length/(R·cos lat). For 400 m at latitude 60°,
                        // 400/6378100 ≈ 6.27e-5 rad ≈ 0.00359° north and 400/(6378100·0.5) ≈
                        // 1.25e-4 rad ≈ 0.00719° east.
                        mZoomOld = cp.zoom;
                        //shift latitude
                        double dLatitudeMeters = (double) mPivotLength / EARTH_RADIUS;
                        //shift longitude
                        double dLongitudeMeters = (double) mPivotLength / (EARTH_RADIUS * Math.cos(Math.PI * cp.target.latitude / 180.0));
                        //offset cameraposition
                        double latAbove = cp.target.latitude + (dLatitudeMeters * 180.0 / Math.PI);
                        double lonAbove = cp.target.longitude + (dLongitudeMeters * 180.0 / Math.PI);
                        Point latLonPoint = setCenterMap.getProjection().toScreenLocation(new LatLng(cp.target.latitude, cp.target.longitude));
                        Point latAbovePoint = setCenterMap.getProjection().toScreenLocation(new LatLng(latAbove, lonAbove));
                        //here I should have measurement to pass to crosshair view to draw
                        int radius = Math.abs(latLonPoint.x - latAbovePoint.x);
                        crossHairView.setRadius(radius);
                    } else {
                        // Menu Invalidate
                        isRequiredValueExist = true;
                        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which now enables
                        // the confirm item.
                        requireActivity().invalidateOptionsMenu();
                    }

                    // Everything below applies only to pivot controllers, and here corner mode
                    // needs a non-null machineType equal to the corners title.
                    if(!thisUnit.isPivotController()) return;

                    pivotController = (PivotController) tempUnit;
                    if ((DEVICE.machineType != null) && (DEVICE.machineType.equalsIgnoreCase(getString(R.string.set_corners_title)))) {
                        if (mMode == 4) {
                            // Case 4 of the confirm handler sets this flag false and moves the
                            // camera, so that move's idle only arms it; the following idle, from
                            // any further pan or zoom, discards the four corners.
                            if (shouldClearMap == true) {
                                // clear() removes every marker and polyline from the map, saved
                                // corners included, and the crosshair, instructions, location
                                // button and check icon go back to the first-corner state.
                                setCenterMap.clear();
                                instructions.setText(CORNER_1_STRING);
                                instructions.setBackgroundColor(0x88000000);
                                confirmIcon.setIcon(R.drawable.check_white);
                                mMode = 0;
                                setCenterMap.getUiSettings().setMyLocationButtonEnabled(true);
                                crossHairView.setVisibility(View.VISIBLE);
                            } else {
                                shouldClearMap = true;
                            }
                        }
                    }

                    }
                    });
                }
            }
        });


        crossHairView = (CrossHairView)view.findViewById(R.id.sc_crosshairs);
        instructions = (TextView) view.findViewById( R.id.sc_texthelp );

        if(this.thisUnit.isPivotController()) {
            this.pivotController = (PivotController)this.tempUnit;
            // Here a null machineType counts as corner mode, giving a white square crosshair and
            // the first-corner instruction; any other machineType, and any non-pivot unit, gets
            // the circle crosshair and the select instruction.
            if ((DEVICE.machineType == null) || (DEVICE.machineType.equalsIgnoreCase(getString(R.string.set_corners_title)))) {
                crossHairView.circleCrossHair(false);
                crossHairView.squareCrossHair(Color.WHITE);
                instructions.setText(CORNER_1_STRING);
            } else {
                crossHairView.circleCrossHair(true);
                instructions.setText(SELECT_STRING);
            }
        } else {
            crossHairView.circleCrossHair(true);
            instructions.setText(SELECT_STRING);
        }

        // Requested only after a unit was loaded, which onCreateOptionsMenu depends on because it
        // reads thisUnit.
        this.setHasOptionsMenu(true);
        return view;
    }

    /**
     * Reuses the license-agreement menu resource for its single confirm item and keeps a reference
     * to it. The save icon is set at once except for a pivot controller whose machineType is null
     * or the corners title, where the inflated icon is kept.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_license_agreement, menu);
        confirmIcon = menu.findItem(R.id.menu_group_license_agree_item);

        final RenraRenApplication DEVICE = (RenraRenApplication) requireActivity().getApplicationContext();
        if(this.thisUnit.isPivotController()) {
            this.pivotController = (PivotController)this.tempUnit;
            if ((DEVICE.machineType != null) && (!DEVICE.machineType.equalsIgnoreCase(getString(R.string.set_corners_title)))) {
                confirmIcon.setIcon(R.drawable.ic_menu_save);
            }
        } else {
            confirmIcon.setIcon(R.drawable.ic_menu_save);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs after each invalidateOptionsMenu, so the item stays dimmed and disabled until the
     * camera-idle listener sets isRequiredValueExist.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setMenuIconState(isRequiredValueExist, menu);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts on the menu's first item, which is the confirm item; the icon alpha is 255 when enabled
     * and 130 when disabled, on the drawable's 0 to 255 scale.
     */
    private void setMenuIconState(boolean validate, Menu menu) {
        if (validate) {
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).getIcon().setAlpha(255);
        } else {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).getIcon().setAlpha(130);
        }
    }

    /**
     * Handles the confirm item and passes other items to the superclass. For a pivot controller in
     * corner mode, where machineType is null or the corners title, each press advances mMode; any
     * other press fixes the point under the crosshair, writes it to tempUnit, returns it and
     * finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final RenraRenApplication DEVICE = (RenraRenApplication) requireActivity().getApplicationContext();

        switch(item.getItemId()) {
            case R.id.menu_group_license_agree_item:
                if (this.thisUnit.isPivotController()) {
                    this.pivotController = (PivotController) this.tempUnit;
                    // In set-corners mode, each confirm places the next corner marker
                    if ((DEVICE.machineType == null) || (DEVICE.machineType.equalsIgnoreCase(getString(R.string.set_corners_title)))) {
                        // Presses 1 to 4 each drop a marker at the camera target and press 5
                        // saves; after press 4 the camera-idle listener can reset mMode to 0
                        // before a fifth press arrives.
                        mMode++;
                        switch (mMode) {
                            case 1:
                                // Hides the saved corner markers and removes their lines so only
                                // newly placed corners show.
                                hideCornerMarkers();
                                nwMarker = setCenterMap.addMarker(new MarkerOptions()
                                        .position(setCenterMap.getCameraPosition().target)
                                        .title(getActivity().getString(R.string.northwest_abbreviation))
                                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude)
                                                + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
                                instructions.setText(CORNER_2_STRING);
                                break;
                            case 2:
                                neMarker = setCenterMap.addMarker(new MarkerOptions()
                                        .position(setCenterMap.getCameraPosition().target)
                                        .title(getActivity().getString(R.string.northeast_abbreviation))
                                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude)
                                                + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
                                instructions.setText(CORNER_3_STRING);
                                // With two markers only the green NW to NE segment is drawn.
                                drawPolylinesForCoords(new ArrayList<>(Arrays.asList(nwMarker, neMarker)));
                                break;
                            case 3:
                                seMarker = setCenterMap.addMarker(new MarkerOptions()
                                        .position(setCenterMap.getCameraPosition().target)
                                        .title(getActivity().getString(R.string.southeast_abbreviation))
                                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude)
                                                + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
                                instructions.setText(CORNER_4_STRING);
                                // A third marker adds a white NE to SE segment.
                                drawPolylinesForCoords(new ArrayList<>(Arrays.asList(nwMarker, neMarker, seMarker)));
                                break;
                            case 4:
                                swMarker = setCenterMap.addMarker(new MarkerOptions()
                                        .position(setCenterMap.getCameraPosition().target)
                                        .title(getActivity().getString(R.string.southwest_abbreviation))
                                        .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude)
                                                + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
                                instructions.setText(CONFIRM_CORNERS_STRING);
                                crossHairView.setVisibility(View.INVISIBLE);
                                // The fourth marker closes the outline with SE to SW and SW to NW.
                                drawPolylinesForCoords(new ArrayList<>(Arrays.asList(nwMarker, neMarker, seMarker, swMarker)));
                                confirmIcon.setIcon(R.drawable.ic_menu_save);
                                setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);
                                instructions.setBackgroundColor(0x88000000);
                                shouldClearMap = false;
                                // Frames all four corners with 150 pixels of padding; the idle
                                // after this move arms shouldClearMap instead of clearing.
                                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBoundsForCoords(), 150));
                                break;
                            case 5:
                                if (this.thisUnit.isPivotController()) {
                                    this.pivotController = (PivotController) this.tempUnit;
                                }
                                // cornerCoords is filled in the order NW, NE, SE, SW, the same
                                // indices addSavedCornerMarkers reads back; each Location takes
                                // the localized corner abbreviation as its provider name.
                                pivotController.cornerCoords = new Location[4];
                                Location northWest = new Location(getActivity().getString(R.string.northwest_abbreviation));
                                northWest.setLatitude(nwMarker.getPosition().latitude);
                                northWest.setLongitude(nwMarker.getPosition().longitude);
                                Location northEast = new Location(getActivity().getString(R.string.northeast_abbreviation));
                                northEast.setLatitude(neMarker.getPosition().latitude);
                                northEast.setLongitude(neMarker.getPosition().longitude);

                                Location southEast = new Location(getActivity().getString(R.string.southeast_abbreviation));
                                southEast.setLatitude(seMarker.getPosition().latitude);
                                southEast.setLongitude(seMarker.getPosition().longitude);
                                Location southWest = new Location(getActivity().getString(R.string.southwest_abbreviation));
                                southWest.setLatitude(swMarker.getPosition().latitude);
                                southWest.setLongitude(swMarker.getPosition().longitude);
                                pivotController.cornerCoords[0] = northWest;
                                pivotController.cornerCoords[1] = northEast;
                                pivotController.cornerCoords[2] = southEast;
                                pivotController.cornerCoords[3] = southWest;

                                // The result carries the NW corner as Latitude and Longitude, and
                                // this is the only place tempUnit is stored back on the
                                // application.
                                Intent intent = new Intent();
                                intent.putExtra("didChangeCoords", true);
                                intent.putExtra("Latitude", northWest.getLatitude());
                                intent.putExtra("Longitude", northWest.getLongitude());
                                getActivity().setResult(getActivity().RESULT_OK, intent);
                                DEVICE.tempUnit = this.pivotController;
                                getActivity().finish();
                                break;
                        }

                    } else { // Confirm New Coordinate
                        // Single-point path for a pivot controller: freezes the map, marks the
                        // camera target with the unit's alias, then stores and returns that point.
                        crossHairView.setVisibility(View.INVISIBLE);
                        setCenterMap.getUiSettings().setZoomGesturesEnabled(false);
                        setCenterMap.getUiSettings().setScrollGesturesEnabled(false);
                        setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);
                        mCenterMarker = setCenterMap.addMarker(new MarkerOptions()
                                .position(setCenterMap.getCameraPosition().target)
                                .title(mName)
                                .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude)
                                        + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
                        // showInfoWindow opens the marker's title and coordinate snippet until the
                        // activity finishes.
                        mCenterMarker.showInfoWindow();
                        instructions.setText(CONFIRM_STRING);
                        instructions.setBackgroundColor(0x88000000);
                        double latitude = setCenterMap.getCameraPosition().target.latitude;
                        double longitude = setCenterMap.getCameraPosition().target.longitude;
                        String machineType = DEVICE.machineType;
                        // The field written depends on machineType: center, or pivot A to D. An
                        // empty or unmatched machineType updates no field, yet the Intent below
                        // still carries the coordinate.
                        if ((machineType != null) && (!machineType.isEmpty())) {
                            if (machineType.equals(getString(R.string.set_center_title))) {
                                this.tempUnit.latitude = latitude;
                                this.tempUnit.longitude = longitude;
                            } else if (machineType.equals(getString(R.string.set_center_pivota_title))) {
                                this.tempUnit.pivotALatitude = latitude;
                                this.tempUnit.pivotALongitude = longitude;
                            } else if (machineType.equals(getString(R.string.set_center_pivotb_title))) {
                                this.tempUnit.pivotBLatitude = latitude;
                                this.tempUnit.pivotBLongitude = longitude;
                            } else if (machineType.equals(getString(R.string.set_center_pivotc_title))) {
                                this.tempUnit.pivotCLatitude = latitude;
                                this.tempUnit.pivotCLongitude = longitude;
                            } else if (machineType.equals(getString(R.string.set_center_pivotd_title))) {
                                this.tempUnit.pivotDLatitude = latitude;
                                this.tempUnit.pivotDLongitude = longitude;
                            }
                        }

                        // Returns the chosen point with didChangeCoords set; on this path tempUnit
                        // is not handed back to the application.
                        Intent intent = new Intent();
                        intent.putExtra("didChangeCoords", true);
                        intent.putExtra("Latitude", latitude);
                        intent.putExtra("Longitude", longitude);
                        getActivity().setResult(getActivity().RESULT_OK, intent);
                        getActivity().finish();
                    }

                } else {
                    // Non-pivot unit: the camera target always goes into the plain latitude and
                    // longitude, whatever machineType holds.
                    crossHairView.setVisibility(View.INVISIBLE);
                    confirmIcon.setIcon(R.drawable.ic_menu_save);
                    setCenterMap.getUiSettings().setZoomGesturesEnabled(false);
                    setCenterMap.getUiSettings().setScrollGesturesEnabled(false);
                    setCenterMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mCenterMarker = setCenterMap.addMarker(new MarkerOptions()
                            .position(setCenterMap.getCameraPosition().target)
                            .title(mName)
                            .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.latitude)
                                    + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(setCenterMap.getCameraPosition().target.longitude) + "\u00b0"));
                    mCenterMarker.showInfoWindow();
                    instructions.setText(CONFIRM_STRING);
                    instructions.setBackgroundColor(0x88000000);

                    this.tempUnit.latitude = setCenterMap.getCameraPosition().target.latitude;
                    this.tempUnit.longitude = setCenterMap.getCameraPosition().target.longitude;
                    Intent intent = new Intent();
                    intent.putExtra("didChangeCoords", true);
                    intent.putExtra("Latitude", tempUnit.latitude);
                    intent.putExtra("Longitude", tempUnit.longitude);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }

                break;
                default:
                    return super.onOptionsItemSelected(item);
        }

            // Reached only for the confirm item; returning true marks the selection as handled.
            return true;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each forwarder checks mapView because it is null when onCreateView returned before
        // creating it.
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
        // The MapView is destroyed with the view because each onCreateView inflates and creates a
        // new one.
        if (mapView != null) mapView.onDestroy();
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView adds its own state to this Bundle, which onCreateView later passes to
        // mapView.onCreate.
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }


    //Helper Functions
    public void updateMapRegion() {
        // Needs an attached activity; tempUnit is wrapped in a temporary UnitGroup so its
        // getMapRegion supplies the bounds to frame with 150 pixels of padding.
        if (getActivity() == null) {
            return;
        }

        final UnitGroup tempGroup = new UnitGroup(tempUnit.context, 0);
        tempGroup.insertUnit(tempUnit);
        if ( setCenterMap != null ) { //null check
            // Move Camera
            MapsInitializer.initialize(getActivity());
            // newLatLngBounds with padding throws IllegalStateException when the map view has not
            // been laid out; the handler then retries once after the next global layout and, if
            // that still fails, once the map has loaded.
            try {
                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(tempGroup.getMapRegion(), 150));
                // Saved corners are drawn here only when the camera move succeeded, and otherwise
                // inside the layout listener whether or not its retry worked.
                addSavedCornerMarkers();
            } catch (IllegalStateException ise) {
                // layout not yet initialized
                if(mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes this retry run a single time.
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            try {
                                setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(tempGroup.getMapRegion(), 150));
                            } catch (IllegalStateException ise) {
                                // layout not yet initialized
                                setCenterMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        setCenterMap.moveCamera(CameraUpdateFactory.newLatLngBounds(tempGroup.getMapRegion(), 150));
                                    }
                                });
                            }


                            // Set Default Markers
                            addSavedCornerMarkers();
                        }
                    });
                }
            }
        }
    }

    /**
     * Draws the controller's saved corners, only for a pivot controller whose machineType is
     * non-null and equals the corners title. cornerCoords must hold four non-null Locations in NW,
     * NE, SE, SW order; the markers fill cornerMarkers, and the lines follow the list that
     * getOrderedCoordsForSetCornersGraphic returns for them.
     */
    private void addSavedCornerMarkers() {
        if(!thisUnit.isPivotController()) return;
        final RenraRenApplication DEVICE = (RenraRenApplication)requireActivity().getApplicationContext();
        pivotController = (PivotController) tempUnit;
        if ((DEVICE.machineType != null) && (DEVICE.machineType.equalsIgnoreCase(getString(R.string.set_corners_title)))) {
            cornerMarkers = new ArrayList<>();
            // These locals shadow the user-placed corner fields, which stay null until the user
            // places corners.
            Marker nwMarker = setCenterMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pivotController.cornerCoords[0].getLatitude(), pivotController.cornerCoords[0].getLongitude()))
                    .title(getActivity().getString(R.string.northwest_abbreviation))
                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[0].getLatitude())
                            + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[0].getLongitude()) + "\u00b0"));
            Marker neMarker = setCenterMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pivotController.cornerCoords[1].getLatitude(), pivotController.cornerCoords[1].getLongitude()))
                    .title(getActivity().getString(R.string.northeast_abbreviation))
                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[1].getLatitude())
                            + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[1].getLongitude()) + "\u00b0"));
            Marker seMarker = setCenterMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pivotController.cornerCoords[2].getLatitude(), pivotController.cornerCoords[2].getLongitude()))
                    .title(getActivity().getString(R.string.southeast_abbreviation))
                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[2].getLatitude())
                            + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[2].getLongitude()) + "\u00b0"));
            Marker swMarker = setCenterMap.addMarker(new MarkerOptions()
                    .position(new LatLng(pivotController.cornerCoords[3].getLatitude(), pivotController.cornerCoords[3].getLongitude()))
                    .title(getActivity().getString(R.string.southwest_abbreviation))
                    .snippet(getActivity().getString(R.string.latitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[3].getLatitude())
                            + "\u00b0 " + getActivity().getString(R.string.longitude) + ": " + mLatlonFormater.format(pivotController.cornerCoords[3].getLongitude()) + "\u00b0"));

            cornerMarkers.add(nwMarker);
            cornerMarkers.add(neMarker);
            cornerMarkers.add(seMarker);
            cornerMarkers.add(swMarker);

            drawPolylinesForCoords(pivotController.getOrderedCoordsForSetCornersGraphic(cornerMarkers));
        }
    }

    /**
     * Replaces all current lines with an outline through the markers in list order, drawn as
     * straight 25-pixel lines: segment 0 to 1 green, then 1 to 2, 2 to 3 and 3 to 0 white, as far
     * as the count allows. Null or a single marker leaves nothing drawn, and markers past the
     * fourth are ignored.
     */
    public void drawPolylinesForCoords(ArrayList<Marker> markers) {
        clearPolylines();
        if (markers == null) return;
        if (markers.size() > 1) {
            Marker marker0 = markers.get(0);
            Marker marker1 = markers.get(1);
            Polyline line = setCenterMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(marker0.getPosition().latitude,marker0.getPosition().longitude),
                            new LatLng(marker1.getPosition().latitude, marker1.getPosition().longitude))
                    .width(25f)
                    .color(Color.GREEN)
                    .geodesic(false));
            polylines.add(line);
        }
        if (markers.size() > 2) {
            Marker marker1 = markers.get(1);
            Marker marker2 = markers.get(2);
            Polyline line = setCenterMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(marker1.getPosition().latitude,marker1.getPosition().longitude),
                            new LatLng(marker2.getPosition().latitude,marker2.getPosition().longitude))
                    .width(25f)
                    .color(Color.WHITE)
                    .geodesic(false));
            polylines.add(line);
        }
        // With four markers both remaining segments are added, closing the shape.
        if (markers.size() > 3) {
            Marker marker0 = markers.get(0);
            Marker marker2 = markers.get(2);
            Marker marker3 = markers.get(3);
            Polyline line = setCenterMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(marker2.getPosition().latitude,marker2.getPosition().longitude),
                            new LatLng(marker3.getPosition().latitude,marker3.getPosition().longitude))
                    .width(25f)
                    .color(Color.WHITE)
                    .geodesic(false));
            polylines.add(line);

            line = setCenterMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(marker3.getPosition().latitude,marker3.getPosition().longitude),
                            new LatLng(marker0.getPosition().latitude,marker0.getPosition().longitude))
                    .width(25f)
                    .color(Color.WHITE)
                    .geodesic(false));
            polylines.add(line);
        }
    }

    /**
     * Axis-aligned bounds over the four user-placed corners, so all four fields must be set. For
     * NW (40.01, -96.02), NE (40.01, -96.00), SE (39.99, -96.00) and SW (39.99, -96.02) the result
     * is southwest (39.99, -96.02) and northeast (40.01, -96.00).
     */
    public LatLngBounds getBoundsForCoords() {
        // Starting from NW, each further corner widens the minimum and maximum latitude and
        // longitude.
        double maxLat = nwMarker.getPosition().latitude;
        double minLat = nwMarker.getPosition().latitude;
        double maxLon = nwMarker.getPosition().longitude;
        double minLon = nwMarker.getPosition().longitude;

        minLat = Math.min(minLat, neMarker.getPosition().latitude);
        maxLat = Math.max(maxLat, neMarker.getPosition().latitude);
        minLon = Math.min(minLon, neMarker.getPosition().longitude);
        maxLon = Math.max(maxLon,neMarker.getPosition().longitude);

        minLat = Math.min(minLat, seMarker.getPosition().latitude);
        maxLat = Math.max(maxLat, seMarker.getPosition().latitude);
        minLon = Math.min(minLon, seMarker.getPosition().longitude);
        maxLon = Math.max(maxLon,seMarker.getPosition().longitude);

        minLat = Math.min(minLat, swMarker.getPosition().latitude);
        maxLat = Math.max(maxLat, swMarker.getPosition().latitude);
        minLon = Math.min(minLon, swMarker.getPosition().longitude);
        maxLon = Math.max(maxLon,swMarker.getPosition().longitude);

        LatLng sw = new LatLng(minLat, minLon);
        LatLng ne = new LatLng(maxLat, maxLon);

        return new LatLngBounds(sw, ne);
    }

    public void showCornerMarkers() {
        // Does nothing until addSavedCornerMarkers has built the list.
        if (cornerMarkers == null) return;
        for (int i = 0; i < cornerMarkers.size(); i++) {
            cornerMarkers.get(i).setVisible(true);
        }
    }

    /**
     * Hides the saved markers but leaves them on the map, and always removes the current lines,
     * including those drawn through the saved corners.
     */
    public void hideCornerMarkers() {
        if (cornerMarkers != null) {
            for (int i = 0; i < cornerMarkers.size(); i++) {
                cornerMarkers.get(i).setVisible(false);
            }
        }
        clearPolylines();
    }

    public void clearPolylines() {
        // remove() takes each line off the map, and clearing the list afterwards keeps it matched
        // to what is drawn.
        for (int i = 0; i < polylines.size(); i++) {
            polylines.get(i).remove();
        }
        polylines.clear();
    }

    /**
     * The lint warning is suppressed because the call is guarded by the permission check: the
     * location layer is turned off when neither fine nor coarse location is granted and otherwise
     * set to the argument.
     */
    @SuppressLint("MissingPermission")
    public void enableLocationOnMap(boolean enableLocation) {
        if ( (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(requireActivity(),android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ) {
            setCenterMap.setMyLocationEnabled(false);
        } else {
            setCenterMap.setMyLocationEnabled(enableLocation);
        }
    }
}
