package com.lanrario;

/**
 * Supplies a ProviderInfo on request.
 */
public interface ItemProvider {
	ProviderInfo getTransportCapabilities();
}
