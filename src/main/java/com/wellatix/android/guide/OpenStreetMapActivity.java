/*
 * Base class for map screens drawn with osmdroid. onCreate builds the resource proxy, so
 * subclasses must call super.onCreate before they use mResourceProxy. setOfflineTileSource
 * chooses, for a given map view, between the downloaded tile package and a vector map file. It
 * reads the same file names and props that OfflineSettingsActivity writes.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

import java.io.File;
import java.util.List;

/**
 * Base of the offline (osmdroid) map screens: the resource proxy for their overlays, and "up" in
 * the action bar closes the screen. The screens set their own content and menu.
 */
public abstract class OpenStreetMapActivity extends Activity {

	protected ResourceProxy mResourceProxy;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// Returns true with no items, so the menu is shown and subclasses add their own entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Other items are not passed to the superclass; returning false lets the normal menu
		// handling go on.
		return false;
	}

	/**
	 * The offline map of the guide for the map view (as PoiMapActivityOffline chooses it): the tile
	 * package with the zoom range "min#max" of the "isOffmap" content, else the Mapsforge .map file
	 * on external storage, else the one in the app's files.
	 */
	protected void setOfflineTileSource(TmMapView pMapView) {
		File aPackage = new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc");
		if (aPackage.exists()) {
			// These defaults, 0 to 18, are used when the zoom range cannot be read.
			int aMinZoom = 0, aMaxZoom = 18;
			try {
				List<TravelItem> aItems = TravelContentRepository.readContent(this, "isOffmap").getTravelItems();
				// The range "10#16" gives zoom 10 to 16. With only "12", the minimum becomes 12,
				// the missing second part throws, and the maximum stays 18.
				String[] aZoomLevels = aItems.get(0).getContactData().split("#");
				aMinZoom = Integer.parseInt(aZoomLevels[0]);
				aMaxZoom = Integer.parseInt(aZoomLevels[1]);
			} catch (Exception e) {
				// no zoom range: the whole range
			}
			pMapView.setTileSource(new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, aMinZoom, aMaxZoom, 256, ".png"));
			pMapView.setCustomZoomLevels(aMinZoom, aMaxZoom);
			// Returning here means a tile package always wins over a vector map, even when both
			// are installed.
			return;
		}
		String aName = "android_map_" + TravelContentRepository.getCode(this) + ".map";
		File aMapFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.map_dir) + "/" + aName);
		if (!aMapFile.exists()) {
			// If neither copy exists, the source is still set with the path in the app's files.
			aMapFile = getFileStreamPath(aName);
		}
		// The text size prop holds the value chosen in OfflineSettingsActivity, one of "0.8", "1"
		// or "1.5" once it has been set there.
		MapsforgeOSMTileSource aTileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge",
				TTG_App.loadProp(this, TTG_App.PROP_OFFMAP_TEXTSIZE));
		aTileSource.setMapFile(aMapFile.getAbsolutePath());
		pMapView.setTileSource(aTileSource);
	}
}
