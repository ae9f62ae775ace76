/*
 * Stand-in for Google Play services maps, the info-window adapter under its obfuscated name "f" as
 * StatusInfoWindowAdapter implements it. b(marker) gives the whole window (null: use the default
 * frame), a(marker) gives the contents put into that frame.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.d;

public interface f {

	View a(d marker);

	View b(d marker);
}
