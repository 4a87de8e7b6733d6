// Stand-in for AndBase's com.ab.http.AbHttpUtil (no registry serves AndBase): only the members the app calls.
// post() sends a real UTF-8 form POST and calls the listener on the caller's thread before it returns.
package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

public class AbHttpUtil {

	private static AbHttpUtil instance;
	private int timeout = 10000;

	public static AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Here the request runs on the calling thread, and every callback has fired before post
	 * returns; AndBase runs requests on a worker thread and reports back through a handler.
	 */
	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		listener.onStart();
		int status = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = read(in);
			connection.disconnect();
			if (status >= 200 && status < 300) {
				listener.onSuccess(status, body);
			} else {
				listener.onFailure(status, body, new IOException("HTTP " + status));
			}
		} catch (IOException e) {
			listener.onFailure(status, null, e);
		}
		listener.onFinish();
	}

	static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		int n;
		while ((n = in.read(bytes)) != -1) {
			buffer.write(bytes, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
