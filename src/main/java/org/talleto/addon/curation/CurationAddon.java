/*
 * Declares the curation addon contract: entitlement and enablement checks, toggling curation, and
 * listing supported package types and repositories. It also decides package status for remote
 * repository requests, audits servlet traffic, and manages interface settings and two caches that
 * can be invalidated. Package status comes back either as a plain CurationPackageStatus or wrapped
 * with its request payload in CurationCachedPackageStatus.
 */
package org.talleto.addon.curation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.util.List;

import org.apache.http.Header;
import org.talleto.common.addon.Addon;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.repo.RepoPath;
import org.talleto.request.RequestContext;

public interface CurationAddon extends Addon {

    Response toggleCuration(ToggleCuration curation);

    boolean isUserAllowed(String username);

    boolean isCurationEntitled();

    boolean isCurationEnabled();

    boolean isCurationConfigValid(RemoteRepoConfig remoteRepoConfig);

    List<CurationSupportedPackageType> getSupportedPackageTypes();

    List<CurationSupportedRepository> getSupportedRepositories();

    CurationStatus getCurationStatus();

    /**
     * Returns only the verdict, whereas getPackageStatus also returns the payload built from the
     * request.
     */
    CurationPackageStatus getCachedPackageStatus(RemoteRepoConfig remoteRepoConfig, RepoPath repoPath,
                                                 String packageType, String packageUrl);

    /**
     * Takes the requesting user and request headers; skipCache asks for a result that does not
     * come from cached status.
     */
    CurationCachedPackageStatus getPackageStatus(RemoteRepoConfig remoteRepoConfig, RepoPath repoPath, String user,
                                                 Header[] headerNames, boolean skipCache);

    void invalidatePackageStatusCache();

    void sendCachedPackageEvent(RemoteRepoConfig remoteRepoConfig, RepoPath repoPath);

    void audit(HttpServletRequest request, HttpServletResponse response, String payload);

    boolean shouldPerformPassThrough(RemoteRepoConfig remoteRepoConfig, RequestContext requestContext);

    void invalidateSettingsCache();

    boolean isBlockDownloadEnabled(RemoteRepoConfig remoteRepoConfig);

    void updateInterfaceSettings(CurationInterfaceSettings newSettings);

    CurationInterfaceSettings getInterfaceSettings();

    boolean isAllowDownloadWhenUnavailable();
}
