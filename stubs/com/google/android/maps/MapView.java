// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapView): plain view keeping its overlays; only dead code uses v1.
package com.google.android.maps;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController();
	private final Projection mProjection = new Projection();

	public MapView(Context pContext) {
		super(pContext);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}
}
