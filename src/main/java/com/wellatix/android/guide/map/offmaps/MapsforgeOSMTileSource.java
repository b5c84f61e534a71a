/*
 * Renders each requested tile itself. renderTile reads the tile's map data from the open
 * MapDatabase, paints the background, then every way through drawWay and finally the points of
 * interest with their names, returning a fresh 256-pixel bitmap. setMapFile, closeFile and
 * renderTile are synchronized on the source, so a file is never swapped or closed while a tile is
 * read from it. Tags are looked up by key through value, and the first match wins.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.MapReadResult;
import org.mapsforge.map.reader.PointOfInterest;
import org.mapsforge.map.reader.Way;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

import java.io.File;

/**
 * Tiles drawn from a Mapsforge binary map file (.map) of the guide: land or water as background,
 * areas (water, parks, other land use) filled, roads and other ways as lines, points with their
 * names. The text size is a factor of the normal size ("offmap.textsize"; "0" or no number means 1).
 * Without a readable file there are no tiles.
 */
public class MapsforgeOSMTileSource extends BitmapTileSourceBase {

	private static final String TAG = "MapsforgeOSMTileSource";
	private static final int TILE_SIZE = 256;
	private static final float TEXT_SIZE = 14f;

	/**
	 * One database per source, opened by setMapFile and closed by closeFile or by a setMapFile
	 * with a missing file.
	 */
	private final MapDatabase mMapDatabase = new MapDatabase();
	private final float mTextScale;

	public MapsforgeOSMTileSource(String pName, String pTextSize) {
		// Zoom 0 to 20 and 256 px tiles are the range osmdroid sees for this source.
		super(pName, ResourceProxy.string.unknown, 0, 20, TILE_SIZE, ".png");
		float aScale = 1f;
		try {
			// parseFloat throws on null as well as on non-numeric text, so a missing property also
			// lands in the catch.
			aScale = Float.parseFloat(pTextSize);
		} catch (Exception e) {
			// no number: normal size
		}
		// Zero, negative and NaN values fall back to 1; "1.5" gives 21 px text, while "-2" gives
		// 14 px.
		mTextScale = aScale > 0 ? aScale : 1f;
	}

	/** opens the .map file; a missing or unreadable file leaves the source without tiles */
	public synchronized void setMapFile(String pPath) {
		File aFile = new File(pPath);
		if (!aFile.isFile()) {
			// A missing file closes any earlier one, so the source stops giving tiles instead of
			// showing the old map.
			mMapDatabase.closeFile();
			Log.d(TAG, "no map file " + pPath);
			return;
		}
		FileOpenResult aResult = mMapDatabase.openFile(aFile);
		// The failure is only logged; the caller gets no signal.
		if (!aResult.isSuccess()) {
			Log.e(TAG, "cannot open map file " + pPath + ": " + aResult.getErrorMessage());
		}
	}

	public synchronized void closeFile() {
		mMapDatabase.closeFile();
	}

	/** the tile drawn from the map file, or null without a map file */
	public synchronized Drawable renderTile(MapTile pTile) {
		// null lets osmdroid treat the tile as not available from this source.
		if (!mMapDatabase.hasOpenFile()) {
			return null;
		}
		// osmdroid's x, y and zoom map directly to a Mapsforge tile; the byte cast holds because
		// the source's zoom stops at 20.
		Tile aTile = new Tile(pTile.getX(), pTile.getY(), (byte) pTile.getZoomLevel(), TILE_SIZE);
		MapReadResult aResult = mMapDatabase.readMapData(aTile);
		Bitmap aBitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas aCanvas = new Canvas(aBitmap);
		// The water colour is used only when the result marks the whole tile as water; a null
		// result still gets the land colour.
		aCanvas.drawColor(aResult != null && aResult.isWater ? Color.rgb(181, 208, 208) : Color.rgb(242, 239, 233));
		// Without data the plain background tile is returned, not null.
		if (aResult == null) {
			return new ReusableBitmapDrawable(aBitmap);
		}
		Paint aPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Ways go first so point markers and names stay on top of them.
		for (Way aWay : aResult.ways) {
			drawWay(aCanvas, aTile, aWay, aPaint);
		}
		// The text size is set only here; drawWay changes style, colour and stroke width but never
		// the text size.
		aPaint.setTextSize(TEXT_SIZE * mTextScale);
		for (PointOfInterest aPoi : aResult.pointOfInterests) {
			// Pixel offsets inside this tile; anything that falls outside the 256 px square is
			// clipped by the canvas.
			Point aPoint = MercatorProjection.getPixelRelativeToTile(aPoi.position, aTile);
			aPaint.setStyle(Paint.Style.FILL);
			aPaint.setColor(Color.rgb(120, 60, 140));
			// A dot of 4 px radius; the name starts 6 px right of its centre and 4 px lower, so
			// the text begins past the dot's edge.
			aCanvas.drawCircle((float) aPoint.x, (float) aPoint.y, 4, aPaint);
			String aName = value(aPoi.tags, "name");
			if (aName != null) {
				aPaint.setColor(Color.DKGRAY);
				aCanvas.drawText(aName, (float) aPoint.x + 6, (float) aPoint.y + 4, aPaint);
			}
		}
		return new ReusableBitmapDrawable(aBitmap);
	}

