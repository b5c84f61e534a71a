// Stand-in for a Mapsforge map writer (none is served), a tool of the local server: writes the plainest valid Mapsforge binary map file (version 3, as mapsforge-map-reader 0.5.0 reads it) from a text list of ways and points.
package localserver;

import org.mapsforge.core.util.MercatorProjection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The text: "bbox=minLat,minLon,maxLat,maxLon" and one element a line, "way|tags|lat,lon;lat,lon;…"
 * or "poi|tags|lat,lon", tags "key=value" separated by "," (a "name" tag becomes the element's
 * name); "#" lines are comments. The file holds one sub-file (zoom 0-20, base zoom 6, no debug
 * signatures); every element is in each base tile it touches and shows from zoom 0 on.
 */
public class MapFileWriter {

	static final byte BASE_ZOOM = 6, MIN_ZOOM = 0, MAX_ZOOM = 20;

	static class Element {
		boolean mWay;
		String mName;
		List<String> mTags = new ArrayList<String>();
		List<double[]> mNodes = new ArrayList<double[]>();
	}

	public static void main(String[] args) throws IOException {
		Files.write(new File(args[1]).toPath(), write(new File(args[0])));
	}

	/** the .map file of the text file's elements */
	public static byte[] write(File pText) throws IOException {
		double[] aBox = null;
		List<Element> aElements = new ArrayList<Element>();
		Map<String, Integer> aPoiTags = new LinkedHashMap<String, Integer>();
		Map<String, Integer> aWayTags = new LinkedHashMap<String, Integer>();
		for (String aLine : Files.readAllLines(pText.toPath(), StandardCharsets.UTF_8)) {
			if (aLine.startsWith("bbox=")) {
				aBox = numbers(aLine.substring(5));
			} else if (aLine.startsWith("way|") || aLine.startsWith("poi|")) {
				String[] aParts = aLine.split("\\|");
				Element aElement = new Element();
				aElement.mWay = aParts[0].equals("way");
				for (String aTag : aParts[1].split(",")) {
					if (aTag.startsWith("name=")) {
						aElement.mName = aTag.substring(5);
					} else {
						Map<String, Integer> aIds = aElement.mWay ? aWayTags : aPoiTags;
						if (!aIds.containsKey(aTag)) {
							aIds.put(aTag, aIds.size());
						}
						aElement.mTags.add(aTag);
					}
				}
				for (String aNode : aParts[2].split(";")) {
					aElement.mNodes.add(numbers(aNode));
				}
				aElements.add(aElement);
			}
		}
		int aLeft = MercatorProjection.longitudeToTileX(aBox[1], BASE_ZOOM);
		int aRight = MercatorProjection.longitudeToTileX(aBox[3], BASE_ZOOM);
		int aTop = MercatorProjection.latitudeToTileY(aBox[2], BASE_ZOOM);
		int aBottom = MercatorProjection.latitudeToTileY(aBox[0], BASE_ZOOM);
		int aBlocks = (aRight - aLeft + 1) * (aBottom - aTop + 1);

		// the sub-file: index (5 bytes a block, offsets from the sub-file's start), then the blocks
		ByteArrayOutputStream aBlockData = new ByteArrayOutputStream();
		long[] aOffsets = new long[aBlocks];
		int aBlock = 0;
		for (int aY = aTop; aY <= aBottom; aY++) {
			for (int aX = aLeft; aX <= aRight; aX++) {
				aOffsets[aBlock++] = aBlocks * 5L + aBlockData.size();
				aBlockData.write(block(aElements, aX, aY, aPoiTags, aWayTags));
			}
		}
		ByteArrayOutputStream aSubFile = new ByteArrayOutputStream();
		for (long aOffset : aOffsets) {
			for (int i = 4; i >= 0; i--) {
				aSubFile.write((int) (aOffset >>> (8 * i)));
			}
		}
		aBlockData.writeTo(aSubFile);

		// the header after magic and size; the file size and sub-file address are filled in below
		ByteArrayOutputStream aHeader = new ByteArrayOutputStream();
		writeInt(aHeader, 3, 4);
		int aFileSizeAt = aHeader.size();
		writeInt(aHeader, 0, 8);
		// The creation date is a fixed value here, where the Mapsforge writer stores the time the
		// file was written.
		writeInt(aHeader, 1400000000000L, 8);
		for (double aValue : new double[] { aBox[0], aBox[1], aBox[2], aBox[3] }) {
			writeInt(aHeader, Math.round(aValue * 1E6), 4);
		}
		writeInt(aHeader, 256, 2);
		writeString(aHeader, "Mercator");
		aHeader.write(0);
		for (Map<String, Integer> aTags : new Map[] { aPoiTags, aWayTags }) {
			writeInt(aHeader, aTags.size(), 2);
			for (String aTag : aTags.keySet()) {
				writeString(aHeader, aTag);
			}
		}
		// One sub-file covers zoom 0-20, where the Mapsforge writer by default splits the zooms
		// into several sub-files.
		aHeader.write(1);
		aHeader.write(BASE_ZOOM);
		aHeader.write(MIN_ZOOM);
		aHeader.write(MAX_ZOOM);
		int aStartAt = aHeader.size();
		writeInt(aHeader, 0, 8);
		writeInt(aHeader, aSubFile.size(), 8);

		byte[] aHeaderBytes = aHeader.toByteArray();
		long aStart = 20 + 4 + aHeaderBytes.length;
		long aFileSize = aStart + aSubFile.size();
		put(aHeaderBytes, aFileSizeAt, aFileSize, 8);
		put(aHeaderBytes, aStartAt, aStart, 8);
		ByteArrayOutputStream aFile = new ByteArrayOutputStream();
		aFile.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
		writeInt(aFile, aHeaderBytes.length, 4);
		aFile.write(aHeaderBytes);
		aSubFile.writeTo(aFile);
		return aFile.toByteArray();
	}

