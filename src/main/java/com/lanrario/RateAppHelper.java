/*
 * Decides when to ask the user to rate the app and runs the two-step prompt. incrementAppUses and
 * incrementSignificantEvents feed counters in the default SharedPreferences. maybeShowRatePrompt
 * compares these counters and the days since first use against limits that can be overridden in
 * the same preferences. A shown flag stops further prompts, but choosing later clears it and
 * records a time, so the prompt returns once rateLaterDays have passed. The first dialog asks yes
 * or no; yes opens a second dialog to rate, postpone or decline, and that choice is reported when
 * it is dismissed.
 */
package com.lanrario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.application.SimplePlyaerApplication;

public class RateAppHelper {

	/**
	 * Set by the yes button so that the first dialog's dismiss listener can tell a yes from any
	 * other way of closing.
	 */
	private static boolean rateClicked;
	/**
	 * Last choice in the second dialog: 0 for rate, 1 for later, 2 for declined or closed any
	 * other way.
	 */
	private static int rateChoice;

	public static void maybeShowRatePrompt(Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (isRateDialogShown(prefs)) {
			return;
		}
		// The limits default to 1 day, 4 uses and 1 significant event; the counters themselves
		// live under the "rating." keys.
		int dateDelta = prefs.getInt("rateDaysAfterInstalls", 1);
		int appUses = prefs.getInt("rateAppUses", 4);
		int sigEvents = prefs.getInt("rateSignificantEvents", 1);

		int usesCount = getAppUses(prefs);
		int eventsFired = getSignificantEvents(prefs);
		int firstRunOffset = getDaysSinceFirstUse(prefs);
		// All three limits must be met. Days are whole days with the fraction cut off, so 47 hours
		// since first use counts as 1.
		if (usesCount >= appUses && eventsFired >= sigEvents
				&& firstRunOffset >= dateDelta) {
			// With no postponement stored, the dialog shows at once; with one, it waits for
			// isRateLaterDue.
			if (!hasRateLater(prefs)) {
				showRateDialog(context, prefs);
			} else {
				if (isRateLaterDue(prefs))
					showRateDialog(context, prefs);
			}
		}
	}

