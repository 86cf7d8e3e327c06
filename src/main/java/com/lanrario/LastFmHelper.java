/*
 * Points the user to the Last.fm app in a way chosen by the static variant: 1 opens its store
 * page, 2 to 4 show the same download message, and other values do nothing.
 */
package com.lanrario;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belmenix.simpleupnpplayer.R;

public class LastFmHelper {

	public static int variant = 1;

	public static void openLastFm(Context context) {
		switch (variant) {
		case 1:
			openMarketPage(context, "fm.last.android");
			break;
		case 2:
			Toast.makeText(context, context.getString(R.string.lastfm_download), Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(context, context.getString(R.string.lastfm_download), Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(context, context.getString(R.string.lastfm_download), Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Tries the market: scheme first; when no app handles it, the same package id is opened as a
	 * web address.
	 */
	private static void openMarketPage(Context context, String id) {
		try {
			Uri addressUri = Uri.parse("market://details?id=" + id);
			context.startActivity(new Intent(Intent.ACTION_VIEW, addressUri));
		} catch (ActivityNotFoundException e) {
			Uri addressUri = Uri.parse("https://market.android.com/details?id=" + id);
			context.startActivity(new Intent(Intent.ACTION_VIEW, addressUri));
		}
	}

}
