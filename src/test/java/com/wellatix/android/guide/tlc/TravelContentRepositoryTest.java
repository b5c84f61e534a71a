/*
 * Robolectric tests of how TravelContentRepository reads guide files, how DisplayContext sorts a
 * loaded file into one item, several items or an intro only, and how WatchlistRepository keeps
 * favourites. setUp saves the content code "10_77", and write() puts each file into a folder of
 * that same name under the app's files folder. The tests rely on the two names agreeing, since
 * readContent is expected to look in the folder of the saved code. The guide files are key=value
 * lines: a blank line ends an item, a "#" line is skipped and an "[intro]" line starts the intro
 * block.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;


import com.wellatix.android.guide.gttg.TTG_App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TravelContentRepositoryTest {

	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// Must match the folder name write() uses, or the written files would not be found.
		TTG_App.saveProp(mContext, TTG_App.PROP_CONTENTCODE, "10_77");
	}

	private void write(String pName, String pText) throws Exception {
		File aDir = new File(mContext.getFilesDir(), "10_77");
		// Makes the folder on the first write; on later writes it already exists and the call
		// simply returns false.
		aDir.mkdirs();
		// Written as UTF-8 so that the text decodes the same way when the repository reads it
		// back.
		Writer aWriter = new OutputStreamWriter(new FileOutputStream(new File(aDir, pName)), "UTF-8");
		aWriter.write(pText);
		aWriter.close();
	}

	@Test
	public void readsFieldsListsAndIntroFromTheGuideFolder() throws Exception {
		// Three blocks: the intro, an item with coordinates, a "|" list and an unknown "url" key,
		// then an item without coordinates.
		write("beaches.tlc", "# a comment\n[intro]\nheadline=Beaches\ndescription=Sand\n\n"
				+ "headline=South Beach\nlatitude=25.78\nlongitude=-80.13\ncontents=a%b.png|c%d.png\naround=true\nurl=skipped\n\n"
				+ "headline=Key West\ncontactData=10#16\n");
		// The third argument is expected to become each item's icon, and the file name without
		// ".tlc" its source file.
		TravelContent aContent = TravelContentRepository.readContent(mContext, "beaches.tlc", "pinn_beach");

		assertEquals("Beaches", aContent.getIntroItem().getHeadline());
		// The intro block is kept apart from the travel items, so only two are counted.
		assertEquals(2, aContent.getTravelItems().size());
		TravelItem aItem = aContent.getTravelItems().get(0);
		assertEquals("South Beach", aItem.getHeadline());
		assertEquals(25.78, aItem.getLatitude(), 0.0001);
		// Only "|" splits the list; the "%" inside each entry is kept.
		assertArrayEquals(new String[]{"a%b.png", "c%d.png"}, aItem.getContents());
		assertTrue(aItem.isAround());
		assertEquals("pinn_beach", aItem.getIcon());
		assertEquals("beaches", aItem.getSourceFile());
		assertEquals("10#16", aContent.getTravelItems().get(1).getContactData());
		// Key West has no latitude or longitude, so only South Beach counts as a geo item.
		assertEquals(1, aContent.getGeoTravelItems().size());
	}

	@Test
	public void readsTheBundledContentWhenTheGuideHasNoFile() throws Exception {
		// No "main.tlc" was written, so the item with code "florida" must come from the content
		// bundled with the app.
		TravelContent aContent = TravelContentRepository.readContent(mContext, "main.tlc");
		assertEquals("florida", aContent.getTravelItems().get(0).getCode());
	}

	@Test
	public void readsAHotelFileAsTheHotelInterfaceWritesIt() throws Exception {
		// each reply line is written after a "\n", so the file starts with a blank line
		write("hotel.tlc", "\ncontentcode=10_77\nheadline=Ocean Hotel\ndescription=Pool#LB#Beach\nimage=img_hotel.jpg");
		// The leading blank line must not produce an empty first item, or get(0) would not be the
		// hotel.
		TravelItem aHotel = TravelContentRepository.readContent(mContext, "hotel.tlc").getTravelItems().get(0);
		assertEquals("Ocean Hotel", aHotel.getHeadline());
		assertEquals("10_77", aHotel.getContentcode());
		assertEquals("img_hotel.jpg", aHotel.getImage());
	}

	/**
	 * A file that is in neither place should raise the error rather than give empty content.
	 */
	@Test(expected = FileNotFoundException.class)
	public void aMissingFileIsAnError() throws Exception {
		TravelContentRepository.readContent(mContext, "no_such_file.tlc");
	}

	@Test
	public void displayContextAnswersForOneMoreAndIntroOnly() throws Exception {
		write("one.tlc", "headline=A\n");
		write("more.tlc", "headline=A\n\nheadline=B\n");
		write("intro.tlc", "[intro]\nheadline=I\n");

		// One item without an intro, two items, and an intro only, so each combination of flags is
		// checked.
		DisplayContext aOne = load("one");
		assertTrue(aOne.isOnlyOneItemAvailable());
		assertFalse(aOne.isMoreThanOneItemAvailable());
		assertFalse(aOne.isIntroItemAvailable());
		assertEquals("A", aOne.getOneItem().getHeadline());

		DisplayContext aMore = load("more");
		assertTrue(aMore.isMoreThanOneItemAvailable());
		assertFalse(aMore.isOnlyOneItemAvailable());
		assertEquals(2, aMore.getMoreItems().size());

		DisplayContext aIntro = load("intro");
		assertTrue(aIntro.isContentAvailable());
		assertTrue(aIntro.isIntroItemAvailable());
		assertFalse(aIntro.isOnlyOneItemAvailable());
		// With only an intro, getOneItem gives null even though content is available.
		assertNull(aIntro.getOneItem());
	}

	/**
	 * The source item carries the name without ".tlc"; loadContent is expected to add it to find
	 * the written file.
	 */
	private DisplayContext load(String pContent) throws Exception {
		TravelItem aSource = new TravelItem();
		aSource.setContent(pContent);
		DisplayContext aContext = new DisplayContext(aSource);
		aContext.loadContent(mContext);
		return aContext;
	}

	@Test
	public void favouritesAreKeptAcrossANewRepository() {
		TravelItem aItem = new TravelItem();
		aItem.setHeadline("Everglades");
		aItem.setSourceFile("parks");
		// The item is added through one repository and checked through fresh ones, so the
		// favourite has to be stored, not just held in memory.
		new WatchlistRepository(mContext).addWatchItem(aItem);

		WatchlistRepository aAgain = new WatchlistRepository(mContext);
		assertTrue(aAgain.contains(aItem));
		aAgain.removeWatchItem(aItem);
		// A third repository checks that the removal was stored as well.
		assertFalse(new WatchlistRepository(mContext).contains(aItem));
	}
}
