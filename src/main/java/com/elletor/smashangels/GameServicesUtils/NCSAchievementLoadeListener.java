/*
 * Receives the status code and buffer from an achievements load, writes a debug log line
 * describing that status, and closes the buffer.
 */
package com.elletor.smashangels.GameServicesUtils;

import android.util.Log;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

public class NCSAchievementLoadeListener implements OnAchievementsLoadedListener{

	@Override
	public void onAchievementsLoaded(int code, AchievementBuffer buffer) 
	{
		switch (code)
		{
		case 0: Log.d("SmashAngels", "Achievements data is successfully loaded and up-to-date"); break;
		case 1: Log.d("SmashAngels", "an unexpected error occurred in the service."); break;
		case 2: Log.d("SmashAngels", "the GamesClient needs to reconnect to the service to access this data."); break;
		case 3: Log.d("SmashAngels", "the device was unable to retrieve the latest data from the network, "
				+ "but has some data cached locally."); break;
		case 4: Log.d("SmashAngels", "the device was unable to retrieve any data from the network "
				+ "and has no data cached locally.");break;
		case 7: Log.d("SmashAngels", "the game is not licensed to the user."); break;
		}
		
		// The buffer is closed for every code, including 5, 6 and any other code without a case,
		// which log nothing; its entries are never read.
		buffer.close();
	}

}
