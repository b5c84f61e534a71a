/*
 * Wraps the given view as it is; there is no bind method, so nothing of the item is shown.
 */
package com.wellatix.android.guide.menuadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of the empty view that stands for an item without a card type.
 */
public class CardViewNullHolder extends RecyclerView.ViewHolder {

	public CardViewNullHolder(View pItemView) {
		super(pItemView);
	}
}
