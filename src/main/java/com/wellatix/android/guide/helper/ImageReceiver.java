package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thread that downloads an image and hands an ImageDisplayer to the callback. On a network error
 * it falls back to the copy that ImageDisplayer cached.
 */
public class ImageReceiver extends Thread {

    public static String COMMENTS_URL = "http://comments.travelguide.example/images/";


    String imagename;
    String url;
    int mBitmapDensity = 0;
    boolean useBaseDir = false;

    Context context;
    ImageReceivedCallback callback;
    ImageView view;

    /* Creates a new ImageReceiver for the given url and a callback object. Then Starts the ImageReceiver */
    public ImageReceiver(String url, String imagename, ImageReceivedCallback callback, ImageView view, Context context) {
        // Doubled ".jpg" suffixes are collapsed so the URL and the cache name match the file name
        // ImageDisplayer writes.
        this.url = url.replace(".jpg.jpg", ".jpg");
        this.imagename = imagename.replace(".jpg.jpg", ".jpg");
        this.callback = callback;
        this.view = view;
        this.context = context;
        // Every constructor starts the thread itself, so all fields are assigned before start().
        // Calling start() again throws IllegalThreadStateException.
        start();
    }

    public ImageReceiver(String url, String imagename, ImageReceivedCallback callback, ImageView view, Context context, int pBitmapDensity, boolean pUseBaseDir) {
        this.url = url.replace(".jpg.jpg", ".jpg");
        this.imagename = imagename.replace(".jpg.jpg", ".jpg");
        this.callback = callback;
        this.view = view;
        this.context = context;
        this.mBitmapDensity = pBitmapDensity;
        this.useBaseDir = pUseBaseDir;
        start();
    }

    public ImageReceiver(String url, String imagename, ImageReceivedCallback callback, ImageView view, Context context, boolean pUseBaseDir) {
        this.url = url.replace(".jpg.jpg", ".jpg");
        this.imagename = imagename.replace(".jpg.jpg", ".jpg");
        this.callback = callback;
        this.view = view;
        this.context = context;
        this.useBaseDir = pUseBaseDir;
        start();
    }

    @Override
    public void run() {
        // Only an IOException leads to the cache fallback; any other exception ends the thread
        // without a callback.
        try {
            HttpURLConnection conn;
            // Here the http request is prepared
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            // Here the http request is executed and the image stream is read
            ImageDisplayer displayer = new ImageDisplayer(view, BitmapFactory.decodeStream(conn.getInputStream()), context, imagename, mBitmapDensity, useBaseDir);
            callback.onImageReceived(displayer);
        } catch (IOException e) {
            // if an exception occurred, we could not load the image from the internet
            // try to reload from cached image
            try {
                String currentContentCode = TTG_App.loadProp(context, TTG_App.PROP_CONTENTCODE);
                String pFileNameNew = currentContentCode + "/" + imagename + ".jpg";

                if (useBaseDir)
                    pFileNameNew = imagename + ".jpg";

                pFileNameNew = pFileNameNew.replace(".jpg.jpg", ".jpg");

                // A missing cache file gives a null bitmap rather than an exception, so
                // onImageReceived is still called in that case.
                Bitmap bMap = BitmapFactory.decodeFile(new File(context.getFilesDir(), pFileNameNew).getAbsolutePath());
                // This constructor uses density 0 and useBaseDir false, so the cached image is
                // shown at the default density and written back under the content code folder.
                ImageDisplayer displayer = new ImageDisplayer(view, bMap, context, imagename);
                callback.onImageReceived(displayer);
            } catch (Exception e1) {
                // In this case also reloading from saved image file was not possible, so no image will be displayed
                callback.onConnectionError(e1);
                e.printStackTrace();
                e1.printStackTrace();
            }
        }
    }
}
