/*
 * Mutable Lombok @Data bean for a Docker V2 manifest: tag info, type, a list flag, blob details
 * and platform entries.
 */
package org.talleto.addon.docker;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DockerV2InfoModel {
    /**
     * Fields start non-null, so callers can add to the lists directly.
     */
    private DockerTagInfoModel tagInfo = new DockerTagInfoModel();
    private String manifestType;
    private boolean isListManifest = false;
    private List<DockerBlobInfoModel> blobsInfo = Lists.newArrayList();
    private List<DockerListManifestItem> manifests = Lists.newArrayList();
}
