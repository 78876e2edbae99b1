/*
 * Mutable holder of a Terraform package's identity, submodules, dependencies, inputs, outputs and
 * readme; Lombok gives an empty constructor for filling by setters and an all-arguments one.
 */
package org.talleto.addon.terraform;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
public class TerraformMetadataInfo {
    TerraformInfo terraformInfo;
    List<String> subModules;
    List<TerraformDependency> providersDependencies;
    List<TerraformDependency> modulesDependencies;
    List<TerraformInput> inputs;
    List<TerraformOutput> outputs;
    String readme;
}
