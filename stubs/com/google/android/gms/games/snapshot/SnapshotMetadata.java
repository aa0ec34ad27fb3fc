// Stand-in for Play Games Services v2's SnapshotMetadata: names a saved game; Parcelable so it can travel in an Intent.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the unique name; the library's metadata also gives description, cover image and
 * timestamps.
 */
public final class SnapshotMetadata implements Parcelable {
    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueName);
    }

    public static final Parcelable.Creator<SnapshotMetadata> CREATOR = new Parcelable.Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel source) {
            return new SnapshotMetadata(source.readString());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
