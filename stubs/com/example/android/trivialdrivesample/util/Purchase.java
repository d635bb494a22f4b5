// Part of the billing stand-in (see IabHelper): a purchase the store holds; its signature is empty,
// as the stand-in holds no key.
package com.example.android.trivialdrivesample.util;

public class Purchase
{
    final String sku, originalJson, signature;

    Purchase(String sku, String originalJson, String signature)
    {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() { return sku; }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }
}
