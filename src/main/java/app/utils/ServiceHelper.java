package app.utils;

import device.monitor.RunningServiceHelper;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Service 제어 기능을 모아 놓은 Helper 함수 묶음. <br/>
 * (예) Service 시작, Service 중지, 특정 Service 작동 여부 등
 * 
 */
public final class ServiceHelper {
	
	/**
	 * Singleton
	 */
	private static ServiceHelper instance = null;	
	
	 /**
	 * Get singleton instance.(thread-safe)
	 * @return ServiceHelper instance.
	 */
	public static ServiceHelper getInstance() {
		// Enforce Singleton pattern (with lazy instantiation and double-checked locking) 
		if (instance == null) {
			synchronized(ServiceHelper.class) {
				if (instance == null) {
					instance = new ServiceHelper();
				}
			}
		}
		return instance;
	}
	
	private ServiceHelper() {
		
	}

	public void startService(Context context, Class<? extends Service> serviceClass) {
		// Uses the application context, so the intent and the start are not tied to a short-lived
		// Activity.
		Intent intent = new Intent(context.getApplicationContext(), serviceClass);
		startService(context, intent);
	}
	
	public void startService(Context context, Intent intent) {
		// The intent is passed on unchanged. Android 5.0 and later reject implicit intents for
		// services, so it should name its component.
		context.getApplicationContext().startService(intent);
	}
	
	public void stopService(Context context, Class<? extends Service> serviceClass) {
		Intent intent = new Intent(context.getApplicationContext(), serviceClass);
		stopService(context, intent);
	}
	
	public void stopService(Context context, Intent intent) {
		// Stopping goes through the application context, matching how the service was started.
		context.getApplicationContext().stopService(intent);
	}

	/**
	 * 지정되 packageName/className의 서비스가 현재 실행되었는지를 반환 한다.
	 * @param context context
	 * @param packageName packageName
	 * @param className className
	 * @return boolean
	 */
	public boolean isServiceRunning(final Context context, String packageName, String className) {
		// Reports whether the service named by packageName and className is running.
		// RunningServiceHelper makes that decision using this ActivityManager.
		ActivityManager am = SystemServices.getInstance().getActivityManager(context);
		return RunningServiceHelper.getInstance().isServiceRunning(am, className, packageName);
	}
}
