/*
 * Stand-in for Google Play services (common library), interface SafeParcelable. The app's
 * com.google.android.gms.internal.ParcelableRecord implements it and overrides only the Parcelable
 * methods, so here it is a plain Parcelable.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}
