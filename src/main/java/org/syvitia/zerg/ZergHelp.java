/*
 * Static helpers around the main Zerg activity, which init stores in s_instance. The other methods
 * read that field, so init must run first. They build device description strings for native code,
 * show a network-problem dialog, start push setup and, when the bundled asset list exists, start
 * the asset copy task. The device string is computed once during init and later returned unchanged
 * by getDevice.
 */
package org.syvitia.zerg;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.igg.gcm.GcmNotifyTool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.syvitia.vikingstrike_tw.Zerg;

public class ZergHelp {
	private static  Zerg s_instance;
	/**
	 * Push helper shared by all callers, initialised from pushManagerInit on the UI thread.
	 */
	private static GcmNotifyTool mNotify=new GcmNotifyTool();
	private String  strDeviceInfo; 
	public void init(Zerg instance) throws PackageManager.NameNotFoundException{
		s_instance = instance;
		strDeviceInfo=GetDeviceInfo();
	}
	
	/**
	 * Maps API levels from CUPCAKE through JELLY_BEAN_MR1 to a version label. Any other level
	 * falls through to its plain number, so SDK_INT 19 returns 19.
	 */
	public static String GetandroidSDk()
	{
		String strRes=" ";
		int currentapiVersion=Build.VERSION.SDK_INT;   	
	       
	       switch(currentapiVersion)
	       {
	       case Build.VERSION_CODES.CUPCAKE:strRes="v1.5";break;
	       case Build.VERSION_CODES.DONUT:strRes="v1.6";break;
	       case Build.VERSION_CODES.ECLAIR:strRes="v2.0";break;
	       case Build.VERSION_CODES.ECLAIR_0_1:strRes="v2.0.1";break;
	       case Build.VERSION_CODES.ECLAIR_MR1:strRes="v2.1";break;
	       case Build.VERSION_CODES.FROYO:strRes="v2.2";break;
	       case Build.VERSION_CODES.GINGERBREAD:strRes="v2.3";break;
	       case Build.VERSION_CODES.GINGERBREAD_MR1:strRes="v2.3.3";break;
	       case Build.VERSION_CODES.HONEYCOMB:strRes="v3.0";break;
	       case Build.VERSION_CODES.HONEYCOMB_MR1:strRes="v3.1";break;
	       case Build.VERSION_CODES.HONEYCOMB_MR2:strRes="v3.2";break;
	       case Build.VERSION_CODES.ICE_CREAM_SANDWICH:strRes="v4.0";break;
	       case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:strRes="v4.0.3";break;
	       case Build.VERSION_CODES.JELLY_BEAN:strRes="v4.1.2";break;
	       case Build.VERSION_CODES.JELLY_BEAN_MR1:strRes="v4.2.2";break;
	       default:strRes=String.format("%d", currentapiVersion);break;
	       }
		return strRes;
	}
	

