/*
 * Parcelable carrier of a network name, a state code and a speed, so the three values can travel
 * in an Intent extra. The Parcel constructor and writeToParcel must handle the fields in the same
 * order and types (string, int, double), or the values come back shifted.
 */
package com.jalvavo.speedtest.netmaster.model.speed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The finished speed test handed to the result screen; speed in bytes per second.
 */
public class ResultPackage implements Parcelable {
    private String networkName;
    private int state;
    private double speed;

    public ResultPackage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a null networkName written with writeString
     * comes back as null.
     */
    protected ResultPackage(Parcel in) {
        networkName = in.readString();
        state = in.readInt();
        speed = in.readDouble();
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkName);
        dest.writeInt(state);
        dest.writeDouble(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android runtime looks up this static field by name to rebuild instances; newArray only
     * allocates an empty array.
     */
    public static final Creator<ResultPackage> CREATOR = new Creator<ResultPackage>() {
        @Override
        public ResultPackage createFromParcel(Parcel in) {
            return new ResultPackage(in);
        }

        @Override
        public ResultPackage[] newArray(int size) {
            return new ResultPackage[size];
        }
    };
}
