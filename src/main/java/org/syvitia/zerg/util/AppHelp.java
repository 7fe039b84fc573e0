/*
 * Adds a home-screen shortcut for the app, at most once. init must be called first, because every
 * other method uses the stored Zerg instance as its context. createShortCut checks a private
 * preference flag and then asks the launcher's favorites provider for a row titled with the app
 * name. That provider's authority comes from getAuthorityFromPermission. If neither check finds a
 * shortcut, it saves the flag and broadcasts an install-shortcut intent that targets the app's
 * launcher activity.
 */
package org.syvitia.zerg.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.syvitia.vikingstrike_tw.R;
import org.syvitia.vikingstrike_tw.Zerg;

public class AppHelp {
	private static final String PREFS_NAME = "MYAPPHELP";
	/**
	 * Only init sets this. If createShortCut runs before init, the null dereference is caught by
	 * its catch block and nothing happens.
	 */
	private Zerg mAppContent = null;
	
	public void init(Zerg mAppContent)
	{
		this.mAppContent = mAppContent;
	}
	/**
	 * Returns the authority of the first installed content provider whose read or write permission
	 * equals the given one, or null when the permission is empty or nothing matches. Without
	 * PackageManager.GET_PROVIDERS, info.providers stays unfilled.
	 */
	private String getAuthorityFromPermission(Context context, String permission){
	    if (TextUtils.isEmpty(permission)){
	      return null;
	    }
	   List<PackageInfo> packInfos = context.getPackageManager()
	     .getInstalledPackages(PackageManager.GET_PROVIDERS);
	    	if (packInfos != null){
		      for (PackageInfo info : packInfos){
			        ProviderInfo[] providers = info.providers;
			        	if (providers != null){
				          	for (ProviderInfo provider : providers){
				            	if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)){
				            		return provider.authority;
				            	}
				         	}
			        	}
	    		}
    		}
	    return null;
	}
	private boolean hasShortcut(){
	    // The launcher's settings provider is found by the permission that guards it rather than
	    // by a fixed authority.
	    String AUTHORITY = getAuthorityFromPermission(this.mAppContent.getApplicationContext(), "com.android.launcher.permission.READ_SETTINGS");
	    boolean hasShortCut = false;
	    Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
	    ContentResolver resolver = this.mAppContent.getContentResolver();
    	// Selects favorites whose title equals the app_name string. Any returned row counts as an
    	// existing shortcut.
    	Cursor cursor = resolver.query(CONTENT_URI, new String[] { "title" }, "title=?", new String[] { this.mAppContent.getString(R.string.app_name) }, null);
    	if ((cursor != null) && (cursor.moveToNext())){
    		hasShortCut = true;
    	}
    	if (cursor != null){
    		cursor.close();
    	}
    	return hasShortCut;
	}
	public void createShortCut(){
		try{
			SharedPreferences settings = this.mAppContent.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// The saved flag is checked first, so later runs skip the provider scan and query.
			if ((settings.getBoolean("hasShortcut", false)) || (hasShortcut())){
				return;
	    	}
			if (settings != null){
				SharedPreferences.Editor editor = settings.edit();
	      		if (editor != null){
	        		// The flag is saved before the broadcast is sent. Later calls return early
	        		// even if no launcher acts on the intent.
	        		editor.putBoolean("hasShortcut", true);
	        		editor.commit();
	      		}
	    	}
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	    	// With duplicate set to false, the intent asks the launcher not to add a second copy.
	    	shortcutintent.putExtra("duplicate", false);
	    	shortcutintent.putExtra("android.intent.extra.shortcut.NAME", this.mAppContent.getString(R.string.app_name));
	    	Parcelable icon = Intent.ShortcutIconResource.fromContext(this.mAppContent.getApplicationContext(), R.drawable.icon);
	    	shortcutintent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);
	    	// The class name is the package name, a dot, and getLocalClassName; for example,
	    	// package p and local name Zerg give p.Zerg.
	    	ComponentName comp = new ComponentName(this.mAppContent.getPackageName(), this.mAppContent.getPackageName() + "." + this.mAppContent.getLocalClassName());
	    	Intent mainIntent = new Intent("android.intent.action.MAIN").setComponent(comp);
	    	mainIntent.addCategory("android.intent.category.LAUNCHER");
	    	shortcutintent.putExtra("android.intent.extra.shortcut.INTENT", mainIntent);
	    	this.mAppContent.sendBroadcast(shortcutintent);
		}catch (Exception e){
		}
	}
	
}
