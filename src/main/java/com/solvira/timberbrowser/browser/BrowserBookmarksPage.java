/*
 * Shows one bookmark folder at a time as a list and reloads it whenever the user enters another
 * folder. The current folder id is the state everything else reads: onCreateLoader builds the
 * folder URI from it, and editFolder and addFolder pass it on. A tap on a folder row changes the
 * id and restarts loader 100, which calls onCreateLoader again and swaps the new cursor into the
 * adapter through onLoadFinished. Opening pages is handed to the hosting activity, which must
 * implement CombinedBookmarksCallbacks.
 */
package com.solvira.timberbrowser.browser;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.dialog.AddOrModifyFolderDialog;

import java.util.ArrayList;

/**
 * The bookmarks page of ComboViewActivity: the bookmarks and subfolders of one folder, the root
 * first. Tapping a bookmark opens it and tapping a folder enters it; a long press opens the
 * bookmark, or every bookmark of the folder, in new tabs.
 */
public class BrowserBookmarksPage extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Starts at the root and only changes when a folder row is tapped; it lives only as long as
     * this fragment instance.
     */
    private long mCurrentFolderId = BrowserContract.Bookmarks.ROOT_ID;
    private RowAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // Column indexes of the loader's cursor: 2 is the title, 3 the favicon and 6 the folder
        // flag; the click handlers read column 1 as the url and column 6 again, so these numbers
        // must match the loader's projection.
        mAdapter = new RowAdapter(getActivity(), 2, 3, 6);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // Loader id 100 must match the restartLoader call in onItemClick; it belongs to this
        // fragment's own LoaderManager, so the history page's id 100 does not clash with it.
        getLoaderManager().initLoader(100, null, this);
        return list;
    }

    /** Opens the bookmark editor on the folder shown. */
    public void editFolder(ComboViewActivity activity) {
        activity.startActivity(new Intent(activity, BrowserBookmarkEditActivity.class).putExtra("folder", mCurrentFolderId));
    }

    /** Asks for the name of a new folder inside the folder shown. */
    public void addFolder(ComboViewActivity activity) {
        new AddOrModifyFolderDialog(activity, AddOrModifyFolderDialog.TYPE_ADD, null, mCurrentFolderId).show();
    }

    /** Decodes the PNG bytes of the column, into inBitmap when it fits; null when the column is empty. */
    public static Bitmap getBitmap(Cursor cursor, int columnIndex, Bitmap inBitmap) {
        // A null blob means no image was stored, and the caller then shows no bitmap.
        byte[] data = cursor.getBlob(columnIndex);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reusing inBitmap only works with a mutable target, so both options are set together.
        options.inMutable = true;
        options.inBitmap = inBitmap;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IllegalArgumentException e) {
            // The decoder throws IllegalArgumentException when inBitmap cannot hold the image, so
            // the bytes are decoded again into a new bitmap; either call still returns null for
            // bytes it cannot decode.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    /** getBitmap for the start page's thumbnails. */
    public static Bitmap getBitmapStart(Cursor cursor, int columnIndex, Bitmap inBitmap) {
        return getBitmap(cursor, columnIndex, inBitmap);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        BookmarksLoader loader = new BookmarksLoader(getActivity(), null, null);
        // The folder URI maps to "parent = ?" in BrowserProvider. For example, after entering
        // folder 7 the URI ends in /folder/7 and the cursor holds the rows whose parent is 7.
        loader.setUri(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, mCurrentFolderId));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter takes the new cursor and hands back the old one unclosed, because the loader
        // owns and closes its cursors.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) mAdapter.getItem(position);
        // A non-zero folder flag means a folder. The row id becomes the current folder, and
        // restarting the loader lists its children; the history of visited folders is not kept.
        if (c.getInt(6) != 0) {
            mCurrentFolderId = id;
            getLoaderManager().restartLoader(100, null, this);
        } else {
            ((CombinedBookmarksCallbacks) getActivity()).openUrl(c.getString(1));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) mAdapter.getItem(position);
        CombinedBookmarksCallbacks callbacks = (CombinedBookmarksCallbacks) getActivity();
        // A plain bookmark opens alone; the code below only runs for folders.
        if (c.getInt(6) == 0) {
            callbacks.openInNewTab(c.getString(1));
            return true;
        }
        ArrayList<String> urls = new ArrayList<String>();
        // The provider combines its "parent = ?" with this "folder = 0", so only the folder's
        // direct bookmarks are collected and its subfolders are skipped.
        Cursor children = getActivity().getContentResolver().query(
                ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI_DEFAULT_FOLDER, id),
                new String[] {"url"}, "folder = 0", null, null);
        while (children.moveToNext()) {
            urls.add(children.getString(0));
        }
        // The cursor is closed as soon as the urls have been copied out.
        children.close();
        // An empty folder opens nothing, but the long press is still consumed.
        if (!urls.isEmpty()) {
            callbacks.openInNewTab(urls.toArray(new String[urls.size()]));
        }
        return true;
    }

    /**
     * Rows of layout_folder_row: the title, and the folder icon, the favicon or, while deleting,
     * the delete icon. A folder column of -1 marks rows that are never folders.
     */
    static class RowAdapter extends ResourceCursorAdapter {
        /**
         * Column indexes into whatever cursor is swapped in, so the bookmarks page and the history
         * page can share this adapter with different projections.
         */
        private final int mTitle, mFavicon, mFolder;
        /**
         * Package visible so BrowserHistoryPage can toggle it; it only takes effect after
         * notifyDataSetChanged rebinds the rows.
         */
        boolean mDeleting;

        RowAdapter(Context context, int title, int favicon, int folder) {
            super(context, R.layout.layout_folder_row, null, 0);
            mTitle = title;
            mFavicon = favicon;
            mFolder = folder;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.tv_folder_title)).setText(cursor.getString(mTitle));
            ImageView icon = (ImageView) view.findViewById(R.id.iv_folder_icon);
            // The delete icon takes priority over the folder icon, and the folder icon over the
            // favicon.
            if (mDeleting) {
                icon.setImageResource(android.R.drawable.ic_delete);
            } else if (mFolder >= 0 && cursor.getInt(mFolder) != 0) {
                icon.setImageResource(R.drawable.bookmark_folder);
            } else {
                // Rows are recycled, so a row without a favicon gets a null bitmap here, which
                // clears the icon left over from its previous row.
                icon.setImageBitmap(getBitmap(cursor, mFavicon, null));
            }
        }
    }
}
