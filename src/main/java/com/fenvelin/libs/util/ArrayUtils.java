/*
 * Copies an array into a new ArrayList that can grow, unlike the fixed-size Arrays.asList view.
 */
package com.fenvelin.libs.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Array helpers.
 */
public class ArrayUtils {

    public static <T> ArrayList<T> buildArrayList(T[] array) {
        return new ArrayList<T>(Arrays.asList(array));
    }
}
