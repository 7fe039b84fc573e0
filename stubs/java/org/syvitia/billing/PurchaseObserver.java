/*
 * Stand-in for the in-app billing observer, a billing service that cannot be had here: its callbacks
 * are run on the handler that it was given.
 */
package org.syvitia.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String itemType);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
