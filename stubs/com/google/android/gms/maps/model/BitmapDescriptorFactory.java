// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int pResourceId) {
		return new BitmapDescriptor(pResourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap pBitmap) {
		return new BitmapDescriptor(0, pBitmap);
	}
}
