/*
 * Declares a key pair descriptor type with no fields or methods.
 */
package org.talleto.descriptor.repo;

public class KeyPairDescriptor {
}
