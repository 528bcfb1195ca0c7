/*
 * Volley retry policy that fails on the first error: retry rethrows it at once, the retry count
 * stays 0, and every attempt uses one fixed timeout, which is Volley's default unless one is
 * given.
 */
package app.net.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public final class NoRetryPolicy implements RetryPolicy {
    private final int timeoutMs;


    public NoRetryPolicy() {
        this(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS);
    }


    public NoRetryPolicy(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }


    public int getCurrentTimeout() {
        return timeoutMs;
    }


    public int getCurrentRetryCount() {
        return 0;
    }

    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
