/*
 * Shows points on a Google Map, with the points taken from this activity's launch Intent. onCreate
 * asks the map fragment for the map asynchronously, so all marker and camera work happens later in
 * onMapReady. There, the "type" extra chooses the marker icon and which extras are read: an
 * Event's geopoints, a list of geopoints, or a single latitude/longitude pair. Each marker built
 * from a Geopoint is stored in a map, so a tap on its info window can open PoiDetailsActivity with
 * that Geopoint.
 */
package it.notesas.noteeeventi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends TrackingActivity implements OnMapReadyCallback {


    /**
     * Set only in the "shop" branch and the fallback branch, from the latitude and longitude
     * extras, each defaulting to 0 when absent.
     */
    private Double latitude;
    private Double longitude;
    private GoogleMap map;
    private Intent intent;
    /**
     * Filled in onMapReady and read by the info-window listener. Only markers built from a
     * Geopoint are stored, so the single-location markers get null from a lookup.
     */
    private Map<Marker,Geopoint> markers= new HashMap<Marker, Geopoint>();
    /**
     * Stays marker_poi when the type matches none of the known values.
     */
    private int marker_id= R.drawable.marker_poi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.map_activity);


        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map is ready, so nothing may touch the map before then.
        mapFragment.getMapAsync(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

    }




    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The up arrow enabled in onCreate is handled as Back, returning to whatever screen
            // launched this one.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }








    @Override
    public void onMapReady(GoogleMap map) {
        intent = this.getIntent();

        String type=intent.getStringExtra("type");
        if (type.equals("evento")){
            marker_id=R.drawable.marker_poi;
        }else if (type.equals("shop")){
            marker_id=R.drawable.marker_shop;
        }else if (type.equals("poigroup")){
            marker_id=R.drawable.marker_poi;
        }


        Event evento=(Event)intent.getSerializableExtra("evento");
        if (type.equals("evento")){
        // With an empty list, no markers are added and the camera does not move.
        if (evento.geopoints.size()>0){

            for (int i=0;i<evento.geopoints.size();i++){
                Marker m=map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(marker_id))
                        .position(new LatLng(evento.geopoints.get(i).lat, evento.geopoints.get(i).lng))
                        .title(evento.geopoints.get(i).name));
                markers.put(m, evento.geopoints.get(i));
            }
            // center on the last point of the event
            LatLng myLocation = new LatLng(evento.geopoints.get(evento.geopoints.size() - 1).lat, evento.geopoints.get(evento.geopoints.size() - 1).lng);
            // The camera goes to the last geopoint at zoom 12. With three points, it lands on
            // index 2.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));
        }}else if (type.equals("shop")||type.equals("poigroup")){
            List<Geopoint> punti=new ArrayList<Geopoint>();
            punti=(ArrayList<Geopoint>)intent.getSerializableExtra("geopoints");
            LatLngBounds.Builder builder= new LatLngBounds.Builder();
            // A missing or empty "geopoints" extra adds no markers. For a "shop" type the shop
            // location below still gets one.
            if (punti!=null){
                if (punti.size()>0){

                    for (int i = 0; i < punti.size(); i++) {
                        Marker m = map.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(marker_id))
                                .position(new LatLng(punti.get(i).lat, punti.get(i).lng))
                                .title(punti.get(i).name));
                        markers.put(m,punti.get(i));
                        builder.include(new LatLng(punti.get(i).lat, punti.get(i).lng));
                    }
                    // fixed default center for the point group
                    LatLng myLocation = new LatLng(CoffeeTypesProperties.CAPANNORI_LAT,CoffeeTypesProperties.CAPANNORI_LNG);
                    // LatLngBounds.Builder.build throws IllegalStateException if nothing was
                    // included; here at least one point was included in the loop above.
                    LatLngBounds bounds=builder.build();
                    // The camera centers on the fixed coordinates from CoffeeTypesProperties at
                    // zoom 11, not on the points themselves.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation,11));
                }
            }
            // This animation is issued after the group one, so a shop ends with the camera on its
            // own location at zoom 15.
            if (type.equals("shop")) {
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
                CameraUpdate coordinate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                LatLng myLocation = new LatLng(latitude,longitude);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation,15));
                builder.include(myLocation);
                // This marker is not put into markers, so tapping its info window passes a null
                // geopoint to PoiDetailsActivity.
                map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(marker_id))
                        .position(new LatLng(latitude,longitude))
                        .title(""));

            }
        } else{
            latitude = intent.getDoubleExtra("latitude", 0);
            longitude = intent.getDoubleExtra("longitude", 0);
            CameraUpdate coordinate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
            LatLng myLocation = new LatLng(latitude,longitude);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation,15));
            Log.d("Latitudine",""+latitude);
            Log.d("Longitudine",""+longitude);
            // Uses the default map pin, since marker_id is not applied in this branch.
            map.addMarker(new MarkerOptions().position(new LatLng(latitude,longitude)).title(""));
        }

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Looks up by the Marker object the map hands back, the same key stored when the
                // marker was added.
                Geopoint geopoint = markers.get(marker);
                Intent intent=new Intent(MapActivity.this, PoiDetailsActivity.class);
                intent.putExtra("geopoint", geopoint);
                startActivity(intent);
            }

        });


    }





}
