/*
 * Decides when ads, an interstitial or the premium offer dialog appear, and runs the in-app
 * purchase flow that turns ads off. setupIabHelper must run first: it creates the shared static
 * IabHelper and queries the inventory. From that inventory it sets the USEADMOB and USEPREMIUM
 * properties, and it caches the store prices shown in the dialog. The dialog's buttons call
 * buyDestination or buyAllDestinations. Their results only arrive if the hosting activity forwards
 * onActivityResult to onResult. A successful purchase flips the same two properties and restarts
 * through SplashActivity. closeBillingHelper disposes the helper and nulls it, so any callback
 * that fires later returns early.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.gttg.DestinationDetailActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.billing.util.IabHelper;
import com.wellatix.billing.util.IabResult;
import com.wellatix.billing.util.Inventory;
import com.wellatix.billing.util.Purchase;
import com.wellatix.billing.util.SkuDetails;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AdHelper {

	// The helper object
	private static IabHelper mHelper;
	/**
	 * Store prices cached by the inventory query; while null, the getPriceOf* methods fall back to
	 * locale string resources.
	 */
	private static String price1;
	private static String priceAll;

	/**
	 * Process-wide counters kept in static fields, so they survive across activities and reset
	 * only when the process restarts.
	 */
	private static int startActivityGridCounter = 0;
	private static int detailCounter = 0;

	/**
	 * Minimum gap between interstitials; the check below is strictly greater, so exactly 15
	 * minutes is still too soon.
	 */
	static final int minutesToShowAd = 15;

	/**
	 * Prueft, ob ein Interstitial angezeigt werden soll
	 */
	public static boolean showInterstitial(Context ctx) {

		boolean showInterstitial = false;
		boolean useAdmob = TTG_App.loadProp(ctx, TTG_App.PROP_USEADMOB).equals("true");
		if (!useAdmob) {
			return showInterstitial;
		}

		// Die ersten beiden Aufrufe werden uebersprungen.
		startActivityGridCounter++;
		// The counter only advances once ads are enabled; calls 1 and 2 return false, and from
		// call 3 on the time check decides.
		if (startActivityGridCounter < 3) {
			return showInterstitial;
		}

		boolean noAdMob = TTG_App.loadProp(ctx, TTG_App.PROP_USEADMOB).equals("false");
		if (noAdMob) {
			return showInterstitial;
		}

		String tmpTime = TTG_App.loadProp(ctx, TTG_App.PROP_TimeLastInterstitial);
		long lastInterstitial = 0;
		// With no stored time the last interstitial counts as epoch 0, so the first eligible call
		// always passes the time check.
		if (tmpTime != null) {
			lastInterstitial = Long.parseLong(tmpTime);
		}
		Calendar cal = Calendar.getInstance();
		long nowInMills = cal.getTimeInMillis();
		// Elapsed whole minutes, truncated by integer division: for example 960000 ms gives 16
		// (shown), while 899999 ms gives 14 (not shown).
		long diff = (nowInMills - lastInterstitial) / 1000 / 60;

		if ((diff) > minutesToShowAd) {
			// The timestamp is stored only when the ad is approved, so every refused call measures
			// from the last shown interstitial.
			TTG_App.saveProp(ctx, TTG_App.PROP_TimeLastInterstitial, "" + nowInMills);
			showInterstitial = true;
		} else {
			Log.d("GuideApp", "Noch kein Interstition, Zeit seit dem letzen: " + diff);
		}

		return showInterstitial;

	}

	/**
	 * Shows the buy-premium dialog, offering one guide and, in container apps, all guides, with
	 * prices filled in. Both the detail counter and the inventory query reach this method when ads
	 * are active.
	 */
	public static void showPremiumDialog(final Activity activity) {

		if (activity.getString(R.string.showAds).equals("false")) {
			return;
		}

		// Goes on when ads are on, or when the dialog was already seen once; the SeeOnce flag
		// saved below makes later calls pass this check even after USEADMOB turns false.
		if ((!TTG_App.loadProp(activity, TTG_App.PROP_USEADMOB).equals("true") && !TTG_App.loadProp(activity, TTG_App.PROP_SeeOnce).equals("true"))) {
			return;
		}

		if (TTG_App.loadProp(activity, TTG_App.PROP_USEPREMIUM).equals("true")) {
			return;
		}

		// Merken, dass der Dialog bereits gesehen wurde.
		TTG_App.saveProp(activity, TTG_App.PROP_SeeOnce, "true");

		// Read once here and captured by the all-guides click listener, so both the visibility and
		// the click branch use the same answer.
		boolean isContainerApp = isContainerApp(activity);

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.buy_premium_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);

		String sSingle = "";
		try {
			// The guide name is the category of the first item in author.tlc; any read failure is
			// swallowed, so the dialog still opens without a name.
			TravelContent _currentContent = TravelContentRepository.readContent(activity.getApplicationContext(), "author.tlc");
			sSingle = _currentContent.getTravelItems().get(0).getCat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sSingleText = "<b>" + sSingle + "<br></b>";
		String sAllText = "<b>" + activity.getResources().getString(R.string.werbefrei_All_dest) + "</b><br>";
		// Prefers the cached store price from the inventory query; before that query has finished
		// it uses the locale resource price.
		String price = getPriceOfPurchase(activity);
		String priceText = "<b><br>" + activity.getResources().getString(R.string.werbefrei_priceFront) + " " + price + " "
				+ activity.getResources().getString(R.string.werbefrei_priceEnd) + "</b>";
		String priceAll = getPriceOfPurchaseAll(activity);
		String priceAllText = "<b><br>" + activity.getResources().getString(R.string.werbefrei_priceFront) + " " + priceAll + " "
				+ activity.getResources().getString(R.string.werbefrei_priceEnd) + "</b>";

		TextView tvBuySingle = (TextView) dialog.findViewById(R.id.singleDestination);
		// The werbefrei_1 and werbefrei_All formats each take two %s slots, the bolded name and
		// the bolded price line, and the result is parsed as HTML.
		String strSingle = String.format(activity.getResources().getString(R.string.werbefrei_1), sSingleText, priceText);
		tvBuySingle.setText(Html.fromHtml(strSingle));

		TextView tvBuyAll = (TextView) dialog.findViewById(R.id.AllDestinations);
		String strAll = String.format(activity.getResources().getString(R.string.werbefrei_All), sAllText, priceAllText);
		tvBuyAll.setText(Html.fromHtml(strAll));
		// INVISIBLE, not GONE, so the hidden row still takes its place in the dialog layout.
		if (!isContainerApp) {
			tvBuyAll.setVisibility(View.INVISIBLE);
		}

		// Clicked single premium purchase
		tvBuySingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Premium is checked again at click time because the property may have changed
					// after the dialog was built.
					if (TTG_App.loadProp(activity, TTG_App.PROP_USEPREMIUM).equals("true")) {
						Toast.makeText(activity, R.string.premium_bereits_gekauft, Toast.LENGTH_LONG).show();
					} else {
						buyDestination(activity);
					}
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					showWarning(activity);
				}
			}
		});

		// Alles Kaufen Button
		tvBuyAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

			            // Only container apps sell all guides here; other apps close the dialog
			            // and ask whether to open the store page.
			            if (isContainerApp) {

							if (TTG_App.loadProp(activity, TTG_App.PROP_USEPREMIUM).equals("true")) {
								Toast.makeText(activity, R.string.premium_bereits_gekauft, Toast.LENGTH_LONG).show();
							} else {
								buyAllDestinations(activity);
							}
							dialog.dismiss();

						} else {

							dialog.dismiss();

							final AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
							builder1.setMessage(activity.getString(R.string.werbefrei_All_notAvailable));
							builder1.setCancelable(true);
							builder1.setPositiveButton(activity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=com.example.containerapp&hl=en"));
									activity.startActivity(intent);
								}
							});

							builder1.setNegativeButton(activity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

							AlertDialog alert11 = builder1.create();
							alert11.show();
						}

				} catch (Exception e) {
					e.printStackTrace();
					showWarning(activity);
				}

			}
		});

		ImageView ivClose = (ImageView) dialog.findViewById(R.id.buttonclose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Showing fails if the activity is already finishing; the exception is swallowed so the
		// caller carries on.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void incrementDetailViewCount(final Activity activity) {

		detailCounter++;
		// The threshold comes from a resource; with a value of 5, calls 1 to 4 only count up, and
		// call 5 resets the counter to 0 and shows the dialog.
		if (detailCounter >= (activity.getResources().getInteger(R.integer.ad_detail_max_count))) {
			detailCounter = 0;
			showPremiumDialog(activity);
		}

	}

	/**
	 * Builds the single-guide and all-guides SKUs, creates the billing helper, then chains setup,
	 * inventory query, ownership check and price caching through nested async listeners. Throws if
	 * main.tlc cannot be read or holds no items.
	 */
	public static void setupIabHelper(final Activity activity) throws Exception {

		// Get SKUs
		TravelContent _currentContent = TravelContentRepository.readContent(activity, "main.tlc");
		// For example, package a.b with a first item code xy gives the SKU a.b.xy; buyDestination
		// builds the same SKU independently, so both must keep this format.
		final String SKU_PREMIUM = activity.getPackageName() + "." + _currentContent.getTravelItems().get(0).getCode();
		final String SKU_PREMIUM_ALL = activity.getPackageName() + ".all_guides";
		// Replaces any earlier helper without disposing it; mHelper is the single instance that
		// the buy methods, onResult and closeBillingHelper all use.
		mHelper = new IabHelper(activity, activity.getString(R.string.base64EncodedPublicKey));

		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d("inapp-setup", "Setup Helper finished.");

					// Setup failed or helper already disposed
					if (!result.isSuccess() || mHelper == null) {
						return;
					}

					Log.d("inapp-setup", "IAP Setup successful. Querying inventory. Bestandsabfrage Start **");
					// The false argument queries purchases without extra SKU details; the prices
					// read below come from that same inventory.
					mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							Log.d("inapp-setup", "IAP Query inventory finished.");

							// Have we been disposed of in the meantime? If so, quit.
							if (mHelper == null) {
								return;
							}

							// Is it a failure?
							if (result.isFailure()) {
								return;
							}
							Log.d("inapp-setup", "IAP Query inventory was successful.");

							// Log all SKUs we own
							List<String> mOwnedSkus = inventory.getAllOwnedSkus();
							Iterator<String> iterator = mOwnedSkus.iterator();
							while (iterator.hasNext()) {
								Log.i("inapp-setup", "SKUs die wir besitzen: " + iterator.next());
							}

							// Do we have the premium modes
							Purchase testItem = inventory.getPurchase(SKU_PREMIUM);
							Purchase testItemAll = inventory.getPurchase(SKU_PREMIUM_ALL);

							// Either SKU counts as owned when its purchase exists and passes the
							// payload check.
							boolean testItemOwned = (testItem != null && verifyDeveloperPayload(testItem));
							boolean testItemAllOwned = (testItemAll != null && verifyDeveloperPayload(testItemAll));
							Log.i("inapp-setup", "IAP testItemOwned " + testItemOwned);
							Log.i("inapp-setup", "IAP testItemAllOwned " + testItemAllOwned);

							// With nothing owned, ads follow the showAds resource, premium is
							// cleared, and the dialog is offered right away; with either SKU
							// owned, ads are off and premium is on.
							if (!testItemOwned && !testItemAllOwned) {
								if (activity.getString(R.string.showAds).equals("false")) {
									TTG_App.saveProp(activity, TTG_App.PROP_USEADMOB, "false");
								} else {
									TTG_App.saveProp(activity, TTG_App.PROP_USEADMOB, "true");
								}
								TTG_App.saveProp(activity, TTG_App.PROP_USEPREMIUM, "false");
								showPremiumDialog(activity);
							} else {
								TTG_App.saveProp(activity, TTG_App.PROP_USEADMOB, "false");
								TTG_App.saveProp(activity, TTG_App.PROP_USEPREMIUM, "true");
							}

							Log.d("inapp-setup", "IAP Initial inventory query finished; enabling main UI.");
							try {
								// If either SKU has no details, getPrice throws, and the catch
								// keeps whatever was already cached. The price helpers then fall
								// back to resources for the missing one.
								SkuDetails sku = inventory.getSkuDetails(SKU_PREMIUM);
								price1 = sku.getPrice();
								Log.i("inAppPurchase: ", "Price 1: " + price1);

								SkuDetails sku2 = inventory.getSkuDetails(SKU_PREMIUM_ALL);
								priceAll = sku2.getPrice();
								Log.i("inAppPurchase: ", "Price All: " + priceAll);
							}

							catch (Exception e) {
								Log.i("inAppPurchase: ", "preise konnten nicht erfasst werden");
							}

						}
					});
					// queryInventoryAsync returns before its listener runs, so this line runs
					// while the query is still pending.
					Log.d("inapp-setup", "IAP ** Bestandsabfrage abgeschlossen **");
				}
			});
		} catch (Exception e) {
			showWarning(activity);
		}

	}

	private static void buyDestination(final Activity activity) throws Exception {

		Log.d("inapp-kauf", "Der Kaufen Button wurde betaetigt.");

		// Get SKUs
		TravelContent _currentContent = TravelContentRepository.readContent(activity, "main.tlc");
		final String SKU_PREMIUM = activity.getPackageName() + "." + _currentContent.getTravelItems().get(0).getCode();

		// Request code 10001 must reach onResult unchanged for this listener to fire; the final
		// argument is the extra data string handed to the purchase.
		mHelper.launchPurchaseFlow(activity, SKU_PREMIUM, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// if we were disposed of in the meantime, quit.
				if (mHelper == null) {
					return;
				}

				if (result.isFailure()) {
					Log.i("inapp-kauf", "IAP Fehler beim kauf purchasing: " + result);
					return;
				}
				if (!verifyDeveloperPayload(purchase)) {
					Log.i("inapp-kauf", "Error purchasing. Authenticity verification failed.");
					return;
				}

				Log.d("inapp-kauf", "Purchase successful.");

				// Success
				TTG_App.saveProp(activity, TTG_App.PROP_USEPREMIUM, "true");
				// Both properties are saved before the restart, so the relaunched app starts
				// without ads.
				TTG_App.saveProp(activity, TTG_App.PROP_USEADMOB, "false");

				// Restart the app via the splash screen to reload it
				Intent aIntent = new Intent(activity, SplashActivity.class);
				// CLEAR_TOP removes activities above the splash screen, and the Reload extra tells
				// it this start is a reload.
				aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aIntent.putExtra("Reload", activity.getString(R.string.reload_app));
				activity.startActivity(aIntent);

			}
		}, "1007");
		Log.d("inapp-kauf", "** Bestandsabfrage abgeschlossen **");
	}

	private static void buyAllDestinations(final Activity activity) throws Exception {

		Log.d("inapp-kauf", "Der Kaufen Button All wurde betaetigt.");

		// Get SKUs
		final String SKU_PREMIUM_ALL = activity.getPackageName() + ".all_guides";
		// Same flow as buyDestination except the SKU, which needs no content file, and no failure
		// log.
		mHelper.launchPurchaseFlow(activity, SKU_PREMIUM_ALL, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// if we were disposed of in the meantime, quit.
				if (mHelper == null) {
					return;
				}

				if (result.isFailure()) {
					return;
				}
				if (!verifyDeveloperPayload(purchase)) {
					Log.d("inapp-kauf", "Error purchasing. Authenticity verification failed.");
					return;
				}

				Log.d("inapp-kauf", "Purchase successful.");
				// Success
				TTG_App.saveProp(activity, TTG_App.PROP_USEPREMIUM, "true");
				TTG_App.saveProp(activity, TTG_App.PROP_USEADMOB, "false");

				Intent aIntent = new Intent(activity, SplashActivity.class);
				aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aIntent.putExtra("Reload", activity.getString(R.string.reload_app));
				activity.startActivity(aIntent);
			}
		}, "1007");
		Log.d("inapp-kauf", "** Bestandsabfrage abgeschlossen **");
	}

	private static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// The payload is currently not checked; every purchase is accepted.
		return true;
	}

	/**
	 * Detail screens never show banner ads, whatever the property says; everywhere else USEADMOB
	 * decides.
	 */
	public static boolean isShowAds(Context ctx) {

		// Wenn wir nicht in der Detailansicht sind und Werbung erlaubt ist
		if (!(ctx instanceof DestinationDetailActivity) && (TTG_App.loadProp(ctx, TTG_App.PROP_USEADMOB).equals("true"))) {
			return true;
		}

		return false;
	}

	/**
	 * Nulling the field is what the mHelper == null checks in pending listeners test for, so late
	 * callbacks do nothing after this.
	 */
	public static void closeBillingHelper() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Must only be called after setupIabHelper and before closeBillingHelper, since it
	 * dereferences mHelper without a null check.
	 */
	public static void onResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Generic alert shown when a billing call throws; no buttons are added, so it closes by back
	 * press or an outside touch.
	 */
	private static void showWarning(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.googleWarningDescription)).setTitle(activity.getResources().getString(R.string.googleWarningTitle));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Holt sich den Preis fuer den Kauf der einen Destination und gibt diesen zurueck
	 * 
	 * @param activity
	 * @return Preis der Single Destination
	 */
	private static String getPriceOfPurchase(Activity activity) {
		String res;
		if (price1 != null) {
			res = price1;
		} else {
			// Locale country code, such as DE, selects resource price_DE; when no such string
			// exists the identifier is 0 and price_default is used.
			String country = Locale.getDefault().getCountry();
			int stringId = activity.getResources().getIdentifier("price_" + country, "string", activity.getPackageName());
			if (stringId == 0) {
				stringId = activity.getResources().getIdentifier("price_default", "string", activity.getPackageName());
			}
			res = activity.getResources().getString(stringId);
		}
		return res;

	}

	/**
	 * Holt sich den Preis fuer den Kauf aller Destinations und gibt diesen zurueck
	 * 
	 * @param activity
	 * @return Preis der All Destinations
	 */
	private static String getPriceOfPurchaseAll(Activity activity) {
		String res;
		if (priceAll != null) {
			res = priceAll;
		} else {
			// Same lookup as the single price but with the price_all_ prefix, for example
			// price_all_DE, falling back to price_all_default.
			String country = Locale.getDefault().getCountry();
			int stringId = activity.getResources().getIdentifier("price_all_" + country, "string", activity.getPackageName());
			if (stringId == 0) {
				stringId = activity.getResources().getIdentifier("price_all_default", "string", activity.getPackageName());
			}
			res = activity.getResources().getString(stringId);
		}
		return res;

	}

	/**
	 * Ueberprueft anhand des ContentCodes ob es eine Container-App ist oder nicht.
	 * 
	 * @param context
	 * @return Provided App is a Container-App or not.
	 */
	public static boolean isContainerApp(Context context) {
		boolean isKidApp = false;
		try {
			String currentContentCode = TTG_App.loadProp(context, TTG_App.PROP_CONTENTCODE);
			// Only these two content code prefixes count; any exception while reading the code
			// leaves the result false.
			if (currentContentCode.startsWith("60_") || currentContentCode.startsWith("50_")) {
				isKidApp = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isKidApp;
	}

}
