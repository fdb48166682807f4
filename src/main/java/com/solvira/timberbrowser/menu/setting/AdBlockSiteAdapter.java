/*
 * Backs an expandable list of ad-block sites grouped by category. siteMap maps each group position
 * to its list of Site entries, and the adapter reads and writes those same Site objects, so a
 * caller gets the edited state back through getData. Each group header shows a category label, an
 * expand arrow and a select-all checkbox, and each child row shows a site name and its own
 * checkbox. A checked box means the site's flag is "black" and an unchecked box means "white".
 * Every checkbox edit rewrites flags and calls notifyDataSetChanged, which redraws headers and
 * rows so group and child boxes stay in step.
 */
package com.solvira.timberbrowser.menu.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;

import java.util.HashMap;
import java.util.List;

public class AdBlockSiteAdapter extends BaseExpandableListAdapter {
	private static final String TAG = AdBlockSiteAdapter.class.getName();

	Context context;
	private LayoutInflater inflater = null;

	/**
	 * Keys must run from 0 to groupCount-1 because group positions are used directly as map keys.
	 * siteMap.get returns null for any missing key, which the count, child and view lookups do not
	 * expect.
	 */
	HashMap<Integer, List<Site>> siteMap;

	String contentLabel;
	String newsLabel;
	String videoLabel;

	Drawable collapsedArrow;
	Drawable expandedArrow;

	public AdBlockSiteAdapter(Context context, HashMap<Integer, List<Site>> siteMap) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		this.siteMap = siteMap;
		// The group count is fixed here from the key set, so keys added to the map later are not
		// shown.
		groupCount = siteMap.keySet().size();

		contentLabel = context.getResources().getString(R.string.adblock_type_contents);
		newsLabel = context.getResources().getString(R.string.adblock_type_news);
		videoLabel = context.getResources().getString(R.string.adblock_type_video);

		collapsedArrow = context.getResources().getDrawable(R.drawable.arrow_ver2_btn_n);
		expandedArrow = context.getResources().getDrawable(R.drawable.arrow_ver2_btn_p);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	public HashMap<Integer, List<Site>> getData() {

		return siteMap;
	}

	private int groupCount = 0;

	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return siteMap.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return String.valueOf(groupPosition);
	}

	@Override
	public Site getChild(int groupPosition, int childPosition) {
		return siteMap.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids step by 1000 and child ids add the child index, so group 2 child 5 gives 2005.
		// The ids that hasStableIds promises stay distinct only while each group has fewer than
		// 1000 children.
		return groupPosition * 1000;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	ViewHolder holder = null;

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Browser.Log("adblocksiteadapter", "getgrouopview start  isExpanded=" +isExpanded);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adblock_site_header, parent, false);
			holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_content_name);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.selectAllCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_all);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isExpanded)
			holder.arrowImage.setImageDrawable(expandedArrow);
		else
			holder.arrowImage.setImageDrawable(collapsedArrow);

		// getGroup hands back the position as a string, so it is parsed back here. Group 0 is
		// news, 1 is contents and 2 is video, and any other position falls back to the news label.
		int groupNum = Integer.valueOf(getGroup(groupPosition));
		String groupName = null;

		if (groupNum == 0)
			groupName = newsLabel;

		else if (groupNum == 1)
			groupName = contentLabel;

		else if (groupNum == 2)
			groupName = videoLabel;

		else
			groupName = newsLabel;

		holder.groupNameText.setText(groupName);

		// The listener is removed before setChecked so that setting the box from data, on a fresh
		// or recycled view, does not fire a listener and rewrite flags.
		holder.selectAllCheckBox.setOnCheckedChangeListener(null);

		// The group is checked only when every site in it is blocked
		boolean isAllBlack = true;
		// An empty group has nothing to clear isAllBlack, so its header box shows checked.
		for (int i = 0; i < siteMap.get(groupPosition).size(); i++) {
			if (siteMap.get(groupPosition).get(i).flag.equals("white")) {
				isAllBlack = false;
				break;
			}
		}
		if (isAllBlack) {
			holder.selectAllCheckBox.setChecked(true);
		} else
			holder.selectAllCheckBox.setChecked(false);

		holder.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Browser.Log(TAG, "group oncheckedchanged====" + isChecked);

				// Checking or unchecking the header overwrites the flag of every site in this
				// group, and the redraw then updates each child box to match.
				if (isChecked) {
					for (int i = 0; i < siteMap.get(groupPosition).size(); i++) {
						siteMap.get(groupPosition).get(i).flag = "black";
					}
				} else {
					for (int i = 0; i < siteMap.get(groupPosition).size(); i++) {
						siteMap.get(groupPosition).get(i).flag = "white";
					}
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adblock_site_item, null);
			holder.siteNameText = (TextView) convertView.findViewById(R.id.tv_adblock_site_name);
			holder.siteCheckBox = (CheckBox) convertView.findViewById(R.id.cb_adblock_site);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is cleared first so that binding a recycled row to this site does not fire
		// the previous row's listener and change another site's flag.
		holder.siteCheckBox.setOnCheckedChangeListener(null);
		holder.siteCheckBox.setChecked(getChild(groupPosition, childPosition).flag.equals("black"));
		holder.siteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Browser.Log(TAG, "oncheckedchanged====" + isChecked);

				if (isChecked)
					getChild(groupPosition, childPosition).flag = "black";
				else
					getChild(groupPosition, childPosition).flag = "white";

				// The redraw lets the header recompute whether all its sites are black. For
				// example, unchecking one site in a fully checked group clears the header box.
				notifyDataSetChanged();
			}
		});

		holder.siteNameText.setText(getChild(groupPosition, childPosition).site_name);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		public CheckBox siteCheckBox;			
		public TextView siteNameText;
		public TextView groupNameText;
		public ImageView arrowImage;
		public CheckBox selectAllCheckBox;
	}

}
