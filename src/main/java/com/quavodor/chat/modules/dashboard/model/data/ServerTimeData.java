/*
 * Carries the server's current time as seconds, milliseconds, and UTC and local date strings. It
 * is an AppData result and is also Parcelable, so it can be passed through a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, two longs and then two
 * strings. Changing one order without the other would put values into the wrong fields.
 */
package com.quavodor.chat.modules.dashboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.chat.application.model.data.AppData;

public class ServerTimeData extends AppData implements Parcelable {

    public ServerTimeData() {
    }

    private long timeInseconds;
    private long timeInMillis;
    private String dateUtc;
    private String dateLocal;

    protected ServerTimeData(Parcel in) {
        timeInseconds = in.readLong();
        timeInMillis = in.readLong();
        dateUtc = in.readString();
        dateLocal = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances and arrays from a Parcel.
     * It delegates to the Parcel constructor.
     */
    public static final Creator<ServerTimeData> CREATOR = new Creator<ServerTimeData>() {
        @Override
        public ServerTimeData createFromParcel(Parcel in) {
            return new ServerTimeData(in);
        }

        @Override
        public ServerTimeData[] newArray(int size) {
            return new ServerTimeData[size];
        }
    };

    public long getTimeInseconds() {
        return timeInseconds;
    }

    public void setTimeInseconds(long timeInseconds) {
        this.timeInseconds = timeInseconds;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
    }

    public String getDateLocal() {
        return dateLocal;
    }

    public void setDateLocal(String dateLocal) {
        this.dateLocal = dateLocal;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(timeInseconds);
        parcel.writeLong(timeInMillis);
        parcel.writeString(dateUtc);
        parcel.writeString(dateLocal);
    }
}
