/*
 * Turns milliseconds into mm:ss with two-digit padding, so 125000 gives 02:05. Minutes don't roll
 * into hours: 3725000 gives 62:05.
 */
package com.lanrario;

public class TimeFormatter {

	public static String formatDuration(int duration){
		duration /= 1000;
		
		String secondsStr, minutsStr;
		int seconds, minutes;
		minutes = duration / 60;
		seconds = duration - (60 * minutes);
		if (minutes > 9) {
			minutsStr = "" + minutes;
		} else {
			minutsStr = "0" + minutes;
		}
		if (seconds > 9) {
			secondsStr = "" + seconds;
		} else {
			secondsStr = "0" + seconds;
		}

		return minutsStr + ":" + secondsStr;
	}
}
