// Stand-in for android-maps-utils (com.google.maps.android.clustering.ClusterItem): something with a position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
