/*
 * Wraps a copy of the items in an ArrayAdapter and hands each row's view to the item itself. Every
 * item receives one shared DrawerItemState, which getView refreshes from selectedPosition just
 * before each call.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's rows: each item draws its own view, knowing which position is selected.
 */
public final class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    public int selectedPosition = -1;
    private final DrawerItemState state = new DrawerItemState();

    /**
     * Keeps its own copy of the items, so clearing the adapter leaves the caller's list as it is.
     */
    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, 0, new ArrayList<DrawerItem>(items));
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType returns, here 0 and 1, or the list's view
        // recycling breaks.
        return 2;
    }

    /**
     * Dividers and rows get their own types, so a divider is never handed a row's view to reuse.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof DrawerDividerItem ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The one state object is reused for every row, so an item must read it during getView and
        // not hold on to it.
        state.selectedPosition = selectedPosition;
        return getItem(position).getView(getContext(), position, convertView, parent, state);
    }
}
