// Stand-in for Play Games Services v2's achievement; each component is named after the accessor
// that SheepPlayGamesBridge calls.
package com.google.android.gms.games.achievement;

public record Achievement(String getAchievementId, int getState) {
    public static final int STATE_UNLOCKED = 0;
}
