/*
 * Spinner adapter for folder names in which the open dropdown uses the custom layout_folder_row
 * with a fixed title typeface. getDropDownView inflates rows only when none is recycled and caches
 * the views in a holder tag. getItemId maps in-range positions to themselves and all others to -1.
 */
package com.solvira.timberbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.menu.utils.Utils;

public class SpinnerFolderArrayAdapter extends ArrayAdapter<String> {
	private final int noItemId = -1;
    private String[] items;
    private Context context;

    public SpinnerFolderArrayAdapter(Context context, int resource, int textViewResourceId,String[] folders) {
        super(context, resource, textViewResourceId, folders);
        this.context = context;
        this.items = folders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getDropDownView calls ArrayAdapter's own implementation, not the override below,
        // so the closed spinner is drawn from the constructor's resource layout and
        // textViewResourceId.
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SpinnerFolderViewHolder holder = null;

        if(row == null) {
            // context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.layout_folder_row, parent, false);
            holder = new SpinnerFolderViewHolder();

            holder.titleView = (TextView)row.findViewById(R.id.tv_folder_title);
			holder.titleView.setTypeface(Utils.getTypeface(context,
					"fonts/HANDotum.ttf"));
            holder.iconView = (ImageView)row.findViewById(R.id.iv_folder_icon);
            row.setTag(holder);
        }
        else
        {
            holder = (SpinnerFolderViewHolder)row.getTag();
        }

        // Set Folder name.
        if (items.length != 0 && position < items.length)
            holder.titleView.setText(items[position]);

        if (position != items.length -1){
        } else {
        }

        return row;
    }

    static class SpinnerFolderViewHolder
    {
        TextView titleView;
        ImageView iconView;
    }

	@Override
	public long getItemId(int position) {
		// For example, with 4 items, positions 0 to 3 map to themselves, while 4 or -1 give
		// noItemId.
		if (position >= 0 && position < items.length) {
			return position;
		}
		return noItemId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
