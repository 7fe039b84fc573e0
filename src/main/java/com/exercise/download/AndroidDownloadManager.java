/*
 * Queues single image downloads through the Android DownloadManager and reports each successful
 * completion to native code. onInit must run first: it stores the activity, gets the default
 * shared preferences and the download service, and registers the completion receiver; destroy
 * unregisters it. downFile saves the enqueued id and name in preferences, and both the receiver
 * and CheckDownloadStatus read them back, so only the most recent download is ever checked. On
 * success the saved name is handed to native code on the GL thread.
 */
package com.exercise.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

import org.syvitia.vikingstrike_tw.Zerg;
import org.syvitia.zerg.ZergNativeHelp;

public class AndroidDownloadManager {

	final String DOWNLOAD_FILE = "https://graph.facebook.com/100000000000001/picture?height=60&width=60";
	final String strPref_Download_ID = "PREF_DOWNLOAD_ID";
	final String strPref_Download_NAME = "PREF_DOWNLOAD_NAME";
	
	
	/**
	 * Static, so it is shared by every instance and the latest onInit call decides which activity
	 * is used.
	 */
	static Zerg mActivity;
	DownloadManager downloadManager;
	SharedPreferences preferenceManager;
	
	public void onInit(Zerg activity) {
		mActivity = activity;
		preferenceManager = PreferenceManager
				.getDefaultSharedPreferences(mActivity
						.getApplicationContext());
		downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		// IntentFilter is used to register our downloadReceiver.
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.DOWNLOAD_COMPLETE");
		// Registered on the activity itself, so destroy has to run against that same activity to
		// unregister it.
		mActivity.registerReceiver(downloadReceiver, intentFilter);
	}
	
	// url is the url for the file which you want to download
		public void downFile(String url, String strSavePath, String strName) {
			Uri downloadUri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(
					downloadUri);
			// The file is always saved as strSavePath/strName.jpg, whatever the content is; for
			// example "/sdcard/pics" and "42" give /sdcard/pics/42.jpg.
			request.setDestinationUri(Uri.fromFile(new File(strSavePath, String.format("%s.jpg", strName))));
			long id = downloadManager.enqueue(request);
			SharedPreferences.Editor PrefEdit = preferenceManager.edit();
			// Save the download id and name so the receiver can look them up later
			PrefEdit.putLong(strPref_Download_ID, id);
			PrefEdit.putString(strPref_Download_NAME, strName);
			// Each call overwrites the previous id and name, so an earlier download still in
			// progress is no longer matched by the receiver; commit writes synchronously before
			// returning.
			PrefEdit.commit();
		}

		// Receives the system broadcast when a download completes
		private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DownloadManager.Query query = new DownloadManager.Query();
				// The id carried in the broadcast is not read; any completion broadcast triggers a
				// lookup of the stored id, which defaults to 0 when nothing was saved.
				query.setFilterById(preferenceManager.getLong(strPref_Download_ID, 0));
				Cursor c = downloadManager.query(query);
				// moveToFirst is false when no download row matches the id, and then nothing is
				// reported.
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex("status");
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
						String strName = preferenceManager.getString(strPref_Download_NAME, "");
						// queueEvent runs the runnable on the GL rendering thread, so the native
						// call happens on that thread rather than the broadcast thread.
						mActivity.mGLSurfaceView.queueEvent(new Runnable() {

							@Override
							public void run() {
								ZergNativeHelp.nativeDownFacebookHeadReturn(strName);
							}
						});
					}
				}
				// Closed whether or not a row was found.
				c.close();
			}
		};

		public void destroy() {
			mActivity.unregisterReceiver(downloadReceiver);
		}

		// Shows the status of the current download as a toast
		private void CheckDownloadStatus() {
			DownloadManager.Query query = new DownloadManager.Query();
			long DownloadID = preferenceManager.getLong(strPref_Download_ID, 0);
			query.setFilterById(DownloadID);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex("status");
				int status = c.getInt(columnIndex);
				int columnReason = c.getColumnIndex("reason");
				// The reason column holds an error code for failed downloads and a pause code for
				// paused ones, so it is read once and interpreted per status.
				int reason = c.getInt(columnReason);

				// Statuses not listed here produce no toast.
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					Toast.makeText(mActivity.getApplicationContext(),
							"SUCCESSFUL", Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_FAILED:
					// Stays empty when the reason matches none of the listed codes, so the toast
					// then reads just "FAILED: ".
					String failedReason = "";
					switch (reason) {
					case DownloadManager.ERROR_CANNOT_RESUME:
						failedReason = "ERROR_CANNOT_RESUME";
						break;
					case DownloadManager.ERROR_DEVICE_NOT_FOUND:
						failedReason = "ERROR_DEVICE_NOT_FOUND";
						break;
					case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
						failedReason = "ERROR_FILE_ALREADY_EXISTS";
						break;
					case DownloadManager.ERROR_FILE_ERROR:
						failedReason = "ERROR_FILE_ERROR";
						break;
					case DownloadManager.ERROR_HTTP_DATA_ERROR:
						failedReason = "ERROR_HTTP_DATA_ERROR";
						break;
					case DownloadManager.ERROR_INSUFFICIENT_SPACE:
						failedReason = "ERROR_INSUFFICIENT_SPACE";
						break;
					case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
						failedReason = "ERROR_TOO_MANY_REDIRECTS";
						break;
					case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
						failedReason = "ERROR_UNHANDLED_HTTP_CODE";
						break;
					case DownloadManager.ERROR_UNKNOWN:
						failedReason = "ERROR_UNKNOWN";
						break;
					}
					Toast.makeText(mActivity.getApplicationContext(),
							"FAILED: " + failedReason, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PAUSED:
					String pausedReason = "";
					switch (reason) {
					case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
						pausedReason = "PAUSED_QUEUED_FOR_WIFI";
						break;
					case DownloadManager.PAUSED_UNKNOWN:
						pausedReason = "PAUSED_UNKNOWN";
						break;
					case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
						pausedReason = "PAUSED_WAITING_FOR_NETWORK";
						break;
					case DownloadManager.PAUSED_WAITING_TO_RETRY:
						pausedReason = "PAUSED_WAITING_TO_RETRY";
						break;
					}
					Toast.makeText(mActivity.getApplicationContext(),
							"PAUSED: " + pausedReason, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PENDING:
					Toast.makeText(mActivity.getApplicationContext(), "PENDING",
							Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_RUNNING:
					Toast.makeText(mActivity.getApplicationContext(), "RUNNING",
							Toast.LENGTH_LONG).show();
					break;
				}

			}

		}



	
	
	
}
