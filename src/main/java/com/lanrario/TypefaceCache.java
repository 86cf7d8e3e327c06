/*
 * Loads a font from assets/fonts/<name> once per name and keeps it in a static table for reuse.
 */
package com.lanrario;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
	private final static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

	public static Typeface loadTypeface(Context context, String name) {
		Typeface tf = null;
		// The check and the insert share one lock, so concurrent callers create each font at most
		// once.
		synchronized (fontCache) {
			if (!fontCache.containsKey(name)) {
				Typeface newFont = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", name));
				fontCache.put(name, newFont);
				DebugLog.logDebug("Typeface", "Putting into cache font : " + name);
			}
			tf = fontCache.get(name);
		}
		return tf;
	}

}
