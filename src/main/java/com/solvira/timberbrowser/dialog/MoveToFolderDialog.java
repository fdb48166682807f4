/*
 * Shows a list of bookmark folders and moves the selected bookmarks into the folder the user taps.
 * The folder-taking constructor fills the rows, and initListView builds them in the same order as
 * folders, so a tapped row position indexes straight into folders. A tap starts MoveBookmarksTask
 * with that folder's id. The task rewrites each bookmark's parent and position through the content
 * resolver off the UI thread, then closes the progress dialog and this dialog and calls the
 * moveLis listener. The header colour may come from another installed package named by the saved
 * "theme" preference.
 */
package com.solvira.timberbrowser.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.adapter.FolderArrayAdapter;
import com.solvira.timberbrowser.browser.BookmarkUtils;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserBookmarksAdapterItem;
import com.solvira.timberbrowser.browser.BrowserContract;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class MoveToFolderDialog extends Dialog {

    public static final int TYPE_ADD = 0;
    public static final int TYPE_MODIFY = 1;
    TextView titleView;
    private Context context;
    private ArrayList<ContentValues> contentValuesList;
    private ListView listView;
    private ArrayList<BrowserBookmarksAdapterItem> sourceItems;
    // Empty for the content-values constructor, which is given no folders.
    private ArrayList<BrowserBookmarksAdapterItem> folders = new ArrayList<BrowserBookmarksAdapterItem>();
    private long type;
    moveLis listener;
    LinearLayout topLayout;
    /**
     * The folders field keeps its empty default here, so the list shows no rows, and no listener
     * is set.
     */
    public MoveToFolderDialog(Context context, ArrayList<ContentValues> contentValuesList, int type) {
        super(context);
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_simple_list_dialog);

        Window window = getWindow();
        // A transparent window background keeps the default dialog frame from drawing behind the
        // layout's own shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.context = context;
        this.contentValuesList = contentValuesList;
        this.type = type;

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        titleView.setText(context.getResources().getString(R.string.bookmark_move_favorites));
        initListView();
    }


    /**
     * The position is used as an index into folders, which holds because initListView adds titles
     * in folders order.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {

            MoveBookmarksTask task = new MoveBookmarksTask(context);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the serial default.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[] { folders.get(position).id });
        }
    };

    /**
     * This is the constructor that fills the list: sourceItems are the bookmarks to move, folders
     * are the choices shown, and listener is told when the move ends.
     */
    public MoveToFolderDialog(Context context, ArrayList<BrowserBookmarksAdapterItem> sourceItems, ArrayList<BrowserBookmarksAdapterItem> folders, long type, moveLis listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_simple_list_dialog);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.context = context;
        this.sourceItems = sourceItems;
        this.folders = folders;
        this.type = type;
        this.listener = listener;

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        titleView.setText(context.getResources().getString(R.string.bookmark_move_favorites));
        initListView();
    }

    public void MoveToFolder(long id){

    }

    
    public void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        // The array is sized from folders, so each folder gets one row, and none when folders is
        // empty.
        String[] title = new String[folders.size()];
        int i = 0;
        for (BrowserBookmarksAdapterItem entry : folders) {
            // String.valueOf turns a null title into the text "null" instead of failing.
            title[i] = String.valueOf(entry.title);
            i++;
        }
        FolderArrayAdapter folderArrayAdapter = new FolderArrayAdapter(context, R.layout.layout_folder_row, title);
        listView.setAdapter(folderArrayAdapter);

        listView.setOnItemClickListener(itemClickListener);


        topLayout = (LinearLayout)findViewById(R.id.ll_top);
        // The preference holds a package name, and that package's resources supply the colour. If
        // the lookup fails or finds no colour, the header keeps its layout default, and the
        // exception is only printed.
        String packageTheme = DevicePreferences.restore(context, "theme");
        if (!TextUtils.isEmpty(packageTheme)) {
            try
            {
                Resources resources = context.getPackageManager().getResourcesForApplication(packageTheme);
                if(resources != null)
                {
                    int colorId = resources.getIdentifier("title_background_color", "color", packageTheme);
                    if (colorId != 0)
                    {
                        int color = resources.getColor(colorId);
                        topLayout.setBackgroundColor(color);
                        Browser.Log("baseui", "found selected2");
                    }
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else {
            topLayout.setBackgroundColor(context.getResources().getColor(R.color.title_background_color));
        }

    }

    /**
     * The single parameter is the target folder id. Every update runs in doInBackground, off the
     * UI thread.
     */
    class MoveBookmarksTask extends AsyncTask<Long, Void, String>
    {
        ProgressDialog progressDialog;
        Context context;

        public MoveBookmarksTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            // The progress dialog can't be cancelled, which blocks input until finishMove
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.progress));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Long... params) {
            long bookmarkId = 0;
            long parentId = params[0];
            int i=0;
            // The query asks the folder URI for one past its highest child position. If the cursor
            // is null or has no row, numbering starts at 0.
            Cursor last = context.getContentResolver().query(
                    ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, parentId),
                    new String[] {"MAX(position) + 1"}, null, null, null);
            if (last != null) {
                if (last.moveToFirst()) {
                    i = last.getInt(0);
                }
                last.close();
            }
            CopyOnWriteArrayList<BrowserBookmarksAdapterItem> tmp = new CopyOnWriteArrayList<BrowserBookmarksAdapterItem>();
            // Iterating a snapshot copy keeps the loop unaffected if sourceItems changes on
            // another thread during the updates.
            tmp.addAll(sourceItems);
            for (BrowserBookmarksAdapterItem item : tmp) {
                bookmarkId = item.id;

                ContentValues cv = new ContentValues();

                // Positions continue after the target folder's last child, in sourceItems order,
                // so moved bookmarks keep their relative order and follow the folder's items. Three
                // items moved into a folder whose last position is 4 get 5, 6 and 7.
                cv.put("position", i);
                cv.put("parent", parentId);

                Browser.Log("movetofolderdialog", "current POSITION== " + item.position + "after position ==" + i);

                // The id-appended URI addresses one bookmark row, so the update needs no
                // selection.
                Uri url  = ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), bookmarkId);

                int updated;
                if (cv.size() > 0) {
                    updated = context.getContentResolver()
                            .update(url, cv, null, null);
                    Browser.Log("movetofolderdialog", "update result== " + updated);
                }

                // The position advances whether or not the update changed a row, so a failed row
                // still uses up its slot.
                i++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so dismissing dialogs and calling the listener
            // in finishMove is allowed there.
            finishMove(result);
        }

        protected void finishMove(String result){
            super.onPostExecute(result);
            // The progress dialog closes first, then this dialog, and the listener runs last,
            // after both are off screen.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            dismiss();
            if(listener != null){
                listener.moveFinished();
            }
        }
    }
    
    /**
     * Callback invoked once the background move has finished and the dialogs are dismissed.
     */
    public interface moveLis{
        public void moveFinished();
    }
    
}
