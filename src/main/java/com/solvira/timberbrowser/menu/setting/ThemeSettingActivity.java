/*
 * Lists the browser's theme packages and lets the user apply one or install one from the app
 * store. onCreate tints the title bar from the stored theme and starts LoadPackagesTask. That task
 * scans installed apps off the UI thread for packages that request THEME_PERMISSION. On the UI
 * thread it then puts the browser itself and any missing basic themes ahead of them and hands the
 * list to ThemeAdapter. Each row compares its package with themePackage to label its button, and
 * the dialog's OK either saves the package under the "theme" key and restarts BrowserActivity or
 * opens the package's store page.
 */
package com.solvira.timberbrowser.menu.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserActivity;
import com.solvira.timberbrowser.browser.BrowserSettings;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.dialog.ThemeSelectDialog;
import com.solvira.timberbrowser.menu.dialog.Custom_DialogListener;
import com.solvira.timberbrowser.menu.model.PackageStateData;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ThemeSettingActivity extends BaseActivity {

	/**
	 * loadInstalledThemes counts a package as a theme only when one of its requested permissions
	 * equals this string exactly.
	 */
	public static final String THEME_PERMISSION = "com.solvira.timberbrowser.theme.t1";
	/**
	 * Each of these four package names is added to the list as a not-installed row when the scan
	 * does not find it, and getView draws it with a bundled icon and name while it is not
	 * installed.
	 */
	public static final String THEME_BASIC_GRAY = "com.solvira.timberbrowser.theme.gray";
	public static final String THEME_BASIC_MINT = "com.solvira.timberbrowser.theme.mint";
	public static final String THEME_BASIC_BURGUNDY = "com.solvira.timberbrowser.theme.burgundy";
	public static final String THEME_BASIC_BLUE = "com.solvira.timberbrowser.theme.blue";

	/**
	 * Shown as "V1.0" for placeholder rows, and for the browser's own row when its PackageInfo
	 * cannot be read.
	 */
	public static final String DEFAULT_VERSION = "1.0";
	ListView packageList;
	ThemeAdapter adapter;
	StatisticsUtil statisticsUtil;
	/**
	 * Restored once in onCreate from the "theme" key, which is the key dialog_btn_ok saves. An
	 * empty value makes getView mark the browser's own row as applied.
	 */
	String themePackage;

	/**
	 * Package that the image tap launches when it is installed, and whose store page it opens
	 * otherwise.
	 */
	public static final String DOODLEDOODLE = "com.brainpub.doodledoodle";

	ImageView doodleImage;

	ThemeSelectDialog themeDialog;

	/**
	 * Filled from the default display in onCreate before the scan starts. getView reuses it to
	 * build the localized Resources, and it is also passed to each ThemeSelectDialog.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();

	@Override
	public void onStart() {

		super.onStart();
		Browser.Log("ThemeSettingActivity", "ThemeSettingActivity onStart");

		// Runs only when the shared flag says the app returned from the background. Clearing the
		// flag means a later onStart repeats this only if the flag is set true again.
		if (Browser.wasInBackground) {
			StatisticsUtil.sendAppExeState(this, true);
			// Created lazily and reused across starts. onDestroy drops it.
			if (statisticsUtil == null) {
				statisticsUtil = new StatisticsUtil(this);
			}

			statisticsUtil.start();

			Browser.wasInBackground = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_theme);

		RelativeLayout relTitle = (RelativeLayout) findViewById(R.id.rel_title);
		themePackage = DevicePreferences.restore(this, "theme");
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mDisplay.getMetrics(displayMetrics);

		// The colour is looked up by name in the theme package. getIdentifier gives 0 when the
		// resource is missing, which leaves the layout's own background. A theme that can no
		// longer be found throws, and the exception is printed so the screen still opens.
		if (!TextUtils.isEmpty(themePackage)) {
			try {
				Browser.Log("themesettingactivity", "packageName=="
						+ themePackage);

				Resources myResources = getPackageManager()
						.getResourcesForApplication(themePackage);
				if (myResources != null) {
					int defTitleColor = myResources.getIdentifier(
							"title_background_color", "color", themePackage);
					if (defTitleColor != 0) {
						relTitle.setBackgroundColor(myResources
								.getColor(defTitleColor));
						Browser.Log("baseui", "found title_background_color");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			relTitle.setBackgroundColor(getResources().getColor(
					R.color.title_background_color));
		}

		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		packageList = (ListView) findViewById(R.id.lv_package);
		// Starts with an empty list so the ListView has an adapter while the scan runs. showThemes
		// later replaces the adapter instead of filling this one.
		adapter = new ThemeAdapter(this, R.layout.package_row,
				new ArrayList<PackageStateData>());
		packageList.setAdapter(adapter);

		try {
			// The scan runs on a worker thread, and its result reaches showThemes on the UI thread
			// through onPostExecute.
			new LoadPackagesTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

		doodleImage = (ImageView) findViewById(R.id.iv_doodle);

		doodleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the package is present, its launch intent is started and this screen
				// finishes. If launching throws, the exception is printed and the screen stays
				// open.
				boolean installed = isDoodleDoodleInstalled();

				if (installed) {
					try {
						Intent intentApp = getPackageManager()
								.getLaunchIntentForPackage(DOODLEDOODLE);

						startActivity(intentApp);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					goToDoodleDoodleMarket();
				}
			}
		});

	}

	// Returns true when the DoodleDoodle app is installed.
	private boolean isDoodleDoodleInstalled() {

		// getPackageInfo throws NameNotFoundException for an unknown package, so reaching the next
		// line proves the package is installed. Flags 0 request no extra data.
		boolean installed = false;
		try {
			getPackageManager().getPackageInfo(DOODLEDOODLE, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;

	}

	/**
	 * Opens the package's store details page through a market: URI, then closes this screen.
	 */
	private void goToDoodleDoodleMarket() {
		final String appPackageName = DOODLEDOODLE;
		startActivity(
				new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appPackageName)));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping packageList here is what lets showThemes see a closed screen and skip setting
		// the adapter.
		statisticsUtil = null;

		adapter = null;
		packageList = null;
		themeDialog = null;
		doodleImage = null;

	};

	/**
	 * Binds one row per PackageStateData in the list it was given. isKorean decides the language
	 * in which installed theme apps' names are read.
	 */
	class ThemeAdapter extends ArrayAdapter<PackageStateData> {
		private boolean[] rowFlags;
		private Context context;
		private ArrayList<PackageStateData> packages;
		int layoutResId;

		boolean isKorean = false;

		public ThemeAdapter(Context context, int textViewResourceId,
				ArrayList<PackageStateData> objects) {
			super(context, textViewResourceId, objects);

			this.context = context;
			packages = objects;
			layoutResId = textViewResourceId;
			rowFlags = new boolean[objects.size()];

			// The browser's own language setting wins, and the system locale is the fallback. For
			// example, an empty setting with system locale ko_KR gives "ko", so isKorean is true,
			// while "en" gives false.
			String lang = BrowserSettings.getInstance().getLanguage();
			if (TextUtils.isEmpty(lang)) {
				lang = context.getResources().getConfiguration().locale
						.getLanguage();
			}

			isKorean = lang.equals(Locale.KOREAN.toString());
			Browser.Log("ThemeSettingActivity", "isKorean==" + isKorean);
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A row view is inflated only the first time. Recycled views get their ViewHolder back
			// from the tag, so the findViewById and typeface work is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						layoutResId, parent, false);

				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.iv_thumbnail);
				holder.applyButton = (TextView) convertView
						.findViewById(R.id.btn_apply);
				holder.topLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_top);

				holder.versionText = (TextView) convertView
						.findViewById(R.id.tv_version);

				holder.nameText.setTypeface(Utils
						.getTypeface(context, "fonts/HANDotum.ttf"));

				holder.versionText.setTypeface(Utils
						.getTypeface(context, "fonts/HANDotum.ttf"));

				holder.applyButton.setTypeface(Utils
						.getTypeface(context, "fonts/HANDotum.ttf"));

				convertView.setTag(holder);
			}

			final ViewHolder h = (ViewHolder) convertView.getTag();

			// The four basic themes use bundled drawables and strings only while they are not
			// installed. Once installed they fall to the final branch, like any scanned theme. The
			// browser's own package always uses the white icon and the basic theme name.
			try {
				if (packages.get(i).packageName
						.equals(THEME_BASIC_BURGUNDY)
						&& !packages.get(i).isInstalled) {
					h.thumbnail
							.setImageResource(R.drawable.ic_launcher_burgundy);
					h.nameText.setText(getString(R.string.theme_burgundy_app_name));
				} else if (packages.get(i).packageName
						.equals(THEME_BASIC_GRAY)
						&& !packages.get(i).isInstalled) {
					h.thumbnail.setImageResource(R.drawable.ic_launcher_gray);
					h.nameText.setText(getString(R.string.theme_gray_app_name));
				} else if (packages.get(i).packageName
						.equals(THEME_BASIC_MINT)
						&& !packages.get(i).isInstalled) {
					h.thumbnail.setImageResource(R.drawable.ic_launcher_mint);
					h.nameText.setText(getString(R.string.theme_mint_app_name));
				} else if (packages.get(i).packageName
						.equals(THEME_BASIC_BLUE)
						&& !packages.get(i).isInstalled) {
					h.thumbnail.setImageResource(R.drawable.ic_launcher_blue);
					h.nameText.setText(getString(R.string.theme_blue_app_name));
				} else if (packages.get(i).packageName
						.equals("com.solvira.timberbrowser")) {
					h.thumbnail.setImageResource(R.drawable.ic_launcher_white);
					h.nameText.setText(getString(R.string.theme_name_basic));
				} else {
					// Throws for a package that is not installed, and the catch below then prints
					// the exception. In that case this call sets neither the icon nor the name.
					Resources myResources = context.getPackageManager()
							.getResourcesForApplication(
									packages.get(i).packageName);

					if (myResources != null) {

						int res = myResources.getIdentifier("ic_launcher",
								"drawable", packages.get(i).packageName);
						if (res != 0) {
							Drawable thumbnail = myResources.getDrawable(res);
							h.thumbnail.setImageDrawable(thumbnail);
						}

						// Load the theme app's name in the browser's language
						Configuration conf = new Configuration(myResources
								.getConfiguration());
						if (isKorean) {
							conf.locale = new Locale(Locale.KOREAN.toString());
						} else {
							conf.locale = new Locale(Locale.ENGLISH.toString());
						}

						Resources myResourcesLocale = new Resources(myResources
								.getAssets(), displayMetrics, conf);

						int def = myResourcesLocale.getIdentifier("app_name",
								"string", packages.get(i).packageName);
						if (def != 0) {
							h.nameText.setText(myResourcesLocale.getString(def));
							Browser.Log("baseui", "found string=="
									+ myResourcesLocale.getString(def));

						}
					} else {
						h.thumbnail
								.setImageResource(R.drawable.ic_launcher_white);
						h.nameText.setText(context
								.getString(R.string.theme_name_basic));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// There are four cases. If this row is the stored theme, it shows "applied" in the
			// reversed style. If a different theme is stored, the row shows apply or install. If
			// no theme is stored and this is the browser's row, it shows "applied". Otherwise it
			// shows apply or install. For example, with an empty themePackage the browser row
			// takes the third case.
			if (!TextUtils.isEmpty(themePackage)
					&& packages.get(i).packageName.equals(themePackage)) {
				h.applyButton.setText(context.getString(R.string.theme_applied));
				h.applyButton
						.setBackgroundResource(R.drawable.rectangle_theme_row_button_reverse);
				// API 23 and later resolve the colour state list against the context's theme.
				// Older releases use the single-argument overload.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(
									R.color.btn_text_color_theme_reverse,
									context.getTheme()));
				} else {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(
									R.color.btn_text_color_theme_reverse));
				}
			} else if (!TextUtils.isEmpty(themePackage)
					&& !packages.get(i).packageName.equals(themePackage)) {
				if (packages.get(i).isInstalled) {
					h.applyButton.setText(context.getString(R.string.apply));
				} else {
					h.applyButton.setText(context
							.getString(R.string.theme_install));
				}
				h.applyButton
						.setBackgroundResource(R.drawable.rectangle_theme_row_button);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(R.color.btn_text_color_theme,
									context.getTheme()));

				} else {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(R.color.btn_text_color_theme));
				}
			} else if (packages.get(i).packageName
					.equals("com.solvira.timberbrowser")) {
				h.applyButton.setText(context.getString(R.string.theme_applied));
				h.applyButton
						.setBackgroundResource(R.drawable.rectangle_theme_row_button_reverse);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(
									R.color.btn_text_color_theme_reverse,
									context.getTheme()));

				} else {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(
									R.color.btn_text_color_theme_reverse));
				}

			} else {
				if (packages.get(i).isInstalled) {
					h.applyButton.setText(context.getString(R.string.apply));
				} else {
					h.applyButton.setText(context
							.getString(R.string.theme_install));
				}
				h.applyButton
						.setBackgroundResource(R.drawable.rectangle_theme_row_button);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(R.color.btn_text_color_theme,
									context.getTheme()));

				} else {
					h.applyButton.setTextColor(getResources()
							.getColorStateList(R.color.btn_text_color_theme));
				}
			}

			h.versionText.setText("V" + packages.get(i).versionName);

			// Each bind attaches a new listener that captures this row's position i. The dialog is
			// kept in themeDialog so both callbacks can dismiss it.
			h.applyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					themeDialog = new ThemeSelectDialog(context,
							R.layout.dialog_theme,
							new Custom_DialogListener() {

								@Override
								public void dialog_btn_ok(Object obj) {
									themeDialog.dismiss();
									// For an installed theme, the package is saved under "theme",
									// this screen finishes, and BrowserActivity starts with the
									// "--restart--" action. For a theme that is not installed, its
									// store page opens instead.
									if (packages.get(i).isInstalled) {
										DevicePreferences.save(context,
												"theme",
												packages.get(i).packageName);

										((Activity) context).finish();
										context.startActivity(
												new Intent(context,
														BrowserActivity.class)
														.setAction("--restart--")
														.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));

									} else {

										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id="
														+ packages.get(i).packageName));
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
										startActivity(intent);

										finish();
									}

								}

								@Override
								public void dialog_btn_cancel() {
									themeDialog.dismiss();

								}
							}, packages.get(i), displayMetrics);

					themeDialog.show();

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView nameText;
			ImageView thumbnail;

			RelativeLayout topLayout;

			TextView applyButton;
			TextView versionText;
		}
	}

	/**
	 * Scans for theme packages on a worker thread and builds the displayed list on the UI thread.
	 */
	class LoadPackagesTask extends
			AsyncTask<Void, Void, ArrayList<PackageStateData>> {

		@Override
		protected ArrayList<PackageStateData> doInBackground(Void... params) {

			return loadInstalledThemes(params);
		}

		@Override
		protected void onPostExecute(ArrayList<PackageStateData> result) {

			showThemes(result);
		}

		// Theme apps are recognized by requesting the theme permission
		protected ArrayList<PackageStateData> loadInstalledThemes(
				Void... params) {
			// Packages are listed first, and then each one is queried again with GET_PERMISSIONS.
			// requestedPermissions is null when a package requests none. The break after a match
			// adds each package at most once, and a failure on one package skips only that
			// package.
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> packages = pm
					.getInstalledApplications(PackageManager.GET_META_DATA);
			ArrayList<PackageStateData> themeAppsList = new ArrayList<PackageStateData>();

			for (ApplicationInfo packageInfo : packages) {
				try {

					PackageInfo pkgInfo = pm
							.getPackageInfo(packageInfo.packageName,
									PackageManager.GET_PERMISSIONS);

					String[] requestedPermissions = pkgInfo.requestedPermissions;

					if (requestedPermissions == null) {
						continue;
					} else {
						for (int permNum = 0; permNum < requestedPermissions.length; permNum++) {
							if (!TextUtils
									.isEmpty(requestedPermissions[permNum])
									&& requestedPermissions[permNum]
											.equals(THEME_PERMISSION)) {
								themeAppsList.add(new PackageStateData(
										pkgInfo.packageName, true,
										pkgInfo.versionName));
								break;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return themeAppsList;
		}

		protected void showThemes(ArrayList<PackageStateData> packages) {

			super.onPostExecute(packages);

			// A null result shows the "no themes" toast and keeps the empty adapter.
			if (packages != null) {
				boolean isGrayFound = false;
				boolean isMintFound = false;
				boolean isBurgundyFound = false;
				boolean isBlueFound = false;
				for (PackageStateData data : packages) {
					if (THEME_BASIC_GRAY.equals(data.packageName)) {
						isGrayFound = true;
					}
					if (THEME_BASIC_MINT.equals(data.packageName)) {
						isMintFound = true;
					}
					if (THEME_BASIC_BURGUNDY.equals(data.packageName)) {
						isBurgundyFound = true;
					}
					if (THEME_BASIC_BLUE.equals(data.packageName)) {
						isBlueFound = true;
					}

				}
				// Every insert goes to index 0, so the last one inserted ends up first. With
				// nothing found, the list grows from [blue] to [burgundy, blue], then [mint,
				// burgundy, blue], then [gray, mint, burgundy, blue], and finally the browser row
				// goes in front of all of them. Scanned themes follow these five rows.
				if (!isBlueFound) {
					packages.add(0, new PackageStateData(THEME_BASIC_BLUE,
							false, DEFAULT_VERSION));
				}
				if (!isBurgundyFound) {
					packages.add(0, new PackageStateData(THEME_BASIC_BURGUNDY,
							false, DEFAULT_VERSION));
				}

				if (!isMintFound) {
					packages.add(0, new PackageStateData(THEME_BASIC_MINT,
							false, DEFAULT_VERSION));
				}
				if (!isGrayFound) {
					packages.add(0, new PackageStateData(THEME_BASIC_GRAY,
							false, DEFAULT_VERSION));
				}

				// The browser row shows the app's own versionName, or DEFAULT_VERSION if it cannot
				// be read.
				PackageInfo pInfo = null;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(),
							0);
				} catch (Exception e) {
					pInfo = null;
					e.printStackTrace();
				}
				if (pInfo != null) {
					packages.add(0,
							new PackageStateData("com.solvira.timberbrowser", true,
									pInfo.versionName));
				} else {
					packages.add(0,
							new PackageStateData("com.solvira.timberbrowser", true,
									DEFAULT_VERSION));
				}

				// A new adapter over the padded list replaces the empty one set in onCreate.
				adapter = new ThemeAdapter(ThemeSettingActivity.this,
						R.layout.package_row, packages);

				// A screen left before the scan ended has no list any more.
				if (packageList != null) packageList.setAdapter(adapter);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.setting_theme_no),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}
