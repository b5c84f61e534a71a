/*
 * Reuses the base start grid activity unchanged under this package.
 */
package com.wellatix.android.guide.florida;

public class StartActivityGrid extends com.wellatix.android.guide.StartActivityGrid {
	
}
