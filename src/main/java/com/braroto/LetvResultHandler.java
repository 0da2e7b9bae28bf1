/*
 * Turns an HTTP response into callbacks. handleResponse checks for a missing response, an error
 * status and the JSON "code", then either parses "total" and "data" into the public fields and
 * signals success, or stores a message and signals failure. Signals travel as Messages through a
 * Handler on the constructing thread when that thread has a Looper; otherwise onSuccess and
 * onFailure run directly on the worker thread. Subclasses override onSuccess and onFailure and
 * read total, message, list or object.
 */
package com.braroto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LetvResultHandler {

	private Handler handler;
	
	protected static final int SUCCESS_MESSAGE = 0;

	protected static final int FAILURE_MESSAGE = 1;
	
	public LetvResultHandler() {
		// Handler() binds to the current thread's Looper, so callbacks run on the thread that
		// built this object.
		if (Looper.myLooper() != null) {
			handler = new Handler(){
	            @Override
	            public void handleMessage(Message msg){
	            	LetvResultHandler.this.handleMessage(msg);
	            }
	        };
		}
	}
	
	public int total = 0;

	public int code;

	public String message;
	
	public List list;
	
	public Object object;

	public void onSuccess() {}
	
	public void onFailure() {}
	
	private void getData(JSONObject result) throws Exception{
		// A missing "total" throws, and sendSuccessMessage turns that into a failure.
		total = result.getInt("total");
		Object data = null;
		try {
			data = result.getJSONObject("data");
		} catch (JSONException e) {
			// "data" is tried as an object first, then as an array; if it is neither, the
			// exception makes the result a failure.
			data = result.getJSONArray("data");
		}
		if (data!=null){
			if (data instanceof JSONArray){
				JSONArray array = (JSONArray)data;
				// The list is created once and then appended to, so reusing this handler
				// accumulates videos from earlier calls.
				if (list == null) list = new ArrayList<LetvVideo>();
				for(int i=0; i<array.length(); i++){
					list.add(new LetvVideo(array.getJSONObject(i)));
				}
				return;
			}
			if (data instanceof JSONObject){
				try{
					object = new LetvVideo((JSONObject)data);
				} catch (JSONException e) {
					// An object that LetvVideo cannot parse is kept as the raw JSONObject.
					object = data;
				}
			}
		}
	}
	
	protected void sendSuccessMessage(JSONObject result) {
		try {
			getData(result);
			sendMessage(obtainMessage(SUCCESS_MESSAGE));
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(obtainMessage(FAILURE_MESSAGE));
		}
	}

	protected void sendFailureMessage(String message) {
		this.message = message;
		sendMessage(obtainMessage(FAILURE_MESSAGE));
	}

	protected void handleMessage(Message msg) {
        switch (msg.what){
        case SUCCESS_MESSAGE:
            onSuccess();
            break;
        case FAILURE_MESSAGE:
            onFailure();
            break;
        }
	}

	protected void sendMessage(Message msg) {
        if(handler != null)
        	handler.sendMessage(msg);
        else
        	handleMessage(msg);
	}
    
	protected Message obtainMessage(int responseMessage){
		Message msg = null;
        if(handler != null)
        	msg = handler.obtainMessage(responseMessage);
        else{
        	msg = new Message();
            msg.what = responseMessage;
        }
        return msg;
	}
	
	void handleResponse(HttpResponse response){
		if (response==null) {
			sendFailureMessage("网络不给力");
			return;
		}
		
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode()>=300){
			sendFailureMessage(status.getReasonPhrase());
			return;
		}
		
		try {
			HttpEntity entity = response.getEntity();
			// With no entity, no message is sent and neither callback runs.
			if (entity != null) {
				String responseBody = EntityUtils.toString(new BufferedHttpEntity(entity), "UTF-8");
				// A body that is not a JSON object fails the cast and is reported through the
				// catch with the exception's message.
				final JSONObject result = (JSONObject)new JSONTokener(responseBody).nextValue();
				
				int code = result.getInt("code");
				
				if (code == LetvConstant.RESPONSE_SUCCESS) {
					sendSuccessMessage(result);
				}else{
					sendFailureMessage(result.getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendFailureMessage(e.getMessage());
		}
	}
	
}
