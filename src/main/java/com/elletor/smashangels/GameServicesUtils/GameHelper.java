package com.elletor.smashangels.GameServicesUtils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;

/**
 * Signs the player in to Google Play Games and hands out the games client. Sign-in starts on
 * onStart or on the player's request, and its outcome reaches the GameHelperListener; onStop
 * disconnects.
 */
public class GameHelper implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    // Flag of setup's clientsToUse
    public static final int CLIENT_GAMES = 1;

    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Activity mActivity;
    private GameHelperListener mListener;
    private GamesClient mGamesClient;
    private int mState = STATE_DISCONNECTED;

    private boolean mDebugLog = false;
    private String mDebugTag = "GameHelper";

    public GameHelper(Activity activity) {
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    /**
     * Creates the clients named in clientsToUse; the scopes are those of the games client.
     */
    public void setup(GameHelperListener listener, int clientsToUse, String... scopes) {
        mListener = listener;
        if ((clientsToUse & CLIENT_GAMES) != 0) {
            debugLog("Creating the games client");
            mGamesClient = new GamesClient.Builder(mActivity, this, this).create();
        }
    }

    public void onStart(Activity activity) {
        debugLog("onStart, state " + mState);
        connect();
    }

    // Disconnects; the next onStart signs in again.
    public void onStop() {
        debugLog("onStop, state " + mState);
        if (mGamesClient != null) {
            mGamesClient.disconnect();
        }
        mState = STATE_DISCONNECTED;
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn, state " + mState);
        connect();
    }

    // Starts a sign-in only from the disconnected state and only when a client was set up.
    private void connect() {
        if (mState == STATE_DISCONNECTED && mGamesClient != null) {
            mState = STATE_CONNECTING;
            mGamesClient.connect();
        }
    }

    public boolean isSignedIn() {
        return mState == STATE_CONNECTED;
    }

    public int getState() {
        return mState;
    }

    public GamesClient getGamesClient() {
        return mGamesClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        mState = STATE_CONNECTED;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result);
        mState = STATE_DISCONNECTED;
        mListener.onSignInFailed();
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(mDebugTag, "GameHelper: " + message);
        }
    }
}
