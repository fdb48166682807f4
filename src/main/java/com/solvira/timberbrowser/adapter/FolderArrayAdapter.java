/*
 * Array adapter that shows folder names in rows inflated from the caller's layout, with the title
 * drawn in a fixed typeface. getView inflates a row only when no recycled view is given and keeps
 * its views in a holder stored as the row's tag. Item IDs are the positions themselves.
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

public class FolderArrayAdapter extends ArrayAdapter<String> {
	/**
	 * Returned by getItemId for any position outside the array.
	 */
	private final int noItemId = -1;
    private String[] folders;
    private int layoutResId;
    private Context context;

    public FolderArrayAdapter(Context context, int textViewResourceId, String[] folders) {
		super(context, textViewResourceId, folders);
        this.context = context;
        this.layoutResId = textViewResourceId;
        this.folders = folders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        FolderViewHolder holder = null;

        if(row == null) {
            // context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new FolderViewHolder();

            holder.titleView = (TextView)row.findViewById(R.id.tv_folder_title);
			// The typeface is set only when a row is inflated; recycled rows keep it through the
			// holder.
			holder.titleView.setTypeface(Utils.getTypeface(context,
					"fonts/HANDotum.ttf"));
            holder.iconView = (ImageView)row.findViewById(R.id.iv_folder_icon);

            row.setTag(holder);
        }
        else
        {
            holder = (FolderViewHolder)row.getTag();
        }

        // Set Folder name.
        if (folders.length != 0)
            holder.titleView.setText(folders[position]);

        if (position != folders.length -1){

        } else {

        }

        return row;
    }

    static class FolderViewHolder
    {
        TextView titleView;
        ImageView iconView;
    }

	@Override
	public long getItemId(int position) {
		// For example, with 3 folders, positions 0 to 2 return themselves, while -1 or 3 return
		// noItemId.
		if (position >= 0 && position < folders.length) {
			return position;
		}
		return noItemId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
