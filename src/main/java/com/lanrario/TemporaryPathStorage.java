/*
 * Process-wide map from nanoTime-based ids to path strings: store returns the new id, and retrieve
 * looks it up, giving null for an unknown id.
 */
package com.lanrario;

import android.util.Log;

import java.util.HashMap;

public class TemporaryPathStorage {
	private HashMap<Long, String> paths;
	static private TemporaryPathStorage instance;
	long lastId = 0;
	private TemporaryPathStorage() {
		paths = new HashMap<>();
	}
	
	public synchronized long store(String path) {
		lastId = System.nanoTime();
		Log.d("n7.ExternalPathHolder#cvr", "Put to temporary storage " + path + "id: " + lastId);
		paths.put(lastId, path);
		return lastId;
	}
	
	public synchronized String retrieve(Long id) {
		// Entries are never removed, so an id stays valid for the life of the instance.
		String v = paths.get(id);
		Log.d("n7.ExternalPathHolder#cvr", "get from temporary storage " + v + "id: " + id);
		return v;
	}
	
	public static TemporaryPathStorage getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new TemporaryPathStorage();
			return instance;
		}
	}
}
