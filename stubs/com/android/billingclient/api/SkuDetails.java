// Stand-in for Play Billing 1.x product details (not served): a price and its currency.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String price, String priceCurrencyCode) {
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
