package org.talleto.addon.leadartifactdetector;

import org.talleto.common.addon.Addon;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.repo.RepoPath;

/**
 * Addon interface for detecting lead artifacts of packages.
 */
public interface LeadArtifactDetectorAddon extends Addon {

  /**
   * Determines if an artifact at a given repo path is a lead artifact.
   *
   * @param packageType The package type of the artifact.
   * @param repoPath    RepoPath of the artifact.
   * @return true if the artifact is a lead artifact, false otherwise.
   */
  default boolean isLeadArtifact(RepoType packageType, RepoPath repoPath) {
    return false;
  }

  /**
   * Determines if an artifact at a given repo path is the lead of a package consumption.
   *
   * @param repoType The package type of the artifact.
   * @param repoPath RepoPath of the artifact.
   * @return true if the artifact is a package consumption lead, false otherwise.
   */
  default boolean isPackageConsumptionLead(RepoType repoType, RepoPath repoPath) {
    return false;
  }

}
