/*
 * Builds the shared ArtifactData payload from one of three sources: an incoming request, a VFS
 * item, or a bare repository path used for replication. Each builder resolves the repository type
 * through the context provider using the repository key. The item and replication builders append
 * a trailing slash to folder paths, so folders can be told apart from files. The populated fields
 * depend on the source: request data has no created date or deployer, and replication data has
 * only path, key and type.
 */
package org.talleto.unifiedevent.builder.artifact;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.talleto.fs.ItemInfo;
import org.talleto.repo.RepoPath;
import org.talleto.request.ArtifactoryRequest;
import org.talleto.sapi.fs.VfsItem;
import org.talleto.unifiedevent.UnifiedEventContextProvider;
import org.talleto.unifiedevent.model.artifact.ArtifactData;

/**
 * Util class for building the {@link org.talleto.unifiedevent.model.artifact.ArtifactData} object.
 * Based on the type of {@link org.talleto.request.Request} or {@link VfsItem} the object is populated.
 */
@UtilityClass
public class ArtifactDataBuilder {

    /**
     * Appended only to folder paths.
     */
    private final String PATH_DELIMITER = "/";

    /**
     * Building the artifact data object for a {@link ArtifactoryRequest} object
     *
     * @param request {@link ArtifactoryRequest}, which contains the artifact data and metadata
     * @return instance of {@link ArtifactData}
     */
    public ArtifactData buildDataForArtifactAction(ArtifactoryRequest request, UnifiedEventContextProvider contextProvider) {
        // Read once and used both as a field and as the key for the repository-type lookup.
        String repoKey = request.getRepoKey();
        return ArtifactData.builder()
                .name(request.getName())
                .repoKey(repoKey)
                .path(request.getPath())
                .repoType(contextProvider.getRepoType(repoKey))
                .lastModified(request.getLastModified())
                .properties(getPropertiesFromRequest(request))
                .build();
    }

    /**
     * The created date comes from the item itself, while last-modified and deployer come from its
     * ItemInfo.
     */
    public ArtifactData buildDataFromItemInfo(VfsItem<? extends ItemInfo> item, UnifiedEventContextProvider contextProvider) {
        String repoKey = item.getRepoKey();
        return ArtifactData.builder()
                .name(item.getName())
                .repoKey(repoKey)
                .path(buildItemPath(item.getRepoPath()))
                .repoType(contextProvider.getRepoType(repoKey))
                .created(item.getCreated())
                .lastModified(item.getInfo().getLastModified())
                .deployedBy(item.getInfo().getCreatedBy())
                .properties(item.getProperties().asMap())
                .build();
    }

    private String buildItemPath(RepoPath repoPath) {
        // For example, a folder path "libs/a" becomes "libs/a/", and a file path "libs/a.jar"
        // stays unchanged.
        return repoPath.getPath() + (repoPath.isFolder() ? PATH_DELIMITER : "");
    }

    private Map<String, Collection<String>> getPropertiesFromRequest(ArtifactoryRequest request) {
        // A request without properties yields an empty map, so request-based data never carries
        // null properties.
        if (request.getProperties() != null) {
            return request.getProperties().asMap();
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Sets no name, dates, deployer or properties.
     */
    public ArtifactData buildDataForReplicationInfo(RepoPath repoPath, UnifiedEventContextProvider contextProvider) {
        String repoKey = repoPath.getRepoKey();
        return ArtifactData.builder()
                .path(buildItemPath(repoPath))
                .repoKey(repoKey)
                .repoType(contextProvider.getRepoType(repoKey))
                .build();
    }
}
