/*
 * Exposes Android platform helpers. Version flags are computed once at class load from
 * Build.VERSION.SDK_INT, with inclusive SDK comparisons beside them. There is also a way to
 * dismiss a dialog on the main thread from any thread.
 */
package com.belmenix.audio.utils;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SystemUtils {
    public static class SystemUtilsException extends Exception {

        private static final long serialVersionUID = -7256483361095147596L;

        public SystemUtilsException() {
            super();
        }

        public SystemUtilsException(Throwable cause) {
            super(cause);
        }

    }
    
    public static final boolean hasIceCreamSandwich;
    public static final boolean hasHoneycomb;
    public static final boolean hasGingerbread;
    public static final boolean hasFroyo;
    public static final boolean hasEclair;
    
    static {
        // Each flag is fixed for the life of the process, because the static initializer runs only
        // once.
        hasIceCreamSandwich    = Build.VERSION.SDK_INT >= 14;
        hasHoneycomb        = Build.VERSION.SDK_INT >= 11;
        hasGingerbread        = Build.VERSION.SDK_INT >= 9;
        hasFroyo            = Build.VERSION.SDK_INT >= 8;
        hasEclair            = Build.VERSION.SDK_INT >= 5;
    }

    /**
     * Both comparisons are inclusive: on SDK 14, isSdkAtMost(14) and isSdkAtLeast(14) are both
     * true.
     */
    public static boolean isSdkAtMost(int sdk) {
        return Build.VERSION.SDK_INT <= sdk;
    }
    
    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
    
    public static void dismissDialogOnMainThread(final DialogInterface dialog) {
        if(dialog == null) {
            return;
        }
        // The Handler is bound to the main looper, so dismiss always runs later on the main
        // thread, even when the caller is already on it.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // An IllegalArgumentException from dismiss is swallowed, so it cannot crash the
                // main thread.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // ignored
                }
            }
        }.sendEmptyMessage(0);
    }
}
