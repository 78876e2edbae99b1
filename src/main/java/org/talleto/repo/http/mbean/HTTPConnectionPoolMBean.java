/*
 * JMX view of a connection pool's available, leased, maximum and pending counts.
 */
package org.talleto.repo.http.mbean;

public interface HTTPConnectionPoolMBean {

    int getAvailable();

    int getLeased();

    int getMax();

    int getPending();

}
