/*
 * Covers the filtering and grouping rules of repository configuration-change collections and the
 * default bridging between the two interceptor callback forms. It also checks several enums that
 * carry lookup or ordering logic, the query rate limiter metrics, and EventInfo. The three shared
 * changes differ in action, details type and package type, so each filter combination picks a
 * distinct subset. The tests share no mutable state and set no system properties.
 */
package org.talleto.repo;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.event.EventType;
import org.talleto.repo.event.EventInfo;
import org.talleto.repo.interceptor.RepoConfigChangeInterceptor;
import org.talleto.repo.interceptor.RepoConfigChanges;
import org.talleto.repo.interceptor.RepoEventTriggerSource;
import org.talleto.storage.fs.service.ConfigsServiceKey;
import org.talleto.system.load.event.ConnectorLoadState;
import org.talleto.system.load.event.SystemLoadState;
import org.talleto.throtlling.common.enums.IRateLimiterType;
import org.talleto.throtlling.qrl.enums.QueryRateLimiterType;
import org.talleto.throtlling.qrl.model.QueryRateLimiterMetrics;
import org.talleto.throtlling.rrl.enums.RequestRateLimiterType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talleto.repo.RepoConfigChange.ConfigAction.CREATE;
import static org.talleto.repo.RepoConfigChange.ConfigAction.DELETE;
import static org.talleto.repo.RepoConfigChange.ConfigAction.UPDATE;

class RepoRulesTest {

    /**
     * NPM_LOCAL and NPM_REMOTE share CREATE and Npm, while NPM_LOCAL and MAVEN_LOCAL share LOCAL;
     * these overlaps are what the filters tell apart.
     */
    static final RepoConfigChange NPM_LOCAL = new RepoConfigChange("npm-local", RepoDetailsType.LOCAL, RepoType.Npm, CREATE);
    static final RepoConfigChange MAVEN_LOCAL = new RepoConfigChange("libs", RepoDetailsType.LOCAL, RepoType.Maven, UPDATE);
    static final RepoConfigChange NPM_REMOTE = new RepoConfigChange("npmjs", RepoDetailsType.REMOTE, RepoType.Npm, CREATE);

    @Test
    void repoConfigChangesFilterAddAndRemove() {
        RepoConfigChanges changes = RepoConfigChanges.of(List.of(NPM_LOCAL, MAVEN_LOCAL, NPM_REMOTE));
        // Results keep input order; a null action array, or an array holding only null, matches
        // nothing.
        assertEquals(List.of(NPM_LOCAL, NPM_REMOTE), changes.filterBy(CREATE));
        assertEquals(List.of(), changes.filterBy((RepoConfigChange.ConfigAction[]) null));
        assertEquals(List.of(), changes.filterBy(new RepoConfigChange.ConfigAction[]{null}));
        assertEquals(List.of(NPM_LOCAL, MAVEN_LOCAL), changes.filterBy(RepoDetailsType.LOCAL));
        assertEquals(List.of(), changes.filterBy(RepoDetailsType.VIRTUAL));
        // Actions given together are alternatives, whereas action, details type and package type
        // must all match; argument order does not matter.
        assertEquals(List.of(MAVEN_LOCAL), changes.filterBy(UPDATE, RepoDetailsType.LOCAL));
        assertEquals(List.of(NPM_LOCAL, MAVEN_LOCAL), changes.filterBy(RepoDetailsType.LOCAL, UPDATE, CREATE));
        assertEquals(List.of(NPM_LOCAL), changes.filterBy(CREATE, RepoDetailsType.LOCAL, RepoType.Npm));
        assertEquals(List.of(), changes.filterBy(DELETE, RepoDetailsType.LOCAL, RepoType.Npm));

        // Removing a change that is not present leaves the list untouched.
        changes.remove(NPM_LOCAL);
        changes.remove(new RepoConfigChange("x", RepoDetailsType.FEDERATED, RepoType.Go, DELETE));
        assertEquals(List.of(MAVEN_LOCAL, NPM_REMOTE), changes.getAll());
        // The one-change constructor still accepts adds. getMappedByType groups changes by details
        // type, and a collection built this way is not marked as an import.
        RepoConfigChanges single = new RepoConfigChanges(NPM_REMOTE);
        single.add(NPM_LOCAL);
        assertEquals(Set.of(RepoDetailsType.REMOTE, RepoDetailsType.LOCAL), single.getMappedByType().keySet());
        assertFalse(single.isImport());
    }

    @Test
    void interceptorDefaultsDelegateBetweenTheTwoForms() {
        List<Object> seen = new ArrayList<>();
        // Each form is overridden once: onBeforeSave in its map form and onAfterSave in its
        // collection form. Each call below therefore goes through the other form's default method.
        RepoConfigChangeInterceptor legacy = new RepoConfigChangeInterceptor() {
            @Override
            public void onBeforeSave(Map<RepoDetailsType, List<RepoConfigChange>> repoConfigChanges) {
                seen.add(repoConfigChanges);
            }

            @Override
            public void onAfterSave(RepoConfigChanges repoConfigChanges) {
                seen.add(repoConfigChanges);
            }
        };
        RepoConfigChanges changes = new RepoConfigChanges(NPM_LOCAL);
        legacy.onBeforeSave(changes);
        legacy.onAfterSave(changes.getMappedByType());
        // onBeforeSave given the collection passes on its own getMappedByType map, while
        // onAfterSave given the map arrives as a collection equal to the original.
        assertSame(changes.getMappedByType(), seen.get(0));
        assertEquals(changes, seen.get(1));
    }

