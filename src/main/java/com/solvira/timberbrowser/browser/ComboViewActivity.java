/*
 * Shows bookmarks and history as two swipeable pages under a URL box, and hands whatever the user
 * picks back to the calling screen as an activity result before closing. onCreate builds the URL
 * box, the search-engine picker, the pager and its tab strip, then applies colours and drawables
 * from a theme package if one is stored. The callback methods (openUrl, openInNewTab,
 * openSnapshot, onAction) each put the choice into a result Intent and call finish. The import
 * button queries a browser bookmarks provider into the shared bookmarksCursor and sourceName
 * fields, and after the user confirms, ChromeBookmarkImporter copies those rows into a new folder
 * on a background thread.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.browser.views.QuickActionSearch;
import com.solvira.timberbrowser.browser.views.SlidingTabLayout;
import com.solvira.timberbrowser.dialog.GetChromeBookmarkDialog;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import java.net.URL;
import java.util.Calendar;

/**
 * Acts as the pages' CombinedBookmarksCallbacks and the URL box's listener, so every selection
 * ends up in setResult followed by finish.
 */
public class ComboViewActivity extends BaseActivity implements TextWatcher,CombinedBookmarksCallbacks, UrlInputView.UrlInputListener {
	// Intent Extras
    public static final String EXTRA_INCOGNITO = "incognito";
    public static final String EXTRA_CURRENT_URL = "url";
    public static final String EXTRA_COMBO_ARGS = "combo_args";
    public static final String EXTRA_OPEN_ALL = "open_all";
    public static final String EXTRA_INITIAL_VIEW = "initial_view";
    public static final String EXTRA_INTENT = "intent";

    public static final String EXTRA_OPEN_SNAPSHOT = "snapshot_id";
    /**
     * The result code this class itself never sets; the shown results are RESULT_OK, plus
     * RESULT_CANCELED from onCreate.
     */
    public static final int RESULT_BACK = 999;
    ViewPagerAdapter pagerAdapter;

    private Cursor bookmarksCursor;
    private String sourceName;
    /**
     * Tells editListener which page its edit button acts on; it is set in onPageSelected, which is
     * true for any page other than 0.
     */
    public boolean isHistory = false;
    /**
     * Pager for bookmarks and history
     */
	private ViewPager viewPager;
	
	private View newFolderLayout;
	/**
	 * edit button for bookmarks and history
	 */
	TextView editButton;
	FrameLayout searchEngineLayout;
	RelativeLayout titleLayout;
	ImageView searchEngineButton,searchEngineIcon;
	QuickActionSearch quickActionSearch;
	UrlInputView urlInput;
	ImageView addFolderButton;
	SlidingTabLayout tabLayout;

