/*
 * Feeds a grid of start-page tiles from a list of BrowserBookmarksAdapterItem and reports taps
 * through clickListener. updateList swaps in a new list and redraws; getView binds one tile,
 * picking the special bookmarks shortcut or the page's own image. The adapter keeps the list it is
 * given rather than copying it, so later changes to that list show up on the next redraw.
 */
package com.solvira.timberbrowser.browser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;

import java.util.ArrayList;

/**
 * The tiles of the most visited sites: the page's thumbnail, else its favicon, and its title. The
 * tile whose url is "go_bookmark" is the shortcut to the bookmarks. Taps report the tile's url.
 */
public class BrowserStartPageAdapter extends BaseAdapter {

    /**
     * Both callbacks receive the tile's url, so the bookmarks shortcut arrives as "go_bookmark".
     */
    public interface clickListener {
        void onClick(String url);

        void onLongClick(String url);
    }

    private Context context;
    private ArrayList<BrowserBookmarksAdapterItem> items;
    private clickListener listener;

    public BrowserStartPageAdapter(Context context, ArrayList<BrowserBookmarksAdapterItem> items, clickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** A copy of the tiles, which the caller may change. */
    public ArrayList<BrowserBookmarksAdapterItem> getAllItems() {
        // The copy only stops the caller from changing the adapter's list; the items themselves
        // are shared.
        return new ArrayList<BrowserBookmarksAdapterItem>(items);
    }

    public void updateList(ArrayList<BrowserBookmarksAdapterItem> items) {
        // Replaces the reference without copying it.
        this.items = items;
        notifyDataSetChanged();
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
        // The id comes from the item, not from its position.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sd_grid, parent, false);
        }
        final BrowserBookmarksAdapterItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        // The shortcut tile ignores the item's images and title.
        if ("go_bookmark".equals(item.url)) {
            icon.setImageResource(R.drawable.bookmark_folder);
            title.setText(R.string.bookmark);
        } else {
            // Every branch sets the icon, so a recycled tile never keeps its previous image.
            if (item.thumbnail != null) {
                icon.setImageDrawable(item.thumbnail);
            } else if (item.favicon != null) {
                // The favicon bytes are decoded again on every bind.
                icon.setImageBitmap(BitmapFactory.decodeByteArray(item.favicon, 0, item.favicon.length));
            } else {
                icon.setImageResource(R.drawable.web1);
            }
            title.setText(item.title);
        }
        // Listeners are replaced on each bind so a recycled view reports the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(item.url);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(item.url);
                // Returning true stops the long press from also counting as a click.
                return true;
            }
        });
        return convertView;
    }
}
