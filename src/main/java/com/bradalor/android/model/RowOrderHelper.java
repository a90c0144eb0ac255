package com.bradalor.android.model;

import com.bradalor.android.model.inter.Orderable;

import java.util.List;

/**
 * Keeps a node or note list in step with its rowOrder column, which is what the DAO orders the
 * list by when it is loaded again.
 */
public class RowOrderHelper {

    /**
     * Makes room for an item about to be inserted at index pos of list, and returns the row order
     * the caller should give it. The list itself is not changed; the caller inserts the item
     * afterwards and saves it.
     *
     * Row orders end up strictly increasing along the list with the new item in its place: each
     * row keeps its value when it is already above the one before it, otherwise it takes that
     * value plus one. Changed rows are written through the session. The new item gets one more
     * than the row before pos, or 0 at the front. A placeholder node at index 0 with row order 0
     * keeps it for any pos of at least 1. Appending to a list that is already in order changes no
     * row. Example: row orders 0, 1, 2 and pos 1 give 1 for the new item and 2, 3 for the rows
     * after it.
     *
     * pos is clamped to 0..size, so a pos past the end appends.
     */
    public static int reOrder(DaoSession daoSession, List<? extends Orderable> list, int pos) {
        int size = list == null ? 0 : list.size();
        pos = Math.max(0, Math.min(pos, size));
        int previous = -1;
        for (int i = 0; i < pos; i++) {
            previous = moveAbove(daoSession, list.get(i), previous);
        }
        int rowOrder = previous + 1;
        previous = rowOrder;
        for (int i = pos; i < size; i++) {
            previous = moveAbove(daoSession, list.get(i), previous);
        }
        return rowOrder;
    }

    /**
     * Gives item a row order above previous, writing it only when it changes, and returns the
     * item's row order.
     */
    private static int moveAbove(DaoSession daoSession, Orderable item, int previous) {
        int rowOrder = item.getRowOrder();
        if (rowOrder <= previous) {
            rowOrder = previous + 1;
            item.setRowOrder(rowOrder);
            daoSession.update(item);
        }
        return rowOrder;
    }
}
