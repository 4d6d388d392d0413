/*
 * Fetches a URL with HttpURLConnection and returns its body as a JSONObject; callers get either
 * the parsed object or an exception, never null.
 */
package com.quadazo.net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests whose answer is a JSON object.
 */
public class Request
{
	/**
	 * GETs uri and parses the body as a JSON object. Throws when the server can't be reached,
	 * answers with an error or sends no JSON object.
	 */
	public static JSONObject HttpRequest(String uri) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		// The two limits are separate: 10 s to connect, and 10 s for each blocking read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try
		{
			// getResponseCode sends the request; any status but 200, other 2xx included, is an
			// error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
				body.write(buf, 0, len);
			in.close();
			// Bytes are gathered first and decoded once as UTF-8, so a multi-byte character split
			// across two 1024-byte reads stays whole.
			return new JSONObject(body.toString("UTF-8"));
		}
		finally
		{
			// Runs after both the return and a throw, so the connection is released either way.
			connection.disconnect();
		}
	}
}
