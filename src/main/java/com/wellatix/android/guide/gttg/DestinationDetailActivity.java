/*
 * Shows the detail screen for one destination travel item by filling the header and footer hooks
 * of TravelDetailActivity. The header shows a cached image from the files dir or downloads one,
 * with the headline or the category below it. The footer shows an action button only for each
 * field the item has, and a map footer only when content is available. Options menus, context
 * menus and impression views are switched off. The content-code button opens a market link or the
 * store URL, or in a container app starts PackageDownloadActivity.
 */
package com.wellatix.android.guide.gttg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.PackageDownloadActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageReceiver;

public class DestinationDetailActivity extends TravelDetailActivity {

	AlertDialog alert;
	ProgressDialog progressDialog;
	int mProgressStatus = 0;

	/**
	 * The stub stays uninflated when no content is available. A ViewStub can only be inflated
	 * once.
	 */
	@Override
	protected void initFooter() {
		TTG_App appState = ((TTG_App) getApplicationContext());
		if (appState.isContentAvilable()) {
			ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
			aViewStub.setLayoutResource(R.layout.footer_map);
			View aView = aViewStub.inflate();
			TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
			aTextView.setText(getTitle());
			FooterHelper.adaptMap(this, aView, mTravelItem);
		}
	}

	/**
	 * Buttons are only made visible here, never hidden, so any button whose field is null keeps
	 * its layout visibility.
	 */
	@Override
	public void initDetailFooter() {

		if (mTravelItem.getPhone() != null) {
			final Button aPhone = (Button) findViewById(R.id.contentdetailfooterphone);
			aPhone.setVisibility(View.VISIBLE);
			aPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showPhone();
				}
			});
		}

		if (mTravelItem.getEmail() != null) {
			final Button aEmail = (Button) findViewById(R.id.contentdetailfooteremail);
			aEmail.setVisibility(View.VISIBLE);
			aEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showEmail();
				}
			});
		}

		// Branch order matters: an item website starting with "market" wins, then non-container
		// apps go to the store URL, and only container apps download the package.
		if (mTravelItem.getCode() != null) {
			final Button aWebsite = (Button) findViewById(R.id.contentdetailfooterwebsite);
			aWebsite.setText(R.string.load_travel_content);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getApplicationContext().getPackageName();
					if ((mTravelItem.getWebsite() != null) && mTravelItem.getWebsite().startsWith("market")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(mTravelItem.getWebsite()));
						startActivity(intent);
					} else if (!getResources().getBoolean(R.bool.is_container_app)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getString(R.string.travel_insight_market_url)));
						startActivity(intent);
					} else {
						startDownload();
					}
				}
			});
		}

		if (mTravelItem.hasLocation()) {
			final Button aWebsite = (Button) findViewById(R.id.contentdetailfooternavigation);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showNavigation();
				}
			});
		}

		if (mTravelItem.getBookingWebsite() != null) {
			final Button aWebsite = (Button) findViewById(R.id.contentdetailfooterbookingwebsite);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showBookingWebsite(mTravelItem.getBookingWebsite());
				}
			});
		}

		// Shown only for items not yet on the watchlist that have a category, but onResume hides
		// it again.
		if (!mWatchlistHandler.contains(mTravelItem) && (mTravelItem.getCat() != null)) {
			final Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
			aWatchlist.setVisibility(View.VISIBLE);
			aWatchlist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					addToWatchlist();
				}
			});
		}
	}

	/**
	 * Runs after super.onResume, so it overrides any visibility set for this button earlier.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// the watchlist button is always hidden here
		final Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
		aWatchlist.setVisibility(View.GONE);

	}

	/**
	 * Both overloads are empty, so impression clicks without a slideshow do nothing on this
	 * screen.
	 */
	@Override
	protected void showImpressionView(int pImageResourceId) {
	};

	@Override
	protected void showImpressionView(String ImageName) {
	};

	/**
	 * The content code is partner id + "_" + item code; for example, partner "p1" and code "42"
	 * give "p1_42".
	 */
	private void startDownload() {
		String pContentCode = getString(R.string.app_partner_id) + "_" + mTravelItem.getCode();
		Intent intent = new Intent(this, PackageDownloadActivity.class);
		intent.putExtra("manual_contentcode", pContentCode);
		startActivity(intent);
	}

	/**
	 * Returning false from both menu callbacks means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Left empty, so no context-menu items are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

	}

	/**
	 * Looks for img_rz_<code>.jpg in the files dir root. If decoding fails, for example because
	 * the file is missing, ImageReceiver loads image_url_destination/50/<code> under the same
	 * name.
	 */
	@Override
	public void initDetailHeader() {

		final ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);

		String imagename = "img_rz_" + mTravelItem.getCode();
		try {
			TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE);
			// Handles codes that already end in ".jpg": code "x.jpg" gives "img_rz_x.jpg.jpg",
			// which becomes "img_rz_x.jpg".
			String pFileNameNew = (imagename + ".jpg").replace(".jpg.jpg", ".jpg");
			String path = getFilesDir() + "/" + pFileNameNew;
			final Bitmap bMap = BitmapFactory.decodeFile(path);
			if (bMap != null) {
				// Marks the bitmap as high-density so the view scales it as hdpi.
				bMap.setDensity(DisplayMetrics.DENSITY_HIGH);
				aImageView.setImageBitmap(bMap);
			} else {
				String imageLink = getString(R.string.image_url_destination) + "/50/" + mTravelItem.getCode();
				new ImageReceiver(imageLink, imagename, this, aImageView, this, DisplayMetrics.DENSITY_HIGH, true);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Without a slideshow, this calls the empty showImpressionView override; with one, it
		// opens the impressions.
		aImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mTravelItem.getSlideshow() == null) {
					String imagename = getString(R.string.app_partner_id) + "_" + mTravelItem.getCode();
					showImpressionView(imagename);
				} else {
					startImpressionen();
				}
			}
		});

		// aShowImage is fixed at true, so the image is always visible.
		boolean aShowImage = true;
		if (aShowImage) {
			aImageView.setVisibility(View.VISIBLE);
		} else {
			aImageView.setVisibility(View.GONE);
		}

		// headline
		TextView aTextView = (TextView) findViewById(R.id.contentdetailheader);
		// Falls back to the category when the item has no headline.
		if (mTravelItem.getHeadline() != null) {
			aTextView.setText(mTravelItem.getHeadline());
		} else {
			aTextView.setText(mTravelItem.getCat());
		}
	}

}
