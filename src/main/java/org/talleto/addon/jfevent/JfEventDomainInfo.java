/*
 * Declares an event domain info type with no members of its own.
 */
package org.talleto.addon.jfevent;

public class JfEventDomainInfo {
}
