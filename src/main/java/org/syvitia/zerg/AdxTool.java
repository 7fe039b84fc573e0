/*
 * Wraps the AdX tracking library for the game activity. initAdx stores the activity and creates
 * the connection instance. start reports a one-time signup event and a launch event on each call,
 * and destroy finalizes the connection. initAdx must run first, because the other two read
 * mInstance, and each method catches any Exception so tracking failures stay inside this class.
 */
package org.syvitia.zerg;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.AdX.tag.AdXConnect;

import org.syvitia.vikingstrike_tw.Zerg;

public class AdxTool {
	Zerg mInstance = null;
	
	public void initAdx(Zerg instance)
	{
		try
		{
			mInstance = instance;
			AdXConnect.getAdXConnectInstance(mInstance.getApplicationContext(),false,0);
		}
		catch (Exception  e)
		{
			e.printStackTrace();
		}
	}

	public void start()
	{
		try
		{
			Log.v("test","start begin");
	        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mInstance.getApplicationContext());
	        
	        // Report the signup event only on the first launch
	        if (preferences.getBoolean("open", false) == false)
	        {
	        	AdXConnect.getAdXConnectEventInstance(mInstance.getApplicationContext(),"signup",ZergStaticHelp.getUDID(),"");
	        	// Writing the flag only after the signup call means later start calls skip signup;
	        	// commit writes synchronously, so the flag is stored before launch is reported.
	        	preferences.edit().putBoolean("open", true).commit();
	        }
	        // Sent on every start call, including the first, so a first launch reports both signup
	        // and launch.
	        AdXConnect.getAdXConnectEventInstance(mInstance.getApplicationContext(),"launch",ZergStaticHelp.getUDID(),"iggid");
			Log.v("test","start end");
		}
		catch(Exception e)
		{
			
		}
	}

	public void destroy()
	{
		try
		{
			Log.v("test","destroy begin");
			// Fetches the instance again with the library's log level rather than keeping a
			// reference from initAdx.
			AdXConnect.getAdXConnectInstance(mInstance.getApplicationContext(),false,AdXConnect.LOGLEVEL).finalize();
			Log.v("test","destroy end");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
