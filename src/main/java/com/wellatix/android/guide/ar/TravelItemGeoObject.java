/*
 * A GeoObject marker that also holds the TravelItem it was built from, so code that gets the
 * marker back can reach that item's data.
 */
package com.wellatix.android.guide.ar;

import com.beyondar.android.world.GeoObject;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Just a geoobject with additional travelitem data
 *
 */
public class TravelItemGeoObject extends GeoObject {

	private TravelItem mTravelItem;

	public TravelItemGeoObject(long id) {
		super(id);
	}
	public TravelItem getTravelItem() {
		return mTravelItem;
	}
	public void setTravelItem(TravelItem mTravelItem) {
		this.mTravelItem = mTravelItem;
	}

}
