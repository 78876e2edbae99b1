/*
 * Stand-in for the server's addons manager and licence: an addon is the context's bean of that type, and no
 * licence is installed here, so every entitlement is refused.
 */
package org.talleto.addon;

import org.talleto.common.addon.Addon;
import org.talleto.entitlement.EntitlementType;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class AddonsManagerImpl implements AddonsManager {

    private final ApplicationContext context;

    public AddonsManagerImpl(ApplicationContext context) {
        this.context = context;
    }

    @Override
    public <T extends Addon> T addonByType(Class<T> type) {
        ObjectProvider<T> provider = context.getBeanProvider(type);
        return provider.getIfAvailable();
    }

    @Override
    public boolean isEntitled(EntitlementType entitlementType) {
        return false;
    }
}
