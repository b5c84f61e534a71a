/*
 * Forwards every read (count, items, views, view types, enabled state) and every location call to
 * the wrapped adapter, so the list given to super is not what the ListView shows. An observer on
 * the wrapped adapter turns each of its change and invalidation notices into one from this
 * adapter. That is how sorting or removals in the wrapped adapter reach the ListView bound here.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * The list's adapter on screens that may show ads: it reads every row live from the wrapped
 * adapter and re-notifies when the wrapped one changes (distance sorting, removed rows). The ad
 * SDK stand-in gives no ad rows, so it adds none.
 */
public class AdAdapterForAbstractLocationAwareAdapter extends AbstractLocationAwareAdapter {

	private final AbstractLocationAwareAdapter mWrapped;

	public AdAdapterForAbstractLocationAwareAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects,
			AbstractLocationAwareAdapter pWrapped) {
		// super still holds pObjects and its own location state, but since init is forwarded that
		// state is not filled with distances.
		super(pContext, pTextViewResourceId, pObjects);
		mWrapped = pWrapped;
		mWrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Stored and passed on, since on some screens only the wrapper gets the activity.
	 */
	@Override
	public void setCallback(Activity pCallback) {
		super.setCallback(pCallback);
		// Stored here as well, although the location work that would use it runs in the wrapped
		// adapter.
		mWrapped.setCallback(pCallback);
	}

	@Override
	public void init(LocationManager pLocationManager) {
		// super.init is not called, so this adapter's own manager stays null and its inherited
		// location code stays idle.
		mWrapped.init(pLocationManager);
	}

	@Override
	public void enableLocationUpdates() {
		mWrapped.enableLocationUpdates();
	}

	@Override
	public void disableLocationUpdates() {
		mWrapped.disableLocationUpdates();
	}

	@Override
	public void setSortByDistance(boolean pSortByDistance) {
		mWrapped.setSortByDistance(pSortByDistance);
	}

	@Override
	public List<TravelItem> getmTravelItems() {
		// Gives the wrapped list, the one that distance sorting reorders, not the list passed to
		// this constructor.
		return mWrapped.getmTravelItems();
	}

	@Override
	public int getCount() {
		// Counts and positions are the wrapped adapter's, so every position maps one to one to its
		// rows, with no extra rows shifted in.
		return mWrapped.getCount();
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return mWrapped.getItem(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		return mWrapped.getItemId(pPosition);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// The convert view goes to the wrapped adapter as is; since view types and their count
		// also come from it, recycled views stay of the right kind.
		return mWrapped.getView(pPosition, pConvertView, pParent);
	}

	@Override
	public int getItemViewType(int pPosition) {
		return mWrapped.getItemViewType(pPosition);
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int pPosition) {
		return mWrapped.isEnabled(pPosition);
	}

	@Override
	public boolean isEmpty() {
		return mWrapped.isEmpty();
	}
}
