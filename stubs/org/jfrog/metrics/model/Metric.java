/*
 * Stand-in for the maker's metric model (org.jfrog.metrics.model): a named, typed, labelled value.
 */
package org.jfrog.metrics.model;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class Metric {
    String name;
    MetricType type;
    Map<String, Object> labels;
    String description;
    Number value;

    public enum MetricType {
        counter,
        gauge
    }
}
