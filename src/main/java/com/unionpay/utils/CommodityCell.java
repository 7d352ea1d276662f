/*
 * Builds a one-row commodity entry: an image on the left and a gray price line to its right, both
 * vertically centred, inside a padded RelativeLayout. The constructor gives the image a view id so
 * the price views can be placed with RIGHT_OF rules against it. Two private helpers sit alongside:
 * one builds a press/focus background from two drawable ids, the other turns an amount string in
 * cents into a decimal string.
 */
package com.unionpay.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommodityCell extends RelativeLayout {

	/**
	 * RelativeLayout rules refer to sibling views by id, so these only need to be distinct within
	 * this cell.
	 */
	private static final int ID_COMMODITY = 1;
	private static final int ID_PRICE = 2;

	@SuppressWarnings("deprecation")
	public CommodityCell(Context context, String priceLabels, int drawable) {
		super(context);
		// “商品图标”
		ImageView commodity = new ImageView(context);
		commodity.setId(ID_COMMODITY);
		commodity.setImageResource(drawable);

		RelativeLayout.LayoutParams commodityParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		commodityParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		commodityParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		addView(commodity, commodityParams);

		// 价格处理区
		RelativeLayout priceContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsPrice = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsPrice.addRule(RelativeLayout.RIGHT_OF, ID_COMMODITY);
		paramsPrice.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Margins and padding in this constructor are raw pixels, while setTextSize(17) below is
		// in scaled pixels.
		paramsPrice.leftMargin = 5;
		paramsPrice.topMargin = 10;

		addView(priceContainer, paramsPrice);

		// “商品价格”
		TextView price = new TextView(context);
		price.setText("商品价格：" + priceLabels + " 元");
		price.setId(ID_PRICE);
		price.setTextColor(android.graphics.Color.GRAY);
		price.setTextSize(17);

		RelativeLayout.LayoutParams paramsComModityPrice = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsComModityPrice.addRule(RelativeLayout.RIGHT_OF, ID_COMMODITY);
		paramsComModityPrice.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		paramsComModityPrice.leftMargin = 10;
		paramsComModityPrice.topMargin = 10;

		addView(price, paramsComModityPrice);

		// 一些边距的处理
		setPadding(10, 5, 10, 5);
	}

	// /创建布局图片，假如此处需要实现类似系统的状态栏通知样式的cell，需要用到此函数
	private StateListDrawable createCompoundBgDrawable(int[] drawableIds) {
		Resources res = getResources();
		// States are matched in the order they are added and the first matching set wins, so the
		// pressed and enabled-focused entries must come before the plain enabled and empty
		// entries; drawableIds[0] is the normal image and drawableIds[1] the pressed one.
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable normal = res.getDrawable(drawableIds[0]);
		Drawable pressed = res.getDrawable(drawableIds[1]);
		stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		stateListDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressed);
		stateListDrawable.addState(View.ENABLED_STATE_SET, normal);
		stateListDrawable.addState(View.FOCUSED_STATE_SET, pressed);
		stateListDrawable.addState(View.EMPTY_STATE_SET, normal);
		return stateListDrawable;
	}

	// /处理返回数据价格单位为分的数据
	private String translateFormatAmountToReadable(String translateString) {
		if (translateString != null) {
			int length = translateString.length();

			StringBuffer allBuffer = new StringBuffer();

			// Skips leading zeros but stops at the third-from-last digit at the latest, so one
			// integer digit remains: "001234" gives "12.34" and "000005" gives "0.05"; an empty
			// string gives "".
			for (int j = 0; j < length; ++j) {
				if (translateString.charAt(j) != '0' || j == length - 3) {
					allBuffer.append(translateString.substring(j, length - 2));
					allBuffer.append('.');
					allBuffer.append(translateString.substring(length - 2));
					break;
				}
			}
			return allBuffer.toString();
		}
		return null;
	}
}
