/*
 * Spring bean whose only override marks it as the default, so its cleanup operations keep the
 * throwing behaviour.
 */
package org.talleto.addon.cleanup;

import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("unused")
public class CleanupPolicyAddonDefaultImpl implements CleanupPolicyAddon {

    @Override
    public boolean isDefault() {
        return true;
    }
}
