/*
 * Receives GameHelper's sign-in result and writes one error-level log line for failure or for
 * success, under the tag passed to the constructor.
 */
package com.elletor.smashangels.GameServicesUtils;

import android.content.Context;
import android.util.Log;

public class NCSGameHelperListener implements GameHelper.GameHelperListener{
	
	private String mTag = null;
	private Context mContext = null;
	
	// Constructor
	public NCSGameHelperListener (Context ctx, String tag)
	{
		mContext = ctx;
		mTag = tag;
	}
	
	@Override
	public void onSignInFailed() {
		Log.e(mTag, "Failed to login");
	}

	@Override
	public void onSignInSucceeded() {
		Log.e(mTag, "Login success");
	}

}
