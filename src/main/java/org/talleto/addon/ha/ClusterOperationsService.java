/*
 * Joins the reloadable-bean and cluster-topology-listener contracts into one service type, adding
 * no members.
 */
package org.talleto.addon.ha;

import org.talleto.addon.ha.interceptor.ClusterTopologyListener;
import org.talleto.spring.ReloadableBean;

public interface ClusterOperationsService extends ReloadableBean, ClusterTopologyListener {
}
