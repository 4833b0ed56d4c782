/*
 * Hosts BenefitDetailFragment in its content frame, copying the intent's source and trigger extras
 * into the fragment's arguments, and starts GoldPurchaseService on each create.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.gold.service.GoldPurchaseService;
import com.dradatro.android.heartrate.R;

/**
 * The gold screen: the gold benefits (BenefitDetailFragment) for the source and trigger it was
 * opened with. Opening it also has GoldPurchaseService verify a purchase that is still unverified.
 */
public class GoldActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold);
        // Only on a first create: after recreation the fragment manager restores the fragment with
        // its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = BenefitDetailFragment.benefitArgs();
            args.putString("source", getIntent().getStringExtra("source"));
            args.putString("trigger", getIntent().getStringExtra("trigger"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_gold_content, BenefitDetailFragment.newInstance(args)).commit();
        }
        // Sits outside the first-create check, so it runs on every onCreate, rotation included.
        startService(new Intent(this, GoldPurchaseService.class));
    }
}
