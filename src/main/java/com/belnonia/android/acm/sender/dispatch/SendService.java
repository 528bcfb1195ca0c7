package com.belnonia.android.acm.sender.dispatch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the host app: sends the recorded reports while it runs.
 */
public final class SendService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // SendPolicy sets the interval once the thread has started.
        SendScheduler.getInstance().start(getApplicationContext(), 0);
    }

    @Override
    public void onDestroy() {
        SendScheduler.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
