// Stand-in for Play Games Services v2's PlayGames: a signed-in local player whose saved games, achievements and scores live in memory.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves one local player who is always signed in, unlike the library, which can report the player
 * as not authenticated. Saved games, unlocks, steps and best scores live in static in-memory maps
 * that every client shares, so they last only as long as the process and never reach a server.
 */
public final class PlayGames {
    /** Status code of an ApiException for opening a missing saved game without createIfNotFound. */
    private static final int SNAPSHOT_NOT_FOUND = 26570;

    private static final Map<String, byte[]> SNAPSHOTS = new ConcurrentHashMap<>();
    private static final Set<String> UNLOCKED = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> STEPS = new ConcurrentHashMap<>();
    private static final Map<String, Long> BEST_SCORES = new ConcurrentHashMap<>();

    private static final Player LOCAL_PLAYER = new Player() {
    };

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return () -> Tasks.forResult(new AuthenticationResult(true));
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return () -> Tasks.forResult(LOCAL_PLAYER);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new LocalSnapshotsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new LocalAchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LocalLeaderboardsClient();
    }

    /** Stand-in only: the ids of all unlocked achievements. */
    public static Set<String> getUnlockedAchievements() {
        return Collections.unmodifiableSet(new HashSet<>(UNLOCKED));
    }

    /** Stand-in only: the steps added to an incremental achievement so far (0 if none). */
    public static int getAchievementSteps(String id) {
        return STEPS.getOrDefault(id, 0);
    }

    /** Stand-in only: the best (lowest, as the boards hold times) score submitted to a leaderboard, or null. */
    public static Long getBestScore(String leaderboardId) {
        return BEST_SCORES.get(leaderboardId);
    }

    private static final class LocalSnapshotsClient implements SnapshotsClient {
        @Override
        public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                    int maxSnapshots) {
            return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                    .putExtra("title", title)
                    .putExtra("allowAddButton", allowAddButton)
                    .putExtra("allowDelete", allowDelete)
                    .putExtra("maxSnapshots", maxSnapshots));
        }

        @Override
        public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
            return open(fileName, createIfNotFound, RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
        }

        @Override
        public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
            byte[] stored = SNAPSHOTS.get(fileName);
            if (stored == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND)));
                }
                stored = new byte[0];
                SNAPSHOTS.put(fileName, stored);
            }
            // Never reports a conflict, unlike the library; it hands out a copy, so edits stay
            // private until commitAndClose.
            Snapshot snapshot = new LocalSnapshot(fileName, stored.clone());
            return Tasks.forResult(new DataOrConflict<>(snapshot));
        }

        @Override
        public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
            // The metadata change is ignored, and a Snapshot that this client did not open fails
            // the cast.
            LocalSnapshot local = (LocalSnapshot) snapshot;
            SNAPSHOTS.put(local.name, local.contents.data.clone());
            return Tasks.forResult(new SnapshotMetadata(local.name));
        }
    }

    private static final class LocalSnapshot implements Snapshot {
        final String name;
        final LocalContents contents;

        LocalSnapshot(String name, byte[] data) {
            this.name = name;
            this.contents = new LocalContents(data);
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return contents;
        }
    }

    private static final class LocalContents implements SnapshotContents {
        byte[] data;

        LocalContents(byte[] data) {
            this.data = data;
        }

        @Override
        public byte[] readFully() {
            return data.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            data = content.clone();
            return true;
        }
    }

    private static final class LocalAchievementsClient implements AchievementsClient {
        @Override
        public void unlock(String id) {
            UNLOCKED.add(id);
        }

        @Override
        public void increment(String id, int numSteps) {
            // Steps keep adding up with no cap at the achievement's total, unlike the library.
            STEPS.merge(id, numSteps, Integer::sum);
        }

        @Override
        public Task<Intent> getAchievementsIntent() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        }
    }

    private static final class LocalLeaderboardsClient implements LeaderboardsClient {
        @Override
        public void submitScore(String leaderboardId, long score) {
            // Always keeps the lowest score, whereas the library follows the sort order set for
            // each leaderboard.
            BEST_SCORES.merge(leaderboardId, score, Math::min);
        }

        @Override
        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
        }

        @Override
        public Task<Intent> getAllLeaderboardsIntent() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
        }
    }
}
