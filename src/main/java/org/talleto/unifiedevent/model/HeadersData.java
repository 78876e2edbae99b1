package org.talleto.unifiedevent.model;

import lombok.Builder;

/*
 * This is a data object that consists of headers data
 * */
@Builder
public record HeadersData(String filterableData) {
}
