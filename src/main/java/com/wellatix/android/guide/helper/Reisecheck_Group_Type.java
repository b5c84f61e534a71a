/*
 * Middle level of the checklist tree, holding values and deriving its selected and checked states
 * from them the same way the group derives its states from its types.
 */
package com.wellatix.android.guide.helper;

import java.util.ArrayList;

public class Reisecheck_Group_Type
{
	private String data;
	private String id;
	private boolean isSelected = false;
	private boolean isChecked;
	private ArrayList<Reisecheck_Group_Type_Value> values;

	public Reisecheck_Group_Type(String data, String id)
	{
		this.data = data;
		this.id = id;
		this.values = new ArrayList<Reisecheck_Group_Type_Value>();
	}

	public String getData()
	{
		return data;
	}

	public String getId()
	{
		return id;
	}

	public void addValue(Reisecheck_Group_Type_Value vlaue)
	{
		this.values.add(vlaue);
	}

	public ArrayList<Reisecheck_Group_Type_Value> getValues()
	{
		return values;
	}

	public void removeValue(Reisecheck_Group_Type_Value value)
	{
		this.values.remove(value);
	}

	/**
	 * True only when every value is selected, also for an empty list; the stored flag is set to
	 * true on each call, so a value from setSelected does not survive it.
	 */
	public boolean isSelected()
	{
		this.isSelected = true;
		for(Reisecheck_Group_Type_Value value : this.values)
		{
			if(!value.isSelected())
			{
				return false;
			}
		}
		return isSelected;
	}

	public void setSelected(boolean value)
	{
		this.isSelected = value;
	}

	/**
	 * Counts as having elements when at least one value is selected, and the group's hasElements
	 * builds on this result.
	 */
	public boolean hasElements()
	{
		boolean hasElements = false;
		for(Reisecheck_Group_Type_Value value : this.values)
		{
			if(value.isSelected())
			{
				hasElements = true;
				break;
			}
		}
		return hasElements;
	}

	/**
	 * Every value must be checked; the empty list and the stored flag behave as in isSelected.
	 */
	public boolean isChecked()
	{
		this.isChecked = true;
		for(Reisecheck_Group_Type_Value value : this.values)
		{
			if(!value.isChecked())
			{
				return false;
			}
		}
		return isChecked;
	}

	public void setChecked(boolean value)
	{
		this.isChecked = value;
	}

	/**
	 * True when any value is checked, and false for an empty list.
	 */
	public boolean hasCheckedElements()
	{
		boolean hasElements = false;
		for(Reisecheck_Group_Type_Value value : this.values)
		{
			if(value.isChecked())
			{
				hasElements = true;
				break;
			}
		}
		return hasElements;
	}
}
