/*
 * Confirmation dialog for getting bookmarks, built on the shared delete layout with its own title
 * and one of two message texts picked by type. As in the other layout-based dialogs, the
 * constructor requests an untitled window before setContentView, styles the views in initView, and
 * then clears the window background. Visuals come from a theme package named in preferences or,
 * when none is set, from the app's resources. OK closes the dialog and then reports true to the
 * listener; Cancel closes without a callback.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

public class GetChromeBookmarkDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private TextView titleView;
	ImageView baseImageView;
	/**
	 * Null with the one-argument constructor, where OK only closes the dialog.
	 */
	okListener listener;
	/**
	 * Defaults to 0, so the one-argument constructor shows the type0 message; any value other than
	 * 0 selects type1.
	 */
	private int type = 0;

	public interface okListener {
		void getBookmarkOk(boolean isOk);
	}

	public GetChromeBookmarkDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		this.context = context;
		initView();
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	public GetChromeBookmarkDialog(Context context, int type, okListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		this.listener = listener;
		// Assigned before initView runs, because initView reads it to choose the message text.
		this.type = type;
		this.context = context;
		initView();
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void initView() {
		Button cancel = (Button)findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		cancel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		Button ok = (Button)findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
		ok.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

		TextView desc = (TextView)findViewById(R.id.tv_delete_desc);
		desc.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		if (type == 0) {
			desc.setText(this.context.getResources().getString(R.string.dialog_get_chrome_bookmark_msg_type0) );
		}
		else {
			desc.setText(this.context.getResources().getString(R.string.dialog_get_chrome_bookmark_msg_type1) );
		}

		this.titleView = (TextView)findViewById(R.id.tv_delete_dialog_title);
		titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		titleView.setText(this.context.getResources().getString(R.string.dialog_get_chrome_bookmark_title) );

		baseImageView = (ImageView)findViewById(R.id.iv_base);
		
		String theme = DevicePreferences.restore(context, "theme");
		// check the theme preferences to display appropriate bitmaps
		if (!TextUtils.isEmpty(theme)) {
			PackageManager pm = context.getPackageManager();
			
			try {
				// A package that is not installed throws here, and the catch skips the fallback,
				// so the buttons and image keep the layout's look.
				Resources resources = pm.getResourcesForApplication(theme);
				if (resources != null ) {
					int imageId = resources.getIdentifier("popup_2", "drawable", theme );
					// Identifier 0 means the theme lacks that resource; each of the three lookups
					// falls back independently to the layout's value.
					if ( imageId != 0 ) {
						Drawable normal= resources.getDrawable(imageId);
						baseImageView.setImageDrawable(normal);
						Browser.Log("comboviewactivity", "found popup_2 drawable");
					}
					
					imageId = resources.getIdentifier("btn_color", "drawable", theme );
					if ( imageId != 0 ) {
						// Separate instances so the two buttons do not share one Drawable's state.
						Drawable okBackground = resources.getDrawable(imageId);
						Drawable cancelBackground = resources.getDrawable(imageId);
						ok.setBackgroundDrawable(okBackground);
						cancel.setBackgroundDrawable(cancelBackground);
						Browser.Log("comboviewactivity", "found btn_color drawable");
					}
					
					imageId = resources.getIdentifier("btn_text_color", "color", theme );
					if ( imageId != 0 ) {
						ok.setTextColor(resources.getColor(imageId));
						cancel.setTextColor(resources.getColor(imageId));
						Browser.Log("comboviewactivity", "found popup_2 drawable");
					}
				}
			} catch (Exception e ) {
				e.printStackTrace();
			}
			
		} else {
			baseImageView.setImageResource(R.drawable.popup_2);
			ok.setBackgroundResource(R.drawable.btn_color);
			cancel.setBackgroundResource(R.drawable.btn_color);
			ok.setTextColor(this.context.getResources().getColor(R.color.btn_text_color));
			cancel.setTextColor(this.context.getResources().getColor(R.color.btn_text_color));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel closes without calling getBookmarkOk.
			dismiss();
			break;
		case R.id.btn_ok:
			// The dismiss is requested before the listener runs, so the callback fires with the
			// dialog already closing.
			dismiss();
			if (listener!= null) {
				listener.getBookmarkOk(true);
			}
			break;
			default:
				dismiss();
				break;
		}
	}
}
