/*
 * Copies bundled asset files into an output directory on a background thread and reports progress
 * to native code. Only files named in an embedded JSON list are copied. setM_context fills that
 * list from the JSON, and setmStrOutPath must also be called before the task runs. Partly written
 * files are resumed by appending. Each percentage is forwarded through onProgressUpdate, and
 * onPostExecute signals the end.
 */
package org.syvitia.zerg;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.syvitia.vikingstrike_tw.Zerg;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressDownFileTask extends AsyncTask<Void, Integer, Integer> {
	
	private Zerg m_context = null;
	private String mStrOutPath;
	/**
	 * Names of the assets allowed to be copied, filled by initData and checked by isHasFile.
	 */
	private Vector<String> mVectListFile = new Vector<String>();
	private String mFileJsonList = "{package_start_part:[{name:'dod_android_start_10000.wpk'}]}";
	/**
	 * Linear exact-match search; a difference in case counts as no match.
	 */
	private boolean isHasFile(String fileName)
	{
		boolean bFound = false;
		for (int i = 0; i < mVectListFile.size();i++)
		{
			String strFileItem = mVectListFile.get(i);
			if (strFileItem.equals(fileName))
			{
				bFound = true;
				break;
			}
		}
		return bFound;
	}
	
	private void initData()
	{
        JSONObject obj;
		try {
			// Each element of package_start_part contributes its name field; a parse error leaves
			// the list as far as it got.
			obj = new JSONObject(mFileJsonList);
	        JSONArray ja = obj.getJSONArray("package_start_part");
	        for (int i = 0; i < ja.length(); i++) {
	            JSONObject jo = (JSONObject) ja.get(i);
	            String strFileName = (String)jo.get("name");
	            mVectListFile.add(strFileName);
	        }			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setmStrInPath(String mStrInPath) {
	}

	public void setmStrOutPath(String mStrOutPath) {
		this.mStrOutPath = mStrOutPath;
	}

	public void setM_context(Zerg m_context) {
		this.m_context = m_context;
		
		
		initData();
	}

	/**
	 * Copies the listed asset files into the output directory, resuming
	 * partially copied files and publishing the overall progress.
	 */
	protected Integer doInBackground(Void... params) {
		AssetManager assetManager = m_context.getAssets();

		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		
		int nAllFileSize = 0;
		Vector<String> vectNeedCopyFile = new Vector<String>();
		for(String filename : files) 
	    {
			boolean bHasFile = isHasFile(filename);
			if (!bHasFile)
			{
				continue;
			}
			try 
			{
				vectNeedCopyFile.add(filename);
				AssetFileDescriptor fd = assetManager.openFd(filename);
				long nFileSize = fd.getLength();
				fd.close();
				
				nAllFileSize += nFileSize;
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		// When no listed asset is found, the task returns without copying, but onPostExecute still
		// signals the end.
		if (nAllFileSize == 0)
		{
			return 1;
		}
		long nHasCopyFileAllSize = 0;
		
		for(String fileItem : vectNeedCopyFile) 
	    {
			
			InputStream in;
			long lengthRead = 0;
			
            // Plain concatenation, so mStrOutPath must end with a path separator. An existing
            // file's length is taken as the number of bytes already copied.
            File outFile = new File(mStrOutPath + fileItem);
            if (outFile.exists()) 
            {
            	lengthRead = outFile.length();
            }
			try 
			{
				 in = assetManager.open(fileItem);
				 // Skipping the bytes already on disk and then opening the output in append mode
				 // continues the copy where it stopped.
				 in.skip(lengthRead);  
				 OutputStream out = new FileOutputStream(mStrOutPath + fileItem,true);
				 // Transfer bytes from in to out
				 int bufferSize = 512000;
				 byte[] buf = new byte[bufferSize];
				 int len;
				 while ((len = in.read(buf)) != -1) 
				 { 
					 out.write(buf, 0, len); 
			         lengthRead += len;
					 // Progress includes bytes already on disk. For example, a total of 1000
					 // bytes, 400 from earlier files and 300 so far in this file gives 700, which
					 // is 70%.
					 long nCopiedSize  = (int)(nHasCopyFileAllSize +  lengthRead);
					 int nProgress = (int)((float)nCopiedSize/nAllFileSize*100);
					 
					 Log.v("test",nProgress + "%");
					 publishProgress(nProgress);
				 }
				 // Adds the whole file length, including any resumed part, so the next file's
				 // percentages start from the right base.
				 nHasCopyFileAllSize += lengthRead;
				 in.close();
				 out.flush();
				 out.close();
				 
			} catch (IOException e) {  
				Log.e("tag", "Failed to copy asset file: " + fileItem, e);
			}     
	    }
		return 1;
	}

	/**
	 * Runs on the UI thread and passes the latest percentage to native code.
	 */
	protected void onProgressUpdate(Integer... progress) {
		Log.v("test",progress[0] + "%");
		ZergNativeHelp.updateCopyAssetFileProgress(progress[0]);
	}

	protected void onPostExecute(Integer result) {
		Log.v("test","endCopyAssetFile");
		ZergNativeHelp.endCopyAssetFile();
	}

}
