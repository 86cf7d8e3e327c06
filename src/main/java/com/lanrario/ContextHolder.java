/*
 * Lazily creates one shared holder on the first getInstance call and returns the context it stores
 * from getContext.
 */
package com.lanrario;

import android.content.Context;

public class ContextHolder {
	
	private static ContextHolder instance;
	private Context context;
	
	public static ContextHolder getInstance(){
		if (instance == null) {
			instance = new ContextHolder();
		}
		
		return instance;
	}
	
	public Context getContext(){
		return context;
	}
	
	private ContextHolder(){
		
	}
}
