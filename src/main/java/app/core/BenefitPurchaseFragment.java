/*
 * Shows one benefit's card from the arguments that newInstance packs and keeps its purchase button
 * in step with the user's gold status. The arguments Bundle is the state that outlives recreation,
 * and onViewCreated reads it back under the same keys. onGoldStatusChanged hides the button for
 * gold users. It runs once when the view is made and again whenever the base class calls the hook.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.dradatro.android.heartrate.R;

/**
 * A benefit's card: its picture, icon, title and description, with the button that opens the
 * gold screen for the product (trigger) from this screen (source). A gold user gets no button.
 */
public class BenefitPurchaseFragment extends BaseGoldFragment {
    /**
     * Set in onCreate from the base class's trigger field.
     */
    String productId;
    /**
     * Set in onCreate from the base class's source field.
     */
    String screenName;

    public static BenefitPurchaseFragment newInstance(int imageRes, int iconRes, String title, String description,
                                                      boolean showMore, String source, String trigger,
                                                      boolean showIcon, boolean useSmallInline) {
        // Values go into the arguments, not fields, because the system re-creates a fragment with
        // only its arguments. Keys here must match the ones onViewCreated reads.
        Bundle args = new Bundle();
        args.putInt("imageRes", imageRes);
        args.putInt("iconRes", iconRes);
        args.putString("title", title);
        args.putString("description", description);
        args.putBoolean("showMore", showMore);
        args.putString("source", source);
        args.putString("trigger", trigger);
        args.putBoolean("showIcon", showIcon);
        args.putBoolean("useSmallInline", useSmallInline);
        BenefitPurchaseFragment f = new BenefitPurchaseFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so these hold whatever trigger and source contain once the
        // base class has run.
        productId = trigger;
        screenName = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_gold_benefit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ImageView image = (ImageView) view.findViewById(R.id.fragment_gold_benefit_image);
        image.setImageResource(args.getInt("imageRes"));
        // An imageRes of 0 means no picture, and GONE removes the image from the layout instead of
        // leaving an empty gap.
        image.setVisibility(args.getInt("imageRes") != 0 ? View.VISIBLE : View.GONE);
        ImageView icon = (ImageView) view.findViewById(R.id.fragment_gold_benefit_icon);
        icon.setImageResource(args.getInt("iconRes"));
        // The icon shows only when showIcon is true, whatever iconRes holds.
        icon.setVisibility(args.getBoolean("showIcon") ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.fragment_gold_benefit_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.fragment_gold_benefit_description)).setText(args.getString("description"));
        view.findViewById(R.id.fragment_gold_benefit_purchase).setOnClickListener(new PurchaseClickListener(this));
        // Sets the button's first visibility. Without this call, a gold user would see the button
        // until the hook next ran.
        onGoldStatusChanged();
    }

    @Override
    protected void onGoldStatusChanged() {
        // Makes the shared GoldUserState on first use, so the read below never finds it null.
        if (GoldUserState.instance == null) {
            GoldUserState.instance = new GoldUserState();
        }
        View button = getView().findViewById(R.id.fragment_gold_benefit_purchase);
        // GONE for a gold user, VISIBLE otherwise. The Boolean from isGoldUser is unboxed, so it
        // must hold a value.
        button.setVisibility(GoldUserState.instance.isGoldUser.get().booleanValue() ? View.GONE : View.VISIBLE);
    }
}
