package com.lanrario;

import android.support.v7.media.MediaRouter.RouteInfo;

/**
 * Wraps a MediaRouter route as a DeviceInfo: its id is the route id and its name
 * is the route name.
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
	public String getId() {
		return routeInfo.getId();
	}

	@Override
	public String getModelName() {
		return "Chromecast";
	}

	public RouteInfo getRouteInfo() {
		return routeInfo;
	}

	@Override
	public String getDeviceType() {
		return "Chromecast";
	}

	@Override
	public String getName() {
		return routeInfo.getName();
	}

	@Override
	public String getManufacturer() {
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
	public String getModelNumber() {
		return "Unknown";
	}

}
