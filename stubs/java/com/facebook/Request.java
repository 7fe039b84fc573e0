/*
 * Stand-in for the Facebook SDK 3 graph request, a sign-in service that cannot be had here. It is
 * answered from a small graph in memory: "me" is the signed-in user, any other path answers what a
 * run or test put there with putGraph, else an error; with no open session, an error. The answer is
 * posted to the main thread, as the SDK does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final Map<String, JSONObject> sGraph = new HashMap<String, JSONObject>();

	private final Session mSession;
	private final String mGraphPath;
	private final Callback mCallback;
	private Bundle mParameters;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mCallback = callback;
	}

	/** What the graph answers for a path other than "me". */
	public static void putGraph(String graphPath, JSONObject json) {
		sGraph.put(graphPath, json);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public Session getSession() {
		return mSession;
	}

	public void executeAsync() {
		executeBatchAsync(this);
	}

	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					request.mCallback.onCompleted(request.answer());
				}
			});
		}
	}

	private Response answer() {
		if (mSession == null || !mSession.isOpened()) {
			return new Response(this, null, new FacebookRequestError("no open session"));
		}
		JSONObject json;
		try {
			json = "me".equals(mGraphPath) ? new JSONObject().put("id", mSession.getUserId()) : sGraph.get(mGraphPath);
		} catch (JSONException e) {
			json = null;
		}
		if (json == null) {
			return new Response(this, null, new FacebookRequestError("no answer for " + mGraphPath));
		}
		return new Response(this, json, null);
	}
}
