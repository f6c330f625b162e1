/*
 * Full-screen dialog that shows where an attendance record was taken, as a marker on a Google map.
 * The constructor copies the record's coordinates, and onCreate sets the layout and wires the
 * title and close button. The map itself starts only when the caller invokes initializeMap after
 * the content view exists. That method forwards create and resume to the MapView and places the
 * marker once the map is ready; onStop pauses and destroys the MapView and clears the field.
 */
package com.drarifen.universal.dev2018.activities.history.modals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.structures.SabianAttendance;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class HistoryMapModal extends Dialog {

    private String                  title;
    private boolean                 animate = true;

    /**
     * Copied from the record in the constructor, so the marker uses the values the record held at
     * that moment.
     */
    private double                  latitude;
    private double                  longitude;

    private Context                 context;
    /**
     * Kept so the map-ready callback can read checkType when it builds the marker title.
     */
    private SabianAttendance        attendance;

    private MapView mapView;
    private ViewGroup               vgBodyContainer;
    private TextView                txtTitle;
    private ButtonFlat              btnClose;

    public HistoryMapModal(Context context, SabianAttendance attendance) {
        super(context, R.style.SabianMaterialDialog);
        this.context        = context;
        this.attendance     = attendance;
        this.latitude       = attendance.latitude;
        this.longitude      = attendance.longitude;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_history_map);
        initElements();
    }

    protected void initElements() {
        vgBodyContainer     = (ViewGroup) findViewById(R.id.rll_SabianModalContainer);
        txtTitle            = (TextView) findViewById(R.id.sct_SabianModalTitle);
        btnClose            = (ButtonFlat) findViewById(R.id.btn_SabianModalCancel);

        // The title is read only here, so setTitle must run before the dialog is first created.
        if (title != null)
            txtTitle.setText(title);


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Needs the dialog's content view, so call it only after onCreate has run; before that,
     * findViewById finds no map view. The activity goes to MapsInitializer, and the saved state
     * goes to the MapView.
     */
    public void initializeMap(Activity activity, Bundle savedInstanceState) {
        mapView     = (MapView) findViewById(R.id.mp_HistoryMapView);

        MapsInitializer.initialize(activity);

        // MapView doesn't follow the dialog's lifecycle on its own, so create and resume are
        // forwarded here by hand; onStop forwards the matching pause and destroy.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng latlng = new LatLng(latitude, longitude);
                // A checkType of 2 gives the title "Location for Check Out"; any other value, such
                // as 1, gives "Location for Check In".
                googleMap.addMarker(new MarkerOptions().position(latlng).title(String.format("Location for %s", attendance.checkType == 2 ? "Check Out" : "Check In")));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // The camera is centred on the point first, then zooms to level 15 in an animation
                // lasting 2000 milliseconds, with no completion callback.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
            }
        });
    }

    @Override
    public void show() {
        // The attributes are copied before show and applied after it, so the shown window fills
        // its parent.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.copyFrom(getWindow().getAttributes());
        lpWindow.width      = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height     = WindowManager.LayoutParams.MATCH_PARENT;
        super.show();
        // Lets the window take focus and the input method, then asks for the keyboard to be
        // visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setAttributes(lpWindow);
        // A transparent background leaves only the layout's container drawn, and that container
        // also runs the pop-up animation.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show);
            vgBodyContainer.startAnimation(anim);
        }
    }

    public HistoryMapModal setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onStop() {
        // The null check, together with clearing the field, means a second stop, or a stop before
        // initializeMap has run, leaves the map alone.
        if (mapView != null) {
            mapView.onPause();
            mapView.onDestroy();
            mapView = null;
        }
        super.onStop();
    }
}
