// Part of the billing stand-in (see IabHelper): the outcome of a store call; 0 is success.
package com.example.android.trivialdrivesample.util;

public class IabResult
{
    final int response;
    final String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public boolean isSuccess() { return response == 0; }

    public boolean isFailure() { return !isSuccess(); }

    public String toString() { return "IabResult: " + message + " (response " + response + ")"; }
}
