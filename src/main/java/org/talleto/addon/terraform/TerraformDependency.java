/*
 * Declares a Terraform dependency type with no fields or methods.
 */
package org.talleto.addon.terraform;

public class TerraformDependency {
}
