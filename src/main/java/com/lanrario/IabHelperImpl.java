package com.lanrario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Asks the store's billing service (StoreBillingService). The service answers purchases at once,
 * so no activity result is awaited, and its answers are not signed, so the public key goes unused.
 */
public class IabHelperImpl implements BillingClient {

	public IabHelperImpl(Context context, String base64PublicKey) {
	}

	@Override
	public void startSetup(OnSetupFinishedListener listener) {
		int response = StoreBillingService.isBillingSupported();
		listener.onSetupFinished(new BillingResult(response, response == 0 ? "Setup successful." : "Billing unavailable."));
	}

	@Override
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
		int response = StoreBillingService.buy(sku, extraData);
		listener.onPurchaseFinished(new BillingResult(response, "Purchase of " + sku), response == 0 ? new Purchase(sku) : null);
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inventory = new Inventory();
		for (String sku : StoreBillingService.getPurchases()) {
			inventory.purchases.add(new Purchase(sku));
		}
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				String price = StoreBillingService.getPrice(sku);
				if (price != null) {
					inventory.details.put(sku, new SkuDetails(price));
				}
			}
		}
		return inventory;
	}

	@Override
	public void dispose() {
	}
}
