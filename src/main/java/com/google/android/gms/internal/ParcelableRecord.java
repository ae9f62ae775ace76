/*
 * Holds a version, name, item list, type and label for passing through an Android Parcel, with the
 * writing handed to ParcelableRecordCreator.writeRecord.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableRecord implements SafeParcelable {
    public static final ParcelableRecordCreator CREATOR = new ParcelableRecordCreator();
    private final String name;
    private final List items;
    private final int type;
    private final String label;
    private final int version;

    ParcelableRecord(int version, String name, List items, int type, String label) {
        this.items = new ArrayList<>();
        this.version = version;
        this.name = name;
        // Copies the caller's items so that later changes to that list leave this record
        // unchanged; a null list throws NullPointerException here.
        this.items.addAll(items);
        this.type = type;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public List getItems() {
        // Returns a fresh copy, so callers cannot alter the stored items.
        return new ArrayList<>(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelableRecordCreator.writeRecord(this, out, flags);
    }
}
