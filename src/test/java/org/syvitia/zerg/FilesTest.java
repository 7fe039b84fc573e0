/*
 * Tests file work: the friend picture download, moving a file, and crash reporting. Crash reports
 * are covered as gzipped text logs and as zipped dumps, sent one at a time or for every dump left
 * in the Debug folder. A local CrashReportServer takes the posts. Its forms hold each post's
 * fields and its data holds each uploaded body, in arrival order.
 */
package org.syvitia.zerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

public class FilesTest extends ZergTestBase {
	private CrashReportServer server;

	@Before
	public void startCrashReportServer() throws Exception {
		server = new CrashReportServer();
		// The report URL is static, so each test points it at its own fresh server before any
		// report is sent.
		UncaughtExceptionHandler.s_strReportUrl = server.url("/bugcollect.php");
	}

	@After
	public void stopCrashReportServer() {
		server.stop();
	}

	@Test
	public void friendPictureIsDownloadedAndReportedOnlyWhenSuccessful() {
		File dir = zerg.getCacheDir();
		ZergStaticHelp.downFacebookHead(dir.getPath(), "42");
		DownloadManager downloads = (DownloadManager) zerg.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
		// The picture URL asks for 50×50, and the file is saved as <id>.jpg in the given folder.
		assertEquals("https://graph.facebook.com/42/picture?height=50&width=50", request.getUri().toString());
		assertEquals(Uri.fromFile(new File(dir, "42.jpg")), request.getDestination());

		request.setStatus(DownloadManager.STATUS_FAILED);
		// A completion broadcast with a failed status must not notify the game.
		zerg.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		assertEquals(List.of(), calls());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		zerg.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		// Only a successful download reports the friend id to the game.
		assertEquals(List.of("nativeDownFacebookHeadReturn(42)"), calls());
	}

	@Test
	public void copyFileTaskMovesTheFileAndUpdatesTheSprite() throws Exception {
		File from = new File(zerg.getCacheDir(), "head.jpg");
		File to = new File(zerg.getFilesDir(), "head.jpg");
		Files.write(from.toPath(), new byte[] {1, 2, 3});
		ZergStaticHelp.copyFileTask(from.getPath(), to.getPath(), "head_42");
		idle();
		// The copy is a move: the source is gone and the target has all 3 bytes.
		assertFalse(from.exists());
		assertEquals(3, Files.readAllBytes(to.toPath()).length);
		// The game is told which sprite to refresh, using the name passed in.
		assertEquals(List.of("nativeUpdateUISprite(head_42)"), calls());
	}

	@Test
	public void errorLogIsWrittenPackedAndPosted() throws Exception {
		UncaughtExceptionHandler.sendErroreLog("java.lang.IllegalStateException at Game", zerg);
		UncaughtExceptionHandler.sendLog("update app error", zerg);
		// The error log and the plain log each produce one post.
		assertEquals(2, server.forms.size());
		Map<String, String> form = server.forms.get(0);
		// Each form carries version 1, the device id as the name, and java as the memo.
		assertEquals(List.of("1", ZergStaticHelp.getUDID(), "java"), List.of(form.get("version"), form.get("name"), form.get("memo")));
		// The body is gzip text holding the stack and the version line, e.g. Version:1.0.0 (1).
		String report = new String(new GZIPInputStream(new ByteArrayInputStream(server.data.get(0))).readAllBytes());
		assertTrue(report.contains("java.lang.IllegalStateException at Game"));
		assertTrue(report.contains("Version:1.0.0 (1)"));
		assertTrue(new String(new GZIPInputStream(new ByteArrayInputStream(server.data.get(1))).readAllBytes())
				.contains("update app error"));
	}

	@Test
	public void errorLogWithoutStorageOrContextKillsAndPostsNothing() {
		// A null context kills the process without posting anything.
		UncaughtExceptionHandler.sendErroreLog("stack", null);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without external storage the process is also killed, and the server gets no post.
		UncaughtExceptionHandler.sendErroreLog("stack", zerg);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(0, server.forms.size());
	}

	@Test
	public void dumpIsZippedWithDebugLogPostedAndDeleted() throws Exception {
		// The debug log is read from the lower-case debug folder and packed with the dump.
		String debug = ZergStaticHelp.getGetDocumentPath() + "/debug/";
		new File(debug).mkdirs();
		Files.write(new File(debug, "debug.log").toPath(), "last log".getBytes());
		File dump = new File(zerg.getCacheDir(), "native.dmp");
		Files.write(dump.toPath(), "minidump".getBytes());

		new UncaughtExceptionHandler().sendLogAndCash(dump.getPath(), 1, zerg);
		// A dialog shows while sending and closes once queued work runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.data.get(0)));
		List<String> entries = new ArrayList<>();
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			entries.add(entry.getName() + ":" + new String(zip.readAllBytes()));
		}
		// The zip holds the dump first and the debug log second, each under its file name.
		assertEquals(List.of("native.dmp:minidump", "debug.log:last log"), entries);
		assertFalse(dump.exists());
	}

	@Test
	public void eachLeftDumpIsSentInItsOwnZip() throws Exception {
		// Files.write does not create folders, so this test relies on the Debug folder existing
		// already.
		File dumps = new File(ZergStaticHelp.getGetDocumentPath() + "/Debug");
		Files.write(new File(dumps, "a.dmp").toPath(), "dump a".getBytes());
		Files.write(new File(dumps, "b.dmp").toPath(), "dump b".getBytes());
		List<Runnable> background = new ArrayList<>();
		// Background tasks are collected and then run on this thread, so every post has finished
		// before the checks.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler();
		handler.setContext(zerg);
		handler.autoSendLog();
		background.forEach(Runnable::run);

		// A set is used because the order in which dumps are sent is not fixed.
		Set<String> sent = new HashSet<>();
		for (byte[] data : server.data) {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
			sent.add(zip.getNextEntry().getName() + ":" + new String(zip.readAllBytes()));
		}
		assertEquals(Set.of("a.dmp:dump a", "b.dmp:dump b"), sent);
		// Each dump is deleted after it is sent, which leaves the Debug folder empty.
		assertEquals(0, dumps.list().length);
	}
}
