/*
 * A navigation drawer row configured through its Builder, which either launches an intent,
 * activity or URL, or names a fragment that createFragment instantiates. getView renders the row
 * into a recycled or newly inflated layout, caching child views in a ViewHolder stored as the
 * view's tag. It colors the row by a custom background, then by selection state, then by defaults,
 * in that order. Disabled rows render as an empty View.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.ui.drawer.MaterialDrawerActivity;
import com.dradatro.android.heartrate.R;

/**
 * The constructor is private: rows are built with DrawerListItem.Builder.
 */
public final class DrawerListItem implements DrawerItem {
    /**
     * Only the id is required; every other field keeps its default if never set.
     */
    protected int titleRes;
    /**
     * Used only when icon is null.
     */
    protected int iconRes;
    /**
     * Nonzero replaces selection styling with white text and icon on this background.
     */
    protected int backgroundRes;
    /**
     * Null hides the badge view.
     */
    protected String badgeText;
    protected String countText;
    /**
     * Null unless Builder.fragment was called.
     */
    private String fragmentClassName;
    private int id;
    /**
     * Reported by getPosition; getView compares its own position argument, not this field, against
     * the selection.
     */
    private int position;
    private Drawable icon;
    protected boolean showGoPro = false;
    private Bundle fragmentArgs;
    /**
     * Launch targets are tried in the order intent, activityClass, url.
     */
    private Intent intent;
    /**
     * False makes getView return an empty View instead of the row layout.
     */
    protected boolean enabled = true;
    private Class activityClass;
    private String url;
    private boolean separator = false;
    /**
     * These three flags are only reported back through the DrawerItem getters.
     */
    private boolean proFeature = false;
    private boolean toolbarTransparent = false;
    private boolean contentBehindStatusBar = false;

    private DrawerListItem() {}

    /**
     * Builds a row: new DrawerListItem.Builder(id).title(...).icon(...).fragment(...).build().
     */
    public static final class Builder {
        /**
         * The single instance being configured; build returns it rather than a copy, so setters
         * called after build still change the built row.
         */
        private final DrawerListItem item = new DrawerListItem();

        public Builder(int id) {
            item.id = id;
        }

        public Builder title(int titleRes) {
            item.titleRes = titleRes;
            return this;
        }

        public Builder icon(int iconRes) {
            item.iconRes = iconRes;
            return this;
        }

        public Builder icon(Drawable icon) {
            item.icon = icon;
            return this;
        }

        public Builder background(int backgroundRes) {
            item.backgroundRes = backgroundRes;
            return this;
        }

        public Builder badge(String badgeText) {
            item.badgeText = badgeText;
            return this;
        }

        public Builder count(String countText) {
            item.countText = countText;
            return this;
        }

        public Builder position(int position) {
            item.position = position;
            return this;
        }

        public Builder fragment(Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
            // Stores only the class name; createFragment instantiates it by name with these args.
            item.fragmentClassName = fragmentClass.getName();
            item.fragmentArgs = fragmentArgs;
            return this;
        }

        public Builder activity(Class activityClass) {
            item.activityClass = activityClass;
            return this;
        }

        public Builder intent(Intent intent) {
            item.intent = intent;
            return this;
        }

        public Builder url(String url) {
            item.url = url;
            return this;
        }

        public Builder showGoPro(boolean showGoPro) {
            item.showGoPro = showGoPro;
            return this;
        }

        public Builder proFeature(boolean proFeature) {
            item.proFeature = proFeature;
            return this;
        }

        public Builder enabled(boolean enabled) {
            item.enabled = enabled;
            return this;
        }

        public Builder separator(boolean separator) {
            item.separator = separator;
            return this;
        }

        public Builder toolbarTransparent(boolean toolbarTransparent) {
            item.toolbarTransparent = toolbarTransparent;
            return this;
        }

        public Builder contentBehindStatusBar(boolean contentBehindStatusBar) {
            item.contentBehindStatusBar = contentBehindStatusBar;
            return this;
        }

        public DrawerListItem build() {
            return item;
        }
    }

