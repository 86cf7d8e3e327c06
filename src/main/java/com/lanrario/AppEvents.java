/*
 * Logs app events through Analytics.logEvent, either by name alone or with a map of string
 * parameters. The public static strings are the event names. Media plays, the love toggle,
 * rating-dialog responses and device selection each log one event per call.
 */
package com.lanrario;

import java.util.HashMap;

import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public class AppEvents {
	public static String trackingId = "YOUR_ANALYTICS_API_KEY";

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
	public static String love = "LOVE";
	public static String loveNot = "LOVE NOT";
	public static String ratingResponse = "RATING response";
	
	/**
	 * Items that are null or of any other type log nothing, since instanceof is false for them.
	 */
	public static void trackMediaPlayed(Item item) {
		if(item instanceof VideoItem) {
			Analytics.logEvent(videoPlayed);
		} else if(item instanceof MusicTrack) {
			Analytics.logEvent(musicPlayed);
		} else if (item instanceof ImageItem) {
			Analytics.logEvent(imagePlayed);
		}
	}
	
	public static void trackLoveToggle(boolean isEnabled) {
		if(isEnabled) {
			Analytics.logEvent(love);
		} else {
			Analytics.logEvent(loveNot);
		}
	}
	
	/**
	 * Response codes map to an Action parameter: 0 is Rate Now, 1 Rate Later, 2 Dont Rate and -1
	 * Dismiss. For example, 2 logs RATING response with Action=Dont Rate. Any other code still
	 * logs the event, with an empty map.
	 */
	public static void trackRatingResponse(int response) {
		HashMap<String, String> eventData = new HashMap<String, String>();
		switch (response) {
			case 0: {
				eventData.put("Action", "Rate Now");
				break;
			}
			case 2 : {
				eventData.put("Action", "Dont Rate");
				break;
			}
			case 1 : {
				eventData.put("Action", "Rate Later");
				break;
			}
			case -1 : {
				eventData.put("Action", "Dismiss");
				break;
			}
			default:
				break;
		}
		Analytics.logEvent(ratingResponse, eventData);
	}
	
	/**
	 * device must be non-null; its five fields become the parameters of the Device Selected event.
	 */
	public static void trackDeviceSelected(DeviceInfo device) {
		HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("Name", device.getName());
		eventData.put("Udn", device.getId());
		eventData.put("Manufacturer", device.getManufacturer());
		eventData.put("Model Name", device.getModelName());
		eventData.put("Model Number", device.getModelNumber());
		
		Analytics.logEvent(deviceSelected, eventData);
	}
}
