/*
 * Registers the app's named tile sources once, when the class is first initialized, and builds
 * each view on a tile provider array whose modules are asked in turn: the local file cache, the
 * network downloader, then a Mapsforge provider. Both tile source lookups, in the provider and in
 * the constructor, go by name through the shared TileSourceFactory registry, so they rely on the
 * static block having run first, which Java guarantees before any constructor.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.IMapTileProviderCallback;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;

/**
 * MapView that registers the app's tile sources and uses a tile provider
 * chain of file system, downloader and Mapsforge providers.
 */
public class TmMapViewMapsforge extends MapView {
	static {
		// Each XYTileSource gets a name, zoom levels 0 to 17, 256-pixel tiles, a .png extension
		// and base URLs; the name is the key that later lookups use.
		final OnlineTileSourceBase OPENCYCLEMAP = new XYTileSource(
				"Wellatix", ResourceProxy.string.unknown,
				0, 17, 256, ".png", new String[] { "http://a.tile.openstreetmap.org/" });

		final OnlineTileSourceBase OPENSTREETMAP = new XYTileSource(
				"Wellatix-OSM", ResourceProxy.string.unknown,
				0, 17, 256, ".png", new String[] { "http://a.tile.openstreetmap.org/" });
		
		final OnlineTileSourceBase OSMAP = new XYTileSource(
				"Wellatix-OS", ResourceProxy.string.unknown,
				0, 17, 256, ".png", new String[] { "http://a.os.openstreetmap.org/sv/" });
		
		MapsforgeOSMTileSource MAPSFORGE = new MapsforgeOSMTileSource("Wellatix-Mapsforge", "1");

		// Registration must come before any getTileSource call below, since the provider and the
		// constructor look these sources up by name.
		TileSourceFactory.addTileSource(OPENCYCLEMAP);
		TileSourceFactory.addTileSource(OPENSTREETMAP);
		TileSourceFactory.addTileSource(OSMAP);
		TileSourceFactory.addTileSource(MAPSFORGE);
	}
	
	private static String DEFAULT_RENDERER = "Wellatix-OSM";
	
	private static class CycleMapTileProvider extends MapTileProviderArray implements IMapTileProviderCallback {
		/**
		 * Shadows the outer constant inside this class, so the provider is built on the Mapsforge
		 * source rather than on Wellatix-OSM.
		 */
		private static String DEFAULT_RENDERER = "Wellatix-Mapsforge";

		public CycleMapTileProvider(final Context aContext){
			this(aContext, TileSourceFactory.getTileSource(DEFAULT_RENDERER),
						new SimpleRegisterReceiver(aContext));
				
		}

		private CycleMapTileProvider(Context context, ITileSource tileSource, IRegisterReceiver receiver) {
			super(tileSource, receiver);
			// The writer is given to the downloader so fetched tiles are stored where the file
			// system provider, first in the list, finds them on later requests.
			TileWriter tileWriter = new TileWriter();
			
			MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(receiver, tileSource);
			mTileProviderList.add(fileSystemProvider);

			MapTileDownloader downloaderProvider = new MapTileDownloader(tileSource, tileWriter,
					new NetworkAvailabliltyCheck(context));
			mTileProviderList.add(downloaderProvider);
			
			MapsforgeOSMDroidTileProvider mapsforgeProvider = new MapsforgeOSMDroidTileProvider();
			mTileProviderList.add(mapsforgeProvider);
		}
	}

	public TmMapViewMapsforge(Context context, String path) {
		// A static factory is needed because the provider is built inside the super call, before
		// any instance method may run.
		super(context, 256, new DefaultResourceProxyImpl(context), mapTileProvider(context));
		// The provider is built with Wellatix-Mapsforge; this then selects Wellatix-OSM by name,
		// which must match a registered source.
		this.setTileSource(TileSourceFactory.getTileSource(DEFAULT_RENDERER));
	}


	private static MapTileProviderBase mapTileProvider(Context context) {

		return new CycleMapTileProvider(context);
		
	}

}
