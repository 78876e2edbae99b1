/*
 * Groups repository configuration changes by RepoDetailsType, with each type mapped to a mutable
 * list. The grouping is filled through add() and read back through the filterBy overloads, getAll
 * and getMappedByType. The record is mutable despite being a record: add and remove change the
 * lists held in the shared map, so every later read sees those edits.
 */
package org.talleto.repo.interceptor;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.talleto.api.util.Idempotent;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.repo.RepoConfigChange;
import org.talleto.repo.RepoDetailsType;
import org.talleto.util.CollectionUtils;

/**
 * Convenient wrapper to manage changes.
 * Filtering utility methods are provided to reduce redundant streaming logic.
 */
public record RepoConfigChanges (Map<RepoDetailsType, List<RepoConfigChange>> repoConfigChanges, boolean isImport)
{
    /**
     * Starts from an empty EnumMap so that add() has a mutable map to fill.
     */
    public RepoConfigChanges(RepoConfigChange repoConfigChange)
    {
        this(new EnumMap<>(RepoDetailsType.class), false);
        add(repoConfigChange);
    }

    public RepoConfigChanges (Collection<RepoConfigChange> repoConfigChanges)
    {
        this(new EnumMap<>(RepoDetailsType.class), false);
        repoConfigChanges.forEach(this::add);
    }

    /**
     * Keeps the caller's map as it is, so later add and remove calls change that same map; it must
     * therefore be mutable.
     */
    public RepoConfigChanges (Map<RepoDetailsType, List<RepoConfigChange>> repoConfigChanges)
    {
        this(repoConfigChanges, false);
    }

    public static RepoConfigChanges of(Collection<RepoConfigChange> repoConfigChanges)
    {
        return new RepoConfigChanges(repoConfigChanges);
    }

    public static RepoConfigChanges of(Map<RepoDetailsType, List<RepoConfigChange>> repoConfigChanges)
    {
        return new RepoConfigChanges(repoConfigChanges);
    }

    /**
     * Returns an empty list when no actions are given or all of them are null. For example,
     * filterBy(null, null) returns empty, while filterBy(X) returns every change in any type whose
     * action is X.
     */
    public List<RepoConfigChange> filterBy (RepoConfigChange.ConfigAction... actions) {
        if (actions == null || actions.length == 0) {
            return List.of();
        }
        Set<RepoConfigChange.ConfigAction> actionSet = Arrays.stream(actions).filter(Objects::nonNull).collect(Collectors.toSet());
        if (actionSet.isEmpty()) {
            return List.of();
        }
        return repoConfigChanges.values().stream()
                .flatMap(Collection::stream)
                .filter(change -> actionSet.contains(change.getConfigAction())).toList();
    }

    /**
     * Returns the stored list itself, so edits to the result change this object. A type with no
     * entry gets a fresh empty list that is not stored.
     */
    public List<RepoConfigChange> filterBy (RepoDetailsType repoType) {
        return repoConfigChanges.getOrDefault(repoType, Lists.newArrayList());
    }

    public List<RepoConfigChange> filterBy (RepoConfigChange.ConfigAction action, RepoDetailsType repoType) {
         return filterBy(repoType).stream()
                 .filter(repoConfigChange -> repoConfigChange.getConfigAction() == action)
                 .toList();
    }

    /**
     * No actions returns every change of the type, but actions that are all null return an empty
     * list, which is the reverse of what one might expect.
     */
    public List<RepoConfigChange> filterBy (RepoDetailsType repoType, RepoConfigChange.ConfigAction... actions) {
        List<RepoConfigChange> byType = filterBy(repoType);
        if (actions == null || actions.length == 0) {
            return byType;
        }
        Set<RepoConfigChange.ConfigAction> actionSet = Arrays.stream(actions).filter(Objects::nonNull).collect(Collectors.toSet());
        if (actionSet.isEmpty()) {
            return List.of();
        }
        return byType.stream().filter(change -> actionSet.contains(change.getConfigAction())).toList();
    }

    /**
     * Matches the package type by identity, so a null packageType selects only changes whose
     * package type is null.
     */
    public List<RepoConfigChange> filterBy (RepoConfigChange.ConfigAction action, RepoDetailsType repoType, RepoType packageType) {
        return filterBy(repoType).stream()
                .filter(repoConfigChange -> repoConfigChange.getConfigAction() == action)
                .filter(repoConfigChange -> repoConfigChange.getPackageType() == packageType).toList();
    }

    public Map<RepoDetailsType, List<RepoConfigChange>> getMappedByType () {
        return repoConfigChanges;
    }

    /**
     * Flattens the lists in map iteration order, which for an EnumMap is the enum declaration
     * order.
     */
    public List<RepoConfigChange> getAll () {
        return repoConfigChanges.values().stream().flatMap(Collection::stream).toList();
    }

    /**
     * Creates the list for a type on its first change. Duplicates are kept.
     */
    public void add (RepoConfigChange repoConfigChange) {
        repoConfigChanges.putIfAbsent(repoConfigChange.getRepoType(), Lists.newArrayList());
        repoConfigChanges.get(repoConfigChange.getRepoType()).add(repoConfigChange);
    }

    /**
     * Removes one matching occurrence by equals. A type with no entry or an empty list is left
     * untouched, and the list stays in the map even after it becomes empty.
     */
    @Idempotent
    public void remove(RepoConfigChange repoConfigChange) {
        List<RepoConfigChange> changesByRepoType = repoConfigChanges.get(repoConfigChange.getRepoType());
        if (CollectionUtils.notNullOrEmpty(changesByRepoType)) {
            changesByRepoType.remove(repoConfigChange);
        }
    }
}
