/*
 * Builds a rating prompt configured entirely through setters. rate only posts a message to the
 * handler, with the configured id as what and this object as obj. getAppRateDialog builds and
 * shows a three-button dialog on the activity. setActivity, setHandler and the text setters must
 * run first, since both methods use the fields without checks. The feedback and later buttons
 * report false through the native onRateDone. The rate button opens the store page for a result
 * coded APP_RATE_REQUEST.
 */
package com.elletor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class appRate {
    /**
     * Request code passed to startActivityForResult, so the activity's result handler can tell
     * this return apart.
     */
    public static final int APP_RATE_REQUEST = 50001;

    private Activity mActy;
    private Handler mHandler;
    private int mMessageId;
    private String mPkgName;
    private String mRateTitle;
    private String mRateText;
    private int mIconResId;
    private String mLoveBtn;
    private String mFeedBackBtn;
    private String mLaterBtn;

    public void setActivity(Activity a)
    {
        mActy = a;
    }

    public void setHandler(Handler h)
    {
        mHandler = h;
    }

    public void setMessageId(int id)
    {
        mMessageId = id;
    }

    public void setPackageName(String pkgName)
    {
        mPkgName = pkgName;
    }

    public void setTitle(String title)
    {
        mRateTitle = title;
    }

    public void setText(String text)
    {
        mRateText = text;
    }

    public void setIconResId(int iconResId)
    {
        mIconResId = iconResId;
    }

    public void setLoveBtn(String b)
    {
        mLoveBtn = b;
    }

    public void setFeedBackBtn(String b)
    {
        mFeedBackBtn = b;
    }

    public void setLaterBtn(String b)
    {
        mLaterBtn = b;
    }

    public void rate()
    {
        Message msg = new Message();
        msg.what = mMessageId;
        msg.obj = this;
        mHandler.sendMessage(msg);
    }

    public void getAppRateDialog()
    {
        AlertDialog.Builder rateDialog = new AlertDialog.Builder(mActy);
        rateDialog
                .setTitle(mRateTitle)
                .setMessage(mRateText)
                .setIcon(mIconResId)
                .setPositiveButton(mLoveBtn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Opens the store details view for mPkgName through the market
                                // scheme; onRateDone is not called on this path.
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + mPkgName));
                                mActy.startActivityForResult(i, APP_RATE_REQUEST);
                            }
                        })
                .setNeutralButton(mFeedBackBtn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Builds a feedback mail whose subject embeds the package name;
                                // for example, package a.b gives "Sugguestions For a.b!".
                                // onRateDone(false) runs before the mail activity starts.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.putExtra(Intent.EXTRA_EMAIL,
                                        new String[] { "feedback@mail.example" });
                                i.putExtra(Intent.EXTRA_SUBJECT,
                                        "Sugguestions For " + mPkgName + "!");
                                i.setType("plain/text");
                                onRateDone(false);
                                mActy.startActivity(i);

                            }
                        })
                .setNegativeButton(mLaterBtn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                onRateDone(false);
                            }
                        }).create().show();
    }

    /**
     * Declared native, so the call goes to a JNI implementation bound at run time; if none is
     * bound, calling it throws UnsatisfiedLinkError.
     */
    public static native void onRateDone(boolean OK);
}
