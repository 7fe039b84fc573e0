/*
 * Tests what an activity start sends out: a billing check, AdX events, one launcher shortcut, and
 * any crash dump left from an earlier run. It also checks that the first-login event is reported
 * only once.
 */
package org.syvitia.zerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.syvitia.vikingstrike_tw.R;
import org.syvitia.vikingstrike_tw.Zerg;

public class StartTest extends ZergTestBase {

	@Test
	public void startChecksBillingSendsAdxShortcutAndLeftDumps() throws Exception {
		// The billing check is logged by the time the base setup finishes.
		assertEquals(List.of("billing supported checked for inapp"), logs("BillingService"));
		String udid = ZergStaticHelp.getUDID();
		File dump = new File(ZergStaticHelp.getGetDocumentPath() + "/Debug/last.dmp");
		// A dump left in the Debug folder should be sent by the next start.
		Files.write(dump.toPath(), "dump".getBytes());
		CrashReportServer server = new CrashReportServer();
		UncaughtExceptionHandler.s_strReportUrl = server.url("/bugcollect.php");

		Robolectric.buildActivity(Zerg.class).setup();

		List<String> events = new ArrayList<>();
		for (String log : logs("AdXConnect")) {
			if (log.startsWith("event")) {
				events.add(log);
			}
		}
		// Expects one signup event and two launch events, all carrying the UDID. Only the launch
		// events name iggid as currency.
		assertEquals(List.of("event signup data=" + udid + " currency=", "event launch data=" + udid + " currency=iggid",
				"event launch data=" + udid + " currency=iggid"), events);
		List<Intent> shortcuts = shadowOf(zerg.getApplication()).getBroadcastIntents();
		// Only one shortcut broadcast exists after the start.
		assertEquals(1, shortcuts.size());
		Intent shortcut = shortcuts.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(zerg.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(Zerg.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		// The icon resource path is cut down to its last segment, which must be icon.
		assertEquals("icon", ((Intent.ShortcutIconResource) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE))
				.resourceName.replaceAll(".*/", ""));

		assertEquals(1, server.forms.size());
		assertEquals("java", server.forms.get(0).get("memo"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.data.get(0)));
		assertEquals("last.dmp", zip.getNextEntry().getName());
		assertEquals("dump", new String(zip.readAllBytes()));
		// The start posts the leftover dump zipped under its file name, with memo java, and then
		// deletes it.
		assertFalse(dump.exists());
		server.stop();
	}

	@Test
	public void adxEventsCarryTheDeviceIdAndFirstLoginGoesOnce() {
		String udid = ZergStaticHelp.getUDID();
		ZergStaticHelp.sendFirstLogin();
		ZergStaticHelp.sendFirstLogin();
		ZergStaticHelp.sendEventToAdx("levelup");
		List<String> events = logs("AdXConnect");
		// Calling sendFirstLogin twice logs firstOpen only once. Other events are logged on every
		// call.
		assertEquals(1, events.stream().filter(e -> e.equals("event firstOpen data=" + udid + " currency=")).count());
		assertTrue(events.contains("event levelup data=" + udid + " currency="));
	}
}
