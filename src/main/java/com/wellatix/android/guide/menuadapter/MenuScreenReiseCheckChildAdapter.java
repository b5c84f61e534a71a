/*
 * Shows one Reisecheck_Group_Type as a nested expandable list with a single group: the type is the
 * group row, and each of its values is a child row, each with a checkbox-style icon.
 * isMyReisecheck picks which flag pair is read and toggled: selected with the "cb_" drawables, or
 * checked with the "r_cb_" drawables. A tap on the group icon sets the type and all its values,
 * and a tap on a value icon sets that value alone; both then refresh this adapter and the owning
 * MenuScreenReiseCheckGroupAdapter. Expand and collapse are reported to that adapter under
 * childPos, because it builds a new instance of this class on every bind.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.Reisecheck_Group_Type;
import com.wellatix.android.guide.helper.Reisecheck_Group_Type_Value;
import com.wellatix.android.guide.helper.ResourceLoader;

public class MenuScreenReiseCheckChildAdapter extends BaseExpandableListAdapter
{

	private Activity activity;
	public static final int SIZE_DECREASE = 10;
	private LayoutInflater inflater;

	/**
	 * The single group of this adapter; its getValues() list supplies the child rows, so a child
	 * position indexes straight into it.
	 */
	private Reisecheck_Group_Type object;
	/**
	 * Notified after every tap so the outer list redraws; it also stores this list's expansion
	 * state under childPos.
	 */
	private MenuScreenReiseCheckGroupAdapter parentAdapter;
	/**
	 * The nested list this adapter fills, scrolled after a value tap.
	 */
	private ExpandableListView listview;

	/**
	 * When true, the checked flags and "r_cb_" icons are used; when false, the selected flags and
	 * "cb_" icons.
	 */
	private boolean isMyReisecheck;

	/**
	 * Place of this nested list among the children of all groups, used as the key for the
	 * expansion state kept by the parent adapter.
	 */
	private int childPos;



	public MenuScreenReiseCheckChildAdapter(Activity activity, Reisecheck_Group_Type object, MenuScreenReiseCheckGroupAdapter parent, boolean myReiseCheck, ExpandableListView listview, int childPos) {
		this.activity = activity;
		this.object = object;
		this.parentAdapter = parent;
		inflater = (LayoutInflater)activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.isMyReisecheck = myReiseCheck;
		this.listview = listview;
		this.childPos = childPos;
	}


	@Override
	public Reisecheck_Group_Type_Value getChild(int groupPosition,
			int childPosition) {
		// groupPosition is ignored because the adapter has exactly one group.
		return object.getValues().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public  View getChildView(final int groupPosition,	final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		// Shadows the field: from here on, object is this row's value, and the click listeners
		// below capture it.
		final Reisecheck_Group_Type_Value object = getChild(0, childPosition);
		// Padding is added only when a row is inflated; a recycled row already carries it, so
		// adding it on every bind would push the text further right each time.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exp_list_element3, null);
			// Indents value rows by 40dp, twice the group row's 20dp, so they sit under their
			// type; on a display with density 2.0 this gives 80 px, truncated to int.
			float dip = 40f;
			Resources r = activity.getResources();
			float px = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 
					dip, 
					r.getDisplayMetrics()
					);
			convertView.setPadding(convertView.getPaddingLeft()+(int)px, 
					convertView.getPaddingTop(),	
					convertView.getPaddingRight(), 
					convertView.getPaddingBottom());
		}
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setText(object.getValue());
		overrideLayoutHeight(name);

		final ImageView img = (ImageView)convertView.findViewById(R.id.checkbox);
		//update icon
		if(!isMyReisecheck)
		{
			if(object.isSelected())
			{
				Drawable d = ResourceLoader.getDrawable("cb_enable", activity);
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
					//delete reisecheck value
					if(object.isSelected())
					{
						object.setSelected(false);
						Drawable d = ResourceLoader.getDrawable("cb_disable", activity);
						img.setImageDrawable(d);
					}
					//add reisecheck value
					else
					{
						object.setSelected(true);
						Drawable d = ResourceLoader.getDrawable("cb_enable", activity);
						img.setImageDrawable(d);
					}
					// Refreshes this nested list, whose group icon may change, then the outer
					// list; groupPosition is always 0 here because getGroupCount returns 1, so the
					// scroll goes to the top of the nested list.
					MenuScreenReiseCheckChildAdapter.this.notifyDataSetChanged();
					parentAdapter.update();
					listview.smoothScrollToPosition(groupPosition);
				}
			});
		}
		else
		{
			if(object.isChecked())
			{
				Drawable d = ResourceLoader.getDrawable("r_cb_enable", activity);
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
					//delete reisecheck value
					if(object.isChecked())
					{
						object.setChecked(false);
						Drawable d = ResourceLoader.getDrawable("r_cb_disable", activity);
						img.setImageDrawable(d);
					}
					//add reisecheck value
					else
					{
						object.setChecked(true);
						Drawable d = ResourceLoader.getDrawable("r_cb_enable", activity);
						img.setImageDrawable(d);
					}
					MenuScreenReiseCheckChildAdapter.this.notifyDataSetChanged();
					parentAdapter.update();
					listview.smoothScrollToPosition(groupPosition);
				}
			});
		}


		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return object.getValues().size();
	}
	@Override
	public Reisecheck_Group_Type getGroup(int groupPosition) {
		return object;
	}

	@Override
	public int getGroupCount() {
		// Always one group: the Reisecheck_Group_Type itself.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		Reisecheck_Group_Type object = getGroup(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exp_list_element2, null);
			// Group rows get 20dp of extra left padding, half the child indent, again only at
			// inflation.
			float dip = 20f;
			Resources r = activity.getResources();
			float px = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 
					dip, 
					r.getDisplayMetrics()
					);
			convertView.setPadding(convertView.getPaddingLeft()+(int)px, 
					convertView.getPaddingTop(),	
					convertView.getPaddingRight(), 
					convertView.getPaddingBottom());
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.groupindi);
		// The row draws its own plus/minus indicator, since the parent adapter turns off the
		// nested list's default one.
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

		if(!isMyReisecheck)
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
						for(Reisecheck_Group_Type_Value rgtv : object.getValues())
						{
							rgtv.setSelected(false);
						}
					}
					//add
					else
					{
						object.setSelected(true);
						Drawable d = ResourceLoader.getDrawable("cb_enable", activity);
						img.setImageDrawable(d);
						for(Reisecheck_Group_Type_Value rgtv : object.getValues())
						{
							rgtv.setSelected(true);
						}
					}
					// Calls parentAdapter.notifyDataSetChanged directly, which is what update()
					// also does; unlike a value tap, it does not scroll.
					MenuScreenReiseCheckChildAdapter.this.notifyDataSetChanged();
					parentAdapter.notifyDataSetChanged();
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
						for(Reisecheck_Group_Type_Value rgtv : object.getValues())
						{
							rgtv.setChecked(false);
						}
					}
					//add
					else
					{
						object.setChecked(true);
						Drawable d = ResourceLoader.getDrawable("r_cb_enable", activity);
						img.setImageDrawable(d);
						for(Reisecheck_Group_Type_Value rgtv : object.getValues())
						{
							rgtv.setChecked(true);
						}
					}
					MenuScreenReiseCheckChildAdapter.this.notifyDataSetChanged();
					parentAdapter.notifyDataSetChanged();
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

	/**
	 * Holds the height read from the first TextView passed in, with -1 meaning not yet read; it is
	 * static, so every instance of this class and both row types share it.
	 */
	private static int mDefaultHeight = -1;
	public static void overrideLayoutHeight(TextView pTextView)
	{
		ViewGroup.LayoutParams aParams = pTextView.getLayoutParams();
		if (mDefaultHeight == -1)
		{
			mDefaultHeight = aParams.height;
		}
		// Computed from the cached value rather than the current one, so repeated binds of a
		// recycled row never shrink it further; a default of 50 stays at 40.
		aParams.height = mDefaultHeight - SIZE_DECREASE; 
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// childPos, not groupPosition (always 0), identifies this nested list in the parent's
		// expansion set.
		parentAdapter.removeExpandedChild(childPos);
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Recorded in the parent so that, when the parent rebinds this row with a new adapter, it
		// can reopen the group.
		parentAdapter.addExpandedChild(childPos);
		super.onGroupExpanded(groupPosition);
	}
}
