/*
 * Wraps an Apache HttpResponse and reads its entity body as a raw stream, a UTF-8 string, or a
 * parsed JSON object or array. The JSON readers build on asString, and IO, entity-state and parse
 * failures all surface as NetworkException.
 */
package com.company.commlib.network;

import com.company.commlib.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	private static final String TAG = Response.class.getSimpleName();
	private final HttpResponse mResponse;

	public Response(HttpResponse res) {
		mResponse = res;
	}

	public InputStream asStream() throws NetworkException {
		try {
			HttpEntity entity = mResponse.getEntity();
			// A response without an entity yields null rather than an exception.
			return entity != null ? entity.getContent() : null;
		} catch (IllegalStateException e) {
			throw new NetworkException(e.getMessage(), e);
		} catch (IOException e) {

			throw new NetworkException(e.getMessage(), e);
		}
	}

	public String asString() throws NetworkException {
		HttpEntity entity = null;
		String res = null;
		try {
			entity = mResponse.getEntity();
			res = EntityUtils.toString(entity, "UTF-8");
			DebugLog.d(TAG, "Response:"+res);
		} catch (IOException e) {
			throw new NetworkException(e.getMessage(), e);
		} finally {
			// Releases a non-streaming entity's resources after reading; an exception thrown here
			// replaces any exception already leaving the try block.
			if (entity != null && !entity.isStreaming()) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					throw new NetworkException(e.getMessage(), e);
				}
			}
		}
		return res;
	}

	public JSONObject asJSONObject() throws NetworkException {
		String res = asString();
		try {
			return new JSONObject(res);
		} catch (JSONException jsone) {
			// The raw body text is appended to the message so a parse failure shows what was
			// received.
			throw new NetworkException(jsone.getMessage() + ":" + res,
					jsone);
		}
	}

	public JSONArray asJSONArray() throws NetworkException {
		try {
			return new JSONArray(asString());
		} catch (Exception jsone) {
			throw new NetworkException(jsone.getMessage(), jsone);
		}
	}

	public HttpResponse getHttpResponse() {
		return mResponse;
	}
}
