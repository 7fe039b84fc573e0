/*
 * Drives in-app purchases for the game activity through static state shared by every PayTwo
 * object. init stores the activity and, the first time only, builds the billing service, registers
 * a purchase observer and checks whether in-app billing is supported. iapBuyItem either shows a
 * "not supported" dialog or sends a purchase request. The observer's callbacks then call
 * purchaseResult to show a success or failure dialog. verifyPayment separately posts signed
 * purchase data to a server and reads its result code.
 */
package org.syvitia.zerg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.syvitia.billing.BillingService;
import org.syvitia.billing.Consts;
import org.syvitia.billing.PurchaseObserver;
import org.syvitia.billing.ResponseHandler;
import org.syvitia.vikingstrike_tw.R;
import org.syvitia.vikingstrike_tw.Zerg;
import org.json.JSONObject;

public class PayTwo {
	/**
	 * Set by init and read by every static method, so init must run before purchaseResult,
	 * iapBuyItem or verifyPayment.
	 */
	static Zerg s_instance = null;
	static final String TAG = "hello iap";
	/**
	 * Starts true and becomes false only when the billing check in initIAB fails; iapBuyItem reads
	 * it to decide between buying and showing the unsupported dialog.
	 */
	static boolean m_supportIAP = true;
	private static DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private static BillingService mBillingService;
	private static Handler mHandler;
	public static int kPurchaseFailInvalidId = 0;
	
	public void init(Zerg instance)
	{
		s_instance = instance;
		initIAB();
	}
	/**
	 * Shows a dialog built on s_instance with the success or error string; the Ok button only
	 * dismisses it.
	 */
	static void purchaseResult(boolean success)
	{
		if(success)
		{
			final AlertDialog dlg = new AlertDialog.Builder(s_instance) 
			.setTitle("") 
			.setMessage(s_instance.getResources().getString(R.string.purchase_ok))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 

			} 
			}) 
			.create();
			dlg.show();
		}
		else
		{
			final AlertDialog dlg = new AlertDialog.Builder(s_instance) 
			.setTitle("") 
			.setMessage(s_instance.getResources().getString(R.string.purchase_error))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 

			} 
			}) 
			.create();
			dlg.show();
		}
	}
	
	void initIAB()
	{
		// The null check keeps repeated init calls from creating a second service or registering a
		// second observer.
		if (mBillingService == null)
		{
			mHandler = new Handler();
			mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
			mBillingService = new BillingService();
			mBillingService.setContext(s_instance);
			// Registering hands billing responses to the observer, which turns them into
			// purchaseResult calls.
			ResponseHandler.register(mDungeonsPurchaseObserver);
			if (!mBillingService.checkBillingSupported("inapp")) {
				Log.e(PayTwo.TAG, "in app not support");
				m_supportIAP = false;
			}
		}
	}

	/**
	 * Callbacks run through the Handler created in initIAB; only onPurchaseStateChange and
	 * onRequestPurchaseResponse show anything to the player.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
            super(s_instance, handler);
        }

        @Override
        public void onBillingSupported(boolean supported,String itemType) {
            if (itemType == null || itemType.equals("inapp")) {
            }
            else if  (itemType.equals("subs")){
            }
            else { 
            	
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
        		int quantity, long purchaseTime, String developerPayload) {
            
            
			// Only the PURCHASED state shows the success dialog; every other state passes without
			// a message.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				purchaseResult(true);
			}
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
			
            // RESULT_OK and RESULT_USER_CANCELED show nothing; any other code shows the error
            // dialog, since the request failed for a reason the player did not choose.
            if (responseCode == Consts.ResponseCode.RESULT_OK){
             
            }
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            } else {
				purchaseResult(false);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
			
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            }
            else {
            }
        }
    }
	
	/**
	 * Sends one blocking HTTP POST on the calling thread. It returns true only when the server
	 * answers with status 200 and a body whose "code" parses to 0, 1 or 2. For example,
	 * {"code":"1"} gives true and {"code":"3"} gives false.
	 */
	public static boolean verifyPayment(String signedData, String signature)
	{
		try {
			   PackageInfo pinfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0);
			   
			   HttpClient httpclient = new DefaultHttpClient();
			   String strUrl = ZergStaticHelp.getMverifyURL();
			   // Falls back to the fixed address when the helper returns no verify URL.
			   HttpPost httppost = new HttpPost(strUrl != null ? strUrl : "https://pay.payment-service.example/android/callback.php?gameid=YOUR_GAME_ID");
	
			   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			   nameValuePairs.add(new BasicNameValuePair("signed_data", signedData));
			   nameValuePairs.add(new BasicNameValuePair("signature", signature));
			   nameValuePairs.add(new BasicNameValuePair("u_id", ZergStaticHelp.getMuserID()));
			   nameValuePairs.add(new BasicNameValuePair("device_id", ZergStaticHelp.getUDID()));
			   nameValuePairs.add(new BasicNameValuePair("client_ver", pinfo.versionName));
			   nameValuePairs.add(new BasicNameValuePair("ret_type", "summary"));
	
			   HttpEntity reqEntity;
			   reqEntity = new UrlEncodedFormEntity(nameValuePairs);
			   httppost.setEntity(reqEntity);
			   HttpResponse response;
			   response = httpclient.execute(httppost);
			   if (response.getStatusLine().getStatusCode() == 200) {
				   HttpEntity entity = response.getEntity();
				   if (entity != null) {
					   String respStr = EntityUtils.toString(entity);
					   JSONObject json = new JSONObject(respStr);
					   String codeLabel = json.getString("code");
					   // A non-numeric code throws here, and the catch below turns that into a
					   // false result, as it does for network and JSON errors.
					   int error = Integer.parseInt(codeLabel);
					   if (error == 0 || error == 1 || error == 2)
						   return true;
					   else
						   return false;
				   } 
			   } 
			} catch (Exception e) {
				Log.e("CrashHandler", "an error occured while sending file...", e);
			}
			return false;
	}
	
	static void iapBuyItem(String itemId)
	{
		if (!m_supportIAP)
		{
			// The dialog is built inside runOnUiThread because iapBuyItem may be called from a
			// thread other than the UI thread.
			s_instance.runOnUiThread(new Runnable() {
				public void run() {
					final AlertDialog dlg = new AlertDialog.Builder(s_instance) 
					.setTitle("") 
					.setMessage(s_instance.getResources().getString(R.string.purchase_not_support)) 
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
					} 
					}) 
					.create();
					dlg.show();
				}
			});
			return ;
		}
		String developerPayload = null;
        // requestPurchase returning false means the request could not be sent, so the player sees
        // the error dialog right away instead of waiting for a callback.
        if (!mBillingService.requestPurchase(itemId, "inapp", developerPayload)) {
			purchaseResult(false);
        }
	}
}
