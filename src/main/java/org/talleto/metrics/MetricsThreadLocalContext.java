/*
 * Wraps one metadata object, fixed at construction, so the thread-local holder can store it and
 * read it back through the protected getter.
 */
package org.talleto.metrics;

public class MetricsThreadLocalContext {

    private final MetricsMetadata metadata;

    protected MetricsThreadLocalContext(MetricsMetadata metadata) {
        this.metadata = metadata;
    }

    public static MetricsThreadLocalContext create(MetricsMetadata metadata) {
        return new MetricsThreadLocalContext(metadata);
    }

    protected MetricsMetadata getMetadata() {
        return metadata;
    }
}
