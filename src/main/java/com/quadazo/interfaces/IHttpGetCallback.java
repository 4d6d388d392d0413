/*
 * Hooks that an HTTP GET task calls before, during and after its request, plus the context to use.
 */
package com.quadazo.interfaces;

import android.content.Context;

import org.json.JSONObject;

public interface IHttpGetCallback {
	public void onPreExecute();
	public void onBackground(final JSONObject result);
	public void onPostExecute(final JSONObject result);
	public Context getContext();
}
