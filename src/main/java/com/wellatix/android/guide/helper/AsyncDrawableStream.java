/*
 * Placeholder bitmap that keeps a weak link to the task decoding the real image file for its
 * ImageView. Through it the task can be found from the view, and the task can tell whether the
 * view is still its own.
 */
package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable of an ImageView while its BitmapWorkerTaskStream loads the image.
 */
public class AsyncDrawableStream extends BitmapDrawable {

	/**
	 * Weak, so the drawable never holds the task in memory; after collection getBitmapWorkerTask()
	 * gives null, as if no task were attached.
	 */
	private final WeakReference<BitmapWorkerTaskStream> mBitmapWorkerTaskReference;

	public AsyncDrawableStream(Resources pResources, Bitmap pPlaceholder, BitmapWorkerTaskStream pBitmapWorkerTask) {
		super(pResources, pPlaceholder);
		mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTaskStream>(pBitmapWorkerTask);
	}

	public BitmapWorkerTaskStream getBitmapWorkerTask() {
		return mBitmapWorkerTaskReference.get();
	}
}
