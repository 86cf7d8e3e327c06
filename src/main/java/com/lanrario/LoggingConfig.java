package com.lanrario;

public class LoggingConfig {
	/**
	 * Clients need this to be able to print to system log.
	 */
	public static boolean enabled = true;
	
	/**
	 * Whether stack traces are printed.
	 */
	public static boolean printStackTraces = true;
}
