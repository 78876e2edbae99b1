/*
 * Declares a NuGet metadata type that has no fields or methods.
 */
package org.talleto.nuget;

public class NuMetaData {
}
