/*
 * Runs one HTTP request on a background task and reports its progress and outcome to a
 * ResponseListener. A subclass supplies the URL and turns the response into data. send stores the
 * listener, progress flag and id, then starts the task. The background step builds a Request from
 * the overridable hooks, runs it through RequestExecutor and reads the JSON result envelope before
 * buildResult fills the response data. onPostExecute, a failed start and onCancelled each send a
 * finish notice (when progress is enabled), followed by one response for the listener.
 */
package com.ixvotec.gamebox.base.netimageloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkTask extends MoreAsyncTask implements RequestSpec {

	/**
	 * RequestExecutor uses these 30,000 ms values in place of the task's own timeouts only when it
	 * is given no task.
	 */
	protected static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
	protected static final int DEFAULT_READ_TIMEOUT = 30 * 1000;
	
	private Context context = null;
    private ResponseListener listener = null;
	private boolean sent = false;
	private boolean progressEnabled = false;
	
	/**
	 * Passed back unchanged in every listener callback, so a listener can match callbacks to the
	 * send that started them.
	 */
	protected int requestId;
	/**
	 * Kept as passed to send, for subclasses to read through getExtraParams; null until send runs.
	 */
	private Map<String, Object> extraParams;
	
	public NetworkTask(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * The task can be sent only once. A start that failed may be sent again.
	 */
	public void send(ResponseListener listener, boolean progressEnabled, int requestId, HashMap<String, Object> extraParams) {
		if(sent){
			throw new IllegalStateException("Cannot be sent: the send() method has already been " +
					"executed (send() method can be executed only once)");
		}
		
		// These are set before the task starts because the background step reads progressEnabled,
		// and the callbacks read listener and requestId.
		this.listener = listener;
		this.progressEnabled = progressEnabled;
		this.requestId = requestId;
		this.extraParams = extraParams;
		this.sent = true;
		try {
			// STREAM content starts the task with 1 as the first argument, and every other type
			// with 0.
			if (Request.ContentType.STREAM != getContentType()) {
			  execute(0, new Void[] {});
			} else {
			  execute(1, new Void[] {});	
			}
		} catch (Exception ex) {
			sent = false;
			// The listener still gets an answer: a null result is delivered as Failed.
			finishWith(null);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return executeRequest((Void[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finishWith((Response)result);
	}
	
	public boolean cancelTask() {
		return super.cancel(false);
	}
	
    /**
     * Subclasses must override this: RequestExecutor answers an empty URL with ParamError without
     * sending anything.
     */
    public String getUrl() {
    	return "";
    }

    @Override
    public Request.RequestMethod getRequestMethod() {
    	return Request.RequestMethod.POST;
    }

    @Override
    public Request.ContentType getContentType() {
    	return Request.ContentType.JSON;
    }

    @Override
    public List<NameValuePair> getHeaders() {
    	List<NameValuePair> headers = new ArrayList<NameValuePair>();
    	headers.add(new BasicNameValuePair("Accept-Character", "utf-8"));
    	headers.add(new BasicNameValuePair("Accept", "*/*"));
    	return headers;
    }

    /**
     * Called on the background step after status mapping and JSON parsing. success is true only
     * when the code is still Succeed, and the returned value becomes the response data.
     */
    public abstract Object buildResult(Response response, boolean success);
    
    /**
     * parseResultJson does nothing for cacheable tasks, so their server code and message are never
     * read here.
     */
    @Override
    public boolean isCacheable() {
    	return false;
    }

    protected void deliverResponse(Response response) {
		if (listener != null && response != null) {
			listener.onResponse(requestId, response);
		}
	}
    
    private void notifyStart() {
    	if (listener != null && progressEnabled) {
    	   listener.onProgress(0, requestId, 0, 0);
    	}
    }
    
    /**
     * Maps RequestExecutor's progress kinds onto listener kinds: 0 (request body written) becomes
     * 1, and anything else (response body read) becomes 2. notifyStart sends 0 and notifyFinish
     * sends 3, both with zero counts. Nothing is sent unless progress was enabled in send.
     */
    public void onProgress(int type, long transferred, long total) {
    	if (listener != null && progressEnabled) {
    	   if (type == 0) {
    		   listener.onProgress(1, requestId, transferred, total);
    	   } else {
		       listener.onProgress(2, requestId, transferred, total);
    	   }
    	}
    }
    
    private void notifyFinish() {
    	if (listener != null && progressEnabled) {
    	   listener.onProgress(3, requestId, 0, 0);
    	}
    }

    /**
     * Always returns a response, because RequestExecutor.execute answers every case with a
     * Response object rather than null.
     */
    protected Response executeRequest(Void... params) {
    	final long startTime = System.currentTimeMillis();
		notifyStart();
		Request request = buildRequest();
		Response response = RequestExecutor.execute(context, request, this);
		// Only these codes are parsed. For example, a 200 whose JSON is
		// {"result":{"code":5,"msg":"m"}} gets server code 5 and becomes ParseError, so it reaches
		// buildResult with false. For a non-cacheable JSON task, a 404 carries the text "404",
		// which is not a JSON object, so it also ends as ParseError.
		if (response.getResponseCode() == Response.ResponseCode.Succeed || response.getResponseCode() == Response.ResponseCode.BadRequest
			|| response.getResponseCode() == Response.ResponseCode.UnAuthorized || response.getResponseCode() == Response.ResponseCode.Forbidden
			|| response.getResponseCode() == Response.ResponseCode.NotFound || response.getResponseCode() == Response.ResponseCode.Conflict
			 || response.getResponseCode() == Response.ResponseCode.InternalError) {
			parseResultJson(response);
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				response.setData(buildResult(response, true));
			} else {
				response.setData(buildResult(response, false));
			}
		} else {
			// Timeouts, network errors and any other codes skip parsing and go straight to
			// buildResult with false.
			response.setData(buildResult(response, false));
		}
		
		return response;
    }
	
    /**
     * Shared end path for onPostExecute and a failed start. notifyFinish runs before delivery, so
     * the finish notice precedes the response.
     */
    protected void finishWith(Response response) {
    	super.onPostExecute(response);
    	notifyFinish();
    	if (response == null) {
    		response = new Response();
    		response.setResponseCode(Response.ResponseCode.Failed);
    	}
    	deliverResponse(response);
    }
    
    /**
     * Cancellation does not pass through finishWith: the listener gets the finish notice and then
     * a fresh response carrying the Canced code.
     */
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	notifyFinish();
    	Response cancelResponse = new Response();
    	cancelResponse.setResponseCode(Response.ResponseCode.Canced);
    	deliverResponse(cancelResponse);
    }
    
    protected Map<String, Object> getExtraParams() {
		return extraParams;
	}

	/**
	 * Gathers the overridable hooks into one Request. The progress flag comes from send rather
	 * than from a hook, so ProgressByteArrayEntity can check it as well.
	 */
	private Request buildRequest() {
		Request request = new Request();
		request.setUrl(getUrl());
		request.setBody(getBody());
		request.setMethod(getRequestMethod());
		request.setContentType(getContentType());
		request.setHeaders(getHeaders());
		request.setCacheable(isCacheable());
		request.setProgressEnabled(progressEnabled);
		request.setNeedRawData(needRawData());
		return request;
	}
	
	/**
	 * Only a non-empty JSON result of a non-cacheable task is read. A top-level result object must
	 * hold both code and msg: a missing field or unparseable text makes the response ParseError. A
	 * body without a result key is left as it is.
	 */
	private void parseResultJson(Response response) {
		String result = response.getResult();
		if (!TextUtils.isEmpty(result) && getContentType() == Request.ContentType.JSON && !isCacheable()) {
			try {
                JSONObject jObject = new JSONObject(result);
                //读取result中的code和msg
                if (jObject.has("result")) {
                	JSONObject resultObj = jObject.getJSONObject("result");
                	final int serverCode = resultObj.getInt("code");
                	final String msg = resultObj.getString("msg");
                	response.setServerCode(serverCode);
                	response.setMessage(msg);
                	if (serverCode != 0) {
                	   response.setResponseCode(Response.ResponseCode.ParseError);
                	}
                }
             } catch (JSONException e) {
                 response.setResponseCode(Response.ResponseCode.ParseError);
             }
		}
	}
}
