package com.belnonia.android.acm.sender.dispatch;

import app.storage.util.LoopThread;
import app.utils.DateUtils;

import android.content.Context;

import com.belnonia.android.acm.model.Report;
import com.belnonia.android.acm.monitor.BaseHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SendScheduler extends BaseHelper {
    private final Logger logger = LoggerFactory.getLogger(SendScheduler.class);

    private static volatile SendScheduler instance = null;

    private volatile SenderThread worker = null;
    private final Object workerLock = new Object();

    /**
     * 单例模式，返回唯一对象
     */
    protected static SendScheduler getInstance() {
        if (instance == null) {
            synchronized (SendScheduler.class) {
                if (instance == null) {
                    instance = new SendScheduler();
                }
            }
        }

        return instance;
    }

    /**
     * 私有构造器，防止实例化
     */
    private SendScheduler() {
    }

    /**
     * 开启发送队列的运行
     */
    @Override
    protected synchronized void start(Context context, long customInterval) {
        // The thread is created once. Later calls reuse it and ignore the new context and
        // interval.
        if (worker == null) {
            synchronized (workerLock) {
                if (worker == null) {
                    worker = new SenderThread();

                    worker.setName(SenderThread.class.getSimpleName());
                    worker.setDaemon(true);
                    worker.setPriority(Thread.MIN_PRIORITY);

                    worker.setInterval(customInterval);
                    worker.setDelay(60 * 1000);

                    worker.setContext(context);

                }
            }
        }

        worker.startWorking();
    }

    /**
     * 关闭发送队列的运行
     */
    @Override
    protected void stop() {
        // Does nothing if start was never called.
        if (worker == null) {
            return;
        }

        worker.stopWorking();
    }

    /**
     * 后台运行的处理线程
     */
    private class SenderThread extends LoopThread {
        private Context context = null;

        private SendPolicy policy = null;
        private int pendingCount = 0;
        private Report oldestRecord = null;

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        protected void onInit() {
            policy = new SendPolicy();
            // Replaces any interval set before this runs, including the custom one from start,
            // with the policy's interval.
            setInterval(policy.getSendInterval());
        }

        @Override
        protected void onRelease() {
        }

        @Override
        protected boolean runOnce() {
            try {
                if (policy.refresh()) {
                    setInterval(policy.getSendInterval());
                }

                if (!SendRequestManager.getInstance().canRequest(context)) {
                    return true;
                }

                pendingCount = LogDatabase.getInstance().countLogs(getContext());
                if (pendingCount <= 0) {
                    return true;
                }

                if (pendingCount < policy.getBatchSize()) {
                    oldestRecord = LogDatabase.getInstance().loadNextLog(getContext());

                    // Skips this round while a partial batch is younger than the idle interval. In
                    // state 1, a record from 5 minutes ago is held back until it is 20 minutes
                    // old. A timestamp more than 60 s ahead of now does not hold it back.
                    if ((oldestRecord.getTimestamp() + policy.getIdleInterval()) > DateUtils.getInstance().getTimeMillis()
                            && (oldestRecord.getTimestamp() - 60 * 1000) < DateUtils.getInstance().getTimeMillis()) {
                        return true;
                    }
                }

                // Runs at least once, so a full batch or an aged partial batch is always
                // requested. With 70 pending and a batch of 30, it sends twice and stops with 10
                // left.
                do {
                    if (!isRunning()) {
                        // Returns false only when the thread is no longer running; every other
                        // path returns true.
                        return false;
                    }

                    if (!SendRequestManager.getInstance().requestLogs(context, policy.getBatchSize())) {
                        return true;
                    }

                    if (!isRunning()) {
                        return false;
                    }

                    pause(policy.getRetryInterval());
                    pendingCount -= policy.getBatchSize();
                } while (pendingCount >= policy.getBatchSize());
            } catch (Exception exc) {
                // Any failure is logged and the loop keeps going.
                logger.error(exc.getMessage(), exc);
            }

            return true;
        }
    }

    /**
     * 消息包的发送策略
     */
    private class SendPolicy {
        private int state = 0;
        private final Object stateLock = new Object();

        private long sendInterval = 0;
        private long idleInterval = 0;
        private long retryInterval = 0;
        private int batchSize = 0;

        private SendPolicy() {
            // The state starts at 0, so this first reset always applies the state 1 parameters.
            reset();
        }

        /**
         * 根据时间确定策略状态
         */
        private int computeState() {
            // After 23:30 this gives state 3, from 23:00 to 23:30 state 2, and state 1 at any
            // other hour.
            int hour = Integer.valueOf(DateUtils.getInstance().formatNow("HH"));

            if (hour >= 23) {
                int minute = Integer.valueOf(DateUtils.getInstance().formatNow("mm"));
                if (minute > 30) {
                    return 3;
                }

                return 2;
            }

            return 1;
        }

        /**
         * 设置策略状态
         */
        private boolean setState(int state) {
            if (this.state == state) {
                return false;
            }

            // The check above has no lock, so the state is tested again under it. Parameters are
            // applied before the state changes.
            synchronized (stateLock) {
                if (this.state != state) {
                    applyState(state);
                    this.state = state;
                }
            }

            return true;
        }

        /**
         * 刷新策略
         */
        public boolean refresh() {
            return setState(computeState());
        }

        /**
         * 重置策略参数
         */
        public boolean reset() {
            return setState(1);
        }

        /**
         * 设置策略状态对应的参数
         */
        private void applyState(int s) {
            switch (s) {
                case 1:
                    setSendInterval(10 * 60 * 1000);
                    setIdleInterval(20 * 60 * 1000);
                    setRetryInterval(60 * 1000);
                    setBatchSize(30);
                    break;

                case 2:
                    setSendInterval(5 * 60 * 1000);
                    setIdleInterval(10 * 60 * 1000);
                    setRetryInterval(30 * 1000);
                    setBatchSize(20);
                    break;

                case 3:
                    setSendInterval(3 * 60 * 1000);
                    setIdleInterval(5 * 60 * 1000);
                    setRetryInterval(10 * 1000);
                    setBatchSize(10);
                    break;

                default:
                    // Unknown states get the state 1 parameters, but the state field still holds
                    // the given value.
                    applyState(1);
                    break;
            }
        }

        public long getSendInterval() {
            return sendInterval;
        }

        public void setSendInterval(long sendInterval) {
            this.sendInterval = sendInterval;
        }

        public long getIdleInterval() {
            return idleInterval;
        }

        public void setIdleInterval(long idleInterval) {
            this.idleInterval = idleInterval;
        }

        public long getRetryInterval() {
            return retryInterval;
        }

        public void setRetryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }
    }
}
