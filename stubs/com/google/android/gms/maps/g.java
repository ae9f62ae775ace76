/*
 * Stand-in for Google Play services maps, the marker click listener under its obfuscated name "g" as
 * StatusMarkerClickListener implements it. a(marker) returns true when it has handled the tap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.d;

public interface g {

	boolean a(d marker);
}
