package com.wellatix.android.guide.map;

import com.google.android.maps.Overlay;

/**
 * The POIs of a category on a Google Maps v1 map. PoiMapActivity only names the type in an unused
 * field; the offline maps use map.offmaps.PoiItemizedOverlay.
 */
public class PoiItemizedOverlay extends Overlay {
}
