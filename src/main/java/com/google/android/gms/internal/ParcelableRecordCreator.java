package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Creator of {@link ParcelableRecord}: writes its fields to a Parcel and reads them back in the
 * same order (version, name, items, type, label).
 */
public class ParcelableRecordCreator implements Parcelable.Creator<ParcelableRecord> {

    /**
     * The write order here must match the read order in createFromParcel field for field; changing
     * one without the other shifts every later field.
     */
    static void writeRecord(ParcelableRecord record, Parcel out, int flags) {
        out.writeInt(record.getVersion());
        out.writeString(record.getName());
        out.writeList(record.getItems());
        out.writeInt(record.getType());
        out.writeString(record.getLabel());
    }

    @Override
    public ParcelableRecord createFromParcel(Parcel in) {
        int version = in.readInt();
        String name = in.readString();
        // List items are rebuilt with the class loader of ParcelableRecord.
        List items = in.readArrayList(ParcelableRecord.class.getClassLoader());
        int type = in.readInt();
        String label = in.readString();
        return new ParcelableRecord(version, name, items, type, label);
    }

    @Override
    public ParcelableRecord[] newArray(int size) {
        return new ParcelableRecord[size];
    }
}
