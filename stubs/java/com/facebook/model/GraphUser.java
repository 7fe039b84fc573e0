/* Stand-in for the Facebook SDK 3 graph user, a sign-in service that cannot be had here. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();
}
