// Stand-in for BeyondAR's CameraView (com.beyondar.android.view.CameraView) and its 3D view: no preview, no sensors.
// The screen is a 360 degree strip around the user: north in the middle, an object sits at the x of its bearing
// from the world's position; its picture is drawn there while it is within the render distance.
package com.beyondar.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;

import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraView extends View {

	/** half the width of a tap target, in dp */
	private static final int TAP_HALF_WIDTH_DP = 24;

	private Camera mCamera;
	private World mWorld;
	private float mMaxDistanceToRender = Float.MAX_VALUE;
	private final Map<String, Bitmap> mPictures = new HashMap<String, Bitmap>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CameraView(Context pContext) {
		super(pContext);
		// the device's camera, if it has one
		if (Camera.getNumberOfCameras() > 0) {
			mCamera = Camera.open();
		}
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	/** null on a device without a camera */
	public Camera getCamera() {
		return mCamera;
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public void setWorld(World pWorld) {
		mWorld = pWorld;
		invalidate();
	}

	public World getWorld() {
		return mWorld;
	}

	public void setMaxDistanceToRender(float pMetres) {
		mMaxDistanceToRender = pMetres;
		invalidate();
	}

	/** the x where the object stands: north in the middle, east to the right */
	public float getScreenX(GeoObject pObject) {
		return getWidth() / 2f + getWidth() * mWorld.bearingTo(pObject) / 360f;
	}

	/** the shown objects whose x is within a tap's reach of pX, nearest first */
	public List<BeyondarObject> getObjectsAt(float pX) {
		float aReach = TAP_HALF_WIDTH_DP * getResources().getDisplayMetrics().density;
		List<BeyondarObject> aHits = new ArrayList<BeyondarObject>();
		for (GeoObject aObject : getShownObjects()) {
			if (Math.abs(getScreenX(aObject) - pX) <= aReach) {
				aHits.add(aObject);
			}
		}
		return aHits;
	}

	/** the world's objects within the render distance, nearest first */
	private List<GeoObject> getShownObjects() {
		List<GeoObject> aShown = new ArrayList<GeoObject>();
		if (mWorld == null) {
			return aShown;
		}
		for (BeyondarObject aObject : mWorld.getBeyondarObjectList()) {
			if (aObject instanceof GeoObject && mWorld.distanceTo((GeoObject) aObject) <= mMaxDistanceToRender) {
				aShown.add((GeoObject) aObject);
			}
		}
		Collections.sort(aShown, new Comparator<GeoObject>() {
			@Override
			public int compare(GeoObject pFirst, GeoObject pSecond) {
				return Float.compare(mWorld.distanceTo(pFirst), mWorld.distanceTo(pSecond));
			}
		});
		return aShown;
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		pCanvas.drawColor(Color.DKGRAY);
		List<GeoObject> aShown = getShownObjects();
		// the farthest first, so the nearest lie on top
		for (int i = aShown.size() - 1; i >= 0; i--) {
			GeoObject aObject = aShown.get(i);
			float aX = getScreenX(aObject);
			Bitmap aPicture = getPicture(aObject.getImageUri());
			if (aPicture != null) {
				pCanvas.drawBitmap(aPicture, aX - aPicture.getWidth() / 2f, getHeight() / 2f - aPicture.getHeight() / 2f, null);
			} else if (aObject.getName() != null) {
				pCanvas.drawText(aObject.getName(), aX, getHeight() / 2f, mPaint);
			}
		}
	}

	private Bitmap getPicture(String pUri) {
		if (pUri == null) {
			return null;
		}
		if (!mPictures.containsKey(pUri)) {
			mPictures.put(pUri, BitmapFactory.decodeFile(pUri));
		}
		return mPictures.get(pUri);
	}
}
