/* Stand-in for the Facebook SDK 3 request error, a sign-in service that cannot be had here. */
package com.facebook;

public class FacebookRequestError {
	private final String mErrorMessage;

	public FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return mErrorMessage;
	}
}
