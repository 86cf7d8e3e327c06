/*
 * Gates app features behind an unlock code that is checked against a remote register service, and
 * stores the outcome as a boolean in private shared preferences. promptUnlock is the entry point:
 * when a network is available it shows a progress dialog and a code-entry dialog from
 * createUnlockDialog, whose OK button normalizes and hashes three device identifiers and hands
 * them to sendRegisterRequest. That method posts a form on a background thread, parses the JSON
 * reply with Gson and delivers the result code through the shared handler, where promptUnlock maps
 * each code to a dialog and a listener call.
 */
package com.belmenix.upnp.coupons;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lanrario.BaseResponse;
import com.lanrario.R;
import com.lanrario.HashEncoder;
import com.lanrario.Hashes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Coupon Manager used to unlock application features
 * App unlock code should be entered after triggering promptUnlock method.
 *
 */
public class CouponManager {

	/**
	 * Bound to the Looper of the thread that constructs this manager, and a thread without a
	 * Looper makes construction throw. sendRegisterRequest posts results here, so building the
	 * manager on the UI thread keeps callbacks, dialogs and listener calls on that thread.
	 */
	private Handler handler = new Handler();

	public void setUnlocked(Context ctx, boolean mode) {
		SharedPreferences sp = ctx.getSharedPreferences("n7.coupon_prefs",
				Context.MODE_PRIVATE);
		// commit() writes synchronously, so isUnlocked sees the new value as soon as this returns.
		sp.edit().putBoolean("is_unlocked", mode).commit();
	}

	public boolean isUnlocked(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("n7.coupon_prefs",
				Context.MODE_PRIVATE);
		// Defaults to false, so a fresh install or cleared app data counts as locked.
		return sp.getBoolean("is_unlocked", false);

	}

