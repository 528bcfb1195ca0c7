package com.belnonia.android.acm.monitor;

import android.content.Context;

/**
 * A background part of the SDK that can be started and stopped.
 */
public abstract class BaseHelper {

	protected abstract void start(Context context, long customInterval);

	protected abstract void stop();
}
