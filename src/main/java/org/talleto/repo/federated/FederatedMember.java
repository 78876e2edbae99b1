/*
 * Declares a federated member type that has no fields or methods.
 */
package org.talleto.repo.federated;

public class FederatedMember {
}
