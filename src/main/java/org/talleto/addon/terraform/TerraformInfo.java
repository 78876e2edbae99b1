/*
 * Lombok-generated value holding a Terraform package's identity; the all-arguments constructor is
 * package-private, so other packages create instances through the builder.
 */
package org.talleto.addon.terraform;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class TerraformInfo {
    String type;
    String namespace;
    String module;
    String provider;
    String version;
    String flavor;
}
