// Part of the billing stand-in (see IabHelper): only the listener for the store's purchase broadcasts.
package com.example.android.trivialdrivesample.util;

public class IabBroadcastReceiver
{
    public interface IabBroadcastListener { void receivedBroadcast(); }
}
