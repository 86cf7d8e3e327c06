/*
 * Parses a raw status line and header lines into fields. When Content-Type is text/parameters, it
 * also splits the body into a name-to-value map.
 */
package com.lanrario;

import java.util.HashMap;
import java.util.Map;

public class Response{
	private int statusCode;
	private String statusText;
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, String> parameters = new HashMap<String, String>();
	private String body;
	/**
	 * The first line "HTTP/1.1 200 OK" gives code 200 and text "OK"; each later line is split at
	 * its first colon into name and value.
	 */
	public Response(String headersStr, String body) {

		String[] headerLines = headersStr.split("\n");
		// A limit of 3 keeps a multi-word reason phrase such as "Not Found" whole.
		String[] statusParts = headerLines[0].split(" ", 3);
		statusCode = Integer.parseInt(statusParts[1]);
		statusText = statusParts[2];
		
		for(int i =1; i< headerLines.length; i++){
			String[] splits = headerLines[i].split(":", 2);
			// Each header line needs a colon, or splits[1] throws; a repeated name keeps its last
			// value.
			this.headers.put(splits[0], splits[1].trim());
		}
		
		
		if(body != null){
			this.body = body;
			// The header name must match exactly because the map is case-sensitive, but the value
			// is compared ignoring case.
			if("text/parameters".equalsIgnoreCase(headers.get("Content-Type"))){
				String[] lines = body.split("\n");
				for(String line : lines){
					if(line.trim().isEmpty()) continue;
					String[] splits = line.split(":", 2);
					// A line is split only at its first colon, so "a: b:c" maps a to "b:c".
					this.parameters.put(splits[0], splits[1].trim());
				}
			}
			
		}
	}
	public int getStatusCode() {
		return statusCode;
	}
	public String getStatusText() {
		return statusText;
	}
	public Map<String, String> getParameters() {
		return parameters;
	}



}
