/*
 * An expandable list that measures itself tall enough for every row, so it can sit inside a row of
 * a scrolling outer list.
 */
package com.wellatix.android.guide.ui;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that takes its full height, for use inside a row of an outer list.
 */
public class CustomExpandableListView extends ExpandableListView {

	public CustomExpandableListView(Context pContext) {
		super(pContext);
	}

	/**
	 * The bound stays within the size bits a MeasureSpec holds beside its mode.
	 */
	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// as high as all rows, the outer list scrolls
		super.onMeasure(pWidthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
