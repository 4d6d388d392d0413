/*
 * Caches screen size in pixels and in dp in static fields, derives a square button side from the
 * screen width, converts dp to pixels, and checks over HTTP for a newer app version. Each cached
 * value is computed on its first call, using the context passed then, and is not recomputed later.
 * The version check compares the installed versionCode with the "version" field of a JSON reply
 * and shows an update dialog when the reply is higher.
 */
package com.quadazo.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quadazo.interfaces.IHttpGetCallback;
import com.quadazo.tasks.GenericHttpGetRequest;
import com.quadazo.view.DialogUpdateApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTools {
	
	/**
	 * -1 means not yet computed; the getters compute the value again for as long as the stored
	 * value is not positive.
	 */
	private static int SCREEN_H = -1;
	private static int SCREEN_W = -1;
	
	private static int BUTTON_SIDE = -1;

	public static int getSreenWidth(Context context) {
		if (SCREEN_W > 0)
			return SCREEN_W;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		SCREEN_W = display.getWidth();
		return SCREEN_W;
	}
	
	/**
	 * Cached after the first call, so later calls ignore elements. Example: a width of 1080 px at
	 * density 3 gives margins of 57 px and 12 px × 12 = 144 px, then (1080 − 57 − 144) / 4 = 219.
	 * The cap of 60 dp is 180 px, so the result is 180.
	 */
	public static int getButtonSide(Context context, int elements) {
		if (BUTTON_SIDE > 0)
			return BUTTON_SIDE;
		int layout_margin = 19;
		int inner_margin = 4;
		BUTTON_SIDE = Math.min((getSreenWidth(context) - DeviceTools.convertToPx(layout_margin, context) - DeviceTools.convertToPx(inner_margin,
				context) * 12)
				/ elements, DeviceTools.convertToPx(60, context));
		return BUTTON_SIDE;
	}
	
	public static int getSreenHeight(Context context) {
		if (SCREEN_H > 0)
			return SCREEN_H;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		SCREEN_H = display.getHeight();
		return SCREEN_H;
	}
	
	/**
	 * -1 is the not-computed marker; computeDensity fills both values at once.
	 */
	private static float DP_HEIGHT = -1;
	private static float DP_WIDTH = -1;
	
	private static void computeDensity(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		DP_HEIGHT = displayMetrics.heightPixels / displayMetrics.density;
		DP_WIDTH = displayMetrics.widthPixels / displayMetrics.density;		
	}

	public static float getDpWidth(Context context) {
		if (DP_WIDTH == -1)
			computeDensity(context);
		return DP_WIDTH;
	}
	
	public static float getDpHeight(Context context) {
		if (DP_HEIGHT == -1)
			computeDensity(context);
		return DP_HEIGHT;
	}
	
	/**
	 * Rounds to the nearest pixel: 19 dp at density 2.625 is 49.875, plus 0.5 gives 50.375, which
	 * truncates to 50.
	 */
	public static int convertToPx(int dp, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Returns -1 when the package info is not found, and checkNewVersionAvailable then skips the
	 * check.
	 */
	public static int getVersion(Context context) {
		int v = -1;
		try {
			v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return v;
	}

	private static GenericHttpGetRequest task_check_version; 
	
	public static void checkNewVersionAvailable(final Context context) {
		final int version_code = getVersion(context);
		if (version_code == -1)
			return;
		// Any earlier request is cancelled before a new one starts, and the field keeps only the
		// latest request.
		if (task_check_version != null)
			task_check_version.cancel(true);
		task_check_version = new GenericHttpGetRequest(new IHttpGetCallback() {

			@Override
			public Context getContext() {
				return context;
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(JSONObject obj) {
				// The dialog appears only when the reply has a "version" greater than the
				// installed code; with 12 installed, a reply of 13 shows it and 12 does not. A
				// null reply or a missing key does nothing, and a value that is not an integer
				// only prints the JSONException.
				if (obj != null && obj.has("version")) {
					try {
						int actual_version = obj.getInt("version");
						if (actual_version > version_code) {
							DialogUpdateApplication dialog = new DialogUpdateApplication(context);
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onBackground(JSONObject obj) {
			}

		}, "http://www.updates.example/staging/whatsapp_profile/check_version.php");
		task_check_version.execute();
	}
	
}
