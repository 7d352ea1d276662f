/*
 * Draws a pie chart that looks three-dimensional, with a legend of colored squares and labels
 * below it. The constructor turns values into whole-degree sweep angles and loads the size
 * dimensions from resources. onMeasure takes the width from the spec and adds one legend row per
 * name to the height. onDraw derives all geometry from that width. It stacks thickness+1 copies of
 * the pie, each one pixel higher, in the shade colors, then draws the fill colors on the top copy.
 * setThickness changes the number of layers and the vertical offset, and redraws.
 */
package com.android.liantong.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.android.liantong.activity.R;

public class PieView extends ViewBase {
	/**
	 * These static sizes are overwritten by every constructor from dimension resources, so all
	 * instances share the last values loaded.
	 */
	private static int TEXT_SIZE_DEFAULT = 30;// 画字体默认的size px单位
	private static int CHART_FONT_GAP = 10;// 饼子与字体之间的空隙 px单位
	private static int RECT_SIZE = 40; // 字体前面图标的大小 px单位
	private int areaX = 1, areaY = 1;
	private int areaHeight, areaWidth;
	private int thickness = 1;
	int radius;
	int[] fill_colors;// 饼子里面图的颜色
	int[] shade_colors;// 饼子外层的颜色
	/**
	 * Holds each slice's sweep angle in degrees, not a percentage.
	 */
	int[] percents;// 饼子的百分比
	float[] values;
	String[] names;// 饼子字体左的名字
	String[] stringValues;// 名字后面的值
	Paint chartPaint;// 画饼子的画笔
	Paint fontPaint;// 画字体的画笔

	public PieView(Context context) {
		this(context, null, null, null, null, null);
	}

	/**
	 * Null names, values or stringValues become empty arrays. Colors are kept as given; with any
	 * values or names both must be non-empty, since color indexes are taken modulo each one's length.
	 */
	public PieView(Context context, int[] fill_colors, int[] shade_colors,
			float[] values, String[] names, String[] stringValues) {
		super(context);
		this.fill_colors = fill_colors;
		this.shade_colors = shade_colors;
		this.names = (names == null ? new String[0] : names);
		if (values == null)
			values = new float[0];
		this.values = values;
		this.stringValues = (stringValues == null ? new String[0]
				: stringValues);

		// Worked example: values {1, 3} sum to 4 and give angles 90 and 270. Rounding can leave
		// the total off 360: seven equal values give 51 each, 357 in all. If the sum is 0, each
		// ratio is NaN and Math.round returns 0, so no slice is drawn.
		float sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		percents = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			percents[i] = Math.round((values[i] / sum) * 360);
		}

		Resources res = getContext().getResources();
		TEXT_SIZE_DEFAULT = (int) res.getDimension(R.dimen.pie_text_size_default);
		CHART_FONT_GAP = (int) res.getDimension(R.dimen.pie_chart_font_gap);
		RECT_SIZE = (int) res.getDimension(R.dimen.pie_rect_size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Width 600 gives radius 200, a 400-pixel pie box starting at x = radius/2 = 100, which
		// centers it horizontally.
		radius = width / 3;
		// Height is the pie box plus one gap-and-square row per name plus a final gap; 3 names
		// with gap 10 and square 40 give 400 + 150 + 10 = 560.
		int height = radius * 2 + (CHART_FONT_GAP + RECT_SIZE) * names.length
				+ CHART_FONT_GAP;
		setMeasuredDimension(width, height);
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
		// The top layer is drawn at areaY - thickness, so this offset keeps it 2 pixels below the
		// view's top edge.
		this.areaY = thickness + 2;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tempAngle;
		// Uses the width stored in onMeasure, so drawing depends on a measure pass having run
		// first.
		radius = width / 3;
		areaWidth = radius * 2;
		areaHeight = radius * 2;
		areaX = radius / 2;
		RectF rect;
		chartPaint = new Paint();
		chartPaint.setStyle(Paint.Style.STROKE);
		chartPaint.setAntiAlias(true);
		chartPaint.setStrokeWidth(0.8F);

		// Layer i is shifted up by i pixels, so the lower layers show below the top one as the
		// pie's side. Every layer restarts at 270 degrees, which is 12 o'clock in Android's
		// clockwise angle system.
		for (int i = 0; i <= thickness; i++) {
			tempAngle = 270;
			for (int j = 0; j < percents.length; j++) {
				chartPaint.setColor(shade_colors[(j % shade_colors.length)]);
				rect = new RectF(areaX, areaY - i, areaX + areaWidth, areaHeight
						- i);
				canvas.drawArc(rect, tempAngle, percents[j], true, chartPaint);
				tempAngle += percents[j];
			}

			// After the first layer is outlined, the style stays FILL, so only layer 0 is drawn as
			// an outline and later shade layers are filled.
			chartPaint.setStyle(Paint.Style.FILL);

			if (i == thickness) {
				// The fill pass continues from where the shade pass ended, 270 plus the total
				// sweep, which lands on 270 again when the angles add up to 360.
				for (int j = 0; j < percents.length; j++) {
					chartPaint
							.setColor(fill_colors[(j % fill_colors.length)]);
					rect = new RectF(areaX, areaY - i, areaX + areaWidth,
							areaHeight - i);
					canvas.drawArc(rect, tempAngle, percents[j], true,
							chartPaint);
					tempAngle += percents[j];
				}
			}
		}
		int gap = CHART_FONT_GAP;

		fontPaint = new Paint();
		fontPaint.setAntiAlias(true);

		int fontX = areaX;
		int fontY = areaHeight + gap;
		int rectWidth = RECT_SIZE, rectHeight = RECT_SIZE;
		// stringValues needs at least as many entries as names, or the array lookup below throws.
		// Rows step by square height plus gap, matching the height from onMeasure.
		for (int i = 0; i < names.length; i++) {
			fontPaint.setColor(fill_colors[(i % fill_colors.length)]);
			rect = new RectF(fontX, fontY, fontX + rectWidth, fontY + rectHeight);
			canvas.drawRect(rect, fontPaint);
			fontPaint.setTextSize(TEXT_SIZE_DEFAULT);
			Paint.FontMetrics metrics = fontPaint.getFontMetrics();
			// Placing the baseline one full font height below the square's top puts the whole text
			// line beside the square.
			int fontHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
			String item = names[i] + " : " + stringValues[i] + "元";
			canvas.drawText(item, fontX + rectWidth + gap, fontY + fontHeight,
					fontPaint);
			fontY += rectHeight + gap;
		}
	}
}
