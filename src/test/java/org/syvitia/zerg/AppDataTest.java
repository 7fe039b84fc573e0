/*
 * Robolectric tests of the app-data helpers: copying the start package out of the assets, the
 * device-info string and device-id fallbacks, storage paths and free space, package and patch
 * listings, signed APK updates and small helpers. Each test calls ZergStaticHelp or ZergHelp
 * statics against the activity from ZergTestBase. It runs queued work with idle and then checks
 * the recorded native calls or the files written.
 */
package org.syvitia.zerg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.syvitia.vikingstrike_tw.Zerg;

public class AppDataTest extends ZergTestBase {
	/**
	 * Asset file that the copy step places in the document folder under the same name.
	 */
	private static final String START_PACKAGE = "dod_android_start_10000.wpk";

	/**
	 * Reads the asset through the running activity, so the expected bytes always match what the
	 * copy step can see.
	 */
	private byte[] startPackage() throws Exception {
		return zerg.getAssets().open(START_PACKAGE).readAllBytes();
	}

	@Test
	public void initAppDataRegistersPushAndCopiesTheStartPackage() throws Exception {
		ZergStaticHelp.initAppData();
		// The copy finishes only after queued work runs, so idle comes before any check on the
		// file.
		idle();
		File copied = new File(ZergStaticHelp.getGetDocumentPath(), START_PACKAGE);
		assertArrayEquals(startPackage(), Files.readAllBytes(copied.toPath()));
		List<String> calls = calls();
		// The first recorded call is skipped. Progress must reach 100 and be followed directly by
		// endCopyAssetFile.
		assertEquals(List.of("updateCopyAssetFileProgress(100)", "endCopyAssetFile()"), calls.subList(1, 3));
		// Exactly one entry under this tag shows that push registration ran once.
		assertEquals(1, ShadowLog.getLogsForTag("GcmNotifyTool").size());
	}

	@Test
	public void startPackageCopyResumesAPartialFile() throws Exception {
		byte[] whole = startPackage();
		File target = new File(ZergStaticHelp.getGetDocumentPath(), START_PACKAGE);
		// Leaves only the first 10 bytes so that downFile has a partial file to complete.
		Files.write(target.toPath(), Arrays.copyOf(whole, 10));
		ZergHelp.downFile();
		idle();
		assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
		// The whole call list is checked here, so a resumed copy reports only progress 100 and the
		// end.
		assertEquals(List.of("updateCopyAssetFileProgress(100)", "endCopyAssetFile()"), calls());
	}

	/** A build whose assets hold no iphonehd/package_json.txt. */
	public static class ZergWithoutAssets extends Zerg {
		@Override
		public AssetManager getAssets() {
			// The system asset manager lacks the app's files, so reading the package list fails.
			return Resources.getSystem().getAssets();
		}
	}

	@Test
	public void withoutThePackageListTheCopyEndsAtOnce() {
		// A second activity is started on this subclass. Its startup calls are cleared so that
		// only downFile's calls remain.
		Robolectric.buildActivity(ZergWithoutAssets.class).setup();
		ShadowZergNativeHelp.clear();
		ZergHelp.downFile();
		idle();
		// With no package list, the copy step reports only its end and writes no start package.
		assertEquals(List.of("endCopyAssetFile()"), calls());
		assertFalse(new File(ZergStaticHelp.getGetDocumentPath(), START_PACKAGE).exists());
	}

