/*
 * Binds speed-dial rows to grid cells and reorders them when the grid drags a cell. The rows are
 * ContentValues keyed by SpeedDialDBHelper's column names. Each bind picks the cell's icon and
 * title from the row's TITLE, TYPE and ICON values.
 */
package com.solvira.timberbrowser.browser;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.views.DynamicGridView;

import java.util.ArrayList;

/**
 * The speed-dial cells: SpeedDialDBHelper's rows, then the "+" cell (title LAST_INDEX_ITEM), which
 * the grid (type 1) never moves. A favorite row (type 0) shows the drawable of its ICON column,
 * the others a page icon. The adapter keeps its own copy of the list, in the dragged order.
 */
public class SpeedDialDynamicAdapter extends BaseAdapter implements DynamicGridView.DynamicGridAdapterInterface {

    private Context context;
    private ArrayList<ContentValues> items;

    /**
     * columns is the grid's column count, which the layout sets.
     */
    public SpeedDialDynamicAdapter(Context context, ArrayList<ContentValues> items, int columns) {
        this.context = context;
        // The copy keeps drags from touching the caller's list, so the new order must be read back
        // with getItems.
        this.items = new ArrayList<ContentValues>(items);
    }

    public ArrayList<ContentValues> getItems() {
        return items;
    }

    public void updateList(ArrayList<ContentValues> items) {
        // Replaces the copy with a fresh one and redraws; any unread dragged order is lost.
        this.items = new ArrayList<ContentValues>(items);
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties only the adapter's copy, not the list it was built from.
        items.clear();
        notifyDataSetChanged();
    }

    private boolean isLast(int position) {
        // The "+" cell is found by its title, not its position, so any row titled LAST_INDEX_ITEM
        // is drawn as "+".
        return SpeedDialDBHelper.LAST_INDEX_ITEM.equals(items.get(position).getAsString(SpeedDialDBHelper.SpeedDialDB.CreateDB.TITLE));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentValues getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Same move as a list insert. Example: [A, B, C], moving 2 to 0, gives [C, A, B].
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sd_grid, parent, false);
        }
        ContentValues item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        Integer type = item.getAsInteger(SpeedDialDBHelper.SpeedDialDB.CreateDB.TYPE);
        Integer iconId = item.getAsInteger(SpeedDialDBHelper.SpeedDialDB.CreateDB.ICON);
        if (isLast(position)) {
            // The title is cleared so a recycled cell keeps no earlier text.
            icon.setImageResource(R.drawable.btn_add_tab);
            title.setText("");
        } else {
            // A favorite needs TYPE equal to TYPE_FAVORITE and a nonzero ICON; a missing or 0 ICON
            // falls back to the page icon. Example: a favorite with ICON 0 shows web1.
            boolean favorite = type != null && type == SpeedDialDBHelper.TYPE_FAVORITE && iconId != null && iconId != 0;
            icon.setImageResource(favorite ? iconId : R.drawable.web1);
            title.setText(item.getAsString(SpeedDialDBHelper.SpeedDialDB.CreateDB.TITLE));
        }
        return convertView;
    }
}
