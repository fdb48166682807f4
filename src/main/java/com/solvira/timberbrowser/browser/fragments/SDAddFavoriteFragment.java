/*
 * Builds a selectable list of entries from one of three sources, chosen by an integer type kept in
 * the fragment arguments. Favorites are read synchronously from the speed dial database in
 * onCreate and bound to the list when the view is created. Bookmarks and history are queried
 * through loaders started in onCreate, and onLoadFinished fills the same items list and binds a
 * new adapter. The type doubles as the loader id, so onCreateLoader and onLoadFinished branch on
 * the id to know which source they handle.
 */
package com.solvira.timberbrowser.browser.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.BookmarksLoader;
import com.solvira.timberbrowser.browser.BrowserContract;
import com.solvira.timberbrowser.browser.BrowserHistoryPage;
import com.solvira.timberbrowser.browser.SDAddListAdapter;
import com.solvira.timberbrowser.browser.SpeedDialFavoriteDBHelper;
import com.solvira.timberbrowser.data.ListData;

import java.util.ArrayList;

public class SDAddFavoriteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private ListView listView;
	private SDAddListAdapter adapter;
	private int type;
	private Context context;
	private ArrayList<ListData> items;
	private SpeedDialFavoriteDBHelper dbHelper;
	
	/**
	 * Values of type, also used as loader ids, so TYPE_BOOKMARK and TYPE_HISTORY pick the branch
	 * taken in onCreateLoader and onLoadFinished.
	 */
	public final static int TYPE_FAVORITE = 0;
	public final static int TYPE_BOOKMARK = 1;
	public final static int TYPE_HISTORY = 2;
	
	/** The system rebuilds a restored page with this one; its type comes back in the arguments. */
	public SDAddFavoriteFragment() {
	}

	/**
	 * The type is written into the arguments because onCreate reads it from there, not from the
	 * field.
	 */
	public SDAddFavoriteFragment(Context context, int type){
		this.context = context;
		this.type = type;
		Bundle arguments = new Bundle();
		arguments.putInt("type", type);
		setArguments(arguments);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A restored instance never ran the two-argument constructor, so the context is taken from
		// the hosting activity here.
		context = getActivity();
		type = getArguments().getInt("type");
		
		items = new ArrayList<ListData>();
		switch(type){
			case TYPE_FAVORITE:
				loadFavorites();
			break;
			case TYPE_BOOKMARK:
				// The folder comes from the launching intent's "folder" extra, defaulting to 1,
				// and is handed to the loader under the key "id".
				long currentFolderId = ((Activity) context).getIntent().getLongExtra("folder", 1L);
				Bundle mArguments = new Bundle();
				mArguments.putLong("id", currentFolderId);
				// restartLoader drops any existing loader with this id, so a fresh query runs each
				// time onCreate runs.
				getLoaderManager().restartLoader(type, mArguments, this);
			break;
			case TYPE_HISTORY:
				getLoaderManager().restartLoader(type, null, this);
			break;
		}		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View v = inflater.inflate(R.layout.layout_sd_add_favorite, container, false);
        listView = (ListView) v.findViewById(R.id.list_sd_add);
        // Only favorites are filled by now; the other types set their adapter in onLoadFinished
        // once the cursor arrives.
        if(type == TYPE_FAVORITE){
	        adapter = new SDAddListAdapter(context, items, type);	        
			listView.setAdapter(adapter);
        }
        return v;
    }
	
	private void loadFavorites(){
		dbHelper = new SpeedDialFavoriteDBHelper(context);
		dbHelper.open();
		// Copies each row's _id, title, url and speed_dial into a ListData, keeping the order the
		// helper returns; the database is open only for this read.
		ArrayList<ContentValues> values = dbHelper.getAllItems();
		for(ContentValues value : values){
			int id = value.getAsInteger("_id");
			String title = value.getAsString("title");
			String url = value.getAsString("url");
			int position = value.getAsInteger("speed_dial");
			items.add(new ListData(id, title, url, position));
		}
		dbHelper.close();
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
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader;
		if (id == TYPE_BOOKMARK) {			
			long currentFolderId = args.getLong("id", 0L);
			// For example, folder id 5 yields the default-folder bookmarks URI with /5 appended.
			Uri builtUri = ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, currentFolderId);
			loader = new BookmarksLoader(context, null, null);
			((BookmarksLoader) loader).setUri(builtUri);
		} else {
			Uri.Builder builder = BrowserContract.Combined.CONTENT_URI.buildUpon();
			// History rows come from the combined content URI, limited to entries visited at least
			// once and sorted newest first.
			loader = new CursorLoader(context, builder.build(),BrowserHistoryPage.HistoryQuery.PROJECTION, VISITS_SELECTION, null, DATE_SORT);
		}
		return loader;
	}
	
	private static final String VISITS_SELECTION = "visits > 0";
    private static final String DATE_SORT = "date DESC";

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		items.clear();
		if (cursor != null){
			if (cursor.moveToFirst()) {
	            do {
	            	// Columns are read by position: bookmark rows take id 0, url 1, title 2 and
	            	// position 10, while history rows take id 0, title 2, url 3 and position 7.
	            	if(loader.getId() == TYPE_BOOKMARK){
	            		// skip folders, keep only bookmark entries
	            		if(cursor.getInt(6) == 0){
		            		int id = cursor.getInt(0);
		            		String title = cursor.getString(2);
		            		String url = cursor.getString(1);
		            		int position = cursor.getInt(10);
		            		items.add(new ListData(id, title, url, position));
	            		}
	            	}else{
	            		int id = cursor.getInt(0);
	            		String title = cursor.getString(2);
	            		String url = cursor.getString(3);
	            		int position = cursor.getInt(7);
	            		items.add(new ListData(id, title, url, position));
	            	}
				} while(cursor.moveToNext());
			}
		}
		// Each delivery rebuilds items, as a restart redelivers the cursor. Stopping the loader
		// prevents content changes from redelivering.
		loader.stopLoading();	
		adapter = new SDAddListAdapter(context, items, type);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
