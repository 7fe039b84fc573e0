package org.syvitia.zerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.syvitia.vikingstrike_tw.R;

public class WebTest extends ZergTestBase {
	private static final String LOGIN_URL = "https://game.example/account/login/start.php";

	/**
	 * Builds a login page from the intent, loads pageUrl and tells the page's chrome client that
	 * loading reached 100 percent. The tests show that this is the point where a return URL makes
	 * the page report it and finish.
	 */
	private Activity openLoginPage(Intent intent, String pageUrl) {
		Activity page = Robolectric.buildActivity(ThirdLoginViewActivity.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.wv);
		webView.loadUrl(pageUrl);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		return page;
	}

	@Test
	public void loginPageReturnsTheLoginUrlAndCloses() {
		ZergStaticHelp.googleLoginView(LOGIN_URL);
		Intent intent = nextStarted();
		assertEquals(ThirdLoginViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(ThirdLoginViewActivity.class, intent).setup().get();
		assertEquals(LOGIN_URL, ((WebView) page.findViewById(R.id.wv)).getUrl());
		// Before any load completes the progress bar shows; the second test finds it GONE once a
		// page has loaded.
		assertEquals(View.VISIBLE, page.findViewById(R.id.progressBarId).getVisibility());

		String returned = "https://game.example/account/login/return.php?token=t1";
		// A URL under login/return.php is passed whole to nativeThridLoginResultReturn, and the
		// page closes.
		assertTrue(openLoginPage(intent, returned).isFinishing());
		assertEquals(List.of("nativeThridLoginResultReturn(" + returned + ")"), calls());
	}

	@Test
	public void loginPageTellsBindFromLoginAndWaitsOnOtherPages() {
		ZergStaticHelp.facebookLoginView(LOGIN_URL);
		Intent intent = nextStarted();
		// A bind_account.php URL goes to the bind callback instead of the login one.
		String bound = "https://game.example/account/return/bind_account.php?id=9";
		assertTrue(openLoginPage(intent, bound).isFinishing());
		assertEquals(List.of("nativeThrirdBindUrlResultReturn(" + bound + ")"), calls());

		// Clears the recorded calls so the next check sees only what the second page does.
		ShadowZergNativeHelp.clear();
		// Any other page, such as the provider's own sign-in form, keeps the page open with no
		// native call until the back button finishes it.
		Activity page = openLoginPage(intent, "https://www.facebook.com/login.php?next=1");
		assertFalse(page.isFinishing());
		assertEquals(View.GONE, page.findViewById(R.id.progressBarId).getVisibility());
		assertEquals(List.of(), calls());
		page.findViewById(R.id.snsSetbackId).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void cancelledLoginClosesTheNativeLoginViewOnceFacebookIsSetUp() {
		ZergStaticHelp.baiduLoginView(LOGIN_URL);
		// This login view is started for a result, so the cancel is fed back through receiveResult
		// into Zerg.
		Intent intent = shadowOf(zerg).getNextStartedActivityForResult().intent;
		shadowOf(zerg).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Before initlogin, a cancelled login reports nothing.
		assertEquals(List.of(), calls());

		ZergStaticHelp.initlogin();
		ShadowZergNativeHelp.clear();
		shadowOf(zerg).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("nativeEixtLoginView()"), calls());
	}

	@Test
	public void webPageScreenLoadsTheUrlAndMarketLinksOpenTheStore() {
		ZergStaticHelp.showWebview("https://game.example/news");
		Intent intent = nextStarted();
		// The default of true makes a missing extra fail this check as well as a true one.
		assertFalse(intent.getBooleanExtra("showDialog", true));
		Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("https://game.example/news", ((WebView) page.findViewById(R.id.wv)).getUrl());
		page.findViewById(R.id.snsSetbackId).performClick();
		assertTrue(page.isFinishing());

		// A market link with an empty id gets the app's own package appended and is viewed as a
		// store page rather than loaded in the web screen.
		ZergStaticHelp.showWebview("market://details?id=");
		intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + zerg.getPackageName(), intent.getDataString());
	}

	@Test
	public void embeddedWebViewShowsOverTheGameThenGoes() {
		ZergStaticHelp javaActivity = (ZergStaticHelp) ZergStaticHelp.getJavaActivity();
		ViewGroup content = zerg.findViewById(android.R.id.content);
		javaActivity.displayWebView(10, 20, 300, 200);
		// The embedded view is added as the last child of the content frame.
		WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		// The four arguments become left margin, top margin, width and height, here 10, 20, 300
		// and 200.
		assertEquals(List.of(10, 20, 300, 200), List.of(params.leftMargin, params.topMargin, params.width, params.height));
		javaActivity.updateURL("https://game.example/board");
		assertEquals("https://game.example/board", webView.getUrl());
		javaActivity.removeWebView();
		assertNull(webView.getParent());
		// Removing the view leaves the content frame with one child again.
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void outsideLinksAndMailStartTheirActivitiesAndBadUrlsAreIgnored() {
		ZergStaticHelp.openOutWebView("https://game.example/forum");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://game.example/forum", view.getDataString());
		// A null URL starts nothing, so the intent queue stays empty.
		ZergStaticHelp.openOutWebView(null);
		assertNull(nextStarted());

		ZergStaticHelp.sendMail("help@game.example", "Lost my account");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@game.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Lost my account", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void httpGetRequestsTheUrl() throws Exception {
		// The assertion follows the call directly, so in this setup the request has reached the
		// server by the time httpGet returns.
		PaymentVerifyServer server = new PaymentVerifyServer();
		ZergStaticHelp.httpGet(server.url("/notice?day=3"));
		assertEquals(List.of("/notice?day=3"), server.requests);
		server.stop();
	}
}
