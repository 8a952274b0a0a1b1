/*
 * Stand-in for Google Play services' games client. connect signs in, answered on the main looper,
 * and fails with a network error when the device has no connected network. Scores (the best per
 * board), achievement steps and unlocks are kept in memory and logged under the tag "GamesClient".
 * As with the real client, asking for a view's intent while not connected throws
 * IllegalStateException, and disconnect drops answers still pending.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesClient {
    private static final String TAG = "GamesClient";

    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private final Map<String, Long> mBestScores = new HashMap<>();
    private final Map<String, Integer> mSteps = new HashMap<>();
    private final Set<String> mUnlocked = new LinkedHashSet<>();

    public static class Builder {
        private final Context mContext;
        private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
        private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public GamesClient create() {
            return new GamesClient(this);
        }
    }

    private GamesClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
    }

    /**
     * Only the network is checked: with a connected network sign-in always succeeds, and without
     * one it always fails with NETWORK_ERROR, unlike the real client, which can also report other
     * causes such as sign-in required.
     */
    public void connect() {
        mHandler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                mConnected = true;
                Log.d(TAG, "connected");
                mCallbacks.onConnected(null);
            } else {
                Log.d(TAG, "connection failed: no network");
                mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "disconnected");
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Scores stay in this object's memory and are only logged, whereas the real client sends them
     * to the games service.
     */
    public void submitScore(String leaderboardId, long score) {
        Long best = mBestScores.get(leaderboardId);
        if (best == null || score > best) {
            mBestScores.put(leaderboardId, score);
        }
        Log.d(TAG, "submitScore " + leaderboardId + " " + score + ", best " + mBestScores.get(leaderboardId));
    }

    public void incrementAchievement(String achievementId, int numSteps) {
        mSteps.merge(achievementId, numSteps, Integer::sum);
        Log.d(TAG, "incrementAchievement " + achievementId + " " + numSteps + ", steps " + mSteps.get(achievementId));
    }

    public void unlockAchievement(String achievementId) {
        mUnlocked.add(achievementId);
        Log.d(TAG, "unlockAchievement " + achievementId);
    }

    /**
     * The listener always gets status 0 and forceReload is ignored, whereas the real client loads
     * from the service and reports its status.
     */
    public void loadAchievements(OnAchievementsLoadedListener listener, boolean forceReload) {
        List<String> achievements = new ArrayList<>();
        mSteps.forEach((id, steps) -> achievements.add(id + ": " + steps));
        mUnlocked.forEach(id -> achievements.add(id + ": unlocked"));
        Log.d(TAG, "loadAchievements " + achievements);
        mHandler.post(() -> listener.onAchievementsLoaded(0, new AchievementBuffer(achievements)));
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        requireConnected();
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAchievementsIntent() {
        requireConnected();
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private void requireConnected() {
        if (!mConnected) {
            throw new IllegalStateException("GamesClient must be connected.");
        }
    }
}
