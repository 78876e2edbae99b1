/*
 * Declares the REST operations for retention and cleanup policies: listing package types that
 * support cleanup, deleting, enabling and disabling policies, acting on runs, reading policy and
 * run views, filtering packages in a repository and downloading a run report. Because every method
 * has a throwing default, an implementing addon only needs to override the operations it supports;
 * callers of any other operation get the exception instead of an empty result.
 */
package org.talleto.addon.retentioncommon;

import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Set;

import org.talleto.common.addon.Addon;
import org.talleto.policy.PolicyRunViewRequest;
import org.talleto.policy.cleanup.CleanupPolicyRunView;
import org.talleto.policy.cleanup.CleanupPolicyRunViewEntry;
import org.talleto.policy.cleanup.CleanupPolicyView;
import org.talleto.policy.cleanup.packages.FilterCleanupPackageResult;
import org.talleto.policy.cleanup.packages.FilterCleanupPackages;
import org.talleto.policy.cleanup.packages.PackageCleanupSupportOptions;
import org.talleto.rest.exception.MissingRestAddonException;

/**
 * Retention policy rest addon; the default implementations throw {@link MissingRestAddonException}.
 */
public interface RetentionPolicyAddon extends Addon {

    default List<PackageCleanupSupportOptions> getSupportedPackages(){
        throw new MissingRestAddonException();
    }
    default void deletePackagePolicy(String policyKey) {
        throw new MissingRestAddonException();
    }

    /**
     * The action string is passed through as given; nothing at this level checks which values are
     * accepted.
     */
    default void performRunAction(int runId, String action) {
        throw new MissingRestAddonException();
    }

    default void performStopAllAction() {
        throw new MissingRestAddonException();

    }

    default void handlePolicyEnablement(String policyKey, boolean enabled) {
        throw new MissingRestAddonException();

    }

    /**
     * Both disable operations take only a project key, so which policies each one affects is
     * decided entirely by the overriding implementation.
     */
    default void handleDisablePolicies(String projectKey) {
        throw new MissingRestAddonException();

    }
    default void handleDisableAllPolicies(String projectKey) {
        throw new MissingRestAddonException();

    }

    /**
     * The item types, policy key and project key are handed over together; whether any of them may
     * be null is left to the implementation.
     */
    default CleanupPolicyView getPolicyViews(Set<String> itemTypes, String policyKey,
        String projectKey) {
        throw new MissingRestAddonException();

    }
    default CleanupPolicyRunView getArchivePolicyRunsView(PolicyRunViewRequest policyRunViewRequest) {
        throw new MissingRestAddonException();

    }

    /**
     * The filter request is paired with a repository name, so one request object can be applied to
     * different repositories.
     */
    default FilterCleanupPackageResult filterCleanupPackages(FilterCleanupPackages filterCleanupPackages,
        String repoName) {
        throw new MissingRestAddonException();

    }

    /**
     * Looks up a single run entry by the policy key together with a trigger id rather than by run
     * id.
     */
    default CleanupPolicyRunViewEntry getRunEntryOnTriggerId(String policyKey, int triggerId) {
        throw new MissingRestAddonException();

    }

    /**
     * Unlike performRunAction, the run id here is a boxed Integer, so a null value can reach the
     * implementation.
     */
    default Response downloadReport(String policyKey, Integer runId) {
        throw new MissingRestAddonException();

    }

}