	public boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as available; a null info means there is
		// no active network.
		return (info != null && info.isConnectedOrConnecting());
	}

	public void showNoInternetDialog(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.internet_error_title));
		builder.setMessage(ctx.getString(R.string.internet_error_message));
		builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing;
			}
		});
		builder.setPositiveButton(ctx.getString(R.string.internet_error_positive), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		builder.create().show();
	}

	public void promptUnlock(final Context ctx, final String application,
			final UnlockListener listener) {

		// With no network only the settings prompt appears, and the listener gets neither
		// onUnlocked nor onFailed.
		if (!isNetworkAvailable(ctx)) {
			showNoInternetDialog(ctx);
		} else {

			final ProgressDialog progressDialog = new ProgressDialog(ctx);
			progressDialog.setMessage(ctx.getString(R.string.dialog_loading));
			// The spinner stays up beneath the code dialog until a result arrives or the code
			// dialog is cancelled. Pressing OK dismisses the code dialog without cancelling it, so
			// the spinner stays visible while the request runs.
			progressDialog.show();
			AlertDialog dialog = createUnlockDialog(ctx, application, new RegisterCallback() {
				@Override
				public void onResult(int code, String response) {
					progressDialog.cancel();
					// Both 102 and 103 count as success. The flag is stored before the listener is
					// told, so isUnlocked already returns true inside onUnlocked.
					if (code == 103 || code == 102) {
						setUnlocked(ctx, true);
						showInfoDialog(ctx, R.string.success_info_dialog_title,
								R.string.success_info_dialog_message);
						listener.onUnlocked();

					} else if (code == 104) {
						showInfoDialog(ctx, R.string.inuse_info_dialog_title,
								R.string.inuse_info_dialog_message);
						listener.onFailed();
					} else if (code == 105) {
						showInfoDialog(ctx, R.string.notfound_info_dialog_title,
								R.string.notfound_info_dialog_message);
						listener.onFailed();
					} else if (code == 106) {
						// 106 also arrives when the reply body is empty or not valid JSON, or when
						// the request throws, because sendRegisterRequest substitutes it in those
						// cases.
						showInfoDialog(ctx, R.string.servererr_info_dialog_title,
								R.string.servererr_info_dialog_message);
						listener.onFailed();
					} else if (code == 101) {
						showInfoDialog(ctx, R.string.nodevice_info_dialog_title,
								R.string.nodevice_info_dialog_message);
						listener.onFailed();
					} else {
						// Any other code, including 0 from a reply without result_code, fails with
						// no dialog.
						listener.onFailed();
					}
				}
			});
			// Back or an outside tap cancels the code dialog. This clears the spinner, but the
			// listener is not called.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					progressDialog.cancel();
				}
			});
			dialog.show();
		}
	}

	public void showInfoDialog(Context ctx, int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title).setMessage(message).setPositiveButton(ctx.getString(android.R.string.ok), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public AlertDialog createUnlockDialog(final Context ctx, final String application,
			final RegisterCallback callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Unlock");

		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.dialog_code, null);
		final EditText codeEdit = (EditText) view.findViewById(R.id.code_edit);
		builder.setView(view);
		builder.setPositiveButton(ctx.getString(android.R.string.ok), new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Dashes and all whitespace are stripped, so "AB12-CD34 EF" is sent as
				// "AB12CD34EF".
				String code = codeEdit.getText().toString();
				code = code.replace("-", "");
				code = code.replaceAll("\\s", "");

				// hash device id
				TelephonyManager tManager = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				String idStr = null;

				if (tManager != null)
					idStr = tManager.getDeviceId();

				String androidIdStr = Settings.Secure.getString(
						ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				String serialStr = Build.SERIAL;

				// Each identifier is normalized on its own. Any identifier that becomes null is
				// passed to hashId as null and reaches the request as null.
				idStr = normalizeDeviceId(idStr);
				androidIdStr = normalizeDeviceId(androidIdStr);
				serialStr = normalizeDeviceId(serialStr);

				// The serial's hash goes into the parameter named deviceId, which is sent as
				// device_id, while the ANDROID_ID hash is sent as android_id.
				sendRegisterRequest(ctx, code, application, hashId(idStr),
						hashId(androidIdStr), hashId(serialStr), callback);
			}
		});

		return builder.create();

	}

	/**
	 * Maps placeholder values to null: a null input, an empty string, and "0", "null" or "false"
	 * in any letter case, so "NULL" and "False" both give null. Any other string comes back
	 * unchanged.
	 */
	@SuppressLint("NewApi")
	public String normalizeDeviceId(String input) {
		if (input == null)
			return null;

		// the trimmed result is not used
		input.trim();
		if (input.equalsIgnoreCase("0")) {
			return null;

		} else if (input.equalsIgnoreCase("null")) {
			return null;

		} else if (input.equalsIgnoreCase("false")) {
			return null;

		} else if (input.equalsIgnoreCase("")) {
			return null;

		} else if (input.isEmpty()) {
			return null;
		}

		return input;
	}

	public void sendRegisterRequest(final Context ctx, final String unlockCode,
			final String application, final String imei, final String androidId,
			final String deviceId,
			final RegisterCallback callback) {

		// Each call starts a new thread, and its result is delivered only through the handler.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// The server base comes from the coupon.server system property, with a
					// built-in default when the property is unset.
					HttpPost httpPost = new HttpPost(
							System.getProperty("coupon.server", "https://coupons.example") + "/coupons/services/register_code");

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("application", application));
					pairs.add(new BasicNameValuePair("unlock_code", unlockCode));
					pairs.add(new BasicNameValuePair("imei", imei));
					pairs.add(new BasicNameValuePair("android_id", androidId));
					pairs.add(new BasicNameValuePair("device_id", deviceId));

					httpPost.setEntity(new UrlEncodedFormEntity(pairs));
					HttpResponse response = httpClient.execute(httpPost);
					InputStream stream = response.getEntity().getContent();

					BufferedReader r = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

					StringBuilder sb = new StringBuilder();
					String line = null;
					try {
						while ((line = r.readLine()) != null) {
							// readLine drops line breaks and none are added back. JSON treats them
							// as whitespace, so parsing is not affected.
							sb.append(line);
						}
					} finally {
						r.close();
					}
					// Gson returns null for an empty body, which becomes 106 below. Malformed JSON
					// throws and lands in the catch, which also gives 106.
					final RegisterResponse resp = new Gson().fromJson(sb.toString(),
							RegisterResponse.class);

					if (callback != null) {
						handler.post(new Runnable() {
							public void run() {
								if (resp != null) {
									callback.onResult(resp.result_code, "");
								} else {
									callback.onResult(106, "");
								}

							}
						});
					}

				} catch (Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onResult(106, "");
						}
					});
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	/**
	 * A null id stays null. Otherwise the id goes through Hashes.sha256Of and then
	 * HashEncoder.encode, and the result is wrapped in a String and written to the debug log under
	 * the coupon.hash tag.
	 */
	public String hashId(String id) {
		if (id == null)
			return null;
		String s = new String(HashEncoder.encode(Hashes.sha256Of(id)));
		Log.d("coupon.hash", s);
		return s;

	}

	public static class RegisterResponse extends BaseResponse {
		/**
		 * Gson fills this from the JSON field of the same name. A reply without that field leaves
		 * it at 0, which promptUnlock treats as an unmapped failure.
		 */
		public int result_code;
	}

	public static interface RegisterCallback {
		/**
		 * sendRegisterRequest always passes response as an empty string.
		 */
		public void onResult(int code, String response);
	}

	/**
	 * onFailed covers every code that is not a success. Neither method fires when there is no
	 * network or when the code dialog is cancelled.
	 */
	public static interface UnlockListener {
		public void onUnlocked();

		public void onFailed();
	}

    private static HashMap<String, String> cache = new HashMap<String, String>();
}
