/*
 * Stand-in for Google Play services' games client: told when achievements have loaded.
 */
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener {
    void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
