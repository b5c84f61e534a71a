/*
 * Fills the outer expandable list: each Reisecheck_Group is a group row, and each of its
 * Reisecheck_Group_Type children is shown as a whole CustomExpandableListView driven by a fresh
 * MenuScreenReiseCheckChildAdapter. Those adapters are rebuilt on every bind, so which nested
 * lists are open is kept here in expandedChildren, fed by the child adapters and reapplied in
 * getChildView. A tap on a group icon cascades its flag to every type and value below it, using
 * the selected or checked flags as isMyReiseCheck chooses. It then refreshes this adapter so the
 * nested lists rebuild with the new state.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.Reisecheck_Group;
import com.wellatix.android.guide.helper.Reisecheck_Group_Type;
import com.wellatix.android.guide.helper.Reisecheck_Group_Type_Value;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.ui.CustomExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class MenuScreenReiseCheckGroupAdapter extends BaseExpandableListAdapter
{ 
	/**
	 * The caller's list reference is stored as is, so changes made to it show after
	 * notifyDataSetChanged.
	 */
	private List<Reisecheck_Group> objects;
	private Activity activity;
	public static final int SIZE_DECREASE = 10;
	private LayoutInflater inflater;
	/**
	 * Chosen once in the constructor and handed to each child adapter, so all three levels use the
	 * same flag set.
	 */
	private boolean isMyReiseCheck = false;

	/**
	 * Child keys (a child's place among the children of all groups) whose nested list is
	 * expanded. The child adapters fill it from their expand and collapse callbacks, and each key
	 * appears at most once.
	 */
	private ArrayList<Integer> expandedChildren = new ArrayList<Integer>();

	public MenuScreenReiseCheckGroupAdapter(Activity activity, ArrayList<Reisecheck_Group> objects, boolean isMyReiseCheck) 
	{
		this.objects = objects;
		this.activity = activity;
		inflater = (LayoutInflater)activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.isMyReiseCheck = isMyReiseCheck;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return objects.get(groupPosition).getChilds().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	
	@Override
	public View getChildView(final int groupPosition,	int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		Reisecheck_Group_Type object = (Reisecheck_Group_Type )getChild(groupPosition, childPosition);
		// Every child view this adapter returns is a CustomExpandableListView, so a recycled
		// convertView can be cast and reused; only its adapter is replaced.
		CustomExpandableListView subObjects = (CustomExpandableListView) convertView;
		if(subObjects == null)
		{
			subObjects = new CustomExpandableListView(activity);
			// The default group indicator is removed because the nested group rows draw their own
			// plus/minus icon.
			subObjects.setGroupIndicator(null);
			subObjects.setIndicatorBounds(60, 80);
		}
		
		// The key counts the children of the groups before, so each group keeps its own expansion.
		int childKey = childPosition;
		// With groups of 3 and 2 children, child 1 of group 1 gets key 3 + 1 = 4.
		for (int i = 0; i < groupPosition; i++)
			childKey += getChildrenCount(i);
		// A new adapter on each bind picks up the current model flags; its expanded state comes
		// only from expandedChildren.
		MenuScreenReiseCheckChildAdapter adapter = new MenuScreenReiseCheckChildAdapter(activity, object, this, isMyReiseCheck, subObjects, childKey);
		subObjects.setAdapter(adapter);
		// The nested list has one group, index 0, which is reopened when its key was saved as
		// expanded.
		if(expandedChildren.contains(childKey))
			subObjects.expandGroup(0);
		return subObjects;
	}
	
	/**
	 * Called by the child adapters after a value tap so the outer rows redraw.
	 */
	public void update()
	{
		this.notifyDataSetChanged();
	}
	

	public void addExpandedChild(int childKey)
	{
		// The contains check keeps entries unique, so one remove clears a key.
		if(!expandedChildren.contains(childKey))
			expandedChildren.add(childKey);
	}
	public void removeExpandedChild(int childKey)
	{
		if(expandedChildren.contains(childKey))
			expandedChildren.remove(expandedChildren.indexOf(childKey));
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return objects.get(groupPosition).getChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return objects.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return objects.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		final Reisecheck_Group object = (Reisecheck_Group) getGroup(groupPosition);
		if (convertView == null) {
			// Outer group rows use exp_list_element without extra padding, unlike the nested
			// levels.
			convertView = inflater.inflate(R.layout.exp_list_element, null);
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.groupindi);
		if(isExpanded)
		{
			Drawable d = ResourceLoader.getDrawable("cb_minus", activity);
			iv.setImageDrawable(d);
		}
		else
		{
			Drawable d = ResourceLoader.getDrawable("cb_plus", activity);
			iv.setImageDrawable(d);
		}
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setText(object.getData());
		 
		overrideLayoutHeight(name);

		final ImageView img = (ImageView)convertView.findViewById(R.id.checkbox);

		if(!isMyReiseCheck)
		{
			//update icon
			if(object.isSelected())
			{
				Drawable d = ResourceLoader.getDrawable("cb_enable", activity);
				img.setImageDrawable(d);
			}
			else if(object.hasElements())
			{
				Drawable d = ResourceLoader.getDrawable("cb_have_elements", activity);
				img.setImageDrawable(d);
			}
			else 
			{
				Drawable d = ResourceLoader.getDrawable("cb_disable", activity);
				img.setImageDrawable(d);
			}
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					//delete
					if(object.isSelected())
					{
						object.setSelected(false);
						Drawable d = ResourceLoader.getDrawable("cb_disable", activity);
						img.setImageDrawable(d);
						for(Reisecheck_Group_Type rgt : object.getChilds())
						{
							rgt.setSelected(false);
							for(Reisecheck_Group_Type_Value rgtv : rgt.getValues())
							{
								rgtv.setSelected(false);
							}
						}
					}
					//add
					else
					{
						object.setSelected(true);
						Drawable d = ResourceLoader.getDrawable("cb_enable", activity);
						img.setImageDrawable(d);
						for(Reisecheck_Group_Type rgt : object.getChilds())
						{
							rgt.setSelected(true);
							for(Reisecheck_Group_Type_Value rgtv : rgt.getValues())
							{
								rgtv.setSelected(true);
							}
						}
					}
					// One refresh rebinds the child rows; this builds new child adapters, which
					// show the cascaded flags.
					MenuScreenReiseCheckGroupAdapter.this.notifyDataSetChanged();
				}
			});

		}
		//my reisecheck
		else
		{

			//update icon
			if(object.isChecked())
			{
				Drawable d = ResourceLoader.getDrawable("r_cb_enable", activity);
				img.setImageDrawable(d);
			}
			else if(object.hasCheckedElements())
			{
				Drawable d = ResourceLoader.getDrawable("r_cb_have_elements", activity);
				img.setImageDrawable(d);
			}
			else 
			{
				Drawable d = ResourceLoader.getDrawable("r_cb_disable", activity);
				img.setImageDrawable(d);
			}

			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					//delete
					if(object.isChecked())
					{
						object.setChecked(false);
						Drawable d = ResourceLoader.getDrawable("r_cb_disable", activity);
						img.setImageDrawable(d);
						for(Reisecheck_Group_Type rgt : object.getChilds())
						{
							rgt.setChecked(false);
							for(Reisecheck_Group_Type_Value rgtv : rgt.getValues())
							{
								rgtv.setChecked(false);
							}
						}
					}
					//add
					else
					{
						object.setChecked(true);
						Drawable d = ResourceLoader.getDrawable("r_cb_enable", activity);
						img.setImageDrawable(d);
						for(Reisecheck_Group_Type rgt : object.getChilds())
						{
							rgt.setChecked(true);
							for(Reisecheck_Group_Type_Value rgtv : rgt.getValues())
							{
								rgtv.setChecked(true);
							}
						}
					}
					MenuScreenReiseCheckGroupAdapter.this.notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private static int mDefaultHeight = -1;
	/**
	 * This class keeps its own static cached height, separate from the child adapter's and shared
	 * by all its instances; it is read once, and each call then sets the height 10 below that
	 * value.
	 */
	public static void overrideLayoutHeight(TextView pTextView)
	{
		ViewGroup.LayoutParams aParams = pTextView.getLayoutParams();
		if (mDefaultHeight == -1)
		{
			mDefaultHeight = aParams.height;
		}
		aParams.height = mDefaultHeight - SIZE_DECREASE; 
	}


}
