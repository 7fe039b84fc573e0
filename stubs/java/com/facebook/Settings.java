/* Stand-in for the Facebook SDK 3 settings, a sign-in service that cannot be had here: logs. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class Settings {
	public static void publishInstallAsync(Context context, String applicationId) {
		Log.i("FacebookStandIn", "publishInstall " + context.getPackageName() + " app " + applicationId);
	}
}
