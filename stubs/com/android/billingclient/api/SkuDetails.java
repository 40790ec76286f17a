// Stand-in for Play Billing 2.x SkuDetails (billing 2.x not served): one product of the stand-in
// store's own price list (see BillingClient).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String originalPrice;
    private final String title;

    SkuDetails(String sku, String type, String price, String originalPrice, String title) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.originalPrice = originalPrice;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + type + ", " + price + " (was " + originalPrice + "), " + title + "}";
    }
}
