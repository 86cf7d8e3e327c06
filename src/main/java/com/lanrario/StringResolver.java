package com.lanrario;

import android.content.Context;

/**
 * Nine lookups, each taking a context and a key and returning a string.
 */
public interface StringResolver {
	public String resolveA(Context ctx, String key);
	public String resolveB(Context ctx, String key);
	public String resolveC(Context ctx, String key);
	public String resolveD(Context ctx, String key);
	public String resolveE(Context ctx, String key);
	public String resolveF(Context ctx, String key);
	public String resolveG(Context ctx, String key);
	public String resolveH(Context ctx, String key);
	public String resolveI(Context ctx, String key);
}
