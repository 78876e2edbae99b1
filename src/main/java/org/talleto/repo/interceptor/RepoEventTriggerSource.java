/*
 * Lists where a repository event came from. isAiAgent is true only for the two AI agent sources.
 */
package org.talleto.repo.interceptor;

public enum RepoEventTriggerSource {
    JFROG_UI,
    JFROG_CLI,
    TERRAFORM,
    REST_API,
    SYSTEM_INTERNAL,
    JFROG_AI_AGENT,
    USER_AI_AGENT,
    UNKNOWN;

    public boolean isAiAgent() {
        return this == JFROG_AI_AGENT || this == USER_AI_AGENT;
    }
}
