/*
 * Shows a dialog for adding or editing one bookmark: it fills the title and URL fields from the
 * caller, offers a folder spinner, and on OK validates the URL and writes to the bookmarks
 * provider. saveBookmark picks one of two write paths. If the URL text is unchanged, an AsyncTask
 * updates the existing row. Otherwise a worker thread inserts a new bookmark and reports back
 * through a Handler message with what 100. The Handler is created lazily by the thread that first
 * calls saveBookmark, so that call must come from the UI thread. Results, and folders created
 * through the nested folder dialog, are reported to the optional modifyLis callback.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.adapter.SpinnerFolderArrayAdapterModify;
import com.solvira.timberbrowser.browser.BookmarkUtils;
import com.solvira.timberbrowser.browser.Bookmarks;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserBookmarksAdapterItem;
import com.solvira.timberbrowser.browser.UrlUtils;
import com.solvira.timberbrowser.browser.WebAddress;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;
import com.solvira.timberbrowser.util.TextUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class AddOrModifyFavoritesDialog extends Dialog implements  View.OnClickListener{

	private TextView titleView;
	private EditText titleEdit;
	private EditText urlEdit;
	private Spinner folderSpinner;
	/**
	 * Either TYPE_ADD or TYPE_MODIFY; in this class it only chooses the heading text.
	 */
	private int type;
	public static final String REMOVE_THUMBNAIL = "remove_thumbnail";
	public static final String CURRENT_FOLDER = "current_folder";
	private Handler handler;
	private Context context;
	/**
	 * When non-null, its url decides between updating and inserting in saveBookmark, and its
	 * fields are overwritten before an update.
	 */
	BrowserBookmarksAdapterItem bookmark;
	/**
	 * Backs spinner positions 1 to n; position 0 is the fixed "current folder" entry, so spinner
	 * position p maps to folders.get(p - 1).
	 */
	List<BrowserBookmarksAdapterItem> folders;
    public static final int TYPE_ADD = 0;
    public static final int TYPE_MODIFY = 1;
    private ContentValues values;
    private Bitmap thumbnail;
    /**
     * Used as the parent when the spinner is at position 0, and as the parent of folders created
     * from this dialog.
     */
    private long parentFolderId;
    /**
     * May be null; every call site checks it first.
     */
    modifyLis listener;
    ImageView backgroundView;
    
    /**
     * folderAdded fires after the nested folder dialog inserts a folder; modifyFinished fires
     * after an insert result arrives or an update task completes.
     */
    public interface modifyLis{
    	void folderAdded();
    	void modifyFinished();
    }
	
	/**
	 * This constructor sets neither folders nor listener and never builds the spinner, so the
	 * spinner stays empty until a setData call. title must be non-null because its length is read.
	 */
	public AddOrModifyFavoritesDialog(Context context, String title ,String url,ContentValues values,int type ,int parentFolderId ,Bitmap thumbnail){
		super(context);
		// requestWindowFeature has to precede setContentView, and setContentView has to precede
		// initView, which looks up views in that layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_add_modify_favorites);
		this.context = context;
		this.values = values;
		this.type = type;
		this.parentFolderId = parentFolderId;
		this.thumbnail = thumbnail;
		initView();
		if(this.type == TYPE_ADD){
		    titleView.setText(this.context.getResources().getString(R.string.bookmark_add_favorites));
		}else{
			titleView.setText(this.context.getResources().getString(R.string.bookmark_modify_favorites));
		}
		titleEdit.setText(title);
		titleEdit.setSelection(title.length());
		urlEdit.setText(url);
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * bookmark may be null, which leaves both fields empty; the spinner is built right away from
	 * folders.
	 */
	public AddOrModifyFavoritesDialog(Context context, BrowserBookmarksAdapterItem bookmark,int type, 
			long parentFolderId ,Bitmap thumbnail , List<BrowserBookmarksAdapterItem> folders,modifyLis listener){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_add_modify_favorites);
		this.context = context;
		this.bookmark = bookmark;
		this.type = type;
		this.parentFolderId = parentFolderId;
		this.thumbnail = thumbnail;
		this.listener = listener;
		this.folders = folders;
		
		initView();
		if(this.type == TYPE_ADD){
		    titleView.setText(this.context.getResources().getString(R.string.bookmark_add_favorites));
		}else{
			titleView.setText(this.context.getResources().getString(R.string.bookmark_modify_favorites));
		}
		setBookmarksFolderSpinner();
		if(bookmark != null){
		    titleEdit.setText(bookmark.title);
		    titleEdit.setSelection(bookmark.title.length());
		    urlEdit.setText(bookmark.url);
		}
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Reuses a dialog for another bookmark. The null checks on the fields allow calls before
	 * initView has bound them. A null bookmark keeps whatever text the fields already hold.
	 */
	public void setData(List<BrowserBookmarksAdapterItem> folders, BrowserBookmarksAdapterItem bookmark,int type, 
			long parentFolderId){
		this.folders = folders;
		this.bookmark = bookmark;
		this.type = type;
		this.parentFolderId = parentFolderId;
		if(bookmark != null){
		    if(titleEdit != null){
		        titleEdit.setText(bookmark.title);
		    }
		    
		    if(urlEdit != null){
		        urlEdit.setText(bookmark.url);
		    }
		}
		
		setBookmarksFolderSpinner();
	}
	
	public void setData(List<BrowserBookmarksAdapterItem> folders){
		this.folders = folders;
		setBookmarksFolderSpinner();
	}
	
	/**
	 * Also moves the parent used for spinner position 0 and for new folders.
	 */
	public void setData(List<BrowserBookmarksAdapterItem> folders,long parentFolderId){
		this.folders = folders;
		this.parentFolderId = parentFolderId;
		setBookmarksFolderSpinner();
	}
	
	/**
	 * Binds the views, sends clicks from the cancel, OK and add-folder buttons to onClick, and
	 * applies the theme.
	 */
	public void initView(){
		titleView = (TextView)findViewById(R.id.tv_dialog_title);
		titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		titleEdit = (EditText)findViewById(R.id.et_favorites_title);
		titleEdit.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		TextUtil.setDialogEditText(context, titleEdit);
		urlEdit =  (EditText)findViewById(R.id.et_favorites_url);
		urlEdit.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		TextUtil.setDialogEditText(context, urlEdit);
		folderSpinner = (Spinner)findViewById(R.id.spinner_favorite_folder);
		
		Button cancelBtn = (Button)findViewById(R.id.btn_favorites_cancel);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        Button okBtn = (Button)findViewById(R.id.btn_favorites_ok);
        okBtn.setOnClickListener(this);
        okBtn.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        findViewById(R.id.btn_add_folder).setOnClickListener(this);
        
		backgroundView = (ImageView) findViewById(R.id.iv_base);
        	// A non-empty theme is treated as an installed package name whose resources supply the
        	// popup background, button background and button text color. Each is applied only when
        	// its identifier resolves to a non-zero id; otherwise the layout's own default stays.
        	// Any exception, such as a package that is not installed, is printed and the remaining
        	// theming is skipped.
        	String theme = DevicePreferences.restore(context, "theme");

    		if (!TextUtils.isEmpty(theme)) {

    			try {
    				Resources otherResources = context.getPackageManager().getResourcesForApplication(theme);
	
	
    				if (otherResources != null) {
	
	
    					int popupId = otherResources.getIdentifier("popup_1", "drawable", theme);
	
	
    					if (popupId != 0) {
	
	
    						Drawable popup1 = otherResources.getDrawable(popupId);
	
	
    						backgroundView.setImageDrawable(popup1);
    						Browser.Log("comboviewactivity", "found popup_1 drawable");
	
	
    					}
	
	
    					int buttonBackgroundId = otherResources.getIdentifier("btn_color", "drawable", theme);
    					if (buttonBackgroundId != 0) {
    						Drawable okBackground = otherResources.getDrawable(buttonBackgroundId);
    						// Two getDrawable calls give each button its own Drawable object
    						// rather than one shared between two views.
    						Drawable cancelBackground = otherResources.getDrawable(buttonBackgroundId);
    						okBtn.setBackgroundDrawable(okBackground);
    						cancelBtn.setBackgroundDrawable(cancelBackground);
    						Browser.Log("comboviewactivity", "found btn_color drawable");
    					}
    					int buttonTextColorId = otherResources.getIdentifier("btn_text_color", "color", theme);
    					if (buttonTextColorId != 0) {
    						int color = otherResources.getColor(buttonTextColorId);
    						okBtn.setTextColor(color);
    						cancelBtn.setTextColor(color);
    						Browser.Log("comboviewactivity", "found popup_2 drawable");
    					}
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		} else {
    			// With no theme set, the app's own popup_1, btn_color and btn_text_color resources
    			// are used.
    			backgroundView.setImageResource(R.drawable.popup_1);
				okBtn.setBackgroundResource(R.drawable.btn_color);
				cancelBtn.setBackgroundResource(R.drawable.btn_color);
				okBtn.setTextColor(context.getResources().getColor(R.color.btn_text_color));
				cancelBtn.setTextColor(context.getResources().getColor(R.color.btn_text_color));
    		}
	}
	
	/**
	 * With null folders the spinner keeps its current adapter. Example: folders [A, B] gives the
	 * array ["current folder" text, "A", "B"] of length 3. String.valueOf turns a null title into
	 * the text "null".
	 */
	public void setBookmarksFolderSpinner(){
		if(folders != null){
			String[] spinner = new String[folders.size()+1];
	        spinner[0] = context.getString(R.string.bookmark_current_folder);
	        int i = 1;
			for(BrowserBookmarksAdapterItem item : folders){
				spinner[i] = String. valueOf(item.title);
				i ++;
			}
			
			SpinnerFolderArrayAdapterModify mArrayAdapter = new SpinnerFolderArrayAdapterModify(context,
					R.layout.layout_simple_list_item,R.id.tv_item_title, spinner);
			folderSpinner.setAdapter(mArrayAdapter);			
		}

	}
	

    @Override
	public void setOnDismissListener(
			android.content.DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_favorites_cancel:
            this.dismiss();
			break;
		case R.id.btn_favorites_ok:
			   // The dialog closes even when saveBookmark rejects the input; that rejection shows
			   // only as its toast.
			   addToDB();
			   this.dismiss();
			break;
		case R.id.btn_add_folder:
			
			// The new folder is created under parentFolderId. A successful insert is forwarded to
			// this dialog's listener as folderAdded, before the nested dialog closes.
			final AddOrModifyFolderDialog dialog = new AddOrModifyFolderDialog(context,
					AddOrModifyFolderDialog.TYPE_ADD,null, parentFolderId,new AddOrModifyFolderDialog.modifyLis() {
						
						@Override
						public void modifyFinished() {
							
						}
						
						@Override
						public void addFolderFinished() {
							if(listener != null){
								listener.folderAdded();
							}
						}
					});
			
			dialog.show();
			// Rebuilding the spinner on dismiss shows a new folder only if folders was replaced,
			// for example by setData, before the dismiss.
			dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					setBookmarksFolderSpinner();
				}
			});
			
			break;

		default:
			this.dismiss();
			break;
		}

	}
	
	/**
	 * Maps the spinner position to a parent id. Position 0, or none (-1) for a spinner without
	 * folders, keeps parentFolderId, and position 2 uses folders.get(1).id.
	 */
	public void addToDB(){
		int pos = folderSpinner.getSelectedItemPosition();
		long parentid = parentFolderId;
		if(pos<=0){
			parentid=parentFolderId;
		}else{
			// pos > 0 can only occur when the spinner was built from a non-null folders list, so
			// folders is set here.
			parentid = folders.get(pos-1).id;
		}
		
		saveBookmark(parentid);
	}
	
	public void modifyFavoriteItem(){
		String url = "";
		if (!TextUtils.isEmpty(urlEdit.getText())) {
			url = urlEdit.getText().toString();
		}
		
		if(bookmark.url.equals(url)){
			
		}else{
			
		}
	}
	
	/**
	 * Returns false after showing a toast when the input is rejected. Returns true once a write
	 * has been started, not once it has finished.
	 */
	boolean saveBookmark(long parent){
		// Must run first, because the Message built for the insert path targets this handler.
		ensureHandler();
        String title = titleEdit.getText().toString().trim();
        String unfilteredUrl = urlEdit.getText().toString();
        String url = UrlUtils.fixUrl(unfilteredUrl);
        boolean emptyTitle = title.length() == 0;
        // The empty-URL test is made on the fixUrl result, trimmed.
        boolean emptyUrl = url.trim().length() == 0;
        Resources res = this.context.getResources();
        if (emptyTitle || emptyUrl) {
            // The title is checked first, so when both fields are empty the needs-title message is
            // shown.
            Toast.makeText(context, res.getString(emptyTitle ? R.string.bookmark_needs_title : R.string.bookmark_needs_url),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        String fixedUrl = url;
        url = url.trim();
        // Bookmarklets are saved without validation
        try {
            if (!url.toLowerCase().startsWith("javascript:")) {
                // A malformed string makes the URI constructor throw URISyntaxException, which the
                // catch below turns into the not-valid toast. For input such as "example.com" the
                // scheme is null.
                String scheme = new URI(url).getScheme();
                if (!Bookmarks.urlHasAcceptableScheme(url)) {
                    // If the URL has a scheme and it isn't one we know
                    // how to handle, show error
                    if (scheme != null) {
                        Toast.makeText(this.context,
                                this.context.getString(R.string.bookmark_not_saved),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // If the URL has no scheme, parse it as an Internet
                    // shortcut. If that fails, show error
                    WebAddress address = null;
                    try {
                        // Parses fixedUrl, the untrimmed fixUrl output. A host-only entry becomes
                        // the WebAddress's string form.
                        address = new WebAddress(fixedUrl);
                    } catch (Exception e) {
                        // Parse failures and empty hosts are rethrown as URISyntaxException so the
                        // single catch shows one not-valid message.
                        throw new URISyntaxException("", "");
                    }
                    if (address.getHost().length() == 0) {
                        throw new URISyntaxException("", "");
                    }
                    // Otherwise, use the parsed address
                    url = address.toString();
                }
            }
        } catch (URISyntaxException e) {
            Toast.makeText(this.context,
                    this.context.getString(R.string.bookmark_url_not_valid),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        

    	// The comparison uses the raw field text, not the fixed url. Editing only the title
    	// therefore keeps sameUrl true and updates the row. With a null bookmark, as in add mode,
    	// sameUrl stays false and a new row is inserted. bookmark.url must be non-null.
    	String tempUrl = "";
		if (!TextUtils.isEmpty(urlEdit.getText())) {
			tempUrl = urlEdit.getText().toString();
		}
	  	boolean sameUrl = false;
    	if (bookmark != null) {
	    	if(!bookmark.url.equals(tempUrl)){
		    	sameUrl = false;
		    }else{
		    	sameUrl = true;
		    }
    	}
        // An unchanged URL updates the existing bookmark; otherwise a new bookmark is added
        if(sameUrl){
        	// The caller's item is changed in place before the asynchronous write, so lists
        	// holding it show the new values at once.
        	bookmark.title = title;
        	bookmark.url = url;
        	bookmark.parent = parent;
            new UpdateBookmarkTask(context).execute(new BrowserBookmarksAdapterItem[]{bookmark});
        }else{
            Browser.Log("addbookmark", "parentFolder=="+parent);
            // Add the bookmark on a background thread
            Bundle map = new Bundle();
            map.putString("title", title);
            map.putString("url", url);
            map.putParcelable("favicon", null);
            map.putParcelable("thumbnail", null);
            // Always true in this branch because sameUrl is false here, so the runnable never
            // reads the thumbnail entry.
            map.putBoolean(REMOVE_THUMBNAIL, !sameUrl);
            map.putLong(CURRENT_FOLDER, parent);
            // what 100 matches the handler's result case. The runnable fills arg1 and sends this
            // same message back to the handler's thread.
            Message message = Message.obtain(handler, 100);
            message.setData(map);
            new Thread(new AddBookmarkRunnable(context,message)).start();
        }
        return true;
    }
	
	/**
	 * Creates the handler once and reuses it; the no-argument Handler binds to the calling
	 * thread's Looper.
	 */
	private void ensureHandler() {
		  if (handler == null) {
		      handler = new Handler() {

		          @Override
		          public void handleMessage(Message msg) {
		              switch (msg.what) {
		              case 100:
		                  // arg1 is 1 only when Bookmarks.addBookmark reported success in
		                  // AddBookmarkRunnable.
		                  if (1 == msg.arg1) {
		                      Toast.makeText(context, context.getString(R.string.save_to_bookmarks), Toast.LENGTH_LONG).show();
		                  } else {
		                      Toast.makeText(context, context.getString(R.string.bookmark_not_saved), Toast.LENGTH_LONG).show();
		                  }
		                  if(listener != null){
		                	  listener.modifyFinished();
		                  }
		                  break;
		              case 101: {
		                  Bundle extras = msg.getData();
		                  // Builds a home-screen shortcut intent from the url, title, touch_icon
		                  // and favicon extras, then broadcasts it.
		                  Intent bookmarkIntent = BookmarkUtils.createAddToHomeIntent(context, 
		                          extras.getString("url"), 
		                          extras.getString("title"), 
		                          (Bitmap)extras.getParcelable("touch_icon"),
		                          (Bitmap)extras.getParcelable("favicon"));

		                  context.sendBroadcast(bookmarkIntent);
		                  break;
		              }
		              }
		              
		          }
		          
		      };
		  }
	}
	
     /**
      * Runs the insert off the UI thread and holds the application context rather than the
      * dialog's.
      */
     class AddBookmarkRunnable implements Runnable {
         private Context appContext;
         private Message message;

         public AddBookmarkRunnable(Context c, Message msg) {
             appContext = c.getApplicationContext();
             message = msg;
         }

         public void run() {
             Bundle map = message.getData();
             String title = map.getString("title");
             String url = map.getString("url");
             boolean removeThumbnail = map.getBoolean(REMOVE_THUMBNAIL);
             Bitmap thumbnail = removeThumbnail ? null :
                 (Bitmap) map.getParcelable("thumbnail");
             long folderId = map.getLong(CURRENT_FOLDER);
             boolean result = false;
             try {
                 // Only IllegalStateException is mapped to a failed result.
                 result = Bookmarks.addBookmark(appContext, true, url, title, thumbnail, folderId);
             } catch (IllegalStateException e) {
                 result = false;
             }

             // Post a message to trigger the handler
             if (result) {
                 message.arg1 = 1;
             } else {
                 message.arg1 = 0;
             }
             message.sendToTarget();
         }
         
     }

		/**
		 * A raw AsyncTask. Because execute receives a BrowserBookmarksAdapterItem[], that array
		 * becomes the params array, which lets doInBackground cast it back.
		 */
		class UpdateBookmarkTask extends AsyncTask {
			Context context;
			
			public UpdateBookmarkTask(Context context) {
				this.context = context;
			}
			protected String updateBookmark(BrowserBookmarksAdapterItem... params) {

				BrowserBookmarksAdapterItem item = params[0];
				long id = item.id;

				ContentValues values = new ContentValues();
				values.put("title", String.valueOf(item.title));
				values.put("url", String.valueOf(item.url));
				// parent is stored in its string form.
				values.put("parent", String.valueOf(item.parent));

				ContentResolver resolver = context.getContentResolver();
				// Targets one row by appending the item's id to the bookmarks URI.
				Uri uri = ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), id);

				if (values.size() > 0) {
					long updatedRows = resolver.update(uri, values, null, null);
					Browser.Log("addormodifyfolderdialog", "update result== " + updatedRows);
				}
				return null;

			}

			@Override
			protected Object doInBackground(Object... params) {
				return updateBookmark((BrowserBookmarksAdapterItem[]) params);
			}

			@Override
			protected void onPostExecute(Object params) {
				onUpdateFinished((String) params);
			}

			/**
			 * Runs on the UI thread after the update: it closes the dialog and reports
			 * modifyFinished.
			 */
			protected void onUpdateFinished(String values) {
				super.onPostExecute(values);
                dismiss();
				 if(listener != null){
	                	  listener.modifyFinished();
	               }
			}
		}

}
