/*
 * Holds one catalogue product as six final public fields, set once by the constructor, so an
 * instance never changes after it is built.
 */
package com.ey.sdk.cymcdv.gamesupport;

/**
 * One product of the store's catalogue.
 */
public class ProductInfo {
    public final String id;
    public final String name;
    public final String desc;
    public final int type;
    /**
     * The price is kept as text next to its currency code, not as a number.
     */
    public final String price;
    public final String priceCurrencyCode;

    public ProductInfo(String id, String name, String desc, int type, String price, String priceCurrencyCode) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.type = type;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
