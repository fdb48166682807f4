/*
 * Builds a dialog that shows one browser theme package: its icon, name and version, a "free" price
 * label, an action button, and a pager of up to six screenshots laid out two per page. The
 * constructor runs setupViews once. It picks the display language, styles the button by comparing
 * the package to the saved "theme" preference, and fills the six screenshot fields. Those come
 * either from bundled drawables through setThemeDrawable or from the theme package's own
 * resources. The pager adapter and the dot indicator are then sized from how many screenshot
 * fields ended up non-null.
 */
package com.solvira.timberbrowser.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserSettings;
import com.solvira.timberbrowser.browser.views.DotsScrollBar;
import com.solvira.timberbrowser.menu.dialog.CustomDialog;
import com.solvira.timberbrowser.menu.dialog.Custom_DialogListener;
import com.solvira.timberbrowser.menu.model.PackageStateData;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dialog can be cancelled with back or by touching outside it; clicks on the action and close
 * views come back to onClick.
 */
public class ThemeSelectDialog extends CustomDialog implements View.OnClickListener {
	private ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView priceView;
	private TextView downloadButton;
	private ImageView closeButton;

	private ViewPager pager;
	private ThemePagerAdapter adapter;
	private LinearLayout indicator;
	/**
	 * These six fields are shared by setupViews, setThemeDrawable and the pager adapter. A null
	 * field means no screenshot was found. Each non-null field adds one to the screenshot count
	 * that sizes the pager.
	 */
	Drawable screenshot1, screenshot2, screenshot3, screenshot4,
	screenshot5, screenshot6 ;
    /**
     * Chooses the locale used to read app_name from an external theme package, Korean when true
     * and English otherwise.
     */
    boolean isKorean = false;
	/**
	 * Selectors passed to setThemeDrawable to choose which bundled screenshot set to load for a
	 * built-in theme.
	 */
	public final static int TYPE_BURGUNDY = 1;
	public final static int TYPE_BLUE = 2;
	public final static int TYPE_GRAY = 3;
	public final static int TYPE_MINT = 4;
	public final static int TYPE_WHITE = 5;

	private Custom_DialogListener listener;
	private Context context;
	private PackageStateData packageData;
	DisplayMetrics metrics;
	/**
	 * The metrics are kept to build a Resources object for an external theme package later.
	 * setupViews looks up views by id, so it runs after super(...), which receives the layout id.
	 */
	public ThemeSelectDialog(Context context, int layoutResId
			,  Custom_DialogListener listener, PackageStateData packageData, DisplayMetrics metrics) {
		super(context, listener, layoutResId);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.listener = listener;
		this.context = context;
		this.packageData = packageData;
		this.metrics = metrics;
		setupViews();
	}

	private void setupViews() {
		iconView = (ImageView) findViewById(R.id.iv_icon);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setTypeface(Utils.getTypeface(context,"fonts/HANDotum.ttf"), Typeface.BOLD);
		versionView = (TextView) findViewById(R.id.tv_version);
		versionView.setTypeface(Utils.getTypeface(context,"fonts/HANDotum.ttf"), Typeface.BOLD);
		priceView = (TextView) findViewById(R.id.tv_price);
		priceView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"), Typeface.BOLD);
		priceView.setText(context.getString(R.string.theme_free));
		downloadButton = (TextView) findViewById(R.id.tv_download);
		downloadButton.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"), Typeface.BOLD);
		downloadButton.setOnClickListener(this);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);

        // The browser setting wins; an empty value falls back to the device locale. For example,
        // an empty setting on a ko_KR device gives "ko", which equals Locale.KOREAN.toString(), so
        // isKorean becomes true.
        String lang= BrowserSettings.getInstance().getLanguage() ;

        if (TextUtils.isEmpty(lang)) {
            lang = context.getResources().getConfiguration().locale.getLanguage();
        }

