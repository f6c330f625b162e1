package com.drarifen.universal.dev2018.operations;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.drarifen.universal.dev2018.database.DrarifenDBHelper;
import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Static service locator; init must run first, since every getter reads context and a null context
 * throws.
 */
public class NortatraSystem {
	private static Context context;
	private static DrarifenDatabase sdb;
	private static String photosDir;
	private static String mediaDir;
	private static String deviceImei;

    public static final int STATUS_CODE_FORBIDDEN = 403;

    private static boolean hasInitialized = false;

	public static void init( Context c){
	    // Only the first call stores its context; later calls with a different context are
	    // ignored.
	    if( hasInitialized )
            return;

		context = c;
		sdb = DrarifenDatabase.getInstance(context);
		hasInitialized = true;
	}

	public static DrarifenDatabase getSdb(){
		// The helper is initialised on every call, using the context from init.
		DrarifenDBHelper.init(context);
		
		return sdb;
	}

	public static String getPhotosDirectoryPath(){
		// Rebuilt on each call; getExternalFilesDir can return null, and string concatenation
		// would then give a path that starts with the text "null".
		photosDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Drarifen/Photos/";
		File photosPath = new File( photosDir );
		if( photosPath.exists() == false ){
			// mkdirs result is not checked, so the returned path may not exist when storage is
			// unavailable.
			photosPath.mkdirs();
		}

		return photosDir;
	}

    public static String getMediaDirectoryPath(){
        mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Drarifen/Media/";
        File photosPath = new File( mediaDir );
        if( photosPath.exists() == false ){
            photosPath.mkdirs();
        }

        return mediaDir;
    }

	/**
	 * Simply returns the device ID
	 * @param context
	 * @return
	 */
	public static String getDeviceID(Context context)
	{
		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return mngr.getDeviceId();
	}

	/**
	 * Returns a typeface for roboto
	 * @param style
	 * @return
	 */
	public static Typeface getRobotoTypeface(String style, boolean condensed ){
		String font = "Roboto" + (condensed ? "Condensed" : "") + "-" + style;
		TypeFaceFactory.init(context);
		return TypeFaceFactory.getTypeFace( "fonts/" + font + ".ttf" );
	}

	/**
	 * Returns a non-condensed Roboto typeface
	 * @param style
	 * @return
	 */
	public static Typeface getRobotoTypeface(String style ){
		return getRobotoTypeface(style, false);
	}

	/**
	 * Returns ISO 8601 Date string
	 * @return
	 */
	public static String getCurrentIsoDateString(){
		LocalDateTime now = LocalDateTime.now();

		// Local wall-clock time with no offset, for example 2020-01-05T14:03:09.
		String formatted = now.toString( DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss"));

		return formatted;
	}

	/**
	 * Returns Timestamp
	 * @return
	 */
	public static String getCurrentDateString(){
		DateTime now = DateTime.now();

		String formatted = now.toString( DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));

		return formatted;
	}

	/**
	 * Returns Timestamp
	 * @return
	 */
	public static String getCurrentDateString( boolean localTimeZone ){
		if( localTimeZone == false ) return getCurrentDateString();

		// Uses the zone from SabianUtilities rather than the Joda default, so the two overloads
		// can differ when those zones differ.
		DateTimeZone offset = DateTimeZone.forID( SabianUtilities.getCurrentTimeZone().getID() );
		DateTime now = DateTime.now().withZone(offset);

		String formatted = now.toString( DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));

		return formatted;
	}



    /**
     * Gets the IMEI number for a device
     * @return
     */
	public static String getDeviceImei()
    {
		// The first result, including the empty string on failure, is cached until a forced
		// refresh.
		if (deviceImei != null)
			return deviceImei;

        try
        {
            // Without READ_PHONE_STATE the flow goes to the catch block, which caches an empty
            // string.
            if( !new NortatraPermissions().hasPermissionsForPhoneState(context) )
                throw new SabianException("Phone state read permission not set");

            TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceImei = tMgr.getDeviceId();
        }

        catch( Exception e )
        {
			SabianUtilities.WriteLog("Could not get IMEI number " + e.getMessage());
			deviceImei = "";
        }

		return deviceImei;
    }

	/**
	 * Get IMEI Number
	 * @param forceRefresh Whether or not to force update the current IMEI value. This will clear the cached value and return a newly processed one
	 * @return
	 */
	public static String getDeviceImei(boolean forceRefresh)
	{
		// Clearing the cache makes the next call read the device again.
		deviceImei = forceRefresh == true ? null : deviceImei;
		return getDeviceImei();
	}

	/**
     * Class that checks whether mobile device has control over it's location
     */
	public static class LocationAccuracyHelper {
		private Context context;
		private String errorMessage;

		/**
		 * Returns the error message when the location is not pure
		 * @return
		 */
		public String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * Checks that GPS is on and that neither the mock location setting nor mocking apps are present
		 * @return
		 */
		public boolean isLocationPure() {
			if( isGpsOn() == false ){
				errorMessage = "GPS is off";
				return false;
			}

			if( isLocationMockSettingsON() ){
				errorMessage = "Mock location is turned on";
				return false;
			}

			if( areThereMockPermissionApps() ){
				errorMessage = "There seems to be apps that support mock location";
				return false;
			}

			return true;
		}


		public LocationAccuracyHelper(Context context) {
			this.context = context;
		}

		public boolean isLocationMockSettingsON() {
			ContentResolver contentResolver = this.context.getContentResolver();
			String mockLocation = Settings.Secure.getString(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION);
			// An absent setting returns null and counts as off, as does the value "0".
			return mockLocation != null && !mockLocation.equals("0");
		}

		public boolean areThereMockPermissionApps() {
			int count = 0;
			PackageManager pm = this.context.getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo applicationInfo : packages) {
				try {
					PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

					// Get Permissions
					String[] requestedPermissions = packageInfo.requestedPermissions;

					if (requestedPermissions != null) {
						for (int i = 0; i < requestedPermissions.length; i++) {
							// The app itself is excluded, so only other packages that request the
							// mock permission are counted.
							if (requestedPermissions[i]
									.equals("android.permission.ACCESS_MOCK_LOCATION")
									&& !applicationInfo.packageName.equals(context.getPackageName())) {
								count++;
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("Got exception ", e.getMessage());
				}
			}

			if (count > 0)
				return true;
			return false;
		}

		public boolean isGpsOn() {
			boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);

			if (gpsStatus) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Just detects whether location is on and not whether it is a pure location
		 *
		 * @return Returns true if location is on
		 */
		public boolean isLocationOn() {
			ContentResolver contentResolver = context.getContentResolver();
			// Find out what the settings say about which providers are enabled
			boolean gps_enabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
			boolean network_enabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);

			if( gps_enabled ){
				return true;
			}
			else if( network_enabled ){
				return true;
			}

			return false;
		}

		/**
		 * Checks if the location comes from a mock provider
		 * @param loc
		 * @return
		 */
		@TargetApi(18)
		public static boolean isMockLocation(Location loc) {
			boolean isTestLoc = false;
            // isFromMockProvider exists only from API 18; older devices and a null location always
            // report false.
            if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
            	if(loc != null)
                   isTestLoc = loc.isFromMockProvider();
            }

			return isTestLoc;

		}
	}
}
