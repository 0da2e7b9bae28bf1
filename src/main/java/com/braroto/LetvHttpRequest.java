/*
 * Runnable that signs a parameter map into a query string, performs one HTTP GET and passes the
 * raw response to a LetvResultHandler. On any failure it passes null instead, so the handler
 * reports an error. Signing uses the player scheme only when the URL equals the play server URL.
 * The nested response handler converts a response body to JSON or plain text.
 */
package com.braroto;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONTokener;

public class LetvHttpRequest implements Runnable {

	private String url;
	
	private Map<String, String> params;
	
	private final LetvResultHandler resultHandler;
	
	public LetvHttpRequest(String url, Map<String, String> params, LetvResultHandler resultHandler){
		this.url = url;
		this.params = params;
		this.resultHandler = resultHandler;
	}
	
	
	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()){
			
			if (url.equals(LetvConstant.PLAY_SERVER_URL)){
				// The signed query is appended to the url field itself, which then holds the final
				// request address.
				url += "?" + LetvSign.signForPlayerParams(params);
			}else{
				url += "?" + LetvSign.signForParams(params);
			}
			Log.i("LETV", "url = " + url);
			
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpGet httpget = new HttpGet(url);
		    try {
			    HttpResponse response = httpclient.execute(httpget);
			    
				// If the thread was interrupted during the request, the response is dropped and no
				// callback fires.
				if (!Thread.currentThread().isInterrupted() && resultHandler != null) 
					resultHandler.handleResponse(response);
				
			} catch (Exception e) {
				e.printStackTrace();
				// A null response makes the handler send its fixed network failure message.
				if (resultHandler != null) 
					resultHandler.handleResponse(null);
			}
		}
	}

	class LetvResponseHandler implements ResponseHandler<Object>{  

		public Object handleResponse(HttpResponse response) throws IOException, HttpResponseException{
	        StatusLine statusLine = response.getStatusLine();
	        Object result = null;

	        int statusCode = statusLine.getStatusCode();
	        if (statusCode >= 300) {
	        	throw new HttpResponseException(statusCode, statusLine.getReasonPhrase());
	        }
	        
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String responseBody = EntityUtils.toString(new BufferedHttpEntity(entity), "UTF-8");
				try {
					// nextValue returns a JSONObject, a JSONArray or a primitive. Text that is not
					// JSON falls back to the raw body string, and a missing entity yields null.
					result = new JSONTokener(responseBody).nextValue();
				} catch (JSONException e) {
					e.printStackTrace();
					result = responseBody;
				}
			}
			
			return result;
		}

	}; 
	
}
