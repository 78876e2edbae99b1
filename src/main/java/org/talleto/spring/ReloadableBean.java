package org.talleto.spring;

/**
 * A bean that the start initialises once the context is refreshed.
 */
public interface ReloadableBean {

    void init();
}
