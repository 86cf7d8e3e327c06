/*
 * Discovers Cast-capable media routes through the support MediaRouter and hands a chosen one to a
 * remote player. The constructor builds a selector for the Cast control category and registers
 * RouteCallback with discovery requested, so matching routes start to appear in the router.
 * getChromecastRoutes then filters the router's route list into ChromecastRoute wrappers. connect
 * selects one of them on the router and wraps both router and route in a ChromecastRemotePlayer.
 */
package com.lanrario;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.Callback;
import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.belmenix.audio.remote.RemotePlayer;

import java.util.LinkedList;
import java.util.List;

public class ChromecastManager {

	Context context;
	protected MediaRouter mediaRouter;
	private MediaRouteSelector routeSelector;
	private RouteCallback routeCallback;

	public LinkedList<ChromecastListener> listeners = new LinkedList<ChromecastListener>();

	/**
	 * Each route event is logged under one tag and then passed on to the base Callback
	 * implementation.
	 */
	public class RouteCallback extends Callback {

		@Override
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
			android.util.Log.d("n7.ChromecastManager", "Route added: " + route.getName());
			super.onRouteAdded(router, route);
		}

		@Override
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
			android.util.Log.d("n7.ChromecastManager", "Route selected: " + route.getName());
			super.onRouteSelected(router, route);
		}

		@Override
		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
			android.util.Log.d("n7.ChromecastManager", "Route unselected: " + route.getName());
			super.onRouteUnselected(router, route);
		}

		@Override
		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
			android.util.Log.d("n7.ChromecastManager", "Route removed: " + route.getName());
			super.onRouteRemoved(router, route);
		}

	}

	public interface ChromecastListener {

	}

	public ChromecastManager(Context con) {
		this.context = con;
		mediaRouter = MediaRouter.getInstance(context);

		routeSelector = new MediaRouteSelector.Builder().addControlCategory(
				CastMediaControlIntent.categoryForCast("YOUR_CAST_APP_ID")).build();

		routeCallback = new RouteCallback();
		// CALLBACK_FLAG_REQUEST_DISCOVERY asks the router to actively scan for routes matching the
		// selector while this callback is registered; without it the route list may hold only
		// routes already known.
		mediaRouter.addCallback(
				routeSelector, 
				routeCallback,
				MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
	}

	public LinkedList<ChromecastRoute> getChromecastRoutes() {
		
		
		// Makes sure the currently selected route matches the selector, falling back to the
		// default route otherwise, before the list is read.
		mediaRouter.updateSelectedRoute(routeSelector);

		List<RouteInfo> routes = mediaRouter.getRoutes();
		LinkedList<ChromecastRoute> proutes = new LinkedList<ChromecastRoute>();
		for (RouteInfo r : routes) {

			// Keeps only remotely played routes whose provider package name contains the Google
			// Play services package, dropping local routes and those of other providers.
			if (r.getPlaybackType() == RouteInfo.PLAYBACK_TYPE_REMOTE && r.getProvider().getPackageName().contains("com.google.android.gms"))
				proutes.add(new ChromecastRoute(r));

		}

		return proutes;
	}

	public RemotePlayer connect(Context con, ChromecastRoute RouteInfo) {

		// The route is selected on the router first, so the player is built against a route that
		// is already selected.
		mediaRouter.selectRoute(RouteInfo.getRouteInfo());

		return new ChromecastRemotePlayer(con, mediaRouter, RouteInfo);
	}

	public void addListener(ChromecastListener l) {
		// contains compares with equals, so adding the same listener twice stores it once.
		if (!listeners.contains(l))
			listeners.add(l);
	}

}
