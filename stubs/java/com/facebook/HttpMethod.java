/* Stand-in for the Facebook SDK 3 request methods, a sign-in service that cannot be had here. */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
