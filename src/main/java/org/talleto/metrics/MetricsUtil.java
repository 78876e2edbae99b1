/*
 * Helpers that build Metric objects and append them to a list supplied by the caller. Each added
 * metric carries a name, type, description and value. The caller either supplies the labels or
 * gets an empty label map. The list is modified in place, so it must be mutable.
 */
package org.talleto.metrics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.jfrog.metrics.model.Metric;

@UtilityClass
public class MetricsUtil {

    /**
     * All the arguments are passed to the builder as given.
     */
    private Metric buildMetric(Map<String, Object> labels, String metricName, Metric.MetricType metricType, String description, Number metricValue) {
        return Metric.builder()
                .name(metricName)
                .type(metricType)
                .labels(labels)
                .description(description)
                .value(metricValue)
                .build();
    }

    public void addMetricWithLabelsToList(List<Metric> metrics, Map<String, Object> labels, String metricName, Metric.MetricType metricType, String description, Number metricValue) {
        metrics.add(buildMetric(labels, metricName, metricType, description, metricValue));
    }

    public void addMetricToList(List<Metric> metrics, String metricName, Metric.MetricType metricType, String description, Number metricValue) {
        Map<String, Object> labels = new HashMap<>();
        // A fresh HashMap is created for each call, so unlabelled metrics never share a label map.
        metrics.add(buildMetric(labels, metricName, metricType, description, metricValue));
    }
}
