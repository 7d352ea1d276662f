/*
 * Robolectric tests cover the bill screen: a column chart of recent monthly amounts, the e-mail
 * subscription dialog, and the per-month pie chart that a tap on the columns opens. Charts are
 * checked by drawing them onto a bitmap canvas and reading back the text and arcs that
 * Robolectric's shadow canvas recorded. Taps are sent as raw touch events at the position of a
 * drawn label. open() logs in and waits for the chart to be laid out, which draw() needs because
 * it sizes the bitmap from the view.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.AppTestBase;
import com.android.liantong.view.ColumnView;
import com.android.liantong.view.PieView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BillManageActivityTest extends AppTestBase
{
	private static final String PROMPT = "电子账单每月初发送到您订阅的邮箱，免费订阅，可随时更换邮箱。";

	private BillManageActivity open(String phone) throws Exception
	{
		logIn(phone, 1);
		BillManageActivity activity = Robolectric.buildActivity(BillManageActivity.class).setup().get();
		ViewGroup chart = (ViewGroup) activity.findViewById(R.id.layout_chart);
		// The chart is added only after loading and has zero width until laid out, and a bitmap of
		// width zero cannot be created, so both conditions are awaited.
		assertTrue(waitFor(() -> chart.getChildCount() == 1 && chart.getChildAt(0).getWidth() > 0));
		return activity;
	}

	/** Draws the view as a frame would; what it drew. */
	private static ShadowCanvas draw(View view)
	{
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas);
	}

	private static List<String> texts(ShadowCanvas drawn)
	{
		List<String> texts = new ArrayList<String>();
		// Entries come back in drawing order, one per drawText call.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
		{
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void theChartShowsTheLastThreeMonthsInYuanAndTheSubscribedEmail() throws Exception
	{
		BillManageActivity activity = open("13800000001");
		List<String> texts = texts(draw(((ViewGroup) activity.findViewById(R.id.layout_chart)).getChildAt(0)));
		assertTrue(texts.containsAll(List.of("消费金额", "应缴费用", "2013-02", "131.5", "121.5", "2013-03", "131.7", "121.7", "2013-04", "139.0")));
		// Only three months are drawn; the month before the first one shown must not appear.
		assertTrue(!texts.contains("2013-01"));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_email).getVisibility());
		assertEquals("zhangming@mail.example", text(activity, R.id.tv_email));
		assertEquals("点击更换订阅邮箱", text(activity, R.id.btn_order));
	}

	@Test
	public void subscribingChecksTheAddressThenShowsItAndTheSameOneAgainChangesNothing() throws Exception
	{
		BillManageActivity activity = open("13800000002");
		// This number has no subscription: the prompt label shows, the address row is hidden and
		// the button offers to subscribe.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_email_label1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_email).getVisibility());
		Button order = (Button) activity.findViewById(R.id.btn_order);
		assertEquals("免费订阅电子账单", order.getText().toString());

		order.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(PROMPT, text(dialog.getWindow().getDecorView(), R.id.dialog_promptmsg));
		((EditText) dialog.findViewById(R.id.et_value)).setText("lihua@mail");
		dialog.findViewById(R.id.dialog_ok).performClick();
		// The format check rejects the address and the dialog stays open for a correction.
		assertEquals("邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_value)).setText("lihua@mail.example");
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(waitFor(() -> "该邮箱订阅成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("lihua@mail.example", text(activity, R.id.tv_email));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_email).getVisibility());
		assertEquals("点击更换订阅邮箱", order.getText().toString());

		order.performClick();
		dialog = ShadowDialog.getLatestDialog();
		// The dialog opens prefilled with the current address, so pressing OK at once resends the
		// same one and gets the unchanged toast.
		assertEquals("lihua@mail.example", ((EditText) dialog.findViewById(R.id.et_value)).getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(waitFor(() -> "未变更订阅邮箱".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("lihua@mail.example", text(activity, R.id.tv_email));
	}

	@Test
	public void tappingAMonthsColumnsOpensItsPieChartAndAnotherMonthCanBeChosen() throws Exception
	{
		BillManageActivity activity = open("13800000001");
		View chart = ((ViewGroup) activity.findViewById(R.id.layout_chart)).getChildAt(0);
		assertTrue(chart instanceof ColumnView);
		ShadowCanvas drawn = draw(chart);
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
		{
			ShadowCanvas.TextHistoryEvent label = drawn.getDrawnTextEvent(i);
			if (label.text.equals("2013-03"))
			{
				// The tap's x is the label's centre, its drawn x plus half its measured width, and
				// its y is the chart's middle, so it lands on that month's columns.
				float x = label.x + label.paint.measureText(label.text) / 2;
				long now = SystemClock.uptimeMillis();
				// A down and an up at one point and one time make a tap with no movement.
				chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2, 0));
				chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, chart.getHeight() / 2, 0));
			}
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BillDetailActivity.class.getName(), intent.getComponent().getClassName());

		// The detail screen is built from the started intent, so it gets the month the tap chose.
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
		ViewGroup pie = (ViewGroup) detail.findViewById(R.id.sv_chart);
		assertTrue(waitFor(() -> pie.getChildCount() == 1 && pie.getChildAt(0).getWidth() > 0));
		assertEquals("尊敬的用户，您的号码：13800000001\n在2013-03消费如下：", text(detail, R.id.tv_content));
		assertEquals("2013-02", text(detail, R.id.tv_month1));
		assertEquals("2013-04", text(detail, R.id.tv_month3));
		View pieView = ((ViewGroup) pie.getChildAt(0)).getChildAt(0);
		assertTrue(pieView instanceof PieView);
		drawn = draw(pieView);
		assertEquals(List.of("月租费 : 96元", "通话费 : 31.2元", "短信费 : 4.5元"), texts(drawn));
		// the slices share the circle by the month's amounts (131.7 in all): the last layer drawn is the fill
		int arcs = drawn.getArcPaintHistoryCount();
		// 96/131.7×360 ≈ 262.4, 31.2/131.7×360 ≈ 85.3 and 4.5/131.7×360 ≈ 12.3, drawn as 262, 85
		// and 12, read by counting back from the last arc.
		assertEquals(262f, drawn.getDrawnArc(arcs - 3).sweepAngle, 0);
		assertEquals(85f, drawn.getDrawnArc(arcs - 2).sweepAngle, 0);
		assertEquals(12f, drawn.getDrawnArc(arcs - 1).sweepAngle, 0);

		// Choosing a side month reloads the text and replaces the pie, so the new child's layout
		// is awaited before drawing.
		detail.findViewById(R.id.tv_month3).performClick();
		assertTrue(waitFor(() -> text(detail, R.id.tv_content).contains("2013-04")));
		assertTrue(waitFor(() -> pie.getChildAt(0).getWidth() > 0));
		assertEquals(4, texts(draw(((ViewGroup) pie.getChildAt(0)).getChildAt(0))).size());
	}

	@Test
	public void aMonthLabelLeftEmptyTakesNoTap() throws Exception
	{
		logIn("13800000002", 1);
		// Only two months are passed and the chosen one is the last, so there is no later month
		// for tv_month3.
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, new Intent(app, BillDetailActivity.class)
				.putExtra("month", "2013-04").putExtra("months", new String[] { "2013-03", "2013-04" })).setup().get();
		assertTrue(waitFor(() -> text(detail, R.id.tv_content).contains("2013-04")));
		// performClick returns false when no click listener is set, so the empty label was left
		// without one while the earlier month still takes the tap.
		assertFalse(detail.findViewById(R.id.tv_month3).performClick());
		assertTrue(detail.findViewById(R.id.tv_month1).performClick());
		assertTrue(waitFor(() -> text(detail, R.id.tv_content).contains("2013-03")));
	}
}
