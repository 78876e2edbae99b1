/*
 * Declares a request context type with no fields or methods.
 */
package org.talleto.request;

public class RequestContext {
}
