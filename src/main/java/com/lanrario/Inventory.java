package com.lanrario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The owned items and the details (prices) of the SKUs asked for, as the store reported them.
 */
public class Inventory {

	final List<Purchase> purchases = new ArrayList<Purchase>();
	final HashMap<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
