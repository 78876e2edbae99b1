/*
 * A repository descriptor holding its key and the forceConanAuthentication flag, with Lombok
 * accessors.
 */
package org.talleto.descriptor.repo;

import lombok.Data;

@Data
public class RepoDescriptor {
    private String key;
    private boolean forceConanAuthentication;
}
