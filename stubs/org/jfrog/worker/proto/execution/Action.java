/*
 * Stand-in for the maker's worker action type (org.jfrog.worker.proto.execution); only named in signatures.
 */
package org.jfrog.worker.proto.execution;

public class Action {
}
