/*
 * Shows the rows of SpeedDialDBHelper as a draggable grid and lets the user open, reorder, delete
 * or clear them. The list's last element is treated as the add cell rather than a stored entry.
 * onCreateView loads the rows into items, which feed a SpeedDialDynamicAdapter. A tap opens a URL
 * or the add activity, a long press opens a popup menu, and a drop saves the new order. Each
 * AsyncTask does its database and content-provider work in doInBackground, then refreshes the
 * adapter and delete button in onPostExecute on the UI thread. After any pause, onResume rebuilds
 * the grid from the database.
 */
package com.solvira.timberbrowser.browser.fragments;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.BaseUi;
import com.solvira.timberbrowser.browser.BookmarkUtils;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.BrowserContract;
import com.solvira.timberbrowser.browser.SpeedDialAddActivity;
import com.solvira.timberbrowser.browser.SpeedDialDBHelper;
import com.solvira.timberbrowser.browser.SpeedDialDynamicAdapter;
import com.solvira.timberbrowser.browser.SpeedDialFavoriteDBHelper;
import com.solvira.timberbrowser.browser.views.DynamicGridView;
import com.solvira.timberbrowser.browser.views.SpeedDialPopup;
import com.solvira.timberbrowser.dialog.DeleteSpeedDialDialog;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDThirdFragment extends Fragment {
    private final String logTag = "SpeedDialFirstFragment";
    private Context context;
    private SpeedDialDynamicAdapter adapter;
    private DynamicGridView gridView;
    private ImageView deleteButton;
    private ArrayList<ContentValues> items;
    private BaseUi ui;
    private SpeedDialDBHelper dbHelper;
    private SpeedDialFavoriteDBHelper favoriteDbHelper;
    /**
     * Kept as a field, not a local, because the popup's click listener reads it later to choose
     * which menu layout the row position refers to.
     */
    private int tabType;
    private final int columnCount = 3;
    /**
     * Set on every pause, so every resume after the first rebuilds the grid. The first onResume
     * follows no pause and keeps the view that onCreateView built.
     */
    private boolean needsReload = false;

    public SDThirdFragment(Context context, BaseUi ui) {
        this.context = context;
        this.ui = ui;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_sd_third, container, false);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        titleTextView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
        gridView = (DynamicGridView) rootView.findViewById(R.id.gv_speed_dial);
        gridView.setGridViewType(1);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        dbHelper = new SpeedDialDBHelper(context);
        // The helper is opened here for the first read and left open. The tasks and onResume
        // reopen it when needed, because they close it after use.
        dbHelper.open();
        favoriteDbHelper = new SpeedDialFavoriteDBHelper(context);
        items = dbHelper.getAllItems();
        adapter = new SpeedDialDynamicAdapter(context, items, 4);
        gridView.setAdapter(adapter);
        // Counts include the add cell. Example: two cells (one entry plus the add cell) hide the
        // delete-all button; three cells show it.
        if (adapter.getCount() < 3) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // The drop ends edit mode first, then saves the order as it now stands in the
                // adapter.
                gridView.stopEditMode();
                savePositions();
            }
        });

        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Browser.Log(logTag, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Browser.Log(logTag, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                boolean popupOpen = false;

                // The last position is the add cell, so a long press there opens no popup, and
                // returning false reports the event as not handled.
                if (position != items.size() - 1) {
                    // item and url are captured as finals so the popup acts on the entry that was
                    // pressed, while the popup's own position parameter refers to the menu row.
                    final ContentValues item = ((SpeedDialDynamicAdapter) parent.getAdapter()).getItem(position);
                    final String url = item.getAsString("url");
                    // tabType picks the popup menu layout: TYPE_NORMAL for a normal tab and
                    // TYPE_SECRET for an incognito tab. The switch below must match the menu built
                    // with the same value.
                    if (!ui.getActiveTab().isIncognitoTab()) {
                        tabType = SpeedDialPopup.TYPE_NORMAL;
                    } else {
                        tabType = SpeedDialPopup.TYPE_SECRET;
                    }
                    final SpeedDialPopup popup = new SpeedDialPopup(context, tabType);
                    popup.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Normal-tab menu: 0 loads in the current tab, 1 opens a new tab, 2 a
                            // new incognito tab, and 3 deletes the entry.
                            if (tabType == SpeedDialPopup.TYPE_NORMAL) {
                                switch (position) {
                                    case 0: {
                                        if (url != null) {
                                            ui.getActiveTab().loadUrl(url, null);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (url != null) {
                                            ui.updateNavScreen(ui.getUiController().openTab(url, ui.getActiveTab(), true, true), false);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (url != null) {
                                            ui.updateNavScreen(ui.getUiController().openTab(url, true, true, true), true);
                                        }
                                        break;
                                    }
                                    case 3: {
                                        // The captured item carries the _id of the row and the
                                        // type fields used to clear its source.
                                        new DeleteItemTask().execute(new ContentValues[]{item});
                                        break;
                                    }
                                }
                            } else {
                                // In an incognito tab the menu has three rows: 0 loads in the
                                // current tab, 1 opens a new tab, and 2 deletes the entry.
                                switch (position) {
                                    case 0: {
                                        if (url != null) {
                                            ui.getActiveTab().loadUrl(url, null);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (url != null) {
                                            ui.updateNavScreen(ui.getUiController().openTab(url, ui.getActiveTab(), true, true), true);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        new DeleteItemTask().execute(new ContentValues[]{item});
                                        break;
                                    }
                                }
                            }
                            // The popup is dismissed after any row is chosen, including positions
                            // that no case handles.
                            popup.dismiss();
                        }
                    });
                    gridView.startEditMode(position, popup);
                    popupOpen = true;
                }

                return popupOpen;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Browser.Log("SpeedDialFirstFragment", "onItemClick : " + position);
                final SpeedDialDynamicAdapter ad = (SpeedDialDynamicAdapter) parent.getAdapter();
                if (position != ad.getCount() - 1) {
                    ContentValues item = ad.getItem(position);
                    final String url = item.getAsString("url");
                    if (url != null) {
                        ui.getActiveTab().loadUrl(url, null);
                    }
                } else {
                    Intent editintent = new Intent(context, SpeedDialAddActivity.class);
                    // No result is read here. Starting the activity pauses this fragment, so the
                    // new entry appears when onResume reloads the grid.
                    startActivityForResult(editintent, 1);
                }
                ad.notifyDataSetChanged();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteSpeedDialDialog(context, new DeleteSpeedDialDialog.deleteListener() {
                    @Override
                    public void deleteOk(boolean ok) {
                        // The shared items list, whose last element is the add cell, goes to the
                        // clear task, which drops that cell before working through the entries.
                        new ClearItemsTask().execute(new ArrayList[]{items});
                    }
                }).show();
            }
        });
        return rootView;
    }

    /**
     * The order is read from the adapter, which reflects the drag, not from items.
     */
    private void savePositions() {
        ArrayList<ContentValues> cells = adapter.getItems();
        if (cells != null) {
            new SavePositionsTask().execute(new ArrayList[]{cells});
        }
    }

    //db 관련 작업 스레드
    class SavePositionsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return updatePositions((ArrayList<ContentValues>[]) objects);
        }

        protected void onPostExecute(Object result) {
            finishPositionUpdate((String) result);
        }

        /**
         * The input is copied so that removing the add cell does not change the adapter's list.
         * Positions follow list order from 0: entries with _id 9, 4 and 7 in that order get
         * positions 0, 1 and 2. The helper is closed after each row and reopened at the top of the
         * next iteration.
         */
        protected String updatePositions(ArrayList<ContentValues>... rawarrayList) {
            CopyOnWriteArrayList<ContentValues> arrayList = new CopyOnWriteArrayList<>();
            arrayList.addAll(rawarrayList[0]);
            arrayList.remove(arrayList.size() - 1); //맨마지막 + 모양 제거
            int position = 0;
            for (ContentValues c : arrayList) {
                int id = c.getAsInteger("_id");
                ContentValues newValues = new ContentValues();
                newValues.put("position", position);
                if (!dbHelper.isOpen()) {
                    dbHelper.open();
                }
                dbHelper.updateRow(id, newValues);
                dbHelper.close();
                position++;
            }
            return null;
        }

        protected void finishPositionUpdate(String result) {
            //포지션 갱신 완료
            super.onPostExecute(result);
        }
    }

    //db에서 지우고 북마크에서 지우기
    class DeleteItemTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return deleteItem((ContentValues[]) objects);
        }

        protected void onPostExecute(Object result) {
            updateAfterDelete((String) result);
        }

        /**
         * Deletes the row, clears the old items object, points items at a fresh query, and then
         * clears the entry's source. Type 1 goes to a bookmark, type 2 to a history row, and type
         * 0 to the favorites DB. Entries of any other type are only removed from the speed-dial
         * table.
         */
        protected String deleteItem(ContentValues... deleteItem) {
            if (!dbHelper.isOpen()) {
                dbHelper.open();
            }
            ContentValues item = deleteItem[0];
            dbHelper.deleteRow(item.getAsInteger("_id"));
            items.clear();
            items = dbHelper.getAllItems();
            dbHelper.close();
            int type = item.getAsInteger("type");
            int typeId = item.getAsInteger("type_id");
            switch (type) {
                case 1: {
                    clearBookmarkSpeedDial(typeId);
                    break;
                }
                case 2: {
                    clearHistorySpeedDial(typeId);
                    break;
                }
                case 0: {
                    favoriteDbHelper.open();
                    favoriteDbHelper.deSelectItem(typeId);
                    favoriteDbHelper.close();
                }
            }
            return null;
        }

        protected void updateAfterDelete(String result) {
            //아이템 삭제 완료
            adapter.updateList(items);
            if (items.size() < 3) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

    //db 전부 지우고 북마크에서도 지우기
    class ClearItemsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return deleteAllItems((ArrayList<ContentValues>[]) objects);
        }

        protected void onPostExecute(Object result) {
            updateAfterClear((String) result);
        }

        /**
         * Order matters: favorites are all deselected at once, and then the bookmark and history
         * flags are cleared from the type fields of each entry. Only after that are all rows
         * deleted, because deleting first would lose the type_id values the loop needs. Type 0
         * entries need no step in the loop because deSelectAllItems has already covered them.
         */
        protected String deleteAllItems(ArrayList<ContentValues>... rawarrayList) {
            favoriteDbHelper.open();
            favoriteDbHelper.deSelectAllItems();
            favoriteDbHelper.close();
            CopyOnWriteArrayList<ContentValues> arrayList = new CopyOnWriteArrayList<>();
            arrayList.addAll(rawarrayList[0]);
            arrayList.remove(arrayList.size() - 1); //맨마지막 + 모양 제거
            for (ContentValues item : arrayList) {
                int type = item.getAsInteger("type");
                int typeId = item.getAsInteger("type_id");
                switch (type) {
                    case 1: {
                        Log.i("TAG", "type_id" + typeId);
                        clearBookmarkSpeedDial(typeId);
                        break;
                    }
                    case 2: {
                        clearHistorySpeedDial(typeId);
                        break;
                    }
                }
            }
            if (!dbHelper.isOpen()) {
                dbHelper.open();
            }
            dbHelper.deleteAllRows();
            items.clear();
            items = dbHelper.getAllItems();
            dbHelper.close();
            return null;
        }

        protected void updateAfterClear(String result) {
            adapter.updateList(items);
            // Hidden without checking the count, because the table has just been emptied.
            deleteButton.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Sets speed_dial to 0 on the bookmark whose id is typeId, through the content resolver. If no
     * row has that id, the update changes nothing.
     */
    private void clearBookmarkSpeedDial(int typeId) {
        ContentValues values = new ContentValues();
        Uri uri;
        values.put("speed_dial", 0);
        uri = ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), typeId);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Same as clearBookmarkSpeedDial, but for the history row whose id is typeId.
     */
    private void clearHistorySpeedDial(int typeId) {
        ContentValues values = new ContentValues();
        Uri uri;
        values.put("speed_dial", 0);
        uri = ContentUris.withAppendedId(BrowserContract.History.CONTENT_URI, typeId);
        context.getContentResolver().update(uri, values, null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // dbHelper is still null if the view was never created.
        if (dbHelper != null && dbHelper.isOpen()) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            if (!dbHelper.isOpen()) {
                dbHelper.open();
            }
            items = dbHelper.getAllItems();
            if (adapter != null) {
                adapter.clear();
            }
            // A fresh adapter is built over the reloaded list instead of updating the old one,
            // which is cleared first.
            adapter = new SpeedDialDynamicAdapter(context, items, 4);
            gridView.setAdapter(adapter);
            if (adapter.getCount() < 3) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
            dbHelper.close();
            needsReload = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }
}
