// Stand-in for BeyondAR's WorldPlugin (com.beyondar.android.plugin.WorldPlugin): told when the World changes.
package com.beyondar.android.plugin;

import com.beyondar.android.world.World;

public interface WorldPlugin {

	/** called once when the plugin is added to the world */
	void setup(World pWorld);

	/** called after an object was added, the world was cleared or its position changed */
	void onWorldChanged();
}
