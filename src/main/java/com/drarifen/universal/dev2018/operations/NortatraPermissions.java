package com.drarifen.universal.dev2018.operations;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Wraps runtime permission checks and requests; the no-arg constructor leaves activity null, so
 * only the Context-taking checks work on such an instance.
 */
public class NortatraPermissions {
	/**
	 * These codes come back in onRequestPermissionsResult; callers must match on the same values,
	 * so keep them distinct.
	 */
	public static final int RECORD_PERMISSION_REQUEST_CODE = 101;
	public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 102;
	public static final int CAMERA_PERMISSION_REQUEST_CODE = 103;
	public static final int LOCATION_PERMISSION_REQUEST_CODE = 104;
	public static final int PHONE_STATE_PERMISSION_REQUEST_CODE = 105;
	public static final int PHONE_CALL_PERMISSION_CODE = 106;
	public static final int LOCATION_ACTIVITY_PERMISSION_REQUEST_CODE = 107;

	public static final int GENERAL_PERMISSION_REQUEST_CODE = 200;


	Activity activity;

	public NortatraPermissions(){
	}

	public NortatraPermissions(Activity activity) {
		this.activity = activity;
	}

	public boolean hasPermissionForLocation() {
		return hasPermissionForLocation(activity);
	}



	public boolean hasPermissionForRecord() {
		return hasPermissionForRecord(this.activity);
	}

	public boolean hasPermissionForExternalStorage() {
		// Passing null for the listener is accepted because the check never uses it.
		return hasPermissionForExternalStorage(this.activity, null);
	}

	public boolean hasPermissionForExternalStorage(OnPermissionDeniedListener listener) {
		return hasPermissionForExternalStorage(this.activity, listener);
	}

	public boolean hasPermissionForCamera() {
		return hasPermissionForCamera(this.activity);
	}

	public boolean hasPermissionsForPhoneState() {
		return hasPermissionsForPhoneState(this.activity);
	}

	public boolean hasPermissionsForMakingCalls() {
		return hasPermissionsForMakingCalls(this.activity);
	}

	public boolean hasPermissionForLocationActivity() {
		int permissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION);
		return permissionStatus == PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasPermissionForLocationActivity(Context context) {
		int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
		return permissionStatus == PackageManager.PERMISSION_GRANTED;
	}



	/**
	 * Request permission for the camera and storing images
	 */
	public void requestPermissionForCamera(OnPermissionDeniedListener listener) {
		// If a rationale should be shown, notify the listener or show a Toast pointing to the App Settings instead of requesting
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) &&
				!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
				!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);

		else
		{
			// With a listener, the Toast is not shown; the listener decides how to guide the user.
			if (listener != null)
				listener.onDeniedCompletely();

			else
				Toast.makeText(activity, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Request permission for location
	 */
	public void requestPermissionForLocation(OnPermissionDeniedListener listener) {
		// If a rationale should be shown, notify the listener instead of requesting
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) &&
				!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

		else
		{
			// Without a listener, nothing happens at all when a rationale is due.
			if (listener != null)
				listener.onDeniedCompletely();
		}
	}

	/**
	 * Request permission for location
	 */
	public void requestPermissionForLocation() {
		// If a rationale should be shown, show a Toast pointing to the App Settings instead of requesting
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) &&
				!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
		}
		else {
			Toast.makeText(activity, "Location permission needed for location access. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Request permission to record
	 */
	public void requestPermissionForRecord() {
		// If a rationale should be shown, show a Toast pointing to the App Settings instead of requesting
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO))
			Toast.makeText(activity, "Microphone permission needed for recording. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
		else
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RECORD_PERMISSION_REQUEST_CODE);
	}

	/**
	 * Request permission to read the phone state
	 */
	public void requestPermissionForPhoneState()
	{
		// Only request when no rationale should be shown
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE))
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION_REQUEST_CODE);
	}

	/**
	 * Request permission to write to external storage
	 */
	public void requestPermissionForExternalStorage()
	{
		// If a rationale should be shown, show a Toast pointing to the App Settings instead of requesting
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

		else
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
	}

	/**
	 * Request permission to make phone calls
	 */
	public void requestPermissionForPhoneCalls()
	{
		// If a rationale should be shown, show a Toast pointing to the App Settings instead of requesting
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE))
			Toast.makeText(activity, "Phone call permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

		else
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_CODE);
	}

	/**
	 * Request permission for location activity i.e., activity recognition
	 */
	public void requestPermissionForLocationActivity()
	{
		// Only request when no rationale should be shown
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACTIVITY_RECOGNITION))
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, LOCATION_ACTIVITY_PERMISSION_REQUEST_CODE);
	}

	/**
	 * Require a general permission request
	 * @param permissionCode
	 */
	public void requestGeneralNeededPermissions(String[] permissionCode)
	{
		// Every permission set sent here shares GENERAL_PERMISSION_REQUEST_CODE, so the result
		// callback cannot tell which call it belongs to.
		ActivityCompat.requestPermissions(activity, permissionCode, GENERAL_PERMISSION_REQUEST_CODE);
	}

	public boolean hasPermissionForLocation(Context context) {
		// Location requires both permissions i.e., Fine & Coarse location :: if not both then return false
		int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

		return ((fineLocationPermission == PackageManager.PERMISSION_GRANTED) && (coarseLocationPermission == PackageManager.PERMISSION_GRANTED));
	}

	/**
	 * Checks if permission for recording has been granted
	 * @param context
	 * @return
	 */
	public boolean hasPermissionForRecord(Context context)
	{
		int perm = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Checks if permission for external storage has been granted
	 * @param context
	 * @return
	 */
	public boolean hasPermissionForExternalStorage(Context context, NortatraPermissions.OnPermissionDeniedListener listener)
	{
		// The listener parameter is ignored; only WRITE_EXTERNAL_STORAGE is checked.
		int perm = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		return ( (perm == PackageManager.PERMISSION_GRANTED) );
	}

	/**
	 * Checks if permission for camera has been granted
	 * @param context
	 * @return
	 */
	public boolean hasPermissionForCamera(Context context)
	{
		int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
		int wrightPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

		// All three must be granted, matching the set asked for in requestPermissionForCamera.
		return ( cameraPermission == PackageManager.PERMISSION_GRANTED && wrightPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED );
	}

	/**
	 * Check if the app has permission to use the devices phone state
	 * @param context
	 * @return
	 */
	public boolean hasPermissionsForPhoneState(Context context) {
		int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
		return permissionStatus == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Check if the app has permission to make phone calls
	 * @param context
	 * @return
	 */
	public boolean hasPermissionsForMakingCalls(Context context) {
		int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
		return permissionStatus == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isPermissionDisabledByUser(String permission)
	{
		// shouldShowRequestPermissionRationale is true after an earlier denial without "don't ask
		// again", so true here does not mean the permission is blocked for good.
		boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( activity, permission);

		return showRationale;
	}

	public interface OnPermissionDeniedListener
	{
		void onDeniedCompletely();
	}
}
