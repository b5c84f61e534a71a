// Stand-in for Google Maps v2 (com.google.android.gms.maps.GoogleMap): keeps markers, camera and listeners, draws plainly through its view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap implements Marker.Owner {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker pMarker);

		View getInfoContents(Marker pMarker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker pMarker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker pMarker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng pPosition);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition pPosition);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context mContext;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean mMyLocationEnabled;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapLoadedCallback mOnMapLoadedCallback;
	private OnMapClickListener mOnMapClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;
	private Marker mInfoWindowMarker;
	private View mInfoWindow;
	private GoogleMapView mView;
	private CameraUpdate mPendingUpdate;
	private boolean mLoaded;

	GoogleMap(Context pContext) {
		mContext = pContext;
	}

	public Marker addMarker(MarkerOptions pOptions) {
		Marker aMarker = new Marker(pOptions, this);
		mMarkers.add(aMarker);
		invalidate();
		return aMarker;
	}

	/** removes every marker (and its balloon) */
	public void clear() {
		mMarkers.clear();
		hideInfoWindow(mInfoWindowMarker);
		invalidate();
	}

	public void moveCamera(CameraUpdate pUpdate) {
		// The library throws IllegalStateException for a bounds update made before the map is laid
		// out; this stub keeps the update and applies it in onSized.
		if (pUpdate.needsSize() && (mView == null || mView.getWidth() == 0)) {
			// the bounds are fitted once the map has its size
			mPendingUpdate = pUpdate;
			return;
		}
		mCamera = pUpdate.apply(mCamera, width(), height(), tileSize());
		invalidate();
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	/** moves at once; the stand-in does not animate */
	public void animateCamera(CameraUpdate pUpdate) {
		moveCamera(pUpdate);
	}

	public void animateCamera(CameraUpdate pUpdate, int pDurationMs, CancelableCallback pCallback) {
		// The duration is ignored and onFinish comes at once; the library animates over that time
		// and calls onCancel when the move is interrupted.
		moveCamera(pUpdate);
		if (pCallback != null) {
			pCallback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, width(), height(), tileSize());
	}

	/** the newest last known fix of the device, null while my location is off or none is known */
	public Location getMyLocation() {
		if (!mMyLocationEnabled) {
			return null;
		}
		LocationManager aManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location aBest = null;
		for (String aProvider : aManager.getAllProviders()) {
			try {
				Location aLocation = aManager.getLastKnownLocation(aProvider);
				if (aLocation != null && (aBest == null || aLocation.getTime() > aBest.getTime())) {
					aBest = aLocation;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return aBest;
	}

	public void setMyLocationEnabled(boolean pEnabled) {
		mMyLocationEnabled = pEnabled;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter pAdapter) {
		mInfoWindowAdapter = pAdapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener pListener) {
		mOnInfoWindowClickListener = pListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener pListener) {
		mOnMarkerClickListener = pListener;
	}

	/** called once the map has its size; at once (posted) when it already has */
	public void setOnMapLoadedCallback(OnMapLoadedCallback pCallback) {
		mOnMapLoadedCallback = pCallback;
		if (mLoaded && mView != null) {
			postLoaded();
		}
	}

	public void setOnMapClickListener(OnMapClickListener pListener) {
		mOnMapClickListener = pListener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener pListener) {
		mOnCameraChangeListener = pListener;
	}

	/** the markers on the map, in drawing order (stand-in only: what the map shows) */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
	}

	@Override
	public void showInfoWindow(Marker pMarker) {
		if (!mMarkers.contains(pMarker)) {
			return;
		}
		View aWindow = null;
		if (mInfoWindowAdapter != null) {
			aWindow = mInfoWindowAdapter.getInfoWindow(pMarker);
			if (aWindow == null) {
				aWindow = mInfoWindowAdapter.getInfoContents(pMarker);
			}
		}
		if (aWindow == null && pMarker.getTitle() != null) {
			TextView aText = new TextView(mContext);
			aText.setText(pMarker.getSnippet() == null ? pMarker.getTitle() : pMarker.getTitle() + "\n" + pMarker.getSnippet());
			aText.setBackgroundColor(0xF0FFFFFF);
			aText.setPadding(12, 8, 12, 8);
			aWindow = aText;
		}
		hideInfoWindow(mInfoWindowMarker);
		if (aWindow == null) {
			return;
		}
		final Marker aMarker = pMarker;
		aWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(aMarker);
				}
			}
		});
		mInfoWindowMarker = pMarker;
		mInfoWindow = aWindow;
		if (mView != null) {
			mView.showInfoWindow(aWindow);
		}
	}

	@Override
	public void hideInfoWindow(Marker pMarker) {
		if (pMarker == null || pMarker != mInfoWindowMarker) {
			return;
		}
		if (mView != null) {
			mView.showInfoWindow(null);
		}
		mInfoWindowMarker = null;
		mInfoWindow = null;
	}

	@Override
	public void remove(Marker pMarker) {
		hideInfoWindow(pMarker);
		mMarkers.remove(pMarker);
		invalidate();
	}

	// ----- the view's side

	void attach(GoogleMapView pView) {
		mView = pView;
		if (mInfoWindow != null) {
			mView.showInfoWindow(mInfoWindow);
		}
	}

	void detach(GoogleMapView pView) {
		if (mView == pView) {
			mView = null;
			mLoaded = false;
		}
	}

	Marker getInfoWindowMarker() {
		return mInfoWindowMarker;
	}

	float tileSize() {
		return 256 * mContext.getResources().getDisplayMetrics().density;
	}

	/** the view got its size: fit a waiting bounds update, tell the loaded callback */
	void onSized() {
		if (mPendingUpdate != null) {
			CameraUpdate aUpdate = mPendingUpdate;
			mPendingUpdate = null;
			moveCamera(aUpdate);
		}
		if (!mLoaded) {
			mLoaded = true;
			postLoaded();
		}
	}

	/** a tap: a balloon is handled by its view; a marker, else the map */
	void onTap(int pX, int pY) {
		Marker aMarker = mView.markerAt(pX, pY, mMarkers);
		if (aMarker != null) {
			boolean aConsumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(aMarker);
			if (!aConsumed) {
				moveCamera(CameraUpdateFactory.newLatLng(aMarker.getPosition()));
				aMarker.showInfoWindow();
			}
			return;
		}
		hideInfoWindow(mInfoWindowMarker);
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(pX, pY)));
		}
	}

	void zoomIn(int pX, int pY) {
		LatLng aTarget = getProjection().fromScreenLocation(new Point(pX, pY));
		moveCamera(CameraUpdateFactory.newLatLngZoom(aTarget, mCamera.zoom + 1));
	}

	void pan(float pDx, float pDy) {
		LatLng aTarget = getProjection().fromScreenLocation(new Point((int) (width() / 2 + pDx), (int) (height() / 2 + pDy)));
		moveCamera(CameraUpdateFactory.newLatLng(aTarget));
	}

	private void postLoaded() {
		mView.post(new Runnable() {
			@Override
			public void run() {
				if (mOnMapLoadedCallback != null) {
					mOnMapLoadedCallback.onMapLoaded();
				}
			}
		});
	}

	private int width() {
		return mView == null ? 0 : mView.getWidth();
	}

	private int height() {
		return mView == null ? 0 : mView.getHeight();
	}

	private void invalidate() {
		if (mView != null) {
			mView.invalidate();
			mView.requestLayout();
		}
	}
}
