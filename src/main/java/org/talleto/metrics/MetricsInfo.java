/*
 * Immutable record of one repository access: repository class, repository type and action.
 */
package org.talleto.metrics;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Builder
@Value
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class MetricsInfo {
    String repoClass;
    String repoType;
    String action;
}
