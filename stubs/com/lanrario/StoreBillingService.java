package com.lanrario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's billing service, a host service these machines lack: it lists nothing for
 * sale, owns what is in owned (empty; only tests add to it), and no purchase goes through.
 */
class StoreBillingService {

	static final Set<String> owned = new HashSet<String>();

	static int isBillingSupported() {
		return 0;
	}

	static List<String> getPurchases() {
		return new ArrayList<String>(owned);
	}

	static String getPrice(String sku) {
		return null;
	}

	/** 7: already owned; 1: cancelled, as no one is there to pay. */
	static int buy(String sku, String developerPayload) {
		return owned.contains(sku) ? 7 : 1;
	}
}
