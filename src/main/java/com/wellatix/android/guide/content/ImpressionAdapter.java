package com.wellatix.android.guide.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.AsyncDrawableRes;
import com.wellatix.android.guide.helper.AsyncDrawableStream;
import com.wellatix.android.guide.helper.BitmapWorkerTaskRes;
import com.wellatix.android.guide.helper.BitmapWorkerTaskStream;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Adapter for Gallery, ImageSwitcher and TravelItems Listing. 
 * Images come from the drawables, from internal storage or are downloaded.
 */
public class ImpressionAdapter extends BaseAdapter {
	
	private final Context mContext;
	private List<TravelItem> mTravelItems = null;
	private final int mItemViewId;
	private final LayoutInflater mInflater;
    private final BitmapFactory.Options mBitmapOptions;
	private Resources res;
	private final ImageReceivedCallback callback;
	/**
	 * isGallery and mMemoryCache are static, so each new adapter replaces the cache and the key
	 * mode for every adapter.
	 */
	static boolean isGallery = false;
	
	private int widthOfImageView, heightOfImageView;
	
	private static LruCache<String, Bitmap> mMemoryCache;

    /**
     * Adapter for Gallery, ImageSwitcher and TravelItems Listing. 
     * 
     * @param pContext the mContext is used to inflate the layout file
     * @param pTravelItems a list that is displayed
     * @param pItemViewId the view used for each item
     * @param callback Callback interface which is used as callback if Images are loaded
     * @param res Resources
     * @param widthOfImageView Width of the Gallery/ImageSwitcher
     * @param heightOfImageView Height of the Gallery/ImageSwitcher
     * @param isGallery True invokes the keyword "g_" for the key of the underlying Bitmap in the LruCache
     */
    public ImpressionAdapter(Context pContext, List<TravelItem> pTravelItems, 
    		int pItemViewId, ImageReceivedCallback callback, Resources res, int widthOfImageView, int heightOfImageView, boolean isGallery) {
    	this.callback = callback;
        mContext = pContext;
        mTravelItems = pTravelItems;
        mItemViewId = pItemViewId;
        mInflater = LayoutInflater.from(pContext);
        mBitmapOptions= new BitmapFactory.Options();
        this.res = res;
        this.widthOfImageView=widthOfImageView;
        this.heightOfImageView=heightOfImageView;
        ImpressionAdapter.isGallery = isGallery;
     
        
        //Initialize a LruCache which takes an eighth of the maximum VM memory for caching
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		
		final int cacheSize = maxMemory / 8;
		
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		
			// getByteCount needs API 12; before that rows times height gives the same size. A
			// 1000x500 ARGB_8888 bitmap counts as 1953 KB.
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return Build.VERSION.SDK_INT > 11 ? bitmap.getByteCount() / 1024
						: bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
    }


	@Override
	public int getCount() {
		return mTravelItems!=null?mTravelItems.size():0;
	}

