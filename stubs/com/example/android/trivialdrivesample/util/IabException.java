// Part of the billing stand-in (see IabHelper): a failed synchronous store call.
package com.example.android.trivialdrivesample.util;

public class IabException extends Exception {}
