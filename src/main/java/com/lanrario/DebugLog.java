package com.lanrario;

import android.os.Debug;
import android.util.Log;

/**
 * Every method except logMemoryReport is silent unless LoggingConfig.enabled is set. They also
 * drop calls with a null tag or message instead of passing them to Log.
 */
public class DebugLog {
	
	public static void logVerbose(String tag, String message) {
		if (LoggingConfig.enabled && tag != null && message != null)
			Log.v(tag, message);
	}

	public static void logDebug(String tag, String message) {
		if (LoggingConfig.enabled && tag != null && message != null)
			Log.d(tag, message);
	}

	public static void logWarning(String tag, String message) {
		if (LoggingConfig.enabled && tag != null && message != null)
			Log.w(tag, message);
	}

	public static void logError(String tag, String message) {
		if (LoggingConfig.enabled && tag != null && message != null)
			Log.e(tag, message);
	}

	public static void logErrorWithException(String tag, String message,
			Throwable tr) {
		if (LoggingConfig.enabled && tag != null && message != null)
			Log.e(tag, message, tr);
	}
	
	/**
	 * Logs the total java memory and the allocated native memory
	 */
	public static void logMemoryReport() {
		// This logs whatever the flag says. Bytes are turned into kB by integer division, so
		// 5,000,000 bytes shows as 4882.
		Log.d("-- Memory Report --", "java / native allocated memory (kB): " + (Runtime.getRuntime().totalMemory())/(1024) + " / " + (Debug.getNativeHeapAllocatedSize())/(1024));
	}
}
