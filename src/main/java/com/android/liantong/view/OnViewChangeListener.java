/*
 * Callback interface whose single method receives one int.
 */
package com.android.liantong.view;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
