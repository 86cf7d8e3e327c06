// Stand-in for the utility library (org.teleal.common) that the UPnP library brings: stream copy.
package org.teleal.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IO {

	public static int copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int total = 0;
		for (int n; (n = in.read(buf)) != -1; total += n)
			out.write(buf, 0, n);
		return total;
	}
}
