/*
 * Hooks a request handler supplies: URL, JSON body and encoding for the request, plus lifecycle
 * callbacks.
 */
package app.net.request;

import com.android.volley.VolleyError;

import org.json.JSONObject;

interface RequestHandler {
	String getUrl();
	JSONObject buildJsonBody();
	String getEncoding();
	public void onSuccess(String response);
	public void onError(VolleyError error);
	public void onStart();
	public void onFinish();
}
