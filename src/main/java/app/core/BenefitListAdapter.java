/*
 * Flattens a BenefitCatalog into one list of rows, each section followed by its benefits, and
 * renders them as two row types: a disabled section header with install and launch buttons, and a
 * clickable benefit row. Headers show their buttons from the gold-user state and package lookups.
 * A benefit row can be highlighted with a shake followed by a gold-to-grey fade; highlightPosition
 * carries a pending highlight from BenefitScrollListener into getView, which starts it when the
 * row is bound and then clears it.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.Collections;
import java.util.Comparator;

public final class BenefitListAdapter extends ArrayAdapter<Object> {
    /**
     * Adapter position of a benefit row to highlight when next bound, or -1 for none;
     * startHighlightAnimation resets it to -1.
     */
    public int highlightPosition;
    /**
     * Row heights in pixels, read once from dimension resources.
     */
    public final int sectionHeight;

    public final int benefitHeight;
    /**
     * Must cover every value getItemViewType returns, 0 for sections and 1 for benefits, since
     * ListView recycles views per type and expects types below this count.
     */
    private final int typeCount;
    private Context context;
    private LayoutInflater inflater;

    public BenefitListAdapter(FragmentActivity context, BenefitCatalog catalog) {
        // Resource id 0 is passed because getView inflates every row itself.
        super(context, 0);
        typeCount = 2;
        highlightPosition = -1;

        this.context = context;
        inflater = LayoutInflater.from(context);
        loadCatalog(catalog);
        sectionHeight =
                context.getResources().getDimensionPixelSize(R.dimen.gold_overview_section_height);
        benefitHeight =
                context.getResources().getDimensionPixelSize(R.dimen.gold_overview_benefit_height);
    }

    /**
     * Rebuilds rows in catalog order without sorting: sections A with b1, b2 and B with b3 give
     * positions 0 A, 1 b1, 2 b2, 3 B, 4 b3.
     */
    public void loadCatalog(BenefitCatalog catalog) {
        clear();
        for (AppSection section : catalog.sections) {
            add(section);
            for (Benefit benefit : section.benefits) {
                add(benefit);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Negative positions report IGNORE_ITEM_VIEW_TYPE so no recycled view is matched to them.
        if (position < 0) {
            return Adapter.IGNORE_ITEM_VIEW_TYPE;
        }
        Object item = getItem(position);
        if (item instanceof AppSection) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        // inflate a new view when there is none to recycle
        if (convertView == null) {
            // ListView only passes a convertView of the same type, so a holder is created once per
            // inflated row and reused on later binds.
            switch (viewType) {
                case 0:
                    convertView = inflater.inflate(R.layout.list_item_gold_section, parent, false);
                    // The holder starts with this section but is rebound on every getView call, so
                    // its click listeners follow the row through recycling.
                    convertView.setTag(new SectionViewHolder(convertView, (AppSection) getItem(position)));
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.list_item_gold_benefit, parent, false);
                    convertView.setTag(new BenefitViewHolder(convertView));
                    break;
            }
        }

        // render the item contents
        switch (viewType) {
            case 0: {
                AppSection section = (AppSection) getItem(position);

                // set up view holder
                SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
                // Rebinding keeps the install and launch listeners pointing at the section now
                // shown.
                holder.boundSection = section;

                // The first row has no divider above it; INVISIBLE keeps its space.
                holder.divider.setVisibility((position > 0) ? View.VISIBLE : View.INVISIBLE);

                holder.appIcon.setImageResource(section.iconRes);
                holder.appName.setText(section.title);

                if (GoldUserState.instance == null) {
                    GoldUserState.instance = new GoldUserState();
                }
                GoldUserState goldUserState = GoldUserState.instance;
                // Launch shows only for a gold user on a featured, non-hidden section with an
                // installed app; install shows for any featured section with none installed,
                // whatever the gold state. Both call hasInstalledApp, which looks up each entry
                // through CommonUtils.getPackageInfo.
                boolean isGoldUser = goldUserState.isGoldUser.get();
                boolean launchVisible = isGoldUser && section.featured
                        && section.hasInstalledApp() && !section.hidden;
                boolean installVisible = section.featured && !section.hasInstalledApp();

                holder.installButton.setVisibility(installVisible ? View.VISIBLE : View.GONE);
                holder.launchButton.setVisibility(launchVisible ? View.VISIBLE : View.GONE);
            }
            break;

            case 1: {
                Benefit benefit = (Benefit) getItem(position);

                // set up view holder
                BenefitViewHolder holder = (BenefitViewHolder) convertView.getTag();

                // A row reaching highlightPosition starts the animation, which also clears
                // highlightPosition so later binds do not repeat it.
                if (position == highlightPosition) {
                    startHighlightAnimation(convertView);
                } else {
                    BenefitViewHolder myHolder = (BenefitViewHolder) convertView.getTag();
                    // A recycled row may carry animators from an earlier highlight. The highlight
                    // set is ended and nulled before the shake is ended, because ending the shake
                    // fires its end listener, which would otherwise start the fade again.
                    if (myHolder.highlightAnimator != null) {
                        myHolder.highlightAnimator.end();
                        myHolder.highlightAnimator = null;
                    }
                    if (myHolder.shakeAnimator != null) {
                        myHolder.shakeAnimator.end();
                    }

                    // Colors are reset to the resting grey, the same values the fade ends on.
                    myHolder.title.setTextColor(context.getResources().getColor(R.color.grey_dark));
                    myHolder.infoButton.setColorFilter(
                            context.getResources().getColor(R.color.background_gradient_dark_grey));
                }

                holder.icon.setImageResource(benefit.iconRes);
                holder.title.setText(benefit.title);
            }
            break;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are not clickable; only benefit rows are.
        return !(getItem(position) instanceof AppSection);
    }

    /**
     * Caches a section row's views and binds its install and launch buttons once per inflated row.
     */
    private final class SectionViewHolder {
        ImageView appIcon;
        TextView appName;
        View installButton;
        View launchButton;
        View divider;
        // the section currently shown by this (possibly recycled) row
        AppSection boundSection;

        private SectionViewHolder(View view, final AppSection section) {
            boundSection = section;
            appIcon = (ImageView) view.findViewById(R.id.list_item_gold_section_app_icon);
            appName = (TextView) view.findViewById(R.id.list_item_gold_section_app_name);
            installButton = view.findViewById(R.id.list_item_gold_section_btn_install_app);
            launchButton = view.findViewById(R.id.list_item_gold_section_btn_launch_app);
            divider = view.findViewById(R.id.list_item_gold_section_divider);

            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pkgToLaunch = null;

                    // pick the first flagged app
                    for (AppSection.AppEntry entry : boundSection.apps) {
                        if (entry.installed) {
                            pkgToLaunch = entry.packageName;
                            break;
                        }
                    }

                    if (pkgToLaunch != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + pkgToLaunch));
                        context.startActivity(intent);
                    }
                }
            });

            launchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pkgToLaunch = null;

                    // sort by order so the first installed app in that order is launched
                    Collections.sort(boundSection.apps, new Comparator<AppSection.AppEntry>() {
                        @Override
                        public int compare(AppSection.AppEntry lhs, AppSection.AppEntry rhs) {
                            if (lhs.order == rhs.order) {
                                return 0;
                            } else if (lhs.order > rhs.order) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });

                    // The sort reorders the section's apps list in place; the first entry with a
                    // non-null CommonUtils.getPackageInfo result is then launched.
                    for (AppSection.AppEntry entry : boundSection.apps) {
                        PackageInfo pkgInfo = CommonUtils.getPackageInfo(boundSection.appContext, entry.packageName);
                        boolean isInstalled = pkgInfo != null;
                        if (isInstalled) {
                            pkgToLaunch = entry.packageName;
                            break;
                        }
                    }

                    if (pkgToLaunch != null) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgToLaunch);
                        context.startActivity(launchIntent);
                    }
                }
            });
        }
    }

    /**
     * Caches a benefit row's views and the two animators of its highlight, so a recycled row can
     * stop them.
     */
    private final class BenefitViewHolder {
        ImageView icon;
        TextView title;
        ImageView infoButton;

        private BenefitViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.list_item_gold_benefit_icon);
            infoButton = (ImageView) view.findViewById(R.id.list_item_gold_benefit_info);
            title = (TextView) view.findViewById(R.id.list_item_gold_benefit_title);
            // The title font is set once per inflated row from TypefaceCache.
            title.setTypeface(TypefaceCache.getTypeface(BenefitListAdapter.this.getContext(),
                    "fonts/Roboto-Medium.ttf"));
        }

        ObjectAnimator shakeAnimator;
        AnimatorSet highlightAnimator;
    }

    /**
     * Animate the benefit list for moving directly to a selected benefit details
     */
    public void startHighlightAnimation(View view) {
        // The view must be a benefit row, tagged with a BenefitViewHolder.
        final BenefitViewHolder holder = (BenefitViewHolder) view.getTag();

        final int fromTextColor = context.getResources().getColor(R.color.accent_gold);
        final int toTextColor = context.getResources().getColor(R.color.grey_dark);
        final int fromFilterColor = context.getResources().getColor(R.color.accent_gold);
        final int toFilterColor =
                context.getResources().getColor(R.color.background_gradient_dark_grey);

        // Title and info icon turn gold at once and stay so until the fade runs.
        holder.title.setTextColor(fromTextColor);
        holder.infoButton.setColorFilter(fromFilterColor);

        ValueAnimator textColorAnim =
                ValueAnimator.ofObject(new ArgbEvaluator(), fromTextColor, toTextColor);
        textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                holder.title.setTextColor((Integer) valueAnimator.getAnimatedValue());
            }
        });

        ValueAnimator filterColorAnim =
                ValueAnimator.ofObject(new ArgbEvaluator(), fromFilterColor, toFilterColor);
        filterColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                holder.infoButton.setColorFilter((Integer) valueAnimator.getAnimatedValue());
            }
        });

        holder.highlightAnimator = new AnimatorSet();
        holder.highlightAnimator.playTogether(textColorAnim, filterColorAnim);
        // Fade of both colors over 1000 ms, started 2000 ms after the shake ends.
        holder.highlightAnimator.setDuration(1000l);
        holder.highlightAnimator.setStartDelay(2000l);

        Resources resources = context.getResources();
        // 10 dp converted to pixels, e.g. 20 px at a density of 2.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        holder.shakeAnimator = ObjectAnimator.ofFloat(holder.title, "translationX", 0, px, 0);
        // One repeat makes two 480 ms swings from 0 to 10 dp and back, starting after 800 ms, so
        // the shake ends near 1760 ms and the fade runs from about 3760 to 4760 ms.
        holder.shakeAnimator.setRepeatCount(1);
        holder.shakeAnimator.setDuration(480l);
        holder.shakeAnimator.setStartDelay(800l);
        holder.shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The null check lets getView cancel a pending fade by nulling it before ending
                // the shake.
                if (holder.highlightAnimator != null) {
                    holder.highlightAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        holder.shakeAnimator.start();
        // Cleared so the highlight runs only once.
        highlightPosition = -1;
    }
}
