/*
 * Collects form fields in the order they are added and turns them into a URL-encoded POST body.
 * add returns this so calls can be chained, and a repeated field name is kept as a separate pair.
 */
package com.prinotra.android.libapi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public final class RequestParams {
	List<NameValuePair> 	params;

	public RequestParams() {
		params 				= new ArrayList<NameValuePair>();
	}
	
	public final RequestParams add (String field, String value) {
		params.add(new BasicNameValuePair(field, value));
		return this;
	}
	
	public final UrlEncodedFormEntity toEntity () throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(params);
	}

}
