// Stand-in for Google Play services: not the real library. It answers that the
// services are present, so that the app places its banner.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS; the real call checks the device's services.
		return ConnectionResult.SUCCESS;
	}
}
