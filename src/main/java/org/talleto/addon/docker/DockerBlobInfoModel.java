/*
 * Declares a Docker blob model type with no fields or methods.
 */
package org.talleto.addon.docker;

public class DockerBlobInfoModel {
}
