package org.talleto.addon.huggingfaceml;

import com.google.common.annotations.VisibleForTesting;

import jakarta.annotation.Nonnull;

import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.talleto.api.repo.RepositoryService;
import org.talleto.api.security.SecurityService;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.model.RepoConfig;
import org.talleto.repo.RepoDetailsType;
import org.talleto.repo.RepoPath;
import org.talleto.repo.RepoPathFactory;

@Slf4j
public class HuggingFaceLayoutRestore {
  static final String BACKUP_DIR = ".jfrog/old-layout";
  private final RepositoryService repositoryService;
  private final SecurityService securityService;
  private final boolean dryRun;

  /**
   * Constructor for the HuggingFaceLayoutRestore class.
   *
   * @param repositoryService The RepositoryService instance
   * @param securityService   The SecurityService instance
   * @param dryRun            Flag indicating if the restore should be performed in dry run mode
   */
  public HuggingFaceLayoutRestore(
      RepositoryService repositoryService, SecurityService securityService, boolean dryRun) {
    this.repositoryService = repositoryService;
    this.securityService = securityService;
    this.dryRun = dryRun;
  }

  /**
   * Restores the layout of paths in the specified repository. This method is responsible for
   * restoring the layout of paths in the specified repository meant to be called when someone wants
   * to revert the old layout on a HuggingFace repository.
   *
   * @param repoKey The key of the repository
   * @return A success message if the restore was successful, or an error message if it wasn't
   * @throws Exception If an error occurs during the restore process
   */
  public String restore(@Nonnull String repoKey) throws Exception {
    return securityService.callAsSystem(
        () -> {
          log.info("Restoring paths for repo {} with dryRun {}", repoKey, dryRun);
          String result = validateRepoForLayoutRestore(repoKey);
          if (result == null) {
            RepoConfig repoConfig = repositoryService.getRepoConfigByKey(repoKey);
            updateLayoutToHF(repoConfig);
            // Remote repositories keep their content in the cache repository
            String repoKeyForRestore =
                repoConfig.getRepoType() == RepoDetailsType.REMOTE
                    ? repoConfig.getKey() + "-cache"
                    : repoConfig.getKey();
            pullBackupForRepoContent(repoKeyForRestore, repoConfig.getRepoType());
            result = String.format("Restore layout for repo %s %s", repoKey, (dryRun ? "done in dry run mode" : "done"));
            log.info(result);
          }
          return result;
        });
  }

  /**
   * Marks the repository as no longer using the ML repo layout.
   *
   * @param repoConfig The repository configuration
   */
  private void updateLayoutToHF(RepoConfig repoConfig) {
    if (!dryRun) {
      repoConfig.getPackageTypeConfig().put("isMlRepoLayout", "false");
      repositoryService.updateRepoConfigWithoutChecks(repoConfig);
    }
  }

  /**
   * Pulls the backup for the contents of the repository.
   *
   * @param repoKeyForConversion The key of the repository for conversion
   */
  void pullBackupForRepoContent(String repoKeyForConversion, RepoDetailsType repoDetailsType) {
    restoreLayoutByEntityType(repoKeyForConversion, "datasets", repoDetailsType);
    restoreLayoutByEntityType(repoKeyForConversion, "models", repoDetailsType);
  }

  /**
   * Validate the repo for the restore to the old layout.
   *
   * @param repoKey The key of the repository
   * @return null if the repo is valid for restore, otherwise an error message
   */
  @VisibleForTesting
  String validateRepoForLayoutRestore(String repoKey) {
    RepoConfig repoConfig = repositoryService.getRepoConfigByKey(repoKey);
    String error = null;
    if (repoConfig == null) {
      error = String.format("Repository %s descriptor not found", repoKey);
    } else if (!RepoType.HuggingFaceML.equals(repoConfig.getPackageType())) {
      error = String.format("Repository %s is not HuggingFaceML type", repoKey);
    } else if ("false".equalsIgnoreCase(repoConfig.getPackageTypeConfig().get("isMlRepoLayout"))) {
      error = String.format("Repository %s is already using old layout", repoKey);
    }
    if (error != null) {
      log.warn(error);
    }
    return error;
  }

  /**
   * Restores the layout of artifacts in the specified repository based on the entity type.
   *
   * @param repoKey          The key of the repository. Cannot be null.
   * @param folderName       The name of the folder containing the artifacts. Cannot be null.
   * @param repoDetailsType  The type of the repository (local, remote, etc.).
   * @throws NullPointerException if repoKey or folderName is null
   */
  private void restoreLayoutByEntityType(
      @NonNull String repoKey, @NonNull String folderName, RepoDetailsType repoDetailsType) {
    Objects.requireNonNull(repoKey, "repoKey is marked non-null but is null");
    Objects.requireNonNull(folderName, "folderName is marked non-null but is null");

    String backupDir = String.join("/", BACKUP_DIR, folderName);
    RepoPath backupDirPath = RepoPathFactory.create(repoKey, backupDir);
    RepoPath rootFolderPath = RepoPathFactory.create(repoKey, folderName);
    RepoPath rootPath = RepoPathFactory.create(repoKey, "");
    if (repositoryService.exists(backupDirPath)) {
      if (repositoryService.exists(rootFolderPath) && !dryRun) {
        log.info("Delete all entities under the repo: {}, path: {}", repoKey, folderName);
        repositoryService.undeploy(rootFolderPath);
      }
      log.info("Restore all entities under the repo: {}, path: {} to root repository", repoKey, backupDir);
      if (repoDetailsType == RepoDetailsType.REMOTE) {
        repositoryService.copyToCache(
            backupDirPath, rootPath, dryRun, false, false, false, null, false);
      } else {
        repositoryService.copy(backupDirPath, rootPath, dryRun, false, true, false, null, false);
      }
    }
  }
}
