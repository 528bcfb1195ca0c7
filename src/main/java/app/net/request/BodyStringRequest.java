/*
 * POST request whose body is the subclass's text encoded with the request's charset.
 */
package app.net.request;

import com.android.volley.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BodyStringRequest extends EncodedStringRequest {
	private final Logger logger = LoggerFactory.getLogger(BodyStringRequest.class);	
	public BodyStringRequest(
			String url,
			String encoding,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, encoding, listener, errorListener);
	}
	@Override
	public byte[] getBody() {
		// Returns null, so no body is sent, when getBodyText gives null or when it or the encoding
		// throws; the failure is only logged.
		byte[] body = null;
		try {
			if(getBodyText() != null) {
				body = getBodyText().getBytes(getEncoding());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return body;
	}
	protected abstract String getBodyText();
}
