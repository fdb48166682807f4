/*
 * Shows a dialog for naming a bookmarks folder and writes the name to the bookmarks content
 * provider. In add mode the OK click inserts a new folder row under parentFolderId directly on the
 * UI thread. In modify mode it renames the given folder item through an AsyncTask. Results go to
 * the optional modifyLis: addFolderFinished after a successful insert, and modifyFinished after
 * the rename task completes.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.BookmarkUtils;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserBookmarksAdapterItem;
import com.solvira.timberbrowser.browser.BrowserContract;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;
import com.solvira.timberbrowser.util.TextUtil;

import java.util.ArrayList;

public class AddOrModifyFolderDialog extends Dialog implements  View.OnClickListener{

	private TextView titleView;
	private EditText titleEdit;
	private int type;
	private Context context;
	public static final int TYPE_ADD = 0;
	public static final int TYPE_MODIFY = 1;
	private long parentFolderId;
	ImageView backgroundView;
	/**
	 * May be null; each call is checked first.
	 */
	modifyLis listener;
	/**
	 * Required for TYPE_MODIFY, because OK writes the new title into it and updates its row.
	 */
	BrowserBookmarksAdapterItem folder;
	private ArrayList<ContentValues> values;
	
	public interface modifyLis{
		void addFolderFinished();
		void modifyFinished();
	}
	
	/**
	 * Has no listener, so a successful insert is not reported.
	 */
	public AddOrModifyFolderDialog(Context context,int type ,ArrayList<ContentValues> values,long parentFolderId){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_add_modify_folder);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.context = context;
		this.type = type;
		this.values = values;
		this.parentFolderId = parentFolderId;
		initView();
		
		if(this.type == TYPE_ADD){
		    titleView.setText(this.context.getResources().getString(R.string.bookmark_add_folder));
		}else{
			titleView.setText(this.context.getResources().getString(R.string.bookmark_modify_folder));
		}
	}
	
	public AddOrModifyFolderDialog(Context context,int type ,ArrayList<ContentValues> values,long parentFolderId,modifyLis listener){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_add_modify_folder);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.context = context;
		this.type = type;
		this.values = values;
		this.parentFolderId = parentFolderId;
		this.listener = listener;
		initView();
		
		if(this.type == TYPE_ADD){
		    titleView.setText(this.context.getResources().getString(R.string.bookmark_add_folder));
		}else{
			titleView.setText(this.context.getResources().getString(R.string.bookmark_modify_folder));
		}
	}
	
	/**
	 * Intended for modify mode. parentFolderId is not set here and stays 0, so TYPE_ADD through
	 * this constructor inserts under parent 0.
	 */
	public AddOrModifyFolderDialog(Context context,int type ,BrowserBookmarksAdapterItem folder,modifyLis listener){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_add_modify_folder);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.folder = folder;
		initView();
		
		// The field is prefilled with the folder's current name; a null title shows as "null".
		if(folder != null){
			titleEdit.setText(String. valueOf(folder.title));
		}
		
		if(this.type == TYPE_ADD){
		    titleView.setText(this.context.getResources().getString(R.string.bookmark_add_folder));
		}else{
			titleView.setText(this.context.getResources().getString(R.string.bookmark_modify_folder));
		}
		
	}
	
	/**
	 * Same theming as the favorites dialog, except the popup_2 background is used. Missing theme
	 * resources leave the layout defaults, and any exception stops the theming.
	 */
	public void initView(){
		titleView = (TextView)findViewById(R.id.tv_dialog_title);
		titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		titleEdit = (EditText)findViewById(R.id.et_folder_title);
		titleEdit.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
		TextUtil.setDialogEditText(context, titleEdit);
		
		Button cancelBtn = (Button)findViewById(R.id.btn_folder_cancel);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        Button okBtn = (Button)findViewById(R.id.btn_folder_ok);
        okBtn.setOnClickListener(this);
        okBtn.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        backgroundView = (ImageView) findViewById(R.id.iv_base);
        	String theme = DevicePreferences.restore(context, "theme");

    		if (!TextUtils.isEmpty(theme)) {

    			try {
    				Resources otherResources = context.getPackageManager().getResourcesForApplication(theme);

    				if (otherResources != null) {

    					int popupId = otherResources.getIdentifier("popup_2", "drawable", theme);
    					if (popupId != 0) {
    						Drawable popup2 = otherResources.getDrawable(popupId);
    						backgroundView.setImageDrawable(popup2);
    						Browser.Log("comboviewactivity", "found popup_2 drawable");
    					}
    					int buttonBackgroundId = otherResources.getIdentifier("btn_color", "drawable", theme);
    					if (buttonBackgroundId != 0) {
    						Drawable okBackground = otherResources.getDrawable(buttonBackgroundId);
    						// Separate getDrawable calls give each button its own Drawable object.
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
    			backgroundView.setImageResource(R.drawable.popup_2);
    			okBtn.setBackgroundResource(R.drawable.btn_color);
				cancelBtn.setBackgroundResource(R.drawable.btn_color);
				okBtn.setTextColor(context.getResources().getColor(R.color.btn_text_color));
				cancelBtn.setTextColor(context.getResources().getColor(R.color.btn_text_color));
    		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_folder_cancel:
            this.dismiss();
			break;
		case R.id.btn_folder_ok:
			// An empty title is refused with a message and closes the dialog. The title is not
			// trimmed, so whitespace alone is accepted.
			if(!titleEdit.getText().toString().equals("")){
				// The type chosen at construction decides between inserting a new folder and
				// renaming the existing one.
				if(type==TYPE_ADD){
					saveFolder();
				}else{
					// Renames the caller's item in place before the asynchronous write.
					folder.title = titleEdit.getText().toString();
					new UpdateFolderTask(context).execute(new BrowserBookmarksAdapterItem[]{folder});
				}
			}else{
				Toast.makeText(context, context.getString(R.string.bookmark_folder_needs_title), Toast.LENGTH_SHORT).show();
			}
			// Closes right away. The rename task later calls dismiss again, which has no further
			// effect on a dialog that is no longer showing.
			this.dismiss();
			break;
		default:
			this.dismiss();
			break;
		}

	}
	
	
	/**
	 * The insert runs synchronously on the calling thread. A failed insert (-1) skips the callback
	 * silently.
	 */
	private void saveFolder() {
		long rowId = insertFolder(titleEdit.getText().toString());
		if(rowId!=-1){
			if(listener!=null){
                listener.addFolderFinished();
			}
        }
	}

	private long insertFolder(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		// folder = 1 marks the new row as a folder rather than a bookmark.
		values.put("folder", 1);
		values.put("parent", parentFolderId);
		Browser.Log("addfolder", "mcurrentfolderid=-="+parentFolderId);
		Uri uri = context.getContentResolver().insert(BrowserContract.Bookmarks.CONTENT_URI, values);
		if (uri == null) {
			return -1;
		} else {
			// parseId reads the trailing id segment; for example, a returned URI ending in /42
			// yields 42.
			return ContentUris.parseId(uri);
		}
	}
	
	
	  /**
	   * Writes only the title column, so the folder's parent and contents are untouched.
	   */
	  class UpdateFolderTask extends AsyncTask {
			Context context;
			public UpdateFolderTask(Context context) {
				this.context = context;
			}
			protected String updateFolder(BrowserBookmarksAdapterItem... params) {
				BrowserBookmarksAdapterItem folder = params[0];
				long id = folder.id;
				ContentValues values = new ContentValues();
				values.put("title", String.valueOf(folder.title));
				ContentResolver resolver = context.getContentResolver();
				Uri uri = ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), id);
				if (values.size() > 0) {
					long updatedRows = resolver.update(uri, values, null, null);
					Browser.Log("addormodifyfolderdialog", "update result== " + updatedRows);
				}
				return null;

			}

			@Override
			protected Object doInBackground(Object... params) {
				// The cast holds because execute receives a BrowserBookmarksAdapterItem[], which
				// becomes the params array.
				return updateFolder((BrowserBookmarksAdapterItem[]) params);
			}

			@Override
			protected void onPostExecute(Object params) {
				onUpdateFinished((String) params);
			}

			/**
			 * Runs on the UI thread when the update finishes, then reports modifyFinished.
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
