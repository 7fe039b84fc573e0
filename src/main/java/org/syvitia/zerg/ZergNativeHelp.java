/*
 * Declares static native entry points that Java code calls to pass events and results to the
 * native layer. Native methods have no Java bodies, so the library that defines them must be
 * loaded before any call. Here, ZergHelp calls endCopyAssetFile when the asset list is missing,
 * and calls setDeviceInfo with the dash-joined device string.
 */
package org.syvitia.zerg;

public class ZergNativeHelp {
	public static native void quickReconnect();
	public static native void endCopyAssetFile();
	public static native void nativeExitApp();
	public static native void updateCopyAssetFileProgress(int progress);
	
	public static native void onPurchaseOK();
	public static native void onPurchaseFail(int reason);
	
	public static native void setDeviceInfo(String deviceInfo);
	public static native void setAccessPlatform(int platform);
	
	public static native void nativeEixtLoginView();
	public static native void nativeSetPoneInfo(String model,String version,String system);
	public static native void nativeThridLoginResultReturn(String sContent);
	public static native void nativeDataChange();
	
	public static native void nativeLoginReturn(String sContent);
	public static native void nativeGetFriendListReturn(String sContent);
	public static native void nativeDownFacebookHeadReturn(String sContent);
	public static native void nativeGetRuquestIds(String sContent);
	public static native void nativeFackRequestWait();
	public static native void bindFackbookCallBack(String accessToken);
	public static native void nativeThrirdBindUrlResultReturn(String sContent);
	
	public static native void nativeUpdateUISprite(String name);
	public static native void nativeLoginOutReturn();
}
