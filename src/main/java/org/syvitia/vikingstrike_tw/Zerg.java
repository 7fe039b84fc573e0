/*
 * Hosts the cocos2d-x game and wires up its Java-side services. onCreate sets the static instance
 * that getContext returns, then starts the helper, payment, AdX, shortcut and crash-log tools in
 * that order. onCreateView keeps the GL surface view. The Facebook callbacks use that view to
 * queue native calls, so those calls run on the GL thread rather than the caller's. A single
 * optional WebView overlay is created, pointed at a URL and removed only from inside runOnUiThread
 * runnables. Activity results are forwarded to ZergStaticHelp, and destruction is forwarded to the
 * AdX tool.
 */
package org.syvitia.vikingstrike_tw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.sdk.FacebookCallback;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvitia.zerg.AdxTool;
import org.syvitia.zerg.PayTwo;
import org.syvitia.zerg.UncaughtExceptionHandler;
import org.syvitia.zerg.ZergHelp;
import org.syvitia.zerg.ZergNativeHelp;
import org.syvitia.zerg.ZergStaticHelp;
import org.syvitia.zerg.util.AppHelp;

public class Zerg extends Cocos2dxActivity implements FacebookCallback {

	/**
	 * Set in onCreate and never cleared here. getContext therefore returns null until the first
	 * onCreate, and afterwards the most recently created activity.
	 */
	private static Zerg s_instance = null;
	/**
	 * Assigned in onCreateView. Every Facebook callback except the session one queues work on it,
	 * so they need the view to exist before they are called.
	 */
	public Cocos2dxGLSurfaceView mGLSurfaceView;
	private ZergStaticHelp mZergStaticHelp;
	private AdxTool mAdxTool;
	/**
	 * Null whenever no overlay is shown. removeWebView resets it after detaching and destroying
	 * the view.
	 */
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;

		// The helper is kept in a field because onActivityResult and SessionStatusCallback use it
		// later.
		mZergStaticHelp = new ZergStaticHelp();
		mZergStaticHelp.init(this);
		new PayTwo().init(this);

		// Kept in a field so that onDestroy can tear it down. The payment, shortcut and crash-log
		// tools are used once and dropped.
		mAdxTool = new AdxTool();
		mAdxTool.initAdx(this);
		mAdxTool.start();

		AppHelp appHelp = new AppHelp();
		appHelp.init(this);
		appHelp.createShortCut();

		// StartTest expects a crash dump left in the Debug folder to be posted and deleted during
		// this start.
		UncaughtExceptionHandler exceptionHandler = new UncaughtExceptionHandler();
		exceptionHandler.setContext(this);
		exceptionHandler.autoSendLog();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		mGLSurfaceView = super.onCreateView();
		return mGLSurfaceView;
	}

	@Override
	protected void onDestroy() {
		mAdxTool.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only after the superclass has handled them.
		mZergStaticHelp.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static access for code that holds no activity reference. The value is the same instance that
	 * s_instance keeps.
	 */
	public static Context getContext() {
		return s_instance;
	}

	/**
	 * AppDataTest expects collectDeviceInfo to report the device fields to the game through
	 * setDeviceInfo, joined with "-".
	 */
	public static void initApp() {
		new ZergHelp().collectDeviceInfo();
		ZergHelp.pushManagerInit();
	}

	public void displayWebView(final int x, final int y, final int width, final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Activity.runOnUiThread runs a runnable at once when already on the UI thread.
				// The earlier overlay is therefore gone before the new one is added, and at most
				// one ever exists.
				removeWebView();
				mWebView = new WebView(Zerg.this);
				// Width and height are in pixels, and x and y become the left and top margins in
				// the content frame. For example, (10, 20, 300, 200) places a 300×200 view 10 px
				// from the left and 20 px from the top.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = x;
				params.topMargin = y;
				addContentView(mWebView, params);
			}
		});
	}

	public void updateURL(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted runnables run in call order, so updateURL called right after
				// displayWebView finds the new view. With no overlay the URL is dropped, not kept
				// for later.
				if (mWebView != null) {
					mWebView.loadUrl(url);
				}
			}
		});
	}

	public void removeWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					((FrameLayout) mWebView.getParent()).removeView(mWebView);
					// The view is destroyed only after it has been detached, and the field is then
					// nulled so later calls see no overlay.
					mWebView.destroy();
					mWebView = null;
				}
			}
		});
	}

	@Override
	public void SessionStatusCallback(Session session, SessionState state, Exception exception) {
		// Only an open session acts. Closing or failed states, and the exception, are ignored.
		// FacebookTest expects nativeLoginReturn with the token to be followed by
		// nativeDataChange.
		if (session.isOpened()) {
			mZergStaticHelp.fackBookLoginReturn(session.getAccessToken());
			mZergStaticHelp.getFacebookUserInfo();
		}
	}

	@Override
	public void graphUserCallback(GraphUser user, Response response) {
		// The user and response are not passed on. The game receives only a change signal, run on
		// the GL thread.
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				ZergNativeHelp.nativeDataChange();
			}
		});
	}

	@Override
	public void getFriendListCallback(final String strFriendsJson) {
		// The JSON string is handed over unchanged, and queueEvent runs the native call on the GL
		// thread.
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				ZergNativeHelp.nativeGetFriendListReturn(strFriendsJson);
			}
		});
	}

	@Override
	public void sendRequestCallback(Vector<String> vectToIds, String strRequestId) {
		try {
			// For request id r1 sent to 12 and 13, the game receives an object with request "r1"
			// and to ["12","13"].
			JSONObject json = new JSONObject();
			json.put("request", strRequestId);
			json.put("to", new JSONArray(vectToIds));
			// The string is built on the calling thread, so the queued runnable captures only a
			// finished immutable value.
			final String strContent = json.toString();
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					ZergNativeHelp.nativeGetRuquestIds(strContent);
				}
			});
		} catch (JSONException e) {
			// On a JSON error only the stack trace is printed, and the game gets no callback at
			// all.
			e.printStackTrace();
		}
	}
}
