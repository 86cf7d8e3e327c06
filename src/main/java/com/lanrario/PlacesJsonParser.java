/*
 * Converts a JSON object holding a "results" array of places into a list of string maps with the
 * keys place_name, vicinity, lat and lng. parseResults pulls out the array, parseArray walks it,
 * and parsePlace reads one entry. JSON errors are logged at each level and do not propagate.
 */
package com.lanrario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesJsonParser {
	public List<HashMap<String, String>> parseResults(JSONObject jObject) {
		JSONArray jPlaces = null;
		try {
			// A JSONException here is logged and gives an empty list.
			jPlaces = jObject.getJSONArray("results");
		} catch (JSONException e) {
			e.printStackTrace();
			return new ArrayList<HashMap<String, String>>();
		}
		return parseArray(jPlaces);
	}

	private List<HashMap<String, String>> parseArray(JSONArray jPlaces) {
		int placesCount = jPlaces.length();
		List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> place = null;
		for (int i = 0; i < placesCount; i++) {
			try {
				// An entry whose fields fail to parse still yields a map, which is added to the
				// list.
				place = parsePlace((JSONObject) jPlaces.get(i));
				placesList.add(place);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return placesList;
	}

	private HashMap<String, String> parsePlace(JSONObject jPlace) {
		HashMap<String, String> place = new HashMap<String, String>();
		// Name and vicinity fall back to "-NA-" when absent or null; lat and lng have no fallback.
		String placeName = "-NA-";
		String vicinity = "-NA-";
		String latitude = "";
		String longitude = "";
		try {
			// Extracting Place name, if available
			if (!jPlace.isNull("name")) {
				placeName = jPlace.getString("name");
			}
			// Extracting Place Vicinity, if available
			if (!jPlace.isNull("vicinity")) {
				vicinity = jPlace.getString("vicinity");
			}

			// If geometry or location is missing, the exception skips all four puts and leaves the
			// map empty; for example, {"name":"A"} gives {}.
			latitude = jPlace.getJSONObject("geometry")
					.getJSONObject("location").getString("lat");
			longitude = jPlace.getJSONObject("geometry")
					.getJSONObject("location").getString("lng");
			place.put("place_name", placeName);
			place.put("vicinity", vicinity);
			place.put("lat", latitude);
			place.put("lng", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return place;
	}
}
