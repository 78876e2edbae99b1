/*
 * Declares a Chef cookbook info type with no members of its own.
 */
package org.talleto.addon.chef;

public class ChefCookbookInfo {
}
