/*
 * The raw Object methods forward to typed helpers, so callers of the untyped Creator interface
 * still get RallenexStatusResponse objects and arrays.
 */
package com.rallenex.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds RallenexStatusResponse objects, and arrays of them, from a
 * Parcel.
 */
class RallenexStatusResponseCreator implements Parcelable.Creator {

    public RallenexStatusResponse createResponse(Parcel source) {
        return new RallenexStatusResponse(source);
    }

    public RallenexStatusResponse[] newResponseArray(int size) {
        // Slots in the new array stay null until the caller fills them.
        return new RallenexStatusResponse[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createResponse(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newResponseArray(size);
    }

}
