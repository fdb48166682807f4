/*
 * Adds a bookmark from a dialog. It fills in the given title and url, loads the bookmark folders
 * into a spinner through a loader, and saves the bookmark on a background thread. onCreateView
 * restarts loader 100 for the root folder and sets needsFolderReload, and onLoadFinished rebuilds
 * the folder list and spinner only while that flag is set. Save picks the parent folder from the
 * spinner position, and saveBookmark validates the input and packs it into a Message.
 * BookmarkSaver then calls Bookmarks.addBookmark on its own thread and sends the Message back to
 * the handler, which shows the result and dismisses. Button and background styling comes from the
 * package named by the "theme" preference, or from built-in resources.
 */
package com.solvira.timberbrowser.dialog;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.adapter.SpinnerFolderArrayAdapter;
import com.solvira.timberbrowser.browser.Bookmarks;
import com.solvira.timberbrowser.browser.BookmarksLoader;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserBookmarksAdapterItem;
import com.solvira.timberbrowser.browser.BrowserContract;
import com.solvira.timberbrowser.browser.UrlUtils;
import com.solvira.timberbrowser.browser.WebAddress;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;
import com.solvira.timberbrowser.util.TextUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class AddFavoritesDialog extends  DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Bundle keys shared by saveBookmark, which writes the values, and BookmarkSaver, which reads
	 * them back.
	 */
	public static final String REMOVE_THUMBNAIL = "remove_thumbnail";
	public static final String CURRENT_FOLDER = "current_folder";

	private EditText titleEdit;
    private EditText urlEdit;
    private TextView dialogTitle;
    private TextView titleLabel;
    private TextView addressLabel;
    private TextView folderLabel;

    private Spinner folderSpinner;
    /**
     * The parent used when the spinner's first entry ("current folder") is chosen, or when no
     * folders have loaded.
     */
    private long parentFolderId = BrowserContract.Bookmarks.ROOT_ID;
    /**
     * Folders in cursor order. Folder i appears at spinner position i + 1.
     */
    ArrayList<BrowserBookmarksAdapterItem> folders = new ArrayList<BrowserBookmarksAdapterItem>();
	/**
	 * Gates onLoadFinished. It is set when the view is created and after a folder is added, and
	 * cleared after one cursor is handled.
	 */
	boolean needsFolderReload=false;
    Bitmap screenshot;
    Bitmap favicon;
    
    View rootView;
    ImageView baseImage;

	String initialTitle;
	String initialUrl;
    private Handler handler;
    
	/**
	 * The screenshot is kept as the thumbnail only if the url is saved unchanged, and the favicon
	 * is not used by the save path.
	 */
	public AddFavoritesDialog(String title,String url,Bitmap screenshot,Bitmap favicon){
		initialTitle=title;
		initialUrl=url;
		this.screenshot=screenshot;
		this.favicon=favicon;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Window features must be requested before the dialog's content is set, which is why this
    	// runs first in onCreateView.
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
    	Bundle extra = new Bundle();
		extra.putLong("id", BrowserContract.Bookmarks.ROOT_ID);
    	// restartLoader drops any earlier loader with id 100 and starts a new one. onCreateLoader
    	// reads the folder id from the "id" key.
    	getLoaderManager().restartLoader(100, extra, this);
    	// Set so that the first cursor delivered fills the spinner.
    	needsFolderReload = true;

    	rootView = inflater.inflate(R.layout.layout_dialog_add_modify_favorites, null);

    	initView();
    	
    	return rootView;
    }
    
    
    public void initView(){
    	titleLabel = (TextView) rootView.findViewById(R.id.tv_title);
    	addressLabel = (TextView) rootView.findViewById(R.id.tv_address);
    	folderLabel = (TextView) rootView.findViewById(R.id.tv_folder);
    	folderLabel.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));
    	titleLabel.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));
    	addressLabel.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));
    	
        dialogTitle = (TextView) rootView.findViewById(R.id.tv_dialog_title);
        dialogTitle.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));
        titleEdit = (EditText) rootView.findViewById(R.id.et_favorites_title);
    	titleEdit.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));
        TextUtil.setDialogEditText(getActivity(), titleEdit);

        urlEdit = (EditText) rootView.findViewById(R.id.et_favorites_url);
        urlEdit.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));
        TextUtil.setDialogEditText(getActivity(), urlEdit);

        folderSpinner = (Spinner) rootView.findViewById(R.id.spinner_favorite_folder);
        final Button cancelBtn;
        final Button saveButton;
        
        cancelBtn = (Button) rootView.findViewById(R.id.btn_favorites_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelBtn.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));

        saveButton = (Button) rootView.findViewById(R.id.btn_favorites_ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	long parentFolder;
            	// position 0 is the "current folder" entry, the rest map to folders
            	if (folderSpinner.getSelectedItemPosition() == 0) {
            		parentFolder = parentFolderId;
            	} else if (folders.size() == 0) {
            		parentFolder = parentFolderId;
            	} else {
            		// Subtracts 1 to skip the "current folder" entry. For example, position 2 maps
            		// to folders.get(1).
            		parentFolder = folders.get(folderSpinner.getSelectedItemPosition() - 1).id;
            	}
                // The return value is not used. The dialog closes from the handler once
                // BookmarkSaver reports back, or stays open after a validation toast.
                saveBookmark(parentFolder);
            }
        });
        saveButton.setTypeface(Utils.getTypeface(getActivity(),"fonts/HANDotum.ttf"));

        
        rootView.findViewById(R.id.btn_add_folder).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddOrModifyFolderDialog dialog=new AddOrModifyFolderDialog(getActivity(), AddOrModifyFolderDialog.TYPE_ADD, null, parentFolderId, new AddOrModifyFolderDialog.modifyLis() {
					
					@Override
					public void modifyFinished() {
						
					}
					
					@Override
					public void addFolderFinished() {
						// Lets the next cursor delivered to onLoadFinished rebuild the spinner, so
						// the new folder shows up.
						needsFolderReload = true;
					}
				});
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
					}
				});
				
			}
		});
        dialogTitle.setText(getActivity().getResources().getString(R.string.bookmark_add_favorites));

        if(initialTitle != null) {
            titleEdit.setText(initialTitle);
        }
        if(initialUrl !=null) {
            urlEdit.setText(initialUrl);
        }
        
        baseImage = (ImageView)rootView.findViewById(R.id.iv_base);
        
        // A non-empty value names an installed package whose resources are looked up by name.
        // Otherwise the built-in drawables are used.
        String packageStr=DevicePreferences.restore(getActivity(), "theme");
        if(!TextUtils.isEmpty(packageStr)){
        	
        	try {
        		Resources mRes =getActivity().getPackageManager().getResourcesForApplication(packageStr);
            	if(mRes!=null){
            		// getIdentifier returns 0 when the theme has no such resource. Each resource
            		// is checked on its own, so a missing one leaves the layout default for that
            		// view.
            		int resId=mRes.getIdentifier("popup_1", "drawable", packageStr);
            		if(resId!=0){
            			Drawable drawable=mRes.getDrawable(resId);
                    	baseImage.setImageDrawable(drawable);
                		Browser.Log("comboviewactivity", "found popup_1 drawable");

            		}
            		resId=mRes.getIdentifier("btn_color", "drawable", packageStr);
            		if(resId!=0){
                		Drawable okBackground=mRes.getDrawable(resId);
                		// Fetched twice so that each button gets its own Drawable object.
                		Drawable cancelBackground=mRes.getDrawable(resId);

                		saveButton.setBackgroundDrawable(okBackground);
                		cancelBtn.setBackgroundDrawable(cancelBackground);
                		Browser.Log("comboviewactivity", "found btn_color drawable");
            		}
            		resId=mRes.getIdentifier("btn_text_color", "color", packageStr);
            		if(resId!=0){
            			saveButton.setTextColor(mRes.getColor(resId));
            			cancelBtn.setTextColor(mRes.getColor(resId));
                		Browser.Log("comboviewactivity", "found popup_2 drawable");
            		}
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }else{
        	baseImage.setImageResource(R.drawable.popup_1);
        	saveButton.setBackgroundResource(R.drawable.btn_color);
        	cancelBtn.setBackgroundResource(R.drawable.btn_color);

        	saveButton.setTextColor(getResources().getColor(R.color.btn_text_color));
        	cancelBtn.setTextColor(getResources().getColor(R.color.btn_text_color));
        }
        
        
 
    }
    
	/**
	 * Returns true once a save has been handed to the background thread, not once it is stored.
	 * The outcome arrives later through the handler. An empty title or url returns false with its
	 * message.
	 */
	boolean saveBookmark(long folder) {
		ensureHandler();
		boolean isSaved=false;

		String addressEditValue;
		String titleEditValue;

		
		titleEditValue = titleEdit.getText().toString().trim();
		// The title is only trimmed, but the url goes through fixUrl and is trimmed when tested
		// for emptiness.
		addressEditValue = UrlUtils.fixUrl(urlEdit.getText().toString());
		
		boolean emptyTitle = titleEditValue.length() == 0;
		
		boolean emptyUrl = addressEditValue.trim().length() == 0;

		if (emptyTitle || emptyUrl) {
			Toast.makeText(getActivity(), emptyTitle ? R.string.bookmark_needs_title : R.string.bookmark_needs_url,
					Toast.LENGTH_SHORT).show();
			return isSaved;
		} else {
			String url = addressEditValue.trim();

			try {
				String scheme = null;
				// Urls starting with javascript: skip scheme validation entirely.
				if (!url.toLowerCase().startsWith("javascript:")) {
					// A malformed url throws URISyntaxException here, which the catch below
					// reports as an invalid url.
					scheme = new URI(url).getScheme();
					if (!Bookmarks.urlHasAcceptableScheme(url)) {
						// The url has a scheme that is not acceptable, so it is refused outright
						// instead of going through the hostname check below.
						if (scheme != null) {
							Browser.Log("addbookmark",  "scheme != null");
							Toast.makeText(getActivity(),
										getActivity().getString(R.string.bookmark_not_saved),
										Toast.LENGTH_SHORT).show();
							return isSaved;
						}
						// If there is no scheme, then it must be just
						// hostname,
						// port and/or path, e.g. "example.com:1000/path".
						// Try
						// constructing a WebAddress in order to
						// check if
						// it is at least a valid URL with hostname/port/path.
						// If
						// the supplied URL is invalid, then URISyntaxException
						// is thrown.
						WebAddress uri;
						try {
							uri = new WebAddress(url);
						} catch (Exception e) {
							// Any WebAddress failure, and an empty host below, become
							// URISyntaxException so the same catch shows the "not valid" message.
							throw new URISyntaxException("", "");
						}
						if (uri.getHost().length() == 0) {
							throw new URISyntaxException("", "");
						}

						uri.toString();
					}
				}
			} catch (URISyntaxException e) {
				Browser.Log("addbookmark",  "URISyntaxExceptionURISyntaxExceptionURISyntaxException");
				Toast.makeText(getActivity(),
							getActivity().getString(R.string.bookmark_url_not_valid), Toast.LENGTH_SHORT)
							.show();
				return isSaved;
			}

			// The bookmark stores the raw field text, not the fixed and trimmed value that was
			// validated above.
			String typedUrl = "";
			if (!TextUtils.isEmpty(urlEdit.getText())) {
				typedUrl = urlEdit.getText().toString();
			}

			boolean isTheSame = false;
			if (initialUrl != null) {
				if (initialUrl.equals(typedUrl)) {
					isTheSame = true;
				}
			} else {
				isTheSame = true;
			}

			// Open a request to bookmark the current (title, url).
			Browser.Log("addbookmark", "parentFolder=="+folder);
			
			Bundle thumbnailBundle = new Bundle();
			
			thumbnailBundle.putString("title", titleEditValue);
			thumbnailBundle.putString("url", typedUrl);
			thumbnailBundle.putParcelable("favicon", null);
			if (isTheSame) {
				Browser.Log("addbookmark", "screenshot=="+screenshot);
				thumbnailBundle.putParcelable("thumbnail", screenshot);
				thumbnailBundle.putBoolean(REMOVE_THUMBNAIL, false);

			} else {
				thumbnailBundle.putParcelable("thumbnail", null);
				thumbnailBundle.putBoolean(REMOVE_THUMBNAIL, true);

			}
			thumbnailBundle.putLong(CURRENT_FOLDER, folder);

			// what 100 is the code the handler switches on. BookmarkSaver fills in arg1 with the
			// outcome.
			Message msg = Message.obtain(handler, 100);
			msg.setData(thumbnailBundle);

			// The database write runs off the UI thread, and the result comes back through the
			// handler.
			Thread thread = new Thread(new BookmarkSaver(getActivity(), msg));
			thread.start();
			
			isSaved=true;
		}
		
		return isSaved;
	}
	
	  private void ensureHandler() {
	        if (handler == null) {
	            // A Handler built with no arguments binds to the creating thread's looper.
	            // saveBookmark runs on the UI thread from the save click, so messages are handled
	            // there.
	            handler = new Handler() {
	                @Override
	                public void handleMessage(Message msg) {
	                    switch (msg.what) {
	                        case 100:
	                            // arg1 is 1 only when addBookmark returned true.
	                            if (1 == msg.arg1) {
	                                Toast.makeText(getActivity(), 
	                                        getActivity().getString(R.string.save_to_bookmarks), Toast.LENGTH_LONG).show();
	                            } else {
	                                Toast.makeText(getActivity(), 
	                                        getActivity().getString(R.string.bookmark_not_saved),
	                                        Toast.LENGTH_LONG).show();
	                            }
	                            // Dismisses after either outcome.
	                            dismiss();
	                            break;
	                    }
	                }
	            };
	        }
	    }    
	public void setBookmarksFolderSpinner(ArrayList<BrowserBookmarksAdapterItem> folders) {
		if (folders == null) {
			return;
		}

		// One extra slot for the "current folder" entry at index 0. For example, 3 folders give 4
		// spinner entries.
		String[] values = new String[1 + folders.size()];
		values[0] = getActivity().getString(R.string.bookmark_current_folder);
		int index = 1;
		for (BrowserBookmarksAdapterItem item : folders) {
			// String.valueOf turns a null title into the text "null" instead of throwing.
			values[index]=String.valueOf(item.title);
			index++;
		}
		SpinnerFolderArrayAdapter spinnerItem = new SpinnerFolderArrayAdapter(getActivity(),
				R.layout.layout_simple_list_item, R.id.tv_item_title,values);
		folderSpinner.setAdapter(spinnerItem);

	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Ids below 100 are refused. This class only uses loader id 100.
		if (id < 100) {
			throw new UnsupportedOperationException("Unknown loader id " + id);
		}
		Browser.Log("browsereditbookmark", "onCreateLoader");
		Uri uri;
		long folderId;
		// Falls back to the root folder if the bundle has no "id".
		folderId = args.getLong("id", BrowserContract.Bookmarks.ROOT_ID);
		uri = ContentUris.withAppendedId(
				BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, folderId);
		String where = null;
		BookmarksLoader loader = new BookmarksLoader(getActivity(), where, null);
		loader.setUri(uri);
		Browser.Log("browsereditbookmark", "onCreateLoader folderId=="+folderId);
		Browser.Log("browsereditbookmark", "onCreateLoader uri=="+uri);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Cursors are ignored while needsFolderReload is false, so later reloads leave the spinner
		// as it is.
		if (loader.getId() >= 100) {
			if(needsFolderReload){
				if (data != null) {
					Browser.Log("browsereditbookmark", "loadfinished   data count=="+data.getCount());
					ArrayList<BrowserBookmarksAdapterItem> dataList = null;
					ArrayList<BrowserBookmarksAdapterItem> folderList = null;
					
					folderList = new ArrayList<BrowserBookmarksAdapterItem>();
					dataList = new ArrayList<BrowserBookmarksAdapterItem>();
							
					// Column indexes follow the BookmarksLoader projection: 0 id, 1 url, 2 title,
					// 3 favicon, 6 folder flag, 7 position, 8 parent.
					if (data.moveToFirst()) {
						do {
							BrowserBookmarksAdapterItem listData = new BrowserBookmarksAdapterItem();
							listData.title = data.getString(2);
							// Any non-zero value marks the row as a folder. Only folders are kept
							// for the spinner.
							listData.is_folder = data.getInt(6) == 0 ? false : true;
							listData.url = data.getString(1);
							listData.favicon = data.getBlob(3);
							listData.id = data.getLong(0);
							listData.parent = data.getLong(8);
							listData.position = data.getLong(7);
							
							dataList.add(listData);
							
							if(listData.is_folder)
								folderList.add(listData);

						} while (data.moveToNext());
					}
					
					Browser.Log("browsereditbookmark", "loadfinished   bItem count=="+dataList.size());
					
					// The list is cleared and refilled in place, so the save listener always reads
					// the same list object.
					folders.clear();
					folders.addAll(folderList);
					setBookmarksFolderSpinner(folders);

				
				}
				
				// Cleared even when the cursor is null, so a null result leaves the spinner
				// unchanged until the flag is set again.
				needsFolderReload = false;
			
			}
			
		}


	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() >= 100) {
			Browser.Log("browsereditbookmark", "onLoaderReset   ");
		}


	}

	/**
	 * Runnable that does the actual save on a worker thread. It reads the bundle that saveBookmark
	 * built and reports through the same Message.
	 */
	class BookmarkSaver implements Runnable {
		private Context context;
		private Message message;

		public BookmarkSaver(Context context,Message message) {
			// Keeps the application context rather than the activity for the database work.
			this.context = context.getApplicationContext();
			this.message = message;
		}

		@Override
		public void run() {
			Bundle thumbnailBundle = message.getData();
			String title = thumbnailBundle.getString("title");
			String url = thumbnailBundle.getString("url");
			final boolean removeThumbnail = thumbnailBundle
					.getBoolean(REMOVE_THUMBNAIL);
			Bitmap thumbnail;
			// Drops the thumbnail when saveBookmark saw the url changed from the initial one.
			if (removeThumbnail) {
				thumbnail = null;
			} else {
				thumbnail = (Bitmap) thumbnailBundle.getParcelable("thumbnail");
			}
			long currentFolder = thumbnailBundle.getLong(CURRENT_FOLDER);
			Browser.Log("addbookmark", "title=="+title);
			Browser.Log("addbookmark", "thumbnail=="+thumbnail);
			try {
				context.getContentResolver();
				if (Bookmarks.addBookmark(context, true, url,
						title, thumbnail, currentFolder)) {
					message.arg1 = 1;
				} else {
					message.arg1 = 0;
				}
			} catch (IllegalStateException e) {
				message.arg1 = 0;
			}
			// Delivers the Message to the handler it was obtained with, so the result is handled
			// on that handler's thread.
			message.sendToTarget();
		}
	}

}
