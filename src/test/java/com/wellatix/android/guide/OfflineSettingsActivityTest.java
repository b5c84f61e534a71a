/*
 * Tests the offline map download end to end against the local guide server, which is started
 * before and stopped after each test. The first test checks the installed files, the status text
 * and the offline flag. It also checks that the flag sends the tour entry to the offline activity,
 * that the text-size choice is stored, and that removal undoes all of it. The second renders a
 * tile from the downloaded vector map and reads tiles from the downloaded package. The third sets
 * a content code the server has no map for and checks that nothing is installed.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.TileSourceOff;
import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.ZipFileArchive;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import localserver.GuideServer;

import static com.wellatix.android.guide.OfflineMapSteps.exploreEntry;
import static com.wellatix.android.guide.OfflineMapSteps.install;
import static com.wellatix.android.guide.OfflineMapSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class OfflineSettingsActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/**
	 * The vector map is expected on external storage, in the directory named by the map_dir
	 * string.
	 */
	private File mapFile(Context pContext) {
		return new File(Environment.getExternalStorageDirectory(), pContext.getString(R.string.map_dir) + "/android_map_10_2320.map");
	}

	/** "Offline maps": downloaded and shown, the maps and the tour go offline, the text size kept, removed */
	@Test
	public void offlineMapIsDownloadedShownAndRemoved() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// The offline flag starts out false, so the true value later can only come from the
		// install.
		assertFalse(TabletHelper.isOffline(aContext));
		OfflineSettingsActivity aActivity = install().get();
		assertEquals("Offline maps", aActivity.getTitle().toString());
		assertTrue(mapFile(aContext).isFile());
		assertTrue(new File(aContext.getFilesDir(), "0/offmaps_tiles.tlc").isFile());
		String aStatus = text(aActivity, R.id.offline_status);
		// The status is passed as the assertion message, so a failure shows the actual text.
		assertTrue(aStatus, aStatus.startsWith("Offline map installed:\nMap file: ") && aStatus.endsWith(", zoom 7-8"));
		assertTrue(TabletHelper.isOffline(aContext));
		// Once offline, the tour menu entry resolves to TourActivityOffline.
		assertEquals(TourActivityOffline.class.getName(),
				DisplayController.handle(aContext, exploreEntry("menu_screen_tour")).getComponent().getClassName());

		aActivity.findViewById(R.id.offline_textsize_large).performClick();
		// Choosing large text stores "1.5" under the offline map text-size property.
		assertEquals("1.5", TTG_App.loadProp(aContext, TTG_App.PROP_OFFMAP_TEXTSIZE));

		// Removing deletes both files, resets the status and clears the offline flag.
		aActivity.findViewById(R.id.offline_remove).performClick();
		assertFalse(mapFile(aContext).exists());
		assertFalse(new File(aContext.getFilesDir(), "0/offmaps_tiles.tlc").exists());
		assertEquals(aActivity.getString(R.string.offline_none), text(aActivity, R.id.offline_status));
		assertFalse(TabletHelper.isOffline(aContext));
	}

	/** the files are maps: the vector map draws its lake on land, the package holds tiles of its zoom range */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadedFilesDrawTheMap() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		install();
		MapsforgeOSMTileSource aSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge", "0");
		aSource.setMapFile(mapFile(aContext).getAbsolutePath());
		LatLong aLake = new LatLong(26.95, -80.83);
		byte aZoom = 10;
		// Zoom-10 tile with 256-pixel sides that holds the lake point. x = (lon + 180) / 360 *
		// 1024, so -80.83 gives 282.08 and -80.55 gives 282.88. Both points fall in tile 282,
		// which lets both be sampled from one bitmap.
		Tile aTile = new Tile(MercatorProjection.longitudeToTileX(aLake.longitude, aZoom), MercatorProjection.latitudeToTileY(aLake.latitude, aZoom), aZoom, 256);
		Bitmap aBitmap = ((BitmapDrawable) aSource.renderTile(new MapTile(aZoom, aTile.tileX, aTile.tileY))).getBitmap();
		Point aInLake = MercatorProjection.getPixelRelativeToTile(aLake, aTile);
		// NATIVE graphics mode makes the bitmap hold real rendered pixels. The lake point must be
		// water colour and a point east of it on the same latitude must be land colour.
		assertEquals(Color.rgb(181, 208, 208), aBitmap.getPixel((int) aInLake.x, (int) aInLake.y));
		Point aOnLand = MercatorProjection.getPixelRelativeToTile(new LatLong(26.95, -80.55), aTile);
		assertEquals(Color.rgb(242, 239, 233), aBitmap.getPixel((int) aOnLand.x, (int) aOnLand.y));

		MapsforgeOSMTileSource aWithoutFile = new MapsforgeOSMTileSource("Wellatix-Mapsforge", "1");
		aWithoutFile.setMapFile(new File(aContext.getFilesDir(), "android_map_10_2320.map").getAbsolutePath());
		// A map path where no file was downloaded renders no tile, so the result is null.
		assertNull(aWithoutFile.renderTile(new MapTile(aZoom, aTile.tileX, aTile.tileY)));

		ZipFileArchive aPackage = ZipFileArchive.getZipFileArchive(new File(aContext.getFilesDir(), "0/offmaps_tiles.tlc"));
		// The tile source covers zooms 7 to 8 with 256-pixel png tiles, the range the status text
		// reports.
		TileSourceOff aTiles = new TileSourceOff("Mapnik", ResourceProxy.string.mapnik, 7, 8, 256, ".png");
		// x at zoom 8 is (-81.38 + 180) / 360 * 256 = 70.1, so tile 70. Its zoom-9 child (140, 2y)
		// must be missing, because the package stops at zoom 8.
		int aX = MercatorProjection.longitudeToTileX(-81.38, (byte) 8), aY = MercatorProjection.latitudeToTileY(28.54, (byte) 8);
		assertNotNull(aTiles.getDrawable(aPackage.getInputStream(aTiles, new MapTile(8, aX, aY))));
		assertNull(aPackage.getInputStream(aTiles, new MapTile(9, aX * 2, aY * 2)));
	}

	/** a guide the server has no offline map for: the download fails and nothing is installed */
	@Test
	public void guideWithoutOfflineMapInstallsNothing() throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		// Sets a content code for which the server has no offline map.
		TTG_App.saveProp(aContext, TTG_App.PROP_CONTENTCODE, "0_2401");
		OfflineSettingsActivity aActivity = install().get();
		assertEquals(aActivity.getString(R.string.offline_download_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(aActivity.getString(R.string.offline_none), text(aActivity, R.id.offline_status));
		assertFalse(TabletHelper.isOffline(aContext));
	}
}
