/* Stand-in for the Facebook SDK 3 cancel exception, a sign-in service that cannot be had here. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
