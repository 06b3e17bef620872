/*
 * Stand-in for the Facebook SDK 3 Request, for running PenArt under Robolectric: a Graph request is
 * answered from the answers a test or trial has put here with putResponse, looked up first by the
 * FQL query (the "q" parameter), then by the graph path without its leading '/' (for example "me",
 * "me/albums", "fql", "" for an "ids" query). With no answer, or an answer that is not JSON, the
 * response carries an error. executeAsync delivers its callback on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Request {
	private static final Map<String, String> answers = new HashMap<String, String>();

	public interface Callback {
		void onCompleted(Response response);
	}

	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	/** Puts the JSON answer for a graph path or an FQL query. */
	public static synchronized void putResponse(String graphPathOrFql, String json) {
		answers.put(graphPathOrFql, json);
	}

	public static synchronized void clearResponses() {
		answers.clear();
	}

	private static synchronized String answerFor(String key) {
		return answers.get(key);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public Response executeAndWait() {
		String query = parameters == null ? null : parameters.getString("q");
		String json = query == null ? null : answerFor(query);
		if (json == null) {
			json = answerFor(graphPath);
		}
		if (json == null) {
			return new Response(null, new FacebookRequestError("No answer for " + graphPath));
		}
		try {
			return new Response(new GraphObject(new JSONObject(json)), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError("Bad answer for " + graphPath + ": " + e.getMessage()));
		}
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Response response = executeAndWait();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
