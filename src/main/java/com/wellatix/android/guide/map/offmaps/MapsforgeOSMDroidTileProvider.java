/*
 * An osmdroid provider module whose loader threads ask the current MapsforgeOSMTileSource to
 * render each requested tile. setTileSource decides which source that is, and detach closes its
 * map file. With any other tile source it yields no tiles and reports the zoom range 0 to 0.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Tile provider module that draws the tiles of a MapsforgeOSMTileSource from its .map file. Other
 * tile sources are left to the other modules.
 */
public class MapsforgeOSMDroidTileProvider extends MapTileModuleProviderBase {

	private MapsforgeOSMTileSource mTileSource;

	public MapsforgeOSMDroidTileProvider() {
		// Uses osmdroid's file system thread count and queue size.
		super(NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
	}

	@Override
	protected String getName() {
		return "Mapsforge Tile Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "mapsforge";
	}

	@Override
	protected Runnable getTileLoader() {
		return new TileLoader() {
			@Override
			protected Drawable loadTile(MapTileRequestState pState) {
				// Copied to a local so a concurrent setTileSource cannot make it null between the
				// check and the call.
				MapsforgeOSMTileSource aSource = mTileSource;
				// null tells the loader that this module has no tile.
				return aSource == null ? null : aSource.renderTile(pState.getMapTile());
			}
		};
	}

	@Override
	public boolean getUsesDataConnection() {
		// false: tiles come only from the local map file.
		return false;
	}

	@Override
	public int getMinimumZoomLevel() {
		return mTileSource == null ? 0 : mTileSource.getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return mTileSource == null ? 0 : mTileSource.getMaximumZoomLevel();
	}

	@Override
	public void setTileSource(ITileSource pTileSource) {
		// A non-Mapsforge source sets the field to null rather than keeping the previous one.
		mTileSource = pTileSource instanceof MapsforgeOSMTileSource ? (MapsforgeOSMTileSource) pTileSource : null;
	}

	@Override
	public void detach() {
		if (mTileSource != null) {
			// The file is closed before super.detach; after that, renderTile returns null for any
			// further request.
			mTileSource.closeFile();
		}
		super.detach();
	}
}
