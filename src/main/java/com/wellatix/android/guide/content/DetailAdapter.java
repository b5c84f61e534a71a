/*
 * Shows a list of Detail entries, each in a freshly inflated row with an optional header and a
 * body text. getView hides the header and its line when the entry's header id is -1 and turns each
 * "#LB#" in the content into a line break. One text size, stepped by 2 through decreaseTextSize
 * and increaseTextSize, is applied to every body text when the list redraws.
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import java.util.List;

/**
 * Adapter for the detail entries
 */
public class DetailAdapter extends ArrayAdapter<Detail> {
    /**
     * Starts at 14 and moves by 2 per step, e.g. three increases give 20, the value getMaxTextSize
     * returns.
     */
    int mTextSize = 14;

    /**
     * Adapter for the detail entries
     * 
     * @param pContext  the context is used to inflate the layout file
     * @param pTextViewResourceId
     * @param pObjects  A List that is displayed
     */
    public DetailAdapter(Context pContext, int pTextViewResourceId,
            List<Detail> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }
    
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // pConvertView is not reused, so a row never keeps the header visibility of an earlier
        // entry.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.menu_screen_detail, pParent, false);

        Detail aDetail = getItem(pPosition);
        if(aDetail!=null && aDetail.mHeaderId!=-1){
        	((TextView)view.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.VISIBLE);
        	((TextView)view.findViewById(R.id.menu_screen_detail_header)).setText(aDetail.mHeaderId);
        	view.findViewById(R.id.menu_screen_detail_header_line).setVisibility(View.VISIBLE);
        }else{
        	((TextView)view.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.GONE);
        	view.findViewById(R.id.menu_screen_detail_header_line).setVisibility(View.GONE);
        }
        
        TextView aTextView = (TextView)view.findViewById(R.id.menu_screen_detail_text);
        // the text size the increase/decrease methods set, in sp
        aTextView.setTextSize(mTextSize);
        if(aDetail!=null && aDetail.mContent!=null){
        	aTextView.setText(aDetail.mContent.replaceAll("#LB#", "\n") );
        }
        
        return view;
    }

    @Override
    public Detail getItem(int pPosition) {
        // Positions at or past the count give null, which getView handles by hiding the header and
        // leaving the text unset.
        if (super.getCount() > pPosition) {
        	return super.getItem(pPosition);
        }
        return null;
    }

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int pTextSize) {
		mTextSize = pTextSize;
	}
	
	public void decreaseTextSize(){
		mTextSize-=2;
		// Invalidating makes the list rebuild its rows, so getView applies the new size
		// everywhere.
		notifyDataSetInvalidated();
	}
	
	public void increaseTextSize(){
		mTextSize+=2;
		notifyDataSetInvalidated();
	}
    
	public float getMinTextSize(){
		return 10;
	}
	
	public float getMaxTextSize(){
		return 20;
	}

}
