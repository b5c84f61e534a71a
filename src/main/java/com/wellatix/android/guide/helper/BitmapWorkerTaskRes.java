/*
 * Decodes a drawable resource on a background thread in two passes. The first reads only the
 * bounds, so that calculateInSampleSize can pick a power-of-two reduction. The second decodes the
 * scaled bitmap and caches it under the resource id. onPostExecute then sets the bitmap only on a
 * view whose current task is still this one.
 */
package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource in the background, scaled down to about the given size, puts it
 * into ImpressionAdapter's memory cache (key: the resource id) and shows it in the ImageView,
 * unless the view has since been given to another task.
 */
public class BitmapWorkerTaskRes extends AsyncTask<Integer, Void, Bitmap> {

	/** the resource id being loaded */
	public int data = 0;

	/**
	 * Weak, so a pending task never keeps a discarded view alive; a view that is gone simply gets
	 * no image.
	 */
	private final WeakReference<ImageView> mImageViewReference;
	private final Resources mResources;
	private final int mReqWidth;
	private final int mReqHeight;

	public BitmapWorkerTaskRes(ImageView pImageView, Resources pResources, int pReqWidth, int pReqHeight) {
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mResources = pResources;
		mReqWidth = pReqWidth;
		mReqHeight = pReqHeight;
	}

	@Override
	protected Bitmap doInBackground(Integer... pParams) {
		// Kept in the public field data, and also used as the cache key in decimal form.
		data = pParams[0];
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the call fills only outWidth and outHeight and returns no
		// bitmap, so the size check allocates no pixels.
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, data, aOptions);
		aOptions.inSampleSize = calculateInSampleSize(aOptions, mReqWidth, mReqHeight);
		aOptions.inJustDecodeBounds = false;
		Bitmap aBitmap = BitmapFactory.decodeResource(mResources, data, aOptions);
		if (aBitmap != null) {
			ImpressionAdapter.addBitmapToMemoryCache(String.valueOf(data), aBitmap);
		}
		return aBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap pBitmap) {
		ImageView aImageView = mImageViewReference.get();
		// Sets the image only if the task was not cancelled, decoding worked, the view still
		// exists and the view's current task is this one. A view reused for another resource is
		// thus left alone, although the bitmap stays cached.
		if (!isCancelled() && pBitmap != null && aImageView != null && ImpressionAdapter.getBitmapWorkerTaskRes(aImageView) == this) {
			aImageView.setImageBitmap(pBitmap);
		}
	}

	/**
	 * the largest power of 2 that keeps both sides at least as large as the requested size
	 */
	static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
		int aInSampleSize = 1;
		if (pReqWidth > 0 && pReqHeight > 0) {
			// Example: a 2000x1500 image with a 400x300 request gives halves of 1000x750 and then
			// 500x375, both still large enough, so the result is 4; the next step, 250x187, is too
			// small. A zero or negative request keeps 1.
			while (pOptions.outWidth / (aInSampleSize * 2) >= pReqWidth && pOptions.outHeight / (aInSampleSize * 2) >= pReqHeight) {
				aInSampleSize *= 2;
			}
		}
		return aInSampleSize;
	}
}
