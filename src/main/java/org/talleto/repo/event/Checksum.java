/*
 * Carries sha1, sha256 and md5 digest strings, which are set by the builder or the constructor and
 * read through getters.
 */
package org.talleto.repo.event;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class Checksum {

    private String sha1;
    private String sha256;
    private String md5;

    public Checksum(String sha1, String sha256, String md5) {
        this.sha1 = sha1;
        this.sha256 = sha256;
        this.md5 = md5;
    }
}
