/*
 * Stand-in for the native game: a Robolectric shadow of ZergNativeHelp that logs and keeps every call
 * the Java side makes into the game, with its arguments, so that a run can read what the game would
 * have received.
 */
package org.syvitia.zerg;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZergNativeHelp.class)
public class ShadowZergNativeHelp {
	private static final List<String> sCalls = new ArrayList<>();

	/** Each call received, as name(arguments). */
	public static synchronized List<String> calls() {
		// A copy, so a caller can read it outside the lock while further calls are recorded.
		return new ArrayList<>(sCalls);
	}

	public static synchronized void clear() {
		sCalls.clear();
	}

	private static synchronized void record(String name, Object... args) {
		String call = name + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toList()) + ")";
		Log.i("ZergNativeHelp", call);
		sCalls.add(call);
	}

	@Implementation
	public static void quickReconnect() {
		record("quickReconnect");
	}

	@Implementation
	public static void endCopyAssetFile() {
		record("endCopyAssetFile");
	}

	@Implementation
	public static void nativeExitApp() {
		record("nativeExitApp");
	}

	@Implementation
	public static void updateCopyAssetFileProgress(int progress) {
		record("updateCopyAssetFileProgress", progress);
	}

	@Implementation
	public static void onPurchaseOK() {
		record("onPurchaseOK");
	}

	@Implementation
	public static void onPurchaseFail(int reason) {
		record("onPurchaseFail", reason);
	}

	@Implementation
	public static void setDeviceInfo(String deviceInfo) {
		record("setDeviceInfo", deviceInfo);
	}

	@Implementation
	public static void setAccessPlatform(int platform) {
		record("setAccessPlatform", platform);
	}

	@Implementation
	public static void nativeEixtLoginView() {
		record("nativeEixtLoginView");
	}

	@Implementation
	public static void nativeSetPoneInfo(String model, String version, String system) {
		record("nativeSetPoneInfo", model, version, system);
	}

	@Implementation
	public static void nativeThridLoginResultReturn(String sContent) {
		record("nativeThridLoginResultReturn", sContent);
	}

	@Implementation
	public static void nativeDataChange() {
		record("nativeDataChange");
	}

	@Implementation
	public static void nativeLoginReturn(String sContent) {
		record("nativeLoginReturn", sContent);
	}

	@Implementation
	public static void nativeGetFriendListReturn(String sContent) {
		record("nativeGetFriendListReturn", sContent);
	}

	@Implementation
	public static void nativeDownFacebookHeadReturn(String sContent) {
		record("nativeDownFacebookHeadReturn", sContent);
	}

	@Implementation
	public static void nativeGetRuquestIds(String sContent) {
		record("nativeGetRuquestIds", sContent);
	}

	@Implementation
	public static void nativeFackRequestWait() {
		record("nativeFackRequestWait");
	}

	@Implementation
	public static void bindFackbookCallBack(String accessToken) {
		record("bindFackbookCallBack", accessToken);
	}

	@Implementation
	public static void nativeThrirdBindUrlResultReturn(String sContent) {
		record("nativeThrirdBindUrlResultReturn", sContent);
	}

	@Implementation
	public static void nativeUpdateUISprite(String name) {
		record("nativeUpdateUISprite", name);
	}

	@Implementation
	public static void nativeLoginOutReturn() {
		record("nativeLoginOutReturn");
	}
}
