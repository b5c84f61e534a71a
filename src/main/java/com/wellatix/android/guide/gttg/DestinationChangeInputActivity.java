/*
 * Fetches hotel data through ContentFromHotelInterface, using either a hotel code or a booking
 * number with zip. Both buttons call loadHotel, which shows a loading text and runs the request on
 * a background thread. On success that thread also fetches the picture, then hands the reply to
 * showResult on the UI thread. A success opens the hotel through DisplayController and closes this
 * screen; any other reply leaves the form open with a status text.
 */
package com.wellatix.android.guide.gttg;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Loads the information of the user's hotel, by hotel code or by booking number and zip, through
 * ContentFromHotelInterface: the reply becomes hotel.tlc of the hotel's guide, its picture
 * img_hotel.jpg. Then the hotel opens as a detail page; a refused code shows the server's status.
 * Extras: "tlc.title", "tlc.displaycontext", "tlc.travelitem" (headline and text of the form).
 */
public class DestinationChangeInputActivity extends Activity {

	/**
	 * Replies are compared as whole strings against these status lines; anything else is treated
	 * as an error reply.
	 */
	private static final String STATUS_OK = "status=200";
	private static final String STATUS_NO_CONNECTION = "status=7000";

	/**
	 * Read in onCreate and used by the subclass to choose between the form and the list.
	 */
	protected DisplayContext mDisplayContext;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		Bundle aBundle = getIntent().getExtras();
		setTitle(aBundle.getString("tlc.title"));
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		setContentView(R.layout.destination_change);
		showHeader((TravelItem) aBundle.getSerializable("tlc.travelitem"));

		findViewById(R.id.destination_change_code_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				loadHotel(getInput(R.id.destination_change_code), null, null);
			}
		});
		findViewById(R.id.destination_change_booking_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				loadHotel(null, getInput(R.id.destination_change_booking), getInput(R.id.destination_change_zip));
			}
		});
	}

	protected void showHeader(TravelItem pTravelItem) {
		if (pTravelItem != null) {
			((TextView) findViewById(R.id.destination_change_headline)).setText(pTravelItem.getHeadline());
			((TextView) findViewById(R.id.destination_change_description)).setText(pTravelItem.getDescription());
		}
	}

	private String getInput(int pId) {
		return ((EditText) findViewById(pId)).getText().toString().trim();
	}

	/**
	 * asks by hotel code when one is given, else by booking number and zip
	 */
	void loadHotel(final String pCode, final String pNumber, final String pZip) {
		((TextView) findViewById(R.id.destination_change_status)).setText(R.string.hotel_loading);
		new Thread(new Runnable() {
			public void run() {
				// pCode is null only when the booking button calls; a code button press with an
				// empty field still takes the code route.
				final String aReply = pCode != null
						? ContentFromHotelInterface.getTravelItemAndSafe(getApplicationContext(), pCode, true)
						: ContentFromHotelInterface.getTravelItemFromDataAndSafe(getApplicationContext(), pZip, pNumber, true);
				if (aReply.equals(STATUS_OK)) {
					// The picture is fetched on this same thread before the result is posted, so
					// it is stored before showHotel runs.
					loadHotelImage();
				}
				// Views may only be changed on the UI thread, so the result is shown there.
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(aReply);
					}
				});
			}
		}, "Hotel").start();
	}

	/**
	 * the picture of a hotel that names one: &lt;hotel_image_url&gt;/&lt;hotel code&gt;
	 */
	void loadHotelImage() {
		try {
			// The first item of the saved hotel.tlc is taken as the hotel; a missing file or an
			// empty list ends in the catch, and no picture is loaded.
			TravelItem aHotel = TravelContentRepository.readContent(this, "hotel.tlc").getTravelItems().get(0);
			if (aHotel.getImage() != null) {
				// The URL is the configured base plus the hotel code, e.g. base/ABC123 for code
				// ABC123.
				ContentFromHotelInterface.getHotelImageAndSafe(getApplicationContext(), getString(R.string.hotel_image_url) + "/" + aHotel.getCode(), true);
			}
		} catch (Exception e) {
			Log.e(DestinationChangeInputActivity.class.getName(), "no hotel", e);
		}
	}

	void showResult(String pReply) {
		// Any reply other than success or no connection shows the server's own message through
		// getStatusText.
		if (pReply.equals(STATUS_OK)) {
			showHotel();
		} else if (pReply.equals(STATUS_NO_CONNECTION)) {
			((TextView) findViewById(R.id.destination_change_status)).setText(R.string.internet_problem);
		} else {
			((TextView) findViewById(R.id.destination_change_status)).setText(getStatusText(pReply));
		}
	}

	/**
	 * the server's "message=" line, else its reply as sent
	 */
	static String getStatusText(String pReply) {
		// For example, status=400 followed by the line message=Unknown code gives Unknown code.
		for (String aLine : pReply.split("\n")) {
			if (aLine.startsWith("message=")) {
				return aLine.substring("message=".length());
			}
		}
		return pReply.trim();
	}

	/**
	 * the hotel menu entry, now with a hotel, leads to its detail page
	 */
	void showHotel() {
		// A synthetic menu entry with the hotel screen type and content hotel, so
		// DisplayController picks the hotel screen.
		TravelItem aHotelMenu = new TravelItem();
		aHotelMenu.setHeadline(getString(R.string.load_hotel_info));
		aHotelMenu.setScreentype("menu_screen_hotel");
		aHotelMenu.setContent("hotel");
		try {
			startActivity(DisplayController.handle(this, aHotelMenu));
			// finish runs only after the start succeeded, so a failure leaves the form open.
			finish();
		} catch (Exception e) {
			Log.e(DestinationChangeInputActivity.class.getName(), "hotel not shown", e);
		}
	}
}
