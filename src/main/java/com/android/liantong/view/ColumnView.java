/*
 * Draws a grouped bar chart with two bars per Bill, cash left and pay right of a tick mark. It
 * also draws a four-step horizontal grid with amount labels, month labels under the x axis and a
 * colour legend at the top. The data constructor scales amounts and fixes the y-axis maximum, init
 * loads sizes from dimension resources, and onMeasure sets the drawing width and height that
 * onDraw lays everything out from. onDraw also records one touch rectangle per bill, in bill
 * order. onTouchEvent uses these to highlight a group on press and report its month to the
 * listener on release.
 */
package com.android.liantong.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.android.liantong.activity.R;
import com.android.liantong.model.Bill;

import java.util.ArrayList;

public class ColumnView extends ViewBase {
	
	private int areaX = 1, areaY = 1, thickness = 1;
	private int areaHeight = 200, areaWidth = 300;
	
	/**
	 * Top of the y axis in amount units, rounded up to the next multiple of 100 above the largest
	 * cash or pay value.
	 */
	private float highest = 0;
	
	private int paddingLeft = 50, paddingTop = 70, paddingBottom = 50, paddingRight = 30;
	
	private int COLUMN_WIDTH = 35 ;
	private int TEXT_SIZE_DEFAULT = 25 ;
	private int TEXT_SIZE_SMALL = 12;
	private int RECT_SIZE = 40;
	
	int[] column_colors;
	String[] names;
	
	ArrayList<Bill> bills;
	
	Paint chartPaint;
	Paint fontPaint;
	Paint smallPaint;
	
	int[] percents;
	int radius;
	float[] values;
	
	RectF selectedRectF = null;
	/**
	 * Hit areas rebuilt on every onDraw; index i belongs to bills.get(i).
	 */
	ArrayList<RectF> columnRectRanges = new ArrayList<RectF>();
	
	private onColumnClickListener mColumnClickListener;
	
	public interface onColumnClickListener{
		public void onClick(String month);
	}
	
	private int selectColor ;
	private int lineColor;
	
	public ColumnView(Context context) {
		super(context);
		init();
	}
	
	public ColumnView(Context context, int[] column_colors, ArrayList<Bill> bills, String[] names, int selectColor, int lineColor){
		super(context);
		this.column_colors = column_colors;
		// A null names array becomes empty, but onDraw reads names[i] for every colour, so names
		// needs at least as many entries as column_colors.
		this.names = names == null ? new String[0] : names;
		this.bills = bills;
		this.selectColor = selectColor;
		this.lineColor = lineColor;
		for(int i=0; i<bills.size(); i++){
			Bill bill = bills.get(i);
			// Amounts are divided by 100 in the Bill objects themselves, e.g. 12345 becomes
			// 123.45, so the caller's list holds the scaled values afterwards.
			bill.pay /= 100.0f;
			bill.cash /= 100.0f;
			highest = bill.pay > highest ? bill.pay : highest;
			highest = bill.cash > highest ? bill.cash : highest;
		}
		// Rounds up past the maximum: 234.5 gives (234/100+1)*100 = 300, an exact 200 also gives
		// 300, and an empty list gives 100.
		highest = ((int)highest / 100 + 1) * 100;
		init();
	}

	/**
	 * Dimension values replace the field defaults; paddingLeft and paddingRight are overridden
	 * again in onMeasure.
	 */
	private void init(){
		Resources resources = getContext().getResources();
		paddingLeft = (int)resources.getDimension(R.dimen.column_padding_left);
		paddingRight = (int)resources.getDimension(R.dimen.column_padding_right);
		paddingTop = (int)resources.getDimension(R.dimen.column_padding_top);
		paddingBottom = (int)resources.getDimension(R.dimen.column_padding_bottom);
		COLUMN_WIDTH = (int)resources.getDimension(R.dimen.column_width);
		TEXT_SIZE_DEFAULT = (int)resources.getDimension(R.dimen.column_text_size_default);
		TEXT_SIZE_SMALL = (int)resources.getDimension(R.dimen.column_text_size_small);
		RECT_SIZE = (int)resources.getDimension(R.dimen.column_rect_size);
		
		chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		chartPaint.setStyle(Paint.Style.STROKE);
		chartPaint.setStrokeWidth(0.8f);
		// The second setStyle wins, so bars, ticks and the selection highlight are drawn filled.
		chartPaint.setStyle(Paint.Style.FILL);
		
		fontPaint = new Paint() ;
		fontPaint.setAntiAlias(true);
		fontPaint.setStrokeWidth(0.8f);
		fontPaint.setTextSize(TEXT_SIZE_DEFAULT);
		
		smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		chartPaint.setStrokeWidth(0.8f);
		smallPaint.setTextSize(TEXT_SIZE_SMALL);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Horizontal padding follows the measured width, a tenth on the left and a fifteenth on
		// the right. The height ignores heightMeasureSpec and comes from a dimension resource.
		paddingLeft = width / 10;
		paddingRight = width / 15;
		height = (int)getContext().getResources().getDimension(R.dimen.column_area_height);
		setMeasuredDimension(width, height);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		System.out.println("---onLayout");
	}

