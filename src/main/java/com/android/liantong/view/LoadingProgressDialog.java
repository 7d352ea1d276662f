/*
 * Progress dialog built on AlertDialog that swaps its window's content for the
 * dialog_progress_layout view, showing a message and a close button that cancels the dialog. The
 * message and the close-button choice can be set before the dialog is created: they are kept in
 * fields and applied in onCreate, or applied at once if the views already exist. show and cancel
 * print any exception instead of throwing it.
 */
package com.android.liantong.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.liantong.activity.R;

public class LoadingProgressDialog extends AlertDialog {

	private Button progress_btn_close;
	/**
	 * Read in onCreate, so turning it off before the dialog is created hides the button at that
	 * point.
	 */
	private boolean closeButtonEnabled = true;

	public LoadingProgressDialog(Context context) {
		super(context);
	}

	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	protected LoadingProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private TextView mMessageText;
	/**
	 * Holds the last message so onCreate can apply text that was set before the views existed.
	 */
	private CharSequence mMessage;

	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());

		super.onCreate(savedInstanceState);
		Window window = getWindow();
		View v = inflater.inflate(R.layout.dialog_progress_layout, null);
		// Replaces the content AlertDialog set up in super.onCreate, so only this layout is shown.
		window.setContentView(v);
		mMessageText = (TextView) v.findViewById(R.id.progress_msg_text);
		progress_btn_close = (Button) v.findViewById(R.id.progress_btn_close);
		if (mMessage != null && mMessageText != null) {
			mMessageText.setText(mMessage);
		}
		if (closeButtonEnabled == false) {
			progress_btn_close.setVisibility(View.GONE);
		}
		progress_btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingProgressDialog.this.cancel();
			}
		});
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		Window window = getWindow();
		window.setContentView(view);
	}

	public void setMessage(CharSequence message) {
		super.setMessage(message);
		mMessage = message;
		if (mMessageText != null) {
			mMessageText.setText(message);
		}
	}

	public void setCloseButtonEnabled(boolean enabled) {
		closeButtonEnabled = enabled;
		// Only hides the button; passing true later does not show it again.
		if (closeButtonEnabled == false) {
			if (progress_btn_close != null) {
				progress_btn_close.setVisibility(View.GONE);
			}
		}
	}

	public void cancel() {
		try {
			super.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message is stored first, so a dialog created by this first show picks it up in onCreate.
	 */
	public void show(CharSequence message) {
		setMessage(message);
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
