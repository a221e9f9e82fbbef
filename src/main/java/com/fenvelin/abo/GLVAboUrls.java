package com.fenvelin.abo;

/**
 * Shop page URLs of a product category and tag.
 */
public class GLVAboUrls {

    private static final String SHOP = "https://shop.vendor.example/";

    public static String getURLForCategoryAndTag(String category, String tag) {
        return SHOP + "?category=" + category + "&tag=" + tag;
    }

    public static String getMobileURLForCategoryAndTag(String category, String tag) {
        return SHOP + "mobile_?category=" + category + "&tag=" + tag;
    }
}
