package org.talleto.repo.remote;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A header that a remote repository adds to its outgoing requests; a sensitive value is stored encrypted.
 */
@Data
@AllArgsConstructor
public class CustomHttpHeader {
    private String name;
    private String value;
    private boolean sensitive;
}
