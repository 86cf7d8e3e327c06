package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the support media router (android.support.v7.media) this project imports: the phone's
 * own route plus the routes a provider (the Cast stand-in) adds with addRoute; callbacks hear of the
 * routes that match their selector.
 */
public final class MediaRouter {
	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
	private static MediaRouter instance;
	private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
	private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<Callback, MediaRouteSelector>();
	private final RouteInfo defaultRoute;
	private RouteInfo selected;

	private MediaRouter(Context context) {
		defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", "android", RouteInfo.PLAYBACK_TYPE_LOCAL,
				Collections.singletonList("android.media.intent.category.LIVE_AUDIO"), new Bundle());
		routes.add(defaultRoute);
		selected = defaultRoute;
	}

	public static synchronized MediaRouter getInstance(Context context) {
		if (instance == null) {
			instance = new MediaRouter(context);
		}
		return instance;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		callbacks.put(callback, selector);
	}

	public List<RouteInfo> getRoutes() {
		return new ArrayList<RouteInfo>(routes);
	}

	public void updateSelectedRoute(MediaRouteSelector selector) {
		if (!selector.matches(selected)) {
			selectRoute(defaultRoute);
		}
	}

	public void selectRoute(RouteInfo route) {
		if (route == selected) {
			return;
		}
		RouteInfo old = selected;
		selected = route;
		tell(2, old);
		tell(1, route);
	}

	/** Called by a route provider when it finds a route. */
	public void addRoute(RouteInfo route) {
		routes.add(route);
		tell(0, route);
	}
	private void tell(int what, RouteInfo route) {
		for (Map.Entry<Callback, MediaRouteSelector> e : new ArrayList<Map.Entry<Callback, MediaRouteSelector>>(callbacks.entrySet())) {
			if (e.getValue().matches(route)) {
				Callback c = e.getKey();
				switch (what) {
				case 0: c.onRouteAdded(this, route); break;
				case 1: c.onRouteSelected(this, route); break;
				default: c.onRouteUnselected(this, route);
				}
			}
		}
	}

	public abstract static class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static final class ProviderInfo {
		private final String packageName;

		ProviderInfo(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}
	}

	public static final class RouteInfo {
		public static final int PLAYBACK_TYPE_LOCAL = 0;
		public static final int PLAYBACK_TYPE_REMOTE = 1;
		private final String id, name;
		private final ProviderInfo provider;
		private final int playbackType;
		final List<String> categories;
		private final Bundle extras;

		public RouteInfo(String id, String name, String providerPackage, int playbackType, List<String> controlCategories, Bundle extras) {
			this.id = id;
			this.name = name;
			this.provider = new ProviderInfo(providerPackage);
			this.playbackType = playbackType;
			this.categories = controlCategories;
			this.extras = extras;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public ProviderInfo getProvider() {
			return provider;
		}

		public int getPlaybackType() {
			return playbackType;
		}

		public Bundle getExtras() {
			return extras;
		}
	}
}
