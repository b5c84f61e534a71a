/*
 * Its one method maps a context and an item to an Intent and may throw any exception.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;

/**
 * Routing hook of a single project: DisplayController asks it first and takes a non-null Intent as is.
 */
public interface ProjectDisplayController {

	Intent handle(Context pContext, TravelItem pTravelItem) throws Exception;
}
