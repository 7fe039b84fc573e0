/* Stand-in for the Facebook SDK 3 session states, a sign-in service that cannot be had here. */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
