/*
 * Builds and posts the ongoing playback notification for an AudioService through one shared
 * instance. showNotification and refreshNotification both build the RemoteViews on a worker thread
 * via buildNotification, then pass the result to startForeground or stopForeground on the main
 * thread, with notification id 1 in each startForeground call. The current track comes from
 * TrackRepository by song id. Up to three upcoming ids from the queue fill the expanded view.
 * Shared state includes the theme flag fixed at construction, the shown flag that lets
 * setServiceClass bind at once, and the optional service binding that cancelNotification releases.
 */
package com.lanrario;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.handlerexploit.prime.utils.ImageManager;
import com.belmenix.audio.AudioProxyService2;
import com.belmenix.audio.AudioService;
import com.belmenix.audio.utils.SystemUtils;

import java.util.LinkedList;

public class PlaybackNotifier {

	/**
	 * Service passed to the first getInstance call. It is the Context for views, intents and
	 * preferences, and its startForeground and stopForeground calls show or remove the
	 * notification.
	 */
	private AudioService service;
	/**
	 * Non-null only while bound to serviceClass; showNotification uses it as the bound or unbound
	 * marker.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Target of the optional binding; while it is null, bindService and unbindService do nothing.
	 */
	private Class<?> serviceClass;
	/**
	 * Activity opened by tapping the notification body; when null, a fixed activity component in
	 * another package is used instead.
	 */
	private Class<?> activityClass;

	/**
	 * Text color read from the notification layout; it is applied to the text rows only below API
	 * 9.
	 */
	private Integer textColor = null;
	/**
	 * True when the detected text color has a red channel above 128; it selects the plain button
	 * drawables instead of the _black ones.
	 */
	private boolean lightTheme = false;

	/**
	 * Only showNotification checks this flag; refreshNotification and cancelNotification ignore
	 * it.
	 */
	private boolean notificationsEnabled = true;
	/**
	 * Set by showNotification even when songId is null, and cleared by cancelNotification;
	 * setServiceClass binds at once while it is true.
	 */
	private boolean shown = false;

	private static PlaybackNotifier instance;

	/**
	 * Guards creation of the single instance in getInstance.
	 */
	private static Object lock = new Object();

	private PlaybackNotifier(AudioService service) {
		this.service = service;
		detectTextColor(service);
	}

