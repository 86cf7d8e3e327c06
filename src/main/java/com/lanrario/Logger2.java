/*
 * Every android.util.Log call is gated on the global LoggingConfig.enabled switch and on a
 * non-null tag and message, so a null argument is silently dropped before it reaches Log.
 * printStackTrace is gated by LoggingConfig.printStackTraces instead. Both flags are read on each
 * call, so changing them takes effect at once.
 */
package com.lanrario;

import android.util.Log;

public class Logger2 {
	public static void verbose(String tag, String message) {
        if (LoggingConfig.enabled && tag != null && message != null) {
            Log.v(tag, message);
        }
	}
    
	public static void debug(String tag, String message) {
        if (LoggingConfig.enabled && tag != null && message != null) {
        	Log.d(tag, message);
        }
	}

	public static void warn(String tag, String message) {
        if (LoggingConfig.enabled && tag != null && message != null) {
        	Log.w(tag, message);
        }
	}
	
	public static void error(String tag, String message) {
        if (LoggingConfig.enabled && tag != null && message != null) {
        	Log.e(tag, message);
        }
	}
	
	public static void debug(String tag, String message, Throwable throwable) {
        if (LoggingConfig.enabled && tag != null && message != null) {
        	Log.d(tag, message, throwable);
        }
	}
	
	public static void error(String tag, String message, Throwable throwable) {
        if (LoggingConfig.enabled && tag != null && message != null) {
        	Log.e(tag, message, throwable);
        }
	}
	
	public static void printStackTrace(Throwable throwable) {
		if (LoggingConfig.printStackTraces) {
			// When stack traces are enabled, a null throwable makes this call throw
			// NullPointerException.
			throwable.printStackTrace();
		}
	}
}
