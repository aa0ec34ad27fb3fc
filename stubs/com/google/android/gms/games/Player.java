// Stand-in for Play Games Services v2's Player: the signed-in player.
package com.google.android.gms.games;

public interface Player {
}
