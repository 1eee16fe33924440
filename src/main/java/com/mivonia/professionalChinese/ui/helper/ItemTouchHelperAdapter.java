package com.mivonia.professionalChinese.ui.helper;

/**
 * An adapter whose rows can be moved by dragging and removed by swiping
 * (see SimpleItemTouchHelperCallback).
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row has been moved over the row at toPosition. Returns whether the adapter moved it.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The row at position has been swiped away.
     */
    void onItemDismiss(int position);
}
