/*
 * Collects crash information and uploads it to the address in s_strReportUrl as a form post whose
 * data field holds Base64. Java crashes go through sendLog or sendErroreLog, which write a text
 * report, gzip it and post it on the calling thread. Native dump files go through
 * ProgressSendLogTask, one at a time from sendLogAndCash with a progress dialog, or in bulk from
 * autoSendLog in the background. The task zips the dump together with debug.log into
 * live_crash.zip, and sendCrash uploads that zip. Both upload paths send the same version, name,
 * memo and date fields, and setContext must run before autoSendLog.
 */
package org.syvitia.zerg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.syvitia.vikingstrike_tw.R;
import org.syvitia.vikingstrike_tw.Zerg;
import org.syvitia.zerg.util.FileHelp;


public class UncaughtExceptionHandler {
	/**
	 * Endpoint for both sendErroreLog and sendCrash. It is public, static and not final, so any
	 * caller can change it before an upload starts.
	 */
	public static String s_strReportUrl = "https://api.crashreport.example/module/dod/api/bugcollect.php";
	/**
	 * Context handed to every task that autoSendLog starts. It stays null until setContext runs,
	 * and a null context makes sendCrash kill the process instead of uploading.
	 */
	private  Context mContext;

	public void setContext(Context context)
    {
         mContext =context ;
    }
	
	/**
	 * Runs one dump through ProgressSendLogTask in foreground mode, so a dialog shows while it
	 * works and the process is killed once the task finishes. Only isSucc equal to 1 leads to an
	 * upload; any other value zips the dump and then ends the process without sending it.
	 */
	public void sendLogAndCash(String strDumpPath,int isSucc,Context context) {
    	ProgressSendLogTask sendLogTask=new ProgressSendLogTask();
    	sendLogTask.setmStrInPath(strDumpPath, isSucc, false, context);
    	sendLogTask.execute();
    }
	
	
	public void autoSendLog()
	{    
		try
		{
    	 // Dumps are looked for under Debug in the document path, or under the app's internal
    	 // files directory when ZergStaticHelp reports no usable SD card.
    	 File docPath=new File(ZergStaticHelp.getGetDocumentPath()+"/Debug");
    	 if(!ZergStaticHelp.getSdCardStatus()){
			 docPath=new File(Zerg.getContext().getFilesDir()+"/Debug");
		 }
    	 
    	 // A directory that had to be created holds no dumps yet, so only an existing one is
    	 // scanned.
    	 if(!docPath.exists()){
    		 docPath.mkdirs();
    	 }
    	 else {
    		File[] dumpFiles=docPath.listFiles(new FilenameFilter(){

 				@Override
 				public boolean accept(File dir, String filename) {
 					return filename.endsWith(".dmp");   
 				}
    			
    	    })  ;      	
   			// Each .dmp file gets its own background task with isSucc 1 and no dialog, so the dump
   			// is zipped and uploaded while the process keeps running. Every one of these tasks
   			// writes the same live_crash.zip path.
   			for(File dumpFile : dumpFiles){  
   				ProgressSendLogTask sendLogTask=new ProgressSendLogTask();
	        	sendLogTask.setmStrInPath(dumpFile.getPath(), 1, true, mContext);
	        	sendLogTask.execute();
   			}          
    	 }
		}
		catch(Exception e) {}
	}
	
