/*
 * A HashMap of string pairs that can cross a binder. It writes its size and then alternating keys
 * and values, and it rebuilds itself from the same layout. Construction copies the given map.
 */
package com.zalverex.streamnetplusservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The request headers of a getPlayURL call to the StreamNet+ service, written to the Parcel as
 * the entry count followed by each key and value.
 */
public class MyMap extends HashMap<String, String> implements Parcelable {

    /**
     * Copies the entries of the given map; a null map makes HashMap's constructor throw.
     */
    public MyMap(Map<String, String> map) {
        super(map);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size comes first so the reader knows how many pairs follow. For example, {a=1, b=2}
        // is written as 2, a, 1, b, 2, with the pair order taken from the hash map's iteration.
        dest.writeInt(size());
        for (Map.Entry<String, String> entry : entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<MyMap> CREATOR = new Creator<MyMap>() {
        public MyMap createFromParcel(Parcel in) {
            MyMap map = new MyMap(new HashMap<String, String>());
            // Counts down from the size that was written, so a count of zero gives an empty map.
            // Java evaluates arguments left to right, so the key is read before the value.
            for (int i = in.readInt(); i > 0; i--) {
                map.put(in.readString(), in.readString());
            }
            return map;
        }

        public MyMap[] newArray(int size) {
            return new MyMap[size];
        }
    };
}