    @Test
    void enumsWithRules() throws IOException {
        // Lookup ignores case and maps unrecognised or null names to UNKNOWN.
        assertEquals(RepoPriority.HIGH, RepoPriority.getPriority("High"));
        assertEquals(RepoPriority.STANDARD, RepoPriority.getPriority("standard"));
        assertEquals(RepoPriority.UNKNOWN, RepoPriority.getPriority("urgent"));
        assertEquals(RepoPriority.UNKNOWN, RepoPriority.getPriority(null));

        // The argument is the status tested against the receiver: COMPLETED satisfies STARTED, but
        // COMPLETED_WITH_ERRORS does not satisfy COMPLETED, and a null argument gives false.
        assertTrue(FederationMigrationStatus.MIGRATING_EVENTS_TO_RTFS.minimumReached(FederationMigrationStatus.MIGRATING_EVENTS_TO_RT));
        assertTrue(FederationMigrationStatus.MIGRATION_STARTED.minimumReached(FederationMigrationStatus.MIGRATION_COMPLETED));
        assertFalse(FederationMigrationStatus.MIGRATION_COMPLETED.minimumReached(FederationMigrationStatus.MIGRATION_COMPLETED_WITH_ERRORS));
        assertFalse(FederationMigrationStatus.MIGRATION_STARTED.minimumReached(null));

        // Every connector load state maps to the system load state of the same name.
        for (ConnectorLoadState state : ConnectorLoadState.values()) {
            assertEquals(state.name(), SystemLoadState.fromConnectorLoadState(state).name());
        }
        assertTrue(RepoEventTriggerSource.JFROG_AI_AGENT.isAiAgent() && RepoEventTriggerSource.USER_AI_AGENT.isAiAgent());
        assertFalse(RepoEventTriggerSource.JFROG_CLI.isAiAgent());

        // Jackson resolves the IRateLimiterType interface from a bare name, finding values in both
        // the request and the query limiter enums; an unknown name fails with an IOException.
        ObjectMapper mapper = new ObjectMapper();
        assertEquals(RequestRateLimiterType.QUAY_REQUEST_REMOTE_REPO,
                mapper.readValue("\"QUAY_REQUEST_REMOTE_REPO\"", IRateLimiterType.class));
        assertEquals(QueryRateLimiterType.LOW_PRIORITY, mapper.readValue("\"LOW_PRIORITY\"", IRateLimiterType.class));
        assertThrows(IOException.class, () -> mapper.readValue("\"FAST\"", IRateLimiterType.class));

        assertEquals("artifactory.request.rate.limiter.v2", ConfigsServiceKey.ARTIFACTORY_REQUEST_RATE_LIMITER_V2.getKeyName());
    }

    @Test
    void queryRateLimiterMetricsResetWhenRead() {
        // Millis additions accumulate, so 5 plus 7 gives 12, while the percentages are set
        // directly.
        QueryRateLimiterMetrics metrics = new QueryRateLimiterMetrics();
        metrics.setTotalPermits(10);
        metrics.incrementTotalQueries();
        metrics.incrementTotalQueries();
        metrics.addTotalSlowedDownMillis(5);
        metrics.addTotalSlowedDownMillis(7);
        metrics.addTotalSlowedDownByTimeMillis(3);
        metrics.addTotalChargedQueryTime(4);
        metrics.setTotalSlowedDownPercentage(25);
        metrics.setTotalSlowedDownByTimePercentage(15);
        assertEquals(List.of(10L, 2L, 12L, 3L, 4L, 25L, 15L), List.of(metrics.getTotalPermits(), metrics.getTotalQueries(),
                metrics.getTotalSlowedDownMillis(), metrics.getTotalSlowedDownByTimeQuotaMillis(),
                metrics.getTotalChargedQueryTime(), metrics.getTotalSlowedDownPercentage(),
                metrics.getTotalSlowedDownByTimePercentage()));
        // Getters reset what they read, so a second read of permits, queries and percentage gives
        // 0.
        assertEquals(List.of(0L, 0L, 0L), List.of(metrics.getTotalPermits(), metrics.getTotalQueries(),
                metrics.getTotalSlowedDownPercentage()));
    }

    @Test
    void eventInfoConstructorsAndEquality() {
        // Equality ignores the timestamp but not the event id, so 100 and 999 match while ids 7
        // and 8 do not.
        EventInfo full = new EventInfo(7L, 100L, EventType.create, "libs/a.jar", Set.of("h"));
        assertEquals(new EventInfo(7L, 999L, EventType.create, "libs/a.jar", Set.of("h")), full, "time is not identity");
        assertNotEquals(new EventInfo(8L, 100L, EventType.create, "libs/a.jar", Set.of("h")), full);
        // The timestamp form has no event id and reports -1, and toString joins timestamp, type
        // and path with bars.
        EventInfo timed = new EventInfo(100L, EventType.delete, "libs/b.jar");
        assertEquals(-1L, timed.getEventId());
        assertEquals("100|delete|libs/b.jar", timed.toString());
        // Without a timestamp it reports -1. The hints set cannot be modified, and the
        // two-argument form leaves hints null.
        EventInfo untimed = new EventInfo(EventType.props, "libs/c.jar", Set.of("x"));
        assertEquals(-1L, untimed.getTimestamp());
        assertThrows(UnsupportedOperationException.class, () -> untimed.getHints().add("y"));
        assertEquals(null, new EventInfo(EventType.update, "libs/d.jar").getHints());
    }
}