	private static void showRateDialog(final Context context,
			final SharedPreferences prefs) {
		// Marked before showing, so the dialog is not offered again even if the user just closes
		// it; this also drops any stored postponement.
		markRateDialogShown(prefs);
		rateClicked = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(String.format(
				context.getString(R.string.rate_question),
				context.getString(com.fima.glowpadview.R.string.app_name)));
		builder.setPositiveButton(R.string.btn_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface di,
							int which) {
						rateClicked = true;
						showTier2Dialog(context, prefs);
						DialogUtils.dismiss(di);
					}
				});
		builder.setNegativeButton(R.string.btn_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface di,
							int which) {
						// No sends logs and marks the dialog shown, keeping it from coming back.
						rateClicked = false;
						LogSender.getInstance().sendLogs(context);
						DialogUtils.dismiss(di);
						markRateDialogShown(prefs);
					}
				});

		Dialog d = builder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!rateClicked)
					AppEvents.trackLoveToggle(false);
			}
		});
		d.show();
	}

	private static void showTier2Dialog(final Context context,
			final SharedPreferences prefs) {
		// Starts as declined, so closing the dialog without a button reports 2.
		rateChoice = 2;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String rateMessage = String.format(
				context.getString(R.string.rate_message),
				context.getString(com.fima.glowpadview.R.string.app_name));
		String rateButtonText = String.format(
				context.getString(R.string.rate_now),
				context.getString(com.fima.glowpadview.R.string.app_name));
		View dialog = LayoutInflater.from(context).inflate(
				R.layout.dialog_rate_tier2, null);
		((TextView) dialog.findViewById(R.id.message)).setText(rateMessage);
		Button rateButton = (Button) dialog.findViewById(R.id.btnRate);
		rateButton.setText(rateButtonText);
		builder.setView(dialog);

		Button rateLater = (Button) dialog.findViewById(R.id.btnLater);
		Button rateReject = (Button) dialog.findViewById(R.id.btnNo);
		final Dialog tier2Dialog = builder.create();

		View.OnClickListener rate = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateChoice = 0;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The activity is started from the application context, which needs
				// FLAG_ACTIVITY_NEW_TASK when launching outside an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(MarketUrls.marketUrl("com.belmenix.simpleupnpplayer")));
				SimplePlyaerApplication.getAppContext().startActivity(intent);
				DialogUtils.dismiss(tier2Dialog);
			}
		};
		View.OnClickListener rateLaterOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateChoice = 1;
				DialogUtils.dismiss(tier2Dialog);
				// Clearing the shown flag and saving the time lets maybeShowRatePrompt pass its
				// first check again and then wait on isRateLaterDue.
				clearRateDialogShown(prefs);
				saveRateLaterTime(prefs);
			}
		};
		View.OnClickListener rateRejectOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateChoice = 2;
				DialogUtils.dismiss(tier2Dialog);
			}
		};
		rateButton.setOnClickListener(rate);
		rateLater.setOnClickListener(rateLaterOnClick);
		rateReject.setOnClickListener(rateRejectOnclick);

		tier2Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppEvents.trackRatingResponse(rateChoice);
			}
		});
		tier2Dialog.show();
	}

	private static int getSignificantEvents(SharedPreferences prefs) {
		return prefs.getInt("rating.rateSigEvents", 0);
	}

	public static void incrementSignificantEvents(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int eventsFired = getSignificantEvents(prefs);
		prefs.edit().putInt("rating.rateSigEvents", eventsFired + 1).commit();
	}

	private static int getAppUses(SharedPreferences prefs) {
		return prefs.getInt("rating.rateAppUses", 0);
	}

	public static void incrementAppUses(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int uses = getAppUses(prefs);
		prefs.edit().putInt("rating.rateAppUses", uses + 1).commit();
		// Only the first call records the first-use time.
		if (!prefs.contains("rating.rateFirstAppUse"))
			prefs.edit()
					.putLong("rating.rateFirstAppUse",
							System.currentTimeMillis()).commit();
	}

	private static int getDaysSinceFirstUse(SharedPreferences prefs) {
		long now = System.currentTimeMillis();
		// Without a stored first use, then equals now and the result is 0 days, so the default
		// one-day limit is not met until incrementAppUses has run.
		long then = prefs.getLong("rating.rateFirstAppUse", now);
		return (int) ((now - then) / (1000 * 60 * 60 * 24));
	}

	private static void markRateDialogShown(SharedPreferences prefs) {
		prefs.edit().putBoolean("rating.rateDialogShown", true).commit();
		clearRateLater(prefs);
	}

	private static void clearRateDialogShown(SharedPreferences prefs) {
		prefs.edit().remove("rating.rateDialogShown").commit();
	}

	private static boolean isRateDialogShown(SharedPreferences prefs) {
		return prefs.getBoolean("rating.rateDialogShown", false);
	}

	private static void saveRateLaterTime(SharedPreferences prefs) {
		prefs.edit().putLong("rating.rateLater", System.currentTimeMillis())
				.commit();
	}

	private static boolean isRateLaterDue(SharedPreferences prefs) {
		long now = System.currentTimeMillis();
		long rateLaterTime = prefs.getLong("rating.rateLater", -1);
		if (rateLaterTime == -1)
			return false;

		int delayDays = prefs.getInt("rateLaterDays", 3);
		// Whole days come from integer division. With the default of 3, a postponement saved 71
		// hours ago gives 2 and is not yet due, while 72 hours gives 3 and is due.
		long passedTime = (now - rateLaterTime) / (1000 * 60 * 60 * 24);
		return (passedTime >= delayDays);
	}

	private static boolean hasRateLater(SharedPreferences prefs) {
		return prefs.contains("rating.rateLater");
	}

	private static void clearRateLater(SharedPreferences prefs) {
		prefs.edit().remove("rating.rateLater").commit();
	}
}
