/*
 * Holds one checklist entry: the text and id given at construction, which have no setters, and two
 * flags that both start false and change only through their own setters, independently of each
 * other.
 */
package com.wellatix.android.guide.helper;

/**
 * One entry of a checklist type: its text and the selected (Reisecheck) and checked
 * (my Reisecheck) flags.
 */
public class Reisecheck_Group_Type_Value
{
	private String value;
	private String id;
	private boolean isSelected = false;
	private boolean isChecked = false;

	public Reisecheck_Group_Type_Value(String value, String id)
	{
		this.value = value;
		this.id = id;
	}

	public String getValue()
	{
		return value;
	}

	public String getId()
	{
		return id;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean value)
	{
		this.isSelected = value;
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setChecked(boolean value)
	{
		this.isChecked = value;
	}
}
