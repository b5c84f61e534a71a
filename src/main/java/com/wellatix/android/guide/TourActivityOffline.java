package com.wellatix.android.guide;

/**
 * The tour with offline maps (DisplayController's choice when map_type is "offline", or "online"
 * with an installed "isOffmap" content): the tour list of TourActivity, whose map action opens
 * MapFragmentActivity, which then shows the steps on the offline map (MapFragmentOffline).
 * Extra: "tlc.displaycontext" (loaded).
 */
public class TourActivityOffline extends TourActivity {
}
