/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.liantong.utils;

public class LocationUtil {
}
