/*
 * Opens the system wireless settings. NEW_TASK lets a non-activity Context start the screen.
 * m_bIsShow is a static flag shared by callers.
 */
package org.syvitia.zerg;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ConnectionChangeReceiver {
	public static boolean m_bIsShow = false;

	public static void ShowNetworkSet(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
