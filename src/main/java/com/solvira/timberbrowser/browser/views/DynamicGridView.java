/*
 * Turns a GridView into a drag-to-reorder surface while edit mode is on. In edit mode it takes
 * every touch from its children, maps each move to the cell under the finger and asks the adapter,
 * which must implement DynamicGridAdapterInterface, to move the dragged item there, then follows
 * the item to its new index. Lifting or cancelling the touch calls the drop listener, or leaves
 * edit mode when there is none.
 */
package com.solvira.timberbrowser.browser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView whose items are dragged into a new order in edit mode. startEditMode picks up the
 * item at a position; while the finger moves, passing over another cell moves the picked item
 * there, in the adapter's own list; lifting the finger drops it. Grid type 1 (the speed dial)
 * keeps its last cell, the "+" cell, in place.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    /**
     * Implemented by the adapters of this grid: they keep their items in the dragged order.
     */
    public interface DynamicGridAdapterInterface {
        void reorderItems(int originalPosition, int newPosition);
    }

    private OnDropListener onDropListener;
    private OnDragListener onDragListener;
    private boolean editMode = false;
    /**
     * Index of the dragged item in the adapter; it tracks the item after each move.
     */
    private int dragPosition = INVALID_POSITION;
    private int gridViewType = 0;
    /**
     * Cleared after the first real move dismisses it, so a popup is dismissed once; it is not
     * dismissed here if the item never changes cell.
     */
    private SpeedDialPopup popup;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        onDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    public void setGridViewType(int type) {
        gridViewType = type;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    /**
     * Also shows the item's menu; it closes as soon as the item is dragged to another cell.
     */
    public void startEditMode(int position, SpeedDialPopup popup) {
        this.popup = popup;
        popup.onShowPopup(this, null);
        startEditMode(position);
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every event in edit mode keeps child views from treating the drag as a click.
        return editMode || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            int last = getAdapter().getCount() - 1;
            // For grid type 1 with 5 items, last is 4: nothing enters cell 4 and the item at 4
            // never moves. Gaps between cells give INVALID_POSITION and are ignored.
            if (position != INVALID_POSITION && position != dragPosition
                    && !(gridViewType == 1 && (position == last || dragPosition == last))) {
                ((DynamicGridAdapterInterface) getAdapter()).reorderItems(dragPosition, position);
                if (onDragListener != null) {
                    onDragListener.onDragPositionsChanged(dragPosition, position);
                }
                // Starting from 0 and crossing cells 1 and 2 thus calls reorderItems(0, 1) and
                // then (1, 2).
                dragPosition = position;
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // With a drop listener set, edit mode stays on until something calls stopEditMode.
            if (onDropListener != null) {
                onDropListener.onActionDrop();
            } else {
                stopEditMode();
            }
            break;
        default:
            break;
        }
        // Consuming every event, DOWN included, is what keeps the MOVE events coming while edit
        // mode is on.
        return true;
    }
}
