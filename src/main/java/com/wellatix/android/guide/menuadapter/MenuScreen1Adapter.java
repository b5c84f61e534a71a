package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Menu adapter for the first screen; the constructor sets the inherited mEnabled to false.
 */
public class MenuScreen1Adapter extends AbstractLocationAwareAdapter {

    /**
     * Number of layout units subtracted from each row's height.
     */
    public static final int SIZE_DECREASE = 10;

    /**
     * Save as static so the height will be only corrected for once
     */
    private static int mDefaultHeight = -1;

    /**
     * Constructor
     * @param pContext
     * @param pTextViewResourceId
     * @param pObjects
     */
    public MenuScreen1Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);

        mEnabled = false;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        /*
         * Check if view is already available
         */
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_1, pParent, false);
        }

        /*
         * Get current entry
         */
        TravelItem aTravelItem = getItem(pPosition);
        /*
         * Get text view from view
         */
        TextView aTextView = pConvertView.findViewById(R.id.menu_screen_1_text);
        aTextView.setText(aTravelItem.getHeadline());

        // Partner id "80" shows headlines in upper case, converted with the default locale; other
        // partners show them unchanged.
        if (getContext().getString(R.string.app_partner_id).equals("80")) {
            aTextView.setText(aTravelItem.getHeadline().toUpperCase());
        } else
            aTextView.setText(aTravelItem.getHeadline());

        /*
         * Adjust layout height
         */
        overrideLayoutHeight(aTextView);
        /*
         * Return view
         */
        return pConvertView;
    }

    @Override
    public TravelItem getItem(int pPosition) {
        /*
         * Return item
         */
        return super.getItem(pPosition);
    }

    /**
     * Override layout height => decrease height of content
     * @param pTextView
     */
    public static void overrideLayoutHeight(TextView pTextView) {
        /*
         * Reduce size
         */
        ViewGroup.LayoutParams aParams = pTextView.getLayoutParams();
        /*
         * Store default height as static variable
         */
        if (mDefaultHeight == -1) {
            // The first row's height is kept for the whole process, separately from
            // DialogFilterAdapter, so recycled rows never shrink twice. For example, 60 becomes 50
            // on every row.
            mDefaultHeight = aParams.height;
        }

        aParams.height = mDefaultHeight - SIZE_DECREASE;
    }
}
