/*
 * Builds one catalog per process on the first init, from the application context's resources. It
 * then posts the catalog as a sticky event, so subscribers that register later still receive it.
 * from is another name for init. getSkus reads the stored list and needs init to have run, since
 * before that instance is null.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import com.dradatro.android.heartrate.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The gold benefits catalog and the gold products, read from the resources by name: the section
 * keys (premium_sections), each section's title (premium_SECTION_title), its benefits
 * (premium_SECTION_benefits) and partner apps (premium_SECTION_apps), and the skus (premium_skus).
 * The catalog is posted as a sticky event once it is built.
 */
public final class BenefitCatalogProvider {
    private static BenefitCatalogProvider instance;

    public BenefitCatalog catalog;
    private List<String> skus;

    /**
     * Synchronized so that two threads calling at the same time build and post only one catalog.
     */
    public static synchronized BenefitCatalogProvider init(Context context) {
        if (instance == null) {
            instance = new BenefitCatalogProvider();
            instance.load(context.getApplicationContext());
            EventBus.getDefault().postSticky(instance.catalog);
        }
        return instance;
    }

    public static BenefitCatalogProvider from(Context context) {
        return init(context);
    }

    public static List<String> getSkus() {
        return instance.skus;
    }

    private void load(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // Arrays.asList gives a fixed-size list backed by the array, so its size cannot change.
        skus = Arrays.asList(resources.getStringArray(R.array.premium_skus));
        catalog = new BenefitCatalog(0);
        String[] sectionKeys = resources.getStringArray(R.array.premium_sections);
        for (int i = 0; i < sectionKeys.length; i++) {
            String key = sectionKeys[i];
            // getIdentifier returns 0 for a missing resource. For a key "k", the title is looked
            // up as premium_k_title; when that is absent, the key itself is used as the title.
            int titleId = resources.getIdentifier("premium_" + key + "_title", "string", packageName);
            AppSection section = new AppSection(key, titleId != 0 ? resources.getString(titleId) : key, i, context);
            int appsId = resources.getIdentifier("premium_" + key + "_apps", "array", packageName);
            if (appsId != 0) {
                String[] apps = resources.getStringArray(appsId);
                for (int order = 0; order < apps.length; order++) {
                    section.apps.add(new AppSection.AppEntry(apps[order], order, true));
                }
                // Featured only when the section has an apps array with at least one entry; with
                // no such array, featured stays as the section was built.
                section.featured = !section.apps.isEmpty();
            }
            int benefitsId = resources.getIdentifier("premium_" + key + "_benefits", "array", packageName);
            if (benefitsId != 0) {
                String[] names = resources.getStringArray(benefitsId);
                for (int order = 0; order < names.length; order++) {
                    section.benefits.add(new Benefit(names[order], key, order, new ArrayList<String>(), context));
                }
                // Benefits are created in resource order and then sorted by Benefit's own
                // ordering.
                Collections.sort(section.benefits);
            }
            catalog.sections.add(section);
            catalog.sectionsByKey.put(key, section);
        }
        // Sections are sorted only once all have been added; sectionsByKey holds the same sections
        // regardless of that order.
        Collections.sort(catalog.sections);
    }
}
