// Stand-in for Play Games Services v2's SnapshotsClient: saved games, opened and committed by unique name.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

/**
 * DataOrConflict here carries only data and lacks the library's isConflict and getConflict, so
 * conflict handling cannot be exercised.
 */
public interface SnapshotsClient {
    String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                         int maxSnapshots);

    Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound);

    Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy);

    Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange);

    class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
