/*
 * Sends usage hits to Google Analytics. Every method fetches the app tracker from BaseApplication
 * on each call, builds one hit with a HitBuilders builder and sends it. The public static strings
 * name the event actions and media-type values, both for callers and for the methods here. The
 * class keeps no other state, so its methods can be called in any order.
 */
package com.lanrario;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belmenix.upnp.BaseApplication;

import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public class AnalyticsTracker {
	
	public static String serverOnEvent = "HOME server on";
	public static String serverOffEvent = "HOME server off";
	public static String shuffleAllEvent = "HOME  shuffle all pressed";
	public static String selectMusicEvent = "HOME select music track pressed";
	public static String useSupportedPlayersEvent = "HOME use supported players clicked";
	public static String videoMainScreenEvent = "HOME video on main screen clicked";
	public static String videoPickerEvent = "HOME video picker preasent";
	public static String imageMainScreenEvent = "HOME image on main screen clicked";
	public static String imagePickerEvent = "HOME image picker pressed";
	public static String deviceSelected = "Device Selected";
	public static String musicPlayed = "MUSIC played";
	public static String videoPlayed = "VIDEO played";
	public static String imagePlayed = "IMAGE played";
	public static String youtubePlayed = "YOUTUBE played";
	public static String youtubePlayedAlt = "YOUTUBE played";
	public static String linkPlayed = "LINK played";
	
	public static String actionMediaPlayed = "ACTION MEDIA PLAYED";
	
	/**
	 * Sends one item hit with quantity 1 for the purchased SKU. The price is looked up by SKU in
	 * the catalog's price map and parsed as a double. Any exception is caught, so a SKU with no
	 * entry ends with price 0.1, because get returns null and parseDouble(null) throws
	 * NullPointerException. A non-String or non-numeric value also ends with price 0.1.
	 */
	public static void trackItemPurchase(Purchase product, String productName) {
		Tracker defaultTracker = BaseApplication.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		
		double price = 0;
		try {
			price = Double.parseDouble((String) ProductCatalog.getInstance().loadPrices().get(product.getSku()));
		} catch (Exception e) {
			e.printStackTrace();
			price = 0.1; // fallback price when none can be read
		}
		
		HitBuilders.ItemBuilder itemBuilder = new HitBuilders.ItemBuilder()
				.setName("Tosster Pro " + productName)
		        .setSku(product.getSku())
		        .setCategory("Tosster Pro")
		        .setPrice(price)
		        .setQuantity(1);
		
		defaultTracker.send(itemBuilder.build());
	}
	
	/**
	 * A non-null item wins over name. Video, music track and image items send their fixed
	 * media-type value, and any other item type sends nothing even if name is set. Only when item
	 * is null is name sent as the media type; if both are null, nothing is sent.
	 */
	public static void trackMediaPlayedEvent(Item item, String name) {
		Tracker defaultTracker = BaseApplication.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		if(item != null) {
			if(item instanceof VideoItem) {
				defaultTracker.send(new HitBuilders.EventBuilder()
						.setAction(actionMediaPlayed)
						.set("Media Type", videoPlayed)
						.build());
			} else if(item instanceof MusicTrack) {
				defaultTracker.send(new HitBuilders.EventBuilder()
						.setAction(actionMediaPlayed)
						.set("Media Type", musicPlayed)
						.build());
			} else if (item instanceof ImageItem) {
				defaultTracker.send(new HitBuilders.EventBuilder()
						.setAction(actionMediaPlayed)
						.set("Media Type", imagePlayed)
						.build());
			}
		} else if (name != null){
			defaultTracker.send(new HitBuilders.EventBuilder()
					.setAction(actionMediaPlayed)
					.set("Media Type", name)
					.build());
		}
	}
	
	/**
	 * Sends an event whose action is the given string, with the value under the custom key
	 * "value".
	 */
	public static void trackEvent(String event, String value) {
		Tracker defaultTracker = BaseApplication.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		defaultTracker.send(new HitBuilders.EventBuilder()
				.setAction(event)
				.set("value", value)
				.build());
	}
	
	public static void trackScreenView(Activity activity) {
		Tracker defaultTracker = BaseApplication.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		// The screen name is set on the shared tracker before the view hit is built, so the hit is
		// reported under the activity's fully qualified class name.
		defaultTracker.setScreenName(activity.getClass().getName());
		defaultTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * device must be non-null; its five fields go out as custom parameters on one Device Selected
	 * event.
	 */
	public static void trackDeviceSelected(DeviceInfo device) {
		Tracker defaultTracker = BaseApplication.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		HitBuilders.EventBuilder mediaPlay = new HitBuilders.EventBuilder()
				.setAction(deviceSelected);
				mediaPlay.set("Name ", device.getName());
				mediaPlay.set("UDN ", device.getId());
				mediaPlay.set("Manufacturer ", device.getManufacturer());
				mediaPlay.set("ModelName ", device.getModelName());
				mediaPlay.set("ModelNumber ", device.getModelNumber());
		defaultTracker.send(mediaPlay.build());
	}
}
