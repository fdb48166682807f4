/*
 * Spinner adapter for editable folder lists whose open dropdown uses layout_folder_row, with only
 * a title view drawn in a fixed typeface. getView delegates to ArrayAdapter's default dropdown
 * rendering, while the overridden getDropDownView recycles rows through a holder tag. The count
 * and item IDs come from the array given to the constructor.
 */
package com.solvira.timberbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.menu.utils.Utils;

public class SpinnerFolderArrayAdapterModify extends ArrayAdapter<String> {
	private final int noItemId = -1;
    private String[] items;
    private Context context;

    public SpinnerFolderArrayAdapterModify(Context context, int resource, int textViewResourceId, String[] items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getDropDownView runs ArrayAdapter's own code rather than the override below, so
        // the closed spinner uses the resource layout and textViewResourceId.
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SpinnerFolderModifyViewHolder holder = null;

        if(row == null) {
            // context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.layout_folder_row, parent, false);
            holder = new SpinnerFolderModifyViewHolder();

            holder.titleView = (TextView)row.findViewById(R.id.tv_folder_title);
			holder.titleView.setTypeface(Utils.getTypeface(context,
					"fonts/HANDotum.ttf"));
            row.setTag(holder);
        }
        else
        {
            holder = (SpinnerFolderModifyViewHolder)row.getTag();
        }

        // Set Folder name.
        if (items.length != 0 && position < items.length)
            holder.titleView.setText(items[position]);

        if (position != items.length -1){
        } else {
        }

        return row;
    }

    static class SpinnerFolderModifyViewHolder
    {
        TextView titleView;
    }

	@Override
	public long getItemId(int position) {
		// For example, with 2 items, positions 0 and 1 map to themselves, while 2 gives noItemId.
		if (position >= 0 && position < items.length) {
			return position;
		}
		return noItemId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
    public int getCount() {
		return items.length;
	}
}
