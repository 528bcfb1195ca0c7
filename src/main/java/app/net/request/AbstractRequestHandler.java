/*
 * Base for a handler that POSTs a JSON body through Volley. execute builds a fresh inner request
 * from the subclass's getUrl and getEncoding, queues it through the shared VolleyManager, then
 * calls onStart. buildJsonBody runs only when Volley asks for the body. Either outcome calls
 * onFinish, then onSuccess or onError, then lowers the manager's pending count.
 */
package app.net.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class AbstractRequestHandler implements RequestHandler {
	private Context appContext;
	private RetryPolicy retryPolicy = null;
	protected AbstractRequestHandler(Context context) {
		initContext(context);
	}
	private void initContext(Context context) {
		// Only the application context is kept, so the handler holds no reference to the context
		// it was given.
		appContext = context.getApplicationContext();
	}
	protected Context getAppContext() {
		return appContext;
	}
	public void execute() {
		final JsonRequest request = new JsonRequest();
		VolleyManager.getInstance().addToQueue(getAppContext(), request);
		onStart();
	}
	private class SuccessHandler implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			onFinish();
			onSuccess(response);
			VolleyManager.getInstance().decrementPendingCount();
		}
	}
	private class ErrorHandler implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			onFinish();
			onError(error);
			VolleyManager.getInstance().decrementPendingCount();
		}
	}
	private class JsonRequest extends JsonStringRequest {
		public JsonRequest() {
			super(AbstractRequestHandler.this.getUrl(), AbstractRequestHandler.this.getEncoding(), new SuccessHandler(), new ErrorHandler());
			// A policy set after execute doesn't reach requests already built; without one,
			// Volley's default policy stays.
			if(AbstractRequestHandler.this.getRetryPolicy() != null) {
				super.setRetryPolicy(AbstractRequestHandler.this.getRetryPolicy());
			}
		}
		@Override
		public JSONObject getJsonBody() {
			return buildJsonBody();
		}
    }
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}
	public void setRetryPolicy(RetryPolicy rp) {
		retryPolicy = rp;
	}
}
