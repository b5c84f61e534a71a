package com.wellatix.android.guide.ar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beyondar.android.util.ImageUtils;
import com.beyondar.android.world.GeoObject;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A data source of geo objects. It fills the necessary data to show the points
 * of interest.
 */
public class LocalDataSourceOrginal {
	
	private static final String TMP_IMAGE_PREFIX = "viewImage_";
	
    /**
     * A bitmap to set as the own bitmap for each {@link GeoObject}.
     */
    private static Bitmap icon = null;
    
    /**
     * Used to cache the {@link GeoObject} created and re-use them in case
     * of need.
     */
    private List<GeoObject> cachedMarkers = new ArrayList<GeoObject>();

	private List<TravelItem> mAllItems;

	Resources mRes;

	Activity mContext;
    /**
     * Create a new data source with the {@link GeoObject} that will be used in
     * the application.
     * 
     * @param res
     */
    public LocalDataSourceOrginal(Resources res, List<TravelItem> pAllItems,
    		Activity pContext) {
        if (res == null)
            throw new NullPointerException();
        mAllItems = pAllItems;
        mRes = res;
        mContext = pContext;
        createIcon(res);
    }

    /**
     * Create a bitmap that will be used as the avatar of each
     * {@link GeoObject}.
     * 
     * @param res
     */
    protected void createIcon(Resources res) {
        if (res == null)
            throw new NullPointerException();
        icon = BitmapFactory.decodeResource(res, R.drawable.pinn_default);
    }

    private String getTmpPath(){
    	return mContext.getExternalFilesDir(null).getAbsoluteFile() + "/tmp/";
    }

    /**
     * Builds the markers like DataSourceTIGeoObjects, with a different layout and no limit on the
     * number of items.
     */
    public List<GeoObject> getMarkers() {
		// for test
		TravelItem testItem = mAllItems.get(15);
		testItem.setHeadline("test " + testItem.getHeadline());
		testItem.setLatitude(49.77516200);
		testItem.setLongitude(9.92815);
		// This add runs before the loop; adding inside the for-each would throw
		// ConcurrentModificationException.
		mAllItems.add(testItem);
		
		// Each call builds the markers anew.
		cachedMarkers.clear();
        String path = getTmpPath();
        int test = 0;
        for (TravelItem aTravelItem : mAllItems) {
			// Ids start at 1 and count skipped items too, so they can have gaps.
			test++;
			mRes.getIdentifier("pinn_" + aTravelItem.getFromForPinn(), "drawable", mContext.getPackageName()); 
			
			String headline = aTravelItem.getHeadline();
			
			// Over 15 characters is cut to 10: "test Marktplatz" (15) stays, and "test
			// Marktplatze" becomes "test Markt".
			if(headline!=null && headline.length()>15)
				headline = headline.substring(0, 10);
			if(headline==null || headline.length()<=0)
				continue;
			
			// create the geoobject
			TravelItemGeoObject geoObj = new TravelItemGeoObject(test);
			geoObj.setGeoPosition(new Double(aTravelItem.getLatitude()), new Double(aTravelItem.getLongitude()));
			geoObj.setImageResource(R.drawable.pinn_default);
			geoObj.setName(headline);
			geoObj.setTravelItem(aTravelItem);
			// to image
            View view = mContext.getLayoutInflater().inflate(
                    R.layout.static_beyondar_object_view, null);
            int ident = mContext.getResources()
    				.getIdentifier("pinn_" + aTravelItem.getFromForPinn(), "drawable", mContext.getPackageName());
    		if(ident==0)
    			ident = R.drawable.pinn_default;
            ((ImageView) view.findViewById(R.id.geoObjectImage))
                    .setImageResource(ident);
            ((TextView) view.findViewById(R.id.geoObjectName)).setText(headline);
            try {
            	// The id keeps two items with the same (cut) headline apart.
            	String imageName = TMP_IMAGE_PREFIX + test + "_" + headline + ".png";
                ImageUtils.storeView(view, path, imageName);
                geoObj.setImageUri(path + imageName);
            } catch (IOException e) {
                // The marker is still added, keeping only pinn_default as its image.
                e.printStackTrace();
            }
			cachedMarkers.add(geoObj);
		}
        return cachedMarkers;
    }
    

    
}
