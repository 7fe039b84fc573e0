/*
 * Moves a file in the background and then has native code refresh a sprite. copyFileByKey must set
 * the fields before execute. doInBackground copies and deletes the source. onPostExecute queues
 * nativeUpdateUISprite with the stored name.
 */
package org.syvitia.zerg.util;

import android.os.AsyncTask;

import org.syvitia.vikingstrike_tw.Zerg;
import org.syvitia.zerg.ZergNativeHelp;

public class CopyFileTask  extends AsyncTask<Void, Integer, Integer> {
	private String mStrFrom;
	private String mStrName;
	private Zerg mInstance;
	private String mStrTo;
	public void copyFileByKey(String strFrom, String strTo, String strName, Zerg instance)
	{
		this.mStrFrom = strFrom;
		this.mStrTo = strTo;
		this.mStrName = strName;
		this.mInstance = instance;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		FileHelp.copyFile(mStrFrom, mStrTo);
		FileHelp.DeleteFile(mStrFrom);
		return null;
	}
	@Override
	protected void onPostExecute(Integer result) {
		// queueEvent runs the native call on the GL view's render thread instead of the UI thread.
		mInstance.mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				ZergNativeHelp.nativeUpdateUISprite(mStrName);
			}
		});
	}
}
