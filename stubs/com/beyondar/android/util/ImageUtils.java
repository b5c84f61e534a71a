// Stand-in for BeyondAR's ImageUtils (com.beyondar.android.util.ImageUtils): draws a view into a PNG file.
package com.beyondar.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** lays the view out at its own size and writes it as PNG to pDirPath + pFileName (the folder is made) */
	public static void storeView(View pView, String pDirPath, String pFileName) throws IOException {
		pView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		pView.layout(0, 0, pView.getMeasuredWidth(), pView.getMeasuredHeight());
		Bitmap aBitmap = Bitmap.createBitmap(Math.max(1, pView.getMeasuredWidth()), Math.max(1, pView.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		pView.draw(new Canvas(aBitmap));
		new File(pDirPath).mkdirs();
		FileOutputStream aOut = new FileOutputStream(new File(pDirPath, pFileName));
		try {
			aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut);
		} finally {
			aOut.close();
		}
	}
}
