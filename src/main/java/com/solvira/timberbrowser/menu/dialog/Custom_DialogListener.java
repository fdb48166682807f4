/*
 * Callbacks for a dialog's OK button, which carries a result object, and for its cancel button.
 */
package com.solvira.timberbrowser.menu.dialog;

public interface Custom_DialogListener {
	public void dialog_btn_ok(Object object);

	public void dialog_btn_cancel();
}
