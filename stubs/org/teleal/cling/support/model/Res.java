// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DIDL-Lite res element.
package org.teleal.cling.support.model;

import java.io.Serializable;

import org.teleal.common.util.MimeType;

public class Res implements Serializable {

	private ProtocolInfo protocolInfo;
	private Long size, bitrate;
	private String duration, resolution, value;

	public Res(ProtocolInfo protocolInfo, Long size, String duration, Long bitrate, String value) {
		this.protocolInfo = protocolInfo;
		this.size = size;
		this.duration = duration;
		this.bitrate = bitrate;
		this.value = value;
	}

	public Res(ProtocolInfo protocolInfo, long size, String duration, String value) {
		this(protocolInfo, size, duration, null, value);
	}

	public Res(ProtocolInfo protocolInfo, Long size, String value) {
		this(protocolInfo, size, null, null, value);
	}

	public Res(ProtocolInfo protocolInfo, String value) {
		this(protocolInfo, null, null, null, value);
	}

	public Res(MimeType mimeType, Long size, String value) {
		this(new ProtocolInfo(Protocol.HTTP_GET, "*", mimeType.toString(), "*"), size, value);
	}

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	public Long getSize() {
		return size;
	}

	public String getDuration() {
		return duration;
	}

	public Long getBitrate() {
		return bitrate;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
