/*
 * Stand-in for the Baidu map SDK's map view listener. The app registers none (it passes null),
 * so the stand-in map reports nothing.
 */
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