	/**
	 * Both buttons clear ConnectionChangeReceiver.m_bIsShow before acting. Ok then calls
	 * ConnectionChangeReceiver.ShowNetworkSet, and exit kills the process.
	 */
	public static void showNetDialog(String strTitle,String strContent){
		new AlertDialog.Builder(s_instance)
		.setTitle(strTitle)
		.setMessage(strContent)	
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ConnectionChangeReceiver.m_bIsShow=false;
				ConnectionChangeReceiver.ShowNetworkSet(s_instance);		
			}
		})
		.setNegativeButton("exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ConnectionChangeReceiver.m_bIsShow=false;
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).create().show();
	}
	
	/**
	 * Checks that iphonehd/package_json.txt can be opened from the assets. If it cannot, native
	 * code is told the copy has ended and no task starts. Otherwise ProgressDownFileTask writes
	 * under the internal files directory when no SD card is available, or under the document path,
	 * each with a trailing slash.
	 */
	public static void downFile(){
		
		AssetManager assets=s_instance.getAssets();
		InputStream in;
		try {
			in = assets.open("iphonehd/package_json.txt");
			if(in==null)
			{
				ZergNativeHelp.endCopyAssetFile();
				return ;
			}
			in.close();
		} catch (IOException e) {
			ZergNativeHelp.endCopyAssetFile();
			return ;
		}
		
		ProgressDownFileTask downFileTask=new ProgressDownFileTask();
		downFileTask.setM_context(s_instance);
		
		if(!ZergStaticHelp.getSdCardStatus()){
			String   strFile=s_instance.getFilesDir().getAbsolutePath(); 
			downFileTask.setmStrOutPath(strFile+"/");
		}
		else{
			downFileTask.setmStrOutPath(ZergStaticHelp.getGetDocumentPath()+"/");
		}
		
		downFileTask.execute();
		
	}
	
	/**
	 * downFile runs on the UI thread whether or not push initialisation throws, so a push failure
	 * never blocks the asset step.
	 */
	public static void pushManagerInit()
	{
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				try {
					mNotify.init(s_instance);
					downFile();			
				} catch (Exception e) {
					downFile();			
				}	
			}

			
		});
	}

	
	/**
	 * Builds the same fields as GetDeviceInfo but joins them with - instead of @, and pushes them
	 * to native code through setDeviceInfo rather than returning them. A failed package lookup
	 * sends nothing.
	 */
	public void collectDeviceInfo()
	{
		PackageInfo info;
		try {
			info = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);
			StringBuilder reportText = new StringBuilder();
			reportText.append(ZergStaticHelp.getUDID()+"-");
			reportText.append(info.versionCode+"-");
	    	reportText.append(Build.DEVICE+"-");
	    	reportText.append(Build.MANUFACTURER+"-");
	    	reportText.append(Build.VERSION.RELEASE+"-");
	    	
	    	DisplayMetrics dm = new DisplayMetrics(); 
	    	
	    	s_instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	// Width and height in pixels, so a 1080 by 1920 screen gives 1080*1920.
	    	String strScreenSize=dm.widthPixels+"*"+dm.heightPixels;
	    	reportText.append(strScreenSize+"-");
	    	
	    	// Free memory formatted by Formatter and the first meminfo line, joined by a slash.
	    	reportText.append(getAvailMemory()+"/"+getTotalMemory()+"-");
	    	reportText.append(GetandroidSDk());
	    	
	    	ZergNativeHelp.setDeviceInfo(reportText.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
		
	}
	
	
	   /**
	    * Joins UDID, version code, device, manufacturer, OS release, screen size, memory and SDK
	    * label with @. Any exception leaves the result as an empty string.
	    */
	   public String GetDeviceInfo()
	    {
		   PackageInfo info;
		   String strRes="";
			try {
				info = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);
				StringBuilder reportText = new StringBuilder();
				reportText.append(ZergStaticHelp.getUDID()+"@");
				reportText.append(info.versionCode+"@");
		    	reportText.append(Build.DEVICE+"@");
		    	reportText.append(Build.MANUFACTURER+"@");
		    	reportText.append(Build.VERSION.RELEASE+"@");
		    	
		    	DisplayMetrics dm = new DisplayMetrics(); 
		    	
		    	s_instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    	String strScreenSize=dm.widthPixels+"*"+dm.heightPixels;
		    	reportText.append(strScreenSize+"@");
		    	
		    	reportText.append(getAvailMemory()+"/"+getTotalMemory()+"@");
		    	reportText.append(GetandroidSDk());
		    	strRes=reportText.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return strRes;
	    }
	   
	   /**
	    * Returns the value cached by init, so its memory figures are those from that moment.
	    */
	   public String getDevice(){
		   return  strDeviceInfo;
	   }

	   private String getAvailMemory() 
	   {	    
		   // availMem from ActivityManager, turned by Formatter into a readable size using the
		   // activity's base context.
		   ActivityManager am = (ActivityManager) s_instance.getSystemService(Context.ACTIVITY_SERVICE);
		   ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
		   am.getMemoryInfo(mi);    
		   return Formatter.formatFileSize(s_instance.getBaseContext(), mi.availMem);  
	   } 
	   
	   // first line of /proc/meminfo with spaces removed
	   private String getTotalMemory()
	   {
		   String strInfoPath = "/proc/meminfo"; 
	       String strRes= ""; 
	       // A first line such as MemTotal:    2048000 kB becomes MemTotal:2048000kB. If the file
	       // cannot be read, the formatted size of 0 is returned instead.
	       try 
	       { 
	           FileReader fr = new FileReader(strInfoPath); 
	           BufferedReader reader = new BufferedReader(fr, 8192); 
	           String strLine=reader.readLine(); 
	           reader.close(); 
	           strLine=strLine.replaceAll(" ","");  
	           strLine.trim(); 
	           strRes=strLine;
	       } 
	       catch (IOException e) 
	       { 
	        	return Formatter.formatFileSize(s_instance.getBaseContext(), 0); 
	       } 

	       return strRes; 
	       } 
	   
}