	@Override
	public TravelItem getItem(final int position) {
		return mTravelItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TravelItem aTravelItem = getItem(position);
		 if(convertView == null){
	        	convertView =  mInflater.inflate(mItemViewId, parent, false);
	     }
		ImageView aImageView = (ImageView) convertView.findViewById(R.id.impressionview);
	    // Layouts without an impressionview child must have an ImageView as root, or the cast
	    // throws.
	    if(aImageView == null){
	    	aImageView = (ImageView) convertView;
	    }

		String recourceName = aTravelItem.getImage();
		// An item without an image shows an empty picture: there is nothing to look up or download.
		if(recourceName == null){
			aImageView.setImageDrawable(null);
			return convertView;
		}
		// Drawable names have no extension: "photo.jpg" becomes "photo". Only the last dot is cut,
		// so "a.b.jpg" becomes "a.b".
		if(recourceName!=null && recourceName.contains(".jpg"))
			recourceName = recourceName.substring(0, recourceName.lastIndexOf("."));
		
		
	    // Look up the image as a bundled drawable
		int aResourceId = mContext.getResources().getIdentifier(
				recourceName, "drawable", mContext.getPackageName());
	    
	    
	    // 0 means no bundled drawable. The stored copy under filesDir/<content code>/<image>.jpg
	    // is tried next, then the network.
	    if(aResourceId == 0){
			try {
				// Try if image is downloaded and in internal memory
				String imageName = aTravelItem.getImage();
				if (!imageName.contains(".jpg")) {
					imageName += ".jpg";
				}
				String currentContentCode = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);
				String pFileNameNew = currentContentCode + "/" + imageName;
				InputStream aInputStream = new FileInputStream(new File(
						mContext.getFilesDir(), pFileNameNew));
				BufferedInputStream buf = new BufferedInputStream(aInputStream);
				Bitmap bMap = BitmapFactory.decodeStream(buf);
				// A file that exists but does not decode goes to the download like a missing one.
				if (bMap == null) {
					throw new Exception();
				}
				aImageView.setImageBitmap(bMap);
			} catch (Exception e) {
				// Not stored locally: download it
				String imageLink;
				// Full http links are used as they are. Plain names are fetched from image_url
				// with partner id, DID and the name plus ".jpg".
				if (aTravelItem.getImage().startsWith("http")) {
					imageLink = aTravelItem.getImage();
				} else {
					imageLink = mContext.getString(R.string.image_url).toString() 
								+ "/" +mContext.getString(R.string.app_partner_id).toString() 
								+ "/" + TTG_App.getDID(mContext) 
								+ "?filename=" + aTravelItem.getImage()+".jpg";
				}
				// The placeholder is set first. The receiver gets the link, image name, callback
				// and this view.
				aImageView.setImageResource(R.drawable.loading_tmp);
				new ImageReceiver(imageLink, aTravelItem.getImage(), callback, 
									aImageView, mContext);
			}
	    }else{
	    	// Decodes at half width and height, a quarter of the pixels: 800x600 becomes 400x300.
	    	mBitmapOptions.inSampleSize = 2;
		    Bitmap aBitmap = BitmapFactory.decodeResource(mContext.getResources(), 
		    		aResourceId, mBitmapOptions);
	    	aImageView.setImageBitmap(aBitmap);
	    }
		return convertView;
	}
	
	
	   /**
     * Just add items and notify adapter if there are some
     * @param pNew The new items to be added to the current list
     */
    public void addItems(List<TravelItem> pNew){
    	// Null or empty input is ignored with no notify. The list is the one given to the
    	// constructor, so the caller's list grows too and must support addAll.
    	if(pNew==null || pNew.isEmpty())
    		return;
    	mTravelItems.addAll(pNew);
    	notifyDataSetChanged();
    }
    /**
     * Returns false when the view's task already loads the same data. A task for other data is
     * cancelled and true is returned.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTaskRes bitmapWorkerTask = getBitmapWorkerTaskRes(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            if (bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }
    
    public static boolean cancelPotentialWork(String file, ImageView imageView) {
        final BitmapWorkerTaskStream bitmapWorkerTask = getBitmapWorkerTaskStream(imageView);

        if (bitmapWorkerTask != null) {
            final String  bitmapData = bitmapWorkerTask.data;
            // Null-safe: two null names count as the same work.
            if (bitmapData == null ? file != null : !bitmapData.equals(file)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }
    
    /**
     * Retrieves the Asynctask from the ImageView's Drawable, in which the image is downloaded/loaded in the background.
     * 
     * @param imageView
     * @return BitmapWorkerTask
     */
    public static BitmapWorkerTaskRes getBitmapWorkerTaskRes(ImageView imageView) {
        // The task is found through the AsyncDrawableRes on the view. Any other drawable, or a
        // null view, gives null.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawableRes) {
                final AsyncDrawableRes asyncDrawable = (AsyncDrawableRes) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
    
    public static BitmapWorkerTaskStream getBitmapWorkerTaskStream(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawableStream) {
                final AsyncDrawableStream asyncDrawable = (AsyncDrawableStream) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
    
    
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
    	// The "g_" prefix keeps keys made in gallery mode apart from the same names made
    	// otherwise.
    	if(isGallery){
			key = "g_"+key;
		}
    	if(getBitmapFromMemCache(key) == null) {
    		mMemoryCache.put(key, bitmap);
    	}
	}
	
    /**
     * Returns the Bitmap found in LruCache if there is one. Else null.
     * <p>
     * In gallery mode the keyword "g_" is added to the key.
     * @param key
     * @return Bitmap
     */
	public static Bitmap getBitmapFromMemCache(String key) {
		if(isGallery){
			key = "g_"+key;
		}
		return mMemoryCache.get(key);
	}
}
