/*
 * Asks for a title and a URL and stores them as a new speed dial row, then shows a toast and
 * closes. onCreateView removes the window title and background, inflates the layout and calls
 * initView, which sets fonts, wires both buttons and applies the theme. If the "theme" preference
 * names a package, the popup image, button backgrounds and text color are looked up by name in
 * that package's resources; otherwise built-in resources are used. The database write runs in
 * AddSpeedDialInsertTask, which opens and closes the helper around each insert and closes the
 * dialog once it finishes.
 */
package com.solvira.timberbrowser.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.SpeedDialDBHelper;
import com.solvira.timberbrowser.data.ListData;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;
import com.solvira.timberbrowser.util.TextUtil;

public class AddSpeedDialog extends DialogFragment {
	private View dialogView;
	private TextView titleView;
	private EditText titleInput;
	private EditText urlInput;

	private Context context;
	private SpeedDialDBHelper dbHelper;
	ImageView baseImage;

	/**
	 * Whatever is set here is replaced in onAttach, since that method assigns context and dbHelper
	 * again when the fragment attaches.
	 */
	public AddSpeedDialog(Context context) {
		super();
		this.context = context;
		dbHelper = new SpeedDialDBHelper(context);
	}

	/** The system rebuilds a restored dialog with this one; onAttach gives it its context. */
	public AddSpeedDialog() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		// Runs for both constructors, so once attached the fragment's context and helper come from
		// the host.
		super.onAttach(context);
		this.context = context;
		dbHelper = new SpeedDialDBHelper(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A window feature has to be requested before the dialog's content is set, so this has to
		// run here, ahead of the view being installed.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With a clear window background, only the layout's own image (iv_base) frames the dialog.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Inflated with a null parent, so the root's layout params are not resolved against a
		// container.
		dialogView = inflater.inflate(R.layout.layout_dialog_add_speed_dial,
				null);

		initView();

		return dialogView;
	}

	public void initView() {
		titleView = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		titleView.setTypeface(Utils.getTypeface(getActivity(),
				"fonts/HANDotum.ttf"));
		titleInput = (EditText) dialogView.findViewById(R.id.et_favorites_title);
		titleInput.setTypeface(Utils.getTypeface(getActivity(),
				"fonts/HANDotum.ttf"));
		TextUtil.setDialogEditText(getActivity(), titleInput);
		urlInput = (EditText) dialogView.findViewById(R.id.et_favorites_url);
		urlInput.setTypeface(Utils.getTypeface(getActivity(),
				"fonts/HANDotum.ttf"));
		TextUtil.setDialogEditText(getActivity(), urlInput);
		Button cancel = (Button) dialogView
				.findViewById(R.id.btn_favorites_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cancel.setTypeface(Utils.getTypeface(getActivity(),
				"fonts/HANDotum.ttf"));
		Button ok = (Button) dialogView.findViewById(R.id.btn_favorites_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = titleInput.getText().toString();
				String url = urlInput.getText().toString();

				// The error shows only when both fields are empty; a title alone or a URL alone is
				// still saved.
				if (title.length() == 0 && url.length() == 0) {
					Toast.makeText(context,
							context.getString(R.string.dialog_add_speeddial_error),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					// insertSpeedDial reads only the title and url of this ListData.
					new AddSpeedDialInsertTask().execute(new ListData(0, title,
							url, 0));
				}

			}
		});
		ok.setTypeface(Utils.getTypeface(getActivity(), "fonts/HANDotum.ttf"));

		baseImage = (ImageView)dialogView.findViewById(R.id.iv_base);

		// The stored value is used as a package name whose resources supply the theme.
		String theme = DevicePreferences.restore(getActivity(), "theme");
		if(!TextUtils.isEmpty(theme)){
			try {
				Resources res = getActivity().getPackageManager()
										.getResourcesForApplication(theme);
				if (res != null) {
					// getIdentifier returns 0 when the package has no such resource, so each
					// themed part is optional and falls back to the layout's default.
					int resPopup = res.getIdentifier("popup_1", "drawable", theme);
					if (resPopup != 0) {
						Drawable imgPopup = res.getDrawable(resPopup);
						baseImage.setImageDrawable(imgPopup);
						Browser.Log("comboviewactivity", "found popup_1 drawable");
					}

					int resOK = res.getIdentifier("btn_color", "drawable", theme);
					if (resOK != 0) {
						Drawable imgOK = res.getDrawable(resOK);
						// The drawable is fetched twice so each button gets its own Drawable
						// object rather than one shared between two views.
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
				e.printStackTrace();
			}
		}else{
			// With no theme set, the built-in popup_1 and btn_color resources are used.
			baseImage.setImageResource(R.drawable.popup_1);
			ok.setBackgroundResource(R.drawable.btn_color);
			cancel.setBackgroundResource(R.drawable.btn_color);
			ok.setTextColor(getResources().getColor(R.color.btn_text_color));
			cancel.setTextColor(getResources().getColor(R.color.btn_text_color));
		}
	}

	/**
	 * doInBackground does the insert off the UI thread; onPostExecute then runs on the UI thread
	 * with a result that is always null.
	 */
	class AddSpeedDialInsertTask extends AsyncTask<ListData, Void, String> {

		@Override
		protected String doInBackground(ListData... list) {

			return insertSpeedDial(list);
		}

		@Override
		protected void onPostExecute(String result) {

			onInsertComplete(result);
			super.onPostExecute(result);
		}

		/**
		 * Runs on the background thread. The helper is opened and closed here, so a second insert
		 * never has it closed under it. The position stored is the value getCount returns before
		 * this row is added.
		 */
		protected String insertSpeedDial(ListData... list) {
			dbHelper.open();
			ListData item = list[0];

			ContentValues cv = new ContentValues();
			cv.put("title", item.title);
			cv.put("url", item.url);
			cv.put("position", dbHelper.getCount());
			dbHelper.insertRow(cv);
			dbHelper.close();
			return null;
		}

		/**
		 * The result is ignored; the toast and dismiss follow every insert that returns without
		 * throwing.
		 */
		protected void onInsertComplete(String result) {
			Toast.makeText(context, context.getString(R.string.dialog_add_speeddial_complete), Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}
}
