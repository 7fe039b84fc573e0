/*
 * Stand-in for the in-app billing response handler, a billing service that cannot be had here: it
 * hands the service's answers to the registered observer, on its handler.
 */
package org.syvitia.billing;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	static void billingSupported(final boolean supported, final String itemType) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported, itemType);
				}
			});
		}
	}

	static void purchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
					if (responseCode == Consts.ResponseCode.RESULT_OK) {
						observer.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, request.mProductId,
								1, System.currentTimeMillis(), developerPayload);
					}
				}
			});
		}
	}
}