	private void drawWay(Canvas pCanvas, Tile pTile, Way pWay, Paint pPaint) {
		// One path holds every node list of the way, and each list starts with moveTo so separate
		// rings are not joined.
		Path aPath = new Path();
		boolean aClosed = false;
		for (LatLong[] aNodes : pWay.latLongs) {
			for (int i = 0; i < aNodes.length; i++) {
				Point aPoint = MercatorProjection.getPixelRelativeToTile(aNodes[i], pTile);
				if (i == 0) {
					aPath.moveTo((float) aPoint.x, (float) aPoint.y);
				} else {
					aPath.lineTo((float) aPoint.x, (float) aPoint.y);
				}
			}
			// first and last node as read back from the file's deltas: equal within rounding
			LatLong aFirst = aNodes[0], aLast = aNodes[aNodes.length - 1];
			// Only the last node list decides aClosed; an outer ring that closes, followed by a
			// last list that does not, makes the whole way a line.
			aClosed = Math.abs(aFirst.latitude - aLast.latitude) < 1E-6 && Math.abs(aFirst.longitude - aLast.longitude) < 1E-6;
		}
		String aHighway = value(pWay.tags, "highway");
		// A way with a highway tag is always stroked, even when closed, so a roundabout stays a
		// ring instead of being filled.
		if (aClosed && aHighway == null) {
			// an area: water, green or other land
			String aNatural = value(pWay.tags, "natural");
			String aLeisure = value(pWay.tags, "leisure");
			pPaint.setStyle(Paint.Style.FILL);
			// natural=water gets the same colour as the water background of renderTile.
			if ("water".equals(aNatural)) {
				pPaint.setColor(Color.rgb(181, 208, 208));
			} else if ("park".equals(aLeisure) || "wood".equals(aNatural)) {
				pPaint.setColor(Color.rgb(200, 250, 204));
			} else {
				pPaint.setColor(Color.rgb(224, 223, 223));
			}
			pCanvas.drawPath(aPath, pPaint);
			return;
		}
		// Every way that is open or has a highway tag is stroked; widths 5, 4 and 2 rank motorway
		// or trunk, primary and all others.
		pPaint.setStyle(Paint.Style.STROKE);
		if ("motorway".equals(aHighway) || "trunk".equals(aHighway)) {
			pPaint.setColor(Color.rgb(232, 146, 162));
			pPaint.setStrokeWidth(5);
		} else if ("primary".equals(aHighway)) {
			pPaint.setColor(Color.rgb(252, 214, 164));
			pPaint.setStrokeWidth(4);
		} else {
			pPaint.setColor(Color.GRAY);
			pPaint.setStrokeWidth(2);
		}
		pCanvas.drawPath(aPath, pPaint);
	}

	/**
	 * Gives the value of the first tag with that key, or null when there is none.
	 */
	private static String value(Iterable<Tag> pTags, String pKey) {
		for (Tag aTag : pTags) {
			if (aTag.key.equals(pKey)) {
				return aTag.value;
			}
		}
		return null;
	}
}
