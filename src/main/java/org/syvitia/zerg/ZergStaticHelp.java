/*
 * Static bridge between the native game engine and the Android activity: init stores the Zerg
 * activity, then the static methods read device and package data, list package files under the
 * app's document directory, start intents and drive one shared Facebook tool object. Nearly every
 * method dereferences s_instance, so init (or initAdx) must run first. View and Facebook work is
 * posted with runOnUiThread, while results for native code go back through queueEvent on the
 * activity's GL surface view, so native callbacks run on the GL thread. The server, user and
 * verify URL values are static fields shared through plain setters and getters.
 */
package org.syvitia.zerg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AndroidException;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.exercise.download.AndroidDownloadManager;
import com.facebook.sdk.FacebookTool;
import com.igg.gcm.NetTool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.syvitia.vikingstrike_tw.R;
import org.syvitia.vikingstrike_tw.Zerg;
import org.syvitia.zerg.util.CopyFileTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZergStaticHelp {

    private static String mserverId;
    private static String muserID;
    private static String mverifyURL;
    /**
     * Last URL passed to one of the three login-view methods; each posted runnable reads this
     * field when it runs, not when it is posted, so a later call made before the runnable runs
     * changes the URL it opens.
     */
    private static String mStrUrl;
    /**
     * The activity every static method works through; null until init or initAdx runs.
     */
    private static Zerg s_instance = null;
    /**
     * Set by init and handed to native code through getJavaActivity, so the instance methods below
     * can be reached from there.
     */
    private static ZergStaticHelp s_ZergStaticHelp = null;
    /**
     * Created lazily by whichever of bindFacebook, changeFacebookLogin, loginOut, initlogin or
     * sendFilteredChallenge runs first; the other Facebook methods do nothing while it is null.
     */
    private static FacebookTool s_mFaceBookTool = null;
    /**
     * Friend ids filled by setFilerFacebookFriends and passed to the Facebook tool by
     * sendFilteredChallenge.
     */
    private static Vector<String> mVectFilterFriends = new Vector<String>();
    /**
     * The download manager and helper are built at class load; init wires them to the activity.
     */
    private static AndroidDownloadManager mDownloadManager = new AndroidDownloadManager();
    private static ZergHelp mZergHelp = new ZergHelp();
    /**
     * Preferences file used only to cache the device id in getUDID.
     */
    private static final String PREFS_NAME = "MyPrefsFile";

    /**
     * The activity is stored before the download manager and helper receive it; a
     * NameNotFoundException from the helper is only printed, so init still completes.
     */
    public void init(Zerg zergInstance) {
        s_instance = zergInstance;
        s_ZergStaticHelp = this;
        mDownloadManager.onInit(s_instance);
        try {
            mZergHelp.init(s_instance);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public static void initAppData(){
        Zerg.initApp();
    }
    
    public static String getMverifyURL()
    {
        return mverifyURL;
    }
    public static String getMuserID()
    {
        return muserID;
    }
    public static String getMserverId()
    {
        return mserverId;
    }
    /**
     * Only replaces the activity; it does not set s_ZergStaticHelp or wire the download manager or
     * helper as init does.
     */
    public void initAdx(Zerg zergInstance)
    {
	    s_instance = zergInstance;
    }
    /**
     * Reads the version from the string resources, unlike getVersion, which reads the installed
     * package's versionName.
     */
    public static String getVesionString(){
    	return s_instance.getResources().getString(R.string.game_version);
    }
    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersion(){
    	String version = "";
    	try {  
            PackageInfo pInfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);  
            version = pInfo.versionName;
	   } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();  
	   }  
    	return version;
    }
    /**
     * Sources are tried in order: the cached preference value, the Wi-Fi MAC address, the
     * telephony device id, then ANDROID_ID; whichever is found is cached, so later calls return it
     * straight from preferences. Returns null only when every source fails.
     */
    public static String getUDID() {
        String strDeviceId = null;
        SharedPreferences settings = s_instance.getSharedPreferences(PREFS_NAME,
                0);
        if (settings != null) {
            String strCacheDeviceId = settings.getString("DeviceId", null);
            if (strCacheDeviceId != null) {
                return strCacheDeviceId;
            }
        }
        TelephonyManager tm = (TelephonyManager) s_instance
                .getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) s_instance
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        strDeviceId = wInfo.getMacAddress();
        // The polling below makes up to 10 reads 500 ms apart, so it can block the calling thread
        // for about 5 seconds; Wi-Fi is left enabled afterwards.
        if (null == strDeviceId && !wifiManager.isWifiEnabled()) {
            // Turn wifi on and wait for the MAC address to become readable
            wifiManager.setWifiEnabled(true);
            for (int i = 0; i < 10; i++) {
                wInfo = wifiManager.getConnectionInfo();
                strDeviceId = wInfo.getMacAddress();
                if (null != strDeviceId) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Since Android 6 every device reads this same fixed MAC, so it identifies none
        if ("02:00:00:00:00:00".equals(strDeviceId)) {
            strDeviceId = null;
        }
        if (null == strDeviceId) {
            try {
                strDeviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 6 and later refuse it without the phone permission granted at run time
            }
            // A telephony id is cached and returned right away, skipping the shared store at the
            // end.
            if (null != strDeviceId) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putString("DeviceId", strDeviceId);
                    editor.commit();
                }
                return strDeviceId;
            } else {
                // Last fallback, used only when both the MAC and the telephony id are unavailable.
                String strAndroidId = Settings.Secure.getString(
                        s_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (null != strAndroidId) {
                    SharedPreferences.Editor editor = settings.edit();
                    if (editor != null) {
                        editor.putString("DeviceId", strAndroidId);
                        editor.commit();
                    }
                    return strAndroidId;
                }
            }
        }
        // Reached with a usable MAC address, or with null when ANDROID_ID was also null.
        SharedPreferences.Editor editor = settings.edit();
        if (editor != null) {
            editor.putString("DeviceId", strDeviceId);
            editor.commit();
        }
        return strDeviceId;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getCurrentVersion() {
        int nCurVersion = 0;

        try {
            PackageInfo pinfo = s_instance.getPackageManager().getPackageInfo(
                    s_instance.getPackageName(), 0);
            nCurVersion = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return nCurVersion;
    }

    public static boolean getSdCardStatus() {
        String sdCard = Environment.getExternalStorageState();
        return sdCard.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The block count is multiplied by the block size as long before dividing, then cast to int;
     * for example, 262144 available blocks of 4096 bytes give 1073741824 bytes, which is 1024 MB.
     * Returns 0 when no external media is mounted.
     */
    public static int getFreeSpace() {
        String sdCard = Environment.getExternalStorageState();
        boolean isExist = sdCard.equals(Environment.MEDIA_MOUNTED);
        int MBytesAvailable = 0;
        if (isExist) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            MBytesAvailable = (int) (availableBlocks * blockSize / 1024 / 1024);
        }
        return MBytesAvailable;
    }

    /**
     * Uses internal storage when no external media is mounted, otherwise the app's external files
     * directory, and a fixed path under external storage when that directory is null.
     */
    public static String getGetDocumentPath() {
        if (!getSdCardStatus()) {
            File file = s_instance.getFilesDir();
            return file.getPath();
        }

        File file = s_instance.getExternalFilesDir(null);

        if (file == null) {
            return Environment.getExternalStorageDirectory()
                    + "/android/org.syvitia.zerg/files";
        }

        return file.getAbsolutePath();
    }

    /**
     * Finishes the activity; does nothing before init.
     */
    public static void cleanAndExit() {
        if (s_instance == null) {
            return;
        }
        s_instance.finish();
    }

    /**
     * Every network is checked, and the last one in the CONNECTED state wins; returns "" when none
     * is connected.
     */
    public static String getActiveNetWorkName() {
        ConnectivityManager connectivity = (ConnectivityManager) s_instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String strNetWorkName = "";
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        strNetWorkName = info[i].getTypeName();
                    }
                }
            }
        }
        return strNetWorkName;
    }

    /**
     * The flag is kept in preferences named after Cocos2dxHelper.sPackageName, a different file
     * from PREFS_NAME, and it is committed before the event call, so the event is sent only while
     * the flag is unset.
     */
    public static void sendFirstLogin() {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = s_instance.getSharedPreferences(
                        Cocos2dxHelper.sPackageName, Context.MODE_PRIVATE);
                boolean bFirstLoginSent = settings.getBoolean("firstlogin", false);
                if (!bFirstLoginSent) {
                    /* remember that the first login has already been reported */
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("firstlogin", true);
                    editor.commit();
                    AdXConnect.getAdXConnectEventInstance(
                            s_instance.getApplicationContext(), "firstOpen",
                            getUDID(), "");
                }
            }
        });
    }

    /**
     * getUDID runs inside the posted runnable, on the UI thread.
     */
    public static void sendEventToAdx(final String event) {
        Log.v("sendEventToAdx", "event: " + event);
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String userDeviceId = getUDID();
                AdXConnect.getAdXConnectEventInstance(
                        s_instance.getApplicationContext(), event,
                        userDeviceId, "");
            }
        });
    }

    /**
     * Scans the document directory for .apk files; only a file named exactly strAppName is
     * installed, after its signature check, and the process is then killed. Creates the directory
     * when it is missing, and reports any exception through UncaughtExceptionHandler.sendLog.
     */
    public static void doUpdateApp(String strAppName) {
        try {
            File file = new File(getGetDocumentPath());
            if (file.exists()) {
                File[] files = file.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".apk");
                    }
                });
                for (File f : files) {
                    if (f.getName().equals(strAppName)) {
                        // An archive that fails the signature check is deleted and the scan stops
                        // without installing anything.
                        if (!isSignedLikeThisApp(f)) {
                            f.delete();
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://"
                                        + f.toString()),
                                "application/vnd.android.package-archive");
                        s_instance.startActivity(intent);
                        // The process is killed right after the installer activity starts, so
                        // nothing after this line runs.
                        android.os.Process.killProcess(android.os.Process.myPid());

                        break;
                    }
                    // Only .apk files that precede the match, or all of them when none matches,
                    // are marked for deletion at exit.
                    f.deleteOnExit();
                }
            } else {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UncaughtExceptionHandler.sendLog("update app error",
                    s_instance);
        }
    }
	
	/**
	 * True only when the archive parses, carries signatures, has this app's package name, and its
	 * signature array equals the installed one element by element in the same order; false if the
	 * installed package info cannot be read.
	 */
	private static boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = s_instance.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !s_instance.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(s_instance.getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Returns every .wpk path, each followed by '#'; for example, a.wpk and b.wpk in /d give
	 * "/d/a.wpk#/d/b.wpk#". Returns "" when there are none, when the directory had to be created,
	 * or on error.
	 */
	public static String getAllPackages(){
		String strPackagePath = "";
		try {
            File file = new File(getGetDocumentPath());
            // When no media is mounted getGetDocumentPath already returned the files directory, so
            // this picks the same place.
            if(!getSdCardStatus()){
                file = s_instance.getFilesDir();
            }
            
            if(file.exists()){
                File[] files = file.listFiles(new FilenameFilter() {
                    
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".wpk");
                    }
                });
                for(File f : files){
                    strPackagePath = strPackagePath + f.getAbsolutePath();
                    strPackagePath = strPackagePath + "#"; 
                }
            }else{
                file.mkdirs();
            }
		} catch (Exception e) {
			e.printStackTrace();
			UncaughtExceptionHandler.sendLog("getAllPackages error", s_instance);
			strPackagePath = "";
		}
		return strPackagePath;
	}
	
	/**
	 * Lists .obb files in the expansion directory named after Cocos2dxHelper.sPackageName, in the
	 * same '#'-terminated form; unlike the other listers, an error here is only printed, not sent
	 * as a log.
	 */
	public static String getGooglePlayAndroidObbPackage(){
		String strPackagePath = "";
		try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + Cocos2dxHelper.sPackageName;
            File file = new File(path);            
            if(file.exists()){
                File[] files = file.listFiles(new FilenameFilter() {
                    
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".obb");
                    }
                });
                for(File f : files){
                    strPackagePath = strPackagePath + f.getAbsolutePath();
                    strPackagePath = strPackagePath + "#";                    
                }
            }else{
                file.mkdirs();
            }
		} catch (Exception e) {
			e.printStackTrace();
			strPackagePath = "";
		}
		return strPackagePath;
	}
	
	/**
	 * Same '#'-terminated listing as getAllPackages, but for .wpk files in the patch subdirectory,
	 * which is created when missing.
	 */
	public static String getAllPatches(){
		String strPackagePath = "";
		
		try {	        
			File file = new File(getGetDocumentPath() + "/patch");
			if (!getSdCardStatus()) {
				file = new File(s_instance.getFilesDir() + "/patch");
			} 

	        if(file.exists()){
	            File[] files = file.listFiles(new FilenameFilter() {
	                
	                public boolean accept(File dir, String name) {
	                    return name.endsWith(".wpk");
	                }
	            });
	            for(File f : files){
	                strPackagePath = strPackagePath + f.getAbsolutePath();
	                strPackagePath = strPackagePath + "#";
	            }
	        }else{
	            file.mkdirs();
	        }
		} catch (Exception e) {
			e.printStackTrace();
			UncaughtExceptionHandler.sendLog("getAllPatches error", s_instance);
			strPackagePath = "";
		}
        return strPackagePath;
    }

	public static String getDeviceInfo(){
		
		return mZergHelp.getDevice();
		
	}	
	
	/**
	 * Always returns true; the dialog is shown only once the activity exists, and OK hands the
	 * exit to native code.
	 */
	public static boolean showQuitDialog(){
		if(s_instance != null)
		{
			Dialog dialog = new AlertDialog.Builder(s_instance)
	        .setTitle(s_instance.getString(R.string.app_name))
	        .setMessage(s_instance.getString(R.string.exit_game))
	        .setPositiveButton(s_instance.getString(R.string.Ok), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	dialog.cancel();
	            	ZergNativeHelp.nativeExitApp();
	            }
	        })
	        .setNegativeButton(s_instance.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.cancel();
	            }
	        }).create();
	        dialog.show();
		}
		return true;
	}
	
	/**
	 * facebookLoginView, baiduLoginView and googleLoginView build the same intent; only their log
	 * text differs.
	 */
	public static void facebookLoginView(String strUrl){
		mStrUrl = strUrl;
		Log.v("test", "android facebookLoginView");
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	Intent intent = new Intent(s_instance, ThirdLoginViewActivity.class);
            	intent.putExtra("URL", mStrUrl);
            	s_instance.startActivityForResult(intent, 0);
            }
        });
		    
	}
	
	public static void baiduLoginView(String strUrl){
		mStrUrl = strUrl;
		Log.v("test", "android baiduLoginView");
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	Intent intent = new Intent(s_instance, ThirdLoginViewActivity.class);
            	intent.putExtra("URL", mStrUrl);
            	s_instance.startActivityForResult(intent, 0);
            }
        });
	}
	
	public static void googleLoginView(String strUrl){
		mStrUrl = strUrl;
		Log.v("test", "android googleLoginView");
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	Intent intent = new Intent(s_instance, ThirdLoginViewActivity.class);
            	intent.putExtra("URL", mStrUrl);
            	s_instance.startActivityForResult(intent, 0);
            }
        });
	}
	
	/**
	 * Opens the store page for Cocos2dxHelper.sPackageName; FLAG_ACTIVITY_NEW_TASK starts it in a
	 * new task.
	 */
	public static void doUpdateAppFromMarket() {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + Cocos2dxHelper.sPackageName));
		Log.v("test", Cocos2dxHelper.sPackageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		s_instance.startActivity(intent);

	}
	
	/**
	 * Any exception, such as no activity able to handle the URL, is swallowed.
	 */
	public static void openOutWebView(String strUrl)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(strUrl));
			s_instance.startActivity(intent);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Builds a send intent with the single recipient in an array, as EXTRA_EMAIL requires, plus
	 * the subject.
	 */
	public static void sendMail(String strToMail, String strSubject)
	{
	    String[] strToMailArr = { strToMail };
	    final Intent it = new Intent(Intent.ACTION_SEND);
	    it.setType("plain/text");
	    it.putExtra(android.content.Intent.EXTRA_EMAIL, strToMailArr);
	    it.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
	    s_instance.startActivity(it);
	}
	
	public static void showWebview(final String strUrl)
	{
		Log.v("test", "android showWebview");
		s_instance.runOnUiThread( new Runnable(){
		    @Override
            public void run() {	
		        try{
		            if(strUrl.indexOf("market://") == -1){
		                Intent intent = new Intent(s_instance, WebViewActivity.class);
		                intent.putExtra("URL", strUrl);
		                intent.putExtra("showDialog", false);
		                s_instance.startActivityForResult(intent, 0);
		            }else{				
		                // Market links get this app's package name appended
		                Uri uri = Uri.parse(strUrl+s_instance.getApplicationInfo().packageName);
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                s_instance.startActivity(intent);
		            }
		        }catch(Exception e)
		        {
		            
		        }
		    }
		});
		
	}
	
	public static void setVerifyURL(String url)
	{
	    mverifyURL = url;
	}
	public static void setUserID(String userID)
	{
	    muserID = userID;
	}
	public static void setServerID(String serverId)
	{
	    mserverId = serverId;
	}
	/**
	 * Kills the process at once without finishing the activity, unlike cleanAndExit.
	 */
	public static void exitApp()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Encodes as form data in UTF-8; for example, "a b&c" becomes "a+b%26c". Returns "" if
	 * encoding fails.
	 */
	public static String uRLEncoderencode(String strText)
	{
		String strEnCodeText = "";
		try
		{			
			strEnCodeText = URLEncoder.encode(strText, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return strEnCodeText;
	}

	/**
	 * Passes Build.DEVICE, the versionName and the fixed code "CH" to native code;
	 * NameNotFoundException is an AndroidException, so a failed lookup skips the native call
	 * silently.
	 */
	public static void initGetPoneInfo()
	{
		try
		{
			String strPhoneModel = Build.DEVICE;
			String strVersionName = "";
			String strVercode = "";
			
			PackageInfo info = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);
			strVersionName = info.versionName;
			strVercode = "CH";
			ZergNativeHelp.nativeSetPoneInfo(strPhoneModel, strVersionName, strVercode);		
		}
		catch(AndroidException tx){
		}
	}
	
	/**
	 * Does nothing until the Facebook tool exists.
	 */
	public static void getfriends()
	{
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {	
          
			if(s_mFaceBookTool != null)
			{
				 s_mFaceBookTool.getfriends();
			}
            }
		});
	}
	
	/**
	 * The request is made on the UI thread; the URL is logged only after it returns, and
	 * exceptions are swallowed.
	 */
	public static void httpGet(final String strUrl)
	{
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	
            	 try 
		         {
            		 NetTool.executeHttpGet(strUrl);
            		 Log.v("test", strUrl);
		         }catch (Exception e) { 
		        	
		         }
            }
       });
		
	}
	
	/**
	 * Returns the ZergStaticHelp set by init, not the activity; null before init.
	 */
	public static Object getJavaActivity() {
		return s_ZergStaticHelp;
	}

	/**
	 * displayWebView, updateURL and removeWebView forward to the activity unchanged.
	 */
	public void displayWebView(int x, int y, int width, int height) {
		s_instance.displayWebView(x, y, width, height);
		
	}
		
	public void updateURL(String url) {
		s_instance.updateURL(url);
	}
	public void removeWebView() {
		s_instance.removeWebView();
	}
	
	
	/**
	 * Starts a Facebook login with true only when getFacebookToolInstance reports that no token
	 * was loaded.
	 */
	public static void bindFacebook()
	{
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	
            	if(s_mFaceBookTool == null)
        		{
        			s_mFaceBookTool = new FacebookTool();
        		}
        		boolean bTokenLoaded = s_mFaceBookTool.getFacebookToolInstance(s_instance, s_instance);
        		if(!bTokenLoaded)
        		{
        			s_mFaceBookTool.loginFacebook(true);		
        		}
            }
       });
	}
	
	/**
	 * Always starts a login, passing false where bindFacebook passes true.
	 */
	public static void changeFacebookLogin()
	{
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	
            	if(s_mFaceBookTool == null)
        		{
        			s_mFaceBookTool = new FacebookTool();
        		}

        		s_mFaceBookTool.loginFacebook(false);	
            }
       });
	}
	
	public static void loginOut()
	{
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	
            	if(s_mFaceBookTool == null)
        		{
        			s_mFaceBookTool = new FacebookTool();
        		}

        		s_mFaceBookTool.Logout();	
            }
       });
	}
	
	/**
	 * Runs on the caller's thread; with no loaded token native code gets an empty login result at
	 * once, otherwise a wait is queued on the GL thread.
	 */
	public static void initlogin()
	{		
		if(s_mFaceBookTool == null)
		{
			s_mFaceBookTool = new FacebookTool();
		}
		boolean bTokenLoaded = s_mFaceBookTool.getFacebookToolInstance(s_instance, s_instance);
		if(!bTokenLoaded)
		{
			ZergNativeHelp.nativeLoginReturn("");
		}else
		{
			s_instance.mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				ZergNativeHelp.nativeFackRequestWait();
			}
			});
		}
	}
	/**
	 * Sends the tool's access key to the bind callback when isBindLogin is true, otherwise to the
	 * login callback; both run on the GL thread, and nothing happens before the tool exists.
	 */
	public void fackBookLoginReturn(String strKey)
	{
		if(s_mFaceBookTool != null)
		{
			if(s_mFaceBookTool.isBindLogin())
			{
				s_instance.mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					ZergNativeHelp.bindFackbookCallBack(s_mFaceBookTool.GetAccessKey());
				}
				});
			}else
			{
				s_instance.mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					ZergNativeHelp.nativeLoginReturn(s_mFaceBookTool.GetAccessKey());
				}
				});
			}			
		}
	}
	
	/**
	 * getFacebookUserInfo and publishInstallAsync forward to the tool and do nothing while it is
	 * null.
	 */
	public void getFacebookUserInfo()
	{
		if(s_mFaceBookTool != null)
		{
			s_mFaceBookTool.getFacebookUserInfo();
		}
	}
	
	public void publishInstallAsync()
	{
		if(s_mFaceBookTool != null)
		{
			s_mFaceBookTool.publishInstallAsync();
		}
	}

	/**
	 * The result goes to the Facebook tool first. Activity.RESULT_CANCELED also
	 * closes the native login view. Nothing happens before the Facebook tool exists.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(s_mFaceBookTool != null)
		{
			s_mFaceBookTool.activityResult(requestCode, resultCode, data);
			if(resultCode == Activity.RESULT_CANCELED)
			{
				// The exit is queued on the GL thread, so native code sees it there.
				s_instance.mGLSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						ZergNativeHelp.nativeEixtLoginView();
					}
					});
			}
		}
	}
	
	/**
	 * Returns "" before the Facebook tool exists.
	 */
	public static String getFacebookUserId()
	{
		return   (s_mFaceBookTool != null) ? s_mFaceBookTool.getStrUserId() : "";
	}
	
	/**
	 * The list is cleared first; for example, {"friends":["1","2"]} yields ["1","2"]. A missing
	 * "friends" key leaves it empty, and a bad entry midway keeps the ids added before it.
	 */
	public static void setFilerFacebookFriends(String strFriendsJson)
	{
		mVectFilterFriends.clear();
		try{
			
			final JSONObject jsonFriendObj = new JSONObject(strFriendsJson);
			final JSONArray jsonArr = jsonFriendObj.getJSONArray("friends");
			for(int i=0; i<jsonArr.length(); i++){
				
				mVectFilterFriends.add(jsonArr.getString(i));
			 }
		}catch (JSONException e) {  
            e.printStackTrace();  
        } 
	}
	/**
	 * Creates the tool if needed and passes the current filter vector with the message, on the UI
	 * thread.
	 */
	public static void sendFilteredChallenge(final String strMessage)
	{
	    s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
                if(s_mFaceBookTool == null){
                    s_mFaceBookTool = new FacebookTool();
                }
                s_mFaceBookTool.sendFilteredChallenge(mVectFilterFriends, strMessage);
            }
		});
	}

	/**
	 * The picture URL puts strName in the path and asks for a 50 by 50 image; exceptions are
	 * swallowed.
	 */
	public static void downFacebookHead(String strSavePath, String strName)
	{
		try{
			String strPictureUrl = "https://graph.facebook.com/"+strName+"/picture?height=50&width=50";
			mDownloadManager.downFile(strPictureUrl, strSavePath, strName);
		}catch (Exception e) {
		}
	}

	/**
	 * The task is constructed, configured with copyFileByKey, then executed, in that order, on the
	 * UI thread.
	 */
	public static void copyFileTask(final String strFrom, final String strTo, final String strName)
	{
		s_instance.runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	CopyFileTask copyFileTask = new CopyFileTask();
            	copyFileTask.copyFileByKey(strFrom, strTo, strName, s_instance);
            	copyFileTask.execute();	
            }
		});

	}

	/**
	 * Returns the same vector object that setFilerFacebookFriends clears and refills.
	 */
	public Vector<String> getFilerFriends()
	{
		return mVectFilterFriends;
	}
}
