/*
 * Stand-in for the payment-verify server: answers {"code": "-1"},
 * which the game takes as unpaid, unless a test's own call to answer() sets another status or code.
 */
package org.syvitia.zerg;

import java.io.IOException;
import java.util.Map;

public class PaymentVerifyServer extends FormServer {
	private volatile String mCode = "-1";

	public PaymentVerifyServer() throws IOException {
	}

	public void answer(int status, String code) {
		mStatus = status;
		mCode = code;
	}

	@Override
	protected String answer(Map<String, String> form) {
		return "{\"code\": \"" + mCode + "\"}";
	}
}
