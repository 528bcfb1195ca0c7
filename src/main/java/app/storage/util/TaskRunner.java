package app.storage.util;

import android.app.Activity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 별도 스레드를 생성하고 사용시간을 제한하는(타임아웃이 발생하면 스레드를 강제로 죽임) 클래스.
 * </pre>
 */
public final class TaskRunner {
	private static TaskRunner instance;
	private final Logger logger = LoggerFactory.getLogger(TaskRunner.class);	
	public static TaskRunner getInstance() {
		if(instance == null) {
			synchronized (TaskRunner.class) {
				if(instance == null) {
					instance = new TaskRunner();
				}
			}
		}
		return instance;
	}
	private TaskRunner() {
	}
	/**
	 * 기본 실행 메소드. 현재 스레드에서 작업을 호출함.
	 * @param callbacks 작업 콜백
	 * @param timeoutMs 작업 수행 최대 시간(ms)
	 */
	public void execute(
			final TaskCallbacks callbacks,
			final long timeoutMs
			) {
		// Runs onPrepare on the calling thread and returns once the worker and observer threads
		// have started. onComplete comes later on the observer thread.
		Runnable runner = createRunnable(null, callbacks, timeoutMs, false);
		runner.run();
	}
	/**
	 * 생성기. 반환된 러너를 실행하여야 실제로 동작함.
	 * @param activity 콜백을 UI 스레드에서 실행할 액티비티 객체(onUiThread 가 true 일 때 사용됨)
	 * @param callbacks 작업 콜백
	 * @param timeoutMs 작업 수행 최대 시간(ms)
	 * @param onUiThread Ui스레드 사용여부(필수 콜백들이 Ui스레드 안에서 처리되어야 하는 경우)
	 * @return 러너 객체
	 */
	public Runnable createRunnable(
			final Activity activity,
			final TaskCallbacks callbacks,
			final long timeoutMs,
			final boolean onUiThread
			) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					// Unless the caller is already on the UI thread, onPrepare is only posted
					// there. onBackground may then start before it runs, and its exceptions are
					// not caught here.
					if(onUiThread && activity != null) {						
						activity.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								callbacks.onPrepare();
							}
						});
					} else {
						callbacks.onPrepare();
					}
				} catch (Exception e) {
					logger.error(e.toString(), e);
					// A failing onPrepare on the direct path ends the run here, with no background
					// work and no onComplete.
					return;
				}
				final Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							callbacks.onBackground();
						} catch (Exception e) {
							logger.error(e.toString(), e);
						}
					}
				};
				thread.start();
				Thread observer = new Thread() {
					@Override
					public void run() {
						try {
							// A timeout of 0 waits without limit. A negative one throws, is
							// logged, and leads to an immediate interrupt.
							thread.join(timeoutMs);
						} catch (Exception e) {
							logger.error(e.toString(), e);
						}
						// interrupt only sets a flag, and onBackground stops only if it checks it
						// or blocks interruptibly. If checkAccess throws, the interrupt is
						// skipped.
						try {
							// 타임아웃이 지났지만 실행중일 때
							if(thread.isAlive()) {
								// 강제 종료시도.
								thread.checkAccess();
								thread.interrupt();
							}
						} catch (Exception e) {
							logger.error(e.toString(), e);
						}
						// Runs whether the task finished, threw or timed out, and so possibly
						// while it is still running.
						try {
							if(onUiThread && activity != null) {
								activity.runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										callbacks.onComplete();
									}
								});
							} else {
								callbacks.onComplete();
							}
						} catch (Exception e) {
							logger.error(e.toString(), e);
						}
					}
				};
				observer.start();
			}
		};
	}
	public interface TaskCallbacks {
		/**
		 * 스레드가 실행되기 전에 호출됨. 필요한 데이터 초기화 기능을 구현.
		 * 이 멤버가 호출되고 나서 백그라운드 스레드가 실행됨.
		 */
		public void onPrepare();
		/**
		 * 스레드 안에서 실제 처리될 기능 구현.
		 * 동기 호출되고 스레드가 종료되는 즉시 onComplete 로 연결됨.
		 */
		public void onBackground();
		/**
		 * 스레드 작업이 끝난 후 실행됨. onPrepare, onBackground 와의 동기화 없음.
		 * 즉, 타임아웃 잔여시간이 남아있어도 onBackground가 종료되는 즉시 onComplete 이 실행됨.
		 * onPrepare -> onBackground -> onComplete 순이 아님을 유의하여야 함.
		 * 완전한 순차진행(순서 뒤 바뀜 없음)이 필요할 경우엔 notifyAll() 기법으로 대기하여야 함.
		 */
		public void onComplete();
	}
}
