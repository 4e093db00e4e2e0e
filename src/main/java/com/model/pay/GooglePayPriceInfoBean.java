/*
 * Serializable data holder pairing a SKU with its price text, country codes and numeric price.
 */
package com.model.pay;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class GooglePayPriceInfoBean implements Serializable {

    public String price;
    public String sku;
    public String priceCountryApiCode;
    public String priceCountryApiType;
    /**
     * Boxed Double, so it stays null unless a numeric price is assigned.
     */
    public Double priceNumber;
}
