/*
 * Declares the archive-policy operations: listing, reading, creating and updating package archive
 * policies, running them, starting warm and cold package restores, listing run nodes and restore
 * runs, fetching run summaries and reporting consumption. Every method here has a default body
 * that throws MissingRestAddonException without reading its arguments. A caller therefore gets a
 * result only from an implementation that overrides the method it calls.
 */
package org.talleto.addon.archive.v2;

import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.talleto.addon.license.EdgeBlockedAddon;
import org.talleto.addon.retention.common.RunSummaryResponse;
import org.talleto.addon.retentioncommon.RetentionPolicyAddon;
import org.talleto.entitlement.Entitlement;
import org.talleto.entitlement.EntitlementType;
import org.talleto.policy.archive.packages.PackageArchivePolicy;
import org.talleto.policy.cleanup.CleanupPolicyRunView;
import org.talleto.policy.cleanup.CleanupPolicyView;
import org.talleto.policy.restore.packages.PackageRestoreCandidate;
import org.talleto.policy.restore.packages.PackageRestoreColdRequest;
import org.talleto.policy.restore.packages.PackageRestoreColdResponse;
import org.talleto.policy.restore.packages.PackageRestoreWarmRequest;
import org.talleto.policy.restore.packages.PackageRestoreWarmResponse;
import org.talleto.rest.exception.MissingRestAddonException;

@EdgeBlockedAddon
@Entitlement(EntitlementType.JFRT)
public interface ArchivePolicyAddon extends RetentionPolicyAddon {

    default List<PackageArchivePolicy> getPackagePolicies(String projectKey) {
        throw new MissingRestAddonException();
    }

    default CleanupPolicyView getArchivePolicyViews(Set<String> itemTypes, String policyKeyFilter, String projectKey) {
        throw new MissingRestAddonException();
    }

    default PackageArchivePolicy getPackagePolicy(String policyKey) {
        throw new MissingRestAddonException();
    }

    default PackageArchivePolicy addPackagePolicy(PackageArchivePolicy policy, String projectKey) {
        throw new MissingRestAddonException();
    }

    default PackageArchivePolicy updatePackagePolicy(PackageArchivePolicy updatedPolicy) {
        throw new MissingRestAddonException();
    }

    /**
     * The default throws before dryRun is read, so a dry run and a real run fail in the same way
     * when the method is not overridden.
     */
    default int runPolicy(PackageArchivePolicy policy, boolean dryRun) {
        throw new MissingRestAddonException();
    }

    default PackageRestoreWarmResponse initiatePackageRestoreInWarm(PackageRestoreWarmRequest packageRestoreRequest,
                                                                    String projectKey) {
        throw new MissingRestAddonException();
    }

    /**
     * runId is a primitive int, so it cannot be null here, unlike the boxed Integer that
     * getRunSummary takes.
     */
    default List<PackageRestoreCandidate> getRunNodes(String policyKey, int runId) {
        throw new MissingRestAddonException();
    }

    default PackageRestoreColdResponse initiatePackageRestoreInCold(PackageRestoreColdRequest packageRestoreRequest) {
        throw new MissingRestAddonException();
    }

    /**
     * All filters and paging values are boxed types, so callers may pass null, but the default
     * throws before any of them is checked.
     */
    default CleanupPolicyRunView getRestoreRunsView(String projectKey, Long from, Long to, String policyKey,
                                                    Long page, Long pageSize, String sortBy, String sortOrder,
                                                    Set<String> status) {
        throw new MissingRestAddonException();
    }

    default PackageArchivePolicy getPackagePolicyWithRepoAvailability(String policyKey, Boolean checkRepoAvailability) {
        throw new MissingRestAddonException();
    }

    default Optional<RunSummaryResponse> getRunSummary(Integer triggerId) {
        throw new MissingRestAddonException();
    }

    /**
     * Returns a raw JAX-RS Response rather than a typed view, and the default throws before any
     * response is built.
     */
    default Response getSmartArchivingConsumption(Long fromMillis, Long toMillis, String format, String timezone,
                                                  Boolean totalConsumption) {
        throw new MissingRestAddonException();
    }
}
