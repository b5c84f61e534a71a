// Stand-in for BeyondAR's OnClickBeyondarObjectListener (com.beyondar.android.view.OnClickBeyondarObjectListener).
package com.beyondar.android.view;

import com.beyondar.android.world.BeyondarObject;

import java.util.ArrayList;

public interface OnClickBeyondarObjectListener {

	/** the tapped objects, nearest first; never called with an empty list */
	void onClickBeyondarObject(ArrayList<BeyondarObject> pBeyondarObjects);
}
