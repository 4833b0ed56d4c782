/*
 * Holds a version id and the ordered sections of the benefit catalog, with a key-to-section map.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BenefitCatalog {
    public final int id;
    public final List<AppSection> sections;
    public final HashMap<String, AppSection> sectionsByKey;

    public BenefitCatalog(int id) {
        this.id = id;
        sections = new ArrayList<AppSection>();
        sectionsByKey = new HashMap<String, AppSection>();
    }

    /**
     * Scans sections in list order and returns the first benefit whose baseKey equals key, or null
     * when none does, which includes a null key.
     */
    public final Benefit findBenefit(String key) {
        for (AppSection section : sections) {
            for (Benefit benefit : section.benefits) {
                if (benefit.baseKey.equals(key)) {
                    return benefit;
                }
            }
        }
        return null;
    }
}
