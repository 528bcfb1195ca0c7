/*
 * Process-wide holder of one lazily built Volley request queue and a count of requests in flight.
 * addToQueueWithTag raises the count and tags each request before queuing it. The success and
 * error listeners in AbstractRequestHandler lower the count, so for those requests getPendingCount
 * reports how many are queued but not yet answered.
 */
package app.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class VolleyManager {
    private static VolleyManager instance;
    private final String tag = VolleyManager.class.getSimpleName();
	public static VolleyManager getInstance() {
		if(instance == null) {
			synchronized (VolleyManager.class) {
				if(instance == null) {
					instance = new VolleyManager();
				}
			}
		}
		return instance;
	}
	private VolleyManager() {
	}
	private RequestQueue requestQueue;
	private Context appContext;
	/**
	 * The first non-null context fixes the application context, and the queue is built from it
	 * once; contexts passed later are ignored.
	 */
	protected RequestQueue getRequestQueue(Context context) {
		if(appContext == null && context != null) {	// 전달 받은 컨텍스트의 어플리케이션 컨텍스트를 추출.
			synchronized (VolleyManager.class) {
				if(appContext == null) {	// 다른 코드에서 생성했을 수도 있으므로,
					appContext = context.getApplicationContext();
				}
			}
		}
		if(requestQueue == null) {
			synchronized (VolleyManager.class) {
				if(requestQueue == null) {	// 다른 코드에서 생성했으면 생성하지 않음.
					requestQueue = Volley.newRequestQueue(appContext);
				}
			}
		}
	    return requestQueue;
	}
	protected <T> void addToQueueWithTag(Context context, Request<T> request, String tag) {
		incrementPendingCount();
		// An empty or null tag falls back to the class's simple name, the same tag addToQueue
		// uses, so untagged requests share one group.
		request.setTag(TextUtils.isEmpty(tag) ? this.tag : tag);
	    getRequestQueue(context).add(request);
	}
    protected <T> void addToQueue(Context context, Request<T> request) {
    	addToQueueWithTag(context, request, this.tag);
    }
    private int pendingCount;
    public synchronized int getPendingCount() {
        return this.pendingCount;
    }
    protected synchronized void incrementPendingCount() {
    	this.pendingCount++;
    }
    protected synchronized void decrementPendingCount() {
    	this.pendingCount--;
    }
}
