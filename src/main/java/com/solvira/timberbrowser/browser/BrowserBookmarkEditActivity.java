/*
 * Shows the bookmarks of one folder in a drag-sortable grid so the user can check items and then
 * delete, move, rename or reorder them. A cursor loader with id 100 reads the folder's rows, and
 * onLoadFinished turns them into adapter items. Item clicks toggle a checked flag, and
 * updateButtons recomputes which bottom buttons are enabled. Each dialog or background task that
 * changes the database sets reloadPending and restarts the loader, so the grid is rebuilt from
 * fresh rows. Pressing done writes every item's grid index as its stored position and then closes
 * the activity.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvira.timberbrowser.BaseActivity;
import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.statistics.StatisticsUtil;
import com.solvira.timberbrowser.browser.views.DynamicGridView;
import com.solvira.timberbrowser.dialog.AddOrModifyFavoritesDialog;
import com.solvira.timberbrowser.dialog.AddOrModifyFolderDialog;
import com.solvira.timberbrowser.dialog.DeleteBookmarkDialog;
import com.solvira.timberbrowser.dialog.MoveToFolderDialog;
import com.solvira.timberbrowser.menu.preferences.DevicePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as its own loader callback and as the click listener for all bottom-bar buttons,
 * dispatched by view id in onClick.
 */
