/*
 * Builder-constructed record describing a package request for curation. It holds package and
 * repository identity, the requesting user, origin details, the download URL, request and response
 * headers, pass-through and cached-repo flags, a waiver request, and boxed timestamps that stay
 * null when the builder leaves them unset.
 */
package org.talleto.addon.curation;

import com.google.common.collect.Multimap;

import java.util.Map;

import lombok.Builder;

@Builder
public record CurationPackageStatusPayload(
        String packageType,
        String packageUrl,
        String repoKey,
        String projectKey,
        String user,
        String email,
        String originRepoKey,
        String originProjectKey,
        String originServer,
        String downloadUrl,
        Multimap<String, String> responseHeaders,
        boolean passThrough,
        String waiverRequest,
        boolean fromCachedRepo,
        Long created,
        Long lastModified,
        Map<String, String> requestHeaders
) {}