	/**
	 * thickness lifts the bottom of each bar and each hit area that many pixels off the x axis.
	 */
	public void setThickness(int thickness) {
		this.thickness = thickness;
		areaY = thickness + 2;
		invalidate();
	}
	
	public void setColumnClickListener(onColumnClickListener l){
		mColumnClickListener = l;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		areaWidth = width - paddingRight - paddingLeft;
		areaHeight = height - paddingBottom - paddingTop;
		// Rounding down to a multiple of 4 keeps the four grid steps equal integers, e.g. 203
		// becomes 200 with steps of 50.
		areaHeight = (areaHeight/4) * 4;  //确保areaHeight是4的整倍数
		
		int originX = getPaddingLeft() + paddingLeft; //开始绘图的x坐标
		int originY = areaHeight + getPaddingTop() + paddingTop; //开始绘图的y坐标
		
		// draw the lines
		chartPaint.setColor(0xff000000);
		canvas.drawLine(originX, originY, originX, originY - areaHeight, chartPaint);    // y轴
		canvas.drawLine(originX, originY, areaWidth + originX, originY, chartPaint);    // x轴
		
		Paint.FontMetrics fm = fontPaint.getFontMetrics();
		Paint.FontMetrics fmSmall = smallPaint.getFontMetrics();
		int  txtHeight = (int)Math.ceil(fm.descent - fm.ascent);
		int  txtHeightSmall = (int)Math.ceil(fmSmall.descent - fmSmall.ascent);
		
		// The highlight is drawn first so the grid and bars paint over it.
		if(selectedRectF != null){
			chartPaint.setColor(selectColor);
			canvas.drawRect(selectedRectF, chartPaint);
		}
		
		final int label = 10;
		chartPaint.setColor(getContext().getResources().getColor(R.color.black));
		for(int i=0; i<5; i++){
			canvas.drawLine(originX, originY-areaHeight/4*i, originX - label, originY-areaHeight/4*i, chartPaint);       //绘制y轴label短标线
		}
		
		chartPaint.setColor(lineColor);
		smallPaint.setColor(getContext().getResources().getColor(R.color.orange));
		for(int i=0; i<5; i++){
			canvas.drawLine(originX, originY-areaHeight/4*i, areaWidth + originX, originY-areaHeight/4*i, chartPaint);  //绘制y轴label长标线
			// Labels split highest into quarters with integer division, e.g. highest 300 gives 0,
			// 75, 150, 225, 300.
			String yLabel = String.valueOf((int)highest / 4 * i);
			float yLabelWidth = smallPaint.measureText(yLabel);
			canvas.drawText(yLabel, originX-yLabelWidth - label, originY-areaHeight/4*i + txtHeightSmall/2-2, smallPaint); //绘制y轴坐标的数值
			if(i == 4){
				canvas.drawText("元", originX + 1, originY-areaHeight/4*i - 4, smallPaint); 
			}
		}
		
		// draw the columns and their text
		int columnWidth = COLUMN_WIDTH;
		
		chartPaint.setStyle(Paint.Style.FILL);
		fontPaint.setColor(0xff000000);
		columnRectRanges.clear();
		for(int i=0; i<bills.size(); i++){
			Bill bill = bills.get(i);
			// Groups are a quarter of the width apart and sit a twelfth of the width left of each
			// quarter mark. With width 1200, bill 0 is at originX+200 and bill 1 at originX+500.
			int penX = (originX + width / 4 * (i+1)) - width / 4 /3;
			
			/** draw the data */
			
			// draw the x axis labels
			chartPaint.setColor(0xff000000);
			canvas.drawLine(penX, originY, penX, originY + label, chartPaint);
			
			int selectLeft = penX-10 - columnWidth;
			
			// draw rect 1
			chartPaint.setColor(column_colors[0]);
			// Bar height is the value's share of highest, e.g. 150 of 300 over an area of 200
			// gives 100 pixels.
			int columnHeight = (int) (bill.cash / highest * areaHeight);
			canvas.drawRect(new RectF( penX - columnWidth - 5, originY-columnHeight, penX - 5, originY-thickness), chartPaint); // cash，画实心矩形
			
			float textWidth = smallPaint.measureText(String.valueOf(bill.cash));
			canvas.drawText(String.valueOf(bill.cash), penX - columnWidth - 5 + (columnWidth/2-textWidth/2), originY-columnHeight-5, smallPaint); //cash矩形对应的数值
			// draw rect 2
			chartPaint.setColor(column_colors[1]);
			columnHeight = (int) (bill.pay/highest*areaHeight);
			canvas.drawRect(new RectF(5 + penX, originY-columnHeight, 5 + penX+columnWidth, originY-thickness), chartPaint);  //pay
			textWidth = smallPaint.measureText(String.valueOf(bill.pay));
			canvas.drawText(String.valueOf(bill.pay), penX + 5 + (columnWidth/2-textWidth/2), originY-columnHeight-5, smallPaint);   //pay矩形对应的数据
			
			// draw x label
			String xLabel = bill.month;
			textWidth = fontPaint.measureText(xLabel);
			canvas.drawText(xLabel, penX-textWidth/2, originY + txtHeight + 5, fontPaint);  // x轴坐标
			
			// The hit area spans both bars plus 10 pixels on each side, and runs from paddingTop
			// down to the bar bottoms.
			int selectRight = penX+columnWidth+10;
			int selectTop = paddingTop;
			int selectBottom = originY-thickness;
			
			columnRectRanges.add(new RectF(selectLeft, selectTop, selectRight, selectBottom));
		}
		
		// draw text legends 
		int fontGap = 40;
		int rect_top =  10;
		float rectLeft = originX - 20;
		int rectWidth = RECT_SIZE;
		int rectHeight = RECT_SIZE;
		// Each legend entry starts after the previous swatch, its text width, a 10-pixel gap and
		// fontGap.
		for(int i=0; i<column_colors.length; i++)
		{
			chartPaint.setColor(column_colors[i%2]);
			canvas.drawRect(new RectF(rectLeft, rect_top, rectLeft + rectWidth, rect_top + rectHeight), chartPaint );
			fontPaint.setTextSize(TEXT_SIZE_DEFAULT);  
			float textSize  = fontPaint.measureText(names[i]);
			canvas.drawText(names[i], rectLeft+rectWidth+10, rect_top + txtHeight, fontPaint);
			rectLeft  = rectLeft + rectWidth + textSize + 10+fontGap;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The loop doesn't stop at the first hit, so where rectangles overlap the last one in
			// bill order becomes the selection.
			for(int i=0; i<columnRectRanges.size(); i++){//选择效果
				RectF rectF = columnRectRanges.get(i);
				if(rectF.contains(x, y)){
					selectedRectF = rectF;
				}
			}
			invalidate();
			
			break;
		// Release clears the highlight and reports the month for every hit area holding the
		// lift-off point, which may differ from where the press landed.
		case MotionEvent.ACTION_UP:
			selectedRectF = null;
			for(int i=0; i<columnRectRanges.size(); i++){    //表示在RectF对象内部,包含x，y,不代表一定点击的某一柱状条，有时候点击中间，也会触发！！！
				RectF rectF = columnRectRanges.get(i);
				if(rectF.contains(x, y)&&mColumnClickListener != null){
					String mon = bills.get(i).month;
					mColumnClickListener.onClick(mon);
				}
			}
			invalidate();
			break;
		}
		
		// Returning true for every action claims the gesture, so the view keeps receiving the
		// ACTION_UP that follows ACTION_DOWN; other actions change nothing.
		return true;
	}
}
