/*
 * Declares cleanup-policy operations for package, release bundle and build policies, along with
 * run views, statistics, reports and run summaries. Each default except
 * isActivePolicyWithEnabledTrashcanPresent throws MissingRestAddonException. An implementation
 * that overrides nothing therefore refuses calls instead of returning empty data. Implementers
 * override only the operations they support. The annotations mark the addon as edge-blocked and
 * tie it to the JFRT entitlement type.
 */
package org.talleto.addon.cleanup;

import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.talleto.addon.cleanup.statistics.CleanupPackageStats;
import org.talleto.addon.license.EdgeBlockedAddon;
import org.talleto.addon.retention.common.RunSummaryResponse;
import org.talleto.addon.retentioncommon.RetentionPolicyAddon;
import org.talleto.entitlement.Entitlement;
import org.talleto.entitlement.EntitlementType;
import org.talleto.policy.cleanup.CleanupPolicyRunView;
import org.talleto.policy.cleanup.builds.BuildCleanupPolicy;
import org.talleto.policy.cleanup.bundle.BundleCleanupPolicy;
import org.talleto.policy.cleanup.packages.PackageCleanupPolicy;
import org.talleto.rest.exception.MissingRestAddonException;

@EdgeBlockedAddon
@Entitlement(EntitlementType.JFRT)
public interface CleanupPolicyAddon extends RetentionPolicyAddon {

    default List<PackageCleanupPolicy> getPackagePolicies(String projectKey) {
        throw new MissingRestAddonException();
    }

    default PackageCleanupPolicy getPackagePolicy(String policyKey) {
        throw new MissingRestAddonException();
    }

    default PackageCleanupPolicy addPackagePolicy(PackageCleanupPolicy policy, String projectKey) {
        throw new MissingRestAddonException();
    }

    default PackageCleanupPolicy updatePackagePolicy(PackageCleanupPolicy updatedPolicy) {
        throw new MissingRestAddonException();
    }

    /**
     * The default throws before it reads any filter, paging or sorting argument, so null boxed
     * values here never reach this body.
     */
    default CleanupPolicyRunView getCleanupPolicyRunsView(Set<String> itemTypes, String projectKey, Long from,
            Long to, String policyKey, Long page, Long pageSize, String sortBy, String sortOrder,
            String excludeBlankExecutions, Set<String> status, List<String> projectKeyList) {
        throw new MissingRestAddonException();
    }

    /**
     * Returns an int, and dryRun is passed through to the implementation; the default throws
     * whichever flag is given.
     */
    default int runPolicy(String policyKey, boolean dryRun) {
        throw new MissingRestAddonException();
    }

    default CleanupPackageStats getCleanupPackageStats() {
        throw new MissingRestAddonException();
    }

    /**
     * This is the only default that returns a value instead of throwing. Callers can ask about
     * trashcan-enabled policies without a supporting implementation and simply get false.
     */
    default boolean isActivePolicyWithEnabledTrashcanPresent() {
        return false;
    }

    /**
     * Redeclares the supertype's downloadReport so that implementers of this interface inherit a
     * throwing default.
     */
    @Override
    default Response downloadReport(String policyKey, Integer runId) {
        throw new MissingRestAddonException();
    }

    default BundleCleanupPolicy addReleaseBundlePolicy(BundleCleanupPolicy policy, String projectKey) {
        throw new MissingRestAddonException();
    }

    default int runReleaseBundlePolicy(String policyKey, boolean dryRun) {
        throw new MissingRestAddonException();
    }

    default BundleCleanupPolicy getBundlePolicy(String policyKey) {
        throw new MissingRestAddonException();
    }

    default List<BundleCleanupPolicy> getBundlePolicies(String projectKey) {
        throw new MissingRestAddonException();
    }

    default BundleCleanupPolicy updateBundlePolicy(BundleCleanupPolicy updatedPolicy) {
        throw new MissingRestAddonException();
    }

    /**
     * Void operations also throw rather than returning silently, so a delete without support
     * surfaces as an error.
     */
    default void deleteBundlePolicy(String policyKey) {
        throw new MissingRestAddonException();
    }

    default void handleBundleCleanupPolicyEnablement(String policyKey, boolean enabled) {
        throw new MissingRestAddonException();
    }

    /**
     * The Boolean flag is boxed, so an implementation must handle null as well as true and false.
     */
    default PackageCleanupPolicy getPackagePolicyWithRepoAvailability(String policyKey, Boolean checkRepoAvailability) {
        throw new MissingRestAddonException();
    }

    default BuildCleanupPolicy addBuildsPolicy(BuildCleanupPolicy policy, String projectKey) {
        throw new MissingRestAddonException();
    }

    default BuildCleanupPolicy getBuildsPolicy(String policyKey) {
        throw new MissingRestAddonException();
    }

    default BuildCleanupPolicy updateBuildsPolicy(BuildCleanupPolicy updatedPolicy) {
        throw new MissingRestAddonException();
    }

    default void deleteBuildsPolicy(String policyKey) {
        throw new MissingRestAddonException();
    }

    default void handleBuildsCleanupPolicyEnablement(String policyKey, boolean enabled) {
        throw new MissingRestAddonException();
    }

    default int runBuildPolicy(String policyKey, boolean dryRun) {
        throw new MissingRestAddonException();
    }

    /**
     * Although the result is Optional, the default throws instead of returning Optional.empty(),
     * so callers cannot treat an empty result as meaning no support.
     */
    default Optional<RunSummaryResponse> getRunSummary(String policyKey, Integer triggerId) {
        throw new MissingRestAddonException();
    }
}
