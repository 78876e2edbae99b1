package org.talleto.addon.jfevent;

/**
 * Defines the minimum required information of an {@link JfEventAddon} event type
 * (to help with other classes implementing it where some parts can be unused).
 */
public interface EventTypeInfo {

  String getCode();

  String getName();

  String getDescription();
}
