/*
 * Stores the tab titles and the selected index that TabIndicator reads and writes; the index
 * starts at -1.
 */
package com.android.liantong.view;

public class TitleAdapter{
	
	private String[] titles = new String[0];
	
	//当前的索引页下标
	private int currentItem = -1;
	
	public TitleAdapter(String[] titles) {
		super();
		this.titles = titles;
	}

	public int getCount() {
		return titles.length;
	}
	public String getTitle(int position) {
		// Throws ArrayIndexOutOfBoundsException for a position outside the titles array.
		return titles[position];
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}
	public int getCurrentItem() {
		return currentItem;
	}
	
}
