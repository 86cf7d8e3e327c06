// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device icon; a local device's icon carries its bytes.
package org.teleal.cling.model.meta;

import java.net.URI;

public class Icon {

	private final String mimeType;
	private final int width;
	private final int height;
	private final int depth;
	private final URI uri;
	private final byte[] data;

	public Icon(String mimeType, int width, int height, int depth, URI uri, byte[] data) {
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.uri = uri;
		this.data = data;
	}

	public Icon(String mimeType, int width, int height, int depth, URI uri) {
		this(mimeType, width, height, depth, uri, null);
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDepth() {
		return depth;
	}

	public URI getUri() {
		return uri;
	}

	public byte[] getData() {
		return data;
	}
}
