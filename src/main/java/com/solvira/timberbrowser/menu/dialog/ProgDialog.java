/*
 * Shows a non-cancelable progress dialog whose text label displays a fixed message in the HANDotum
 * font.
 */
package com.solvira.timberbrowser.menu.dialog;

import android.content.Context;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.menu.utils.Utils;

public class ProgDialog extends CustomDialog {

	private Context context;
	private String message;
	private TextView progText;

	public ProgDialog(Context context, Custom_DialogListener listener, String message) {
		super(context, listener, R.layout.prog_dialog);
		this.context = context;
		this.message = message;
		
		// The back key does not close this dialog.
		setCancelable(false);
		
		initLabel();
	}
	
	private void initLabel() {
		// The view exists here because the super constructor already set the prog_dialog layout.
		progText = (TextView) findViewById(R.id.tv_prog);		
		progText.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		progText.setText(message);		
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
