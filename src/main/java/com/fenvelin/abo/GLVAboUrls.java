package com.fenvelin.abo;

import com.fenvelin.libs.util.UrlUtils;

/**
 * Pages of the subscription shop for a product category and tag, on the desktop site or on its
 * mobile form.
 */
public class GLVAboUrls {

    public static final String SHOP_URL = "https://shop.vendor.example/";

    public static String getURLForCategoryAndTag(String category, String tag) {
        return SHOP_URL + "category.html?category=" + UrlUtils.encode(category) + "&tag=" + UrlUtils.encode(String.valueOf(tag));
    }

    public static String getMobileURLForCategoryAndTag(String category, String tag) {
        return SHOP_URL + "mobile_category.html?category=" + UrlUtils.encode(category) + "&tag=" + UrlUtils.encode(String.valueOf(tag));
    }
}
