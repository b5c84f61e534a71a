/*
 * Checks a place's comment list, reached as a user would. The helper finds the place by its
 * headline in a content file and opens its detail page. It clicks the comments footer, builds the
 * list from the intent that click started, and waits until the server's answer has set the
 * adapter. The tests then check the rows, the phone and tablet detail screens, and the pictures of
 * recycled rows. A local server runs for every test.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.fragments.TravelCommentDetailDialogTablet;
import com.wellatix.android.guide.menuadapter.MenuCommentsAdapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localserver.GuideServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelCommentListActivityTest {

	@Before
	public void startServer() throws Exception {
		GuideServer.start();
	}

	@After
	public void stopServer() {
		GuideServer.stop();
	}

	/** the comments list of a place, opened from its detail page and loaded from the server */
	private static TravelCommentListActivity comments(String pFile, String pPlace) throws Exception {
		TravelItem aPlace = null;
		// The last item with a matching headline wins; with no match, null is handed to the
		// router.
		for (TravelItem aItem : TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), pFile).getTravelItems()) {
			if (pPlace.equals(aItem.getHeadline())) {
				aPlace = aItem;
			}
		}
		Intent aDetailIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), aPlace);
		TravelDetailActivity aDetail = Robolectric.buildActivity(TravelDetailActivity.class, aDetailIntent).setup().get();
		aDetail.findViewById(R.id.contentdetailfootercomments).performClick();
		Intent aIntent = shadowOf(aDetail).getNextStartedActivity();
		final TravelCommentListActivity aList = Robolectric.buildActivity(TravelCommentListActivity.class, aIntent).setup().get();
		// The adapter is set only once the comments arrive from the server, so the list is not
		// returned before that.
		ServiceItems.await(() -> aList.getListAdapter() != null);
		return aList;
	}

	/** a place's comments are listed with author and date; a tap opens one in full */
	@Test
	public void listsThePlacesCommentsAndOpensOne() throws Exception {
		TravelCommentListActivity aList = comments("sights.tlc", "Castillo de San Marcos");
		ListView aListView = aList.getListView();
		assertEquals(2, aListView.getAdapter().getCount());
		View aRow = aListView.getAdapter().getView(0, null, aListView);
		// The row joins author and date after "By" with " | ".
		assertEquals("By Linda | 2016-03-12", ((TextView) aRow.findViewById(R.id.comment_author_date)).getText().toString());

		aRow.performClick();
		Intent aIntent = shadowOf(aList).getNextStartedActivity();
		assertEquals(TravelCommentDetailActivity.class.getName(), aIntent.getComponent().getClassName());
		TravelCommentDetailActivity aDetail = Robolectric.buildActivity(TravelCommentDetailActivity.class, aIntent).setup().get();
		// The detail screen's title is the comment's headline, and its text must equal the first
		// list item's description.
		assertEquals("Cannon firing", aDetail.getTitle().toString());
		assertEquals(((TravelItem) aListView.getAdapter().getItem(0)).getDescription(),
				((TextView) aDetail.findViewById(R.id.comment_detail_description)).getText().toString());
	}

	/** on a tablet the comment opens as a dialog and its picture comes from the server */
	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletOpensTheCommentWithItsPicture() throws Exception {
		// The sw720dp-land qualifier makes the row open the dialog activity rather than the phone
		// detail screen.
		TravelCommentListActivity aList = comments("sights.tlc", "Magic Kingdom");
		ListView aListView = aList.getListView();
		aListView.getAdapter().getView(0, null, aListView).performClick();
		Intent aIntent = shadowOf(aList).getNextStartedActivity();
		assertEquals(TravelCommentDetailDialogTablet.class.getName(), aIntent.getComponent().getClassName());

		TravelCommentDetailDialogTablet aDetail = Robolectric.buildActivity(TravelCommentDetailDialogTablet.class, aIntent).setup().get();
		final ImageView aImage = (ImageView) aDetail.findViewById(R.id.comment_detail_image);
		// The image becomes visible only after its picture is loaded from the server.
		ServiceItems.await(() -> aImage.getVisibility() == View.VISIBLE);
	}

	/** a recycled row shows no picture of its earlier comment, neither the one it showed nor one still on its way */
	@Test
	public void recycledRowShowsNoEarlierPicture() throws Exception {
		TravelCommentListActivity aList = comments("sights.tlc", "Magic Kingdom");
		ListView aListView = aList.getListView();
		MenuCommentsAdapter aAdapter = (MenuCommentsAdapter) aList.getListAdapter();
		// Adds an empty item as row 1, a comment without a picture.
		aAdapter.add(new TravelItem());
		// The row is bound to comment 0 and at once rebound to row 1, while comment 0's picture is
		// still on its way.
		View aRow = aAdapter.getView(0, null, aListView);
		aAdapter.getView(1, aRow, aListView);
		// A fresh row for comment 0 waits until its picture has arrived, so the earlier request
		// has had time to finish too; the recycled row must still be empty.
		final ImageView aFresh = (ImageView) aAdapter.getView(0, null, aListView).findViewById(R.id.menu_comment_image);
		ServiceItems.await(() -> aFresh.getDrawable() != null);
		final ImageView aImage = (ImageView) aRow.findViewById(R.id.menu_comment_image);
		assertNull(aImage.getDrawable());
		// Bound to comment 0 again, the row shows its picture; rebound to row 1, the picture must
		// be cleared at once.
		aAdapter.getView(0, aRow, aListView);
		ServiceItems.await(() -> aImage.getDrawable() != null);
		aAdapter.getView(1, aRow, aListView);
		assertNull(aImage.getDrawable());
	}
}
