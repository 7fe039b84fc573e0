/* Stand-in for the Facebook SDK 3 graph object, a sign-in service that cannot be had here. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);
}
