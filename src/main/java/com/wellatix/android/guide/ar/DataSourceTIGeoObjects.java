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
 * A data source of travel items geo objects. It fills the necessary data
 * to show the points of interest.
 * The created markers are kept in memory.
 */
public class DataSourceTIGeoObjects {
	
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
    public DataSourceTIGeoObjects(Resources res, List<TravelItem> pAllItems,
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
     * Builds one marker per travel item with a headline and renders pin and headline into a PNG
     * under the tmp path. Markers are built anew in cachedMarkers, and that same list is returned.
     */
    public List<GeoObject> getMarkers(int maxPois) {
        cachedMarkers.clear();
        String path = getTmpPath();
        // The counter starts at 1 and is checked before the increment, so at most maxPois items
        // are taken. Ids start at 2, and skipped items still use a number.
        int test = 1;
        for (TravelItem aTravelItem : mAllItems) {
			if(test>maxPois)
				break;
			test++;
			mRes.getIdentifier("pinn_" + aTravelItem.getFromForPinn(), "drawable", mContext.getPackageName()); 

			String headline = aTravelItem.getHeadline();
			// Headlines over 15 characters are cut to their first 10; one of 12 stays whole.
			if(headline!=null && headline.length()>15)
				headline = headline.substring(0, 10);
			if(headline==null || headline.length()<=0)
				continue;
			TravelItemGeoObject geoObj = new TravelItemGeoObject(test);
			geoObj.setGeoPosition(new Double(aTravelItem.getLatitude()), new Double(aTravelItem.getLongitude()));
			geoObj.setImageResource(R.drawable.pinn_default);
			geoObj.setName(headline);
			geoObj.setTravelItem(aTravelItem);
			// to image
            View view = mContext.getLayoutInflater().inflate(
                    R.layout.ar_object_view, null);
            
            int ident = mContext.getResources()
    				.getIdentifier("pinn_" + aTravelItem.getFromForPinn(), "drawable", mContext.getPackageName());
    		// getIdentifier gives 0 when no pinn_ drawable exists for the item, so the default pin
    		// is used.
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
                e.printStackTrace();
            }
			cachedMarkers.add(geoObj);
		}
        return cachedMarkers;
    }
    

    
}
