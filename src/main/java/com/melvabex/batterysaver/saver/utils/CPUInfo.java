/*
 * Parcelable record of one CPU core: its id, frequency limits, current frequency, online flag, and
 * the sysfs cpufreq directory path built from the id. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, and CREATOR is how a parcel is turned back
 * into an instance. The public constructor sets only the id and path, so the other fields keep
 * their defaults of 0 and false.
 */
package com.melvabex.batterysaver.saver.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class CPUInfo implements Parcelable {
    private int cpuId;
    private int minFreq;
    private int maxFreq;
    private int governorMin;
    private int governorMax;
    private int currentFreq;
    private boolean online;
    private String sysFreqPath;

    public CPUInfo(int cpuId) {
        this.cpuId = cpuId;

        // For example, cpuId 2 gives /sys/devices/system/cpu/cpu2/cpufreq.
        sysFreqPath = String.format("/sys/devices/system/cpu/cpu%1$d/cpufreq", cpuId);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cpuId);
        dest.writeInt(minFreq);
        dest.writeInt(maxFreq);
        dest.writeInt(governorMin);
        dest.writeInt(governorMax);
        dest.writeInt(currentFreq);
        // The boolean is written as 1 or 0, and the reader treats any nonzero value as online.
        dest.writeInt(online ? 1 : 0);
        dest.writeString(sysFreqPath);
    }

    /**
     * Parcelable requires this static field to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<CPUInfo> CREATOR
            = new Parcelable.Creator<CPUInfo>() {
        public CPUInfo createFromParcel(Parcel in) {
            return new CPUInfo(in);
        }

        public CPUInfo[] newArray(int size) {
            return new CPUInfo[size];
        }
    };

    private CPUInfo(Parcel parcel) {
        cpuId = parcel.readInt();
        minFreq = parcel.readInt();
        maxFreq = parcel.readInt();
        governorMin = parcel.readInt();
        governorMax = parcel.readInt();
        currentFreq = parcel.readInt();
        online = parcel.readInt() != 0;
        sysFreqPath = parcel.readString();
    }

    @Override
    public String toString() {
        if (online) {
            return String.format("CPUID=%d minFreq=%d maxFreq=%d govMin=%d govMax=%d current=%d",
                    cpuId, minFreq, maxFreq, governorMin, governorMax, currentFreq);
        } else {
            // Offline cores show only their id.
            return String.format("CPUID=%d offline",
                    cpuId);
        }
    }
}
