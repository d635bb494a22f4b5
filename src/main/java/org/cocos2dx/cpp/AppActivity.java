/*
 * Runs the game's Android activity. On create it builds and initializes a GooglePlayIntegration
 * kept in a static field. Its static methods hand verification results, consume events and survey
 * requests to the native game through that integration's activity's runOnGLThread.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Locale;

public class AppActivity extends Cocos2dxActivity
{
    /**
     * Static so the static send methods can reach it; it stays null until onCreate runs, so a send
     * before then throws NullPointerException.
     */
    public static GooglePlayIntegration googlePlay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each onCreate replaces the earlier instance, so a recreated activity gets a fresh
        // integration.
        googlePlay = new GooglePlayIntegration();
        googlePlay.init(this);
    }

    // The list price that the SKU's last segment carries in cents: "...coins.1099" -> "$10.99".
    public static String getSukMoney(String suk)
    {
        // With no dot, lastIndexOf gives -1 and the whole string is parsed; a last segment that is
        // not digits throws NumberFormatException.
        int cents = Integer.parseInt(suk.substring(suk.lastIndexOf('.') + 1));
        // Locale.US keeps ASCII digits whatever the device locale; %02d pads 5 cents to "05".
        return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    public static void send_verification_java(final int state, final String data, final String signature, final String suk)
    {
        // A static method has no activity of its own, so it goes through the integration's
        // activity.
        googlePlay.mainActivity.runOnGLThread(() -> nativeVerification(state, data, signature, suk));
    }

    public static void send_ComsumeTJ_java(final String event, final String suk)
    {
        googlePlay.mainActivity.runOnGLThread(() -> nativeComsumeTJ(event, suk));
    }

    public static void showPaymentSurvery()
    {
        googlePlay.mainActivity.runOnGLThread(() -> nativeShowPaymentSurvery());
    }

    // Implemented by the game's native library.
    static native void nativeVerification(int state, String data, String signature, String suk);
    static native void nativeComsumeTJ(String event, String suk);
    static native void nativeShowPaymentSurvery();
}
