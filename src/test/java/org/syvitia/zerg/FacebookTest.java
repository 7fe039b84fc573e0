/*
 * Tests the Facebook flow from the game's side: login, bind, logout, friend list and filtered
 * challenges. Each test calls ZergStaticHelp statics, lets queued callbacks run with idle, and
 * compares the recorded native calls. The expected token comes from the active session.
 */
package org.syvitia.zerg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.sdk.FacebookTool;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends ZergTestBase {

	private static String token() {
		return Session.getActiveSession().getAccessToken();
	}

	/**
	 * Opens a session and clears the calls it produced, so each test sees only its own calls.
	 */
	private static void signIn() {
		ZergStaticHelp.initlogin();
		ZergStaticHelp.changeFacebookLogin();
		idle();
		ShadowZergNativeHelp.clear();
	}

	/**
	 * Sets the JSON that the me/friends graph path returns, as a data array of id and name
	 * objects.
	 */
	private static void friends(String... ids) throws Exception {
		JSONArray data = new JSONArray();
		for (String id : ids) {
			data.put(new JSONObject().put("id", id).put("name", "Friend " + id));
		}
		Request.putGraph("me/friends", new JSONObject().put("data", data));
	}

	@Test
	public void loginReturnsTheTokenAndUserThenLogsOut() {
		ZergStaticHelp.initlogin();
		// With no session, initlogin reports an empty nativeLoginReturn at once.
		assertEquals(List.of("nativeLoginReturn()"), calls());
		ZergStaticHelp.changeFacebookLogin();
		idle();
		// After the login change, the token is reported and then nativeDataChange.
		assertEquals(List.of("nativeLoginReturn()", "nativeLoginReturn(" + token() + ")", "nativeDataChange()"), calls());
		String userId = ZergStaticHelp.getFacebookUserId();
		assertFalse(userId.isEmpty());

		ShadowZergNativeHelp.clear();
		ZergStaticHelp.loginOut();
		idle();
		// Logging out of an open session reports nativeLoginOutReturn after queued work runs.
		assertEquals(List.of("nativeLoginOutReturn()"), calls());
		((ZergStaticHelp) ZergStaticHelp.getJavaActivity()).publishInstallAsync();
		assertEquals(List.of("publishInstall " + zerg.getPackageName() + " app YOUR_FACEBOOK_APP_ID"), logs("FacebookStandIn"));
	}

	@Test
	public void bindReturnsTheTokenToTheBindCallback() {
		signIn();
		ZergStaticHelp.bindFacebook();
		idle();
		assertEquals(List.of("bindFackbookCallBack(" + token() + ")", "nativeDataChange()"), calls());
	}

	@Test
	public void initLoginWithAKeptTokenWaitsThenReturnsIt() throws Exception {
		signIn();
		// Both tool references and the active session are reset so that initlogin starts fresh
		// with only the kept token.
		setStatic(FacebookTool.class, "mfacebookTool", null);
		setStatic(ZergStaticHelp.class, "s_mFaceBookTool", null);
		Session.setActiveSession(null);

		ZergStaticHelp.initlogin();
		// The game is told to wait at once, and the token arrives after idle.
		assertEquals(List.of("nativeFackRequestWait()"), calls());
		idle();
		assertEquals(List.of("nativeFackRequestWait()", "nativeLoginReturn(" + token() + ")", "nativeDataChange()"), calls());
	}

	@Test
	public void loginOutWithoutAnOpenSessionReturnsAtOnce() {
		ZergStaticHelp.initlogin();
		ShadowZergNativeHelp.clear();
		ZergStaticHelp.loginOut();
		// Without an open session, the logout report comes synchronously, with no idle needed.
		assertEquals(List.of("nativeLoginOutReturn()"), calls());
	}

	@Test
	public void friendListGoesToTheGame() throws Exception {
		friends("11", "12");
		signIn();
		ZergStaticHelp.getfriends();
		idle();
		assertEquals(List.of("nativeGetFriendListReturn([{\"id\":\"11\",\"name\":\"Friend 11\"},{\"id\":\"12\",\"name\":\"Friend 12\"}])"),
				calls());
	}

	@Test
	public void challengeSuggestsTheFriendsNotFilteredWhateverTheirCase() throws Exception {
		friends("ab1", "12", "13");
		signIn();
		// The filter ignores case, so AB1 excludes ab1 and 13 is excluded directly, leaving only
		// 12.
		ZergStaticHelp.setFilerFacebookFriends("{\"friends\":[\"AB1\",\"13\"]}");
		ZergStaticHelp.sendFilteredChallenge("Beat my score");
		idle();
		// Strips the nativeGetRuquestIds(...) wrapper to parse the JSON built by
		// Zerg.sendRequestCallback.
		JSONObject sent = new JSONObject(calls().get(0).replaceAll("^nativeGetRuquestIds\\((.*)\\)$", "$1"));
		assertFalse(sent.getString("request").isEmpty());
		assertEquals("[\"12\"]", sent.getJSONArray("to").toString());
	}

	@Test
	public void challengeWithNoFriendsShowsNothing() throws Exception {
		friends();
		signIn();
		ZergStaticHelp.setFilerFacebookFriends("{\"friends\":[]}");
		ZergStaticHelp.sendFilteredChallenge("Beat my score");
		idle();
		// With no friends to suggest, no dialog opens and nothing reaches the game.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(List.of(), calls());
	}
}
