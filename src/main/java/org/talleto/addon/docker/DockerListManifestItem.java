/*
 * Lombok-built bean holding one manifest entry's platform fields, digest string and long manifest
 * size.
 */
package org.talleto.addon.docker;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DockerListManifestItem {
    private String os;
    private String arch;
    private String variant;
    private String digest;
    private long manifestSize;
}
