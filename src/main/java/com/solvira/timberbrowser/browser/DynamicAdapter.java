/*
 * Binds bookmark items to the cells of a DynamicGridView and moves them within the list when the
 * grid reports a drag. Each bind sets every part of the cell, because cells are recycled. It also
 * gives the move handle a touch listener tied to that cell's position, which reports to the owner
 * through DynamicListener.move.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.views.DynamicGridView;

import java.util.ArrayList;

/**
 * The cells of the bookmark edit grid: a folder icon or the bookmark's thumbnail or favicon, the
 * title and the check mark. The list is kept in the dragged order. Touching a cell's move handle
 * reports move(position).
 */
public class DynamicAdapter extends BaseAdapter implements DynamicGridView.DynamicGridAdapterInterface {

    /**
     * Implemented by the grid's owner; move receives the position of the cell whose handle was
     * pressed.
     */
    public interface DynamicListener {
        void select(int position);

        void move(int position);
    }

    private Context context;
    /**
     * Holds the very list passed in, not a copy, so reordering changes the caller's list as well.
     */
    private ArrayList<BrowserBookmarksAdapterItem> items;
    private DynamicListener listener;

    /**
     * columns is the grid's column count, which the layout sets.
     */
    public DynamicAdapter(Context context, ArrayList<BrowserBookmarksAdapterItem> items, int columns,
            DynamicListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void set(ArrayList<BrowserBookmarksAdapterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<BrowserBookmarksAdapterItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BrowserBookmarksAdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bookmark's own id, not its position, so an id follows its item when the order
        // changes.
        return items.get(position).id;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Example: in [A, B, C, D], moving 0 to 2 removes A, giving [B, C, D], then inserts it at
        // 2, giving [B, C, A, D].
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_bookmark_edit_item, parent, false);
        }
        BrowserBookmarksAdapterItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_bookmark_icon);
        // Icon choice in order: folder icon, then thumbnail, then favicon bytes, then the default
        // page icon.
        if (item.is_folder) {
            icon.setImageResource(R.drawable.bookmark_folder);
        } else if (item.thumbnail != null) {
            icon.setImageDrawable(item.thumbnail);
        } else if (item.favicon != null) {
            // The favicon bytes are decoded again each time the cell is bound.
            icon.setImageBitmap(BitmapFactory.decodeByteArray(item.favicon, 0, item.favicon.length));
        } else {
            icon.setImageResource(R.drawable.bookmark_edit_page);
        }
        ((TextView) convertView.findViewById(R.id.tv_bookmark_title)).setText(item.title);
        // INVISIBLE keeps the check mark's space, so the layout does not shift when an item is
        // checked.
        convertView.findViewById(R.id.iv_bookmark_check).setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on every bind, so a recycled cell reports its current position and
        // not an old one.
        convertView.findViewById(R.id.iv_bookmark_move).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A null listener is allowed; the touch is then ignored.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.move(position);
                }
                // The touch is not consumed, so it still reaches the other views' handlers.
                return false;
            }
        });
        return convertView;
    }
}
