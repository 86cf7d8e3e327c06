/*
 * Tracks which in-app products the user owns and what they cost, and decides whether pro features
 * are unlocked. Both the owned-SKU list and the prices are stored as JSON in the private "ipm"
 * preferences. One lazily created instance loads the stored SKUs at construction. queryInventory
 * refreshes SKUs and prices from PurchaseHelper and notifies a listener, and recordPurchase adds a
 * single SKU. isPro grants pro through either of two SKUs or a CouponManager unlock.
 */
package com.lanrario;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.coupons.CouponManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ProductCatalog {

    private static String TAG = "n7.inappmanager";
    private CouponManager couponManager;

    /**
     * Owned SKUs, kept in step with the JSON array stored under "pur_itms" and read by isPro.
     */
    private LinkedList<String> purchasedSkus;

    public static Object LOCK = new Object();

    public ProductCatalog() {
        couponManager = new CouponManager();

        purchasedSkus = new LinkedList<String>();

        // Seeds the list from the last stored JSON array, so isPro can answer before any inventory
        // query; when nothing is stored the list stays empty.
        SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE);
        String purchache = sp.getString("pur_itms", null);
        if (purchache != null) {
            Gson gs = new GsonBuilder().create();
            String[] skus = gs.fromJson(purchache, String[].class);

            for (String item : skus) {
                purchasedSkus.add(item);
            }
        }
    }

    /**
     * The unlock result goes to the listener, and isPro later reads it back through
     * couponManager.isUnlocked.
     */
    public void verifyCoupon(Context con, CouponManager.UnlockListener listener) {
        couponManager.promptUnlock(con, "YOUR_COUPON_APP_KEY", listener);
    }

    public interface OnQueryListener {
		public void onComplete();
	}

	/**
	 * Holder idiom: the JVM initializes this class once, on the first getInstance call, so every
	 * caller gets the same instance.
	 */
	private static class SingletonHolder {
		private static final ProductCatalog INSTANCE = new ProductCatalog();
	}

	public static ProductCatalog getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void queryInventory(final OnQueryListener listener) {

		// These are the same two SKUs isPro checks; they are passed to the query so their price
		// details come back with the inventory.
		final LinkedList<String> skus = new LinkedList<String>();
		skus.add("tosster_pro_normal");
		skus.add("tosster_pro_with_discount");

		PurchaseHelper helper = PurchaseHelper.getInstance("YOUR_BASE64_ENCODED_PUBLIC_KEY");
		
		// On success, replaces the owned SKUs with the inventory's purchases and stores them, then
		// stores and reloads prices before calling the listener. On failure it only logs, so the
		// listener is not called and the stored state is left as it was.
		helper.queryInventory(BaseApplication.getAppContext(), new BillingClient.OnInventoryListener() {

			@Override
			public void onInventoryFinished(BillingResult result, Inventory inventory) {
				if (result.isSuccess()) {
					// succes
					android.util.Log.d(TAG, "Query Inventory Finished Success");
					SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE);
					sp.edit().remove("pur_itms");
					List<Purchase> purchases = inventory.getAllPurchases();
					
					// Clearing before refilling drops SKUs that are no longer owned, e.g. a stored
					// [a, b] with an inventory of [b] becomes [b].
					purchasedSkus.clear();
					for (Purchase p : purchases) {
						purchasedSkus.add(p.getSku());
					}

					Editor edit = sp.edit();
					Gson gs = new GsonBuilder().create();
					String loadItems = gs.toJson(purchasedSkus);
					edit.putString("pur_itms", loadItems);
					edit.commit();

					HashMap<String, String> prices = new HashMap<String, String>();
					// A SKU without details is logged and left out, so the saved map can cover
					// fewer than the two SKUs.
					for (String sku : skus) {
						SkuDetails sd = inventory.getSkuDetails(sku);
						if (sd != null) {
							prices.put(sku, sd.getPrice());
						} else {
							android.util.Log.e(TAG, "Error geting SkuDetails for object " + sku);
						}
					}
					if (prices != null) {
						savePrices(prices);
					}
					loadPrices();
					if (listener != null) {
						listener.onComplete();
					} else {
						android.util.Log.e(TAG, "OnCompleted Listener is null!");
					}
				} else {
					android.util.Log.e(TAG, "Query Inventory Finished Failed");
					android.util.Log.d(TAG, result.getMessage() + "");
				}
			}
		}, skus);
	}

	/**
	 * Overwrites "pur_prices_map" with the map as a JSON object, e.g.
	 * {"tosster_pro_normal":"$1.99"}.
	 */
	private void savePrices(HashMap<String, String> prices) {
        if (prices == null) {
            android.util.Log.e(TAG,"trying to save null prices map, abandon");
            return;
        }

		Editor edit = BaseApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE).edit();
		Gson gs = new GsonBuilder().create();
		String loadItems = gs.toJson(prices);
		android.util.Log.d(TAG, "Saving prices map " + loadItems);
		edit.putString("pur_prices_map", loadItems);
		edit.commit();
	}

	/**
	 * Returns null when nothing is stored or the JSON parses to null; otherwise each call builds a
	 * new map. The TypeToken carries the generic type so that Gson builds a HashMap<String,
	 * String>.
	 */
	public HashMap<String, String> loadPrices() {
		SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE);
		String purchache = sp.getString("pur_prices_map", null);
		HashMap<String, String> prices = null;

		if (purchache == null) {
			android.util.Log.d(TAG, "Red empty prices Map! Return null");
		} else {
			android.util.Log.d(TAG, "Red prices map " + purchache);
			Type t = new TypeToken<HashMap<String, String>>() {}.getType();
			Gson gs = new GsonBuilder().create();

			prices = gs.fromJson(purchache, t);

			if (prices == null) {
				android.util.Log.e(TAG, "Cannot create Prices hasHMap prom deserialzed map!");
			} else {
				android.util.Log.d(TAG, "builded Hash Map prom readed map " + prices.toString());
			}
		}
		return prices;
	}

	public boolean isPro() {

		// Either condition is enough: an active coupon unlock or ownership of either pro SKU.
		boolean couponactive = couponManager != null && couponManager.isUnlocked(BaseApplication.getAppContext());

		boolean purchased = (purchasedSkus != null && (purchasedSkus.contains("tosster_pro_normal") || purchasedSkus.contains("tosster_pro_with_discount")));

		return couponactive || purchased;
	}

	/**
	 * Null purchases and SKUs already owned are ignored, so this path never adds a duplicate;
	 * otherwise the SKU is appended and the whole list is rewritten.
	 */
	public void recordPurchase(Purchase c) {
		if (c != null && !purchasedSkus.contains(c.getSku())) {
			purchasedSkus.add(c.getSku());
			SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			Gson gs = new GsonBuilder().create();
			String loadItems = gs.toJson(purchasedSkus);
			edit.putString("pur_itms", loadItems + "");
			edit.commit();
		}
	}

	/**
	 * Returns -1 when the package is not installed.
	 */
	private int getAppVersionCode() {
		PackageManager pac = BaseApplication.getAppContext().getPackageManager();
		PackageInfo pi;
		int version = -1;
		try {
			pi = pac.getPackageInfo("com.belmenix.nplayer", PackageManager.GET_META_DATA);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.e(TAG, "Name not found", e);
		}
		return version;
	}

	/**
	 * Requires a version code above 105; a missing package gives -1 and therefore false.
	 */
	public boolean isNPlayerVersionSupported() {
		int app_version_code = getAppVersionCode();
		return app_version_code > 105;
	}
	
	/**
	 * Releases the helper obtained with the same key that queryInventory uses.
	 */
	public void disposeHelper() {
		PurchaseHelper hel = PurchaseHelper.getInstance("YOUR_BASE64_ENCODED_PUBLIC_KEY");
		hel.dispose();
	}
}
