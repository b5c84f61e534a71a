// Stand-in for Google Maps v2 (com.google.android.gms.maps.Projection): Web Mercator between positions and the map's pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;
	private final double mWorldSize;

	Projection(CameraPosition pCamera, int pWidth, int pHeight, float pTileSize) {
		mCamera = pCamera;
		mWidth = pWidth;
		mHeight = pHeight;
		mWorldSize = pTileSize * Math.pow(2, pCamera.zoom);
	}

	public Point toScreenLocation(LatLng pPosition) {
		double aX = (worldX(pPosition.longitude) - worldX(mCamera.target.longitude)) * mWorldSize + mWidth / 2.0;
		double aY = (worldY(pPosition.latitude) - worldY(mCamera.target.latitude)) * mWorldSize + mHeight / 2.0;
		return new Point((int) Math.round(aX), (int) Math.round(aY));
	}

	public LatLng fromScreenLocation(Point pPoint) {
		return latLng(worldX(mCamera.target.longitude) + (pPoint.x - mWidth / 2.0) / mWorldSize,
				worldY(mCamera.target.latitude) + (pPoint.y - mHeight / 2.0) / mWorldSize);
	}

	static double worldX(double pLongitude) {
		return (pLongitude + 180) / 360;
	}

	static double worldY(double pLatitude) {
		// Latitudes are cut at 85 degrees north and south here, a little short of the roughly
		// 85.05 degrees where the square Mercator world of Google Maps ends.
		double aSin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, pLatitude))));
		return 0.5 - Math.log((1 + aSin) / (1 - aSin)) / (4 * Math.PI);
	}

	static LatLng latLng(double pWorldX, double pWorldY) {
		double aLatitude = 90 - 360 * Math.atan(Math.exp((pWorldY - 0.5) * 2 * Math.PI)) / Math.PI;
		return new LatLng(aLatitude, pWorldX * 360 - 180);
	}

	static float clampZoom(float pZoom) {
		return Math.max(2f, Math.min(21f, pZoom));
	}
}
