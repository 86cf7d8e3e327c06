/*
 * Builds RemoteViews for the player home-screen widgets and pushes them through AppWidgetManager.
 * The public methods pick the widget ids, either one given id or every instance of both providers,
 * and hand them to applyWidgetViews with the playback state. That method fills the track text, the
 * play/pause icon and the button PendingIntents aimed at AudioProxyService2, plus repeat and
 * shuffle on the second layout. With a track id, the cover art is loaded on a worker thread and
 * the final update is posted back through the shared main-looper Handler; without one, the update
 * is sent at once.
 */
package com.lanrario;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.handlerexploit.prime.utils.ImageManager;
import com.belmenix.audio.AudioProxyService2;
import com.belmenix.audio.widget.WidgetProvider1;
import com.belmenix.audio.widget.WidgetProvider2;
import com.lanrario.R2.Drawable2;
import com.lanrario.R2.Id;
import com.lanrario.R2.Layout;

public class WidgetBuilder {

	/**
	 * Bound to the main looper when the class loads, so worker threads can hand finished views
	 * back to the main thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Refreshes one widget with no track. The null id skips text and cover art, state 0 shows the
	 * play icon, and -1 for repeat and shuffle leaves those icons as the layout has them.
	 */
	public static void updateWidget(Context context, int widgetId) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] widgetIds = new int[] { widgetId };
		applyWidgetViews(context, widgetManager, widgetIds, null, 0, -1, -1);
	}
	
	/**
	 * Passes -1 for repeat and shuffle so those icons stay unchanged.
	 */
	public static void updatePlayerWidgets(Context context, Long currentId, int playingState) {
		updateAllPlayerWidgets(context, currentId, playingState, -1, -1);
	}
	
	public static void updateAllPlayerWidgets(Context context, Long currentId, int playingState, int repeatType, int shuffleType) {
		
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		
		int[] ids1 = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider1.class));
		applyWidgetViews(context, widgetManager, ids1, currentId, playingState, repeatType, shuffleType);
		
		int[] ids2 = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider2.class));
		applyWidgetViews(context, widgetManager, ids2, currentId, playingState, repeatType, shuffleType);
	}
 
	/**
	 * ids must be non-null. Ids of 0 and ids with no provider info are skipped, and a null manager
	 * returns before any widget is touched. Each widget gets its own RemoteViews built from its
	 * provider's initial layout, so one pass serves both layouts.
	 */
	private static void applyWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] ids, final Long currentId, int playingState, int repeatType, int shuffleType) {
		if(context == null) {
			return;
		}
		for (int i = 0; i < ids.length; i++) {
			if(appWidgetManager == null) {
				return;
			}
			if(ids[i] != 0) {
				AppWidgetProviderInfo awi = appWidgetManager.getAppWidgetInfo(ids[i]);
				if(awi != null){
	                
					final RemoteViews views;
	                try {
	                	// A NullPointerException here is logged with the surrounding values and
	                	// rethrown, so widgets later in the array are not updated in this call.
	                	views = new RemoteViews(context.getPackageName(), awi.initialLayout);
	                } catch (NullPointerException e) {
	                	Logger2.error("WidgetBuilder", "buildFullWidget is throwing an exception " + e.toString());
	                	Logger2.error("WidgetBuilder", "i " + i);
	    				Logger2.error("WidgetBuilder", "ids " + ids);
	    				Logger2.error("WidgetBuilder", "ids[i]" + ids[i]);
	    				Logger2.error("WidgetBuilder", "context " + context);
	    				Logger2.error("WidgetBuilder", "awi " + awi);
	    				Logger2.error("WidgetBuilder", "appWidgetManager " + appWidgetManager);
	    				throw e;
	                }
					
					if (currentId != null) {
						// An unknown id leaves the layout's own text. The third line, the album
						// name, exists only on the second layout.
						TrackInfo item = TrackRepository.getInstance().getItem(currentId);
						if (item != null) {
							views.setTextViewText(Id.widget_text1, item.getName());
			                views.setTextViewText(Id.widget_text2, item.getArtistName());
			                if(views.getLayoutId() == Layout.widget_player_layout_2) {
			                	views.setTextViewText(Id.widget_text3, item.getAlbumName());
			                }
						}
					}
					
					// 1 = playing
	                if (playingState == 1) {
	                	views.setImageViewResource(Id.btn_play, Drawable2.n7_ic_btn_pause_selector);
	                } else {
	                	views.setImageViewResource(Id.btn_play, Drawable2.n7_ic_btn_play_selector);
	                }
	                
	                ComponentName compName = new ComponentName(context, AudioProxyService2.class);
	                
	                // Each action is the button name followed by the millisecond clock, for
	                // example "play" and then digits. PendingIntents sharing request code 0 are
	                // matched by Intent.filterEquals, which compares actions. Distinct actions
	                // keep play, next and prev from folding into one PendingIntent, and the time
	                // suffix makes each rebuild create new ones rather than FLAG_UPDATE_CURRENT
	                // updating an existing match.
	                Intent popup = new Intent("play" + System.currentTimeMillis());
	                popup.setComponent(compName);
	                PendingIntent pendingpopup = PendingIntent.getService(context, 0, popup, PendingIntent.FLAG_UPDATE_CURRENT);
	                views.setOnClickPendingIntent(Id.btn_play, pendingpopup);
	
	                Intent next = new Intent("next" + System.currentTimeMillis());
	                next.setComponent(compName);
	                PendingIntent pendingnext = PendingIntent.getService(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
	                views.setOnClickPendingIntent(Id.btn_next, pendingnext);
	
	                Intent prev = new Intent("prev" + System.currentTimeMillis());
	                prev.setComponent(compName);
	                PendingIntent pendingprev = PendingIntent.getService(context, 0, prev, PendingIntent.FLAG_UPDATE_CURRENT);
	                views.setOnClickPendingIntent(Id.btn_prev, pendingprev);
	
	                // Repeat and shuffle buttons exist only on the second layout, so their intents
	                // and icons are set only there.
	                if(views.getLayoutId() == Layout.widget_player_layout_2) {
		                Intent rp = new Intent("repeat" + System.currentTimeMillis());
		                rp.setComponent(compName);
		                PendingIntent pendingrp = PendingIntent.getService(context, 0, rp, PendingIntent.FLAG_UPDATE_CURRENT);
		                views.setOnClickPendingIntent(Id.btn_repeat, pendingrp);
		
		                Intent sp = new Intent("shuffle" + System.currentTimeMillis());
		                sp.setComponent(compName);
		                PendingIntent pendingsp = PendingIntent.getService(context, 0, sp, PendingIntent.FLAG_UPDATE_CURRENT);
		                views.setOnClickPendingIntent(Id.btn_shuffle, pendingsp);
		                
		                // -1 leaves the current icon; 1 = shuffle on
		                if(shuffleType != -1){
		                	if(shuffleType == 1)
		                		views.setImageViewResource(Id.btn_shuffle, Drawable2.n7_ic_btn_shuffle_pressed);
		                	else
		                		views.setImageViewResource(Id.btn_shuffle, Drawable2.n7_ic_btn_shuffle_default);
		                }
		                
		                // -1 leaves the current icon; 0 = off, 1 and others = the two repeat modes
		                if(repeatType != -1){
		                	// For example, repeatType 0 shows the default icon, 1 shows the
		                	// pressed icon, and 2 or any other value shows the pressed_1 icon.
		                	if(repeatType == 0)
		                		views.setImageViewResource(Id.btn_repeat, Drawable2.n7_ic_btn_repeat_default);
		                	else if (repeatType == 1)
		                		views.setImageViewResource(Id.btn_repeat, Drawable2.n7_ic_btn_repeat_pressed);
		                	else
		                		views.setImageViewResource(Id.btn_repeat, Drawable2.n7_ic_btn_repeat_pressed_1);
		                }
	                }
					
					// Copied into a final local because the anonymous Runnable can capture only
					// final values, and i keeps changing.
					final int widId = ids[i];
					
					if(currentId != null) {
						// Each widget gets its own worker thread, which re-reads the track and
						// loads its cover only when the track has a path. The views object built
						// above is captured and finished later on the main thread, after this loop
						// may already have moved on.
						ThreadUtils.startThread(new Runnable() {
							@Override
							public void run() {
								// load the cover art off the main thread

						        TrackInfo item = TrackRepository.getInstance().getItem(currentId);
						       
								String path = item != null ? item.getCoverPath() : null;
								Bitmap loadedBitmap = null;
								if(path != null){
									ImageManager imageManager = ImageManager.a(context);
									loadedBitmap = imageManager.a(path, 256, 256);
								}
								final Bitmap finalLoadedBitmap = loadedBitmap;
								mainHandler.post(new Runnable() {
									
									@Override
									public void run() {
										// A missing track, a missing path or a null bitmap all
										// fall back to the default_icon_b drawable.
										if (finalLoadedBitmap != null) {
						               		views.setImageViewBitmap(Id.albumArt_img, finalLoadedBitmap);
						               	} else {
						               		views.setImageViewResource(Id.albumArt_img, Drawable2.default_icon_b);
						               	}
	
						               	appWidgetManager.updateAppWidget(widId, views);
									}
								});
							}
						}, "WidgetBuilder Thread");
						
					} else {
						// Without a track there is no cover step, so the views go out immediately.
						appWidgetManager.updateAppWidget(ids[i], views);
					}
				}
			}
		}
	}
	
}
