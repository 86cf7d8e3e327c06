// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the unique device name (uuid:...).
package org.teleal.cling.model.types;

import android.os.Build;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class UDN {

	private final String identifier;

	public UDN(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifierString() {
		return identifier;
	}

	public static UDN valueOf(String s) {
		return new UDN(s.regionMatches(true, 0, "uuid:", 0, 5) ? s.substring(5) : s);
	}

	/** The same salt gives the same UDN on the same device, built from the build fingerprint and hardware addresses. */
	public static UDN uniqueSystemIdentifier(String salt) {
		StringBuilder system = new StringBuilder(salt).append(Build.MODEL).append(Build.FINGERPRINT);
		try {
			for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = n.getHardwareAddress();
				if (mac != null) system.append(Arrays.toString(mac));
			}
		} catch (Exception e) {
			// The build fields alone then make the identifier.
		}
		return new UDN(UUID.nameUUIDFromBytes(system.toString().getBytes()).toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && identifier.equals(((UDN) o).identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	@Override
	public String toString() {
		return "uuid:" + identifier;
	}
}
