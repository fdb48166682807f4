/*
 * Shows a list of candidate sites, one row per ListData, and lets the user add or remove each one
 * from speed dial with a toggle. A tap on the row or on the toggle flips the item's sd flag. It
 * then starts AddSpeedDialTask or DeleteSpeedDialTask against SpeedDialDBHelper in the background,
 * and updateSpeedDial writes the same flag back to the source the list came from: the favorites
 * table, the bookmarks provider or the history provider, chosen by type. The adapter's type also
 * picks the row icon and is stored with every added speed-dial row. One static toast, shared by
 * all instances, reports each add or delete.
 */
package com.solvira.timberbrowser.browser;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.data.ListData;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SDAddListAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to get a layout inflater.
     */
    private Context context;
    /**
     * Shown in order as given. Toggles write each item's sd field in place, so the caller's list
     * sees the change.
     */
    private ArrayList<ListData> items;
    /**
     * Speed-dial table; the add and delete tasks open it and close it around each operation.
     */
    private SpeedDialDBHelper dbHelper;
    private SpeedDialFavoriteDBHelper favoriteDbHelper;

    /**
     * Maps a favorite's title to the icon resource stored with its speed-dial row. The keys are
     * the same titles SpeedDialDBHelper seeds, so a favorite whose title differs in any character
     * gets a null icon value.
     */
    private HashMap<String, Integer> iconMap;
    /**
     * Row icons for the favorites list, picked by row position, so that list must follow this
     * array's order and hold no more than its thirteen entries.
     */
    private int[] iconResIds = new int[] {
            R.drawable.url_icon_naver, R.drawable.url_icon_daum, R.drawable.url_icon_nate, R.drawable.url_icon_google,
            R.drawable.url_icon_zum, R.drawable.url_icon_gmarket, R.drawable.url_icon_emartmall, R.drawable.url_icon_shinsegae,
            R.drawable.url_icon_gsshop, R.drawable.url_icon_coupang, R.drawable.url_icon_coocha, R.drawable.url_icon_cgv,
            R.drawable.url_icon_koon
    };

    //toast
    private static Toast toast;
    /**
     * One of SpeedDialDBHelper's TYPE_ constants, fixed for the adapter's lifetime.
     */
    private int type;

    public SDAddListAdapter(Context context, ArrayList<ListData> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
        dbHelper = new SpeedDialDBHelper(context);
        favoriteDbHelper = new SpeedDialFavoriteDBHelper(context);
        // Placeholder text; each show sets the real message first. Because the field is static,
        // every new adapter replaces the toast that all instances use.
        toast = Toast.makeText(context, "null", Toast.LENGTH_SHORT);
        iconMap = new HashMap<String, Integer>();
        iconMap.put("Naver", R.drawable.naver);
        iconMap.put("Daum", R.drawable.daum);
        iconMap.put("Nate", R.drawable.nate);
        iconMap.put("Google", R.drawable.google);
        iconMap.put("Zum", R.drawable.zum);
        iconMap.put("G\ub9c8\ucf13", R.drawable.gmarket);
        iconMap.put("\uc774\ub9c8\ud2b8\ubab0", R.drawable.emartmall);
        iconMap.put("\uc2e0\uc138\uacc4\ubab0", R.drawable.shinsegae);
        iconMap.put("GSSHOP", R.drawable.gsshop);
        iconMap.put("\ucfe0\ud321", R.drawable.coupang);
        iconMap.put("\ucfe0\ucc28", R.drawable.coocha);
        iconMap.put("CGV", R.drawable.cgv);
        iconMap.put("\ubbf8\uc2a4\ud130\ucfe4", R.drawable.koon);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView==null) {
            // Inflated only when no recycled view is offered. The holder is kept as the view's tag
            // so later calls reuse the looked-up children.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_sd_add, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.title.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));
            holder.url = (TextView) convertView.findViewById(R.id.tv_url);
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.tb_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every call, because a recycled row must act on the item now
        // at this position, not the one it first showed. A null item leaves the recycled row's old
        // content and listeners in place.
        final ListData item = items.get(position);
        if (item!=null) {
            if(type == SpeedDialDBHelper.TYPE_FAVORITE){
                holder.icon.setImageResource(iconResIds[position]);
            }else{
                holder.icon.setImageResource(R.drawable.web1);
            }
            holder.title.setText(item.title);
            holder.url.setText(item.url);
            // sd 1 means the item is already on speed dial, so the toggle starts checked.
            holder.toggle.setChecked(item.sd == 1);
            holder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the toggle has already flipped, so isChecked is
                    // the new state: tapping an unchecked row gives sd 1 and an add.
                    item.sd = ((ToggleButton) v).isChecked() ? 1 : 0;
                    if(((ToggleButton)v).isChecked())
                        new AddSpeedDialTask().execute(item);
                    else
                        new DeleteSpeedDialTask().execute(item);

                    // Runs right after the task is queued, not after it finishes, so the source
                    // flag and the speed-dial row are written independently of each other.
                    updateSpeedDial(item, ((ToggleButton) v).isChecked());
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes row taps through the toggle, so the flip and the same listener run as
                    // for a direct tap on it.
                    holder.toggle.performClick();
                }
            });
        }
        return convertView;
    }

    /**
     * Favorites are updated right away on the calling thread, and the helper is closed afterwards.
     * Bookmarks and history go through content-provider updates in a background task. Any other
     * type changes nothing. For example, type 1 with isAdded true sets speed_dial=1 on bookmark
     * row data.id.
     */
    private void updateSpeedDial(ListData data, boolean isAdded){
        switch (type) {
            case SpeedDialDBHelper.TYPE_FAVORITE:
                if (!favoriteDbHelper.isOpen()) {
                    favoriteDbHelper.open();
                }
                ContentValues values = new ContentValues();
                values.put("speed_dial", isAdded? 1:0);
                favoriteDbHelper.updateRow(data.id, values);
                favoriteDbHelper.close();
                break;
            case SpeedDialDBHelper.TYPE_BOOKMARK:
                // The array is passed whole, so the task's Object... params is this ListData[]
                // itself and doInBackground can cast it back; passing the item alone would produce
                // an Object[] and the cast would fail.
                new BookmarkSpeedDialTask(isAdded).execute(new ListData[]{data});
                break;
            case SpeedDialDBHelper.TYPE_HISTORY:
                new HistorySpeedDialTask(isAdded).execute(new ListData[]{data});
                break;
            default:
                break;
        }
    }

    /**
     * Sets speed_dial on one bookmark row through the content resolver, off the UI thread; whether
     * it sets or clears is fixed when the task is constructed.
     */
    class BookmarkSpeedDialTask extends AsyncTask<Object, Integer, Object> {
        boolean add;

        @Override
        protected Object doInBackground(Object... params) {
            return updateBookmark((ListData[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBookmarkFinished((String) result);
        }

        public BookmarkSpeedDialTask(boolean add) {
            this.add = add;
        }

        protected String updateBookmark(ListData... args) {
            long id = args[0].id;

            ContentValues values = new ContentValues();
            values.put("speed_dial", add ? 1 : 0);

            // An id of 42 appends "/42" to the bookmarks URI, so the update targets that single
            // row.
            Uri uri = ContentUris.withAppendedId(BookmarkUtils.getBookmarksUri(context), id );
            if (values.size() > 0 ){
                int updateResult = context.getContentResolver().update(uri, values, null, null);
                // update returns the number of rows changed, which is 0 when no bookmark has this
                // id.
                Browser.Log("TAG", "update result== " + updateResult);
            }

            // The task produces no result, so onPostExecute receives null.
            return null;
        }

        protected void onBookmarkFinished(String data) {
            super.onPostExecute(data);
        }
    }

    /**
     * Works the same way as the bookmark task, but against the history content URI.
     */
    class HistorySpeedDialTask extends AsyncTask<Object, Integer, Object> {
        boolean add;

        @Override
        protected Object doInBackground(Object... params) {
            return updateHistory((ListData[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onHistoryFinished((String) result);
        }

        public HistorySpeedDialTask(boolean add) {
            this.add = add;
        }

        protected String updateHistory(ListData... args) {
            long id = args[0].id;

            ContentValues values = new ContentValues();
            values.put("speed_dial", add ? 1 : 0);

            Uri uri = ContentUris.withAppendedId(BrowserContract.History.CONTENT_URI, id );
            if (values.size() > 0 ){
                int updateResult = context.getContentResolver().update(uri, values, null, null);
                Browser.Log("TAG", "update result== " + updateResult);
            }

            return null;
        }

        protected void onHistoryFinished(String data) {
            super.onPostExecute(data);
        }
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;
        ToggleButton toggle;

        private ViewHolder() {}
    }


    /**
     * Appends a speed-dial row for the item. The database opens and closes in the background, so
     * the next task's open is never closed under it from the UI thread.
     */
    class AddSpeedDialTask extends AsyncTask<ListData, Void, String> {

        private AddSpeedDialTask() {}

        @Override
        protected String doInBackground(ListData... args) {
            return insertItem(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showAddResult(result);
        }

        /**
         * Position is the current row count, so the new row sorts last: with the thirteen seeded
         * rows present, it gets position 13. type_id keeps the source row's id, and type records
         * which list it came from.
         */
        protected String insertItem(ListData... args) {
            dbHelper.open();

            ListData data = args[0];
            ContentValues addRowValue = new ContentValues();
            addRowValue.put(SpeedDialDBHelper.SpeedDialDB.CreateDB.TITLE, data.title);
            addRowValue.put(SpeedDialDBHelper.SpeedDialDB.CreateDB.URL, data.url);
            addRowValue.put(SpeedDialDBHelper.SpeedDialDB.CreateDB.POSITION, dbHelper.getCount());
            addRowValue.put(SpeedDialDBHelper.SpeedDialDB.CreateDB.TYPE, type);
            addRowValue.put(SpeedDialDBHelper.SpeedDialDB.CreateDB.TYPE_ID, data.id);
            // Only favorites carry an icon; other types fall back to the column default of 0.
            if(type == SpeedDialDBHelper.TYPE_FAVORITE) addRowValue.put(SpeedDialDBHelper.SpeedDialDB.CreateDB.ICON, iconMap.get(data.title));
            dbHelper.insertRow(addRowValue);
            dbHelper.close();

            return null;
        }

        protected void showAddResult(String result) {
            // The toast is shared, so a quick second toggle replaces this message instead of
            // queuing another.
            toast.setText(context.getString(R.string.dialog_add_speeddial_complete));
            toast.show();
            super.onPostExecute(result);
        }
    }

    class DeleteSpeedDialTask extends AsyncTask<ListData, Void, String> {

        private DeleteSpeedDialTask() {}

        @Override
        protected String doInBackground(ListData... args) {
            return deleteItem(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showDeleteResult(result);
        }

        /**
         * Deletes only the first speed-dial row whose title and url both equal the item's; later
         * duplicates stay, and if nothing matches, nothing is deleted. Because the match ignores
         * type and type_id, the same site added from another tab also counts as a match.
         */
        protected String deleteItem(ListData... args) {
            dbHelper.open();

            ListData data = args[0];
            ArrayList<ContentValues> list = dbHelper.getAllItems();
            for(ContentValues item : list){
                String title = item.getAsString("title");
                if (data.title.equals(title)) {
                    String url = item.getAsString("url");
                    if (data.url.equals(url)) {
                        // The row id comes from the values copied by getCurrentContentValues, read
                        // back as an integer.
                        dbHelper.deleteRow(item.getAsInteger("_id"));
                        break;
                    }
                }
            }
            dbHelper.close();

            return null;
        }

        protected void showDeleteResult(String result) {
            toast.setText(context.getString(R.string.dialog_delete_speeddial_complete));
            toast.show();
            super.onPostExecute(result);
        }
    }

}
