/*
 * Declares a key pair model type with no fields or methods.
 */
package org.talleto.api.rest.keys;

public class KeyPairModel {
}
