/*
 * Wraps the app's default SharedPreferences in a lazily created singleton whose static fields hold
 * the context, the resources and the preferences. getIstance has to run before any accessor is
 * used, and it calls init only when it creates the instance, so later contexts are ignored. The
 * integer-key overloads turn a string resource ID into the preference key, and some also read
 * their defaults from resources. The writers commit synchronously. setupADS separately adds a
 * banner ad to the activity's layout when Google Play services is usable.
 */
package com.quadazo.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.quadazo.listeners.AdListner;
import com.quadazo.whatsprofile.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Settings {

	private static SharedPreferences sharedPreferences;
	private static Settings istance = null;
	private static Context context;
	private static Resources resources ;

	public Context getContext() {
		return context;
	}

	private Settings() {

	}

	/**
	 * Calling init on its own rebinds all three static fields without creating an instance.
	 */
	public static void init(Context con) {
		context = con;
		resources = con.getResources();
		sharedPreferences = getSharedPreferences();
	}

	public static Settings getIstance(Context context)  {
		if(istance != null) 
		{
			return istance;
		}

		istance = new Settings();
		Settings.init(context);
		return istance;
	}

	private static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(int key, String defValue) {
		return sharedPreferences.getString(resources.getString(key), defValue);
	}
	
	public String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}
	
	/**
	 * Both the key and the default come from string resources.
	 */
	public String getString(int key, int def_key) {
		return sharedPreferences.getString(resources.getString(key), resources.getString(def_key));
	}

	public long getLong(int key, long def_key) {
		return sharedPreferences.getLong(resources.getString(key), def_key);
	}

	public void setLong(int key, long value) {
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.putLong(resources.getString(key), value);
		// commit writes synchronously; its success flag is ignored here and in the other setters.
		e.commit();
	}


	public void setInt(String key, int value) {
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.putInt(key, value);
		e.commit();
	}

	/**
	 * Removes every entry in the default preferences file, not only the keys this class writes.
	 */
	public void clearAllSettings() {
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.clear();
		e.commit();
	}

	public boolean getBoolean(int key, boolean defValue) {
		return sharedPreferences.getBoolean(resources.getString(key), defValue);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}
	
	/**
	 * The default is read from a boolean resource.
	 */
	public boolean getBoolean(int key, int defValue) {
		return sharedPreferences.getBoolean(resources.getString(key), resources.getBoolean(defValue));
	}

	/**
	 * Reads a value stored as a string and parses it; the default integer resource 5 becomes "5"
	 * and then 5. A non-numeric stored string throws NumberFormatException, and unlike
	 * getInt(String,int), this overload can't read a value stored as an int.
	 */
	public int getInt(int key, int defKey) {
		return Integer.valueOf(sharedPreferences.getString(resources.getString(key), String.valueOf(resources.getInteger(defKey))));
	}
	
	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}
	
	public String getDefaultString(int key) {
		return resources.getString(key);
	}

	public int getDefaultInt(int key) {
		return resources.getInteger(key);
	}
	
	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public void setString(String key, String value) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static void setupADS(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
		// Every other result code, success included, goes on to set up the ad.
		if (resultCode != ConnectionResult.SERVICE_MISSING && resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && resultCode != ConnectionResult.SERVICE_DISABLED) {
			// Expects a LinearLayout with ID ads_layout; if it is absent, the failure along the
			// way is caught and printed below.
			LinearLayout ads_layout = (LinearLayout) activity.findViewById(R.id.ads_layout);
			try {
			    AdListner adListner = new AdListner(ads_layout);
			    final AdView adView = new AdView(activity);
			    adView.setAdSize(AdSize.BANNER);
			    adView.setAdUnitId(activity.getResources().getString(R.string.ads_id));
			    final AdRequest adRequest = new AdRequest.Builder().build();
			    adView.loadAd(adRequest);
				adView.loadAd(adRequest);
				adView.setAdListener(adListner);
				// Index 0 puts the ad first in the layout.
				ads_layout.addView(adView, 0);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