	/** one block: the elements touching base tile x/y, coordinates relative to its top left corner */
	static byte[] block(List<Element> pElements, int pX, int pY, Map<String, Integer> pPoiTags,
			Map<String, Integer> pWayTags) throws IOException {
		double aNorth = MercatorProjection.tileYToLatitude(pY, BASE_ZOOM);
		double aSouth = MercatorProjection.tileYToLatitude(pY + 1, BASE_ZOOM);
		double aWest = MercatorProjection.tileXToLongitude(pX, BASE_ZOOM);
		double aEast = MercatorProjection.tileXToLongitude(pX + 1, BASE_ZOOM);
		ByteArrayOutputStream aPois = new ByteArrayOutputStream();
		ByteArrayOutputStream aWays = new ByteArrayOutputStream();
		int aPoiCount = 0, aWayCount = 0;
		for (Element aElement : pElements) {
			double aMinLat = 90, aMaxLat = -90, aMinLon = 180, aMaxLon = -180;
			for (double[] aNode : aElement.mNodes) {
				aMinLat = Math.min(aMinLat, aNode[0]);
				aMaxLat = Math.max(aMaxLat, aNode[0]);
				aMinLon = Math.min(aMinLon, aNode[1]);
				aMaxLon = Math.max(aMaxLon, aNode[1]);
			}
			if (aMaxLat < aSouth || aMinLat > aNorth || aMaxLon < aWest || aMinLon > aEast) {
				continue;
			}
			ByteArrayOutputStream aData = new ByteArrayOutputStream();
			if (!aElement.mWay) {
				writeSigned(aData, micro(aElement.mNodes.get(0)[0] - aNorth));
				writeSigned(aData, micro(aElement.mNodes.get(0)[1] - aWest));
			} else {
				// 0xffff marks all 16 sub-tiles as covered whatever the way's extent, where the
				// Mapsforge writer sets only the sub-tiles the way crosses.
				aData.write(0xff);
				aData.write(0xff);
			}
			// The upper nibble stores layer + 5, so every element gets layer 0 and any layer tag
			// is written as a plain tag.
			aData.write((5 << 4) | aElement.mTags.size());
			for (String aTag : aElement.mTags) {
				writeUnsigned(aData, (aElement.mWay ? pWayTags : pPoiTags).get(aTag));
			}
			aData.write(aElement.mName != null ? 0x80 : 0);
			if (aElement.mName != null) {
				writeString(aData, aElement.mName);
			}
			if (!aElement.mWay) {
				aData.writeTo(aPois);
				aPoiCount++;
				continue;
			}
			// One coordinate block per way: an outer ring with no inner rings, with single-delta
			// coordinates.
			writeUnsigned(aData, 1);
			writeUnsigned(aData, aElement.mNodes.size());
			long aLastLat = 0, aLastLon = 0;
			for (double[] aNode : aElement.mNodes) {
				long aLat = micro(aNode[0] - aNorth), aLon = micro(aNode[1] - aWest);
				writeSigned(aData, aLat - aLastLat);
				writeSigned(aData, aLon - aLastLon);
				aLastLat = aLat;
				aLastLon = aLon;
			}
			writeUnsigned(aWays, aData.size());
			aData.writeTo(aWays);
			aWayCount++;
		}
		if (aPoiCount == 0 && aWayCount == 0) {
			return new byte[0];
		}
		ByteArrayOutputStream aBlock = new ByteArrayOutputStream();
		for (int aZoom = MIN_ZOOM; aZoom <= MAX_ZOOM; aZoom++) {
			// All elements are counted in the zoom-0 row, so each shows at every zoom, where the
			// Mapsforge writer places elements by the zoom their tags appear at.
			writeUnsigned(aBlock, aZoom == MIN_ZOOM ? aPoiCount : 0);
			writeUnsigned(aBlock, aZoom == MIN_ZOOM ? aWayCount : 0);
		}
		writeUnsigned(aBlock, aPois.size());
		aPois.writeTo(aBlock);
		aWays.writeTo(aBlock);
		return aBlock.toByteArray();
	}

