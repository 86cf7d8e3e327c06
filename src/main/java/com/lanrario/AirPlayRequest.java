package com.lanrario;

import java.nio.charset.Charset;

/**
 * One HTTP request to an AirPlay receiver. getBody gives its text without the last newline, which
 * AirDeviceConnection writes after it.
 */
public abstract class AirPlayRequest {

	private String method;
	private String path;
	private String content;

	protected AirPlayRequest(String method, String path, String content) {
		this.method = method;
		this.path = path;
		this.content = content;
	}

	public String getBody() {
		String head = method + " " + path + " HTTP/1.1\r\nUser-Agent: MediaControl/1.0\r\n";
		if (content == null) {
			return head + "Content-Length: 0\r\n\r";
		}
		return head + "Content-Type: text/parameters\r\nContent-Length: "
				+ (content.getBytes(Charset.forName("UTF-8")).length + 1) + "\r\n\r\n" + content;
	}
}
