/*
 * Customises a Google Maps cluster renderer so that single items which are TravelItems get pins:
 * the headline as title, cat as snippet, and an icon found by name and cached per name. It also
 * opens balloons: showMarkerInfoWindow for a pin already drawn, and setClickedMarker for one drawn
 * later, which onClusterItemRendered then opens once.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the single items of the online map's clusters as pins: title = headline (the maps find
 * their items by it), snippet = cat, icon = the drawable the item's icon names ("pinn_beaches"),
 * else "pinn_" + icon, else pinn_default. Can open an item's balloon, now or once it is drawn.
 */
public class PoiClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

	private final Context mContext;
	private final Map<String, BitmapDescriptor> mIcons = new HashMap<String, BitmapDescriptor>();
	/**
	 * Item whose balloon is waiting to open; cleared as soon as its pin is drawn, so the balloon
	 * opens only once.
	 */
	private T mClickedMarker;

	public PoiClusterRenderer(Context pContext, GoogleMap pMap, ClusterManager<T> pClusterManager) {
		super(pContext, pMap, pClusterManager);
		mContext = pContext;
	}

	@Override
	protected void onBeforeClusterItemRendered(T pItem, MarkerOptions pMarkerOptions) {
		// Items of any other type keep the default marker options.
		if (pItem instanceof TravelItem) {
			TravelItem aItem = (TravelItem) pItem;
			// Anchor (0.5, 1) puts the bottom centre of the pin on the item's position.
			pMarkerOptions.title(aItem.getHeadline()).snippet(aItem.getCat()).icon(getIcon(aItem.getIcon())).anchor(0.5f, 1.0f);
		}
	}

	@Override
	protected void onClusterItemRendered(T pItem, Marker pMarker) {
		// Compared by identity, so only the very same item object opens the balloon.
		if (pItem == mClickedMarker) {
			mClickedMarker = null;
			pMarker.showInfoWindow();
		}
	}

	/**
	 * opens the balloon of the item's pin; false when the item is not drawn on its own
	 */
	public boolean showMarkerInfoWindow(T pItem) {
		// getMarker gives null while the item is drawn as part of a cluster rather than on its
		// own.
		Marker aMarker = getMarker(pItem);
		if (aMarker == null) {
			return false;
		}
		aMarker.showInfoWindow();
		return true;
	}

	/**
	 * remembers the item to open its balloon as soon as its pin is drawn
	 */
	public void setClickedMarker(T pItem) {
		mClickedMarker = pItem;
	}

	private BitmapDescriptor getIcon(String pIcon) {
		// Cached by name, null included, so each name is resolved only once; a null name and an
		// unknown name both end at pinn_default.
		BitmapDescriptor aIcon = mIcons.get(pIcon);
		if (aIcon == null) {
			int aId = 0;
			if (pIcon != null) {
				aId = mContext.getResources().getIdentifier(pIcon, "drawable", mContext.getPackageName());
				// Example: if no drawable is named beaches, pinn_beaches is tried next.
				if (aId == 0) {
					aId = mContext.getResources().getIdentifier("pinn_" + pIcon, "drawable", mContext.getPackageName());
				}
			}
			if (aId == 0) {
				aId = mContext.getResources().getIdentifier("pinn_default", "drawable", mContext.getPackageName());
			}
			aIcon = BitmapDescriptorFactory.fromResource(aId);
			mIcons.put(pIcon, aIcon);
		}
		return aIcon;
	}
}
