/*
 * A plain Dialog that asks whether to delete all favorite sites. Each constructor requests the
 * no-title feature, sets the content view, calls initView and then clears the window background.
 * initView applies fonts and texts, and a theme from the "theme" preference package or the
 * built-in popup_2 image. OK reports true to the listener, if one was given, and closes; Cancel
 * and any other view only close. Clicking OK deletes nothing itself; deleteToDB clears the speed
 * dial table through dbHelper.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.solvira.timberbrowser.browser.SpeedDialDBHelper;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

public class DeleteAllFavoriteSiteDialog extends Dialog implements View.OnClickListener{
	private TextView descView;
	private TextView titleView;
	
	private Context context;
	private SpeedDialDBHelper dbHelper;
	
	/**
	 * Null unless the two-argument constructor was used, in which case OK has nothing to notify.
	 */
	deleteListener listener;
	
	public interface deleteListener{
		/**
		 * Called only from the OK button, always with true.
		 */
		public void deleteOk(boolean ok);
	}

	ImageView baseImage;
	
	public DeleteAllFavoriteSiteDialog(Context context) {
		super(context);
		// Must come before setContentView; Android refuses window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		
		this.context = context;
		
		// initView runs before dbHelper exists; it uses only views, context and preferences.
		initView();
		
		dbHelper = new SpeedDialDBHelper(this.context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public DeleteAllFavoriteSiteDialog(Context context, deleteListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_delete);
		
		this.listener = listener;
		this.context = context;
		
		initView();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void initView(){
		Button cancel = (Button)findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		cancel.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		Button ok = (Button)findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
		ok.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		descView = (TextView)findViewById(R.id.tv_delete_desc);
		descView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		descView.setText(context.getResources().getString(R.string.dialog_delete_all_favorite_site_msg ));
		titleView = (TextView)findViewById(R.id.tv_delete_dialog_title);
		titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		titleView.setText(context.getResources().getString(R.string.dialog_delete_all_favorite_site_title ));

		// The popup_2 image is used here, not the popup_1 image that the add and notice dialogs
		// use.
		baseImage = (ImageView)DeleteAllFavoriteSiteDialog.this.findViewById(R.id.iv_base);
		String theme = DevicePreferences.restore(context, "theme");
		if(!TextUtils.isEmpty(theme)){
			try {
				Resources res = context.getPackageManager()
										.getResourcesForApplication(theme);
				if (res != null) {
					// getIdentifier returns 0 when the theme package has no popup_2, so the
					// layout's default image stays.
					int resPopup = res.getIdentifier("popup_2", "drawable", theme);
					if (resPopup != 0) {
						Drawable imgPopup = res.getDrawable(resPopup);
						baseImage.setImageDrawable(imgPopup);
						Browser.Log("comboviewactivity", "found popup_2 drawable");
					}

					int resOK = res.getIdentifier("btn_color", "drawable", theme);
					if (resOK != 0) {
						Drawable imgOK = res.getDrawable(resOK);
						// Each button gets its own Drawable instead of sharing one.
						Drawable imgCancel = res.getDrawable(resOK);
						ok.setBackgroundDrawable(imgOK);
						cancel.setBackgroundDrawable(imgCancel);
						Browser.Log("comboviewactivity", "found btn_color drawable");
					}

					int resButtonTextColor = res.getIdentifier("btn_text_color", "color", theme);
					if (resButtonTextColor != 0) {
						ok.setTextColor(res.getColor(resButtonTextColor));
						cancel.setTextColor(res.getColor(resButtonTextColor));
						Browser.Log("comboviewactivity", "found popup_2 drawable");
					}
				}
			} catch (Exception e) {
				// An uninstalled theme package or other error is only printed; parts themed before
				// it stay themed.
				e.printStackTrace();
			}
		}else{
			baseImage.setImageResource(R.drawable.popup_2);
			ok.setBackgroundResource(R.drawable.btn_color);
			cancel.setBackgroundResource(R.drawable.btn_color);
			ok.setTextColor(context.getResources().getColor(R.color.btn_text_color));
			cancel.setTextColor(context.getResources().getColor(R.color.btn_text_color));
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id picks the action.
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
			
		case R.id.btn_ok:
			if(listener != null){
				listener.deleteOk(true);
			}
			dismiss();
			break;
			
		// Any other id simply closes the dialog.
		default:
			this.dismiss();
			break;
		}		
	}
	
	/**
	 * dbHelper is assigned only in the context-only constructor, so this applies to dialogs built
	 * that way; it opens the helper, deletes every row and closes it again.
	 */
	public void deleteToDB(){
		dbHelper.open();
		dbHelper.deleteAllRows();
		dbHelper.close();
	}
}