	@Test
	public void deviceInformationIsJoinedFromTheDeviceAndManifest() {
		String udid = ZergStaticHelp.getUDID();
		// The device info is eight fields joined with "@". Field 0 is the UDID, 1 is "1", 2 to 4
		// are device, manufacturer and release, and 7 is the SDK level, 35 under this test setup.
		String[] info = ZergStaticHelp.getDeviceInfo().split("@");
		assertEquals(8, info.length);
		assertEquals(List.of(udid, "1", Build.DEVICE, Build.MANUFACTURER, Build.VERSION.RELEASE),
				Arrays.asList(info).subList(0, 5));
		assertEquals("35", info[7]);
		assertEquals("35", ZergHelp.GetandroidSDk());
		new ZergHelp().collectDeviceInfo();
		// collectDeviceInfo sends the same fields joined with "-" instead of "@".
		assertEquals("setDeviceInfo(" + String.join("-", info) + ")", calls().get(0));
		ZergStaticHelp.initGetPoneInfo();
		// The phone info call carries the device, the version name 1.0.0 and CH.
		assertEquals("nativeSetPoneInfo(" + Build.DEVICE + ", 1.0.0, CH)", calls().get(1));
		assertEquals("1.0.0", ZergStaticHelp.getVersion());
		assertEquals(1, ZergStaticHelp.getCurrentVersion());
		assertEquals("1.0.0", ZergStaticHelp.getVesionString());
		ConnectivityManager connectivity = (ConnectivityManager) zerg.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Type 0 becomes a disconnected MOBILE network and type 1 a connected WIFI network. The
		// expected name is that of the connected one.
		for (int type = 0; type < 2; type++) {
			NetworkInfo network = ShadowNetworkInfo.newInstance(null, type, 0, true,
					type == 1 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			ReflectionHelpers.setField(network, "mTypeName", type == 1 ? "WIFI" : "MOBILE");
			shadowOf(connectivity).setNetworkInfo(type, network);
		}
		assertEquals("WIFI", ZergStaticHelp.getActiveNetWorkName());
	}

	@Test
	public void deviceIdIsCachedAndTakenFromMacThenPhoneThenAndroidId() {
		WifiManager wifi = (WifiManager) zerg.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager phone = (TelephonyManager) zerg.getSystemService(Context.TELEPHONY_SERVICE);
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(noMac);
		wifi.setWifiEnabled(true);
		shadowOf(phone).setDeviceId("imei-1");
		Settings.Secure.putString(zerg.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		String first = ZergStaticHelp.getUDID();
		// Preferences already hold an id from setup, so the first call ignores the MAC, IMEI and
		// Android id set just above.
		assertEquals("cached from the start", "android-0", first);

		// Clearing MyPrefsFile removes the cached id and forces the next call to look it up again.
		zerg.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
		// The MAC is null here, so the IMEI is used.
		assertEquals("imei-1", ZergStaticHelp.getUDID());
		shadowOf(phone).setDeviceId("imei-2");
		// The new IMEI is ignored because imei-1 is now cached.
		assertEquals("imei-1", ZergStaticHelp.getUDID());

		zerg.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
		shadowOf(phone).setDeviceId(null);
		// With no MAC and no IMEI, the Android id is the fallback.
		assertEquals("android-1", ZergStaticHelp.getUDID());

		zerg.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
		WifiInfo mac = ShadowWifiInfo.newInstance();
		shadowOf(mac).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setConnectionInfo(mac);
		shadowOf(phone).setDeviceId("imei-3");
		// A real MAC takes precedence over an IMEI that is also available.
		assertEquals("aa:bb:cc:dd:ee:ff", ZergStaticHelp.getUDID());

		zerg.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(phone).setReadPhoneStatePermission(false);
		// The default WifiInfo MAC is treated like no MAC. Phone state is unreadable, so the
		// Android id is used.
		assertEquals("the fixed MAC of Android 6 and later", "android-1", ZergStaticHelp.getUDID());
	}

	@Test
	public void storageFollowsTheMountedState() {
		// Registers 1000 blocks with 600 free and 512 available. ShadowStatFs uses 4096-byte
		// blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);
		assertTrue(ZergStaticHelp.getSdCardStatus());
		assertEquals(zerg.getExternalFilesDir(null).getAbsolutePath(), ZergStaticHelp.getGetDocumentPath());
		// Free space is measured in whole megabytes from available blocks: 512 × 4096 = 2,097,152
		// bytes, which is 2 MB.
		assertEquals(512 * 4096 / 1024 / 1024, ZergStaticHelp.getFreeSpace());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(ZergStaticHelp.getSdCardStatus());
		// Once external storage is gone, the document folder moves to internal files and free
		// space reads 0.
		assertEquals(zerg.getFilesDir().getPath(), ZergStaticHelp.getGetDocumentPath());
		assertEquals(0, ZergStaticHelp.getFreeSpace());
	}

	@Test
	public void downloadedPackagesAreListedPathHash() throws Exception {
		String doc = ZergStaticHelp.getGetDocumentPath();
		// Only .wpk files directly in the document folder should be listed. notes.txt and the
		// patch directory must not appear.
		new File(doc, "a.wpk").createNewFile();
		new File(doc, "notes.txt").createNewFile();
		new File(doc + "/patch").mkdirs();
		new File(doc + "/patch/p1.wpk").createNewFile();
		// Expansion files are looked up under Android/obb/<package> on external storage.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + zerg.getPackageName());
		obb.mkdirs();
		new File(obb, "main.obb").createNewFile();
		// Each listed path is followed by "#", including the last one.
		assertEquals(doc + "/a.wpk#", ZergStaticHelp.getAllPackages());
		assertEquals(doc + "/patch/p1.wpk#", ZergStaticHelp.getAllPatches());
		assertEquals(obb.getAbsolutePath() + "/main.obb#", ZergStaticHelp.getGooglePlayAndroidObbPackage());
	}

	@Test
	public void missingPackageFoldersListNothingAndAreMade() {
		File doc = new File(ZergStaticHelp.getGetDocumentPath());
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + zerg.getPackageName());
		// An absent patch or obb folder yields an empty string, and the folder is created as a
		// side effect.
		assertEquals("", ZergStaticHelp.getAllPatches());
		assertEquals("", ZergStaticHelp.getGooglePlayAndroidObbPackage());
		assertTrue(new File(doc, "patch").isDirectory());
		assertTrue(obb.isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new File(zerg.getFilesDir(), "x.wpk").delete();
		// File.delete removes only an empty folder, so x.wpk is deleted first to let the folder
		// go.
		zerg.getFilesDir().delete();
		assertEquals("", ZergStaticHelp.getAllPackages());
		// getAllPackages recreates the internal document folder when it is missing.
		assertTrue(zerg.getFilesDir().isDirectory());
	}

	@Test
	public void updateInstallsOnlyAnApkSignedLikeTheApp() throws Exception {
		String doc = ZergStaticHelp.getGetDocumentPath();
		// The app's own signature, which downloaded APKs are compared against.
		Signature ours = new Signature("0102");
		shadowOf(zerg.getPackageManager()).getInternalMutablePackageInfo(zerg.getPackageName()).signatures =
				new Signature[] {ours};
		File forged = new File(doc, "forged.apk");
		Files.write(forged.toPath(), new byte[] {1});
		PackageInfo forgedInfo = new PackageInfo();
		forgedInfo.packageName = zerg.getPackageName();
		forgedInfo.signatures = new Signature[] {new Signature("0909")};
		// The forged APK reports the same package name but a different signature. The unsigned APK
		// has no archive info at all.
		shadowOf(zerg.getPackageManager()).setPackageArchiveInfo(forged.getAbsolutePath(), forgedInfo);
		File unsigned = new File(doc, "unsigned.apk");
		Files.write(unsigned.toPath(), new byte[] {1});

		ZergStaticHelp.doUpdateApp("forged.apk");
		ZergStaticHelp.doUpdateApp("unsigned.apk");
		// Rejected APKs are deleted, and no install screen is started for them.
		assertFalse(forged.exists());
		assertFalse(unsigned.exists());
		assertEquals(null, nextStarted());

		File update = new File(doc, "update.apk");
		Files.write(update.toPath(), new byte[] {1});
		PackageInfo updateInfo = new PackageInfo();
		updateInfo.packageName = zerg.getPackageName();
		updateInfo.signatures = new Signature[] {ours};
		shadowOf(zerg.getPackageManager()).setPackageArchiveInfo(update.getAbsolutePath(), updateInfo);
		ZergStaticHelp.doUpdateApp("update.apk");
		Intent install = nextStarted();
		// An APK with a matching signature is opened by file URI with the APK MIME type, and the
		// process is then killed.
		assertEquals("file://" + update, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void updateFromMarketOpensTheStorePage() {
		ZergStaticHelp.doUpdateAppFromMarket();
		assertEquals("market://details?id=" + zerg.getPackageName(), nextStarted().getDataString());
	}

	@Test
	public void smallHelpers() {
		// Form encoding turns a space into "+" and "&" into %26.
		assertEquals("a+b%26c", ZergStaticHelp.uRLEncoderencode("a b&c"));
		ZergStaticHelp javaActivity = (ZergStaticHelp) ZergStaticHelp.getJavaActivity();
		ZergStaticHelp.setFilerFacebookFriends("{\"friends\":[\"7\",\"8\"]}");
		assertEquals(List.of("7", "8"), javaActivity.getFilerFriends());
		// Malformed JSON leaves the filter list empty rather than keeping the earlier 7 and 8.
		ZergStaticHelp.setFilerFacebookFriends("{\"friends\":[\"7\",");
		assertTrue(javaActivity.getFilerFriends().isEmpty());
		// getJavaActivity returns the same helper object each time.
		assertSame(javaActivity, ZergStaticHelp.getJavaActivity());
	}
}
