/*
 * Lists the browsing history from the combined view, newest first, using the bookmarks page's
 * RowAdapter with history column indexes. A CursorLoader fills the adapter, and editHistory flips
 * the adapter's deleting flag, which changes what a tap does. Opening pages goes through the
 * hosting activity's CombinedBookmarksCallbacks.
 */
package com.solvira.timberbrowser.browser;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The history page of ComboViewActivity, newest first. Tapping an entry opens it, a long press
 * opens it in a new tab; in edit mode tapping removes it.
 */
public class BrowserHistoryPage extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Projections of BrowserContract.Combined; callers read the columns by index.
     */
    public interface HistoryQuery {
        /**
         * Index order matters: 2 is the title, 3 the url and 4 the favicon, as read by
         * onCreateView and the click handlers.
         */
        String[] PROJECTION = {"_id", "date", "title", "url", "favicon", "visits", "bookmark", "speed_dial"};
        /**
         * The same as PROJECTION except that index 7 is the thumbnail instead of speed_dial.
         */
        String[] PROJECTION_START = {"_id", "date", "title", "url", "favicon", "visits", "bookmark", "thumbnail"};
    }

    private BrowserBookmarksPage.RowAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // Title at 2 and favicon at 4; a folder column of -1 means no history row is ever drawn as
        // a folder.
        mAdapter = new BrowserBookmarksPage.RowAdapter(getActivity(), 2, 4, -1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        getLoaderManager().initLoader(100, null, this);
        return list;
    }

    /** Turns edit mode on or off. */
    public void editHistory(ComboViewActivity activity) {
        // notifyDataSetChanged rebinds the visible rows so their icons switch between the favicon
        // and the delete icon.
        mAdapter.mDeleting = !mAdapter.mDeleting;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by date descending, which is also the provider's default for non-bookmark tables.
        return new CursorLoader(getActivity(), BrowserContract.Combined.CONTENT_URI, HistoryQuery.PROJECTION,
                null, null, "date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) mAdapter.getItem(position);
        // In edit mode a tap removes the entry by url and title instead of opening it.
        if (mAdapter.mDeleting) {
            Bookmarks.removeHistory(getActivity(), getActivity().getContentResolver(), c.getString(3), c.getString(2));
        } else {
            ((CombinedBookmarksCallbacks) getActivity()).openUrl(c.getString(3));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ((CombinedBookmarksCallbacks) getActivity()).openInNewTab(((Cursor) mAdapter.getItem(position)).getString(3));
        return true;
    }
}
