package com.lanrario;

import android.support.v7.media.MediaRouter.RouteInfo;

/**
 * Wraps a MediaRouter route as a DeviceInfo: the snippet holds the route id and the email field
 * holds the route name.
 */
public class ChromecastRoute implements DeviceInfo {

	@Override
	public Object getTag() {
		return getRouteInfo();
	}

	private RouteInfo routeInfo;

	public ChromecastRoute(RouteInfo r) {
		this.routeInfo = r;
	}

	@Override
	public String getSnippet() {
		return routeInfo.getId();
	}

	@Override
	public String getAddress() {
		return "Chromecast";
	}

	public RouteInfo getRouteInfo() {
		return routeInfo;
	}

	@Override
	public String getPhone() {
		return "Chromecast";
	}

	@Override
	public String getEmail() {
		return routeInfo.getName();
	}

	@Override
	public String getWebsite() {
		return "Google";
	}

	/**
	 * Two wrappers are equal when their routes share an id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ChromecastRoute) {
			return ((ChromecastRoute) o).getRouteInfo().getId().equals(getRouteInfo().getId());
		}

		return false;
	}

	@Override
	public String getCity() {
		return "Unknown";
	}

}
