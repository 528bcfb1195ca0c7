package app.storage.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoopThread 循环工作线程
 * <p>After the delay onInit runs, then runOnce every interval until it returns false or work
 * stops, then onRelease. The thread then waits for the next startWorking.</p>
 */
public abstract class LoopThread extends Thread {

    private final Logger logger = LoggerFactory.getLogger(LoopThread.class);

    private final Object lock = new Object();
    private volatile boolean working = false;
    private long stops = 0;
    private volatile long interval = 0;
    private volatile long delay = 0;

    public void setInterval(long interval){
        this.interval = interval;
    }

    public void setDelay(long delay){
        this.delay = delay;
    }

    /**
     * startWorking 开始工作; the first call starts the thread
     */
    public void startWorking(){
        synchronized (lock) {
            working = true;
            lock.notifyAll();
            if (getState() == State.NEW) {
                start();
            }
        }
    }

    /**
     * stopWorking 停止工作; ends the rounds and wakes a pause
     */
    public void stopWorking(){
        synchronized (lock) {
            working = false;
            stops++;
            lock.notifyAll();
        }
    }

    public boolean isRunning(){
        return working;
    }

    /**
     * pause 等待; returns early when work stops, even if it is started again at once
     */
    protected void pause(long ms){
        long deadline = System.nanoTime() + ms * 1000000L;
        synchronized (lock) {
            long seen = stops;
            long left = ms;
            while (working && stops == seen && left > 0) {
                try {
                    lock.wait(left);
                }
                catch (InterruptedException e) {
                    return;
                }
                left = (deadline - System.nanoTime()) / 1000000L;
            }
        }
    }

    @Override
    public void run(){
        while (true) {
            synchronized (lock) {
                while (!working) {
                    try {
                        lock.wait();
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
            }
            pause(delay);
            if (!working) {
                continue;
            }
            try {
                onInit();
                while (working) {
                    if (runOnce()) {
                        pause(interval);
                    }
                    else {
                        stopWorking();
                    }
                }
            }
            catch (Exception e) {
                logger.error(e.getMessage(), e);
                stopWorking();
            }
            onRelease();
        }
    }

    protected abstract void onInit();

    /**
     * runOnce 执行一轮
     * @return false to stop working
     */
    protected abstract boolean runOnce();

    protected abstract void onRelease();
}
