/*
 * Declares a repository details type with no fields or methods.
 */
package org.talleto.repo;

public class RepoDetails {
}
