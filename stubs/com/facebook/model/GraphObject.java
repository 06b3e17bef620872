/*
 * Stand-in for the Facebook SDK 3 GraphObject, for running PenArt under Robolectric: the JSON body
 * of a Graph response.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
