package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the support media router (android.support.v7.media) this project imports: the control categories a route must offer one of. */
public final class MediaRouteSelector {
	final List<String> categories;

	MediaRouteSelector(List<String> categories) {
		this.categories = categories;
	}

	boolean matches(MediaRouter.RouteInfo route) {
		for (String c : categories) {
			if (route.categories.contains(c)) {
				return true;
			}
		}
		return false;
	}

	public static final class Builder {
		private final List<String> categories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			categories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(categories));
		}
	}
}
