package com.android.liantong.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> runs = new ArrayList<String>();

	/** Like the callers' runnables: the entered text arrives through run(String). */
	public class TextRunnable implements Runnable
	{
		public void run()
		{
			runs.add("run()");
		}

		public void run(String text)
		{
			runs.add(text);
		}
	}

	@Test
	public void alertDialogCountsBackAsCancel()
	{
		Dialog dialog = CommonDialog.AlertDialog(activity, "提示", "确认退出？", () -> runs.add("ok"), () -> runs.add("cancel"));
		dialog.show();
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("cancel"), runs);
	}

	@Test
	public void inputDialogChecksTheRegexAndHandsTheTextToRunString()
	{
		Dialog dialog = CommonDialog.dialogWithPromptMsg(activity, "订阅电子账单", "请输入邮箱地址", "", 32, new TextRunnable(),
				"^\\w+@\\w+\\.\\w+$", "邮箱格式不正确!", "账单每月初发送");
		dialog.show();
		EditText value = (EditText) dialog.findViewById(R.id.et_value);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, value.getInputType());
		assertEquals("账单每月初发送", ((TextView) dialog.findViewById(R.id.dialog_promptmsg)).getText().toString());
		value.setText("abc");
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals("邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		value.setText("li@mail.example");
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("li@mail.example"), runs);
	}
}
