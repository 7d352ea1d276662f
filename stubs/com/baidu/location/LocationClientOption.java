/*
 * Stand-in for the Baidu location SDK's client options. Only the scan span (ms between fixes;
 * under 1000 means one fix per request) and the GPS switch change what the stand-in client does.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
	}

	/**
	 * Ignored here, so locations keep platform coordinates; Baidu's option sets the type returned.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
	}
}
