/*
 * Backs a search result list. Callers fill the public items list, and each SearchItem is shown as
 * an optional icon with one or two text lines, while getItem returns the item's attached value.
 * The Filter does not narrow the list; it only reports the current item count and triggers a
 * refresh, so whoever sets items must do any matching.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.List;

public final class SearchAdapter extends BaseAdapter implements Filterable {

    public List<SearchItem> items;
    private Filter filter;
    private Context context;

    public SearchAdapter(final Context ctx) {
        context = ctx;
        filter = new Filter() {

            @Override
            protected final Filter.FilterResults performFiltering(final CharSequence constraint) {
                FilterResults res = new FilterResults();
                if (constraint != null) {
                    res.count = getCount();
                }
                return res;
            }

            @Override
            protected final void publishResults(final CharSequence constraint, final FilterResults results) {
                // Nothing is redrawn when no results or zero items were reported, as when
                // filtering an empty list.
                if ((results == null) || (results.count <= 0)) {
                    return;
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public final int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        if (items != null) {
            // Returns the attached value, not the SearchItem itself; position must lie within
            // items.
            return items.get(position).value;
        }
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // items must be non-null here, unlike in getCount and getItem, which return 0 or null for
        // a null list.
        SearchItem item = items.get(position);

        ViewHolder holder;
        // Row views are recycled: a new one is inflated, with its child views cached in a
        // ViewHolder tag, only when no view is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_search_icon);
            holder.line1 = (TextView) convertView.findViewById(R.id.list_item_search_line1);
            holder.line2 = (TextView) convertView.findViewById(R.id.list_item_search_line2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.iconResource != 0) {
            holder.icon.setImageResource(item.iconResource);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for line2.
            holder.icon.setVisibility(View.INVISIBLE);
        }

        holder.line1.setText(item.line1);

        holder.line2.setText(item.line2);
        // The check reads the text back from the TextView, so a null or empty line2 hides the
        // second line and GONE frees its space.
        if (TextUtils.isEmpty(holder.line2.getText())) {
            holder.line2.setVisibility(View.GONE);
        } else {
            holder.line2.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    static final class ViewHolder {
        ImageView icon;
        TextView line1;
        TextView line2;
    }

    public static final class SearchItem {
        int iconResource;
        String line1;
        String line2;
        Object value;
    }
}
