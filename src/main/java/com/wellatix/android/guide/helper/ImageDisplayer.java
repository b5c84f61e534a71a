/*
 * Runnable that takes an already decoded bitmap, saves it as a JPEG under the app's files
 * directory and then shows it in an ImageView. Saving is best effort: any failure is swallowed and
 * the bitmap is displayed anyway. Because run changes the view, it has to be executed on the UI
 * thread.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDisplayer implements Runnable {

    public Bitmap bmp;
    public ImageView view;
    String filename;
    Context context;
    /**
     * Zero means no density was given, and run then uses the default density.
     */
    int mBitmapDensity = 0;
    /**
     * When true the file goes directly into the files directory instead of the content code
     * subfolder.
     */
    boolean useBaseDir = false;

    public ImageDisplayer(ImageView imageView, Bitmap bmp, Context context, String filename) {
        this.filename = filename;
        this.view = imageView;
        this.context = context;
        this.bmp = bmp;
    }

    public ImageDisplayer(ImageView imageView, Bitmap bmp, Context context, String filename, int pBitmapDensity, boolean pUseBaseDir) {
        this.filename = filename;
        this.view = imageView;
        this.context = context;
        this.bmp = bmp;
        this.mBitmapDensity = pBitmapDensity;
        this.useBaseDir = pUseBaseDir;
    }

    @Override
    public void run() {
        // A null bitmap makes run do nothing at all, neither saving nor changing the view.
        if (bmp != null) {
            // save image to file
            try {
                String currentContentCode = TTG_App.loadProp(context, TTG_App.PROP_CONTENTCODE);
                String aFileNameNew = currentContentCode + "/" + filename + ".jpg";

                if (useBaseDir)
                    aFileNameNew = filename + ".jpg";

                // Prevents a doubled suffix when the name already ends in .jpg, e.g. beach.jpg
                // gives CODE/beach.jpg.jpg, which becomes CODE/beach.jpg.
                aFileNameNew = aFileNameNew.replace(".jpg.jpg", ".jpg");

                FileOutputStream aFileOutputStream = new FileOutputStream(new File(context.getFilesDir(), aFileNameNew));
                // Always written as JPEG at quality 90, whatever format the image came from.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, aFileOutputStream);
                aFileOutputStream.close();
            } catch (IOException e) {
                // the image could not be saved, it is still displayed
            } catch (Exception e) {
                // ignored, the image is still displayed
            }


            if (mBitmapDensity == 0) {
                bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            } else {
                bmp.setDensity(mBitmapDensity);
            }
            view.setImageBitmap(bmp);
            view.setVisibility(ImageView.VISIBLE);
        }
    }
}
