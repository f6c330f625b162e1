package com.drarifen.universal.dev2018.operations;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarifen.universal.dev2018.utilities.SabianUtilities;

/**
 * Static holder for one app-wide SharedPreferences file named by PREFERENCE_KEY; every accessor
 * except init assumes init has run, or options is null and the call throws.
 */
public class NortatraOptions {
	public static final String PREFERENCE_KEY = "NortatraOptions";
	private static SharedPreferences options;

	/**
	 * Sets up the options
	 * @param context
	 */
	public static void init(Context context) {
		initPreferences(context);
	}

	/**
	 * Sets up the preferences
	 * @param context
	 */
	private static void initPreferences(Context context) {
		// Already initialized
		if( options != null ) {
			return;
		}

		// Going through the application context keeps the static field from holding on to an
		// Activity that passed itself in.
		options = context.getApplicationContext().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		options.edit();
	}

	/**
	 * Updates an existing option when key name and value is specified
	 * @param key
	 * @param value
	 * @return
	 */
    public static boolean updateOption(String key, String value) {
    	try {
    		// Only an existing key is overwritten; a missing key returns false rather than being
    		// created.
    		if( optKeyExists(key) == false )
    			return false;

    		SharedPreferences.Editor s = options.edit();
	    	s.putString(key, value);
	    	// apply writes asynchronously, so true means the change is queued in memory, not yet
	    	// on disk.
	    	s.apply();
	    	return true;
    	}
    	catch(Exception e){
			SabianUtilities.WriteLog("Could not update option " + e.getMessage());
			e.printStackTrace();
    		return false;
    	}
    }

	/**
	 * Deletes an option from the list
	 * @param key
	 * @return
	 */
    public static boolean deleteOption(String key) {
    	try {
    		// No options exist
    		if( optKeyExists(key) == false ){
    			// Deleting a key that is absent counts as success, so repeated deletes return
    			// true.
    			return true;
			}

    		SharedPreferences.Editor s = options.edit();
	    	s.remove(key);
	    	// Unlike add and update, this uses commit, which writes synchronously and blocks the
	    	// calling thread.
	    	s.commit();
	    	return true;
    	}
    	catch(Exception e){
    		SabianUtilities.WriteLog("Could not delete option " + e.getMessage());
			e.printStackTrace();
    		return false;
    	}
    }

	/**
	 * Adds an option to the preferences
	 * @param key
	 * @param value
	 * @return
	 */
    public static boolean addOption(String key, String value){
		try {
			// If the key exists don't add
			if (optKeyExists(key)) {
				return false;
			}

			SharedPreferences.Editor optionEditor = options.edit();
			optionEditor.putString(key, value);
			optionEditor.apply();
			return true;
		}
		catch (Exception e) {
			SabianUtilities.WriteLog("Could not add option " + e.getMessage());
			return false;
		}
    }

	/**
	 * Adds option to the preferences filtering if the key exists
	 * @param key
	 * @param value
	 * @param overrideIfExists
	 * @return
	 */
	public static boolean addOption(String key, String value, boolean overrideIfExists ){
		// Existence is checked here and again inside updateOption or addOption, so between the two
		// reads another writer can change the outcome.
		if( optKeyExists(key) ){
			if( overrideIfExists == false ) {
				return false;
			}
			return updateOption(key, value);
		}

		return addOption(key,value);
	}

	/**
	 * Returns the option value
	 * @param key
	 * @return
	 */
	public static String getOption( String key ){
		// Null means the key is absent; a stored non-string value under the same key makes
		// getString throw ClassCastException.
		return options.getString(key, null);
	}

	/**
	 * Gets an option value
	 * @param key
	 * @param defaultVal
	 * @return
	 */
	public static String getOption( String key, String defaultVal ){
		String val = getOption(key);

		if( val == null ){
			return defaultVal;
		}

		return val;
	}

	/**
	 * Checks if a key exists in the option
	 * @param key
	 * @return
	 */
	private static boolean optKeyExists( String key ){
		// A key counts as present only when it holds a non-null string value.
		return null != getOption(key,null);
	}

	public static SharedPreferences getOptions(){
		return options;
	}

}
