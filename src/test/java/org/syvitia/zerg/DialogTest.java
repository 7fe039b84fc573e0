/*
 * Checks the quit, network-loss and purchase dialogs. Each test presses a button on the latest
 * AlertDialog or reads its message, then checks native calls, started intents or a killed process.
 */
package org.syvitia.zerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.syvitia.billing.BillingService;
import org.syvitia.vikingstrike_tw.R;

public class DialogTest extends ZergTestBase {

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * idle runs the work that a button's listener posts, so asserts see its effects.
	 */
	private static void click(int button) {
		latest().getButton(button).performClick();
		idle();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void quitDialogOkExitsTheGameAndCancelDoesNot() {
		ZergStaticHelp.showQuitDialog();
		AlertDialog dialog = latest();
		assertEquals(zerg.getString(R.string.exit_game), message(dialog));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog and calls nothing native.
		assertEquals(List.of(), calls());

		ZergStaticHelp.showQuitDialog();
		click(DialogInterface.BUTTON_POSITIVE);
		// OK asks the game to exit through nativeExitApp instead of finishing the activity
		// directly.
		assertEquals(List.of("nativeExitApp()"), calls());
	}

	@Test
	public void cleanAndExitFinishesAndExitAppKills() {
		ZergStaticHelp.cleanAndExit();
		assertTrue(zerg.isFinishing());
		ZergStaticHelp.exitApp();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void netDialogOkOpensNetworkSettingsAndExitKills() {
		// The flag is set first so that OK can be seen clearing it.
		ConnectionChangeReceiver.m_bIsShow = true;
		ZergHelp.showNetDialog("No network", "Check the connection");
		AlertDialog dialog = latest();
		assertEquals("Check the connection", message(dialog));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
		assertFalse(ConnectionChangeReceiver.m_bIsShow);

		ZergHelp.showNetDialog("No network", "Check the connection");
		click(DialogInterface.BUTTON_NEGATIVE);
		// Cancel on the network dialog kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void purchaseIsUnpaidUnlessTheBillingServiceSaysPaid() {
		// By default the billing service does not answer paid, so the error message appears.
		PayTwo.iapBuyItem("gems_100");
		idle();
		assertEquals(zerg.getString(R.string.purchase_error), message(latest()));

		BillingService.answerPaid(true);
		PayTwo.iapBuyItem("gems_100");
		idle();
		assertEquals(zerg.getString(R.string.purchase_ok), message(latest()));
	}

	@Test
	public void purchaseWithoutBillingSupportSaysSo() {
		// With billing unsupported, the purchase reports so instead of trying to buy.
		PayTwo.m_supportIAP = false;
		PayTwo.iapBuyItem("gems_100");
		idle();
		assertEquals(zerg.getString(R.string.purchase_not_support), message(latest()));
	}
}
