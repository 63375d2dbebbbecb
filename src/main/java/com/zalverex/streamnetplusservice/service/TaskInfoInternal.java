/*
 * A Parcelable task record with a uri and a state. The state crosses the binder as its enum
 * ordinal and is looked up again on read.
 */
package com.zalverex.streamnetplusservice.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task as the StreamNet+ service reports it over its binder: the uri and the state, sent as the
 * TaskStateType ordinal.
 */
public class TaskInfoInternal implements Parcelable {
    public final String uri;
    public final TaskStateType state;

    public TaskInfoInternal(String uri, TaskStateType state) {
        this.uri = uri;
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        // Because the ordinal is written, a null state throws here. Both sides must also declare
        // the TaskStateType constants in the same order.
        dest.writeInt(state.ordinal());
    }

    public static final Creator<TaskInfoInternal> CREATOR = new Creator<TaskInfoInternal>() {
        public TaskInfoInternal createFromParcel(Parcel in) {
            // The reading order matches writeToParcel: the uri first, then the ordinal. An ordinal
            // the local enum lacks, such as 5 when only 3 constants exist, throws
            // ArrayIndexOutOfBoundsException.
            return new TaskInfoInternal(in.readString(), TaskStateType.values()[in.readInt()]);
        }

        public TaskInfoInternal[] newArray(int size) {
            return new TaskInfoInternal[size];
        }
    };
}
