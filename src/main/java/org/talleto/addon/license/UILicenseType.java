package org.talleto.addon.license;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * License types shown in the UI, optionally with a user-readable value.
 */
@NoArgsConstructor
@AllArgsConstructor
public enum UILicenseType {
  NA("N/A"),
  COMMERCIAL_X,
  ENTERPRISE_X,
  ENTERPRISE_XWE,
  ENTERPRISE_PLUS_TRIAL_XWE,
  ENTERPRISE_PLUS_XWE,
  ARCHIVE;
  @Getter
  private String value;
}
