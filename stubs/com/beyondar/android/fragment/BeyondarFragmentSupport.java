// Stand-in for BeyondAR's BeyondarFragmentSupport (com.beyondar.android.fragment.BeyondarFragmentSupport): shows the
// World on a plain CameraView stand-in and answers a tap with the objects at that point; no OpenGL, no sensors.
package com.beyondar.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beyondar.android.view.CameraView;
import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.World;

import java.util.ArrayList;
import java.util.List;

public class BeyondarFragmentSupport extends Fragment {

	private CameraView mCameraView;
	private OnClickBeyondarObjectListener mClickListener;

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		mCameraView = new CameraView(getActivity());
		mCameraView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View pView, MotionEvent pEvent) {
				if (pEvent.getAction() == MotionEvent.ACTION_UP && mClickListener != null) {
					List<BeyondarObject> aHits = getBeyondarObjectsOnScreenCoordinates(pEvent.getX(), pEvent.getY());
					if (!aHits.isEmpty()) {
						mClickListener.onClickBeyondarObject(new ArrayList<BeyondarObject>(aHits));
					}
				}
				return true;
			}
		});
		return mCameraView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCameraView != null) {
			mCameraView.releaseCamera();
		}
	}

	public CameraView getCameraView() {
		return mCameraView;
	}

	public void setWorld(World pWorld) {
		mCameraView.setWorld(pWorld);
	}

	public World getWorld() {
		return mCameraView.getWorld();
	}

	public void setOnClickBeyondarObjectListener(OnClickBeyondarObjectListener pListener) {
		mClickListener = pListener;
	}

	/** the objects at that screen point, nearest first (only their bearing counts, so y is not used) */
	public List<BeyondarObject> getBeyondarObjectsOnScreenCoordinates(float pX, float pY) {
		return mCameraView.getObjectsAt(pX);
	}

	public void setMaxDistanceToRender(float pMetres) {
		mCameraView.setMaxDistanceToRender(pMetres);
	}

	/** no frame counter in the stand-in */
	public void showFPS(boolean pShow) {
	}

	/** the stand-in does not push objects apart */
	public void setPushAwayDistance(float pDistance) {
	}

	/** the stand-in places objects by bearing only, so the distance factor is not used */
	public void setDistanceFactor(float pFactor) {
	}
}
