/* Stand-in for the Facebook SDK 3 graph response, a sign-in service that cannot be had here. */
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * Any JSON answer becomes a GraphUser reading that JSON; without one, getGraphObject gives null.
 */
public class Response {
	private final Request mRequest;
	private final GraphUser mGraphObject;
	private final FacebookRequestError mError;

	Response(Request request, final JSONObject json, FacebookRequestError error) {
		mRequest = request;
		mError = error;
		mGraphObject = json == null ? null : new GraphUser() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}

			@Override
			public Object getProperty(String propertyName) {
				return json.opt(propertyName);
			}

			@Override
			public String getId() {
				return json.optString("id");
			}
		};
	}

	public com.facebook.model.GraphObject getGraphObject() {
		return mGraphObject;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	public Request getRequest() {
		return mRequest;
	}
}
