/*
 * Shows a full-screen popup menu whose rows are string resources for a speed dial item. The
 * constructor picks the list of string ids from the type. onShowPopup inflates the layout, binds
 * those ids through the inner adapter and shows the window centred on the parent. Row taps go to
 * the caller's item click listener, which must be set before onShowPopup. Tapping the background
 * view or calling dismiss closes the window and fires the dismiss listener passed to onShowPopup.
 */
package com.solvira.timberbrowser.browser.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.customview.HeightWrappingListView;
import com.solvira.timberbrowser.menu.utils.Utils;

import java.util.ArrayList;

public class SpeedDialPopup {

    /**
     * Type codes for the constructor: TYPE_NORMAL yields four rows and TYPE_SECRET yields three.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SECRET = 1;
    public static final int TYPE_FAVORITE = 2;

    private Context context;
    private PopupWindow popupWindow;
    /**
     * String resource ids, one per row, in display order; the adapter is handed this same list.
     */
    private ArrayList<Integer> menuItems;

    private SpeedDialMenuListAdapter adapter;
    private HeightWrappingListView listView;

    /**
     * Read only when onShowPopup runs, so a listener set after the popup is shown does not reach
     * the list already on screen.
     */
    private OnItemClickListener itemClickListener = null;

    public SpeedDialPopup(Context context, int type) {

        this.context = context;
        menuItems = new ArrayList<>();

        // Any value other than TYPE_NORMAL or TYPE_SECRET, TYPE_FAVORITE included, takes the last
        // branch.
        if( type == TYPE_NORMAL ) {
            menuItems.add(R.string.open_bookmark);
            menuItems.add(R.string.accessibility_button_newtab);
            menuItems.add(R.string.accessibility_button_newincognitotab);
            menuItems.add(R.string.dialog_delete_speeddial_title);
        } else if( type == TYPE_SECRET ) {
            // The secret list is the normal list without the incognito-tab row.
            menuItems.add(R.string.open_bookmark);
            menuItems.add(R.string.accessibility_button_newtab);
            menuItems.add(R.string.dialog_delete_speeddial_title);
        } else {
            // Same rows as the normal list except the last, which uses the delete-all-favorites
            // title.
            menuItems.add(R.string.open_bookmark);
            menuItems.add(R.string.accessibility_button_newtab);
            menuItems.add(R.string.accessibility_button_newincognitotab);
            menuItems.add(R.string.dialog_delete_all_favorite_site_title);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Builds a new window and adapter on every call; any earlier window in the field is replaced
     * without being dismissed here.
     */
    public void onShowPopup(View parent, OnDismissListener listener) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout popupView = (RelativeLayout)inflater.inflate(R.layout.layout_sd_popup, null, false);

        // The background view fills the popup, so a tap that misses the list lands here and closes
        // the menu.
        View bgView = popupView.findViewById(R.id.v_bg);
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter = new SpeedDialMenuListAdapter(context, menuItems);

        listView =(HeightWrappingListView)popupView.findViewById(R.id.lv_popup);
        listView.setAdapter(adapter);
        // The listener gets the row position; because getItemId returns 0 for every row, the
        // position or getItem must be used to tell which string id was chosen.
        listView.setOnItemClickListener(itemClickListener);

        // Full-screen and focusable, so the window takes touches and key events while it is shown.
        popupWindow = new PopupWindow(popupView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // Request focus for the menu item
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(false);
        // Request input method
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(listener);

        // The animation style is set after showing, so update() is needed to apply it to the
        // window already on screen.
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.update();
    }

    /**
     * Returns false before the first onShowPopup, since the window does not exist yet.
     */
    public boolean isShowing() {
        if( popupWindow != null )
            return popupWindow.isShowing();
        else
            return false;
    }

    public void dismiss() {
        if( isShowing() )
            popupWindow.dismiss();
    }

    /**
     * popupWindow is created only in onShowPopup, so this must be called after it or it throws
     * NullPointerException.
     */
    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }

    public class SpeedDialMenuListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Integer> items;

        public  SpeedDialMenuListAdapter(Context context, ArrayList<Integer> items) {

            SpeedDialPopup.this.context = context;
            this.items = items;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row shares id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Rows are recycled through a holder stored in the view tag, so the view lookup and
            // typeface load run only when a new row is inflated.
            ItemViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_sd_popup, null);
                holder = new ItemViewHolder();

                holder.titleView = (TextView)view.findViewById(R.id.tv_title);
                holder.titleView.setTypeface(Utils.getTypeface(context, "fonts/HANDotum.ttf"));

                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            int item = items.get(i);
            // item is a string resource id, so setText resolves the text from resources.
            holder.titleView.setText(item);

            return view;
        }

        class ItemViewHolder {
            public TextView titleView;

            private ItemViewHolder() {}
        }
    }
}