    private View.OnClickListener editListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(isHistory){
				// Relies on position 1 of the adapter being the history page and position 0 the
				// bookmarks page; any other layout makes these casts throw ClassCastException.
				// instantiateItem returns the page the pager shows.
				BrowserHistoryPage historyPage = (BrowserHistoryPage) pagerAdapter.instantiateItem(viewPager, 1);
				historyPage.editHistory(ComboViewActivity.this);
			}else{
				BrowserBookmarksPage bookmarksPage = (BrowserBookmarksPage) pagerAdapter.instantiateItem(viewPager, 0);
				bookmarksPage.editFolder(ComboViewActivity.this);
			}			
		}
    };
    
    /**
     * Always targets the bookmarks fragment at adapter position 0, whichever page is showing.
     */
    private View.OnClickListener addFolderListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			BrowserBookmarksPage bookmarksPage = (BrowserBookmarksPage) pagerAdapter.instantiateItem(viewPager, 0);
			bookmarksPage.addFolder(ComboViewActivity.this);
		}
    };
    
    /**
     * The stop button in the URL box only empties the text field here; it does not stop any page
     * load.
     */
    private View.OnClickListener clearTextListener = new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			urlInput.setText("");
    		}
    };

    @Override 
	protected void onCreate(Bundle icicle) { 
	    super.onCreate(icicle); 
	    // Cancelled is the default result, so leaving with Back reports RESULT_CANCELED; only the
	    // callbacks below replace it with RESULT_OK.
	    setResult(Activity.RESULT_CANCELED);
	    Bundle extras = getIntent().getExtras();
	    Bundle args = new Bundle();
	    String initialView = null;
	    boolean isIncognito = false;
	    if (extras != null) {
	    	args = extras.getBundle(EXTRA_COMBO_ARGS);
	    	initialView = extras.getString(EXTRA_INITIAL_VIEW, null);
	    	isIncognito = extras.getBoolean(EXTRA_INCOGNITO, false);
	    }
	    // Enum valueOf throws IllegalArgumentException for a name that matches no ComboViews
	    // constant, so the initial-view extra must be an exact constant name; when it is absent,
	    // the Bookmarks page is used.
	    UI.ComboViews startingView = initialView != null ? UI.ComboViews
                .valueOf(initialView) : UI.ComboViews.Bookmarks;
	    setContentView(R.layout.layout_comboview);
	    viewPager = (ViewPager)findViewById(R.id.tab_view);
	    
	    FrameLayout layoutTop = (FrameLayout)findViewById(R.id.fl_top);
	    View urlTopView = LayoutInflater.from(this).inflate(R.layout.layout_new_tab_url_box, null); 
	    // stop button
	    View stopButton = urlTopView.findViewById(R.id.stop);
	    stopButton.setOnClickListener(clearTextListener);
	    searchEngineLayout = (FrameLayout)urlTopView.findViewById(R.id.fl_search_engine);
	    searchEngineIcon = (ImageView)urlTopView.findViewById(R.id.iv_search_engine);
	    searchEngineButton = (ImageView)urlTopView.findViewById(R.id.btn_search_engine);
	    
	    searchEngineLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap. Its callback maps the chosen key to an icon
				// and saves it as the search engine; any other key changes nothing and just closes
				// the popup.
				quickActionSearch = new QuickActionSearch(v,new QuickActionSearch.quickListener() {
			
					@Override
					public void quick(String quick) {
						if(quick.equals("naver")){
							searchEngineIcon.setImageResource(R.drawable.icon_naver_s);
							BrowserSettings.getInstance().setSearchEngineName("naver");
						}else if(quick.equals("google")){
							searchEngineIcon.setImageResource(R.drawable.icon_google_s);
							BrowserSettings.getInstance().setSearchEngineName("google");
						}else if(quick.equals("daum")){
							searchEngineIcon.setImageResource(R.drawable.icon_daum_s);
							BrowserSettings.getInstance().setSearchEngineName("daum");
						}
						quickActionSearch.dismiss();
					}
				});
				quickActionSearch.setAnimStyle(0);
				quickActionSearch.window.getContentView().setFocusableInTouchMode(true);
    	  		// Lets the menu key close the popup: only the first key-down counts, and returning
    	  		// true consumes it.
    	  		quickActionSearch.window.getContentView().setOnKeyListener(new View.OnKeyListener() {

    				@Override
    				public boolean onKey(View v, int keyCode, KeyEvent event) {
    						boolean result=false;
    						if (keyCode == KeyEvent.KEYCODE_MENU
    								&& event.getRepeatCount() == 0
    								&& event.getAction() == KeyEvent.ACTION_DOWN) {
    							Browser.Log("custompopupwindow", "KEYCODE_MENU");
    	    					quickActionSearch.dismiss();
    							result=true;
    						}
    						return result;
    				}
    			});	
				quickActionSearch.show();
				
			}
		});
	    
	    // Shows the saved engine's icon at start-up; a name other than the three handled leaves
	    // the layout's default icon.
	    String searchEngine = BrowserSettings.getInstance().getSearchEngineName();
	    if(searchEngine.equals("naver")){
	    	searchEngineIcon.setImageResource(R.drawable.icon_naver_s);
	    }else if(searchEngine.equals("google")){
			searchEngineIcon.setImageResource(R.drawable.icon_google_s);
	    }else if(searchEngine.equals("daum")){
			searchEngineIcon.setImageResource(R.drawable.icon_daum_s);
	    }
	    
	    titleLayout = (RelativeLayout)urlTopView.findViewById(R.id.rl_title);
	    urlInput = (UrlInputView)urlTopView.findViewById(R.id.url);
	    
	    urlInput.setUrlInputListener(this);
		urlInput.setSelectAllOnFocus(true);
		urlInput.addTextChangedListener(this);
		// Sets a first background here, which the theme or default branch further down replaces.
		if(isIncognito){
			titleLayout.setBackgroundColor(Color.parseColor("#252525"));
		}else{
			titleLayout.setBackgroundResource(R.drawable.url_p);
		}
	    layoutTop.addView(urlTopView);
	    
	    String[] titles = {getString(R.string.bookmark),
                getString(R.string.bookmark_history)};
		// Two pages with two titles; getPageTitle indexes this array, so the page count must never
		// exceed its length.
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),titles,2);
            
		viewPager.setAdapter(pagerAdapter);
	    
	    tabLayout = (SlidingTabLayout)findViewById(R.id.tabs);
	    tabLayout.setDistributeEvenly(true);
	    // Shows the folder and import controls only on the bookmarks page and keeps isHistory in
	    // step with it. When either view is null the flag is not updated at all, so editListener
	    // would keep acting on the previous page.
	    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if(position==0){
                	if(newFolderLayout!=null && getChromeButton!=null){
                		getChromeButton.setVisibility(View.VISIBLE);
                		newFolderLayout.setVisibility(View.VISIBLE);
                		isHistory=false;
                	}
                }else {
                	if(newFolderLayout!=null && getChromeButton!=null){
                		getChromeButton.setVisibility(View.GONE);
                		newFolderLayout.setVisibility(View.GONE);
                		isHistory=true;
                	}
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	    newFolderLayout = findViewById(R.id.layout_new_folder);
	    editButton = (TextView)findViewById(R.id.btn_bookmark_edit);
	    editButton.setOnClickListener(editListener);
	    newFolderLayout.setOnClickListener(addFolderListener);
	    addFolderButton = (ImageView)findViewById(R.id.btn_add_folder);
	    // Keeps the keyboard hidden when the screen opens, even though the URL box exists.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
	    // Black backgrounds and the app's own indicator colour are the base look; a theme package
	    // that lacks a resource keeps these values.
	    viewPager.setBackgroundColor(Color.BLACK);
	    tabLayout.setBackgroundColor(Color.BLACK);
	    tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.selected);
            }
        });
	    getChromeButton = (ImageView) findViewById(R.id.btn_bookmark_get_chrome);
	    getChromeButton.setOnClickListener(getChromeListener);
	    getChromeLayout = (RelativeLayout)findViewById(R.id.layout_bookmark_get_chrome);
	    getChromeLayout.setOnClickListener(getChromeListener);
	    editLayout = (RelativeLayout)findViewById(R.id.layout_edit);
	    editLayout.setOnClickListener(editListener);
	    
	    // The stored theme value is used as an application package name.
	    // getResourcesForApplication throws when no such package is installed, and the catch-all
	    // below then leaves the base look in place.
	    String theme = DevicePreferences.restore(this, "theme");
		if (!TextUtils.isEmpty(theme)) {
			try {
				String packageName = theme;
				Browser.Log("comboviewactivity", "packageName==" + packageName);
				final Resources resources = getPackageManager()
						.getResourcesForApplication(packageName);
				if (resources != null) {
					// getIdentifier returns 0 when the package has no resource of that name and
					// type, so each resource is applied only when present.
					int bottomId = resources.getIdentifier("bottom",
							"drawable", packageName);
					if (bottomId != 0) {
						Drawable bottom = resources.getDrawable(bottomId);
						findViewById(R.id.layout_bookmark_fragment_menu).setBackgroundDrawable(bottom);

						Browser.Log("comboviewactivity", "found bottom drawable");
					}
					int rectangleId = resources.getIdentifier("rectangle",
							"drawable", packageName);
					if (rectangleId != 0) {
						Drawable rectangle = resources.getDrawable(rectangleId);
						urlInput.setDropDownBackgroundDrawable(rectangle);

						Browser.Log("navigationbarphone",
								"found rectangle drawable");
					}
					int bookmark_text_color_id = resources.getIdentifier(
							"bookmark_text_color", "color", packageName);
					if (bookmark_text_color_id != 0) {
						editButton.setTextColor(resources.getColor(bookmark_text_color_id));
						urlInput.setTextColor(resources.getColor(bookmark_text_color_id));
						urlInput.setHintTextColor(resources.getColor(bookmark_text_color_id));
						Browser.Log("baseui",
								"found bookmark_back_color");
					}
					int bookmark_back_color_id = resources.getIdentifier(
							"bookmark_back_color", "color", packageName);
					if (bookmark_back_color_id != 0) {
						viewPager.setBackgroundColor(resources.getColor(bookmark_back_color_id));
						Browser.Log("baseui",
								"found bookmark_back_color");
					}
					// Runs after bookmark_back_color, so when a theme has both, this drawable
					// replaces that colour as the pager background.
					int bg4Id = resources.getIdentifier("bg4", "drawable",
							packageName);
					if (bg4Id != 0) {
						Drawable bg = resources.getDrawable(bg4Id);
						viewPager.setBackgroundDrawable(bg);
						Browser.Log("browserbookmarkpage",
								"found bg4 drawable");
					}
					int btn_add_folderId = resources.getIdentifier("btn_add_folder",
							"drawable", packageName);
					if (btn_add_folderId != 0) {
						Drawable btn_add_folder = resources.getDrawable(btn_add_folderId);
						addFolderButton.setImageDrawable(btn_add_folder);
						Browser.Log("browserbookmarkpage",
								"found btn_add_folder drawable");
					}
					int listId = resources.getIdentifier("line",
							"drawable", packageName);
					if (listId != 0) {
						Drawable line = resources.getDrawable(listId);
						Browser.Log("browserbookmarkpage",
								"found list drawable");
					}

					// from chrome
					int bfcId = resources.getIdentifier("btn_bookmark_from_chrome",
							"drawable", packageName);
					if (bfcId != 0) {
						Drawable bfc = resources.getDrawable(bfcId);
						getChromeButton.setImageDrawable(bfc);
						Browser.Log("browserbookmarkpage",
								"found btn_bookmark_from_chrome drawable");
					}
					// Incognito and normal mode read different pairs of drawable names for the URL
					// field and the top bar.
					if (isIncognito) {
						// secret_url_n
						int bookmarkUrlId = resources.getIdentifier("secret_url_n",
								"drawable", packageName);
						if (bookmarkUrlId != 0) {
							Drawable bookmarkUrl = resources.getDrawable(bookmarkUrlId);
							titleLayout.setBackgroundDrawable(bookmarkUrl);

							Browser.Log("browserbookmarkpage",
									"found secret_url_n drawable");
						}
						// secret_top_n
						int bookmarkTopId = resources.getIdentifier("secret_top_n",
								"drawable", packageName);
						if (bookmarkTopId != 0) {
							Drawable bookmarkTop = resources.getDrawable(bookmarkTopId);
							urlTopView.setBackgroundDrawable(bookmarkTop);

							Browser.Log("browserbookmarkpage",
									"found secret_top_n drawable");
						}
					} else {
						//url_n
						int bookmarkUrlId = resources.getIdentifier("url_n",
								"drawable", packageName);
						if (bookmarkUrlId != 0) {
							Drawable bookmarkUrl = resources.getDrawable(bookmarkUrlId);
							titleLayout.setBackgroundDrawable(bookmarkUrl);

							Browser.Log("browserbookmarkpage",
									"found url_n drawable");
						}
						//top_n
						int bookmarkTopId = resources.getIdentifier("top_n",
								"drawable", packageName);
						if (bookmarkTopId != 0) {
							Drawable bookmarkTop = resources.getDrawable(bookmarkTopId);
							urlTopView.setBackgroundDrawable(bookmarkTop);

							Browser.Log("browserbookmarkpage",
									"found top_n drawable");
						}
					}
					int tab_back_color_id = resources.getIdentifier("tab_back_color",
							"color", packageName);
					if (tab_back_color_id != 0) {
						tabLayout.setBackgroundColor(resources.getColor(tab_back_color_id));
						Browser.Log("browserbookmarkpage",
								"found tab_title_color drawable");
					}else{
						tabLayout.setBackgroundColor(Color.BLACK);
					}
					//tab-strip
					final int selected_id = resources.getIdentifier("selected",
							"color", packageName);
					// The colorizer closes over the theme's Resources, so the indicator colour is
					// read from the theme package on each call.
					if (selected_id != 0) {
						tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
				            @Override
				            public int getIndicatorColor(int position) {
				                return resources.getColor(selected_id);
				            }
				        });
						Browser.Log("browserbookmarkpage",
								"found selected drawable");
					}else{
						tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
				            @Override
				            public int getIndicatorColor(int position) {
				                return getResources().getColor(R.color.selected);
				            }
				        });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// With no theme stored, the same views get the app's own drawables and colours,
			// including the incognito variants.
			findViewById(R.id.layout_bookmark_fragment_menu).setBackgroundResource(R.drawable.bottom);
			urlInput.setDropDownBackgroundResource(R.drawable.rectangle);
			editButton.setTextColor(getResources().getColor(android.R.color.black));
			urlInput.setTextColor(getResources().getColor(R.color.bookmark_text_color));
			urlInput.setHintTextColor(getResources().getColor(R.color.bookmark_text_color));
			viewPager.setBackgroundColor(getResources().getColor(R.color.bookmark_back_color));
			addFolderButton.setImageResource(R.drawable.btn_add_folder);
		    
			if (isIncognito) {
				titleLayout.setBackgroundResource(R.drawable.secret_url_n);
				urlTopView.setBackgroundResource(R.drawable.secret_top_n);
			} else {
				//url_n
				titleLayout.setBackgroundResource(R.drawable.url_n);
				urlTopView.setBackgroundResource(R.drawable.top_n);
			}
			tabLayout.setBackgroundColor(getResources().getColor(R.color.tab_back_color));
			tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
	            @Override
	            public int getIndicatorColor(int position) {
	                return getResources().getColor(R.color.selected);
	            }
	        });
		}
	    
	    // The tab strip is bound only after the colorizer has been set on every branch above.
	    tabLayout.setViewPager(viewPager);
	    // The starting page is chosen only on a fresh start; after recreation the pager's restored
	    // state is kept. Case Bookmarks selects page 0 and History page 1.
	    if (icicle == null) {
	    	switch (startingView) {
	    	case Bookmarks:
	    		viewPager.setCurrentItem(0);
	    		break;
	    	case History:
	    		viewPager.setCurrentItem(1);
	    		break;
	    	case Snapshots:
	    		viewPager.setCurrentItem(2);
	    		break;
	    	default:
	    		break;
	    	}
	    }
	}
    
    @Override
    public void onStart(){
    	super.onStart();
    	Browser.Log("comboviewactivity", "comboviewactivity onStart");
    	// Browser.wasInBackground is a static flag shared with other screens. Clearing it after
    	// the report means only the first screen started after a return from the background sends
    	// the execution state and starts statistics.
    	if(Browser.wasInBackground){
    		StatisticsUtil.sendAppExeState(this, true);
    		// The StatisticsUtil is created once per activity instance and reused on later
    		// returns.
    		if(statistics==null)
    			statistics = new StatisticsUtil(this);
            statistics.start();
            Browser.wasInBackground = false;
    	}
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle) { 
    	super.onSaveInstanceState(bundle);
    	// Stores the current page under key "tab"; it falls back to 0 once onDestroy has cleared
    	// the pager.
    	if(viewPager!=null){
    		bundle.putInt("tab", viewPager.getCurrentItem());
    	}else{
    		bundle.putInt("tab", 0);
    	}
    }
    
    StatisticsUtil statistics;

	@Override
	public void openUrl(String url) {
		// The URL goes back as the data of an ACTION_VIEW Intent rather than as an extra.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        setResult(Activity.RESULT_OK, intent);
        finish();
	}


	@Override
	public void openInNewTab(String url) {
		Intent intent=new Intent();
		// Puts a single String under EXTRA_OPEN_ALL, while the varargs overload puts a String[]
		// under the same key, so the receiver must check for both types.
		intent.putExtra(EXTRA_OPEN_ALL, url);
		setResult(Activity.RESULT_OK, intent);
        finish();
	}


	@Override
	public void openInNewTab(String... urls) {
		Intent intent=new Intent();
		intent.putExtra(EXTRA_OPEN_ALL, urls);
		setResult(Activity.RESULT_OK, intent);
        finish();
	}


	@Override
	public void close() {
		finish();
	}


	@Override
	public void openSnapshot(long snapshot) {
		Intent intent=new Intent();
		// The snapshot id is a long extra under "snapshot_id".
		intent.putExtra(EXTRA_OPEN_SNAPSHOT, snapshot);
		setResult(Activity.RESULT_OK, intent);
        finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
    
    public void btnGoClick() {
		String url = "";
		if (!TextUtils.isEmpty(urlInput.getText())) {
			url = urlInput.getText().toString();
		}
		if (!url.equals("")) {
			if(!url.contains("http")){
				Browser.Log("TAG", "url : "+url);
				url="http://"+url;
			}
			openInNewTab(url);
		}
	}
    
    private View.OnClickListener goListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			btnGoClick();
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	boolean result=false;
	    	// Returns true only for the Go and Search keyboard actions, which consumes them; any
	    	// other action falls through to default handling.
	    	if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
	    		btnGoClick();
	    		result=true;
	    	}
	        return result;		
	    }
	};
    
    /**
     * Tries the external browser's bookmarks provider first and falls back to the device browser's
     * provider. loadType (0 for the first provider, 1 for the fallback) goes to the dialog, and
     * sourceName becomes the prefix of the imported folder's title.
     */
    private View.OnClickListener getChromeListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String[] projection = new String[] { "title", "url", };

			final String HISTORY_BOOKMARK_WHERE = "bookmark = 1";
			Uri urlAll = Uri.parse("content://com.android.chrome.browser/bookmarks");
			int loadType = 0;
			// Korean locales get Korean folder-name prefixes; all other languages get English
			// ones.
			boolean isKorean = getResources().getConfiguration().locale
					.getLanguage().equals("ko");
			try {
				// Selects only bookmark rows (bookmark = 1) and, in this first query, only the
				// title and url columns that the importer reads.
				bookmarksCursor = getContentResolver().query(urlAll, projection,
						HISTORY_BOOKMARK_WHERE, null, null);
				
				loadType = 0;
				if (isKorean) {
					sourceName = "크롬";
				} else {
					sourceName = "Chrome";
				}
			} catch (Exception e) {
				// Chrome's provider is not available, fall back to the default browser
				bookmarksCursor = getContentResolver().query(getBookmarksUri(),
						null, HISTORY_BOOKMARK_WHERE, null, null);
				loadType = 1;
				if (isKorean) {
					sourceName = "기본";
				} else {
					sourceName = "Default";
				}
			}

			// A provider that answers with no rows is treated like a missing one. Closing the
			// empty cursor first avoids leaking it when the field is reassigned.
			if (bookmarksCursor == null || bookmarksCursor.getCount() == 0) {
				if (bookmarksCursor != null) bookmarksCursor.close();
				bookmarksCursor = getContentResolver().query(getBookmarksUri(),
						null, HISTORY_BOOKMARK_WHERE, null, null);
				loadType = 1;
				if (isKorean) {
					sourceName = "기본";
				} else {
					sourceName = "Default";
				}
			}

			// Confirming starts the import, which reads and closes bookmarksCursor. Declining
			// closes the cursor here, so it is never left open on either path.
			new GetChromeBookmarkDialog(ComboViewActivity.this, loadType, new GetChromeBookmarkDialog.okListener() {

				@Override
				public void getBookmarkOk(boolean ok) {
					if (ok) {
						new ChromeBookmarkImporter().execute();
					} else if (bookmarksCursor != null) {
						bookmarksCursor.close();
					}
				}
			}).show();
		}
	};
	
	private ImageView getChromeButton;

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	private RelativeLayout getChromeLayout;
	private RelativeLayout editLayout;

	@Override
	public void onCopySuggestion(String text) {
		// Moves the caret to the end of the copied text; null skips the selection step.
		urlInput.setText(text, true);
        if (text != null) {
        	urlInput.setSelection(text.length());
        }
	}

	@Override
	public void onDismiss() {
	}
	
	/**
	 * The URL is being edited exactly while the input view has focus.
	 */
	public boolean isEditingUrl() {
        return urlInput.hasFocus();
    }

    void stopEditingUrl() {
    	Browser.Log("browser", "onfostopEditingUrl");
        urlInput.clearFocus();
    }
    
	@Override
	public void onAction(String text, String extra, String source) {
		
		// Focus is dropped first so the URL box leaves edit mode before the screen closes.
		stopEditingUrl();
		Browser.Log("browser", "onaction   text=="+text+"extra=="+extra+" source=="+source);
        // Only typed input is run through smartUrlFilter. When that yields a javascript: URL, it
        // is returned as a new-tab request instead of a search.
        if ("browser-type".equals(source)) {
        	String smartUrl = UrlUtils.smartUrlFilter(text,false);
        	Browser.Log("urlutils", "smartUrlFilter after url=="+smartUrl);
        	if (smartUrl != null && smartUrl.startsWith("javascript:")) {
	        	openInNewTab(smartUrl);
                return;
	        }
        }
        // Everything else is returned as an ACTION_SEARCH Intent carrying the query, the optional
        // extra data and the source in an APP_DATA bundle.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, text);
        if (extra != null) {
        	intent.putExtra(SearchManager.EXTRA_DATA_KEY,
        			extra);
        }
        if (source != null) {
        	Bundle appData = new Bundle();
        	appData.putString("source", source); // SearchManager.SOURCE, hidden from apps
        	intent.putExtra(SearchManager.APP_DATA, appData);
        }
        Browser.Log("browser", "is ok?");
        
        // EXTRA_INTENT is stored with its own key as the value, so the receiver can check for the
        // key's presence to recognise a search result.
        intent.putExtra(EXTRA_INTENT, EXTRA_INTENT);
        
        setResult(Activity.RESULT_OK, intent);
        finish();
	}
	
	/**
	 * Copies the rows of bookmarksCursor, which the import button prepared, into a new bookmark
	 * folder. It shows a non-cancelable progress dialog that displays each title as it is saved,
	 * and on failure it shows a toast.
	 */
	class ChromeBookmarkImporter extends AsyncTask<Void, String, Boolean> {
		ProgressDialog progressDialog;
		long importedFolderId;

		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(ComboViewActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.progress));
			progressDialog.show();
			super.onPreExecute();
		}

		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				// values[0] is the title of the bookmark just saved in doInBackground.
				progressDialog.setMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Returns false for a null or empty cursor and for any exception; either result leads to
		 * the error toast. The folder is created before the loop, so a failure midway leaves the
		 * folder with only the rows saved so far.
		 */
		protected Boolean doInBackground(Void... params) {

			try {

				if (bookmarksCursor != null && bookmarksCursor.getCount() > 0) {
					importedFolderId = insertBookmarkFolder(sourceName);
					// getColumnIndex returns -1 for a missing column, and getString with -1 then
					// fails, which the outer catch turns into false.
					int urlIndex = bookmarksCursor
							.getColumnIndex("url");
					int titleIndex = bookmarksCursor
							.getColumnIndex("title");	
					if (bookmarksCursor.moveToFirst()) {
						do {
							final String title = bookmarksCursor
									.getString(titleIndex);
							final String url = bookmarksCursor
									.getString(urlIndex);
							Log.i("TAG", title + " - " + url);
							// Every row goes into the same folder id, which is -1 when the folder
							// insert returned no Uri.
							saveBookmark(importedFolderId, title, url);
							publishProgress(title);
							try {
								// Each row adds an 80 ms pause, so importing 50 bookmarks takes at
								// least 4 seconds; an interrupt only cuts one pause short.
								Thread.sleep(80);
							} catch (InterruptedException e) {

							}
						}while(bookmarksCursor.moveToNext());
					}
					// The cursor is closed only on the success path.
					bookmarksCursor.close();
					
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed only while it is still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				// Refreshes the pager so the new folder can appear in the bookmarks page; a screen
				// destroyed meanwhile has no pager left.
				if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ComboViewActivity.this,
						getString(R.string.dialog_get_chrome_bookmark_error),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
    
    /**
     * Devices whose Build.BRAND equals exactly samsung use that vendor's browser bookmarks
     * provider; all others use the platform's legacy browser provider.
     */
    private Uri getBookmarksUri() {
        if (android.os.Build.BRAND.equals("samsung")) {
            return Uri.parse("content://com.sec.android.app.sbrowser/bookmarks");
        }
        return Uri.parse("content://browser/bookmarks");
    }
    
    /**
     * Builds the folder title from the source name and the current date, with the month made
     * 1-based and nothing zero-padded: Calendar.MONTH 2 on day 7 gives "Chrome(<year>.3.7)". The
     * folder is inserted under the root bookmark, and the method returns its row id parsed from
     * the insert Uri, or -1 when the insert returns null.
     */
    private long insertBookmarkFolder(String sourceName) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based
		String dateStr = calendar.get(Calendar.YEAR) + "."
				+ (calendar.get(Calendar.MONTH) + 1) + "."
				+ calendar.get(Calendar.DAY_OF_MONTH);
		final ContentValues values = new ContentValues();
		values.put("title", sourceName + "(" + dateStr
				+ ")");
		values.put("folder", 1);
		values.put("parent", BrowserContract.Bookmarks.ROOT_ID);
		final Uri result = getContentResolver().insert(
				BrowserContract.Bookmarks.CONTENT_URI, values);
		long folderId;
		if (result != null) {
			folderId = ContentUris.parseId(result);
		} else {

			folderId = -1;
		}
		return folderId;
	}
    
    /**
     * The return value is always true; it does not report whether the insert succeeded.
     */
    boolean saveBookmark(long folderId, String title, String url) {
    	addBookmark(this, false, url, title, null, folderId);
		return true;
	}
    
    /**
     * Saves through Bookmarks.addBookmark and then reports the URL's host to statistics. A URL
     * that java.net.URL cannot parse skips the report, but the bookmark is still saved. Only
     * IllegalStateException is caught here; other exceptions reach the caller.
     */
    public static void addBookmark(final Context context, boolean attachMetrics,
			String url, String title, Bitmap thumbnail, long bookmarkParent) {
		try {
			Bookmarks.addBookmark(context, attachMetrics, url, title, thumbnail, bookmarkParent);

			URL parsedUrl = null;
		    try {
		    	parsedUrl = new URL(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    if(parsedUrl!=null)
		    	StatisticsUtil.sendFavorite(context, parsedUrl.getHost());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Creates the fragment for a position on demand. Position 0 is the bookmarks page and every
     * other position is the history page, which is the layout that the edit and add-folder
     * listeners depend on.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    	 
        CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        int pageCount;

        
        public ViewPagerAdapter(FragmentManager fm, CharSequence titles[], int pageCount) {
            super(fm);
            this.Titles = titles;
            this.pageCount = pageCount;
        }
        @Override
        public Fragment getItem(int position) {
        	if(position==0)
        		return new BrowserBookmarksPage();
        	else
            return new BrowserHistoryPage();
        }
 
        @Override
        public CharSequence getPageTitle(int position) {
            // Throws ArrayIndexOutOfBoundsException when the position is at or beyond the length
            // of the titles array.
            return Titles[position];
        }
 
        @Override
        public int getCount() {
            return pageCount;
        }
    }
    
    @Override 
	protected void onDestroy() { 
        // Clears the view, adapter and cursor references after the activity is destroyed. The
        // importer's onPostExecute checks pagerAdapter for null because of this.
        super.onDestroy(); 
        viewPager = null;
        newFolderLayout = null;
        editButton = null;
        searchEngineLayout = null;
        titleLayout = null;
        searchEngineButton = null;
        searchEngineIcon = null;
        quickActionSearch = null;
    	urlInput = null;
    	addFolderButton = null;
    	tabLayout = null;
    	pagerAdapter = null;
    	getChromeButton = null;
    	bookmarksCursor = null;
    	getChromeLayout = null;
    	editLayout = null;
    	
    } 
}
