package org.talleto.addon.archive.v2;

import org.springframework.stereotype.Component;

/**
 * Default implementation; all operations fall back to the interface defaults.
 */
@Component
public class ArchivePolicyAddonDefaultImpl implements ArchivePolicyAddon {

    @Override
    public boolean isDefault() {
        return true;
    }
}
