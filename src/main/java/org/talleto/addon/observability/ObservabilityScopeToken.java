package org.talleto.addon.observability;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ObservabilityScopeToken {
    /**
     * Used to write data to Artifactory, e.g. store usage logs under the usage repository.
     */
    public static final String USAGE_WRITE = "internal:usage:w";

    /**
     * Used to read data from Artifactory, e.g. files under the usage repository.
     */
    public static final String USAGE_READ = "internal:usage:r";

    /**
     * Used to write logs shipping data to Artifactory.
     */
    public static final String LOG_SHIPPING_WRITE = "internal:logshipping:w";

    /**
     * Used to write billing info to Artifactory.
     */
    public static final String BILLING_WRITE = "internal:billing:w";

}
