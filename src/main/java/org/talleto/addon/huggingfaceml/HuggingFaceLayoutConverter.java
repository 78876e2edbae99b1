/*
 * Moves every file of a HuggingFaceML repository from its old path layout to the new one and then
 * flags the repository config as using the new layout. convert validates the repository and,
 * running as the system user, calls performConversion. That method picks the cache repository for
 * remote repos, backs up its content, queries every file through AQL and passes each row to
 * convertPathToMLLayout, which moves it when HuggingFacePathUtil maps its path. The dryRun flag,
 * fixed at construction, turns off every write: backup, moves, the config update and the metrics.
 */
package org.talleto.addon.huggingfaceml;

import com.google.common.annotations.VisibleForTesting;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.MeterRegistry;

import jakarta.annotation.Nonnull;

import java.io.ByteArrayInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicLong;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.common.MoveMultiStatusHolder;
import org.talleto.api.repo.RepositoryService;
import org.talleto.api.security.SecurityService;
import org.talleto.aql.AqlService;
import org.talleto.aql.api.domain.sensitive.AqlApiItem;
import org.talleto.aql.api.internal.AqlBase;
import org.talleto.aql.model.AqlItemTypeEnum;
import org.talleto.aql.result.rows.AqlItem;
import org.talleto.aql.util.AqlUtils;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.md.Properties;
import org.talleto.model.RepoConfig;
import org.talleto.properties.PropertiesImpl;
import org.talleto.repo.RepoDetailsType;
import org.talleto.repo.RepoPath;
import org.talleto.repo.RepoPathFactory;

/**
 * * HuggingFaceLayoutConverter is responsible for converting the layout of Hugging Face repositories.
 * * It handles backup creation, path conversion, and reporting to Grafana.
 */
@Slf4j
public class HuggingFaceLayoutConverter {

    /**
     * Property key attached to moved lead files to mark them as migrated; the value set is always
     * "true".
     */
    static final String HF_ENTITY_IS_MIGRATED = "huggingfaceml.migrated.entity";
    private static final String HF_ENTITY_IS_MIGRATED_VALUE = "true";
    /**
     * Backup folder created inside the same repository that is being converted, not in a separate
     * repository.
     */
    static final String BACKUP_DIR = ".jfrog/old-layout";
    private final RepositoryService repositoryService;
    private final AqlService aqlService;
    private final MeterRegistry meterRegistry;
    private final SecurityService securityService;
    /**
     * When true the run only logs what would move, so convertedArtifactsCount stays 0, because no
     * move status is ever produced.
     */
    private final boolean dryRun;

    public HuggingFaceLayoutConverter(RepositoryService repositoryService,
                                      AqlService aqlService,
                                      SecurityService securityService,
                                      MeterRegistry meterRegistry,
                                      boolean dryRun) {
        this.repositoryService = repositoryService;
        this.aqlService = aqlService;
        this.securityService = securityService;
        this.meterRegistry = meterRegistry;
        this.dryRun = dryRun;
    }

