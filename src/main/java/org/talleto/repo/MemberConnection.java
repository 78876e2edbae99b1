/*
 * Immutable record for one link between a local and a remote repository on two platforms, giving
 * its status, lag, queued events and flags; lagInMs and queuedEvents are boxed and may be null.
 */
package org.talleto.repo;

import jakarta.annotation.Nonnull;

public record MemberConnection(@Nonnull String localRepoKey,
                               @Nonnull String localPlatformUrl,
                               @Nonnull String remoteRepoKey,
                               @Nonnull String remotePlatformUrl,
                               @Nonnull String status,
                               Long lagInMs,
                               Long queuedEvents,
                               boolean disabled,
                               boolean supported) {
}
