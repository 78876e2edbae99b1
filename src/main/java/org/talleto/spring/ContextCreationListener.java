package org.talleto.spring;

/**
 * Called by the start once every reloadable bean is initialised.
 */
public interface ContextCreationListener {

    void onContextCreated();
}
