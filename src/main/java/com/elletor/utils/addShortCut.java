/*
 * Puts a launcher shortcut for a given activity class on the home screen at most once, tracked by
 * a boolean in the default shared preferences. All the work happens in the constructor: it checks
 * the flag, writes it, then broadcasts the install request, so a second construction sends
 * nothing.
 */
package com.elletor.utils;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class addShortCut {
    private Context mContext;
    private Class<?> mCls;
    private String mAppName;
    private int mIconResId;

    /**
     * Key of the flag in the default shared preferences. It is written true before the broadcast,
     * so it records that a request was sent, not that the launcher added the icon.
     */
    private static final String PREFERENCE_KEY_SHORTCUT_EXISTS = "isShortCutExists";

    public addShortCut(Context context, Class<?> cls, String appName, int iconResId)
    {
        mContext = context;
        mCls = cls;
        mAppName = appName;
        mIconResId = iconResId;
        if(!isShortCutInstalled()) { // if shortcut setting not exist
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREFERENCE_KEY_SHORTCUT_EXISTS, true).commit();
            // ACTION_MAIN on an explicit component makes the shortcut open mCls directly.
            Intent shortcutIntent = new Intent(mContext.getApplicationContext(), mCls);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            Intent addShortcutIntent = new Intent();
            // set relation intent ,点击快捷方式后 , 运行的程序主界面
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,  shortcutIntent);
            // set shortcut name
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mAppName);
            // Shortcut icon
            addShortcutIntent.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            mContext.getApplicationContext(), mIconResId));
            // do not create duplicate shortcuts
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            mContext.getApplicationContext().sendBroadcast(addShortcutIntent);
        }
    }

    public boolean isShortCutInstalled()
    {
            return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREFERENCE_KEY_SHORTCUT_EXISTS, false);
    }
}
