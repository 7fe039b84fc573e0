/* Stand-in for the push registration library, which cannot be had here: logs the registration. */
package com.igg.gcm;

import android.app.Activity;
import android.util.Log;

public class GcmNotifyTool {
	public void init(Activity activity) {
		Log.i("GcmNotifyTool", "push registration for " + activity.getPackageName());
	}
}
