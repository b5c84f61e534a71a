package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

/**
 * Adapter for the filter dialog, with one checkbox per entry. The state lives in filterSet, which
 * is kept by reference, so toggles are seen by whoever passed the array in. It needs at least as
 * many slots as there are entries.
 */
public class DialogFilterAdapter extends ArrayAdapter<String> {

    /**
     * Number of layout units subtracted from each row's height.
     */
    public static final int SIZE_DECREASE = 10;

    /*
     * Save as static so the height will be only corrected for once
     */
    private static int mDefaultHeight = -1;

    private boolean[] filterSet;

    /**
     * Constructor
     * @param pContext
     * @param pTextViewResourceId
     * @param pObjects
     * @param filterSet
     */
    public DialogFilterAdapter(Context pContext, int pTextViewResourceId, List<String> pObjects, boolean[] filterSet) {
        super(pContext, pTextViewResourceId, pObjects);
        this.filterSet = filterSet;
    }

    /**
     * Renders a checkbox per filter entry and decreases its height
     */
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        /*
         * Check if view is already available
         */
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_filter_entry, pParent, false);
        }
        /*
         * Get current entry
         */
        String aFilterEntry = getItem(pPosition);
        /*
         * Get View to be changed
         */
        CheckBox aCheckBox = pConvertView.findViewById(R.id.dialog_checkbox);
        /*
         * Set text of the checkbox
         */
        aCheckBox.setText(aFilterEntry);
        /*
         * Set checked state based on filter state
         */
        aCheckBox.setChecked(filterSet[pPosition]);
        /*
         * Set listener to adjust filter states
         */
        aCheckBox.setOnClickListener(new View.OnClickListener() {
            /*
             * Change state of filter to opposite when clicking on checkbox
             */
            @Override
            public void onClick(View pV) {
                // The slot is the row's position, so entries with the same label keep their own.
                filterSet[pPosition] = !filterSet[pPosition];
            }
        });
        aCheckBox.setButtonDrawable(R.drawable.custom_checbox);
        overrideLayoutHeight(aCheckBox);
        /*
         * Return view
         */
        return pConvertView;
    }

    @Override
    public String getItem(int pPosition) {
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
            // The first row's height is kept for the whole process, so recycled rows never shrink
            // twice. For example, 48 becomes 38 on every row.
            mDefaultHeight = aParams.height;
        }
        /*
         * Reduce height
         */
        aParams.height = mDefaultHeight - SIZE_DECREASE;
    }

}
