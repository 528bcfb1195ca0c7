/*
 * Sends getJsonBody's text as the POST body and labels it JSON with the request's charset, e.g.
 * utf-8 gives "application/json; charset=utf-8".
 */
package app.net.request;

import com.android.volley.Response;

import org.json.JSONObject;

public abstract class JsonStringRequest extends BodyStringRequest {
	public JsonStringRequest(
			String url, 
			String encoding,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, encoding, listener, errorListener);
	}
	@Override
	public String getBodyContentType() {
		return String.format("application/json; charset=%s", getEncoding());
	}
	@Override
	public String getBodyText() {
		return getJsonBody().toString();
	}
	public abstract JSONObject getJsonBody();
}
