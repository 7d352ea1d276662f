/*
 * Stand-in for the Baidu map SDK's Overlay: a layer the map view holds in getOverlays().
 */
package com.baidu.mapapi.map;

public class Overlay {
}
