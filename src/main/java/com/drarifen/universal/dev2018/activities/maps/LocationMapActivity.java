/*
 * Shows the logged-in user's position on a Google map and, when the user has a region, that region
 * as well, then follows location updates posted on the EventBus. onCreate sends users who are not
 * logged in to the login screen, reads the stored coordinates and the region, builds the marker
 * options and asks the map fragment for the map. onMapReady adds the markers and draws the region
 * as a polygon when it has boundaries, or as a circle otherwise. Location events received between
 * onStart and onStop update latitude and longitude, and refreshMapCoordinates then moves the
 * marker and camera once the map exists.
 */
package com.drarifen.universal.dev2018.activities.maps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.LogInActivity;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.structures.SabianRegionClient;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.structures.busevents.LocationChangedEvent;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationMapActivity extends FragmentActivity implements OnMapReadyCallback {
	private GoogleMap map;
	private MarkerOptions markerOptions, markerRegionOptions;
	private Marker mapMarker;
	private double latitude, longitude;
	private LatLng currentLatLng;
	private Map < String, Double > defaultCoordinates;
	/**
	 * Zoom level used for the delayed first zoom and for every refresh.
	 */
	private float zoomValue = 16;
	private BootstrapButton btnRegion, btnMe;
	/**
	 * While disableAutoMove is true, refreshMapCoordinates stores the new point but leaves the
	 * marker and camera where they are.
	 */
	private boolean disableAutoMove = false, hasRegion = false;
	private SabianRegionClient currentRegion;
	private CircleOptions circleOptions;
	private Circle circle;
	private Polygon polygon;
	private Marker regionMarker;
	private SabianUser currentUser;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SabianUtilities.SetContext(LocationMapActivity.this);
		DrarifenHelper.initPreferences(getApplicationContext());
		// Without a logged-in user the activity clears the task, opens the login screen and
		// finishes. The return skips the rest of setup, which needs the current user.
		if (!DrarifenHelper.userIsLoggedIn()) {
			//Forward to login
			Toast.makeText(LocationMapActivity.this, "Please login to continue", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(LocationMapActivity.this, LogInActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return;
		}
		currentUser = DrarifenHelper.getCurrentUser();
		currentRegion = currentUser.getRegionClient(LocationMapActivity.this);
		hasRegion = currentRegion != null;
		defaultCoordinates = DrarifenHelper.getCurrentCoordinates();
		// With no stored coordinates, latitude and longitude keep their default of 0.0, so the
		// "You are here" marker starts at 0,0 until a location event arrives.
		if (defaultCoordinates == null) {
			Toast.makeText(LocationMapActivity.this, "Unable to get current location", Toast.LENGTH_LONG).show();
		} else {
			longitude = defaultCoordinates.get("longitude");
			latitude = defaultCoordinates.get("latitude");
		}
		setContentView(R.layout.activity_region_map);
		btnRegion = (BootstrapButton)findViewById(R.id.btn_RegionMapArea);
		btnMe = (BootstrapButton)findViewById(R.id.btn_MeArea);
		// The region button is hidden because currentRegion and regionMarker exist only when
		// hasRegion is true.
		if (!hasRegion) {
			btnRegion.setVisibility(View.GONE);
		}
		// Runs after latitude, longitude and hasRegion are set, because the options take their
		// positions from those values.
		initMarkerOptions();
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mp_RegionMap);
		// Setup continues in onMapReady. Until then map stays null, and the button and refresh
		// methods return early.
		mapFragment.getMapAsync(LocationMapActivity.this);
	}
	
	private void initMarkerOptions() {
		currentLatLng = new LatLng(latitude, longitude);
		markerOptions = new MarkerOptions().position(currentLatLng).draggable(false);
		markerOptions.title("You are here");
		if (hasRegion) {
			LatLng currentRegionCoordinates = new LatLng(currentRegion.getLatitude(), currentRegion.getLongitude());
			markerRegionOptions = new MarkerOptions().position(currentRegionCoordinates).draggable(false)
					.title(String.format("Your region %s is here", currentRegion.name))
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		}
	}
	
	/**
	 * Used for regions without boundaries. It draws a circle at the region's centre, with its
	 * radius from getRadiusCover(false), in the same theme colours as the polygon.
	 */
	private void drawRegionCircle() {
		circleOptions = new CircleOptions()
								.center(new LatLng(currentRegion.getLatitude(), currentRegion.getLongitude()))
								.radius(currentRegion.getRadiusCover(false))
								.fillColor(getResources().getColor(R.color.uwanjani_theme_color_trans))
								.strokeColor(getResources().getColor(R.color.uwanjani_theme_color))
								.strokeWidth(2f);
		circle = map.addCircle(circleOptions);
		SabianUtilities.WriteLog("Region Data "+currentRegion.toString());
	}
	
	/**
	 * Builds a clickable polygon from the region's boundary points, taken in array order.
	 */
	private void drawRegionBoundaries() {
		SabianRegionClient.Coordinates[] coordinates = currentRegion.boundaries;
		ArrayList<LatLng> latLngs = new ArrayList<>();
		for (SabianRegionClient.Coordinates coordinate : coordinates)
			latLngs.add(new LatLng(coordinate.latitude, coordinate.longitude));
		PolygonOptions polygonOptions = new PolygonOptions().clickable(true).addAll(latLngs);
		
		polygon = map.addPolygon(polygonOptions);
		polygon.setTag(String.format("SabianRegionBounds_%s", ("Region : "+currentRegion.name)));
		polygon.setFillColor(getResources().getColor(R.color.uwanjani_theme_color_trans));
		polygon.setStrokeColor(getResources().getColor(R.color.uwanjani_theme_color));
		polygon.setStrokeWidth(2f);
		SabianUtilities.WriteLog("Region Polygon Data "+currentRegion.toString());
	}
	
	/**
	 * Adds the user marker first, then the region shape, then moves the camera. The green region
	 * marker is added last and its info window is opened.
	 */
	@Override public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		mapMarker = map.addMarker(markerOptions);
		if (hasRegion) {
			if (currentRegion.hasBoundaries()) drawRegionBoundaries();
			else drawRegionCircle();
		}
		map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
		// The camera first jumps to the point without changing zoom, then 800 ms later animates to
		// zoomValue (16).
		Handler handler = new Handler();
		handler.postDelayed(() -> map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomValue)), 800);
		if (hasRegion) {
			regionMarker = map.addMarker(markerRegionOptions);
			regionMarker.showInfoWindow();
		}
	}
	
	public void goBack(View v) {
		finish();
	}
	
	/**
	 * Centres on the region without changing zoom and opens the region marker's info window. Needs
	 * a region, since regionMarker is set only when hasRegion is true.
	 */
	public void goRegion(View v) {
		if (map == null) return;
		disableAutoMove = true;
		LatLng current = new LatLng(currentRegion.getLatitude(), currentRegion.getLongitude());
		map.moveCamera(CameraUpdateFactory.newLatLng(current));
		regionMarker.showInfoWindow();
		disableAutoMove = false;
	}
	
	/**
	 * Centres on the last received latitude and longitude and opens the user marker's info window.
	 */
	public void goToMe(View v) {
		if (map == null) return;
		disableAutoMove = true;
		LatLng current = new LatLng(latitude, longitude);
		map.moveCamera(CameraUpdateFactory.newLatLng(current));
		mapMarker.showInfoWindow();
		
		disableAutoMove = false;
	}
	
	@Override public void onStart() {
		super.onStart();
		// The activity is registered only while started, so location events reach it only between
		// onStart and onStop.
		EventBus.getDefault().register(LocationMapActivity.this);
	}
	
	@Override public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(LocationMapActivity.this);
	}
	
	/**
	 * Stores the event's coordinates, then refreshes the map on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocationServiceChanged(LocationChangedEvent event) {
		runOnUiThread(() -> {
			latitude = event.getLatitude();
			longitude = event.getLongitude();
			refreshMapCoordinates();
			SabianUtilities.WriteLog("The location has been received from the service");
		});
	}
	
	/**
	 * If the map is not ready, the new latitude and longitude are still kept by the caller, so
	 * goToMe and later refreshes use them.
	 */
	private void refreshMapCoordinates() {
		if (map == null) {
			SabianUtilities.WriteLog("The map is not yet ready for the service");
			return;
		}
		currentLatLng = new LatLng(latitude, longitude);
		// Moves the user marker and animates the camera to the new point at zoom 16.
		if (!disableAutoMove) {
			mapMarker.setPosition(currentLatLng);
			map.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomValue));
		}
	}
}
