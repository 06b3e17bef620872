/*
 * Stand-in for the Facebook SDK 3 Response, for running PenArt under Robolectric: either a graph
 * object (the JSON answer) or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? error : graphObject.getInnerJSONObject()) + "}";
	}
}