	/**
	 * Returns the one shared notifier. The service argument counts only in the call that creates
	 * the instance; later calls get the first instance back and their argument is not used.
	 */
	public static PlaybackNotifier getInstance(AudioService service) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new PlaybackNotifier(service);
				}
			}
		}

		return instance;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void detectTextColor(Context context) {
		// Inflates the notification layout off-screen only to read the current color of its text1
		// view; the theme flag is derived from that color.
		TextView tv = (TextView) LayoutInflater.from(context).inflate(
				ResourceIds.LayoutIds.notification, null)
				.findViewById(ResourceIds.ViewIds.text1);
		
		if (tv!=null)
			textColor = tv.getCurrentTextColor();

		if (textColor == null) {
			textColor = android.R.color.black;
		}

		// Example: white text 0xFFFFFFFF has red 255, so lightTheme becomes true; black text
		// 0xFF000000 has red 0, so lightTheme becomes false.
		if (Color.red(textColor) > 128) {
			lightTheme = true;
		} else {
			lightTheme = false;
		}
	}

	public void showNotification(final Long songId, final LinkedList<Long> queue) {
		Log.d("n7.NotificationMgr", "Show notification");

		// With notifications disabled the call does nothing, and the notification is not marked as
		// shown either.
		if (notificationsEnabled) {
			shown = true;
			// A null songId only marks the notification as shown and builds nothing.
			if (songId != null) {

				// Binds only when no binding exists yet, so repeated calls keep a single
				// connection.
				if (serviceConnection == null) {
					bindService();
				}

				// Building reads the track repository and fills two sets of RemoteViews, so it
				// runs on a worker thread. startForeground is then posted back to the main thread.
				ThreadUtils.startThread(new Runnable() {
					@Override
					public void run() {
						final Notification notification = buildNotification(songId, queue);
						ThreadUtils.postToMainThread(new Runnable() {
							@Override
							public void run() {
								// A null result means the song id was not found in
								// TrackRepository. The current foreground state is then left
								// unchanged.
								if (notification != null) {
									service.startForeground(1, notification);
								}
							}
						});
					}
				}, "Build Notification");
			}
		}
	}

	/**
	 * Returns a Notification with a compact RemoteViews, or null when songId has no TrackInfo. On
	 * API 16 and above, with the preference on, it also gets an expanded RemoteViews. Each button
	 * gets its own PendingIntent to AudioProxyService2 or to a component in another package, and
	 * tapping the body opens the playback activity. queue must be non-null whenever the expanded
	 * view is built.
	 */
	@SuppressLint("NewApi")
	private Notification buildNotification(Long songId, LinkedList<Long> queue) {
		Intent intent;
		Notification notification;

		// The status bar icon depends on the API level: 11 and above, 9 to 10, and below 9 each
		// use their own drawable.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			notification = new Notification(
					ResourceIds.DrawableIds.ic_stat_player_light, null,
					System.currentTimeMillis());
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				notification = new Notification(
						ResourceIds.DrawableIds.ic_stat_player_2_3, null,
						System.currentTimeMillis());
			} else {
				notification = new Notification(
						ResourceIds.DrawableIds.ic_stat_player_2_2, null,
						System.currentTimeMillis());
			}
		}
		final RemoteViews views = new RemoteViews(service.getPackageName(),
				ResourceIds.LayoutIds.notification);

		// The compact views already exist at this point, but a missing track discards them and the
		// method returns null.
		TrackInfo item = TrackRepository.getInstance().getItem(songId);
		if (item == null) {
			notification = null;
		} else {

			Bitmap cover = null;

			if (item.getCoverPath() != null) {
				cover = ImageManager.a(service).a(item.getCoverPath(), 128, 128);
			}

			// The same cover bitmap, when present, is reused for the expanded view; without one,
			// both views show the default icon.
			if (cover != null) {
				views.setImageViewBitmap(ResourceIds.ViewIds.notif_image, cover);
			} else {
				views.setImageViewResource(ResourceIds.ViewIds.notif_image, ResourceIds.DrawableIds.default_icon_b);
			}

			if (item.getName() != null) {
				views.setTextViewText(ResourceIds.ViewIds.text1, item.getName());
			}

			// Example: artist A and album B give "A - B", an artist alone gives "A", and neither
			// gives an empty string, which still replaces the layout's text2.
			String subtitle = "";

			if (item.getArtistName() != null) {
				subtitle += item.getArtistName();
			}

			if ((item.getArtistName() != null) && (item.getAlbumName() != null)) {
				subtitle += " - ";
			}

			if (item.getAlbumName() != null) {
				subtitle += item.getAlbumName();
			}

			views.setTextViewText(ResourceIds.ViewIds.text2, subtitle);

			// The detected text color is forced onto the text rows only below API 9.
			if (android.os.Build.VERSION.SDK_INT < 9) {
				views.setTextColor(ResourceIds.ViewIds.text1, textColor);
				views.setTextColor(ResourceIds.ViewIds.text2, textColor);
			}

			notification.contentView = views;
			// FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot clear it
			// from the list.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			// create notification buttons
			// setup play/pause button
			if (service.getPlayer().isPlaying()) {
				// Shows the pause icon while playing and the play icon otherwise; lightTheme picks
				// the drawable set for every button.
				if (lightTheme)
					views.setImageViewResource(ResourceIds.ViewIds.btn_play,
							ResourceIds.DrawableIds.selector_pause_156);
				else
					views.setImageViewResource(ResourceIds.ViewIds.btn_play,
							ResourceIds.DrawableIds.selector_pause_156_black);

			} else {
				if (lightTheme)
					views.setImageViewResource(ResourceIds.ViewIds.btn_play,
							ResourceIds.DrawableIds.selector_play_156);
				else
					views.setImageViewResource(ResourceIds.ViewIds.btn_play,
							ResourceIds.DrawableIds.selector_play_156_black);
			}

			if (lightTheme)
				views.setImageViewResource(ResourceIds.ViewIds.btn_next,
						ResourceIds.DrawableIds.selector_next_96);
			else
				views.setImageViewResource(ResourceIds.ViewIds.btn_next,
						ResourceIds.DrawableIds.selector_next_96_black);

			if (lightTheme)
				views.setImageViewResource(ResourceIds.ViewIds.btn_prev,
						ResourceIds.DrawableIds.selector_prev_96);
			else
				views.setImageViewResource(ResourceIds.ViewIds.btn_prev,
						ResourceIds.DrawableIds.selector_prev_96_black);

			// Link actions buttons to intents

			// play/pause
			ComponentName runningAudioProxyService = new ComponentName(service,
					AudioProxyService2.class);

			// Each action string ends with the current time so each PendingIntent differs from
			// earlier ones. With request code 0 and FLAG_UPDATE_CURRENT, intents with equal
			// actions would share one PendingIntent, and later extras would overwrite earlier
			// ones.
			intent = new Intent("pl_notif" + System.currentTimeMillis());
			intent.setComponent(runningAudioProxyService);
			PendingIntent pi = PendingIntent.getService(service, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(ResourceIds.ViewIds.btn_play, pi);

			// UPNP
			ComponentName runningUpnp;
			// The volume buttons target a service in another package by explicit component name;
			// rise_vol is 1 for up and -1 for down.
			runningUpnp = new ComponentName("com.belmenix.simpleupnpplayer",
					"com.belmenix.simpleupnpplayer.service.NServiceUpnp");

			intent = new Intent(
					"com.belmenix.upnp.internal.action.ACTION_VOLUME_RISE" + System.currentTimeMillis());
			intent.putExtra("rise_vol", 1);
			intent.setComponent(runningUpnp);
			pi = PendingIntent.getService(service, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(ResourceIds.ViewIds.vol_plus, pi);
	
			intent = new Intent(
					"com.belmenix.upnp.internal.action.ACTION_VOLUME_RISE-" + System.currentTimeMillis());
			intent.putExtra("rise_vol", -1);
			intent.setComponent(runningUpnp);
			pi = PendingIntent.getService(service, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(ResourceIds.ViewIds.vol_minus, pi);
			
			intent = new Intent("next" + System.currentTimeMillis());
			intent.setComponent(runningAudioProxyService);
			pi = PendingIntent.getService(service, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(ResourceIds.ViewIds.btn_next, pi);

			// The compact view wires the stop button only on API 14 and above; the expanded view
			// always wires it.
			if (SystemUtils.isSdkAtLeast(14)) {
				if (lightTheme) {
					views.setImageViewResource(ResourceIds.ViewIds.btn_stop,
							ResourceIds.DrawableIds.ic_statusbar_stop);
				} else
					views.setImageViewResource(ResourceIds.ViewIds.btn_stop,
							ResourceIds.DrawableIds.ic_statusbar_stop_black);
	
				intent = new Intent("kill_notif" + System.currentTimeMillis());
				intent.setComponent(runningAudioProxyService);
				pi = PendingIntent.getService(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(ResourceIds.ViewIds.btn_stop, pi);
			}

			intent = new Intent("prev" + System.currentTimeMillis());
			intent.setComponent(runningAudioProxyService);
			pi = PendingIntent.getService(service, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(ResourceIds.ViewIds.btn_prev, pi);

			ComponentName runningPlaybackActivity;
			// Tapping the body opens activityClass when it is set, otherwise a fixed activity in
			// another package.
			if (activityClass == null) {
				runningPlaybackActivity = new ComponentName(
						"com.belmenix.simpleupnpplayer",
						"com.belmenix.simpleupnpplayer.simpleplayer.ActivitySimplePlayer");
			} else {
				runningPlaybackActivity = new ComponentName(
						service, activityClass);
			}
			
			Intent i = new Intent();
			i.setComponent(runningPlaybackActivity);

			notification.contentIntent = PendingIntent.getActivity(service, 0,
					i, 0);
			
			// If Android API >= 16 (Jelly Bean), given the preference is set,
			// build an extended notification
			if (SystemUtils.isSdkAtLeast(16)
					&& PreferenceManager.getDefaultSharedPreferences(service).getBoolean(
							"jelly_bean_extended_notifications", true)) {
				// The expanded layout repeats the compact view's cover, text, button icons and
				// fresh click intents, then lists the upcoming tracks below them.
				RemoteViews views2 = new RemoteViews(service.getPackageName(),
						ResourceIds.LayoutIds.notification_expanded2);

				if (cover != null) {
					views2.setImageViewBitmap(ResourceIds.ViewIds.notif_image, cover);
				} else {
					views2.setImageViewResource(ResourceIds.ViewIds.notif_image, ResourceIds.DrawableIds.default_icon_b);
				}

				if (item.getName() != null) {
					views2.setTextViewText(ResourceIds.ViewIds.text1, item.getName());
				}

				String subtitle2 = "";

				if (item.getArtistName() != null) {
					subtitle2 += item.getArtistName();
				}

				if ((item.getArtistName() != null)
						&& (item.getAlbumName() != null)) {
					subtitle2 += " - ";
				}

				if (item.getAlbumName() != null) {
					subtitle2 += item.getAlbumName();
				}

				views2.setTextViewText(ResourceIds.ViewIds.text2, subtitle2);

				if (service.getPlayer().isPlaying()) {
					if (lightTheme)
						views2.setImageViewResource(ResourceIds.ViewIds.btn_play,
								ResourceIds.DrawableIds.selector_pause_156);
					else
						views2.setImageViewResource(ResourceIds.ViewIds.btn_play,
								ResourceIds.DrawableIds.selector_pause_156_black);
				} else {
					if (lightTheme)
						views2.setImageViewResource(ResourceIds.ViewIds.btn_play,
								ResourceIds.DrawableIds.selector_play_156);
					else
						views2.setImageViewResource(ResourceIds.ViewIds.btn_play,
								ResourceIds.DrawableIds.selector_play_156_black);
				}

				if (lightTheme)
					views2.setImageViewResource(ResourceIds.ViewIds.btn_next,
							ResourceIds.DrawableIds.selector_next_96);
				else
					views2.setImageViewResource(ResourceIds.ViewIds.btn_next,
							ResourceIds.DrawableIds.selector_next_96_black);

				if (lightTheme)
					views2.setImageViewResource(ResourceIds.ViewIds.btn_prev,
							ResourceIds.DrawableIds.selector_prev_96);
				else
					views2.setImageViewResource(ResourceIds.ViewIds.btn_prev,
							ResourceIds.DrawableIds.selector_prev_96_black);

				if (lightTheme) {
					views2.setImageViewResource(ResourceIds.ViewIds.btn_stop,
							ResourceIds.DrawableIds.ic_statusbar_stop);
				} else
					views2.setImageViewResource(ResourceIds.ViewIds.btn_stop,
							ResourceIds.DrawableIds.ic_statusbar_stop_black);

				// Link actions buttons to intents

				// play/pause

				ComponentName runningAudioProxyService2 = new ComponentName(service,
						AudioProxyService2.class);

				intent = new Intent("pl_notif" + System.currentTimeMillis());
				intent.setComponent(runningAudioProxyService2);
				pi = PendingIntent.getService(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views2.setOnClickPendingIntent(ResourceIds.ViewIds.btn_play, pi);

				ComponentName runningUpnp2;
				runningUpnp2 = new ComponentName("com.belmenix.simpleupnpplayer",
						"com.belmenix.simpleupnpplayer.service.NServiceUpnp");

				intent = new Intent(
						"com.belmenix.upnp.internal.action.ACTION_VOLUME_RISE" + System.currentTimeMillis());
				intent.putExtra("rise_vol", 1);
				intent.setComponent(runningUpnp2);
				pi = PendingIntent.getService(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views2.setOnClickPendingIntent(ResourceIds.ViewIds.vol_plus, pi);
				
				intent = new Intent(
						"com.belmenix.upnp.internal.action.ACTION_VOLUME_RISE-" + System.currentTimeMillis());
				intent.putExtra("rise_vol", -1);
				intent.setComponent(runningUpnp2);
				pi = PendingIntent.getService(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views2.setOnClickPendingIntent(ResourceIds.ViewIds.vol_minus, pi);
				
				intent = new Intent("next" + System.currentTimeMillis());
				intent.setComponent(runningAudioProxyService2);
				pi = PendingIntent.getService(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views2.setOnClickPendingIntent(ResourceIds.ViewIds.btn_next, pi);
				
				intent = new Intent("kill_notif" + System.currentTimeMillis());
				intent.setComponent(runningAudioProxyService2);
				pi = PendingIntent.getService(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views2.setOnClickPendingIntent(ResourceIds.ViewIds.btn_stop, pi);

				intent = new Intent("prev" + System.currentTimeMillis());
				intent.setComponent(runningAudioProxyService2);
				pi = PendingIntent.getService(service, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views2.setOnClickPendingIntent(ResourceIds.ViewIds.btn_prev, pi);

				// upcoming songs of the queue
				if (queue.size() >= 3) {
					// Rows 1 to 3 show queue entries 0 to 2 when present. An unknown id blanks its
					// row, except row 1, which shows the end-of-playback text instead.
					item = TrackRepository.getInstance().getItem(queue.get(2));
					if (item == null) {
						views2.setTextViewText(ResourceIds.ViewIds.notif_next_3, "");
						views2.setTextViewText(ResourceIds.ViewIds.notif_next_3_right,
								"");
					} else {
						// For a known track with a null name or artist, that field keeps the text
						// from the layout resource.
						if (item.getName() != null)
							views2.setTextViewText(ResourceIds.ViewIds.notif_next_3,
									item.getName());
						if (item.getArtistName() != null)
							views2.setTextViewText(ResourceIds.ViewIds.notif_next_3_right,
									item.getArtistName());
					}
				}

				if (queue.size() >= 2) {
					item = TrackRepository.getInstance().getItem(queue.get(1));
					if (item == null) {
						views2.setTextViewText(ResourceIds.ViewIds.notif_next_2, "");
						views2.setTextViewText(ResourceIds.ViewIds.notif_next_2_right,
								"");
					} else {
						if (item.getName() != null)
							views2.setTextViewText(ResourceIds.ViewIds.notif_next_2,
									item.getName());
						if (item.getArtistName() != null)
							views2.setTextViewText(ResourceIds.ViewIds.notif_next_2_right,
									item.getArtistName());
					}
				}

				if (queue.size() >= 1) {
					item = TrackRepository.getInstance().getItem(queue.get(0));
					if (item == null) {
						views2.setTextViewText(ResourceIds.ViewIds.notif_next_1_right,
								"< " + service.getString(ResourceIds.StringIds.audiobinder_end_of_playback)
										+ " >");
						views2.setTextViewText(ResourceIds.ViewIds.notif_next_1, "");
					} else {
						if (item.getName() != null)
							views2.setTextViewText(ResourceIds.ViewIds.notif_next_1,
									item.getName());
						if (item.getArtistName() != null)
							views2.setTextViewText(ResourceIds.ViewIds.notif_next_1_right,
									item.getArtistName());
					}
				}

				// Rows the queue cannot fill are blanked. Example: a queue of 2 fills rows 1 and 2
				// above, so only row 3 is cleared here. An empty queue instead puts the
				// end-of-playback text in row 1.
				if (queue.size() == 0) {
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_1_right,
							"< " + service.getString(ResourceIds.StringIds.audiobinder_end_of_playback)
									+ " >");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_1, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_2, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_2_right, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_3, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_3_right, "");
				}

				if (queue.size() == 1) {
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_2, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_2_right, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_3, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_3_right, "");
				}

				if (queue.size() == 2) {
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_3, "");
					views2.setTextViewText(ResourceIds.ViewIds.notif_next_3_right, "");
				}

				views2.setTextViewText(
						ResourceIds.ViewIds.notif_next_text,
						service.getString(ResourceIds.StringIds.btn_next)
								+ ":");

				notification.bigContentView = views2;
			}

		}

		return notification;
	}

	/**
	 * Passes showOnXperia as true, so refreshNotification skips building and calls
	 * stopForeground(true). That call runs later on the main thread, after shown is already false
	 * and the binding is released.
	 */
	public void cancelNotification() {
		refreshNotification(true, null, null);
		shown = false;
		unbindService();
	}

	/**
	 * Binds to serviceClass with BIND_AUTO_CREATE. The connection callbacks are empty, so the
	 * binding only keeps that service created while it lasts. Any earlier binding is dropped
	 * first, which matters when setServiceClass rebinds while the notification is shown.
	 */
	private void bindService() {
		if (serviceClass != null) {
			Log.d("n7.NotificationMgr", "Bind to service "
					+ serviceClass.getName());
			Intent snifferService = new Intent(service, serviceClass);
			if (serviceConnection != null) {
				unbindService();
			}

			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
				}
			};

			service.bindService(snifferService, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Releases the binding if there is one and clears serviceConnection, so the next
	 * showNotification binds again.
	 */
	private void unbindService() {
		if (serviceClass != null) {
			Log.d("n7.NotificationMgr", "Unbind from service "
					+ serviceClass.getName());
			if (serviceConnection != null) {
				service.unbindService(serviceConnection);
				serviceConnection = null;
			}
		}
	}

	/**
	 * Rebuilds the notification for songId and queue and reposts it. It leaves foreground and
	 * removes the notification instead when showOnXperia is true, when the API is 13 or lower, or
	 * when the track is unknown. Example: on API 13 with showOnXperia false, skipBuild is true and
	 * nothing is built. As in showNotification, building runs on a worker thread and the
	 * foreground change runs on the main thread.
	 */
	@SuppressWarnings("deprecation")
	public void refreshNotification(final boolean showOnXperia,
			final Long songId, final LinkedList<Long> queue) {
		ThreadUtils.startThread(new Runnable() {
			@Override
			public void run() {
				final boolean skipBuild = showOnXperia
						|| SystemUtils
								.isSdkAtMost(13);
				final Notification notification = skipBuild ? null
						: buildNotification(songId, queue);

				ThreadUtils.postToMainThread(new Runnable() {
					@Override
					public void run() {
						if (skipBuild || (notification == null)) {
							service.stopForeground(true);
						} else {
							service.startForeground(1, notification);
						}
					}
				});
			}
		}, "Build cancel notification Thread");
	}

	/**
	 * Rebinds at once while a notification is shown; otherwise binding waits for the next
	 * showNotification.
	 */
	public void setServiceClass(Class<?> serviceClass) {
		this.serviceClass = serviceClass;
		if (shown) {
			bindService();
		}
	}
	
	/**
	 * Affects only later showNotification calls.
	 */
	public void setNotificationsEnabled(boolean value)
	{
		notificationsEnabled = value;
	}
	
	/**
	 * activityClass is read on each build, so the next built notification opens the new activity.
	 */
	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}
}
