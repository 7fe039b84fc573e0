/* Stand-in for the in-app billing constants, a billing service that cannot be had here. */
package org.syvitia.billing;

public class Consts {
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}
}
