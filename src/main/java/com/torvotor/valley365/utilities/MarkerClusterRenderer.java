/*
 * Draws map markers for Unit items through the maps utility clustering library. Single units get
 * their own icon, title and identifier snippet, while clusters get an icon rendered from an
 * inflated layout that shows the item count. The constructor wires the cluster manager to
 * camera-idle events so clustering reruns when the camera stops, and makes a cluster tap zoom the
 * camera to fit all its units. Every cluster render shares one inflated view and one icon
 * generator, so each render overwrites the count before producing a bitmap.
 */
package com.torvotor.valley365.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;

public class MarkerClusterRenderer extends DefaultClusterRenderer<Unit> {

    private GoogleMap googleMap;
    private final IconGenerator clusterIconGenerator;
    private final View clusterItemView;

    private LayoutInflater layoutInflater;

    public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<Unit> clusterManager) {

        super(context, map, clusterManager);

        this.googleMap = map;
        layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent because it is only handed to the icon generator below for bitmap
        // rendering.
        clusterItemView = layoutInflater.inflate(R.layout.single_cluster_marker_view, null);

        clusterIconGenerator = new IconGenerator(context);
        // Transparent background so only the inflated layout shows, without the generator's
        // default bubble.
        clusterIconGenerator.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent));

        clusterIconGenerator.setContentView(clusterItemView);

        // Replaces any camera-idle listener already on the map; the cluster manager reclusters
        // when the camera settles.
        this.googleMap.setOnCameraIdleListener(clusterManager);

        // used to zoom to cluster view when focusing cluster icon
        if (clusterManager != null) {
            clusterManager.setOnClusterClickListener(cluster -> {
                // Returning false lets the default click handling run.
                if(cluster == null){
                    return false;
                }
                // The bounds grow to cover every unit's position, so two units give the box
                // spanning both.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Unit unit : cluster.getItems()) {
                    builder.include(unit.getPosition());
                }
                LatLngBounds bounds = builder.build();
                try {
                    // 100 px padding keeps edge markers off the screen border; any exception is
                    // only printed, and the click still counts as handled.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // True consumes the click so no further default action happens.
                return true;
            });
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Delegates unchanged, so the library's default size threshold decides when a group is
        // drawn as a cluster.
        return super.shouldRenderAsCluster(cluster);
    }

    @Override
    protected void onBeforeClusterItemRendered(Unit unit, MarkerOptions markerOptions) {
        markerOptions.icon(unit.getMarkerIcon());
        markerOptions.title(unit.getTitle());//TITLE
        // The snippet carries the unit identifier as text.
        markerOptions.snippet(String.valueOf(unit.identifier));
        // Non-pivot units keep the default visible state; pivot units read the zoom at render
        // time, so their visibility only changes when they are rendered again.
        if (unit.isPivotController()) {
            // show pivot controller markers only when the unit allows it for the current zoom level
            markerOptions.visible(unit.shouldShowMarkerForZoomLevel(googleMap.getCameraPosition().zoom));
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Unit> cluster, MarkerOptions markerOptions) {
        ((TextView) clusterItemView.findViewById(R.id.singleClusterMarkerSizeTextView)).
                setText(String.valueOf(cluster.getSize()));
        // makeIcon draws the shared view at this moment, so the count must be set before it, as
        // above.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon()));
    }

}
