/*
 * Stand-in for the in-app billing service, which cannot be had here. It answers unpaid: a purchase
 * request is answered through the registered observer with RESULT_ERROR. Only a test's own call to
 * answerPaid(true) makes it answer RESULT_OK, then PURCHASED for that item.
 */
package org.syvitia.billing;

import android.content.Context;
import android.util.Log;

public class BillingService {
	private static final String TAG = "BillingService";
	private static boolean sAnswerPaid = false;

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	public static void answerPaid(boolean bPaid) {
		sAnswerPaid = bPaid;
	}

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported(String itemType) {
		Log.i(TAG, "billing supported checked for " + itemType);
		ResponseHandler.billingSupported(true, itemType);
		return true;
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		Log.i(TAG, "purchase requested " + productId + " paid=" + sAnswerPaid);
		ResponseHandler.purchaseResponse(new RequestPurchase(productId),
				sAnswerPaid ? Consts.ResponseCode.RESULT_OK : Consts.ResponseCode.RESULT_ERROR, developerPayload);
		return true;
	}
}
