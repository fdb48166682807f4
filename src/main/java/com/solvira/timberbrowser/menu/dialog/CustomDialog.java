/*
 * Provides a dialog with no title and a transparent window background that shows a given layout.
 * It can also dismiss itself when a touch lands outside its window.
 */
package com.solvira.timberbrowser.menu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.Window;

import com.solvira.timberbrowser.browser.TabDialogListener;

public class CustomDialog extends Dialog {

	/**
	 * False until setDismiss(true) is called, so outside touches are ignored by default.
	 */
	private boolean dismissEnabled;

	public CustomDialog(Context context, Custom_DialogListener listener, int resId) {
		super(context);
		// The feature request has to come before setContentView, because Android rejects it once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(resId);
	}
	
	public CustomDialog(Context context, TabDialogListener listener, int resId, boolean fullsize) {
		// android.R.style.Theme makes this variant fill the screen, unlike the default dialog
		// theme used by the other constructor.
		super(context, android.R.style.Theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(resId);
	}

	/**
	 * Sets the dismiss behavior of the dialog. TRUE for dismiss while clicking
	 * outside the dialog, FALSE for not.
	 * 
	 * @param enabled
	 *            TRUE for dismiss while clicking outside the dialog, FALSE for
	 *            not.
	 */
	public void setDismiss(boolean enabled) {
		dismissEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		// Every touch action outside the decor view's hit rectangle counts, and the event is still
		// passed to super afterwards.
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			if (dismissEnabled) {
				dismiss();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
