/*
 * Builds the page in a fixed order in onCreate. The item and the watchlist repository are set
 * first, because the header, the detail list and the footer all read them; the view is then
 * counted for AdHelper. The header finds the picture as a stored file, a bundled drawable or a
 * download. initDetail turns the item's fields into Detail rows for a DetailAdapter.
 * initDetailFooter shows only the buttons the item has data for and routes every one of them to
 * onClick. The options menu changes the adapter's text size within its limits, and Up returns to
 * the start screen.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.content.Detail;
import com.wellatix.android.guide.content.DetailAdapter;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AdHelper;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The detail page of an item (extras "tlc.travelitem", "tlc.title"): its picture and headline,
 * its texts (DetailAdapter, text size from the options menu), the footer actions the item allows
 * (phone, e-mail, navigation, website, booking, favourites, on the map, pictures) and the tab bar.
 * Every page counts as a detail view for AdHelper.
 */
public class TravelDetailActivity extends ImageActivity implements View.OnClickListener {

	/**
	 * The item from the intent; every section and every footer action reads it.
	 */
	protected TravelItem mTravelItem;
	/**
	 * Tells whether the item is already a favourite, and stores new ones.
	 */
	protected WatchlistRepository mWatchlistHandler;
	/**
	 * Kept so the text size menu items can reach the adapter.
	 */
	protected DetailAdapter mDetailAdapter;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		String aTitle = getIntent().getStringExtra("tlc.title");
		// Falls back to the item's headline when no title is passed.
		setTitle(aTitle != null ? aTitle : mTravelItem.getHeadline());
		mWatchlistHandler = new WatchlistRepository(this);
		setContentView(R.layout.travel_detail);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		initDetailHeader();
		initDetail();
		initDetailFooter();
		AdHelper.incrementDetailViewCount(this);
	}

	/**
	 * headline, cat and picture: the guide's file &lt;cc&gt;/&lt;image&gt;.jpg, the bundled drawable,
	 * else a download; a tap on the picture shows the pictures
	 */
	public void initDetailHeader() {
		((TextView) findViewById(R.id.contentdetailheader)).setText(mTravelItem.getHeadline() != null ? mTravelItem.getHeadline() : mTravelItem.getCat());
		// The category line shows only under a real headline; with no headline the category is
		// already the header text, so the line is hidden.
		TextView aCat = (TextView) findViewById(R.id.contentdetailcat);
		aCat.setText(mTravelItem.getCat());
		aCat.setVisibility(mTravelItem.getHeadline() != null && mTravelItem.getCat() != null ? View.VISIBLE : View.GONE);

		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
		if (mTravelItem.getImage() == null) {
			aImageView.setVisibility(View.GONE);
			return;
		}
		// A stored name may end in .jpg; it is stripped so one base name serves as drawable name,
		// file name and download name. Example: beach.jpg becomes beach.
		final String aName = mTravelItem.getImage().replace(".jpg", "");
		// getIdentifier returns 0 when no drawable of that name is bundled.
		final int aResourceId = getResources().getIdentifier(aName, "drawable", getPackageName());
		// Looks first in the app's files, under the directory named by the content code property;
		// decodeFile returns null when the file is missing.
		Bitmap aBitmap = BitmapFactory.decodeFile(new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/" + aName + ".jpg").getAbsolutePath());
		if (aBitmap != null) {
			aImageView.setImageBitmap(aBitmap);
		} else if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		} else {
			String aImageLink = getString(R.string.image_url) + "/" + getString(R.string.app_partner_id) + "/" + TTG_App.getDID(this) + "?filename=" + aName + ".jpg";
			new ImageReceiver(aImageLink, aName + ".jpg", this, aImageView, this);
		}
		// The tap order is: a slideshow wins, then the bundled drawable, else the picture by name.
		aImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				if (mTravelItem.getSlideshow() != null) {
					startImpressionen();
				} else if (aResourceId != 0) {
					showImpressionView(aResourceId);
				} else {
					showImpressionView(aName);
				}
			}
		});
	}

	/**
	 * the texts: description, event date and contact data (its parts separated by "#")
	 */
	protected void initDetail() {
		// Rows appear in this order and only for the fields that are set; -1 marks a row with no
		// label.
		List<Detail> aDetails = new ArrayList<Detail>();
		if (mTravelItem.getDescription() != null) {
			aDetails.add(new Detail(-1, mTravelItem.getDescription()));
		}
		if (mTravelItem.getEventdate() != null) {
			aDetails.add(new Detail(R.string.detail_date, mTravelItem.getEventdate()));
		}
		if (mTravelItem.getContactData() != null) {
			// Example: the contact data Street 1#12345 Town shows as two lines.
			aDetails.add(new Detail(R.string.detail_contact, TextUtils.join("\n", mTravelItem.getContactData().split("#"))));
		}
		mDetailAdapter = new DetailAdapter(this, R.layout.menu_screen_detail, aDetails);
		setListAdapter(mDetailAdapter);
	}

	/**
	 * shows the footer actions the item has data for
	 */
	public void initDetailFooter() {
		showFooterButton(R.id.contentdetailfooterphone, mTravelItem.getPhone() != null);
		showFooterButton(R.id.contentdetailfooteremail, mTravelItem.getEmail() != null);
		showFooterButton(R.id.contentdetailfooternavigation, mTravelItem.hasLocation());
		showFooterButton(R.id.contentdetailfootermap, mTravelItem.hasLocation());
		showFooterButton(R.id.contentdetailfooterwebsite, mTravelItem.getWebsite() != null);
		showFooterButton(R.id.contentdetailfooterbookingwebsite, mTravelItem.getBookingWebsite() != null);
		// Add-to-favourites shows only for items that are not yet stored and that have a category.
		showFooterButton(R.id.contentdetailfooterwatchlistadd, !mWatchlistHandler.contains(mTravelItem) && mTravelItem.getCat() != null);
		showFooterButton(R.id.contentdetailfooterimages, mTravelItem.getSlideshow() != null);
		// Comments are offered only for items with a location.
		showFooterButton(R.id.contentdetailfootercomments, mTravelItem.hasLocation());
	}

	/**
	 * The listener is set on hidden buttons too; onClick tells the buttons apart by view id.
	 */
	private void showFooterButton(int pId, boolean pShow) {
		View aButton = findViewById(pId);
		aButton.setVisibility(pShow ? View.VISIBLE : View.GONE);
		aButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View pView) {
		int aId = pView.getId();
		if (aId == R.id.contentdetailfooterphone) {
			showPhone();
		} else if (aId == R.id.contentdetailfooteremail) {
			showEmail();
		} else if (aId == R.id.contentdetailfooternavigation) {
			showNavigation();
		} else if (aId == R.id.contentdetailfootermap) {
			showOnMap();
		} else if (aId == R.id.contentdetailfooterwebsite) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mTravelItem.getWebsite())));
		} else if (aId == R.id.contentdetailfooterbookingwebsite) {
			showBookingWebsite(mTravelItem.getBookingWebsite());
		} else if (aId == R.id.contentdetailfooterwatchlistadd) {
			addToWatchlist();
		} else if (aId == R.id.contentdetailfooterimages) {
			startImpressionen();
		} else if (aId == R.id.contentdetailfootercomments) {
			startActivity(new Intent(this, TravelCommentListActivity.class).putExtra(BundleId.TLC_ITEM, mTravelItem));
		}
	}

	/**
	 * the tab bar, its map entry showing this item
	 */
	@Override
	protected void initFooter() {
		// The footer stub is replaced by footer_map here; a ViewStub can be inflated only once, so
		// this runs once per layout.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(getTitle());
		FooterHelper.adaptMap(this, aView, mTravelItem);
	}

	protected void showPhone() {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTravelItem.getPhone())));
	}

	protected void showEmail() {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mTravelItem.getEmail())));
	}

	/**
	 * a navigation or map app, asked for the item's position
	 */
	protected void showNavigation() {
		// Example: latitude 48.1 and longitude 11.5 give geo:48.1,11.5?q=48.1,11.5(headline),
		// where the q part marks the point and uses the encoded headline as its label.
		String aPosition = mTravelItem.getLatitude() + "," + mTravelItem.getLongitude();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + aPosition + "?q=" + aPosition + "(" + Uri.encode(mTravelItem.getHeadline()) + ")")));
	}

	protected void showBookingWebsite(String pUrl) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
	}

	/**
	 * the item on the guide's map: offline or online as map_type and the guide's offline map say
	 */
	protected void showOnMap() {
		// TabletHelper.isOffline chooses between the offline and the online map screen.
		Intent aIntent = new Intent(this, TabletHelper.isOffline(this) ? PoiMapActivityOffline.class : PoiMapActivity.class);
		aIntent.putExtra("tlc.travelitem", mTravelItem);
		aIntent.putExtra("show_filter", false);
		startActivity(aIntent);
	}

	protected void addToWatchlist() {
		mWatchlistHandler.addWatchItem(mTravelItem);
		// The button is hidden at once, so the same item is not added twice from this page.
		findViewById(R.id.contentdetailfooterwatchlistadd).setVisibility(View.GONE);
	}

	/**
	 * the pictures of the item's slideshow
	 */
	protected void startImpressionen() {
		Intent aIntent = new Intent(this, ImpressionOverviewActivity.class);
		aIntent.putExtra(BundleId.TLC_ITEM, mTravelItem);
		startActivity(aIntent);
	}

	/**
	 * a bundled picture full size
	 */
	protected void showImpressionView(int pImageResourceId) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra(BundleId.IMP_RESOURCEID, pImageResourceId);
		startActivity(aIntent);
	}

	/**
	 * the picture of that name (the guide's file, else a download) full size
	 */
	protected void showImpressionView(String pImageName) {
		TravelItem aPicture = new TravelItem();
		aPicture.setHeadline(mTravelItem.getHeadline());
		aPicture.setImage(pImageName);
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra(BundleId.TLC_IMAGEITEM, aPicture);
		startActivity(aIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		getMenuInflater().inflate(R.menu.travel_detail, pMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			// With CLEAR_TOP, if the start screen is already in the task, the screens above it are
			// closed, this one included.
			Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aIntent);
		} else if (pItem.getItemId() == R.id.detail_text_bigger) {
			// The limit is checked here, so increaseTextSize is called only below the maximum, and
			// likewise decreaseTextSize only above the minimum.
			if (mDetailAdapter.getTextSize() < mDetailAdapter.getMaxTextSize()) {
				mDetailAdapter.increaseTextSize();
			}
		} else if (pItem.getItemId() == R.id.detail_text_smaller) {
			if (mDetailAdapter.getTextSize() > mDetailAdapter.getMinTextSize()) {
				mDetailAdapter.decreaseTextSize();
			}
		} else {
			return super.onOptionsItemSelected(pItem);
		}
		// Every handled item consumes the event, including a text size item already at its limit.
		return true;
	}
}