public class BrowserBookmarkEditActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	private final static String LOG_TAG = BrowserBookmarkEditActivity.class.getName();
	private DynamicGridView gridView;

	/**
	 * Holds the grid items in display order, which is the order that gets saved as positions;
	 * every checked-state scan reads adapter.getItems().
	 */
	DynamicAdapter adapter;
	/**
	 * Id of the folder being edited; each loader restart and each dialog is given this id.
	 */
	long folderId;
	/**
	 * Toggle state for the select-all button: the next press checks everything when false and
	 * unchecks everything when true.
	 */
	boolean allSelected = false;
	ImageButton deleteButton;
	ImageButton moveButton;
	ImageButton modifyButton;
	/**
	 * Created once in initView and reused for every bookmark edit; reloads refresh its folder list
	 * through setData.
	 */
	AddOrModifyFavoritesDialog favoritesDialog;
	/**
	 * Set when the favorites dialog reports that it created a folder.
	 */
	boolean folderAdded = false;
	/**
	 * Enabled and disabled images for the three action buttons, taken from the app's resources and
	 * replaced by same-named drawables from a theme package when one is set.
	 */
	Drawable deleteDrawable;
	Drawable moveDrawable;
	Drawable movePressedDrawable;
	Drawable modifyDrawable;
	Drawable namePressedDrawable;
	Drawable trashDrawable;
	Drawable moveDisabledDrawable;
	Drawable nameDrawable;
	RelativeLayout baseLayout;
	RelativeLayout menuLayout;
	ImageView lineImage;
	StatisticsUtil statistics;

	/**
	 * Adds nothing beyond the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * On the first start after the app went to the background, reports the execution state and
	 * starts statistics, creating the StatisticsUtil lazily.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Browser.Log("BrowserBookmarkEditActivity", "BrowserBookmarkEditActivity onStart");
		if (Browser.wasInBackground) {
			StatisticsUtil.sendAppExeState(this, true);
			if (statistics == null) {
				statistics = new StatisticsUtil(this);
			}
			statistics.start();
			// Clearing the flag makes the report happen once per return from the background, not
			// on every start.
			Browser.wasInBackground = false;
		}
	}

	/**
	 * Builds the loader for the folder whose id arrives in args under "id"; a missing id reads as
	 * 0. For example, parentId 5 yields the default-folder content URI with /5 appended. Any id
	 * below 100 is rejected with an exception.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		if (id >= 100) {
			Browser.Log("browsereditbookmark", "onCreateLoader");
			long parentId = args.getLong("id", 0);
			uri = ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, parentId);
			BookmarksLoader loader = new BookmarksLoader(this, null, null);
			loader.setUri(uri);
			Browser.Log("browsereditbookmark", "onCreateLoader parentId==" + parentId);
			Browser.Log("browsereditbookmark", "onCreateLoader uri==" + uri);
			return loader;
		} else {
			throw new UnsupportedOperationException("Unknown loader id " + id);
		}

	}

	/**
	 * Gates onLoadFinished: results are applied only after code has set this flag and restarted
	 * the loader, and the flag is cleared once they are applied, so later deliveries from the same
	 * loader are ignored until the next restart.
	 */
	boolean reloadPending = false;

	/**
	 * Rebuilds the whole item list from the cursor. Columns read are 0 id, 1 url, 2 title, 3
	 * favicon blob, 4 thumbnail, 6 folder flag, 7 position, 8 parent and 9 special type. Folders
	 * are also collected separately as move targets for the favorites dialog.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() >= 100 && reloadPending) {
			Browser.Log("browsereditbookmark", "loadfinished   data count==" + (data != null ? data.getCount() : 0));
			if (data != null) {
				ArrayList<BrowserBookmarksAdapterItem> items = new ArrayList<BrowserBookmarksAdapterItem>();
				ArrayList<BrowserBookmarksAdapterItem> folderList = new ArrayList<BrowserBookmarksAdapterItem>();
				BrowserBookmarksAdapterItem item;

				if (data.moveToFirst()) {
					do {
						item = new BrowserBookmarksAdapterItem();

						final Bitmap bm;

						// A new item has no thumbnail yet, so null is passed as the bitmap to
						// reuse and column 4 is decoded.
						bm = BrowserBookmarksPage
								.getBitmap(data,
										4,
										item.thumbnail != null ? item.thumbnail.getBitmap() : null);

						item.has_thumbnail = (bm != null);
						// A BitmapDrawable wraps the bitmap only when one was decoded;
						// has_thumbnail records whether that happened.
						if (bm != null && (item.thumbnail == null || item.thumbnail.getBitmap() != bm)) {
							item.thumbnail = new android.graphics.drawable.BitmapDrawable(getResources(), bm);
						}

						// column 9: special folder type
						int special = data.getInt(9);
						switch (special) {
						case 4:
							item.title = "other_bookmarks";
							break;
						default:

							break;
						}

						// The title always comes from column 2, whatever the special-type switch
						// above set.
						item.title = data.getString(2);
						item.is_folder = (data.getInt(6) != 0);

						item.url = data.getString(1);
						item.favicon = data.getBlob(3);

						item.id = data.getLong(0);
						item.parent = data.getLong(8);
						item.position = data.getLong(7);
						// Every reload starts with nothing checked. The updateButtons call below
						// then resets the buttons to match.
						item.checked = false;
						items.add(item);
						if (item.is_folder) {
							folderList.add(item);
						}

					} while (data.moveToNext());
				}

				Browser.Log("browsereditbookmark", "loadfinished   items count==" + items.size());
				// Replaces the adapter contents and then recomputes the buttons, which all end up
				// disabled because no item is checked.
				adapter.set(items);
				updateButtons();

				// Hands the refreshed folder list to the favorites dialog so its folder choices
				// match the reloaded rows.
				if (favoritesDialog != null && reloadPending) {
					favoritesDialog.setData(folderList, folderId);

				}

			}

			reloadPending = false;
		}

	}

	/**
	 * Nothing is released here; the adapter keeps the items it was given.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() >= 100) {
			Browser.Log("browsereditbookmark", "onLoaderReset   ");

		}

	}

	/**
	 * Sets up the grid, its drag and click listeners and the first load of the folder passed in
	 * the intent. initView runs last and reads adapter.getItems(), so the adapter must be created
	 * before it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
		baseLayout = (RelativeLayout) findViewById(R.id.rl_base);

		// The DynamicListener's move callback starts drag mode for the touched item, the same as a
		// long press.
		adapter = new DynamicAdapter(BrowserBookmarkEditActivity.this, new ArrayList<BrowserBookmarksAdapterItem>(), 3,
				new DynamicAdapter.DynamicListener() {

					@Override
					public void select(int position) {
						if (gridView != null) {
						}
					}

					@Override
					public void move(int position) {
						if (gridView != null) {
							Browser.Log(LOG_TAG, "iv touched " + position);
							gridView.startEditMode(position);
						}
					}
				});
		gridView.setAdapter(adapter);
		// Dropping an item leaves edit mode; the new order exists only in the adapter until done
		// is pressed.
		gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				gridView.stopEditMode();
			}
		});
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
				Browser.Log(LOG_TAG, "drag started at position " + position);
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				Browser.Log(LOG_TAG,
						String.format("drag item position changed from %d to %d", oldPosition, newPosition));
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				gridView.startEditMode(position);
				return true;
			}
		});
		// A tap toggles the tapped item's checked flag, redraws the grid and recomputes the
		// buttons. For example, tapping one bookmark enables delete, move and modify.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (((BrowserBookmarksAdapterItem) parent.getAdapter().getItem(position)).checked) {
					((BrowserBookmarksAdapterItem) parent.getAdapter().getItem(position)).checked = false;
				} else {
					((BrowserBookmarksAdapterItem) parent.getAdapter().getItem(position)).checked = true;
				}
				((DynamicAdapter) parent.getAdapter()).notifyDataSetChanged();
				if (adapter != null) {
					updateButtons();
				}
			}

		});
		Intent intent = getIntent();
		// Opens the root folder when the intent carries no "folder" extra.
		folderId = intent.getLongExtra("folder", BrowserContract.Bookmarks.ROOT_ID);
		Bundle args = new Bundle();
		args.putLong("id", folderId);

		// The flag must be set before restarting, or onLoadFinished would drop the first result.
		reloadPending = true;
		getSupportLoaderManager().restartLoader(100, args, this);

		initView();
	}

	/**
	 * Wires the bottom bar, creates the reusable favorites dialog and resolves button images and
	 * colors. Default drawables are loaded first, and a theme only replaces those it defines.
	 */
	public void initView() {
		Button btn_select_all = (Button) findViewById(R.id.btn_bookmark_edit_select_all);
		btn_select_all.setOnClickListener(this);
		Button btn_ok = (Button) findViewById(R.id.btn_bookmark_edit_done);
		btn_ok.setOnClickListener(this);

		menuLayout = (RelativeLayout) findViewById(R.id.layout_menu);

		lineImage = (ImageView) findViewById(R.id.iv_line);

		deleteButton = (ImageButton) findViewById(R.id.ib_bookmark_edit_delete);
		deleteButton.setOnClickListener(this);
		deleteButton.setEnabled(false);

		moveButton = (ImageButton) findViewById(R.id.ib_bookmark_edit_move);
		moveButton.setOnClickListener(this);
		moveButton.setEnabled(false);

		modifyButton = (ImageButton) findViewById(R.id.ib_bookmark_edit_modify);
		modifyButton.setOnClickListener(this);
		modifyButton.setEnabled(false);

		// Both callbacks reload the current folder: after a modify, with a toast; after a new
		// folder is added, so it appears in the grid.
		favoritesDialog = new AddOrModifyFavoritesDialog(this, null, AddOrModifyFavoritesDialog.TYPE_MODIFY, folderId, null, adapter.getItems(),
				new AddOrModifyFavoritesDialog.modifyLis() {

					@Override
					public void modifyFinished() {
						Bundle args = new Bundle();
						args.putLong("id", folderId);
						reloadPending = true;
						getSupportLoaderManager().restartLoader(100, args,
								BrowserBookmarkEditActivity.this);
						Toast.makeText(BrowserBookmarkEditActivity.this, getString(R.string.modify_complete),
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void folderAdded() {
						folderAdded = true;
						reloadPending = true;
						Bundle args = new Bundle();
						args.putLong("id", folderId);
						getSupportLoaderManager().restartLoader(100, args,
								BrowserBookmarkEditActivity.this);
					}
				});

		deleteDrawable = getResources().getDrawable(R.drawable.btn_bookmark_edit_delete);
		moveDrawable = getResources().getDrawable(R.drawable.btn_bookmark_edit_move);
		movePressedDrawable = getResources().getDrawable(R.drawable.move_p);

		modifyDrawable = getResources().getDrawable(R.drawable.btn_bookmark_edit_modify);
		namePressedDrawable = getResources().getDrawable(R.drawable.name_p);

		trashDrawable = getResources().getDrawable(R.drawable.trash);
		moveDisabledDrawable = getResources().getDrawable(R.drawable.move);
		nameDrawable = getResources().getDrawable(R.drawable.name);

		// the theme preference holds the package name of an installed theme app
		String theme = DevicePreferences.restore(BrowserBookmarkEditActivity.this, "theme");
		if (!TextUtils.isEmpty(theme)) {
			try {
				Browser.Log("comboviewactivity", "packageName==" + theme);
				// Opens the resources of the theme package by name; a lookup that throws, such as
				// for a package that is not installed, is caught below and leaves the app's own
				// drawables in place.
				final Resources res = getPackageManager().getResourcesForApplication(theme);
				if (res != null) {

					// getIdentifier returns 0 when the theme lacks a resource, and each check
					// keeps the default in that case.
					int resId = res.getIdentifier("btn_bookmark_edit_delete", "drawable", theme);
					if (resId != 0) {
						deleteDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found btn_bookmark_edit_delete drawable");

					}

					resId = res.getIdentifier("btn_bookmark_edit_move", "drawable", theme);
					if (resId != 0) {
						moveDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found btn_bookmark_edit_move drawable");

					}

					resId = res.getIdentifier("move_p", "drawable", theme);
					if (resId != 0) {
						movePressedDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found move_p drawable");

					}

					resId = res.getIdentifier("btn_bookmark_edit_modify", "drawable", theme);
					if (resId != 0) {
						modifyDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found btn_bookmark_edit_modify drawable");

					}

					resId = res.getIdentifier("name_p", "drawable", theme);
					if (resId != 0) {
						namePressedDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found name_p drawable");

					}

					resId = res.getIdentifier("trash", "drawable", theme);
					if (resId != 0) {
						trashDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found trash drawable");

					}

					resId = res.getIdentifier("move", "drawable", theme);
					if (resId != 0) {
						moveDisabledDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found move drawable");

					}

					resId = res.getIdentifier("name", "drawable", theme);
					if (resId != 0) {
						nameDrawable = res.getDrawable(resId);
						Browser.Log("comboviewactivity", "found name drawable");

					}

					resId = res.getIdentifier("bottom", "drawable", theme);
					if (resId != 0) {
						menuLayout.setBackgroundDrawable(res.getDrawable(resId));
						Browser.Log("comboviewactivity", "found name drawable");

					}

					resId = res.getIdentifier("bookmark_edit_back_color", "color", theme);
					if (resId != 0) {
						baseLayout.setBackgroundColor(res.getColor(resId));
						Browser.Log("baseui", "found bookmark_back_color");

					}
					resId = res.getIdentifier("bookmark_text_color", "color", theme);
					if (resId != 0) {
						int tmpColor = res.getColor(resId);
						btn_select_all.setTextColor(tmpColor);
						btn_ok.setTextColor(tmpColor);
						Browser.Log("baseui", "found bookmark_back_color");

					}
					// bg4 is applied after the background color, so a theme with both ends up with
					// the bg4 drawable as the background.
					resId = res.getIdentifier("bg4", "drawable", theme);
					if (resId != 0) {
						baseLayout.setBackgroundDrawable(res.getDrawable(resId));
						Browser.Log("browserbookmarkpage", "found bg4 drawable");

					}

					resId = res.getIdentifier("line", "drawable", theme);
					if (resId != 0) {
						lineImage.setBackgroundDrawable(res.getDrawable(resId));
						Browser.Log("browserbookmarkpage", "found list drawable");

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			menuLayout.setBackgroundResource(R.drawable.bottom);
			baseLayout.setBackgroundColor(getResources().getColor(R.color.bookmark_edit_back_color));
			btn_select_all.setTextColor(getResources().getColor(R.color.bookmark_text_color));
			btn_ok.setTextColor(getResources().getColor(R.color.bookmark_text_color));
			lineImage.setBackgroundResource(R.drawable.line);
		}

	}

	/**
	 * Counts checked items in one pass and sets each button's enabled state and image. Delete
	 * needs at least one checked item, move needs checked items with no folder among them, and
	 * modify needs exactly one. For example, two bookmarks checked enable delete and move but not
	 * modify, while one folder checked enables delete and modify but not move.
	 */
	public void updateButtons() {
		if (adapter != null) {
			boolean someChecked = false;
			boolean folderChecked = false;
			int checkedItemCount = 0;

			for (BrowserBookmarksAdapterItem ite : adapter.getItems()) {
				if (ite.checked) {
					checkedItemCount++;
					if (ite.is_folder) {
						someChecked = true;
						folderChecked = true;
					} else {
						someChecked = true;
					}

				}

			}

			if (someChecked) {

				if (deleteButton != null) {
					deleteButton.setEnabled(true);
					deleteButton.setImageDrawable(deleteDrawable);
				}
				if (moveButton != null && checkedItemCount > 0 && !folderChecked) {
					moveButton.setEnabled(true);
					moveButton.setImageDrawable(moveDrawable);
				} else {
					moveButton.setEnabled(false);
					moveButton.setImageDrawable(moveDisabledDrawable);
				}
				if (modifyButton != null && checkedItemCount == 1) {
					modifyButton.setEnabled(true);
					modifyButton.setImageDrawable(modifyDrawable);
				} else {
					modifyButton.setEnabled(false);
					modifyButton.setImageDrawable(nameDrawable);
				}
			} else {
				if (deleteButton != null) {
					deleteButton.setEnabled(false);
					deleteButton.setImageDrawable(trashDrawable);
				}
				if (moveButton != null) {
					moveButton.setEnabled(false);
					moveButton.setImageDrawable(moveDisabledDrawable);
				}
				if (modifyButton != null) {
					modifyButton.setEnabled(false);
					modifyButton.setImageDrawable(nameDrawable);
				}

			}

		}
	}

	/**
	 * Checks or unchecks every item depending on allSelected, then lets updateButtons settle all
	 * three buttons from the new checked states.
	 */
	public void selectAll() {
		if (adapter != null) {
			if (!allSelected) {
				for (BrowserBookmarksAdapterItem it : adapter.getItems()) {
					it.checked = true;
				}
				allSelected = true;
				deleteButton.setEnabled(true);
			} else {
				for (BrowserBookmarksAdapterItem it : adapter.getItems()) {
					it.checked = false;
				}
				allSelected = false;
				deleteButton.setEnabled(false);
			}
			adapter.notifyDataSetChanged();
			updateButtons();
		}

	}

	/**
	 * Saves the current grid order in the background; the task closes the activity when it
	 * finishes.
	 */
	public void updateDBOrder() {
		ArrayList<BrowserBookmarksAdapterItem> tmpArray = adapter.getItems();
		if (tmpArray != null) {
			SaveBookmarkOrderTask bookmarkOrderTask = new SaveBookmarkOrderTask(BrowserBookmarkEditActivity.this);
			bookmarkOrderTask.execute(tmpArray);
		}
	}

	/**
	 * Writes each item's list index as its stored position and then finishes the activity that
	 * started it.
	 */
	class SaveBookmarkOrderTask extends AsyncTask<ArrayList<BrowserBookmarksAdapterItem>, Void, String> {
		Context context;

		public SaveBookmarkOrderTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(ArrayList<BrowserBookmarksAdapterItem>... params) {
			return updatePositions(params);
		}

		@Override
		protected void onPostExecute(String o) {
			onUpdateComplete(o);
		}

		/**
		 * Runs on the background thread. It copies the list so iteration is not affected by grid
		 * changes, then updates each row by id with a position counting up from 0. For example,
		 * after dragging the third of three items to the front, that item is stored with position
		 * 0 and the former first item with 1.
		 */
		protected String updatePositions(ArrayList<BrowserBookmarksAdapterItem>... params) {
			CopyOnWriteArrayList<BrowserBookmarksAdapterItem> dbItemOrder = new CopyOnWriteArrayList<BrowserBookmarksAdapterItem>();
			dbItemOrder.addAll(params[0]);
			int order = 0;

			for (BrowserBookmarksAdapterItem item : dbItemOrder) {
				long id = item.id;
				ContentValues values = new ContentValues();
				values.put("position", order);

				Browser.Log(LOG_TAG, "current POSITION== " + item.position + "after position ==" + order);

				Uri currentUri = ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), id);
				if (values.size() > 0) {
					long updatedRows = context.getContentResolver().update(currentUri, values, null, null);
					Browser.Log(LOG_TAG, "update result== " + updatedRows);
				}
				order++;

			}

			return null;
		}

		/**
		 * Called on the UI thread from onPostExecute; finishing here means done closes the screen
		 * only after every position update has run.
		 */
		protected void onUpdateComplete(String data) {
			super.onPostExecute(data);
			((Activity) context).finish();

		}
	}

	/**
	 * Asks for confirmation first; on OK, the whole item list goes to the delete task, which
	 * removes only the checked items.
	 */
	public void deleteSelectedItem() {
		DeleteBookmarkDialog dia = new DeleteBookmarkDialog(BrowserBookmarkEditActivity.this, new DeleteBookmarkDialog.deleteListener() {

			@Override
			public void deleteOk(boolean ok) {
				if (ok) {
					if (adapter != null && adapter.getItems().size() != 0) {

						DeleteBookmarksTask deleteTask = new DeleteBookmarksTask(BrowserBookmarkEditActivity.this);
						deleteTask.execute(adapter.getItems());
					}

				}
			}
		});

		dia.show();

	}

	/**
	 * Deletes checked items off the UI thread behind a progress dialog, then reloads the folder.
	 */
	class DeleteBookmarksTask extends AsyncTask<List<BrowserBookmarksAdapterItem>, Void, String> {
		Context context;
		ProgressDialog progressDialog;

		public DeleteBookmarksTask(Context context) {
			this.context = context;

		}

		@Override
		protected String doInBackground(List<BrowserBookmarksAdapterItem>... params) {
			return deleteItems(params);
		}

		@Override
		protected void onPostExecute(String o) {
			onDeleteComplete(o);
		}

		/**
		 * Runs on the UI thread before the background work; the dialog cannot be cancelled, so the
		 * user waits until the deletes finish.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.progress));
			progressDialog.show();

		}

		/**
		 * Folders go through Bookmarks.deleteFolder with the content resolver; plain bookmarks
		 * first release their page icon and then delete their row by id. Unchecked items are
		 * skipped.
		 */
		protected String deleteItems(List<BrowserBookmarksAdapterItem>... params) {
			CopyOnWriteArrayList<BrowserBookmarksAdapterItem> items = new CopyOnWriteArrayList<BrowserBookmarksAdapterItem>();
			items.addAll(params[0]);
			for (BrowserBookmarksAdapterItem it : items) {

				long id = it.id;
				Uri currentUri = ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), id);
				if (it.checked) {
					if (it.is_folder) {
						Bookmarks.deleteFolder(context.getContentResolver(), id);

					} else {
						WebIconDatabase.getInstance().releaseIconForPageUrl(it.url);
						long deletedRows = context.getContentResolver().delete(currentUri, null, null);

						Browser.Log(LOG_TAG, "delete result== " + deletedRows);

					}

				}

			}

			return null;
		}

		/**
		 * Dismisses the progress dialog, reloads the current folder and reports completion with a
		 * toast.
		 */
		protected void onDeleteComplete(String data) {
			super.onPostExecute(data);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Bundle args = new Bundle();
			args.putLong("id", folderId);
			reloadPending = true;
			getSupportLoaderManager().restartLoader(100, args, BrowserBookmarkEditActivity.this);
			Toast.makeText(context, getString(R.string.delete_complete), Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * The first back press only leaves drag mode; a later one closes the activity without saving
	 * the order.
	 */
	@Override
	public void onBackPressed() {
		if (gridView.isEditMode()) {
			gridView.stopEditMode();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Collects the checked non-folder items to move and every folder in this list as a possible
	 * target, checked or not, then opens the move dialog, which reloads the folder when it
	 * finishes.
	 */
	public void moveSelectItem() {

		ArrayList<BrowserBookmarksAdapterItem> moveItem = new ArrayList<BrowserBookmarksAdapterItem>();
		ArrayList<BrowserBookmarksAdapterItem> folderItem = new ArrayList<BrowserBookmarksAdapterItem>();

		if (adapter != null && adapter.getItems().size() != 0) {
			for (BrowserBookmarksAdapterItem item : adapter.getItems()) {
				if (item.checked) {
					if (!item.is_folder) {
						moveItem.add(item);
					}

				}
				if (item.is_folder) {
					folderItem.add(item);
				}
			}

		}

		MoveToFolderDialog dia = new MoveToFolderDialog(BrowserBookmarkEditActivity.this, moveItem, folderItem,
				folderId, new MoveToFolderDialog.moveLis() {

					@Override
					public void moveFinished() {
						Bundle args = new Bundle();
						args.putLong("id", folderId);
						reloadPending = true;
						getSupportLoaderManager().restartLoader(100, args,
								BrowserBookmarkEditActivity.this);
						Toast.makeText(BrowserBookmarkEditActivity.this, getString(R.string.move_complete),
								Toast.LENGTH_SHORT).show();
					}
				});
		dia.show();

	}

	/**
	 * Edits the single checked item and returns when none or more than one is checked. If several
	 * were checked, item would hold only the last one, which is why the count is checked. Folders
	 * open a folder dialog; bookmarks reuse favoritesDialog with this folder's subfolders.
	 */
	public void modify() {
		BrowserBookmarksAdapterItem item = new BrowserBookmarksAdapterItem();
		ArrayList<BrowserBookmarksAdapterItem> folderlist = new ArrayList<BrowserBookmarksAdapterItem>();
		int checkedCount = 0;
		boolean is_folder = false;

		if (adapter != null && adapter.getItems().size() != 0) {
			for (BrowserBookmarksAdapterItem ite : adapter.getItems()) {
				if (ite.checked == true) {
					is_folder = ite.is_folder;
					checkedCount++;
					item = ite;

				}
				if (ite.is_folder) {
					folderlist.add(ite);
				}
			}

		}

		if (checkedCount > 1 || checkedCount == 0) {
			return;
		}

		if (is_folder) {
			AddOrModifyFolderDialog dialog = new AddOrModifyFolderDialog(BrowserBookmarkEditActivity.this, AddOrModifyFolderDialog.TYPE_MODIFY, item,
					new AddOrModifyFolderDialog.modifyLis() {

						@Override
						public void modifyFinished() {
							Bundle args = new Bundle();
							args.putLong("id", folderId);
							reloadPending = true;
							getSupportLoaderManager().restartLoader(100, args,
									BrowserBookmarkEditActivity.this);
							Toast.makeText(BrowserBookmarkEditActivity.this, getString(R.string.modify_complete),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void addFolderFinished() {

						}
					});

			dialog.show();
		} else {
			favoritesDialog.setData(folderlist, item, AddOrModifyFavoritesDialog.TYPE_MODIFY, folderId);
			favoritesDialog.show();
		}

	}

	/**
	 * Routes every bottom-bar click by view id; done saves the order and then closes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bookmark_edit_select_all:
			selectAll();
			break;
		case R.id.ib_bookmark_edit_delete:
			deleteSelectedItem();
			break;
		case R.id.ib_bookmark_edit_move:
			moveSelectItem();

			break;

		case R.id.ib_bookmark_edit_modify:
			modify();
			break;
		case R.id.btn_bookmark_edit_done:
			updateDBOrder();
			break;

		default:
			break;
		}

	}

}
