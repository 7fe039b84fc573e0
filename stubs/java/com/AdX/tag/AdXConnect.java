/*
 * Stand-in for the AdX tracking library, an ad service that cannot be had here: each call logs what
 * it was given under the tag AdXConnect. The one connection is kept, so only a call to finalize()
 * logs it, not the garbage collector.
 */
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
	private static final String TAG = "AdXConnect";
	public static int LOGLEVEL = 0;
	private static final AdXConnect sConnection = new AdXConnect();

	public static AdXConnect getAdXConnectInstance(Context context, boolean bFlag, int logLevel) {
		Log.i(TAG, "connect " + context.getPackageName() + " " + bFlag + " " + logLevel);
		return sConnection;
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i(TAG, "event " + event + " data=" + data + " currency=" + currency);
	}

	@Override
	public void finalize() {
		Log.i(TAG, "finalize");
	}
}
