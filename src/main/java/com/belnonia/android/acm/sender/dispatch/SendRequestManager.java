/*
 * Sends queued reports to the collection server as one batch request at a time. A caller checks
 * canRequest, then requestLogs loads up to count of the oldest reports and queues a ReportRequest.
 * That request posts the reports with the device id to the stored or default report URL. On
 * success it deletes exactly the reports it carried, so a failed send leaves them queued for a
 * later call. The report URL can be overridden through the preferences inherited from
 * PreferenceBase.
 */
package com.belnonia.android.acm.sender.dispatch;

import app.net.request.AbstractRequestHandler;
import app.net.request.NoRetryPolicy;
import app.net.request.VolleyManager;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belnonia.android.acm.config.ServerUrls;
import com.belnonia.android.acm.data.DeviceIdProvider;
import com.belnonia.android.acm.data.PermissionChecker;
import com.belnonia.android.acm.data.PreferenceBase;
import com.belnonia.android.acm.model.Report;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts the oldest reports as one batch to the collection server and deletes what it accepted.
 */
public final class SendRequestManager extends PreferenceBase {
    private final Logger logger = LoggerFactory.getLogger(SendRequestManager.class);

    private static SendRequestManager instance = null;

    public static SendRequestManager getInstance() {
        if (instance == null) {
            synchronized (SendRequestManager.class) {
                if (instance == null) {
                    instance = new SendRequestManager();
                }
            }
        }

        return instance;
    }

    private SendRequestManager() {
    }

    private final String reportUrlKey = "SendRequestManager.ACM_REPORT_URL";

    /**
     * The network is connected and no earlier request is still waiting for its answer.
     */
    public boolean canRequest(Context context) {
        return PermissionChecker.getInstance().isNetworkConnected(context)
                && VolleyManager.getInstance().getPendingCount() <= 0;
    }

    /**
     * Returns whether a request was queued; false when there is nothing to send.
     */
    public boolean requestLogs(Context context, int count) {
        List<Report> reports = LogDatabase.getInstance().loadLogs(context, count);
        if (reports.isEmpty()) {
            return false;
        }

        // The request keeps the list it was built with, so onSuccess deletes only these rows even
        // if newer reports are added meanwhile.
        new ReportRequest(context, reports).execute();
        return true;
    }

    /**
     * ServerUrls.reportUrl unless a URL is stored under reportUrlKey.
     */
    private String getReportUrl(Context context) {
        return getStringOr(context.getApplicationContext(), reportUrlKey, ServerUrls.reportUrl);
    }

    private class ReportRequest extends AbstractRequestHandler {
        private final List<Report> reports;

        private ReportRequest(Context context, List<Report> reports) {
            super(context);
            this.reports = reports;
            // With no retries, a failure reaches onError once and the reports wait for the next
            // requestLogs.
            setRetryPolicy(new NoRetryPolicy());
        }

        @Override
        public String getUrl() {
            return getReportUrl(getAppContext());
        }

        @Override
        public String getEncoding() {
            return "utf-8";
        }

        @Override
        public JSONObject buildJsonBody() {
            JSONObject body = new JSONObject();
            try {
                JSONArray items = new JSONArray();
                for (Report report : reports) {
                    JSONObject item = new JSONObject();
                    item.put("id", report.getId());
                    item.put("type", report.getType());
                    item.put("timestamp", report.getTimestamp());
                    // The data was stored as JSON text and is nested here as an object. A report
                    // whose data does not parse ends the loop with a JSONException, and the body
                    // is then sent without deviceId or reports.
                    item.put("data", new JSONObject(report.getData()));
                    items.put(item);
                }
                body.put("deviceId", DeviceIdProvider.getInstance().getDeviceId(getAppContext()));
                body.put("reports", items);
            } catch (JSONException exc) {
                logger.error(exc.getMessage(), exc);
            }

            return body;
        }

        @Override
        public void onSuccess(String response) {
            // Deletes by the ids carried in this batch only, and any successful response counts,
            // whatever its body says.
            LogDatabase.getInstance().deleteLogs(getAppContext(), reports);
        }

        @Override
        public void onError(VolleyError error) {
            // The reports stay for a later round.
            logger.warn("sending {} reports failed: {}", reports.size(), error.toString());
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    }
}
