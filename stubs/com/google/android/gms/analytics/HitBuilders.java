// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders): builds a plain map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		private final Map<String, String> mParams = new HashMap<String, String>();

		public AppViewBuilder setCustomDimension(int pIndex, String pDimension) {
			mParams.put("&cd" + pIndex, pDimension);
			return this;
		}

		public Map<String, String> build() {
			// No "&t" hit type is added, unlike the library's builder.
			return new HashMap<String, String>(mParams);
		}
	}
}
