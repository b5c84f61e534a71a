// Stand-in for PinnedSectionListView (com.hb.views.PinnedSectionListView): a ListView that keeps the current section row
// pinned at its top; the next section row pushes it out.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	/** an adapter that says which of its view types are section rows */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int pViewType);
	}

	private View mPinnedView;
	private int mPinnedPosition = -1;

	public PinnedSectionListView(Context pContext) {
		super(pContext);
	}

	public PinnedSectionListView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public PinnedSectionListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	/** the adapter position of the pinned section row, -1 when none is pinned */
	public int getPinnedPosition() {
		return mPinnedPosition;
	}

	@Override
	protected void dispatchDraw(Canvas pCanvas) {
		super.dispatchDraw(pCanvas);
		ListAdapter aAdapter = getAdapter();
		if (!(aAdapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			mPinnedPosition = -1;
			return;
		}
		PinnedSectionListAdapter aSections = (PinnedSectionListAdapter) aAdapter;
		int aFirst = getFirstVisiblePosition();
		int aSection = aFirst;
		while (aSection >= 0 && !aSections.isItemViewTypePinned(aSections.getItemViewType(aSection))) {
			aSection--;
		}
		// a section row that is fully on screen needs no pin
		if (aSection < 0 || (aSection == aFirst && getChildAt(0).getTop() >= 0)) {
			mPinnedPosition = -1;
			return;
		}
		if (aSection != mPinnedPosition || mPinnedView == null) {
			mPinnedView = aSections.getView(aSection, mPinnedView, this);
			int aWidth = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			mPinnedView.measure(aWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
			mPinnedPosition = aSection;
		}
		// the next section row coming up pushes the pinned row out
		int aOffset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int aPosition = aFirst + i;
			if (aPosition < aAdapter.getCount() && aSections.isItemViewTypePinned(aSections.getItemViewType(aPosition))) {
				aOffset = Math.min(0, getChildAt(i).getTop() - mPinnedView.getHeight());
				break;
			}
		}
		// Draws the pinned row only: it takes no touches and casts no shadow, unlike the real
		// view, which passes taps on it to the item click listener and draws a shadow under it.
		pCanvas.save();
		pCanvas.translate(getPaddingLeft(), aOffset);
		drawChild(pCanvas, mPinnedView, getDrawingTime());
		pCanvas.restore();
	}
}
