/*
 * Keeps per-thread named markers, each carrying a mutable data map, in a thread-local map created
 * on first use. Callers mark and unmark explicitly or wrap work in executeWithMarker, which
 * unmarks in a finally block. Removing the last marker also clears the thread-local entry so
 * pooled threads start clean.
 */
package org.talleto.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/*
MDC is usefull for storeing data for logging purposes.
ThreadMarker is for general data storage.
 */
@UtilityClass
@SuppressWarnings("all")
public class ThreadMarker {

    private static final ThreadLocal<Map<String, ThreadMarkerData>> CONTEXT = new ThreadLocal<>();

    public static void mark(@NonNull String marker) {
        // Replaces any existing marker of the same name along with its data.
        getMarkersHolder().put(marker, new ThreadMarkerData());
    }

    public static void mark(@NonNull String marker, @NonNull ThreadMarkerData data) {
        getMarkersHolder().put(marker, data);
    }

    public static void unmark(@NonNull String marker) {
        getMarkersHolder().remove(marker);
        // getMarkersHolder has just set CONTEXT, so this lookup is never null.
        if (CONTEXT.get().isEmpty()) {
            CONTEXT.remove();
        }
    }

    public static void unmarkAll() {
        CONTEXT.remove();
    }

    public static boolean isMarkedBy(@NonNull String marker) {
        return getMarkersHolder().containsKey(marker);
    }

    public static void updateMarkerData(@NonNull String marker, @NonNull Map<String, Object> data) {
        // Creates the marker if absent, so updating data also marks the thread.
        getMarkersHolder().computeIfAbsent(marker, key -> new ThreadMarkerData()).getData().putAll(data);
    }

    @NonNull
    public static Map<String, Object> getMarkerData(@NonNull String marker) {
        return Optional.ofNullable(getMarkersHolder().get(marker))
                .map(ThreadMarkerData::getData)
                .orElseGet(Map::of);
    }

    public static <T> T executeWithMarker(@NonNull String marker, @NonNull Supplier<T> supplier) {
        // If the marker already existed, mark resets its data and the finally block removes it
        // entirely rather than restoring it.
        mark(marker);
        try {
            return supplier.get();
        } finally {
            unmark(marker);
        }
    }

    public static void executeWithMarker(@NonNull String marker, @NonNull Runnable runnable) {
        mark(marker);
        try {
            runnable.run();
        } finally {
            unmark(marker);
        }
    }

    @NonNull
    private static Map<String, ThreadMarkerData> getMarkersHolder() {
        Map<String, ThreadMarkerData> holder = CONTEXT.get();
        if (holder == null) {
            holder = new HashMap<>();
            CONTEXT.set(holder);
        }
        return holder;
    }
}