    @Override
    public final View getView(Context context, int position, View convertView, ViewGroup parent, DrawerItemState state) {
        // A disabled row gets a fresh, empty View and never reuses convertView.
        if (!this.enabled) {
            return new View(parent.getContext());
        }
        // A null state means nothing is selected.
        boolean isSelected = state != null ? state.selectedPosition == position : false;
        ViewHolder holder;
        // A view is reused only if it carries a ViewHolder tag, which the ViewHolder constructor
        // sets.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // attachToRoot is false, leaving the adding of the view to the caller.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_drawer, parent, false);
            holder = new ViewHolder(context, convertView);
        }
        // Every visible attribute is set on each call, since a recycled view still shows the
        // previous row's values.
        holder.title.setText(this.titleRes);
        if (this.icon != null) {
            holder.icon.setImageDrawable(this.icon);
        } else {
            holder.icon.setImageResource(this.iconRes);
        }
        // 0 is View.VISIBLE and 8 is View.GONE.
        holder.goPro.setVisibility(this.showGoPro ? 0 : 8);
        holder.badge.setVisibility(this.badgeText != null ? 0 : 8);
        // setText(null) clears any text left from a recycled row.
        holder.badge.setText(this.badgeText);
        holder.count.setText(this.countText);
        Resources res = context.getResources();
        if (this.backgroundRes != 0) {
            holder.container.setBackgroundResource(this.backgroundRes);
            holder.title.setTextColor(res.getColor(R.color.white));
            // -1 is opaque white as an ARGB int; mutate keeps the tint from reaching other users
            // of the same drawable.
            holder.icon.getDrawable().mutate().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        } else if (isSelected) {
            holder.container.setBackgroundColor(res.getColor(R.color.drawer_item_background_selected));
            // The icon and title share the selected text color.
            holder.icon.getDrawable().mutate().setColorFilter(res.getColor(R.color.drawer_item_text_selected), PorterDuff.Mode.SRC_ATOP);
            holder.title.setTextColor(res.getColor(R.color.drawer_item_text_selected));
        } else {
            // Resource 0 clears any background left by a recycled selected or custom row.
            holder.container.setBackgroundResource(0);
            holder.icon.getDrawable().mutate().setColorFilter(res.getColor(R.color.drawer_item_icon_color), PorterDuff.Mode.SRC_ATOP);
            holder.title.setTextColor(res.getColor(R.color.drawer_item_text_color));
        }
        return convertView;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final boolean isSeparator() {
        return this.separator;
    }

    @Override
    public final String getFragmentClassName() {
        return this.fragmentClassName;
    }

    @Override
    public final int getId() {
        return this.id;
    }

    @Override
    public final int getPosition() {
        return this.position;
    }

    @Override
    public final boolean isProFeature() {
        return this.proFeature;
    }

    @Override
    public final int getTitleResId() {
        return this.titleRes;
    }

    @Override
    public final boolean isToolbarTransparent() {
        return this.toolbarTransparent;
    }

    @Override
    public final boolean isContentBehindStatusBar() {
        return this.contentBehindStatusBar;
    }

    @Override
    public final Fragment createFragment(MaterialDrawerActivity activity) {
        // Creates a new fragment on every call from the class name and args set through
        // Builder.fragment.
        return Fragment.instantiate(activity, this.fragmentClassName, this.fragmentArgs);
    }

    @Override
    public final boolean launch(MaterialDrawerActivity activity) {
        if (this.intent != null) {
            activity.startActivity(this.intent);
        } else if (this.activityClass != null) {
            activity.startActivity(new Intent(activity, this.activityClass));
        } else {
            // With no intent, activity class or URL, nothing starts and false is returned.
            if (this.url == null) {
                return false;
            }
            // Opens the URL with a generic ACTION_VIEW intent, letting the system choose a
            // handler.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
        }
        return true;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    public static final class ViewHolder {
        public View container;
        public ImageView icon;
        public TextView title;
        public View goPro;
        public TextView count;
        public TextView badge;

        public ViewHolder(Context context, View view) {
            this.container = view.findViewById(R.id.list_item_drawer_container);
            // Layouts without a dedicated container id use the root view as the container.
            if (this.container == null) {
                this.container = view;
            }
            this.icon = (ImageView) view.findViewById(R.id.list_item_drawer_icon);
            this.title = (TextView) view.findViewById(R.id.list_item_drawer_title);
            this.goPro = view.findViewById(R.id.list_item_drawer_go_pro);
            this.count = (TextView) view.findViewById(R.id.list_item_drawer_count_text);
            this.badge = (TextView) view.findViewById(R.id.list_item_drawer_new_badge);
            // Title and count use Roboto Medium obtained through TypefaceCache.
            Typeface robotoMedium = TypefaceCache.getTypeface(context, "fonts/Roboto-Medium.ttf");
            this.title.setTypeface(robotoMedium);
            this.count.setTypeface(robotoMedium);
            // The tag is what getView checks to reuse this holder.
            view.setTag(this);
        }
    }
}
