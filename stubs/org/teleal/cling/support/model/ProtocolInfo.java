// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a DLNA/UPnP protocolInfo, "protocol:network:contentFormat:additionalInfo".
package org.teleal.cling.support.model;

import java.io.Serializable;

import org.teleal.common.util.MimeType;

public class ProtocolInfo implements Serializable {

	private final String protocol, network, contentFormat, additionalInfo;

	public ProtocolInfo(String s) {
		String[] p = s.trim().split(":", 4);
		if (p.length != 4)
			throw new IllegalArgumentException("Invalid protocolInfo: " + s);
		protocol = p[0];
		network = p[1];
		contentFormat = p[2];
		additionalInfo = p[3];
	}

	public ProtocolInfo(Protocol protocol, String network, String contentFormat, String additionalInfo) {
		this.protocol = protocol.toString();
		this.network = network;
		this.contentFormat = contentFormat;
		this.additionalInfo = additionalInfo;
	}

	public String getNetwork() {
		return network;
	}

	public String getContentFormat() {
		return contentFormat;
	}

	public MimeType getContentFormatMimeType() {
		return MimeType.valueOf(contentFormat);
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	@Override
	public String toString() {
		return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
	}
}
