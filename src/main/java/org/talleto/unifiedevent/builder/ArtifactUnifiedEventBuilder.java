/*
 * Builds the event raised before an artifact is downloaded. The event is a header naming the
 * BEFORE_DOWNLOAD event, plus a payload holding the request's repository key and the given path.
 */
package org.talleto.unifiedevent.builder;

import lombok.experimental.UtilityClass;

import org.talleto.repo.RepoPath;
import org.talleto.request.ArtifactoryRequest;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.artifact.Headers;
import org.talleto.unifiedevent.model.artifact.Payload;
import org.talleto.unifiedevent.model.artifact.UnifiedArtifactEvent;

@UtilityClass
public final class ArtifactUnifiedEventBuilder {

    public static UnifiedArtifactEvent buildBeforeDownloadUnifiedEvent(ArtifactoryRequest request, RepoPath repoPath) {
        Headers headers = Headers.builder()
                .eventName(SupportedUnifiedEvents.BEFORE_DOWNLOAD)
                .build();
        // repoType is never set, so it keeps the int default 0; the key comes from the request,
        // not from repoPath.
        Payload payload = Payload.builder()
                .repoKey(request.getRepoKey())
                .repoPath(repoPath)
                .build();
        return UnifiedArtifactEvent.builder()
                .headers(headers)
                .payload(payload)
                .build();
    }
}
