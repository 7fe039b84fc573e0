/*
 * Callbacks through which Facebook results reach the game activity: a loaded user, the friend list
 * as a JSON string, a sent request's recipients and id, and session changes.
 */
package com.facebook.sdk;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Vector;

/**
 * What FacebookTool reports back to the game's activity.
 */
public interface FacebookCallback {
	void graphUserCallback(GraphUser user, Response response);

	void getFriendListCallback(String strFriendsJson);

	void sendRequestCallback(Vector<String> vectToIds, String strRequestId);

	void SessionStatusCallback(Session session, SessionState state, Exception exception);
}
