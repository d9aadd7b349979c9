/*
 * Holds the summary of one size chart for a list row and passes it through a Parcel, so
 * writeToParcel and the private Parcel constructor must agree on field order. createAt has no
 * accessor and is set only when an item is rebuilt from a Parcel.
 */
package com.dalratro.mysizeid.model.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SizeChartListItem implements Parcelable {
    private long sizeChartId;
    private String name;
    private String createAt;
    private String garmentSize;
    private boolean isDoubleSize;

    public long getSizeChartId() {
        return sizeChartId;
    }

    /**
     * Takes a boxed Long that is unboxed into the long field, so a null argument throws
     * NullPointerException.
     */
    public void setSizeChartId(Long sizeChartId) {
        this.sizeChartId = sizeChartId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGarmentSize() {
        return garmentSize;
    }

    public void setGarmentSize(String garmentSize) {
        this.garmentSize = garmentSize;
    }

    public boolean isDoubleSize() {
        return isDoubleSize;
    }

    public void setDoubleSize(boolean doubleSize) {
        isDoubleSize = doubleSize;
    }

    public SizeChartListItem() {
    }

    /**
     * Reads must follow the order writeToParcel writes: name, createAt, garmentSize, sizeChartId,
     * then isDoubleSize.
     */
    private SizeChartListItem(Parcel in) {
        name = in.readString();
        createAt = in.readString();
        garmentSize = in.readString();
        sizeChartId = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isDoubleSize = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(createAt);
        dest.writeString(garmentSize);
        dest.writeLong(sizeChartId);
        dest.writeByte((byte) (isDoubleSize ? 1 : 0));
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild items from a Parcel and to size
     * arrays of them.
     */
    public static final Creator<SizeChartListItem> CREATOR = new Creator<SizeChartListItem>() {
        @Override
        public SizeChartListItem createFromParcel(Parcel in) {
            return new SizeChartListItem(in);
        }

        @Override
        public SizeChartListItem[] newArray(int size) {
            return new SizeChartListItem[size];
        }
    };
}
