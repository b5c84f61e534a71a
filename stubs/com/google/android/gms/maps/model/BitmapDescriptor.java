// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.BitmapDescriptor): names a drawable or holds a bitmap.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private final int mResourceId;
	private Bitmap mBitmap;

	BitmapDescriptor(int pResourceId, Bitmap pBitmap) {
		mResourceId = pResourceId;
		mBitmap = pBitmap;
	}

	/** the drawable id it was made from, 0 for a bitmap (stand-in only) */
	public int getResourceId() {
		return mResourceId;
	}

	/** the image, decoded on first use; null when the resource cannot be read (stand-in only) */
	public Bitmap getBitmap(Resources pResources) {
		if (mBitmap == null && mResourceId != 0) {
			mBitmap = BitmapFactory.decodeResource(pResources, mResourceId);
		}
		return mBitmap;
	}
}
