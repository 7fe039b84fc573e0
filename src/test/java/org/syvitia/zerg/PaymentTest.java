/*
 * Tests payment verification against a local PaymentVerifyServer. The verify URL, user id and
 * server id are set before each test. The checks cover which fields are posted and which answers
 * count as paid.
 */
package org.syvitia.zerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PaymentTest extends ZergTestBase {
	private PaymentVerifyServer server;

	@Before
	public void pointAtTheVerifyServer() throws Exception {
		server = new PaymentVerifyServer();
		ZergStaticHelp.setVerifyURL(server.url("/android/callback.php"));
		ZergStaticHelp.setUserID("u77");
		ZergStaticHelp.setServerID("s3");
	}

	@After
	public void stopTheVerifyServer() {
		server.stop();
	}

	@Test
	public void paymentIsPostedToTheSetUrlAndUnpaidByDefault() {
		// With no answer set, the server's default reply counts as unpaid.
		assertFalse(PayTwo.verifyPayment("{\"orderId\":\"1\"}", "c2ln"));
		assertEquals(List.of("/android/callback.php"), server.requests);
		Map<String, String> form = server.forms.get(0);
		// The signed data and signature pass through unchanged, together with the user id, device
		// id, client version and summary as the reply type.
		assertEquals(List.of("{\"orderId\":\"1\"}", "c2ln", "u77", ZergStaticHelp.getUDID(), "1.0.0", "summary"),
				List.of(form.get("signed_data"), form.get("signature"), form.get("u_id"), form.get("device_id"),
						form.get("client_ver"), form.get("ret_type")));
	}

	@Test
	public void onlyCodesZeroOneAndTwoInAnOkAnswerArePaid() {
		// Status 200 with code 0, 1 or 2 counts as paid.
		for (String code : List.of("0", "1", "2")) {
			server.answer(200, code);
			assertTrue(code, PayTwo.verifyPayment("d", "s"));
		}
		// Any other code, including negative ones, is unpaid.
		for (String code : List.of("3", "-1")) {
			server.answer(200, code);
			assertFalse(code, PayTwo.verifyPayment("d", "s"));
		}
		// A non-200 status is unpaid even when the body says 0.
		server.answer(500, "0");
		assertFalse(PayTwo.verifyPayment("d", "s"));
	}
}
