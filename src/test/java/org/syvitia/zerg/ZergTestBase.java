package org.syvitia.zerg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.Session;
import com.facebook.sdk.FacebookTool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.syvitia.billing.BillingService;
import org.syvitia.vikingstrike_tw.Zerg;

/** Starts Zerg as a device would, with storage mounted, an ANDROID_ID, and the game's static state of a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class ZergTestBase {
	/**
	 * The activity built for the current test, replaced before every test.
	 */
	protected Zerg zerg;

	@Before
	public void startZerg() throws Exception {
		ShadowZergNativeHelp.clear();
		BillingService.answerPaid(false);
		setStatic(PayTwo.class, "mBillingService", null);
		PayTwo.m_supportIAP = true;
		setStatic(FacebookTool.class, "mfacebookTool", null);
		setStatic(FacebookTool.class, "mStrUserId", "");
		setStatic(ZergStaticHelp.class, "s_mFaceBookTool", null);
		Session.setActiveSession(null);
		// Runs AsyncTask background work on the calling thread, so it has finished when the call
		// that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-0");
		zerg = Robolectric.buildActivity(Zerg.class).setup().get();
	}

	/**
	 * Writes a static field by reflection, private ones included; a wrong name throws
	 * NoSuchFieldException and fails the setup.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the tasks already posted to the main looper, such as the callbacks that the stubs post
	 * there.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> calls() {
		return ShadowZergNativeHelp.calls();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Removes and returns the oldest activity intent that Zerg started and no test has read yet,
	 * or null when none is left.
	 */
	Intent nextStarted() {
		return shadowOf(zerg).getNextStartedActivity();
	}
}