    /**
     * Returns only the result message; any exception thrown during validation or conversion
     * becomes a FAILED result with a generic message instead of reaching the caller.
     */
    public String convert(@Nonnull String repoKey) {
        HuggingFaceLayoutConvertResult result;
        try {
            result = securityService.callAsSystem(() -> {
                log.info("Converting paths for repo {} with dryRun {}", repoKey, dryRun);
                String validationResult = validateRepoForLayoutConvert(repoKey);
                HuggingFaceLayoutConvertResult.HuggingFaceLayoutConvertResultBuilder resultBuilder;
                // A non-null validation string is the error text, so conversion is skipped and
                // that text becomes the message.
                if (validationResult != null) {
                    resultBuilder = HuggingFaceLayoutConvertResult.builder()
                            .repoKey(repoKey)
                            .status(HuggingFaceLayoutConvertResult.HuggingFaceLayoutConvertStatus.FAILED)
                            .message(validationResult);
                } else {
                    resultBuilder = performConversion(repoKey);
                }
                return resultBuilder.build();
            });
        } catch (Exception e) {
            String message = String.format("Failed to convert paths for repo %s with dryRun %s", repoKey, dryRun);
            log.error(message, e);
            result = HuggingFaceLayoutConvertResult.builder()
                    .repoKey(repoKey)
                    .status(HuggingFaceLayoutConvertResult.HuggingFaceLayoutConvertStatus.FAILED)
                    .message(message)
                    .build();
        }
        // Runs after both the success and the exception path, so failed runs are counted too, but
        // only outside dry run.
        if (!dryRun) {
            // Report to Grafana only if it's not dry run
            reportConversionToGrafana(result);
        }
        return result.getMessage();
    }
    private HuggingFaceLayoutConvertResult.HuggingFaceLayoutConvertResultBuilder performConversion(@Nonnull String repoKey) {
        HuggingFaceLayoutConvertResult.HuggingFaceLayoutConvertResultBuilder resultBuilder
                = HuggingFaceLayoutConvertResult.builder()
                .repoKey(repoKey);
        long startTime = System.currentTimeMillis();
        // AtomicLong lets the forEach lambda in processRepoFiles update the counts, which a plain
        // local long could not.
        AtomicLong convertedArtifactsCount = new AtomicLong();
        AtomicLong failedArtifactsCount = new AtomicLong();
        //validation passed, start conversion
        RepoConfig repoConfig = repositoryService.getRepoConfigByKey(repoKey);
        // Remote repositories keep their files in the cache repository, for example "hf-remote" is
        // converted as "hf-remote-cache"; repoConfig is non-null here because validation already
        // checked it.
        String repoKeyForConversion = (repoConfig.getRepoType() == RepoDetailsType.REMOTE) ?
                repoKey + "-cache" :
                repoKey;
        // If it's not dry run, we create a backup of the repo
        if (!dryRun) {
            // The backup is taken before any file moves, so it holds the old layout.
            createBackupForRepoContent(repoKeyForConversion);
        }
        processRepoFiles(repoKeyForConversion, convertedArtifactsCount, failedArtifactsCount);
        // A single failed move marks the whole run as failed and leaves isMlRepoLayout unset, so
        // validation still accepts the repository on a later run.
        boolean failed = failedArtifactsCount.get() > 0;
        if (!failed) {
            updateLayoutToML(repoConfig);
        }
        // For example, three failed moves give "Conversion for repo hf failed to move 3
        // artifacts"; dry run takes priority over the failure text.
        String message = String.format("Conversion for repo %s %s", repoKey,
                dryRun ? "done in dry run mode" : failed ? "failed to move " + failedArtifactsCount + " artifacts" : "done");
        log.info(message);
        resultBuilder.duration(System.currentTimeMillis() - startTime);
        resultBuilder.convertedArtifactsCount(convertedArtifactsCount.get());
        resultBuilder.status(failed ? HuggingFaceLayoutConvertResult.HuggingFaceLayoutConvertStatus.FAILED
                : HuggingFaceLayoutConvertResult.HuggingFaceLayoutConvertStatus.SUCCESS);
        resultBuilder.message(message);
        return resultBuilder;
    }

    /**
     * Create a backup of the old-layout path for the given repository, use it only for non dry run.
     *
     * @param repoKeyForConversion The key of the repository for which the backup is being created.
     */
    void createBackupForRepoContent(String repoKeyForConversion) {
        // Copies the whole repository root into BACKUP_DIR within the same repository.
        log.info("Backing up files from repo {} to {}", repoKeyForConversion, BACKUP_DIR);
        RepoPath sourcePath = RepoPathFactory.create(repoKeyForConversion);
        // An empty repository gets no backup, and the log line below is still written.
        if (repositoryService.hasChildren(sourcePath)) {
            RepoPath backupPath = RepoPathFactory.create(repoKeyForConversion, BACKUP_DIR);
            // Copy the repo content to the backup path
            if (repoKeyForConversion.endsWith("-cache")) {
                repositoryService.copyToCache(sourcePath, backupPath, false, true, true,
                        false, null, false);
            } else {
                repositoryService.copy(sourcePath, backupPath);
            }
        }
        log.info("Backup for repo {} done", repoKeyForConversion);
    }

    /**
     * Counts successful moves in counter and move errors in failures; paths that do not match the
     * old layout add to neither.
     */
    private void processRepoFiles(String repoKeyForConversion, AtomicLong counter, AtomicLong failures) {
        AqlApiItem allRepoFiles = (AqlApiItem) AqlApiItem.create()
                .filter(AqlBase.and(AqlApiItem.repo().equal(repoKeyForConversion),
                        AqlApiItem.type().equal(AqlItemTypeEnum.file.signature)));
        // The eager query loads all matching rows before the first move, and the filter keeps
        // files only, so folders are never passed on.
        aqlService.executeQueryEager(allRepoFiles)
                .getResults()
                .forEach(row -> {
                    if (convertPathToMLLayout(row, failures)) {
                        counter.incrementAndGet();
                    }
                });
    }


    /**
     * The flag written here is what validateRepoForLayoutConvert checks to refuse a second
     * conversion.
     */
    private void updateLayoutToML(RepoConfig repoConfig) {
        // If it's not dry run, we update the repository config (no changes for dry run)
        if (!dryRun) {
            repoConfig.getPackageTypeConfig().put("isMlRepoLayout", "true");
            repositoryService.updateRepoConfigWithoutChecks(repoConfig);
        }
    }

