package org.syvitia.zerg;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.AdX.tag.AdXConnect;

import org.syvitia.vikingstrike_tw.Zerg;

public class AdxTool {
	Zerg g_instance = null;
	
	public void initAdx(Zerg instance)
	{
		try
		{
			g_instance = instance;
			AdXConnect.getAdXConnectInstance(g_instance.getApplicationContext(),false,0);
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
	        SharedPreferences keytransPerference = PreferenceManager.getDefaultSharedPreferences(g_instance.getApplicationContext());
	        
	        // Report the signup event only on the first launch
	        if (keytransPerference.getBoolean("open", false) == false)
	        {
	        	AdXConnect.getAdXConnectEventInstance(g_instance.getApplicationContext(),"signup",ZergStaticHelp.getUDID(),"");
	        	keytransPerference.edit().putBoolean("open", true).commit();
	        }
	        AdXConnect.getAdXConnectEventInstance(g_instance.getApplicationContext(),"launch",ZergStaticHelp.getUDID(),"iggid");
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
			AdXConnect.getAdXConnectInstance(g_instance.getApplicationContext(),false,AdXConnect.LOGLEVEL).finalize();
			Log.v("test","destroy end");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
