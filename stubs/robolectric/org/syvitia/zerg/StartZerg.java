/*
 * The start of the program here (not a test): launches the real Zerg activity under Robolectric with
 * the stand-ins, calls ZergStaticHelp.initAppData() as the native game does when it starts, lets the
 * work finish, and prints what the stand-ins and the native game received. The README runs it with
 * `mvn test-compile exec:exec@start`.
 */
package org.syvitia.zerg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.syvitia.vikingstrike_tw.Zerg;

@RunWith(RobolectricTestRunner.class)
public class StartZerg {
	private static final List<String> TAGS = List.of("BillingService", "AdXConnect", "GcmNotifyTool", "ZergNativeHelp");

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartZerg.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		CrashReportServer crashReportServer = new CrashReportServer();
		// Points crash reports at the local server before the activity is built.
		UncaughtExceptionHandler.s_strReportUrl = crashReportServer.url("/bugcollect.php");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a device's own ANDROID_ID
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new Random().nextLong()));

		Zerg zerg = Robolectric.buildActivity(Zerg.class).setup().get();
		System.out.println("== Zerg started");
		ZergStaticHelp.initAppData();
		long end = System.currentTimeMillis() + 20000;
		while (!ShadowZergNativeHelp.calls().contains("endCopyAssetFile()") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		System.out.println("== What the stand-ins and the native game received, in order");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (TAGS.contains(item.tag)) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		for (Intent intent : shadowOf(zerg.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast " + intent.getAction() + " name="
					+ intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " target="
					+ ((Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		}
		System.out.println("== Document path " + ZergStaticHelp.getGetDocumentPath());
		for (File file : new File(ZergStaticHelp.getGetDocumentPath()).listFiles()) {
			System.out.println(file.getName() + (file.isFile() ? " " + file.length() + " bytes" : "/"));
		}
		System.out.println("== Crash reports received: " + crashReportServer.forms.size());
		crashReportServer.stop();
	}
}
