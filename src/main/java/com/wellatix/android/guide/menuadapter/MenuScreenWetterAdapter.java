/*
 * Binds TravelItems to recycled menu_screen_wetter rows that show an icon, category, description
 * and optional minimum and maximum temperatures in °C. The icon is resolved by name, first as w_
 * plus the headline and then as the item's icon name, and is cleared when neither exists. Each
 * optional view is explicitly shown or hidden on every bind, because a recycled row would
 * otherwise keep the previous item's state.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class MenuScreenWetterAdapter extends AbstractLocationAwareAdapter {
    
    
    public MenuScreenWetterAdapter(final Context pContext, final int pTextViewResourceId, final List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
    	
        View aReturnView = pConvertView;
        if (aReturnView == null) {
            final LayoutInflater aInflater = LayoutInflater.from(getContext());
            aReturnView = aInflater.inflate(R.layout.menu_screen_wetter, pParent, false);
        }
        
        final ImageView aImageView = (ImageView) aReturnView.findViewById(R.id.menu_screen_wetter_icon);
        
        final TravelItem aTravelItem = getItem(pPosition);
        final int aResourceId = this.findImageResource(aTravelItem);

        // Clearing the drawable on 0 stops a recycled row from showing the previous item's icon.
        if (aResourceId != 0)
            aImageView.setImageResource(aResourceId);
        else
            aImageView.setImageDrawable(null);

		
        ((TextView) aReturnView.findViewById(R.id.menu_screen_wetter_cat)).setText(aTravelItem.getCat());
		
		((TextView) aReturnView.findViewById(R.id.menu_screen_wetter_description)).setText(aTravelItem.getDescription());
		
		// types[0] holds the minimum, types[1] the maximum temperature
		String[] types = aTravelItem.getTypes();
		// getTypes must return at least two entries, or indexing throws; with types {"12","21"}
		// the row shows Min. 12°C and Max. 21°C.
		if (types[0] != null) {
			TextView aTextView = (TextView) aReturnView.findViewById(R.id.menu_screen_wetter_type2);
			aTextView.setText("Min. " + types[0] + "°C");
			aTextView.setVisibility(View.VISIBLE);
		} else {
			// a recycled row does not keep the previous item's temperature
			aReturnView.findViewById(R.id.menu_screen_wetter_type2).setVisibility(View.GONE);
		}
		
		// The maximum goes to the type1 view, while the minimum above goes to type2.
		if (types[1] != null) {
			TextView aTextView = (TextView) aReturnView.findViewById(R.id.menu_screen_wetter_type1);
			aTextView.setText("Max. " + types[1] + "°C");
			aTextView.setVisibility(View.VISIBLE);
		} else {
			aReturnView.findViewById(R.id.menu_screen_wetter_type1).setVisibility(View.GONE);
		}

		

        return aReturnView;
    }
    
    @Override
    public TravelItem getItem(int pPosition) {
        return super.getItem(pPosition);
    }

    private int findImageResource(final TravelItem pTravelItem) {
        // Headline sunny looks up drawable w_sunny; a miss logs a warning even when the icon
        // fallback then succeeds.
        int aIdentifier = decodeDrawableName("w_", pTravelItem.getHeadline());
        
        if (aIdentifier == 0 && pTravelItem.getIcon() != null) {
            aIdentifier = super.getContext().getResources()
                    .getIdentifier(pTravelItem.getIcon(), "drawable", super.getContext().getPackageName());
        }
        
        return aIdentifier;
    }
    
    /**
     * A null prefix means the bare name, while a null name concatenates to the text null; every
     * miss is logged before 0 is returned.
     */
    private int decodeDrawableName (final String pPrefix, final String pResourceName) {
        final int aIdentifier = super.getContext().getResources()
                .getIdentifier((pPrefix == null ? "" : pPrefix) + pResourceName, "drawable", super.getContext().getPackageName());

        if (aIdentifier == 0)
            Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);

        return aIdentifier;
    }

}
