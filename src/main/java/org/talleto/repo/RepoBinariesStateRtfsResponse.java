/*
 * Response giving a repo key, platform URL and binary task counts.
 */
package org.talleto.repo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RepoBinariesStateRtfsResponse {

    private String repoKey;
    private String platformUrl;
    private BinariesTasksInfo binariesTasksInfo;

    /**
     * The only constructor takes both counts, so the 0L initial values are replaced by what the
     * caller passes, null included.
     */
    @AllArgsConstructor
    @Data
    public static class BinariesTasksInfo {
        private Long inProgressTasks = 0L;
        private Long failingTasks = 0L;
    }
}