	static long micro(double pDegrees) {
		return Math.round(pDegrees * 1E6);
	}

	static double[] numbers(String pText) {
		String[] aParts = pText.split(",");
		double[] aNumbers = new double[aParts.length];
		for (int i = 0; i < aParts.length; i++) {
			aNumbers[i] = Double.parseDouble(aParts[i].trim());
		}
		return aNumbers;
	}

	static void writeInt(ByteArrayOutputStream pOut, long pValue, int pBytes) {
		for (int i = pBytes - 1; i >= 0; i--) {
			pOut.write((int) (pValue >>> (8 * i)));
		}
	}

	static void put(byte[] pBytes, int pAt, long pValue, int pLength) {
		for (int i = 0; i < pLength; i++) {
			pBytes[pAt + i] = (byte) (pValue >>> (8 * (pLength - 1 - i)));
		}
	}

	/** variable byte encoding: 7 bits a byte, lowest first, high bit = more bytes */
	static void writeUnsigned(ByteArrayOutputStream pOut, long pValue) {
		while (pValue > 0x7f) {
			pOut.write((int) (pValue & 0x7f) | 0x80);
			pValue >>>= 7;
		}
		pOut.write((int) pValue);
	}

	/** as writeUnsigned, but the last byte holds 6 bits and the sign (0x40) */
	static void writeSigned(ByteArrayOutputStream pOut, long pValue) {
		long aAbs = Math.abs(pValue);
		while (aAbs > 0x3f) {
			pOut.write((int) (aAbs & 0x7f) | 0x80);
			aAbs >>>= 7;
		}
		pOut.write((int) aAbs | (pValue < 0 ? 0x40 : 0));
	}

	static void writeString(ByteArrayOutputStream pOut, String pText) throws IOException {
		byte[] aBytes = pText.getBytes(StandardCharsets.UTF_8);
		writeUnsigned(pOut, aBytes.length);
		pOut.write(aBytes);
	}
}
