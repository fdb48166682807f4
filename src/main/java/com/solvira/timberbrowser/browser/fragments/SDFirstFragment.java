/*
 * Builds a start-page panel that lists the most-visited history entries in a grid and also holds a
 * retargeting ad slot. onCreateView inflates and wires the views, then calls getHistoryMost.
 * getHistoryMost queries the combined history/bookmark provider on a background thread and hands
 * the rows to showHistory on the UI thread. showHistory shows either a bookmark shortcut, when
 * there is no history, or the grid with a "go_bookmark" sentinel item at position 0. Clearing and
 * per-item removal both end by calling getHistoryMost again. The ad setters are called from
 * outside and do nothing until onCreateView has created adView.
 */
package com.solvira.timberbrowser.browser.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.asynctask.DefaultSendAsyncTask;
import com.solvira.timberbrowser.browser.BaseUi;
import com.solvira.timberbrowser.browser.Bookmarks;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.ServerUrl;
import com.solvira.timberbrowser.browser.BrowserBookmarksAdapterItem;
import com.solvira.timberbrowser.browser.BrowserBookmarksPage;
import com.solvira.timberbrowser.browser.BrowserContract;
import com.solvira.timberbrowser.browser.BrowserHistoryPage;
import com.solvira.timberbrowser.browser.BrowserSettings;
import com.solvira.timberbrowser.browser.BrowserStartPageAdapter;
import com.solvira.timberbrowser.browser.Tab;
import com.solvira.timberbrowser.browser.UI;
import com.solvira.timberbrowser.browser.views.SpeedDialPopup;
import com.solvira.timberbrowser.dialog.DeleteAllFavoriteSiteDialog;
import com.solvira.timberbrowser.menu.preferences.AppPreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class SDFirstFragment extends Fragment {

	/**
	 * Shortcut to the bookmarks screen, shown only when the history query returns no rows.
	 */
	private RelativeLayout bookmarkLayout;
	/**
	 * Created on the first non-empty result and reused after that through updateList; it stays
	 * null until then.
	 */
	private BrowserStartPageAdapter startPageAdapter;
	/**
	 * Static, so all instances share it and the view from the most recent onCreateView is the one
	 * used.
	 */
	private static ImageView deleteButton;
	private GridView gridView;

	private Context context;
	private BaseUi baseUi;
	/**
	 * Static and replaced by each constructor call, so every instance uses the most recently built
	 * popup.
	 */
	private static SpeedDialPopup speedDialPopup;
	/**
	 * Container for adView; setRetargetADVisibility empties it and re-adds adView on every call.
	 */
	public FrameLayout fl_ad;
	private ImageView adImage;
	private View adClickView;
	View adView;
	private View adTextLayout;
	private TextView adTitle;
	private TextView adDescription;
	private TextView adTitleSecond;
	private TextView thumbnailTitle;
	

	/**
	 * Both arguments are kept and used by the click handlers, the history query and the ad code.
	 */
	public SDFirstFragment(Context context, BaseUi baseUi) {
		this.context = context;
		this.baseUi = baseUi;
		speedDialPopup = new SpeedDialPopup(context, SpeedDialPopup.TYPE_FAVORITE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Set to true by onPause and setPause, and cleared by onResume.
	 */
	private boolean paused = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_sd_first, container, false);
		
		fl_ad = (FrameLayout) view.findViewById(R.id.fl_ad);
		// Inflated with no parent and looked up at once, so the ad setters can fill its children
		// before setRetargetADVisibility first attaches it to fl_ad.
		adView = inflater.inflate(R.layout.layout_ad, null, false);
		adClickView = adView.findViewById(R.id.view_ad);
		adImage = (ImageView) adView.findViewById(R.id.iv_ad);
		adTextLayout = adView.findViewById(R.id.view_text_ad);
		adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
		adTitleSecond = (TextView) adView.findViewById(R.id.tv_ad_title_2);
		adDescription = (TextView) adView.findViewById(R.id.tv_ad_desc);
		
		adTitle.setTypeface(Utils.getTypeface(getActivity(), "fonts/HANDotum.ttf"), Typeface.BOLD);
		adTitleSecond.setTypeface(Utils.getTypeface(getActivity(), "fonts/HANDotum.ttf"));
		adDescription.setTypeface(Utils.getTypeface(getActivity(), "fonts/HANDotum.ttf"));
		
		thumbnailTitle = (TextView) view.findViewById(R.id.tv_thumbnail_title);
		thumbnailTitle.setTypeface(Utils.getTypeface(getActivity(), "fonts/HANDotum.ttf"));
		
		bookmarkLayout = (RelativeLayout) view.findViewById(R.id.rl_go_bookmark);
		ImageView goBookmarkImage = (ImageView) view.findViewById(R.id.iv_img);
		String lang = BrowserSettings.getInstance().getLanguage();
		// The saved language setting wins; when it is empty, the device locale's language is used,
		// and only "ko" picks the Korean button image.
		lang = TextUtils.isEmpty(lang) ? getActivity().getResources().getConfiguration().locale.getLanguage() : lang;
		boolean isKo = lang.equals(Locale.KOREAN.toString());
		Browser.Log("BrowserStartPageAdapter", "iskorean==" + isKo);

		if (isKo) {
			goBookmarkImage.setImageResource(R.drawable.btn_sd_move_bookmark);
		} else {
			goBookmarkImage.setImageResource(R.drawable.btn_sd_move_bookmark_en);
		}
		bookmarkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseUi.getUiController().bookmarksOrHistoryPicker(
						UI.ComboViews.Bookmarks);
			}
		});

		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		titleText.setTypeface(Utils.getTypeface(context,"fonts/HANDotum.ttf"));

		gridView = (GridView) view.findViewById(R.id.gv_1);
		// The result is applied in onPostExecute on the UI thread, which can only run after
		// onCreateView returns, so deleteButton is assigned by then.
		getHistoryMost();

		deleteButton = (ImageView) view.findViewById(R.id.iv_delete);

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteAllFavoriteSiteDialog dialog = new DeleteAllFavoriteSiteDialog(context, new DeleteAllFavoriteSiteDialog.deleteListener() {
					@Override
					public void deleteOk(boolean isOk) {
						// The task starts whenever the dialog calls deleteOk; the boolean it
						// passes is not read here.
						new ClearHistoryTask().execute();
					}
				});
				dialog.show();
			}
		});
		
		TextView moreHistoryButton = (TextView) view.findViewById(R.id.btn_more_history);
		moreHistoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseUi.getUiController().bookmarksOrHistoryPicker(
						UI.ComboViews.History);
			}
		});
		moreHistoryButton.setTypeface(Utils.getTypeface(context,"fonts/HANDotum.ttf"));
		return view;
	}

	/**
	 * Collects every URL currently in the grid and removes them from history in the background,
	 * then reloads the list.
	 */
	class ClearHistoryTask extends AsyncTask<Void, Integer, Boolean> {

		private ClearHistoryTask() {
		}

		protected Boolean doInBackground(Void... params) {
			ArrayList<String> urls = new ArrayList<String>();
			if (gridView != null) {
				ArrayList<BrowserBookmarksAdapterItem> items = startPageAdapter.getAllItems();
				// Index 0 is the "go_bookmark" sentinel that showHistory inserts, so it is dropped
				// and only real URLs are passed on. If gridView is null, the list stays empty.
				items.remove(0);
				for (BrowserBookmarksAdapterItem item : items) {
					urls.add(item.url);
				}
			}
			Bookmarks.removeHistoryList(context,
					context.getContentResolver(), urls);
			return true;
		}

		protected void onPostExecute(Boolean result) {
			// Reloading after the delete makes showHistory find no rows, which switches the panel
			// back to the bookmark shortcut.
			getHistoryMost();
			super.onPostExecute(result);
		}

	}

	/**
	 * The "go_bookmark" sentinel is handled separately from real URLs: a long-press on it does
	 * nothing, and a tap opens the bookmarks picker.
	 */
	private BrowserStartPageAdapter createAdapter(final ArrayList<BrowserBookmarksAdapterItem> bookmarksList) {
		return new BrowserStartPageAdapter(context, bookmarksList,
			new BrowserStartPageAdapter.clickListener() {

			@Override
			public void onLongClick(final String url) {

				if (url.equals("go_bookmark")) {
        return;
			}
			speedDialPopup
			.setItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
				// Popup rows: 0 loads in the current tab; 1 opens a new tab and keeps the active
				// tab's incognito flag; 2 opens a tab and passes true to updateNavScreen; 3
				// deletes this URL from history and reloads the grid.
				switch (position) {
					case 0:
					baseUi.getActiveTab().loadUrl(url, null);
					break;
					case 1:
					if (baseUi.getActiveTab() != null) {
						boolean isIncognitoTab = baseUi
						.getActiveTab()
						.isIncognitoTab();
						baseUi.updateNavScreen(
						baseUi.getUiController()
						.openTab(url,
						baseUi.getActiveTab(),
						true, true),
						isIncognitoTab);
					} else {
						 // Returning here skips the dismiss below, so the popup stays open when
						 // there is no active tab.
						 return;
					}						
					break;
					case 2:
					baseUi.updateNavScreen(baseUi.getUiController().openTab(url, true, true, true), true);
					break;
					case 3:
					Bookmarks.removeHistory(context,context.getContentResolver(), url, "");
					getHistoryMost();
					break;
				}
				speedDialPopup.dismiss();
				}
			});
			// The popup is anchored to this fragment's root view.
			speedDialPopup.onShowPopup(getView(), null);
			}

			@Override
			public void onClick(String url) {
        // Taps on the grid are ignored while the long-press popup is showing.
        if (speedDialPopup.isShowing()) {
          return ;
        }
        if (!url.equals("go_bookmark")) {
					baseUi.getActiveTab().loadUrl(url, null);
					// The list is queried again after navigating so the grid can pick up the new
					// visit.
					refresh();
				} else {
					baseUi.getUiController().bookmarksOrHistoryPicker(UI.ComboViews.Bookmarks);
				}
			}
    });
	}

	/**
	 * Callable from any thread: the task is only started through runOnUiThread. Each call starts a
	 * new query and replaces the grid contents when it finishes.
	 */
	public void getHistoryMost(){
		AsyncTask<Void, Void, ArrayList<BrowserBookmarksAdapterItem>> historyTask = new AsyncTask<Void, Void, ArrayList<BrowserBookmarksAdapterItem>>() {
			@Override
			protected ArrayList<BrowserBookmarksAdapterItem> doInBackground(
					Void... params) {
				ArrayList<BrowserBookmarksAdapterItem> items = new ArrayList<BrowserBookmarksAdapterItem>();
				Cursor cursor = null;

				try {
					// The "limit" parameter caps the query at 15 rows, so the grid shows at most
					// 16 items once the sentinel is added.
					final Uri bookmarksUri = BrowserContract.Combined.CONTENT_URI
							.buildUpon()
							.appendQueryParameter("limit",
									"15").build();
					Browser.Log("controller","getVisitedHistory");
					// Only rows with at least one visit are read, most visited first. The code
					// reads these columns by index: 0 id, 2 title, 3 url, 4 favicon, 7 thumbnail.
					cursor = context
							.getContentResolver()
							.query(bookmarksUri,
									BrowserHistoryPage.HistoryQuery.PROJECTION_START,
									"visits > 0",
									null,
									"visits DESC");
					
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							final BrowserBookmarksAdapterItem item = new BrowserBookmarksAdapterItem();
							if (item.thumbnail != null) {
								item.thumbnail.getBitmap();
							}
							Bitmap thumbnailBitmap = BrowserBookmarksPage
									.getBitmapStart(cursor, 7, null);
							// has_thumbnail records whether column 7 gave a bitmap; a drawable is
							// only built when it did.
							item.has_thumbnail = thumbnailBitmap != null;
							if (thumbnailBitmap != null
									&& (item.thumbnail == null || item.thumbnail
											.getBitmap() != thumbnailBitmap)) {
								item.thumbnail = new BitmapDrawable(
										context.getResources(),
										thumbnailBitmap);
							}
							item.favicon = cursor.getBlob(4);
							item.title = cursor.getString(2);
							item.url = cursor.getString(3);
							item.id = cursor.getLong(0);
							items.add(item);
							cursor.moveToNext();
						}
					}
				} catch (IllegalStateException e) {
					Browser.Log("TAG",
							"getVisitedHistory", e);
				} finally {
					if (cursor != null)
						cursor.close();
				}
				return items;
			}
			
			protected void onPostExecute(ArrayList<BrowserBookmarksAdapterItem> result) {
				showHistory(result);
			};
			
			private void showHistory(ArrayList<BrowserBookmarksAdapterItem> result) {
				// A null result leaves the current views unchanged.
				if (result==null) {
					return ;
				}

				// With no rows, the grid and the delete button are hidden and the bookmark
				// shortcut is shown instead.
				if (result.size() == 0) {
					bookmarkLayout.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
				} else {
					bookmarkLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);

					/*	history most add  bookmark go*/
					BrowserBookmarksAdapterItem bookmarkItem = new BrowserBookmarksAdapterItem("go_bookmark");
					// The sentinel shifts every history row by one position. For example, 3
					// history rows give the adapter 4 items.
					result.add(0, bookmarkItem);
					
					if (startPageAdapter==null) {
						startPageAdapter = createAdapter(result);
						gridView.setAdapter(startPageAdapter);
					} else {
						startPageAdapter.updateList(result);
					}

					if (deleteButton != null) {
						// In this branch there is at least one row plus the sentinel, so the size
						// is at least 2 and the button is shown.
						if (result.size() > 1)
							deleteButton.setVisibility(View.VISIBLE);
						else
							deleteButton.setVisibility(View.GONE);
					}
				}
			}
		};
		
		baseUi.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// AsyncTask has to be started on the main thread, so the call is routed through
				// the activity's UI thread.
				historyTask.execute();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (paused) {
			paused = false;
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reloads only after onCreateView has set gridView, and swallows any exception thrown while
	 * starting the reload.
	 */
	public void refresh() {
		try {
			if (gridView!=null) {
				getHistoryMost();
			}
		} catch (Exception e) {
		}
	}

	public void setPause() {
		paused = true;
	}
	
	/*********************************************AD ****************/
	public void setRetargetADVisibility(final boolean visibility, final boolean isImage, final Tab tab) {
		Browser.Log("SDFristFragment", "setRetargetADVisibility==" + visibility +"  " +  isImage);
		if (adView!=null) {
			Browser.Log("SDFristFragment", "setRetargetADVisibility2");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (visibility) {
						fl_ad.removeAllViews();
						fl_ad.addView(adView);
						fl_ad.setVisibility(View.VISIBLE);

						adClickView.setVisibility(View.VISIBLE);
						Browser.Log("SDFristFragment", "isfocusable==" + adClickView.isFocusable());
						adClickView.requestFocus();

						Browser.Log("SDFristFragment", "setRetargetADVisibility3");
						if (isImage) {
							Browser.Log("SDFristFragment", "setRetargetADVisibility4_1");
							adImage.setVisibility(View.VISIBLE);
							adTextLayout.setVisibility(View.GONE);
						} else {
							Browser.Log("SDFristFragment", "setRetargetADVisibility4_2");
							adImage.setVisibility(View.GONE);
							adTextLayout.setVisibility(View.VISIBLE);
						}

						Browser.Log("SDFristFragment", "setRetargetADVisibility5");
					} else {
						fl_ad.removeAllViews();
						fl_ad.addView(adView);
						fl_ad.setVisibility(View.GONE);
						adClickView.setVisibility(View.GONE);
						adImage.setVisibility(View.GONE);
						adTextLayout.setVisibility(View.GONE);
						adClickView.clearFocus();
					}
				}
			});
		}
	}
	
	/**
	 * A null url removes the click handler. Otherwise a click first navigates: "neoclick" opens a
	 * new tab with the active tab's incognito flag, and any other type loads in the current tab's
	 * WebView. It then reports the click to the server.
	 */
	public void setActionRetargetAdClick(final String url, final String idx, final String type) {
		Browser.Log("SDFristFragment", "setActionRetargetAdClick==" + url +"  " +  idx);
		if (this.adView!=null) {
			Browser.Log("SDFristFragment", "setActionRetargetAdClick2");
			if (url!=null) {
				
				adClickView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (baseUi.getActiveTab()!=null) {
							baseUi.getActiveTab();
							// Clears the shared search word before the ad page loads.
							Tab.currentSearchWord = "";
							if(type.equals("neoclick")){
								boolean isIncognitoTab = baseUi.getActiveTab().isIncognitoTab();
								baseUi.updateNavScreen(baseUi.getUiController().openTab(url, baseUi.getActiveTab(), true, true), isIncognitoTab);
							} else {
								baseUi.getActiveTab().getWebView().loadUrl(url);
							}
							
							Browser.Log("baseui", "ad click url=========================================== : " + url);

							URL adClickUrl;
							try {
								String uid = AppPreferences.restore(getActivity(), "uid");
								// An empty stored uid is treated as "0", and a uid of "0" means no
								// click report is sent.
								if (TextUtils.isEmpty(uid)) {
									uid = "0";
								} else if (uid.equals("0")) {
									uid = "0";
								}
								if (!uid.equals("0")) {
									if(type.equals("neoclick")){
										// The format arguments are filled in the order idx, then
										// uid.
										adClickUrl = new URL(String.format(ServerUrl.SET_INC_CLICK_NEO, idx, uid));
										Browser.Log("baseui", "AD_TYPE_NEOCLICK idx=========================================== : " + idx);
									} else {
										adClickUrl = new URL(String.format(ServerUrl.SET_INC_CLICK, idx, uid));
										Browser.Log("baseui", "default click idx=========================================== : " + idx);
									}
									DefaultSendAsyncTask sendAsync = new DefaultSendAsyncTask(getActivity());
									// THREAD_POOL_EXECUTOR lets the report run in parallel instead
									// of waiting in AsyncTask's default serial queue behind other
									// tasks.
									sendAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adClickUrl);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				adClickView.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Both updates are posted through the views, so the bitmap and the background color are
	 * applied on the UI thread.
	 */
	public void setRetargetImageAD(final Bitmap bitmap, final String colorText) {
		Browser.Log("SDFristFragment", "setRetargetImageAD==" + colorText);
		if (this.adView!=null) {
			Browser.Log("SDFristFragment", "setRetargetImageAD2");
			adImage.post(new Runnable() {
				@Override
				public void run() {
					adImage.setImageBitmap(bitmap);
				}
			});

			adClickView.post(new Runnable() {
				@Override
				public void run() {
					// colorText comes without the leading '#'. For example, "FF0000" is parsed
					// as "#FF0000". Parsing runs here, so the catch is here too.
					try {
						adClickView.setBackgroundColor(Color.parseColor("#"+colorText));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Unlike the other ad setters, this one sets text directly without posting, so it must be
	 * called on the UI thread.
	 */
	public void setRetargetTextAD(final String adTitleS,final String adDesc , final String adTitleSecondS) {
		Browser.Log("SDFristFragment", "setRetargetTextAD==" + adTitleS + "   " + adDesc +  "    " + adTitleSecondS);
		if (adView!=null) {
			Browser.Log("SDFristFragment", "setRetargetTextAD2");
			adTitle.setText(adTitleS);
			
			// An empty or null second title leaves that view's previous text in place.
			if (!TextUtils.isEmpty(adTitleSecondS)) {
				String adTitleUrl = adTitleSecondS;
				if (adTitleSecondS.contains("http://")) {
					adTitleUrl = adTitleSecondS.replace("http://", "");
				}
				if (adTitleUrl.contains("https://")) {
					adTitleUrl = adTitleUrl.replace("https://", "");
				}
				adTitleSecond.setText(adTitleUrl);
			}
			adDescription.setText(adDesc);
		}
	}

}
