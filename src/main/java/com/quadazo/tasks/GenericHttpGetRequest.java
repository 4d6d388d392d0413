/*
 * Runs one GET request to a fixed URL off the UI thread and relays each stage to an
 * IHttpGetCallback.
 */
package com.quadazo.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.quadazo.interfaces.IHttpGetCallback;
import com.quadazo.net.Request;

import org.json.JSONObject;

public class GenericHttpGetRequest extends AsyncTask<Void, Void, JSONObject>{

	private String uri;
	private IHttpGetCallback callback;
	
	public GenericHttpGetRequest(IHttpGetCallback handler, String url)
	{
		callback = handler;
		uri = url;
	}
	
	@Override
	protected void onPreExecute()
	{
		callback.onPreExecute();
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject result;
		try
		{
			Log.v("GenericHttpGetRequest", uri);
			result = Request.HttpRequest(uri);
			// Runs on the worker thread; an exception thrown here also turns the result into null.
			callback.onBackground(result);
		}
		catch(Exception e)
		{
			// Any failure is passed to onPostExecute as a null result.
			result = null;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
		callback.onPostExecute(result);
	}
}