        if (lang.equals(Locale.KOREAN.toString())) {
            isKorean=true;
        } else {

            isKorean=false;
        }
		// If the saved theme matches this package, the button reads "applied" with the reversed
		// style. Otherwise it reads "apply" or "install", depending on whether the package is
		// installed.
		String currentTheme= DevicePreferences.restore(context, "theme");
		if(!TextUtils.isEmpty(currentTheme)) {
			if(currentTheme.equals(packageData.packageName)) {
				downloadButton.setText(context.getString(R.string.theme_applied));
				downloadButton.setBackgroundResource(R.drawable.rectangle_theme_dialog_button_reverse);
				// getColorStateList with a Theme argument exists only from API 23, so older
				// devices use the one-argument form.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog_reverse, context.getTheme()));
				}else {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog_reverse));
				}
			}else {
				if (packageData.isInstalled) {
					downloadButton.setText(context.getString(R.string.apply));
				} else {
					downloadButton.setText(context.getString(R.string.theme_install));
				}
				downloadButton.setBackgroundResource(R.drawable.rectangle_theme_dialog_button);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog, context.getTheme()));
				}else {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog));
				}
			}

		}else {
			// With no saved theme, the base browser package counts as the applied theme.
			if(packageData.packageName.equals("com.solvira.timberbrowser")) {
				downloadButton.setText(context.getString(R.string.theme_applied));
				downloadButton.setBackgroundResource(R.drawable.rectangle_theme_dialog_button_reverse);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog_reverse, context.getTheme()));
				}else {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog_reverse));
				}
			}else {
				if (packageData.isInstalled) {
					downloadButton.setText(context.getString(R.string.apply));
				} else {
					downloadButton.setText(context.getString(R.string.theme_install));
				}
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog, context.getTheme()));
				}else {
					downloadButton.setTextColor(context.getResources().getColorStateList(R.color.btn_text_color_theme_dialog));
				}
				downloadButton.setBackgroundResource(R.drawable.rectangle_theme_dialog_button);
			}
		}
		// An empty version leaves the layout's text unchanged; "1.2" is shown as "V1.2".
		if(!TextUtils.isEmpty(packageData.versionName)) {
			versionView.setText("V"+packageData.versionName);
		}
		if(!TextUtils.isEmpty(packageData.packageName)) {
			try {
				// The four named theme packages use bundled icons, names and screenshots only
				// while they are not installed, and the base package uses them in every case. An
				// installed named theme falls through to the last branch and is read from the
				// package itself.
				if(packageData.packageName.equals("com.solvira.timberbrowser.theme.burgundy")&&!packageData.isInstalled) {
					iconView.setImageResource(R.drawable.ic_launcher_burgundy);
					nameView.setText(context.getString(R.string.theme_burgundy_app_name));
					setThemeDrawable(TYPE_BURGUNDY);
				}else if(packageData.packageName.equals("com.solvira.timberbrowser.theme.gray")&&!packageData.isInstalled) {
					iconView.setImageResource(R.drawable.ic_launcher_gray);
					nameView.setText(context.getString(R.string.theme_gray_app_name));
					setThemeDrawable(TYPE_GRAY);
				}else if(packageData.packageName.equals("com.solvira.timberbrowser.theme.mint")&&!packageData.isInstalled) {
					iconView.setImageResource(R.drawable.ic_launcher_mint);
					nameView.setText(context.getString(R.string.theme_mint_app_name));
					setThemeDrawable(TYPE_MINT);
				}else if(packageData.packageName.equals("com.solvira.timberbrowser.theme.blue")&&!packageData.isInstalled) {
					iconView.setImageResource(R.drawable.ic_launcher_blue);
					nameView.setText(context.getString(R.string.theme_blue_app_name));
					setThemeDrawable(TYPE_BLUE);
				}else if(packageData.packageName.equals("com.solvira.timberbrowser")) {
					iconView.setImageResource(R.drawable.ic_launcher_white);
					nameView.setText(context.getString(R.string.theme_name_basic));
					setThemeDrawable(TYPE_WHITE);
				}else {
					// Load icon, name and screenshots from the installed theme package
					PackageManager pm = context.getPackageManager();

					// For a package that is not installed this throws NameNotFoundException. The
					// catch below then leaves the layout's icon and name, and the screenshots stay
					// null, giving zero pages.
					Resources r = pm.getResourcesForApplication(packageData.packageName);

					if(r!=null) {
						int iconId = r.getIdentifier("ic_launcher", "drawable", packageData.packageName);

						if(iconId!=0) {
							Drawable iconDrawable = r.getDrawable(iconId);
							iconView.setImageDrawable(iconDrawable);
						}

                        // The configuration is copied, not changed in place. Its locale is forced
                        // to Korean or English, so app_name resolves in the language chosen above
                        // whatever the device locale is. The new Resources shares the package's
                        // assets and uses the metrics passed in.
                        Configuration config = new Configuration(r.getConfiguration());
                         if (isKorean) {
                            config.locale = new Locale(Locale.KOREAN.toString());
                        } else {
                           config.locale = new Locale(Locale.ENGLISH.toString());
                         }
                        Resources resources = new Resources(r.getAssets(), metrics, config);
                        int appNameTextId = resources.getIdentifier("app_name", "string", packageData.packageName);
						if(appNameTextId!=0) {
							nameView.setText(resources.getString(appNameTextId));
							Browser.Log("themedialog", "found string=="+resources.getString(appNameTextId));
						}

						// Each screenshot_N is looked up by name; an id of 0 means the package
						// lacks it and leaves that field null.
						int screen1sId = r.getIdentifier("screenshot_1", "drawable", packageData.packageName);
						if(screen1sId!=0) {
							screenshot1 = r.getDrawable(screen1sId);
							Browser.Log("themedialog", "found screenshot_1 drawable");
						}
						int screen2sId = r.getIdentifier("screenshot_2", "drawable", packageData.packageName);
						if(screen2sId!=0) {
							screenshot2 = r.getDrawable(screen2sId);
							Browser.Log("themedialog", "found screenshot_2 drawable");
						}
						int screen3sId = r.getIdentifier("screenshot_3", "drawable", packageData.packageName);
						if(screen3sId!=0) {
							screenshot3 = r.getDrawable(screen3sId);
							Browser.Log("themedialog", "found screenshot_3 drawable");
						}
						int screen4sId = r.getIdentifier("screenshot_4", "drawable", packageData.packageName);
						if(screen4sId!=0) {
							screenshot4 = r.getDrawable(screen4sId);
							Browser.Log("themedialog", "found screenshot_4 drawable");
						}
						int screen5sId = r.getIdentifier("screenshot_5", "drawable", packageData.packageName);
						if(screen5sId!=0) {
							screenshot5 = r.getDrawable(screen5sId);
							Browser.Log("themedialog", "found screenshot_5 drawable");
						}
						int screen6sId = r.getIdentifier("screenshot_6", "drawable", packageData.packageName);
						if(screen6sId!=0) {
							screenshot6 = r.getDrawable(screen6sId);
							Browser.Log("themedialog", "found screenshot_6 drawable");
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		pager = (ViewPager) findViewById(R.id.main_pager);
		indicator = (LinearLayout) findViewById(R.id.indicator);

		// Counts the non-null screenshots. Five screenshots make 5/2 + 5%2 = 3 pager pages; none
		// makes 0 pages and an empty indicator.
		int pages =0;
		if(screenshot1!=null){
			pages++;
		}
		if(screenshot2!=null){
			pages++;
		}
		if(screenshot3!=null){
			pages++;
		}
		if(screenshot4!=null){
			pages++;
		}
		if(screenshot5!=null){
			pages++;
		}
		if(screenshot6!=null){
			pages++;
		}
		adapter = new ThemePagerAdapter(context,pages);
		pager.setAdapter(adapter);

		// Two screenshots are shown per page
		updateIndicator(0, pages / 2 + pages % 2);
		// The anonymous listener can only capture an effectively final local, and pages was
		// changed above, so it is copied. Each page selection redraws the dots with that same
		// total.
		final int tmpPages = pages;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position, tmpPages / 2 + tmpPages % 2);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * The old dots are cleared first; without this, each redraw would add a new row of dots after
	 * the previous one.
	 */
	public void updateIndicator(int page, int numPages) {
		indicator.removeAllViews();
		DotsScrollBar.createDotScrollBar(context, indicator, page, numPages);
	}
	
	/**
	 * The initial pageCount of 1 is replaced in the constructor by the number of screenshots. That
	 * number means screenshots, not pages.
	 */
	class ThemePagerAdapter extends PagerAdapter{
		Context context;
		int pageCount=1;
		public ThemePagerAdapter(Context context,int pages) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			views = new ArrayList<WeakReference<View>>();
			pageCount =pages;

		}

		@Override
		public int getCount() {
			// Rounds up to pairs: 6 screenshots give 3 pages, 3 give 2, and 0 gives 0.
			return pageCount / 2 + pageCount % 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		private LayoutInflater inflater;
		private List<WeakReference<View>> views;

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the inflated view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Inflated without a parent and then added to the container by hand below. Position 0
			// shows screenshots 1 and 2, position 1 shows 3 and 4, and any later position shows 5
			// and 6. A null drawable leaves that image empty.
			view = inflater.inflate(R.layout.theme_pager, null);
			
			ImageView leftImage = (ImageView)view.findViewById(R.id.iv_left);
			ImageView right = (ImageView)view.findViewById(R.id.iv_right);
			
			if(position==0){
				leftImage.setImageDrawable(screenshot1);
				right.setImageDrawable(screenshot2);
			}else if(position==1){
				leftImage.setImageDrawable(screenshot3);
				right.setImageDrawable(screenshot4);
			}else{
				leftImage.setImageDrawable(screenshot5);
				right.setImageDrawable(screenshot6);
			}
			
			
			container.addView(view);
			return view;
		}

		/**
		 * Removes the page view that instantiateItem added to the container.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup)container).removeView((View)object);
		}
	}
	
	/**
	 * Replaces all six screenshot fields with the bundled set for the given type. A value outside
	 * the five TYPE constants leaves the fields unchanged.
	 */
	public void setThemeDrawable(int type){
		switch(type){
		case TYPE_BURGUNDY:
			screenshot1 = context.getResources().getDrawable(R.drawable.sum_bur1);
			screenshot2 = context.getResources().getDrawable(R.drawable.sum_bur2);
			screenshot3 = context.getResources().getDrawable(R.drawable.sum_bur3);
			screenshot4 = context.getResources().getDrawable(R.drawable.sum_bur4);
			screenshot5 = context.getResources().getDrawable(R.drawable.sum_bur5);
			screenshot6 = context.getResources().getDrawable(R.drawable.sum_bur6);
			break;
		case TYPE_BLUE:
			screenshot1 = context.getResources().getDrawable(R.drawable.sum_blue1);
			screenshot2 = context.getResources().getDrawable(R.drawable.sum_blue2);
			screenshot3 = context.getResources().getDrawable(R.drawable.sum_blue3);
			screenshot4 = context.getResources().getDrawable(R.drawable.sum_blue4);
			screenshot5 = context.getResources().getDrawable(R.drawable.sum_blue5);
			screenshot6 = context.getResources().getDrawable(R.drawable.sum_blue6);
			break;
		case TYPE_GRAY:
			screenshot1 = context.getResources().getDrawable(R.drawable.sum_gray1);
			screenshot2 = context.getResources().getDrawable(R.drawable.sum_gray2);
			screenshot3 = context.getResources().getDrawable(R.drawable.sum_gray3);
			screenshot4 = context.getResources().getDrawable(R.drawable.sum_gray4);
			screenshot5 = context.getResources().getDrawable(R.drawable.sum_gray5);
			screenshot6 = context.getResources().getDrawable(R.drawable.sum_gray6);
			break;
		case TYPE_MINT:
			screenshot1 = context.getResources().getDrawable(R.drawable.sum_mint1);
			screenshot2 = context.getResources().getDrawable(R.drawable.sum_mint2);
			screenshot3 = context.getResources().getDrawable(R.drawable.sum_mint3);
			screenshot4 = context.getResources().getDrawable(R.drawable.sum_mint4);
			screenshot5 = context.getResources().getDrawable(R.drawable.sum_mint5);
			screenshot6 = context.getResources().getDrawable(R.drawable.sum_mint6);
			break;
		case TYPE_WHITE:
			screenshot1 = context.getResources().getDrawable(R.drawable.sum_white1);
			screenshot2 = context.getResources().getDrawable(R.drawable.sum_white2);
			screenshot3 = context.getResources().getDrawable(R.drawable.sum_white3);
			screenshot4 = context.getResources().getDrawable(R.drawable.sum_white4);
			screenshot5 = context.getResources().getDrawable(R.drawable.sum_white5);
			screenshot6 = context.getResources().getDrawable(R.drawable.sum_white6);
			break;
		}

	}

	/**
	 * The action button only passes an empty string to the listener and leaves the dialog open, so
	 * applying or installing is up to the listener. The close view dismisses the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download:
			listener.dialog_btn_ok("");
			break;
		case R.id.iv_close:
			dismiss();
			break;
		default:
			break;
		}
	}

}
