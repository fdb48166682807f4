/*
 * Confirmation dialog for deleting a favorite. It builds an untitled window from the shared delete
 * layout, sets fonts and the title, and themes the popup image and both buttons. The theme comes
 * from an installed theme package when one is stored, else from the app's own resources. The
 * constructor order matters: the no-title feature is requested before setContentView, initView
 * looks up views that exist only once the layout is set, and the window background is cleared
 * last. A tap on OK or Cancel reports true or false to the listener, when one was given, and
 * closes the dialog.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.ContentValues;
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

import java.util.ArrayList;

public class DeleteBookmarkDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ArrayList<ContentValues> items;
	private int position;
	ImageView baseImageView;

	private TextView titleView;

	/**
	 * Null when built with the list-and-position constructor, so button taps then only close the
	 * dialog.
	 */
	deleteListener listener;

	public interface deleteListener {
		void deleteOk(boolean isOk);
	}

	public DeleteBookmarkDialog(Context context, ArrayList<ContentValues> list, int position) {
		super(context);
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		this.context = context;
		
		this.items = list;
		this.position = position;
		
		initView();
		
		// A transparent window background leaves the layout's popup image as the only visible
		// frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	public DeleteBookmarkDialog(Context context, deleteListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		this.listener = listener;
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

		this.titleView = (TextView)findViewById(R.id.tv_delete_dialog_title);
		titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		// Only the title is set here; the description keeps whatever text the layout gives it.
		titleView.setText(this.context.getResources().getString(R.string.bookmark_delete_favorites) );

		baseImageView = (ImageView)findViewById(R.id.iv_base);
		
		// The stored value is used as a package name; null or empty selects the app's built-in
		// resources in the else branch.
		String theme = DevicePreferences.restore(context, "theme");
		// check the theme preferences to display appropriate bitmaps
		if (!TextUtils.isEmpty(theme)) {
			PackageManager pm = context.getPackageManager();
			
			try {
				// Throws when no package of that name is installed; the catch then skips the
				// built-in fallback too, so every view keeps its look from the layout.
				Resources resources = pm.getResourcesForApplication(theme);
				if (resources != null ) {
					// getIdentifier returns 0 when the theme lacks the resource, so each of the
					// three lookups is optional and a missing one leaves that part as the layout
					// sets it.
					int imageId = resources.getIdentifier("popup_2", "drawable", theme );
					if ( imageId != 0 ) {
						Drawable normal= resources.getDrawable(imageId);
						baseImageView.setImageDrawable(normal);
						Browser.Log("comboviewactivity", "found popup_2 drawable");
					}
					
					imageId = resources.getIdentifier("btn_color", "drawable", theme );
					if ( imageId != 0 ) {
						// Fetched twice so each button holds its own Drawable instance instead of
						// sharing one's state.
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
		// Any other view id only closes the dialog, without notifying the listener.
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (listener!= null) {
				listener.deleteOk(false);
			}
			dismiss();
			break;
		case R.id.btn_ok:
			if (listener!= null) {
				listener.deleteOk(true);
			}
			dismiss();
			break;
			default:
				dismiss();
				break;
		}
	}
}
