/*
 * Holds a base URL together with a list of repository details, built via Lombok's builder.
 */
package org.talleto.repo;

import java.util.List;

import lombok.Builder;

@lombok.Data
@Builder
public class UrlReposDetails {
    private String baseUrl;
    private List<RepoDetails> reposDetailsList;
}
