/*
 * Enumerates five gate outcomes, from no entitlement through scanning to blocked or approved.
 */
package org.talleto.addon.xray;

public enum SkillsXrayGateStatus {
    NOT_IN_ENTITLEMENT,
    XRAY_DISABLED_FOR_REPO,
    SCAN_IN_PROGRESS,
    BLOCKED,
    APPROVED
}
