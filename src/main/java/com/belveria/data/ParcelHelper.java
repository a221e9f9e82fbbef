/*
 * Static helpers that let a null Date or Integer cross a Parcel.
 */
package com.belveria.data;

import android.os.Parcel;

import java.util.Date;

/**
 * Writes and reads the nullable values of the model's parcels.
 */
final class ParcelHelper {

    private ParcelHelper() {
    }

    static void writeDate(Parcel dest, Date date) {
        // Long.MIN_VALUE marks null, so a date of exactly that many milliseconds reads back as
        // null.
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    static void writeInteger(Parcel dest, Integer value) {
        dest.writeValue(value);
    }

    static Integer readInteger(Parcel in) {
        return (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
