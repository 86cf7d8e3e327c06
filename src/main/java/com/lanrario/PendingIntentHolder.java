/*
 * Keeps one static PendingIntent that clear() resets to null.
 */
package com.lanrario;

import android.app.PendingIntent;

public class PendingIntentHolder {
	static PendingIntent pendingIntent;

	public static void clear()
	{
		pendingIntent  = null;
	}
}
