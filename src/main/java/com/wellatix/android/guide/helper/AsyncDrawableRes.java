/*
 * Placeholder bitmap that keeps a weak link to the task loading the real resource image for its
 * ImageView. Through it the task can be found from the view, and the task can check that it still
 * owns the view.
 */
package com.wellatix.android.guide.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable of an ImageView while its BitmapWorkerTaskRes loads the image.
 */
public class AsyncDrawableRes extends BitmapDrawable {

	/**
	 * Weak, so the drawable never keeps a finished or abandoned task alive; getBitmapWorkerTask()
	 * returns null once the task is collected.
	 */
	private final WeakReference<BitmapWorkerTaskRes> mBitmapWorkerTaskReference;

	public AsyncDrawableRes(Resources pResources, Bitmap pPlaceholder, BitmapWorkerTaskRes pBitmapWorkerTask) {
		super(pResources, pPlaceholder);
		mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTaskRes>(pBitmapWorkerTask);
	}

	public BitmapWorkerTaskRes getBitmapWorkerTask() {
		return mBitmapWorkerTaskReference.get();
	}
}
