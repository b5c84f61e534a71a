/*
 * Same two-pass decode as the resource task, but for a file path. It reads the bounds and takes
 * the sample size from BitmapWorkerTaskRes.calculateInSampleSize. It then decodes the scaled
 * bitmap, caches it under the path, and shows it only if the view's current task is still this
 * one.
 */
package com.wellatix.android.guide.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.wellatix.android.guide.content.ImpressionAdapter;

import java.lang.ref.WeakReference;

/**
 * Decodes an image file in the background, scaled down to about the given size, puts it into
 * ImpressionAdapter's memory cache (key: the path) and shows it in the ImageView, unless the
 * view has since been given to another task.
 */
public class BitmapWorkerTaskStream extends AsyncTask<String, Void, Bitmap> {

	/** the path of the file being loaded */
	public String data = null;

	private final WeakReference<ImageView> mImageViewReference;
	private final int mReqWidth;
	private final int mReqHeight;

	public BitmapWorkerTaskStream(ImageView pImageView, int pReqWidth, int pReqHeight) {
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mReqWidth = pReqWidth;
		mReqHeight = pReqHeight;
	}

	@Override
	protected Bitmap doInBackground(String... pParams) {
		data = pParams[0];
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		// Reads only the size. A file that cannot be decoded ends in a null bitmap from the second
		// call, and that bitmap is neither cached nor shown.
		BitmapFactory.decodeFile(data, aOptions);
		aOptions.inSampleSize = BitmapWorkerTaskRes.calculateInSampleSize(aOptions, mReqWidth, mReqHeight);
		aOptions.inJustDecodeBounds = false;
		Bitmap aBitmap = BitmapFactory.decodeFile(data, aOptions);
		if (aBitmap != null) {
			// The path itself is the cache key, so the same file asked for at another size is
			// found under the same entry.
			ImpressionAdapter.addBitmapToMemoryCache(data, aBitmap);
		}
		return aBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap pBitmap) {
		ImageView aImageView = mImageViewReference.get();
		// A view reused for another path points to a different task, so this late result is not
		// shown there, even though it stays in the cache.
		if (!isCancelled() && pBitmap != null && aImageView != null && ImpressionAdapter.getBitmapWorkerTaskStream(aImageView) == this) {
			aImageView.setImageBitmap(pBitmap);
		}
	}
}
