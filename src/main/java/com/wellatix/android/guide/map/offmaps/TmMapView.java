/*
 * Builds the map on an OfflineTileProvider that chains two modules: the archive provider for the
 * tile package, then the Mapsforge renderer. MapTileProviderArray tries its modules in list order,
 * so a tile found in the package is not rendered. The content code property picks the package
 * folder once, when the view is constructed.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.util.Log;

import com.wellatix.android.guide.gttg.TTG_App;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.ZipFileArchive;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;

import java.io.File;

/**
 * The MapView of the offline map screens (256 px tiles). Its tiles come from the tile package
 * (<filesDir>/<contentcode>/offmaps_tiles.tlc, for a TileSourceOff) or are drawn from the .map file
 * of a MapsforgeOSMTileSource; nothing is downloaded. Until a screen sets its source it shows the
 * tile package ("Mapnik", zoom 0-18), blank without one.
 */
public class TmMapView extends MapView {

	/**
	 * @param pName the caller's class name (not used)
	 */
	public TmMapView(Context pContext, String pName) {
		// 256 is the tile size in pixels, the same size both tile sources use.
		super(pContext, 256, new DefaultResourceProxyImpl(pContext), new OfflineTileProvider(pContext));
	}

	public void setCustomZoomLevels(int pMinZoom, int pMaxZoom) {
		setMinZoomLevel(pMinZoom);
		setMaxZoomLevel(pMaxZoom);
	}

	/**
	 * The screens centre the map on a thread's result, which may come before the map has its size:
	 * a centre set then (at the top left corner) becomes the centre once the size is known.
	 */
	@Override
	protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		// The old size is 0x0 only on the first layout. The scroll shifts by half the new size, so
		// a 1080x1920 view moves by (-540, -960), and the point that sat at the top left ends up
		// in the middle.
		if (pOldWidth == 0 && pOldHeight == 0) {
			scrollTo(getScrollX() - pWidth / 2, getScrollY() - pHeight / 2);
		}
	}

	/** the tile package first, then the Mapsforge rendering */
	private static class OfflineTileProvider extends MapTileProviderArray {

		OfflineTileProvider(Context pContext) {
			// The default source covers zoom 0 to 18 with .png tiles, so archive entries are read
			// as Mapnik/<z>/<x>/<y>.png.
			this(pContext, new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, 0, 18, 256, ".png"),
					new SimpleRegisterReceiver(pContext));
		}

		private OfflineTileProvider(Context pContext, ITileSource pTileSource, IRegisterReceiver pReceiver) {
			super(pTileSource, pReceiver);
			// The content code is read once here, so a later change needs a new view.
			File aPackage = new File(pContext.getFilesDir(),
					TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE) + "/offmaps_tiles.tlc");
			// The empty array keeps the archive module in the chain even when there is no package
			// or it cannot be opened.
			IArchiveFile[] aArchives = new IArchiveFile[0];
			if (aPackage.exists()) {
				try {
					aArchives = new IArchiveFile[] { ZipFileArchive.getZipFileArchive(aPackage) };
				} catch (Exception e) {
					Log.e("TmMapView", "cannot open the tile package " + aPackage, e);
				}
			}
			// The order matters: the archive module comes first, then the Mapsforge renderer,
			// which yields tiles only once a MapsforgeOSMTileSource is set.
			mTileProviderList.add(new MapTileFileArchiveProvider(pReceiver, pTileSource, aArchives));
			mTileProviderList.add(new MapsforgeOSMDroidTileProvider());
		}
	}
}
