/*
 * Holds one marker's data in a mutable map that keeps insertion order.
 */
package org.talleto.util;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

public class ThreadMarkerData {

    @Getter
    private final Map<String, Object> data = new LinkedHashMap<>();

}
