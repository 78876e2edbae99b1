/*
 * Supplies the metadata that unified events are stamped with: a random identifier, the schema id
 * of the event type, default headers, an ISO-8601 UTC timestamp, the acting user, a repository's
 * type, a subject path for an artifact, and a source string built from the service id and the
 * server id.
 */
package org.talleto.unifiedevent;

import java.time.Instant;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.RepositoryConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.model.RepoConfig;
import org.talleto.repo.RepoDetailsType;
import org.talleto.security.AuthenticationHelper;
import org.talleto.security.access.AccessService;
import org.talleto.security.access.AccessTokenAuthentication;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.HeadersData;
import org.talleto.unifiedevent.model.UserContextData;
import org.talleto.unifiedevent.model.artifact.ArtifactData;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class UnifiedEventContextProvider {

    private static final String PATH_DELIMITER = "/";
    private final SecurityService securityService;
    private final AccessService accessService;
    private final ArtifactoryHome artifactoryHome;
    private final RepositoryConfigService repositoryConfigService;

    public UnifiedEventContextProvider(SecurityService securityService,
            RepositoryConfigService repositoryConfigService, AccessService accessService) {
        this.securityService = securityService;
        this.repositoryConfigService = repositoryConfigService;
        this.accessService = accessService;
        // The home object is read from ContextHelper at construction, so that context must already
        // be available when this bean is created.
        this.artifactoryHome = ContextHelper.get().getArtifactoryHome();
    }

    public String generateEventId() {
        return UUID.randomUUID().toString();
    }

    public String getDataSchema(SupportedUnifiedEvents eventType) {
        return eventType.getId();
    }

    public HeadersData getEventHeaders() {
        // Builds headers with every builder field left at its default.
        return HeadersData.builder()
                .build();
    }

    public String getCurrentTimestamp() {
        return Instant.now().toString();
    }

    public UserContextData getUserContext() {
        Authentication authentication = AuthenticationHelper.getAuthentication();

        // Defaults to the security service's current username; an access token overrides it with
        // the token's subject, so token callers are reported by subject.
        String actor = securityService.currentUsername();
        // For access token authentication, use the token's subject as the actor
        if (authentication instanceof AccessTokenAuthentication accessToken) {
            actor = accessToken.getAccessToken().getSubject();
        }
        return UserContextData.builder().actor(actor).build();
    }

    public RepoDetailsType getRepoType(String repoKey) {
        // Stays null when the key has no config or the lookup throws IllegalArgumentException; any
        // other exception propagates to the caller.
        RepoDetailsType repoType = null;
        try {
            RepoConfig repoConfig = repositoryConfigService.getRepoConfigByKey(repoKey);
            if (repoConfig != null) {
                repoType = repoConfig.getRepoType();
            }
        } catch (IllegalArgumentException e) {
            log.debug("Got exception while getting repoConfig for repo '{}'. Returning empty repoType", repoKey, e);
        }
        return repoType;
    }

    public String getSubjectForArtifactData(ArtifactData artifactData) {
        // Joins key and path with a single slash; for example, key libs and path a/b.jar give
        // libs/a/b.jar, and a path that already starts with a slash would give a double slash.
        return artifactData.repoKey() + PATH_DELIMITER + artifactData.path();
    }

    public String buildSourceHeader() {
        // Formats as the formatted service id, two slashes, then the server id.
        return accessService.getArtifactoryServiceId().getFormattedName() + "//" +
                artifactoryHome.getServerId();
    }
}
