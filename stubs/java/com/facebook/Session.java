/*
 * Stand-in for the Facebook SDK 3 session, a sign-in service that cannot be had here. There is one
 * active session. Opening it signs in at once with a generated token and user id, kept in the app's
 * preferences so that a later session starts with the token loaded; closing it forgets them. The
 * status callback is posted to the main thread, as the SDK does.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Session {
	private static final String PREFS_NAME = "com.facebook.Session";
	private static Session sActiveSession = null;

	private final SharedPreferences mPrefs;
	private SessionState mState;
	private StatusCallback mCallback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public Session(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, 0);
		mState = getAccessToken() != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest.mCallback);
	}

	private void open(StatusCallback callback) {
		mCallback = callback;
		if (getAccessToken() == null) {
			mPrefs.edit()
					.putString("token", UUID.randomUUID().toString())
					.putString("user_id", String.valueOf(System.nanoTime()))
					.commit();
		}
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		mPrefs.edit().clear().commit();
		setState(SessionState.CLOSED);
	}

	private void setState(final SessionState state) {
		mState = state;
		final StatusCallback callback = mCallback;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, null);
				}
			});
		}
	}

	/** Nothing signs in through another activity here, so no result is this session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public String getAccessToken() {
		return mPrefs.getString("token", null);
	}

	String getUserId() {
		return mPrefs.getString("user_id", null);
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}
}
