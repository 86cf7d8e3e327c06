package com.lanrario;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is responsible for managing preset rules for equalizer Reads
 * custom presets stored in Json format from SharedPreferences dictionary.
 * Applies appropriate rules
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CustomPresetHelper {

	/**
	 * Lazily created singleton without synchronization. The first Context passed in is the one
	 * used to load.
	 */
	protected static CustomPresetHelper instance = null;

	int currentPreset = 0;
	ArrayList<Preset> presets = new ArrayList<Preset>();
	ArrayList<String> presetNames = new ArrayList<String>();

	protected CustomPresetHelper(Context context) {
		loadFromPreferences(context);
	}

	/* Loads json string from shared preferences */
	public boolean loadFromPreferences(Context context) {
		String strData = PreferenceManager.getDefaultSharedPreferences(context).getString("com.belmenix.n7player.CustomPresetHelper.presets", "");
		// A missing value, or one shorter than 2 characters, loads nothing and leaves presets
		// empty.
		if ((strData == null) || (strData.length() < 2)) return false;

		return loadFromJson(strData);
	}

	/* Parses presets from json string */
	public boolean loadFromJson(String strData) {
		try {
			// Expected shape: {"current_preset": n, "presets": [{"name": ..., "bands": [...]}]}.
			// If parsing fails, presets keeps only the entries read before the error.
			presets.clear();
			Logger2.debug("CustomPresetHelper", "Loading from json string >> " + strData);

			JSONTokener tkn = new JSONTokener(strData);
			JSONObject obj = (JSONObject) tkn.nextValue();

			JSONArray ja = obj.getJSONArray("presets");
			currentPreset = obj.getInt("current_preset");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jpreset = ja.getJSONObject(i);
				String name = jpreset.getString("name");
				short bands[];
				JSONArray jbands = jpreset.getJSONArray("bands");
				bands = new short[jbands.length()];

				for (int j = 0; j < jbands.length(); j++)
					bands[j] = (short) jbands.getInt(j);

				Preset preset = new Preset(bands, name);

				presets.add(preset);
			}
			return true;
		} catch (Exception inner) {
			Logger2.error("CustomPresetHelper", "Exception while reading JSON " + inner.toString());
			return false;
		}
	}

	/* Returns singleton object */
	public static CustomPresetHelper getInstance(Context context) {
		if (instance == null) instance = new CustomPresetHelper(context);

		return instance;
	}

	/* Returns total preset list size, including implicit presets */
	public int getTotalCount() {
		return getNameCount() + getPresetCount();
	}

	/* Returns size of native presets list */
	public int getNameCount() {
		return presetNames.size();
	}

	public int getPresetCount() {
		return presets.size();
	}

	public int getCurrentPreset() {
		return currentPreset;
	}

	/*
	 * Selects preset whose index is presetNum. First goes native presets then
	 * custom. When choosing custom presets their index takes zero-shift so
	 * first custom preset is accessed with presetNum == getNameCount() and
	 * last custom preset is getTotalCount() - 1
	 */
	public boolean selectPreset(int presetNum) {
		currentPreset = presetNum;
		// A negative index is stored but applies nothing, and the call still returns true.
		if (presetNum < 0) {
			return true;
		} else if (presetNum < getNameCount()) {
			return applyBuiltinPreset(presetNum);
		} else {
			// Example: with 5 native names, presetNum 6 selects custom preset 1.
			return applyPreset(presetNum - getNameCount());
		}
	}

	/*
	 * Applies custom param gains
	 */
	public boolean applyPreset(int presetNum) {
		// An index at or past the end returns false without touching the equalizer. A negative
		// index disables the equalizer.
		if (presetNum < presets.size()) if (presetNum >= 0) {
			Preset preset = presets.get(presetNum);
			// The band count comes from the preset, not from the equalizer.
			for (int i = 0; i < preset.bands.length; i++) {
				EqualizerFacade.getInstance().controls.setBandLevel((short) i, preset.bands[i]);
			}
			return true;
		} else {
			EqualizerFacade.getInstance().controls.setEnabled(false);
		}
		return false;
	}

	/*
	 * Just applies native preset
	 */
	public boolean applyBuiltinPreset(int presetNum) {
		EqualizerFacade.getInstance().controls.usePreset((short) presetNum);
		// Returns true once the preset is applied.
		return true;
	}

	/* Inner structure. Simple preset class */
	public static class Preset {
		public Preset(short[] bands, String name) {
			this.bands = bands;
			this.name = name;
		}

		public String name;
		public short bands[];
	};
};
