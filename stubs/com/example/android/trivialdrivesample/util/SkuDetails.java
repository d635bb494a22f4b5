// Part of the billing stand-in (see IabHelper): a listed SKU's price.
package com.example.android.trivialdrivesample.util;

public class SkuDetails
{
    final String price;

    SkuDetails(String price) { this.price = price; }

    public String getPrice() { return price; }
}
