/*
 * Part of the stand-in for the app's API server (https://bradalor.com/api/), see ApiServer.
 * One request the stand-in received, as tests read it back.
 */
package com.bradalor.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	/** "GET", "POST", "PUT", "DELETE". */
	public final String method;
	/** The path without the leading "/api/", e.g. "trips/101.json"; "images/x.png" for images. */
	public final String path;
	/** The decoded query string parameters. */
	public final Map<String, String> query;
	/**
	 * The decoded form parameters of the body (application/x-www-form-urlencoded or
	 * multipart/form-data; a file part gives its file name).
	 */
	public final Map<String, String> params;
	/**
	 * The user token from "Authorization: Basic base64(token)" (or base64(token:x), as
	 * setBasicAuth sends it), a provider's token from "Authorization: Bearer token", or null
	 * without one.
	 */
	public final String token;
	/** The file parts of a multipart body: each part's name and bytes. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** The status the stand-in answered with (304 for a matching If-None-Match). */
	public volatile int status;

	public Request(String method, String path, Map<String, String> query, Map<String, String> params, String token) {
		this.method = method;
		this.path = path;
		this.query = query;
		this.params = params;
		this.token = token;
	}

	@Override
	public String toString() {
		return method + " " + path + " query=" + query + " params=" + params + " token=" + token;
	}
}
