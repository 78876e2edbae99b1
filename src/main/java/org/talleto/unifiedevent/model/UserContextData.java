package org.talleto.unifiedevent.model;

import lombok.Builder;

/**
 * Contains information related to user that can be used for filtering
 *
 */
@Builder
public record UserContextData(String actor) {
}