	public static void sendLog(String callStack,Context context)
	{
		sendErroreLog(callStack, context);
	}
	/**
	 * Runs entirely on the caller's thread, file and network I/O included. Without a context, or
	 * when external storage is not mounted, it kills the process and sends nothing. Failures
	 * inside the inner try are logged, while earlier ones, such as the package lookup, are
	 * swallowed silently by the outer catch.
	 */
	public static void sendErroreLog(String callStack,Context context){
		try{
			
    	StringBuilder crashReport = new StringBuilder();
    	 
       // A null stack is replaced by placeholder text so the report still ends with a body line.
       if(callStack==null)
       {
    	   callStack="ndk crash";
       }
       
    	
    	if(context==null)
    	 {
    		
    		android.os.Process.killProcess(android.os.Process.myPid()); //关闭已有的进程  
    		return ;
    	 }
    	 else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		
    		 android.os.Process.killProcess(android.os.Process.myPid()); //关闭已有的进程  
    		 return;
    	 }
    	 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
    	 String time = formatter.format(new Date());  
    	 PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
    	 // Combines name and code, so versionName 1.2 with versionCode 12 gives 1.2 (12).
    	 String version = info.versionName+" ("+info.versionCode+")";
    	 
    	 
    	 crashReport.append(time+"----------\n");
    	 crashReport.append(String.format("Package:%s  Version:%s\n", context.getPackageName(),version));
    	 crashReport.append("Model:"+Build.MODEL+"\n");
    	 crashReport.append("Device:"+Build.DEVICE+"\n");
   		 crashReport.append("Product:"+Build.PRODUCT+"\n");
   		 crashReport.append("Manufacturer:"+Build.MANUFACTURER+"\n");
   		 crashReport.append("Version:"+Build.VERSION.RELEASE+"\n");
    	 crashReport.append(callStack+"\n");
         
         try{   
        	 String fileName="live_crash.log";
        	 String fileNameZip = "live_crash.gz";
        	 String path = ZergStaticHelp.getGetDocumentPath()+"/debug/";
        	 
 	    	Log.e("CrashReport",crashReport.toString());
 	    	File dir = new File(path);   
	        if(!dir.exists())   
	        {   
	        	dir.mkdirs();    
	        }   
	       	File logFile=new File(path+fileName);
	    	if(!logFile.exists()){
	    		logFile.createNewFile();
	    	}
	    	// Opening without append replaces any earlier report, so the file holds only the
	    	// latest crash.
	    	FileOutputStream fos = new FileOutputStream(logFile,false);
	    
	    	fos.write(crashReport.toString().getBytes());
	    	fos.close();
	    	
	    	// Reads the log back as UTF-8 and writes each character, re-encoded as UTF-8, into the
	    	// gzip stream that produces live_crash.gz.
	    	BufferedReader in = new BufferedReader(new InputStreamReader(
	    				new FileInputStream(path+fileName),"UTF8"));
	    		
	    	BufferedOutputStream out = new BufferedOutputStream(
	    				new GZIPOutputStream(new FileOutputStream(path+fileNameZip)));
	    	int c;
	    			
	    	while ((c = in.read()) != -1) {
	    		out.write(String.valueOf((char)c).getBytes("UTF8"));
	    	}
	    	in.close();
	    	out.close();
	    	
	    	FileInputStream reader=new FileInputStream(path+fileNameZip);
            byte[] aryData=new byte[reader.available()];
            reader.read(aryData);
            reader.close();
            HttpClient client   = new DefaultHttpClient();
            HttpPost   post     = new HttpPost(s_strReportUrl);
            
            // The version field carries only the version code, name carries the UDID from
            // ZergStaticHelp, memo is the fixed marker java, and date is the report timestamp.
            List <NameValuePair> aryParams     = new ArrayList <NameValuePair>();
            aryParams.add(new BasicNameValuePair("version", info.versionCode+""));
            aryParams.add(new BasicNameValuePair("name", ZergStaticHelp.getUDID()));
            aryParams.add(new BasicNameValuePair("memo", "java"));
            aryParams.add(new BasicNameValuePair("date", time));
            
            String encode_str = Base64.encodeToString(aryData, Base64.DEFAULT);
            aryParams.add(new BasicNameValuePair("data", encode_str));
    		
    		HttpEntity parameter = new UrlEncodedFormEntity(aryParams);
            post.setEntity(parameter);
            
            // The response is not examined; any exception thrown here is logged by the catch
            // below.
            client.execute(post);
         } catch (Exception e) {   
             Log.e("CrashHandler", "an error occured while writing file...", e);   
         } 
		}
		catch(Exception e) {}
	}
    
    /**
     * Uploads the live_crash.zip built by ProgressSendLogTask and then deletes the dump at
     * strDumpPath. It repeats the context and storage checks of sendErroreLog, including killing
     * the process when either fails, but it sends the zip rather than the text report.
     */
    private static void sendCrash(String strDumpPath,Context context)
    {
    	try{
    	StringBuilder crashReport = new StringBuilder();
    	 
       if(strDumpPath==null)
       {
    	   strDumpPath="ndk crash";
       }
       
    	
    	if(context==null)
    	 {
    		
    		android.os.Process.killProcess(android.os.Process.myPid()); //关闭已有的进程  
    		return ;
    	 }
    	 else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		
    		 android.os.Process.killProcess(android.os.Process.myPid()); //关闭已有的进程  
    		 return;
    	 }
    	 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
    	 String time = formatter.format(new Date());  
    	 PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
    	 String version = info.versionName+" ("+info.versionCode+")";
    	 
    	 
    	 crashReport.append(time+"----------\n");
    	 crashReport.append(String.format("Package:%s  Version:%s\n", context.getPackageName(),version));
    	 crashReport.append("Model:"+Build.MODEL+"\n");
    	 crashReport.append("Device:"+Build.DEVICE+"\n");
   		 crashReport.append("Product:"+Build.PRODUCT+"\n");
   		 crashReport.append("Manufacturer:"+Build.MANUFACTURER+"\n");
   		 crashReport.append("Version:"+Build.VERSION.RELEASE+"\n");
    	 crashReport.append(strDumpPath+"\n");
         
         try{   
        	 String fileNameZip = "live_crash.zip";
        	 String path = ZergStaticHelp.getGetDocumentPath()+"/debug/";
        	 
	    	// If the zip is missing, the constructor throws and the catch logs it, so nothing is
	    	// sent and the dump is kept.
	    	FileInputStream reader=new FileInputStream(path+fileNameZip);
	    	int len=reader.available();
            byte[] aryData=new byte[len];
            reader.read(aryData);
            reader.close();
            
            // nothing to upload if the zip file is empty
            if(len==0)
            {
            	return ;
            }
            
	    	
            HttpClient client   = new DefaultHttpClient();
            HttpPost   post     = new HttpPost(s_strReportUrl);
            
            List <NameValuePair> aryParams     = new ArrayList <NameValuePair>();
            aryParams.add(new BasicNameValuePair("version", info.versionCode+""));
            aryParams.add(new BasicNameValuePair("name", ZergStaticHelp.getUDID()));
            aryParams.add(new BasicNameValuePair("memo", "java"));
            aryParams.add(new BasicNameValuePair("date", time));
            
            String encode_str = Base64.encodeToString(aryData, Base64.DEFAULT);
            aryParams.add(new BasicNameValuePair("data", encode_str));
    		
    		HttpEntity parameter = new UrlEncodedFormEntity(aryParams);
            post.setEntity(parameter);
            
            client.execute(post);
           // Deletion runs only after execute returns without throwing, so a dump whose upload
           // failed stays in place for a later autoSendLog pass.
           FileHelp.DeleteFile(strDumpPath);
         } catch (Exception e) {   
             Log.e("CrashHandler", "an error occured while writing file...", e);   
         } 
		}
		catch(Exception e) {}
    }
    
   
    /**
     * Zips one dump off the main thread and optionally uploads it. setmStrInPath must be called
     * before execute, since onPreExecute and doInBackground read the fields it sets.
     */
    public class ProgressSendLogTask extends AsyncTask<Void,Integer,Integer> {
    	private Context mcontext=null;
    	private ProgressDialog mDialog=null;
    	private int mIsSucc=0;
    	private String mStrInPath;
		/**
		 * True for background runs: no dialog is shown and the process is not killed afterwards.
		 */
		private boolean m_bIsBackFlag=false;
    	
    	public void setmStrInPath(String mStrInPath,int isSucc,boolean bIsBack,Context context) {
			this.mStrInPath = mStrInPath;
			this.mcontext=context;
			this.mIsSucc=isSucc;
			this.m_bIsBackFlag = bIsBack;
		}
    	@Override
    	protected void onPreExecute() {
    		// The dialog appears only in foreground mode and needs a non-null context that can
    		// show one.
    		if(!m_bIsBackFlag){
	    		 mDialog=ProgressDialog.show(mcontext, mcontext.getResources().getString(R.string.chashTitle),
	    				 mcontext.getResources().getString(R.string.chashConten));
    		}
    	}
    	@Override
		protected Integer doInBackground(Void... params) {
    		String fileNameZip = "live_crash.zip";
       	 	String pathTemp = ZergStaticHelp.getGetDocumentPath()+"/debug/";
       	 	File dir = new File(pathTemp);
	        if(!dir.exists()){   
	        	dir.mkdirs();    
	        }  
	        
            try {
            	File fileDump = new File(mStrInPath);
            	// A missing or empty dump has length 0, so zipping is skipped and any earlier
            	// live_crash.zip is left as it was.
            	if(fileDump.length() > 0){
            		ZipOutputStream outZip;
            		outZip = new ZipOutputStream(new FileOutputStream(pathTemp+fileNameZip));
            		FileHelp.ZipFolderToZip(mStrInPath, outZip);
            		
            		// The debug.log from the same debug directory is added to the archive after
            		// the dump.
            		String strLogPath = pathTemp + "debug.log";
            		FileHelp.ZipFolderToZip(strLogPath, outZip);
            		
            		outZip.finish();
            		outZip.close();
            	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// The upload runs on this background thread, after the zip has been closed.
    		if(mIsSucc==1)
    		{
    			sendCrash(mStrInPath,mcontext);
    		}
    		return 1;
    	}
    	
    	@Override
    	protected void onProgressUpdate(Integer... progresses) {
    	}
    	
    	@Override
    	protected void onPostExecute(Integer result) {
    		if(mDialog!=null && !m_bIsBackFlag)
    		{
    			mDialog.dismiss();
    			// Foreground runs end the app here, after the dialog is dismissed, whether or not
    			// the upload succeeded.
    			android.os.Process.killProcess(android.os.Process.myPid());
    		}
    	}
    	
    }

}
