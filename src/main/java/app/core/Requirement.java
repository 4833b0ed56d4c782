/*
 * RequirementChecker reads the three getters together. The package names form a collection, so one
 * requirement can cover several packages.
 */
package app.core;

import java.util.Collection;

/**
 * What RequirementChecker checks: whether any of the packages is to be installed or not, and the
 * URL to call when that holds.
 */
public interface Requirement {
    InstallStatus getInstallStatus();

    Collection<String> getPackageNames();

    String getUrl();
}
