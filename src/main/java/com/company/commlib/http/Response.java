/*
 * Wraps one HttpResponse and reads its body as a stream, a UTF-8 string, or parsed JSON, turning
 * IO, state and JSON errors into NetworkException. Each accessor reads the entity's content, so
 * with a streamed body only the first read gets the data.
 */
package com.company.commlib.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data class representing HTTP Response
 *
 */
public class Response {
	private static final String TAG = Response.class.getSimpleName();
	private final HttpResponse mResponse;

	public Response(HttpResponse res) {
		mResponse = res;
	}

	public InputStream asStream() throws NetworkException{
		try {
			return mResponse.getEntity().getContent();
		} catch (IllegalStateException ise) {
			throw new NetworkException(ise.getMessage(), ise);
		} catch (IOException ioe) {
			throw new NetworkException(ioe.getMessage(), ioe);
		}
	}
	public String asString() throws NetworkException {
		try {
			// EntityUtils uses UTF-8 only when the entity declares no charset itself.
			String res=EntityUtils.toString(mResponse.getEntity(), "UTF-8");
			Log.d(TAG,"Response:"+res);
			return res;
		} 
		catch (IOException ioe) {
			throw new NetworkException(ioe.getMessage(), ioe);
		}
	}

	/**
	 * Trả JSONObject
	 * @return JSONObject
	 * @throws NetworkException
	 */
	public JSONObject asJSONObject() throws NetworkException {

		String res = asString();
		try {
			return new JSONObject(res);
		} catch (JSONException jsone) {
			// The raw body is added to the message so the text that failed to parse shows up in
			// the exception.
			throw new NetworkException(jsone.getMessage()+":"+res, jsone);
		}
	}

	/**
	 * Trả JSONArray
	 * @return JSONArray
	 * @throws NetworkException
	 */
	public JSONArray asJSONArray() throws NetworkException {

		try {
			// Any exception, IO or parse, becomes a NetworkException.
			return new JSONArray(asString());
		} catch (Exception jsone) {
			throw new NetworkException(jsone.getMessage(), jsone);
		}
	}

	public HttpResponse getHttpResponse() {
		return mResponse;
	}
}
