/*
 * Drives SimulateLoginActivity as a staff user. The staff number and user type 2 are stored before
 * each activity is built. simulate() types a number into et_phone and clicks btn_simulate_login. A
 * known customer's number leads to NoticeActivity, stores that number as the phone and finishes
 * this screen. An empty number is refused at once, while an unknown one is refused only after the
 * request answers.
 */
package com.android.liantong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.android.liantong.AppTestBase;
import com.android.liantong.utils.ConfigurationHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Staff acting for a customer's number. */
public class SimulateLoginActivityTest extends AppTestBase
{
	private SimulateLoginActivity activity;

	@Before
	public void staff()
	{
		ConfigurationHelper.setUsername(app, "13800000009");
		ConfigurationHelper.setUsertype(app, 2);
		activity = Robolectric.buildActivity(SimulateLoginActivity.class).setup().get();
	}

	private void simulate(String phone)
	{
		((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
		activity.findViewById(R.id.btn_simulate_login).performClick();
	}

	@Test
	public void customersNumberOpensTheNoticeList() throws Exception
	{
		simulate("13800000002");
		// The start comes only after the request returns, so the test waits for it; peek leaves
		// the intent in place for the next line to take.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(NoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000002", ConfigurationHelper.getPhone(app));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyOrUnknownNumberIsRefused() throws Exception
	{
		simulate("");
		// No wait is needed here, because the empty-number toast is shown synchronously on the
		// click.
		assertEquals("模拟手机号码不能空", ShadowToast.getTextOfLatestToast());
		simulate("13900000000");
		// The unknown number's refusal is a toast that appears only once the reply arrives, so it
		// is polled.
		assertTrue(waitFor(() -> "系统请求失败，请您重试。2".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!activity.isFinishing());
	}
}
