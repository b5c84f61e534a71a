// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.LatLngBounds): a plain rectangle value with its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng pSouthwest, LatLng pNortheast) {
		southwest = pSouthwest;
		northeast = pNortheast;
	}

	public static final class Builder {
		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.POSITIVE_INFINITY;
		private double mEast = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng pPoint) {
			mSouth = Math.min(mSouth, pPoint.latitude);
			mNorth = Math.max(mNorth, pPoint.latitude);
			// Plain min and max: bounds never cross the antimeridian, unlike the real Builder,
			// which picks the narrower span.
			mWest = Math.min(mWest, pPoint.longitude);
			mEast = Math.max(mEast, pPoint.longitude);
			return this;
		}

		/** like the real one, fails when no point was included */
		public LatLngBounds build() {
			if (mSouth > mNorth) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
