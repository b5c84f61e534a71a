// Stand-in for Google Maps v2 (com.google.android.gms.maps.CameraUpdate): a camera move, worked out against the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng mTarget;
	private final Float mZoom;
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(LatLng pTarget, Float pZoom, LatLngBounds pBounds, int pPadding) {
		mTarget = pTarget;
		mZoom = pZoom;
		mBounds = pBounds;
		mPadding = pPadding;
	}

	boolean needsSize() {
		return mBounds != null;
	}

	CameraPosition apply(CameraPosition pCurrent, int pWidth, int pHeight, float pTileSize) {
		if (mBounds == null) {
			return new CameraPosition(mTarget, mZoom != null ? Projection.clampZoom(mZoom) : pCurrent.zoom);
		}
		double aX1 = Projection.worldX(mBounds.southwest.longitude), aX2 = Projection.worldX(mBounds.northeast.longitude);
		double aY1 = Projection.worldY(mBounds.northeast.latitude), aY2 = Projection.worldY(mBounds.southwest.latitude);
		LatLng aCenter = Projection.latLng((aX1 + aX2) / 2, (aY1 + aY2) / 2);
		double aWidth = Math.max(1, pWidth - 2 * mPadding), aHeight = Math.max(1, pHeight - 2 * mPadding);
		// Here bounds with the southwest longitude east of the northeast one are fitted by height
		// only; Google Maps reads such bounds as crossing the 180th meridian.
		double aScale = Math.min(aX2 - aX1 > 0 ? aWidth / (aX2 - aX1) : Double.MAX_VALUE,
				aY2 - aY1 > 0 ? aHeight / (aY2 - aY1) : Double.MAX_VALUE);
		float aZoom = (float) (Math.log(aScale / pTileSize) / Math.log(2));
		return new CameraPosition(aCenter, Projection.clampZoom(aZoom));
	}
}
