/*
 * Maps millisecond timestamps to strings, taking the current time as the key.
 */
package com.lanrario;

import java.util.HashMap;

public class TimestampStorage {
	private HashMap<Long, String> values;
	private static TimestampStorage instance;
	
	public static TimestampStorage getInstance() {
		if (instance == null) {
			instance = new TimestampStorage();	
		} 
		return instance;
	}
	
	public TimestampStorage() {
		values = new HashMap<Long, String>();
		
	}
	
	public long store(String value) {
		long ts = 0;
		// If the current millisecond is already a key, the loop reads the clock again until it
		// changes, so each store returns a distinct key.
		do {
			ts = System.currentTimeMillis();
		} while (values.containsKey(ts));
		values.put(ts, value);
		return ts;
	}
	
	public String fetch(Long ts) {
		return values.get(ts);
	}
	
}
