/*
 * Binds each travel item to a list row showing a preview picture, headline, category, a watchlist
 * marker and optionally a distance. getView reuses a recycled row when it holds the picture view,
 * then picks the picture in order: a bundled drawable via findImageResource, then a thumbnail file
 * under the app's files directory, then a background download through ImageReceiver. The row's
 * ImageView is tagged with its item, so a download that finishes after the row was rebound is
 * passed on only if the tag still matches. Resource lookups go through decodeDrawableName, which
 * logs when a name is not found.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.File;
import java.util.List;

public class MenuScreen2Adapter extends AbstractLocationAwareAdapter {
	protected TravelItem mainTravelItem;
	/**
	 * Receives the downloaded thumbnails and connection errors that getView forwards.
	 */
	protected ImageReceivedCallback imageRenderCallback;
	protected String iconSource;
	
	public MenuScreen2Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;
	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {		
		// A recycled row is reused only if it contains menu_screen_2_image; otherwise a fresh row
		// is inflated. Reused rows keep their earlier state, so both branches below set the marker
		// visibility explicitly.
		if(pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2_large,pParent, false);									
		} else if ( pConvertView.findViewById(R.id.menu_screen_2_image) == null ) {
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2_large,pParent, false );			
		} 
		TravelItem aTravelItem = getItem(pPosition);
		
		// Only the first code is checked. Codes containing "mdit" or "mg_" show the insider
		// marker, and "mg_" swaps in the myguide drawable; the others get the insider drawable.
		if (aTravelItem.getCodes() != null &&(aTravelItem.getCodes()[0].contains("mdit") || aTravelItem.getCodes()[0].contains("mg_"))) {
			pConvertView.findViewById(R.id.insider_tip).setVisibility(View.VISIBLE);
			if (aTravelItem.getCodes()[0].contains("mg_")) {
				((ImageView)pConvertView.findViewById(R.id.insider_tip)).setImageResource(R.drawable.myguide_vert_dark);
			} else {
				((ImageView)pConvertView.findViewById(R.id.insider_tip)).setImageResource(R.drawable.insider_tip);
			}
		} else {
			pConvertView.findViewById(R.id.insider_tip).setVisibility(View.GONE);
		}
		
		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_2_image);	
		// The row's item, so a download for an earlier item of a recycled row is not shown here.
		aImageView.setTag(aTravelItem);
		
		Log.d("Source","MenuScreen2Adapter Source " + iconSource);
		Log.d("Image","MenuScreen2Adapter Image " + aTravelItem.getImage());
		Log.d("Icon","MenuScreen2Adapter Icon " + aTravelItem.getIcon());
		// now look for one of the preview pictures
	
			int aResourceId = findImageResource(aTravelItem);				
			if (aImageView == null) Log.d("Postition", "pos:" + pPosition);	
			// A bundled drawable, if one is found, is set first so the row has an image before any
			// file or download is tried. Otherwise a recycled row's earlier picture is cleared.
			if(aResourceId!=0)
			aImageView.setImageResource(aResourceId);	
			else
			aImageView.setImageDrawable(null);
			
		// With no image name, the row keeps only the drawable chosen above.
		if(aTravelItem.getImage()!=null){
	
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			
			Log.d("res-Id"," " + aResourceId);
	
			// The file and download path also needs an icon name. It runs only when no "tn_"
			// drawable matches the image name as stored.
			if (aTravelItem.getIcon()!=null && aTravelItem.getImage()!=null && aResourceId == 0) {
				String imageName = aTravelItem.getImage();
				// The extension is added only if missing, e.g. "harbour" becomes "harbour.jpg"
				// while "harbour.jpg" stays as it is.
				if (!imageName.contains(".jpg")) {
						imageName += ".jpg";
					}	
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					String currentContentCode = TTG_App.loadProp(getContext(),TTG_App.PROP_CONTENTCODE);
					// Thumbnails are read from the content code folder inside the app's files
					// directory, e.g. "<code>/tn_harbour.jpg".
					String pFileNameNew = currentContentCode + "/tn_" + imageName;
					// On a tablet where the thumbnail file exists, the full image
					// "<code>/harbour.jpg" is decoded instead with inSampleSize 4, so each side is
					// a quarter and the bitmap holds one sixteenth of the pixels. If the thumbnail
					// is missing, the path is left unchanged.
					if(TabletHelper.isTablet(getContext()) == true){
						File imageFile = new File(getContext().getFilesDir(), pFileNameNew);
						if(imageFile.exists()){
							pFileNameNew = currentContentCode + "/" + imageName;
							opt.inSampleSize = 4;
						}
					}else{
						opt.inSampleSize = 1;
					}
					File imageFile = new File(getContext().getFilesDir(), pFileNameNew);
					// decodeFile returns null when the file is missing or cannot be decoded.
					// setDensity on the next line then throws, and the catch below starts a
					// download.
					Bitmap bMap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opt);
					// The bitmap is marked as DENSITY_DEFAULT, so it is scaled as a medium density
					// image when drawn.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					aImageView.setImageBitmap(bMap);
				} catch (Exception e) {
					Log.d("File I/O","File tn_" + aTravelItem.getImage() + ".jpg not found trying to download the file");
					// The URL joins the image_url string, app_partner_id and the value of
					// TTG_App.getDID as path segments, with the thumbnail name as the filename
					// query parameter.
					String imageLink = getContext().getString(R.string.image_url) + "/" + getContext().getString(R.string.app_partner_id)  + "/" + TTG_App.getDID(getContext()) + "?filename=tn_"+imageName;
					// The file is saved as "tn_" plus the name with its extension. The wrapper
					// callback filters results before they reach imageRenderCallback.
					new ImageReceiver(imageLink,"tn_" + imageName,new ImageReceivedCallback() {
						public void onImageReceived(ImageDisplayer pDisplayer) {
							// dropped when the row was bound to another item meanwhile
							if (pDisplayer.view.getTag() == aTravelItem)
								imageRenderCallback.onImageReceived(pDisplayer);
						}
						// Errors are forwarded without the tag check, so the caller also hears
						// about failures for rows that have since been rebound.
						public void onConnectionError(Exception e) {
							imageRenderCallback.onConnectionError(e);
						}
					}, aImageView, super.getContext());
				}
			} 		
		}
	
		((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline());		
		
		// When app_partner_id is "80" the headline is shown in upper case. In either case this
		// replaces the plain text set just above.
		if(getContext().getString(R.string.app_partner_id).equals("80")){
			((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline().toUpperCase());
		} else
 			((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline());
		
		((TextView) pConvertView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getCat());
		// A new WatchlistRepository is built for each bound row. The fav marker uses INVISIBLE
		// rather than GONE, so the row keeps its space for it.
		WatchlistRepository mWatchlistHandler = new WatchlistRepository(getContext());	
		ImageView aFavImage = (ImageView)pConvertView.findViewById(R.id.menu_screen_2_fav);
		
		if(mWatchlistHandler.contains(aTravelItem)){
			aFavImage.setVisibility(View.VISIBLE);
		}else{
			aFavImage.setVisibility(View.INVISIBLE);
		}		
		
		// mShowDistance comes from the base adapter. When it is false, the distance view is not
		// touched and keeps whatever visibility the layout or recycled row had.
		if (mShowDistance) {
			TextView aTextView = (TextView) pConvertView.findViewById( R.id.menu_screen_2_distance );
			if (aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility( View.VISIBLE );
			}
			else {
				aTextView.setVisibility( View.GONE );
			}
		}
		return pConvertView;
	}
	
	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}
	
	/**
	 * Returns the first drawable found among "tn_" plus the image name, "img_" plus the icon name
	 * and the bare icon name, or 0 when none matches. For example, icon "museum" tries
	 * "img_museum" and then "museum". The image name is used as stored, extension included.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		// the important "image" should have the name pattern "tn_" + the item's image column

		int aIdentifier = 0;

			if (pTravelItem.getImage() != null) {
				// here we rely on the drawable images are really available in the application
				aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());			
			}
		if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
			// resource for display by Icon column, with or without the "img_" prefix
			aIdentifier = getContext().getResources().getIdentifier("img_" + pTravelItem.getIcon(),    "drawable", getContext().getPackageName());
			if (aIdentifier == 0) {
				aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(),    "drawable", getContext().getPackageName());
			}
		}
		return aIdentifier;
	}
	
	/**
	 * Looks the name up as a drawable of this package, reading a null prefix as empty.
	 * getIdentifier returns 0 for unknown names; that 0 is logged as a warning and returned so
	 * callers can fall back.
	 */
	protected int decodeDrawableName(String pPrefix, String pResourceName) {
		int aIdentifier = getContext().getResources().getIdentifier(((pPrefix == null) ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());
		if (aIdentifier == 0) {
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
		}
		return aIdentifier;
	}
}
