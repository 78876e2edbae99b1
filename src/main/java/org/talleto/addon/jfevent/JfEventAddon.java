package org.talleto.addon.jfevent;

import java.util.Collections;
import java.util.List;

import lombok.NonNull;

import org.talleto.common.addon.Addon;

/**
 * Minimalistic addon for getting all the details about JfEvent capabilities.
 */
public interface JfEventAddon extends Addon {

  @NonNull
  default List<JfEventDomainInfo> getDomainsList() {
    return Collections.emptyList();
  }
}
