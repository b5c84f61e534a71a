/*
 * Builds an expandable checklist from the content file named by the passed item, loads each
 * value's tick from the app's saved state and writes every tick back when the fragment pauses.
 * onCreateView fetches the item, builds the group list with readGroups and hands that same list to
 * the adapter. onPause then walks this list, so the ticks saved are the ones on its value objects
 * at pause time. A subclass picks which tick set is used by overriding isMyReiseCheck.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.Reisecheck_Group;
import com.wellatix.android.guide.helper.Reisecheck_Group_Type;
import com.wellatix.android.guide.helper.Reisecheck_Group_Type_Value;
import com.wellatix.android.guide.menuadapter.MenuScreenReiseCheckGroupAdapter;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The travel checklist (groups → types → values) of the item's content; the ticks ("selected")
 * are kept with TTG_App.saveReiseCheck. Content: one item per type, cat = group, headline = type,
 * code = the type's key, contents = its values; a value's key is &lt;code&gt;_&lt;n&gt;.
 * Hosted by ReiseCheckListeActivity and, on tablets, the split screen's detail pane.
 */
public class ReiseChecklisteFragment extends Fragment {

	private Bundle aBundle;
	/**
	 * Starts empty, so onPause saves nothing if the view was never created.
	 */
	private ArrayList<Reisecheck_Group> mGroups = new ArrayList<Reisecheck_Group>();
	private MenuScreenReiseCheckGroupAdapter mAdapter;

	/**
	 * the extras of the checklist screen's intent ("tlc.travelitem"); kept as the arguments, so a
	 * recreated fragment has them too
	 */
	public void setaBundle(Bundle pBundle) {
		aBundle = pBundle;
		setArguments(pBundle);
	}

	/**
	 * false: the travel checklist ("selected"); true: my checklist ("checked")
	 */
	protected boolean isMyReiseCheck() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View aView = pInflater.inflate(R.layout.reisecheckliste, pContainer, false);
		// On a recreated fragment setaBundle may not have run, so the arguments it stored supply
		// the item.
		if (aBundle == null) {
			aBundle = getArguments();
		}
		TravelItem aItem = aBundle == null ? null : (TravelItem) aBundle.getSerializable("tlc.travelitem");
		mGroups = readGroups(aItem);
		ExpandableListView aListView = (ExpandableListView) aView.findViewById(R.id.reisecheck_list);
		aListView.setGroupIndicator(null);
		mAdapter = new MenuScreenReiseCheckGroupAdapter(getActivity(), mGroups, isMyReiseCheck());
		aListView.setAdapter(mAdapter);
		return aView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every value of every group is written, ticked or not, keyed by its id.
		HashMap<String, Boolean> aTicks = new HashMap<String, Boolean>();
		for (Reisecheck_Group aGroup : mGroups) {
			for (Reisecheck_Group_Type aType : aGroup.getChilds()) {
				for (Reisecheck_Group_Type_Value aValue : aType.getValues()) {
					aTicks.put(aValue.getId(), isMyReiseCheck() ? aValue.isChecked() : aValue.isSelected());
				}
			}
		}
		if (isMyReiseCheck()) {
			TTG_App.saveMyReiseCheck(getActivity(), aTicks);
		} else {
			TTG_App.saveReiseCheck(getActivity(), aTicks);
		}
	}

	/**
	 * builds the groups from the item's content, with the saved ticks
	 */
	private ArrayList<Reisecheck_Group> readGroups(TravelItem pItem) {
		ArrayList<Reisecheck_Group> aGroups = new ArrayList<Reisecheck_Group>();
		if (pItem == null || pItem.getContent() == null) {
			return aGroups;
		}
		try {
			// The content name may come with or without its extension: checkliste becomes
			// checkliste.tlc, while checkliste.tlc is used as is.
			String aContent = pItem.getContent().endsWith(".tlc") ? pItem.getContent() : pItem.getContent() + ".tlc";
			Reisecheck_Group aGroup = null;
			for (TravelItem aTypeItem : TravelContentRepository.readContent(getActivity(), aContent).getTravelItems()) {
				// A new group starts whenever an item's cat differs from the previous item's, so
				// only adjacent items share a group. For example, cats A, A, B, A give three
				// groups: A, B, A.
				if (aGroup == null || !aGroup.getData().equals(aTypeItem.getCat())) {
					aGroup = new Reisecheck_Group(aTypeItem.getCat(), aTypeItem.getCat());
					aGroups.add(aGroup);
				}
				Reisecheck_Group_Type aType = new Reisecheck_Group_Type(aTypeItem.getHeadline(), aTypeItem.getCode());
				String[] aValues = aTypeItem.getContents() == null ? new String[0] : aTypeItem.getContents();
				for (int i = 0; i < aValues.length; i++) {
					// The value id is the type's code plus the value's position. For example, code
					// docs with two values gives docs_0 and docs_1, so reordering the values moves
					// their saved ticks.
					Reisecheck_Group_Type_Value aValue = new Reisecheck_Group_Type_Value(aValues[i], aTypeItem.getCode() + "_" + i);
					if (isMyReiseCheck()) {
						aValue.setChecked(TTG_App.loadMyReiseCheck(getActivity(), aValue.getId()));
					} else {
						aValue.setSelected(TTG_App.loadReiseCheck(getActivity(), aValue.getId()));
					}
					aType.addValue(aValue);
				}
				aGroup.addGroupType(aType);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "cannot read the checklist " + pItem.getContent(), e);
		}
		return aGroups;
	}
}
