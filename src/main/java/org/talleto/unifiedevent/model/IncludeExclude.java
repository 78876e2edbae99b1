package org.talleto.unifiedevent.model;

import java.util.List;

import lombok.Builder;

/*
* This class represents subscription criteria that is Include and Exclude tags.
* */
@Builder
public record IncludeExclude(List<String> include, List<String> exclude) {
}
