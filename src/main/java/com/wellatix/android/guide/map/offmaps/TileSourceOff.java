/*
 * Passes every argument straight to BitmapTileSourceBase and adds no behaviour of its own. The
 * name given (TmMapView uses "Mapnik") is the top folder looked up inside the archive, so it has
 * to match the package's layout.
 */
package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Raster tiles of the downloaded tile package (<filesDir>/<contentcode>/offmaps_tiles.tlc, a zip in
 * osmdroid's archive layout "<name>/<zoom>/<x>/<y><ending>"), read by TmMapView's archive provider.
 */
public class TileSourceOff extends BitmapTileSourceBase {

	public TileSourceOff(String pName, ResourceProxy.string pResourceId, int pZoomMinLevel, int pZoomMaxLevel,
			int pTileSizePixels, String pImageFilenameEnding) {
		super(pName, pResourceId, pZoomMinLevel, pZoomMaxLevel, pTileSizePixels, pImageFilenameEnding);
	}
}
