/*
 * Changes only which screen MyGuideNewActivity opens to pick the place.
 */
package com.wellatix.android.guide.dialogs;

import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.SetLocationActivityOffline;
import com.wellatix.android.guide.helper.TabletHelper;

/**
 * Tablet variant of the "my guide" form, shown as a dialog; the place is picked in the map dialog
 * (offline maps: the offline map screen). Returns the new entry as "tlc.travelitem" (the split
 * screen's list starts it for result 9).
 */
public class MyGuideNewActivity_Dialog extends MyGuideNewActivity {

	@Override
	protected Class<?> getLocationPicker() {
		// In offline mode, as TabletHelper reports it, SetLocationActivityOffline is used;
		// otherwise the SetLocationDialog map is used.
		return TabletHelper.isOffline(this) ? SetLocationActivityOffline.class : SetLocationDialog.class;
	}
}
