// Stand-in for Play Games Services v2's SnapshotMetadataChange: the cover image and description given with a commit (the in-memory saves keep only their bytes).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public abstract class SnapshotMetadataChange {
    public static final class Builder {
        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange() {
            };
        }
    }
}
