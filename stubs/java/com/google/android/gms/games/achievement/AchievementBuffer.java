/*
 * Stand-in for Google Play services' games client: the loaded achievements, as "id: steps" or
 * "id: unlocked" lines, released by close.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private final List<String> mAchievements;

    public AchievementBuffer(List<String> achievements) {
        mAchievements = new ArrayList<>(achievements);
    }

    public void close() {
        mAchievements.clear();
    }
}
