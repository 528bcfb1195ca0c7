/*
 * StringRequest that carries a charset name for subclasses to encode the body with; the
 * constructor overwrites the "utf-8" field default with its argument.
 */
package app.net.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public abstract class EncodedStringRequest extends StringRequest {
	private String encoding = "utf-8";
	public EncodedStringRequest(int method,
			String url,
			String encoding,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener
			) {
		super(method, url, listener, errorListener);
		setEncoding(encoding);
	}
	protected String getEncoding() {
		return encoding;
	}
	protected void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
