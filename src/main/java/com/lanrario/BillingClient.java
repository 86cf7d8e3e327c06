package com.lanrario;

import android.app.Activity;
import android.content.Intent;

import com.belmenix.library.inappbase.IabException;

import java.util.List;

/**
 * The in-app billing helper: PurchaseHelper sets it up, queries the owned items and starts purchases
 * through it.
 */
public interface BillingClient {

	public interface OnSetupFinishedListener {
		public void onSetupFinished(BillingResult result);
	}

	public interface OnInventoryListener {
		public void onInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		public void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public void startSetup(OnSetupFinishedListener listener);

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData);

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException;

	public void dispose();
}
