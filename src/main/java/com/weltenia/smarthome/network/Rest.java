/*
 * Builds and sends one call to the cloud's REST API through a single shared Volley queue. A caller
 * creates a Rest with a path, adds text, number, JSON-array or file params, then calls one of the
 * verb methods. GET and DELETE move the params into the query string. POST and PUT send them as a
 * URL-encoded body, or as a multipart body once any file is added. The inner RestRequest parses
 * the reply as JSON, and send routes it to the callback by its state field.
 */
package com.weltenia.smarthome.network;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.config.Api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A call to the cloud's REST API under Api.api. The answer is the envelope
 * {"state":1|0,"msg":...,"data":...}: state 1 goes to onSuccess, any other to onFailure, a
 * network or parse error to onError. Callbacks run on the main thread.
 */
public class Rest {

	/**
	 * One Volley queue for the whole process, made lazily in queue() under the class lock and
	 * bound to the application context.
	 */
	private static RequestQueue sQueue;

	private final String mUrl;
	/**
	 * Insertion order is kept for the query string and for multipart parts; putting the same key
	 * again replaces the earlier value.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<>();
	private final Map<String, File> mFiles = new LinkedHashMap<>();

	public Rest(String path) {
		// One leading slash is dropped, so "/user/login" and "user/login" yield the same URL.
		mUrl = Api.api + (path.startsWith("/") ? path.substring(1) : path);
	}

	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	public void addParam(String key, int value) {
		mParams.put(key, String.valueOf(value));
	}

	public void addParam(String key, long value) {
		mParams.put(key, String.valueOf(value));
	}

	/**
	 * Files go to their own map. Any entry there switches the body to multipart in
	 * getBodyContentType and getBody.
	 */
	public void addParam(String key, File file) {
		mFiles.put(key, file);
	}

	public void addParam(String key, JSONArray value) {
		// The array is sent as its JSON text, e.g. [1,2] becomes the value "[1,2]".
		mParams.put(key, value.toString());
	}

	public void get(Callback callback) {
		send(Request.Method.GET, urlWithQuery(), callback);
	}

	public void delete(Callback callback) {
		send(Request.Method.DELETE, urlWithQuery(), callback);
	}

	public void post(Callback callback) {
		send(Request.Method.POST, mUrl, callback);
	}

	public void put(Callback callback) {
		send(Request.Method.PUT, mUrl, callback);
	}

	/** A multipart POST of the params and the files. */
	public void postFile(Callback callback) {
		send(Request.Method.POST, mUrl, callback);
	}

	private String urlWithQuery() {
		// Params are appended with percent-encoding. For example, path "user/x" with a=1 and b="x
		// y" gives ".../user/x?a=1&b=x%20y".
		Uri.Builder builder = Uri.parse(mUrl).buildUpon();
		for (Map.Entry<String, String> param : mParams.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build().toString();
	}

	private static synchronized RequestQueue queue() {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(GlobalApplication.getInstance());
		}
		return sQueue;
	}

	private void send(int method, String url, final Callback callback) {
		Log4j.i("Rest " + method + " " + url + " " + mParams);
		RestRequest request = new RestRequest(method, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// optInt returns 0 for a missing or non-numeric state, so a reply without state
				// goes to onFailure.
				int state = json.optInt("state");
				String msg = json.optString("msg");
				if (state == 1) {
					// A JSONException thrown inside onSuccess is only logged; neither onFailure
					// nor onError follows it.
					try {
						callback.onSuccess(json, state, msg);
					} catch (JSONException e) {
						Log4j.e("Rest " + mUrl + ": " + e);
					}
				} else {
					callback.onFailure(json, state, msg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Receives HTTP error codes, timeouts, connection failures and the parse errors
				// built in parseNetworkResponse.
				Log4j.e("Rest " + mUrl + ": " + error);
				callback.onError();
			}
		});
		// Turned off so that no reply is ever served from Volley's cache.
		request.setShouldCache(false);
		// A 15-second timeout with 0 retries, so each call is tried exactly once before onError.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		queue().add(request);
	}

	private class RestRequest extends Request<JSONObject> {

		private final Response.Listener<JSONObject> mListener;
		/**
		 * The same string both delimits the parts in getBody and is announced in the content type;
		 * both read this field.
		 */
		private final String mBoundary = "----rest" + System.currentTimeMillis();

		RestRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			mListener = listener;
		}

		@Override
		public String getBodyContentType() {
			if (!mFiles.isEmpty()) {
				return Api.MIME_TYPE_FILE + "; boundary=" + mBoundary;
			}
			// Without files, Volley's default getBody URL-encodes getParams as UTF-8, which
			// matches the charset named here.
			return Api.MIME_TYPE_POST + "; charset=UTF-8";
		}

		@Override
		protected Map<String, String> getParams() {
			return mParams;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (mFiles.isEmpty()) {
				// Uses the URL-encoded form; with no params, Volley sends no body.
				return super.getBody();
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Multipart layout: every text part first, then every file part, each opened by
				// "--boundary", and a final "--boundary--". A param a=1 becomes "--B", a
				// Content-Disposition line naming a, a blank line, "1".
				for (Map.Entry<String, String> param : mParams.entrySet()) {
					out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
				}
				for (Map.Entry<String, File> file : mFiles.entrySet()) {
					out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file.getValue());
					byte[] buffer = new byte[8192];
					int read;
					// Copies the file in chunks of up to 8192 bytes until read returns -1 at the
					// end.
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
				return out.toByteArray();
			} catch (IOException e) {
				// getBody may throw only AuthFailureError, so a file read error is wrapped in it.
				// As a VolleyError it reaches onErrorResponse and then onError.
				throw new AuthFailureError(e.toString());
			}
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// Decodes with the charset from the Content-Type header, falling back to UTF-8.
				String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException | JSONException e) {
				// A reply that is not a JSON object ends in onError, not in onFailure.
				return Response.error(new VolleyError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			// Volley calls this on the main thread, so the callbacks in send run there.
			mListener.onResponse(response);
		}
	}
}
