/*
 * Callback contract for receiving one built call-home event.
 */
package org.talleto.metrics;

import org.talleto.metrics.callhome.CallHomeDataModel;

public interface MetricsSenderListener {

    void send(CallHomeDataModel metricsObject);
}
