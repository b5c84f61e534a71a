/*
 * Top level of a three-level checklist tree: a group holds group types, and each type holds
 * values. Its selected and checked states are derived from its children on every query rather than
 * kept on their own.
 */
package com.wellatix.android.guide.helper;

import java.util.ArrayList;

public class Reisecheck_Group
{
	private String data;
	private String id;
	private boolean isSelected = false;
	private boolean isChecked = false;
	private ArrayList<Reisecheck_Group_Type> groups;

	public Reisecheck_Group(String data, String id)
	{
		this.data = data;
		this.id = id;
		this.groups = new ArrayList<Reisecheck_Group_Type>();
	}

	public void addGroupType(Reisecheck_Group_Type gT)
	{
		this.groups.add(gT);
	}

	public String getData()
	{
		return data;
	}

	public String getId()
	{
		return id;
	}

	public ArrayList<Reisecheck_Group_Type> getChilds()
	{
		return groups;
	}

	public void removeChild(Reisecheck_Group_Type type)
	{
		this.groups.remove(type);
	}

	/**
	 * Returns true only when every child type is selected, and also for an empty list; each call
	 * sets the stored flag to true, replacing what setSelected stored.
	 */
	public boolean isSelected()
	{
		this.isSelected = true;
		for(Reisecheck_Group_Type type : this.groups)
		{
			if(!type.isSelected())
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
	 * True as soon as any child type reports elements; an empty group gives false.
	 */
	public boolean hasElements()
	{
		boolean hasElements = false;
		for(Reisecheck_Group_Type type : this.groups)
		{
			if(type.hasElements())
			{
				hasElements = true;
				break;
			}
		}
		return hasElements;
	}

	public boolean hasCheckedElements()
	{
		boolean hasElements = false;
		for(Reisecheck_Group_Type type : this.groups)
		{
			if(type.hasCheckedElements())
			{
				hasElements = true;
				break;
			}
		}
		return hasElements;
	}


	/**
	 * Applies the same rule as isSelected to the checked state of the child types, including the
	 * empty case and the stored flag.
	 */
	public boolean isChecked()
	{
		this.isChecked = true;
		for(Reisecheck_Group_Type type : this.groups)
		{
			if(!type.isChecked())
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
}
