package org.cocos2dx.cpp;

import android.util.Log;

// The game's pay statistics: each event is logged with its amount.
public class TJ
{
    static final String TAG = "TJ";

    public static void paySDKRequest(Double money) { Log.d(TAG, "paySDKRequest " + money); }

    public static void paySDKCancel(Double money) { Log.d(TAG, "paySDKCancel " + money); }

    public static void paySDKFailed(Double money) { Log.d(TAG, "paySDKFailed " + money); }

    public static void paySDKSuccess(Double money) { Log.d(TAG, "paySDKSuccess " + money); }
}
