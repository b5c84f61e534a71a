/*
 * Opens the picture dictionary from its "more.tlc" menu item and checks the fragment's grid of six
 * pictures. A tap must show the picture full size in place of the grid. Back is handled in two
 * steps: the first restores the grid, and only the second finishes the screen.
 */
package com.wellatix.android.guide;

import android.view.View;
import android.widget.GridView;

import com.wellatix.android.guide.showingdictionary.ShowingDictionaryFragmentActivity;
import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.wellatix.android.guide.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowingDictionaryFragmentActivityTest {

	/** the picture dictionary: its grid, a tap shows the picture large, back returns to the grid, back again leaves */
	@Test
	public void gridPictureAndBack() throws Exception {
		ShowingDictionaryFragmentActivity aDictionary = (ShowingDictionaryFragmentActivity) start(DisplayController.handle(app(), item("more.tlc", "Picture dictionary")));
		// Idling lets the fragment transaction and view creation complete before the first
		// fragment is read.
		ShadowLooper.idleMainLooper();
		View aFragment = aDictionary.getSupportFragmentManager().getFragments().get(0).getView();
		GridView aGrid = (GridView) aFragment.findViewById(R.id.gridLayout);
		assertEquals(6, aGrid.getAdapter().getCount());
		// Position 2 is clicked. The full image view then replaces the grid, which must become
		// GONE rather than merely invisible.
		aGrid.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, aFragment.findViewById(R.id.full_image_view).getVisibility());
		assertEquals(View.GONE, aGrid.getVisibility());

		aDictionary.onBackPressed();
		assertEquals(View.VISIBLE, aGrid.getVisibility());
		assertFalse(aDictionary.isFinishing());
		// With the grid showing again, back is no longer taken by the picture view and finishes
		// the activity.
		aDictionary.onBackPressed();
		assertTrue(aDictionary.isFinishing());
	}
}