    /**
     * Records three meters, all tagged with repoKey and status: a call counter, the number of
     * converted artifacts and the duration in milliseconds; Micrometer returns the already
     * registered meter for the same name and tags, so repeated calls add to it.
     */
    @VisibleForTesting
    void reportConversionToGrafana(HuggingFaceLayoutConvertResult result) {
        // counter for number of calls to HF layout converter
        Counter.builder("huggingface.layout.converter.calls")
                .description("Total number of HF layout converter calls")
                .tag("repoKey", result.getRepoKey())
                .tag("status", result.getStatus().name())
                .register(meterRegistry)
                .increment();
        // distribution summary for number of converted artifacts per call
        DistributionSummary.builder("huggingface.layout.converter.converted_artifacts_count")
                .description("Number of artifacts converted per call")
                .tag("repoKey", result.getRepoKey())
                .tag("status", result.getStatus().name())
                .register(meterRegistry)
                .record(result.getConvertedArtifactsCount());
        // distribution summary for duration of conversion per call
        DistributionSummary.builder("huggingface.layout.converter.duration")
                .description("Duration of conversion per call")
                .tag("repoKey", result.getRepoKey())
                .tag("status", result.getStatus().name())
                .register(meterRegistry)
                .record(result.getDuration());
    }

    /**
     * Returns true only when a real move finished without errors; a null fixedPath means the path
     * is not in the old layout and is neither a success nor a failure.
     */
    private boolean convertPathToMLLayout(AqlItem row, AtomicLong failures) {
        RepoPath repoPathToFix = AqlUtils.fromAql(row);
        log.debug("convertPathToMLLayout path {}", repoPathToFix);
        String fixedPath = HuggingFacePathUtil.convertPathToNewLayout(repoPathToFix.getPath());
        //if path is null, then it's not in the old layout
        if (fixedPath == null) {
            log.info("convertPathToMLLayout. Path {} doesn't match old layout", repoPathToFix);
            return false;
        } else {
            MoveMultiStatusHolder moveStatus = null;
            if (dryRun) {
                // If it's dry run, we log the conversion without actually moving the item
                log.debug("convertPathToMLLayout. Would move {} to {}", repoPathToFix, fixedPath);
            } else {
                log.info("convertPathToMLLayout. Moving {} to {}", repoPathToFix, fixedPath);
                Properties properties = null;
                // Only files the util classifies as LEAD_FILE after conversion get the migrated
                // property; other files move with null properties.
                if (HuggingFacePathUtil.getFileType(fixedPath) == FileType.LEAD_FILE) {
                    properties = new PropertiesImpl();
                    properties.put(HF_ENTITY_IS_MIGRATED, HF_ENTITY_IS_MIGRATED_VALUE);
                }
                moveStatus = repositoryService.move(repoPathToFix, RepoPathFactory.create(repoPathToFix.getRepoKey(),
                                fixedPath), false, true, true, true,
                        true, properties, false);
            }
            log.debug("Processed path {}", repoPathToFix);
            // A failure is counted only when a move actually ran and reported errors; dry run
            // leaves moveStatus null, so it never counts one.
            if (moveStatus != null && moveStatus.hasErrors()) {
                failures.incrementAndGet();
            }
            return moveStatus != null && !moveStatus.hasErrors();
        }
    }

    // Validate repo for layout convert
    // 1. Repo descriptor exists
    // 2. Repo is HF ML type
    // 3. Repo is not already new layout
    @VisibleForTesting
    String validateRepoForLayoutConvert(String repoKey) {
        // Checks run in order and stop at the first error: missing descriptor, wrong package type,
        // then the layout flag already set.
        RepoConfig repoConfig = repositoryService.getRepoConfigByKey(repoKey);
        String error = null;
        if (repoConfig == null) {
            error = String.format("Repository %s descriptor not found", repoKey);
        } else if (!RepoType.HuggingFaceML.equals(repoConfig.getPackageType())) {
            error = String.format("Repository %s is not HuggingFaceML type", repoKey);
        } else if ("true".equalsIgnoreCase((String) repoConfig.getPackageTypeConfig()
                .get("isMlRepoLayout"))) {
            error = String.format("Repository %s is already using new layout", repoKey);
        }
        if (error != null) {
            log.warn(error);
        }
        return error;
    }

    /**
     * Wraps the content bytes, encoded with the platform default charset, in a stream that updates
     * a SHA-1 digest as it is read; the digest is complete only after the stream has been fully
     * read.
     */
    @Nonnull
    @VisibleForTesting
    static DigestInputStream createDigest(@Nonnull String content) throws NoSuchAlgorithmException {
        return new DigestInputStream(new ByteArrayInputStream(content.getBytes()),
                MessageDigest.getInstance("SHA-1"));
    }
}
