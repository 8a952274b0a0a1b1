/*
 * Robolectric tests of the Play Games path through GameHelper: sign-in at launch, score and
 * achievement calls reaching the games client, those calls being dropped when sign-in failed, and
 * the request codes of the leaderboard and achievement screens. Expectations come from log lines
 * that TestHost records under the SmashAngels and GamesClient tags and from GameHelper's state.
 */
package com.elletor.smashangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elletor.smashangels.GameServicesUtils.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    @Test
    public void signsInOnStartAndThenLoadsAchievements() {
        TestHost.launch();
        assertTrue(TestHost.logs("SmashAngels").contains("Login success"));

        SmashAngels.gameServicesSignIn();
        shadowOf(Looper.getMainLooper()).idle();
        // The achievements line appears only after the main looper is drained, so their load is
        // posted to the UI thread.
        assertTrue(TestHost.logs("SmashAngels").contains("Achievements data is successfully loaded and up-to-date"));
    }

    @Test
    public void scoresAndAchievementsReachTheClientWhenSignedIn() {
        TestHost.launch();
        SmashAngels.updateTopScoreLeaderboard("board", 120);
        SmashAngels.updateTopScoreLeaderboard("board", 80);
        SmashAngels.updateAchievement("combo", 2);
        SmashAngels.updateAchievement("combo", 3);
        SmashAngels.unlockAchievement("first-win");

        // The best score stays 120 after 80 is sent, and combo steps add up, 2 then 2 + 3 = 5;
        // "connected" comes first, so sign-in finished before any call.
        assertEquals(Arrays.asList("connected", "submitScore board 120, best 120", "submitScore board 80, best 120",
                "incrementAchievement combo 2, steps 2", "incrementAchievement combo 3, steps 5",
                "unlockAchievement first-win"), TestHost.logs("GamesClient"));
    }

    @Test
    public void withTheNetworkOffSignInFailsCallsAreDroppedAndShowAchievementsOrLeaderboardsSignsIn() {
        TestHost.networkOff();
        TestHost.launch();
        assertTrue(TestHost.logs("SmashAngels").contains("Failed to login"));
        // onConnectionFailed set the state back to disconnected, so isSignedIn is false.
        assertFalse(SmashAngels.sGameHelper.isSignedIn());

        SmashAngels.updateTopScoreLeaderboard("board", 120);
        SmashAngels.updateAchievement("combo", 2);
        SmashAngels.unlockAchievement("first-win");
        SmashAngels.loadAchievements();
        // Only the failed connection shows up; none of the four calls made while signed out
        // reaches the client.
        assertEquals(Arrays.asList("connection failed: no network"), TestHost.logs("GamesClient"));

        SmashAngels.showAchievements();
        // Signed out, showAchievements starts a sign-in: GameHelper.connect moves the state from
        // disconnected to connecting.
        assertEquals(GameHelper.STATE_CONNECTING, SmashAngels.sGameHelper.getState());
        SmashAngels.showLeaderboards();
        // While that sign-in is still pending, showLeaderboards starts no activity.
        assertNull(shadowOf(SmashAngels.acty).getNextStartedActivity());
    }

    @Test
    public void leaderboardsAndAchievementsScreensStartForResult() {
        TestHost.launch();
        ShadowActivity activity = shadowOf(SmashAngels.acty);

        SmashAngels.showLeaderboards();
        ShadowActivity.IntentForResult leaderboard = activity.getNextStartedActivityForResult();
        // Both screens are started for result with the same request code, 5001.
        assertEquals(5001, leaderboard.requestCode);
        assertEquals("leaderboardidfromgoogleplay", leaderboard.intent.getStringExtra("leaderboardId"));

        SmashAngels.showAchievements();
        ShadowActivity.IntentForResult achievements = activity.getNextStartedActivityForResult();
        assertEquals(5001, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
    }
}
