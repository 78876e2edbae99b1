/*
 * Describes a propagation outcome as a status code, an optional error message and typed content.
 */
package org.talleto.addon.ha.propagation;

import jakarta.annotation.Nullable;

public interface PropagationResult<T> {

    int getStatusCode();

    @Nullable
    String getErrorMessage();

    T getContent();
}
