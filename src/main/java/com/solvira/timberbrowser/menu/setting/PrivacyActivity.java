/*
 * Shows the browser's privacy settings: the cookie mode and the clearing of stored browsing data.
 * On creation it reads both cookie flags from the shared BrowserSettings singleton, sets the
 * status labels, and turns the flags into a list index in position. That index depends on the API
 * level, because the list is built differently per API level. Tapping the cookie row opens a
 * single-choice dialog whose choice is applied only on OK. Tapping the history row opens a
 * multi-choice dialog that clears the checked kinds of data, with history cleared by a background
 * task.
 */
package com.solvira.timberbrowser.menu.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserSettings;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.menu.utils.Utils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title_browser_setting;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_status;
	private TextView tv_status2;
	private RelativeLayout rel_cookie;
	private RelativeLayout rel_history;
	private LinearLayout ll_back;
	private Context mContext_Browser;
	StatisticsUtil statisticsUtil;

	/**
	 * Index of the current cookie mode in the dialog list. On Lollipop and later, 0 is all
	 * cookies, 1 is first-party only and 2 is no cookies; below Lollipop, 0 is cookies on and 1 is
	 * no cookies.
	 */
	int position = 0;
	/**
	 * Selection inside the open cookie dialog, committed to position and the settings only by OK;
	 * Cancel leaves position and the settings untouched.
	 */
	int pendingPosition = 0;
	/**
	 * Checked state for each browsing_history entry, indexed as the OK handler reads it: 0
	 * history, 1 cache, 2 cookies, 3 passwords, 4 form data; the first three start checked.
	 */
	boolean[] flags = new boolean[] { true, true, true, false, false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_privacy);
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();

		Browser.Log("PrivacyActivity", "PrivacyActivity onStart");
		// Browser.wasInBackground is a shared static flag; clearing it after reporting stops later
		// onStart calls from reporting again until the flag is set once more.
		if (Browser.wasInBackground) {
			StatisticsUtil.sendAppExeState(PrivacyActivity.this, true);
			// Created lazily and reused on later starts.
			if (statisticsUtil == null) {
				statisticsUtil = new StatisticsUtil(PrivacyActivity.this);
			}
			statisticsUtil.start();
			Browser.wasInBackground = false;
		}
	}

	private void initViews() {
		mContext_Browser = this;
		tv_title_browser_setting = (TextView) this
				.findViewById(R.id.tv_title_browser_setting);
		tv_title_browser_setting.setTypeface(Utils.getTypeface(
				mContext_Browser, "fonts/HANDotumB.ttf"));
		tv_left = (TextView) this.findViewById(R.id.tv_left);
		tv_left.setTypeface(Utils.getTypeface(mContext_Browser,
				"fonts/HANDotum.ttf"));
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		tv_right.setTypeface(Utils.getTypeface(mContext_Browser,
				"fonts/HANDotum.ttf"));
		tv_status = (TextView) this.findViewById(R.id.tv_status);
		tv_status.setTypeface(Utils.getTypeface(mContext_Browser,
				"fonts/HANDotum.ttf"));
		tv_status2 = (TextView) this.findViewById(R.id.tv_status2);
		tv_status2.setTypeface(Utils.getTypeface(mContext_Browser,
				"fonts/HANDotum.ttf"));
		rel_cookie = (RelativeLayout) this.findViewById(R.id.rel_cookie);
		rel_history = (RelativeLayout) this.findViewById(R.id.rel_history);
		rel_cookie.setOnClickListener(this);
		rel_history.setOnClickListener(this);
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		boolean actCookies = BrowserSettings.getInstance().acceptCookies();
		boolean actThirdCookies = BrowserSettings.getInstance()
				.acceptThirdPartyCookies();
		Browser.Log("privacyactivity", "acceptcookies==" + actCookies
				+ "     acceptthirdpartycookies==" + actThirdCookies);
		// Both flags together decide the labels and the preselected index.
		if (actCookies && actThirdCookies) {
			tv_status2.setVisibility(View.VISIBLE);
			tv_status.setText(R.string.use_cookie);
			tv_status2.setText(R.string.cookie_default);
			position = 0;
		} else if (actCookies && !actThirdCookies) {
			tv_status2.setVisibility(View.VISIBLE);
			tv_status.setText(R.string.use_cookie);
			tv_status2.setText(R.string.cookie_thirdparty);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				position = 1;
			} else {
				position = 0;
			}
		} else {
			tv_status2.setVisibility(View.GONE);
			tv_status.setText(R.string.cookie_no);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				position = 2;
			} else {
				position = 1;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_cookie:
			final String cookies = getString(R.string.use_cookie)
					+ getString(R.string.cookie_default);
			final String cookies2 = getString(R.string.use_cookie)
					+ getString(R.string.cookie_thirdparty);
			final String cookies3 = getString(R.string.cookie_no);
			String[] items;
			// Item order must match the position indices and the OK handler's switch cases; the
			// older list omits the first-party-only entry.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				items = new String[] { cookies, cookies2, cookies3 };
			} else {
				items = new String[] { cookies, cookies3 };
			}
			// start from the current setting so OK without a new choice keeps it
			pendingPosition = position;
			AlertDialog.Builder cAlertDialog = new AlertDialog.Builder(this,
					R.style.CookieTheme);
			cAlertDialog.setTitle(R.string.setting_cookie);
			// Preselects position; tapping an item only records it in pendingPosition.
			cAlertDialog.setSingleChoiceItems(items, position,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Browser.Log("privacyactivity", "whichButton0=="
									+ whichButton);
							pendingPosition = whichButton;
						}

					})
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Same API check as the item list, so pendingPosition is read
									// against the list that was shown. For example, index 1 below
									// Lollipop means no cookies, not first-party only.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										Browser.Log("privacyactivity",
												"pendingPosition==" + position);
										switch (pendingPosition) {
										case 0:
											BrowserSettings
													.getInstance()
													.setCookies(true);
											BrowserSettings
													.getInstance()
													.setAcceptThirdPartyCookies(
															true);
											position = 0;
											tv_status2
													.setVisibility(View.VISIBLE);
											tv_status
													.setText(R.string.use_cookie);
											tv_status2
													.setText(R.string.cookie_default);
											break;
										case 1:
											BrowserSettings
													.getInstance()
													.setCookies(true);
											BrowserSettings
													.getInstance()
													.setAcceptThirdPartyCookies(
															false);
											position = 1;
											tv_status2
													.setVisibility(View.VISIBLE);
											tv_status
													.setText(R.string.use_cookie);
											tv_status2
													.setText(R.string.cookie_thirdparty);
											break;
										case 2:
											BrowserSettings
													.getInstance()
													.setCookies(false);
											BrowserSettings
													.getInstance()
													.setAcceptThirdPartyCookies(
															false);
											position = 2;
											tv_status2
													.setVisibility(View.GONE);
											tv_status
													.setText(R.string.cookie_no);
											break;

										default:
											break;
										}
									} else {
										Browser.Log("privacyactivity",
												"position2==" + position);
										// Below Lollipop only the main cookie flag is written; the
										// third-party flag keeps its stored value.
										switch (pendingPosition) {
										case 0:
											BrowserSettings
													.getInstance()
													.setCookies(true);
											position = 0;
											tv_status2
													.setVisibility(View.VISIBLE);
											tv_status
													.setText(R.string.use_cookie);
											tv_status2
													.setText(R.string.cookie_default);
											break;
										case 1:
											BrowserSettings
													.getInstance()
													.setCookies(false);
											position = 1;
											tv_status2.setVisibility(View.GONE);
											tv_status
													.setText(R.string.cookie_no);
											break;

										default:
											break;
										}
									}

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							});
			AlertDialog adialog = cAlertDialog.create();

			adialog.show();

			break;
		case R.id.rel_history:
			// Reset on every open so that ticks from an earlier cancelled dialog do not carry
			// over; the dialog edits this same array through the listener below.
			flags = new boolean[] { true, true, true, false, false };
			final String[] items1 = getResources().getStringArray(
					R.array.browsing_history);
			AlertDialog.Builder cAlertDialog1 = new AlertDialog.Builder(this,
					R.style.CookieTheme);
			cAlertDialog1.setTitle(R.string.clear_data);
			cAlertDialog1
					.setMultiChoiceItems(
							items1,
							flags,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which, boolean isChecked) {
									// Keeps flags in step with the checkboxes; OK reads the array
									// and not the dialog's own state.
									flags[which] = isChecked;
								}
							})
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cache, cookies, passwords and form data are cleared
									// synchronously on the main thread before the history task
									// starts.
									if (flags[1]) {
										BrowserSettings.getInstance()
												.clearCache();
									}
									if (flags[2]) {
										BrowserSettings.getInstance()
												.clearCookies();
									}
									if (flags[3]) {
										BrowserSettings.getInstance()
												.clearPasswords();
									}
									if (flags[4]) {
										BrowserSettings.getInstance()
												.clearFormData();
									}
									// History alone goes through the background task, which shows
									// progress and a completion toast.
									if (flags[0]) {
										HistoryClearTask clearTask = new HistoryClearTask(
												mContext_Browser);
										clearTask.execute();
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel */
								}
							});
			AlertDialog adialog1 = cAlertDialog1.create();

			adialog1.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs BrowserSettings.clearHistory off the main thread while a non-cancelable progress dialog
	 * blocks the screen, then dismisses the dialog and shows a toast on the main thread. The
	 * context passed in is used for the dialog and the toast.
	 */
	class HistoryClearTask extends AsyncTask<Cursor, Void, String> {
		Context mContext;
		ProgressDialog mDialog;

		public HistoryClearTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Made non-cancelable so the user cannot dismiss it before clearing has finished.
			mDialog = new ProgressDialog(mContext);
			mDialog.setCancelable(false);
			mDialog.setMessage(mContext.getString(R.string.progress));
			mDialog.show();
		}

		@Override
		protected String doInBackground(Cursor... params) {
			return clearBrowsingHistory(params);
		}

		protected String clearBrowsingHistory(Cursor... params) {
			BrowserSettings.getInstance().clearHistory();
			// The result is always null; finishClearing does not depend on its value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			finishClearing(result);
		}

		protected void finishClearing(String result) {
			super.onPostExecute(result);
			// Dismisses only a dialog that still exists and is showing.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(
					mContext,
					PrivacyActivity.this.getString(R.string.delete_complete),
					Toast.LENGTH_SHORT).show();
		}
	}

}
