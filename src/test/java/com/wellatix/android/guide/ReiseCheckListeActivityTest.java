/*
 * Tests the two checklist screens. Both are reached by resolving a menu item's headline through
 * DisplayController, and both are built with an ActivityController so they can be recreated. Ticks
 * are made by clicking checkboxes in views taken straight from the adapters. The screen is then
 * recreated to show the state was stored, and TTG_App.reiseCheckSaved reports whether the travel
 * checklist has been saved. The structure is a list of groups whose child views are themselves
 * ExpandableListViews of types, and each type holds values.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.Reisecheck_Group;
import com.wellatix.android.guide.helper.Reisecheck_Group_Type_Value;
import com.wellatix.android.guide.tlc.DisplayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReiseCheckListeActivityTest {

	/** ticking a whole group of the travel checklist is kept when the screen is recreated */
	@Test
	public void tickedGroupIsKept() throws Exception {
		// The test starts with nothing saved, so a true result after recreation can only come from
		// the tick below.
		assertFalse(TTG_App.reiseCheckSaved(RuntimeEnvironment.getApplication()));
		ActivityController<ReiseCheckListeActivity> aController = open(ReiseCheckListeActivity.class, "Travel checklist");
		ExpandableListView aList = list(aController);
		// getGroupView with a null convertView inflates a fresh row bound to group 0, and clicking
		// its checkbox ticks the whole group.
		aList.getExpandableListAdapter().getGroupView(0, false, null, aList).findViewById(R.id.checkbox).performClick();

		// recreate destroys and rebuilds the activity, so the state asserted next must come from
		// storage and not from the old views.
		aController.recreate();
		assertTrue(TTG_App.reiseCheckSaved(RuntimeEnvironment.getApplication()));
		ExpandableListAdapter aAdapter = list(aController).getExpandableListAdapter();
		assertEquals("Documents", ((Reisecheck_Group) aAdapter.getGroup(0)).getData());
		assertTrue(((Reisecheck_Group) aAdapter.getGroup(0)).isSelected());
		assertFalse(((Reisecheck_Group) aAdapter.getGroup(1)).hasElements());
	}

	/** a value ticked in my checklist is kept there and does not tick the travel checklist */
	@Test
	public void myTickIsKeptApart() throws Exception {
		ActivityController<MyReiseCheckListeActivity> aController = open(MyReiseCheckListeActivity.class, "My checklist");
		ExpandableListView aList = list(aController);
		// The child view at group 0, child 0 is a nested ExpandableListView. Its own child 0,0 is
		// the first value of the first type.
		ExpandableListView aNested = (ExpandableListView) aList.getExpandableListAdapter().getChildView(0, 0, false, null, aList);
		aNested.getExpandableListAdapter().getChildView(0, 0, false, null, aNested).findViewById(R.id.checkbox).performClick();

		aController.recreate();
		assertTrue(firstValue(aController).isChecked());
		// Opening the travel checklist afterwards shows the tick stayed in my checklist only: the
		// travel checklist's first value is not selected.
		assertFalse(firstValue(open(ReiseCheckListeActivity.class, "Travel checklist")).isSelected());
	}

	/** a type expanded in the first group leaves the same place in the next group collapsed */
	@Test
	public void expandedTypeStaysInItsGroup() throws Exception {
		ExpandableListView aList = list(open(ReiseCheckListeActivity.class, "Travel checklist"));
		((ExpandableListView) aList.getExpandableListAdapter().getChildView(0, 0, false, null, aList)).expandGroup(0);
		// Each group has its own nested list at child 0. Expanding type 0 in group 0 must not show
		// type 0 of group 1 as expanded.
		assertFalse(((ExpandableListView) aList.getExpandableListAdapter().getChildView(1, 0, false, null, aList)).isGroupExpanded(0));
	}

	/**
	 * Resolves the headline's menu item to an Intent and asserts its target class before building.
	 * A wrong screen therefore fails here rather than at a cast. The controller is returned after
	 * setup().
	 */
	private static <T extends ReiseCheckListeActivity> ActivityController<T> open(Class<T> pClass, String pHeadline) throws Exception {
		Context aContext = RuntimeEnvironment.getApplication();
		Intent aIntent = DisplayController.handle(aContext, MyGuideListActivityTest.menuItem(aContext, pHeadline));
		assertEquals(pClass.getName(), aIntent.getComponent().getClassName());
		return Robolectric.buildActivity(pClass, aIntent).setup();
	}

	private static ExpandableListView list(ActivityController<?> pController) {
		return (ExpandableListView) pController.get().findViewById(R.id.reisecheck_list);
	}

	/**
	 * First group, first type, first value: the value the my-checklist test ticks.
	 */
	private static Reisecheck_Group_Type_Value firstValue(ActivityController<?> pController) {
		return ((Reisecheck_Group) list(pController).getExpandableListAdapter().getGroup(0)).getChilds().get(0).getValues().get(0);
	}
}
