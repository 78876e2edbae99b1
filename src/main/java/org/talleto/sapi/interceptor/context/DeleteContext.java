/*
 * Declares a delete context type that has no fields or methods.
 */
package org.talleto.sapi.interceptor.context;

public class DeleteContext {
}
