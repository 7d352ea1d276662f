/*
 * Builds the app's dialogs on one styled base: create sets the layout and title, and each public
 * method fills in its text and wires the buttons. AlertDialog runs ok on confirm and sends both
 * its cancel button and the back key through one cancel listener. ConfirmDialog has a single
 * button. dialog and dialogWithPromptMsg read text from an EditText and pass it to a Runnable that
 * must also offer a public run(String). Every method returns the dialog without showing it, so
 * callers call show themselves.
 */
package com.android.liantong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.activity.R;
import com.android.liantong.utils.UIUtil;

import java.lang.reflect.Method;

/**
 * 通用对话框：确认/取消、单按钮提示、输入框
 */
public class CommonDialog {

	/**
	 * 两个按钮的对话框，返回键等同取消
	 */
	public static Dialog AlertDialog(Context context, String title, String msg,
			final Runnable ok, final Runnable cancel) {
		final Dialog dialog = create(context, R.layout.common_dialog, title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(msg);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the cancel listener, so only ok runs here. ok is called
				// without a null check and must be supplied.
				dialog.dismiss();
				ok.run();
			}
		});
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls cancel() rather than dismiss() so that the button takes the same path as
				// the back key and runs cancel exactly once.
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (cancel != null) {
					cancel.run();
				}
			}
		});
		return dialog;
	}

	/**
	 * 一个按钮的提示框
	 */
	public static Dialog ConfirmDialog(Context context, boolean cancelable, String title,
			String msg, final Runnable ok) {
		final Dialog dialog = create(context, R.layout.confirm_dialog, title);
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ok != null) {
					ok.run();
				}
			}
		});
		return dialog;
	}

	/**
	 * 输入框，确定后把输入内容交给r的run(String)
	 */
	public static Dialog dialog(Context context, String title, String hint, String text,
			int inputType, Runnable r) {
		return dialogWithPromptMsg(context, title, hint, text, inputType, r, null, null, null);
	}

	/**
	 * 输入框，输入内容须符合regex，否则提示regexError；promptMsg显示在输入框下
	 */
	public static Dialog dialogWithPromptMsg(final Context context, String title, String hint,
			String text, int inputType, final Runnable r, final String regex,
			final String regexError, String promptMsg) {
		final Dialog dialog = create(context, R.layout.dialog_with_prompt_message, title);
		final EditText et_value = (EditText) dialog.findViewById(R.id.et_value);
		// Adds the text class when no class bits are set. For example,
		// TYPE_TEXT_VARIATION_PASSWORD on its own becomes a text password field instead of a field
		// with no input class.
		if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
			inputType |= InputType.TYPE_CLASS_TEXT;
		}
		et_value.setInputType(inputType);
		et_value.setHint(hint);
		et_value.setText(text);
		TextView tv_prompt = (TextView) dialog.findViewById(R.id.dialog_promptmsg);
		tv_prompt.setText(promptMsg);
		tv_prompt.setVisibility(TextUtils.isEmpty(promptMsg) ? View.GONE : View.VISIBLE);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = et_value.getText().toString();
				// matches requires the whole value to fit regex. On failure regexError is shown
				// and the dialog stays open for correction; dialog passes a null regex, so its
				// input is never checked.
				if (regex != null && !value.matches(regex)) {
					UIUtil.showMessageText(context, regexError);
					return;
				}
				dialog.dismiss();
				try {
					// Reflection looks up run(String) on r's runtime class. If r has no such
					// public method, or the method throws, the click ends in a RuntimeException
					// after the dialog has already closed.
					Method run = r.getClass().getMethod("run", String.class);
					run.setAccessible(true);
					run.invoke(r, value);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	private static Dialog create(Context context, int layout, String title) {
		Dialog dialog = new Dialog(context, R.style.CommonDialog);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		return dialog;
	}
}
